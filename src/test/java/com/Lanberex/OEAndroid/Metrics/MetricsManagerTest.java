/*
 * Checks that metric calls from the engine turn into analytics agent calls, in order, inside the
 * session opened at setup and closed when the activity stops.
 */
package com.Lanberex.OEAndroid.Metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.Lanberex.OEAndroid.GLActivity.OpenGL2Activity;
import com.Lanberex.Sentinel4.EngineCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith( RobolectricTestRunner.class )
public class MetricsManagerTest
{
	@Test
	public void theSessionAndEventsReachTheAnalyticsAgent() throws Exception
	{
		ActivityController<OpenGL2Activity> controller = Robolectric.buildActivity( OpenGL2Activity.class ).setup();
		EngineCalls.callNative( "NativeMetricsLogEvent", "LevelStart" );
		EngineCalls.callNative( "NativeMetricsLogEventParam", "Buy", new String[] { "item", "count" }, new String[] { "sword", "2" } );
		EngineCalls.callNative( "NativeMetricsLogEventTimeStart", "Boss" );
		EngineCalls.callNative( "NativeMetricsLogEventTimeEnd", "Boss" );
		// Runs anything the calls left queued on the main thread before stopping, so the session
		// end lands last, as the order checks need.
		shadowOf( Looper.getMainLooper() ).idle();
		controller.pause().stop();

		List<String> lines = EngineCalls.logged( "FlurryAgent" );
		assertEquals( "onStartSession METRICS_KEY_PLACEHOLDER", lines.get( 0 ) );
		assertEquals( "logEvent LevelStart", lines.get( 1 ) );
		// Parameter order in the logged map is not fixed, so each pair is checked on its own, with
		// the line itself as the failure message.
		assertTrue( lines.get( 2 ), lines.get( 2 ).startsWith( "logEvent Buy {" ) && lines.get( 2 ).contains( "item=sword" ) && lines.get( 2 ).contains( "count=2" ) );
		assertEquals( "logTimedEvent Boss", lines.get( 3 ) );
		assertEquals( "endTimedEvent Boss", lines.get( 4 ) );
		assertEquals( "onEndSession METRICS_KEY_PLACEHOLDER", lines.get( 5 ) );
	}
}
