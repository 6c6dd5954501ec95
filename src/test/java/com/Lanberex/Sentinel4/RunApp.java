/*
 * Drives the activity to pause, waits until the engine hears of it, then stops and destroys it,
 * echoing the log to standard output.
 */
package com.Lanberex.Sentinel4;

import com.Lanberex.OEAndroid.GLActivity.OpenGL2Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The app's start in its host: Robolectric creates S4Application and runs the activity's life. */
@RunWith( RobolectricTestRunner.class )
public class RunApp
{
	@Test
	public void run() throws Exception
	{
		for( ShadowLog.LogItem item : ShadowLog.getLogs() )
		{
			// Log priorities run from VERBOSE, 2, to ASSERT, 7, so WARN, 5, picks index 3, W.
			System.out.println( "VDIWEA".charAt( item.type - 2 ) + "/" + item.tag + ": " + item.msg );
		}
		ShadowLog.stream = System.out;
		ActivityController<OpenGL2Activity> controller = Robolectric.buildActivity( OpenGL2Activity.class ).setup().pause();
		EngineCalls.await( "AppPause()" );
		controller.stop().destroy();
	}
}
