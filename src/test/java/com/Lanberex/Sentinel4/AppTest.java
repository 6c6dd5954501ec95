/*
 * Tests the Sentinel4 application and its OpenGL2Activity end to end through the calls recorded by
 * EngineCalls. It covers start-up order, lifecycle and full-screen flags, renderer callbacks,
 * touch and back input, asset lookup and teardown in onTerminate. glView picks the game's view,
 * the first child of the activity's content, for the tests that work on it directly.
 */
package com.Lanberex.Sentinel4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.Lanberex.OEAndroid.Engine;
import com.Lanberex.OEAndroid.JNI;
import com.Lanberex.OEAndroid.GLActivity.OpenGL2Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

@RunWith( RobolectricTestRunner.class )
public class AppTest
{
	private static View glView( OpenGL2Activity activity )
	{
		return ( (ViewGroup) activity.findViewById( android.R.id.content ) ).getChildAt( 0 );
	}

	@Test
	public void startPushesTheAppIntoTheEngineAndOpensTheScreen()
	{
		// No activity is built yet, so these first calls come from the application's own start,
		// and the indexes pin their order.
		List<String> calls = EngineCalls.all();
		assertEquals( "AppCreateEngine()", calls.get( 0 ) );
		assertEquals( "EngineInit()", calls.get( 1 ) );
		assertEquals( "EngineSetVersionString(1.0)", calls.get( 4 ) );
		assertTrue( calls.get( 6 ), calls.get( 6 ).startsWith( "EngineSetAppInfo(com.Lanberex.Sentinel4, " ) && calls.get( 6 ).endsWith( ", 0)" ) );
		// API 0 is the same index the Google Play Games test passes.
		assertTrue( Engine.g_SocialManager.NativeCanSupportAPI( 0 ) );
		assertTrue( Engine.g_CloudManager.IsEnabled() );

		OpenGL2Activity activity = Robolectric.buildActivity( OpenGL2Activity.class ).setup().get();
		assertSame( activity, Engine.g_OpenGLActivity );
		// With no .obb present, both expansion paths are sent empty.
		assertTrue( EngineCalls.all().contains( "EngineSetExpansionFilePaths(, )" ) );
	}

	@Test
	public void lifecycleReachesTheEngineAndFocusGoesFullScreen() throws Exception
	{
		ActivityController<OpenGL2Activity> controller = Robolectric.buildActivity( OpenGL2Activity.class ).setup();
		EngineCalls.await( "AppResume()" );
		controller.get().onWindowFocusChanged( true );
		// 5894 is the exact flag set the view must carry once the window has focus.
		assertEquals( 5894, glView( controller.get() ).getSystemUiVisibility() );
		controller.pause();
		EngineCalls.await( "AppPause()" );
		controller.stop().destroy();
		// Destroying the activity has to clear the engine's reference to it.
		assertNull( Engine.g_OpenGLActivity );
	}

	@Test
	public void theApplicationIsCreatedOnTheFirstFrameOnly() throws Exception
	{
		OpenGL2Activity activity = Robolectric.buildActivity( OpenGL2Activity.class ).setup().get();
		// The renderer is private to the view, so it is fetched by reflection and called directly,
		// with no GL thread involved.
		Field field = glView( activity ).getClass().getDeclaredField( "m_Renderer" );
		field.setAccessible( true );
		GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) field.get( glView( activity ) );
		// Set so the first frame counts as the renderer thread's first; with two draws below, the
		// count of one shows the application is created on the first only.
		JNI.bRendererThreadFirstInit = true;

		renderer.onSurfaceCreated( null, null );
		renderer.onSurfaceChanged( null, 800, 480 );
		renderer.onDrawFrame( null );
		renderer.onDrawFrame( null );

		List<String> calls = EngineCalls.all();
		assertTrue( calls.contains( "EngineRendererSurfaceCreated()" ) );
		assertTrue( calls.contains( "EngineRendererSurfaceChanged(800, 480)" ) );
		assertEquals( 1, Collections.frequency( calls, "AppCreateApplication()" ) );
		assertEquals( 2, Collections.frequency( calls, "EngineRendererDrawFrame()" ) );
	}

	@Test
	public void touchesReachTheEngineWithPointerIdAndPosition() throws Exception
	{
		View view = glView( Robolectric.buildActivity( OpenGL2Activity.class ).setup().get() );
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		ids[ 0 ].id = 0; ids[ 1 ].id = 1;
		at[ 0 ].x = 10; at[ 0 ].y = 20; at[ 1 ].x = 30; at[ 1 ].y = 40;

		// The obtain arguments are down time, event time, action, pointer count, properties,
		// coords, meta state, button state, x and y precision, device, edge flags, source and
		// flags. Down and up pass a count of 1 and so carry only pointer 0, while the move carries
		// both, giving one move per pointer.
		view.dispatchTouchEvent( MotionEvent.obtain( 0, 0, MotionEvent.ACTION_DOWN, 1, ids, at, 0, 0, 1, 1, 0, 0, 0, 0 ) );
		view.dispatchTouchEvent( MotionEvent.obtain( 0, 0, MotionEvent.ACTION_MOVE, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0 ) );
		view.dispatchTouchEvent( MotionEvent.obtain( 0, 0, MotionEvent.ACTION_UP, 1, ids, at, 0, 0, 1, 1, 0, 0, 0, 0 ) );

		EngineCalls.await( "EngineTouchAdd(0, 10, 20)" );
		EngineCalls.await( "EngineTouchMove(0, 10, 20)" );
		EngineCalls.await( "EngineTouchMove(1, 30, 40)" );
		EngineCalls.await( "EngineTouchRemove(0, 10, 20)" );
	}

	@Test
	public void backKeyReachesTheEngineAndCloseSendsTheTaskBack() throws Exception
	{
		OpenGL2Activity activity = Robolectric.buildActivity( OpenGL2Activity.class ).setup().get();
		activity.onBackPressed();
		EngineCalls.await( "EngineTouchHardwareBackPressed()" );

		EngineCalls.callNative( "NativeCloseApplication" );
		// Idled so anything the close call queued on the main thread has run before the check.
		shadowOf( android.os.Looper.getMainLooper() ).idle();
		assertTrue( shadowOf( activity ).isTaskMovedToBack() );
	}

	@Test
	public void anAssetThatNoSourceHoldsIsNull() throws Exception
	{
		Robolectric.buildActivity( OpenGL2Activity.class ).setup();
		assertNull( EngineCalls.callNative( "NativeGetAssetFD", "nowhere.png" ) );
	}

	@Test
	public void terminateDestroysTheManagersOnce()
	{
		Robolectric.buildActivity( OpenGL2Activity.class ).setup();
		assertTrue( Engine.g_SocialManager.GetGoogleServicesHandler() != null );
		S4Application app = (S4Application) RuntimeEnvironment.getApplication();
		// onTerminate has to drop the engine and the Google services handler that existed after
		// setup.
		app.onTerminate();
		assertNull( app.m_Engine );
		assertNull( Engine.g_SocialManager.GetGoogleServicesHandler() );
	}
}
