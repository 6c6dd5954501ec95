/*
 * Covers the Google Play Games side of the social and cloud managers, driven through engine calls
 * on a built activity. playGames signs in without and then with an account, then unlocks, submits
 * and opens a leaderboard screen. cloudSaves round-trips a local save, then makes the stored
 * snapshot differ to get a conflict. Each step waits for the event the engine is sent.
 */
package com.Lanberex.OEAndroid.Social;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;

import com.Lanberex.OEAndroid.Cloud.CloudManager.CloudFileType;
import com.Lanberex.OEAndroid.Cloud.Google.GoogleCloudManager;
import com.Lanberex.OEAndroid.Engine;
import com.Lanberex.OEAndroid.GLActivity.OpenGL2Activity;
import com.Lanberex.OEAndroid.Utils.GeneralUtils;
import com.Lanberex.Sentinel4.EngineCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith( RobolectricTestRunner.class )
public class GPGSHandlerTest
{
	private static void addAccount( Context context )
	{
		// Sign-in needs an account of type com.google in the shadow AccountManager.
		shadowOf( AccountManager.get( context ) ).addAccount( new Account( "player@example.com", "com.google" ) );
	}

	/** No account, no sign-in; with one, the player signs in, unlocks, submits and opens a board. */
	@Test
	public void playGames() throws Exception
	{
		OpenGL2Activity activity = Robolectric.buildActivity( OpenGL2Activity.class ).setup().get();
		EngineCalls.await( "EngineSocialSendEvent(3)" );
		// Clearing the log lets the next wait for the same event match only one caused by
		// NativeSocialSignIn, not the one from setup.
		ShadowLog.clear();
		EngineCalls.callNative( "NativeSocialSignIn" );
		EngineCalls.await( "EngineSocialSendEvent(3)" );

		addAccount( activity );
		EngineCalls.callNative( "NativeSocialSignIn" );
		EngineCalls.await( "EngineSocialSendEvent(2)" );
		EngineCalls.await( "EngineSocialPlayerChanged(player@example.com, player)" );
		EngineCalls.callNative( "NativeSocialUnlockAchievement", 0, "first_win", 100f );
		EngineCalls.await( "EngineSocialSendEvent(7)" );
		EngineCalls.callNative( "NativeSocialSubmitLeaderboard", 0, "high_scores", 1200L );
		EngineCalls.await( "EngineSocialSendEvent(5)" );

		EngineCalls.callNative( "NativeSocialShowOverlay", 0, 2, "high_scores" );
		EngineCalls.await( "EngineSocialSendEvent(9)" );
		// The leaderboard screen was started for a result, and answering it with RESULT_CANCELED
		// produces the closing event awaited next.
		ShadowActivity.IntentForResult screen = shadowOf( activity ).getNextStartedActivityForResult();
		shadowOf( activity ).receiveResult( screen.intent, Activity.RESULT_CANCELED, null );
		EngineCalls.await( "EngineSocialSendEvent(10)" );
	}

	/** A saved local file loads back as the remote one; another device's save is a conflict. */
	@Test
	public void cloudSaves() throws Exception
	{
		Context app = RuntimeEnvironment.getApplication();
		// The account is added before setup so the cloud manager starts signed in; the first wait
		// is for its startup event.
		addAccount( app );
		Robolectric.buildActivity( OpenGL2Activity.class ).setup();
		EngineCalls.await( "EngineCloudSendEvent(12)" );
		ShadowLog.clear();

		byte[] mine = "level 3".getBytes();
		// Writes the local file that the save then uploads.
		Engine.g_CloudManager.WriteCloudDataToFile( mine, CloudFileType.CLOUD_FILE_TYPE_LOCAL, 0 );
		EngineCalls.callNative( "NativeCloudSaveToCloud" );
		EngineCalls.await( "EngineCloudSendEvent(5)" );
		EngineCalls.await( "EngineCloudSendEvent(8)" );
		EngineCalls.callNative( "NativeCloudLoadFromCloud" );
		EngineCalls.await( "EngineCloudSendEvent(9)" );
		EngineCalls.await( "EngineCloudSendEvent(12)" );
		// After a save and a load the remote file holds exactly the local bytes.
		assertArrayEquals( mine, Engine.g_CloudManager.ReadCloudDataFromFile( CloudFileType.CLOUD_FILE_TYPE_REMOTE ) );

		byte[] theirs = "level 9".getBytes();
		// Overwrites the snapshot the load reads with different bytes, so the next load reports a
		// conflict and keeps those bytes as the conflict file.
		GeneralUtils.WriteToFile( app.getFilesDir() + "/snapshots/" + GoogleCloudManager.SNAPSHOT_SAVE_NAME, theirs );
		EngineCalls.callNative( "NativeCloudLoadFromCloud" );
		EngineCalls.await( "EngineCloudSendEvent(13)" );
		assertArrayEquals( theirs, Engine.g_CloudManager.ReadCloudDataFromFile( CloudFileType.CLOUD_FILE_TYPE_CONFLICT ) );
	}
}
