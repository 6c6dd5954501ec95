/*
 * Checks the web page overlay created by engine calls. It is added to the activity's content over
 * the game view, loads the URL, runs the start script once the page finishes, and can be hidden,
 * shown and closed with back. call runs each engine call and then idles the main looper so view
 * changes are in place before the checks.
 */
package com.Lanberex.OEAndroid.Web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.Lanberex.OEAndroid.GLActivity.OpenGL2Activity;
import com.Lanberex.Sentinel4.EngineCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith( RobolectricTestRunner.class )
public class WebManagerTest
{
	private static final String URL = "file:///android_asset/news.html";

	private static void call( String name, Object... args ) throws Exception
	{
		EngineCalls.callNative( name, args );
		// View changes happen on the main thread, so the looper is idled before anything is
		// checked.
		shadowOf( Looper.getMainLooper() ).idle();
	}

	@Test
	public void aPageShowsOverTheGameAndBackClosesItFirst() throws Exception
	{
		OpenGL2Activity activity = Robolectric.buildActivity( OpenGL2Activity.class ).setup().get();
		call( "NativeWebCreate", URL, "start();", 320, 240, Gravity.CENTER );

		// Child 0 of the content is the game's view, so the page is child 1.
		WebView web = (WebView) ( (ViewGroup) activity.findViewById( android.R.id.content ) ).getChildAt( 1 );
		assertEquals( URL, shadowOf( web ).getLastLoadedUrl() );
		assertEquals( Gravity.CENTER, ( (android.widget.FrameLayout.LayoutParams) web.getLayoutParams() ).gravity );
		// Robolectric's WebView loads nothing, so the finished page is signalled by hand; the
		// start script is evaluated at that point.
		shadowOf( web ).getWebViewClient().onPageFinished( web, URL );
		assertEquals( "start();", shadowOf( web ).getLastEvaluatedJavascript() );
		assertTrue( (Boolean) EngineCalls.callNative( "NativeWebIsShown" ) );

		call( "NativeWebShow", false );
		assertFalse( (Boolean) EngineCalls.callNative( "NativeWebIsShown" ) );
		call( "NativeWebShow", true );
		assertTrue( (Boolean) EngineCalls.callNative( "NativeWebIsShown" ) );

		activity.onBackPressed();
		assertFalse( (Boolean) EngineCalls.callNative( "NativeWebIsShown" ) );
		// The first back only hides the page, and the count of one below proves it did not also
		// reach the engine.
		activity.onBackPressed();
		EngineCalls.await( "EngineTouchHardwareBackPressed()" );
		assertEquals( 1, Collections.frequency( EngineCalls.all(), "EngineTouchHardwareBackPressed()" ) );
	}

	@Test
	public void aSecondPageReplacesTheFirst() throws Exception
	{
		OpenGL2Activity activity = Robolectric.buildActivity( OpenGL2Activity.class ).setup().get();
		call( "NativeWebCreate", URL, "", 320, 240, Gravity.TOP );
		call( "NativeWebCreate", URL, "", 100, 100, Gravity.BOTTOM );
		// Two children means the game view plus one page: the second create took the place of the
		// first.
		assertEquals( 2, ( (ViewGroup) activity.findViewById( android.R.id.content ) ).getChildCount() );
	}
}
