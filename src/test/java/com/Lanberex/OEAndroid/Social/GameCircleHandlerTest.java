/*
 * Runs the social manager with Amazon GameCircle, building Engine for the Amazon store and
 * enabling GameCircle before each test. One test signs in with a com.amazon account and exercises
 * achievements, leaderboards and overlays. One shows no sign-in without an account. One checks
 * that a player lookup made while no account exists does not stop a later lookup.
 */
package com.Lanberex.OEAndroid.Social;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Looper;

import com.Lanberex.OEAndroid.Defines;
import com.Lanberex.OEAndroid.Engine;
import com.Lanberex.OEAndroid.GLActivity.OpenGL2Activity;
import com.Lanberex.Sentinel4.EngineCalls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith( RobolectricTestRunner.class )
public class GameCircleHandlerTest
{
	/**
	 * The API is picked by ordinal, so reordering SocialAPIType changes the value passed to the
	 * engine calls.
	 */
	private static final int GAME_CIRCLE = SocialManager.SocialAPIType.SOCIAL_API_GAME_CIRCLE.ordinal();

	@Before
	public void amazonBuild()
	{
		new Engine( RuntimeEnvironment.getApplication(), Defines.StoreType.Amazon );
		// Runs before any activity is built in the test.
		Engine.g_SocialManager.EnableGameCircle( true );
	}

	@Test
	public void signsInUnlocksSubmitsAndShowsOverlays() throws Exception
	{
		shadowOf( AccountManager.get( RuntimeEnvironment.getApplication() ) ).addAccount( new Account( "hero@example.com", "com.amazon" ) );
		ActivityController<OpenGL2Activity> controller = Robolectric.buildActivity( OpenGL2Activity.class ).setup();

		EngineCalls.callNative( "NativeSocialInit" );
		EngineCalls.await( "EngineSocialSendEvent(2)" );
		EngineCalls.await( "EngineSocialPlayerChanged(hero@example.com, hero)" );
		assertTrue( (Boolean) EngineCalls.callNative( "NativeSocialIsInit" ) );

		EngineCalls.callNative( "NativeSocialUnlockAchievement", GAME_CIRCLE, "first_blood", 100f );
		EngineCalls.await( "EngineSocialSendEvent(7)" );
		EngineCalls.callNative( "NativeSocialSubmitLeaderboard", GAME_CIRCLE, "high_scores", 500L );
		EngineCalls.await( "EngineSocialSendEvent(5)" );
		EngineCalls.callNative( "NativeSocialShowOverlay", GAME_CIRCLE, 2, "high_scores" );
		EngineCalls.await( "EngineSocialSendEvent(9)" );
		// Pausing and resuming after the overlay is shown is what yields the closing event.
		controller.pause().resume();
		EngineCalls.await( "EngineSocialSendEvent(10)" );
	}

	@Test
	public void withoutAnAccountNothingSignsIn() throws Exception
	{
		Robolectric.buildActivity( OpenGL2Activity.class ).setup();
		EngineCalls.callNative( "NativeSocialInit" );
		// Idling first runs anything queued, so the checks below can't pass just because sign-in
		// hasn't run yet.
		shadowOf( Looper.getMainLooper() ).idle();
		assertFalse( (Boolean) EngineCalls.callNative( "NativeSocialIsInit" ) );
		assertFalse( EngineCalls.all().contains( "EngineSocialSendEvent(2)" ) );
	}

	@Test
	public void aLookupAfterTheServiceWentAwayLeavesLaterLookupsWorking() throws Exception
	{
		Account hero = new Account( "hero@example.com", "com.amazon" );
		AccountManager accounts = AccountManager.get( RuntimeEnvironment.getApplication() );
		shadowOf( accounts ).addAccount( hero );
		ActivityController<OpenGL2Activity> controller = Robolectric.buildActivity( OpenGL2Activity.class ).setup();
		EngineCalls.callNative( "NativeSocialInit" );
		shadowOf( Looper.getMainLooper() ).idle();

		// Not ready again before the player lookup, due 3 s after ready, runs.
		shadowOf( accounts ).removeAllAccounts();
		controller.pause().resume();
		shadowOf( Looper.getMainLooper() ).idle();
		// Sleeping 3.5 s outlasts the 3 s delay noted above, so the lookup has come due while no
		// account exists.
		Thread.sleep( 3500 );

		shadowOf( accounts ).addAccount( hero );
		// With the account back, a resume still has to deliver the player change after the earlier
		// lookup found nothing.
		controller.pause().resume();
		EngineCalls.await( "EngineSocialPlayerChanged(hero@example.com, hero)" );
	}
}
