/*
 * Connects the engine's activity to Google Play Games sign-in, achievements, leaderboards and,
 * when enabled, saved games. Sign-in runs from a silent check on start or a user request, through
 * mSignInListener, to mPlayerListener. That listener stores the player that isSignedIn tests and
 * tells the engine and, with saved games, the cloud manager. OnActivityCreate must run first,
 * because every client is built from mActivity. Saved-game loads and saves move bytes between Play
 * snapshots and the cloud manager's files, and each one is bracketed by the manager's started and
 * finished calls.
 */
package com.Lanberex.OEAndroid.Social;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.Lanberex.OEAndroid.Cloud.CloudManager.CloudFileType;
import com.Lanberex.OEAndroid.Cloud.Google.GoogleCloudManager;
import com.Lanberex.OEAndroid.Engine;
import com.Lanberex.OEAndroid.Social.SocialManager.SocialEventType;
import com.Lanberex.OEAndroid.Social.SocialManager.SocialOverlayType;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.SnapshotsClient.DataOrConflict;
import com.google.android.gms.games.SnapshotsClient.SnapshotConflict;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.IOException;

/**
 * Google Play Games for the engine's activity: sign-in, achievements, leaderboards, their screens
 * and, with the saved-games API flag, the cloud save. Every outcome reaches the engine as an event.
 */
public class GPGSHandler
{
	/**
	 * Bit flag in the constructor's APIs mask; for example, APIs of 0x9 has this bit set and
	 * enables saved games, while 0x1 does not.
	 */
	static final int API_SAVED_GAMES = 0x8;
	
	/**
	 * Request codes that OnActivityResult uses to tell which screen returned.
	 */
	private static final int RC_OVERLAY = 9001;
	private static final int RC_SAVED_GAMES = 9002;
	
	private final boolean mSavedGames;
	private Activity mActivity = null;
	/**
	 * Set only by mPlayerListener on success; cleared on stop, sign-out, failed sign-in and
	 * destroy.
	 */
	private Player mPlayer = null;
	
	/**
	 * Play Games has no sign-out, so after one the player stays forgotten until the user signs in
	 * again, instead of being signed in silently on the next start.
	 */
	private boolean mSignInOnStart = true;
	
	public GPGSHandler( int APIs )
	{
		mSavedGames = ( APIs & API_SAVED_GAMES ) != 0;
	}
	
	public void OnActivityCreate()
	{
		mActivity = Engine.g_OpenGLActivity;
	}
	
	public void OnActivityStart()
	{
		if( mSignInOnStart == true )
		{
			PlayGames.getGamesSignInClient( mActivity ).isAuthenticated().addOnCompleteListener( mSignInListener );
		}
	}
	
	public void OnActivityStop()
	{
		// After a stop, the next start looks up the player again, but only while mSignInOnStart is
		// still set.
		mPlayer = null;
	}
	
	public void OnActivityResult( int requestCode, int resultCode, Intent intent )
	{
		if( requestCode == RC_OVERLAY )
		{
			// Any return from an overlay counts as hidden, whatever its result code.
			SendEvent( SocialEventType.SOCIAL_EVENT_OVERLAY_DID_HIDE );
		}
		else if( requestCode == RC_SAVED_GAMES && intent != null && intent.hasExtra( SnapshotsClient.EXTRA_SNAPSHOT_METADATA ) )
		{
			SnapshotMetadata metadata = intent.getParcelableExtra( SnapshotsClient.EXTRA_SNAPSHOT_METADATA );
			// A picked save is loaded by its unique name; a cancelled picker returns no metadata
			// and loads nothing.
			SavedGameLoadSnapshot( metadata.getUniqueName() );
		}
	}
	
	public void beginUserInitiatedSignIn()
	{
		mSignInOnStart = true;
		PlayGames.getGamesSignInClient( mActivity ).signIn().addOnCompleteListener( mSignInListener );
	}
	
	public void signOut()
	{
		mSignInOnStart = false;
		mPlayer = null;
		SendEvent( SocialEventType.SOCIAL_EVENT_DID_SIGN_OUT );
		
		if( mSavedGames == true )
		{
			Engine.g_CloudManager.CloudHasSignedOut();
		}
	}
	
	public boolean isSignedIn()
	{
		return mPlayer != null;
	}
	
	/**
	 * The default and achievements overlays both show the achievements screen; an empty ID shows
	 * every leaderboard.
	 */
	public void ShowOverlay( int overlayType, String leaderboardID )
	{
		Task<Intent> screen;
		// overlayType is compared with the enum's ordinal, so callers pass the ordinal of a
		// SocialOverlayType.
		if( overlayType == SocialOverlayType.SOCIAL_OVERLAY_LEADERBOARDS.ordinal() )
		{
			LeaderboardsClient leaderboards = PlayGames.getLeaderboardsClient( mActivity );
			screen = TextUtils.isEmpty( leaderboardID ) ? leaderboards.getAllLeaderboardsIntent() : leaderboards.getLeaderboardIntent( leaderboardID );
		}
		else
		{
			screen = PlayGames.getAchievementsClient( mActivity ).getAchievementsIntent();
		}
		
		StartScreen( screen, RC_OVERLAY );
	}
	
	/**
	 * Below 100 percent the achievement is counted in steps of one percent.
	 */
	public void UnlockAchievement( String achievementID, float percentage )
	{
		AchievementsClient achievements = PlayGames.getAchievementsClient( mActivity );
		if( percentage >= 100.0f )
		{
			SendResult( achievements.unlockImmediate( achievementID ), SocialEventType.SOCIAL_EVENT_ACHIEVEMENT_DID_UNLOCK, SocialEventType.SOCIAL_EVENT_ACHIEVEMENT_DID_UNLOCK_FAIL );
		}
		else
		{
			// The cast truncates, so for example 42.7 sets 42 steps.
			SendResult( achievements.setStepsImmediate( achievementID, (int)percentage ), SocialEventType.SOCIAL_EVENT_ACHIEVEMENT_DID_UNLOCK, SocialEventType.SOCIAL_EVENT_ACHIEVEMENT_DID_UNLOCK_FAIL );
		}
	}
	
	public void SubmitLeaderboard( String leaderboardID, long score )
	{
		SendResult( PlayGames.getLeaderboardsClient( mActivity ).submitScoreImmediate( leaderboardID, score ), SocialEventType.SOCIAL_EVENT_LEADERBOARD_DID_SUBMIT, SocialEventType.SOCIAL_EVENT_LEADERBOARD_DID_SUBMIT_FAIL );
	}
	
	public void SavedGameShowUI()
	{
		if( mSavedGames == true )
		{
			// Shows the picker titled Saved Games, with adding and deleting turned off and at most
			// one save listed.
			StartScreen( PlayGames.getSnapshotsClient( mActivity ).getSelectSnapshotIntent( "Saved Games", false, false, 1 ), RC_SAVED_GAMES );
		}
	}
	
	/**
	 * The save becomes the remote cloud file. A conflict writes the other device's version as
	 * conflict 0 and this device's last known one as conflict 1, and stays until the next save.
	 */
	public void SavedGameLoadSnapshot( String name )
	{
		if( mSavedGames == false )
		{
			return;
		}
		
		Engine.g_CloudManager.LoadFromCloudStarted();
		// Opened with manual resolution so that a conflict is returned rather than resolved, and
		// with creation on, so that a missing save is created.
		PlayGames.getSnapshotsClient( mActivity ).open( SnapshotName( name ), true, SnapshotsClient.RESOLUTION_POLICY_MANUAL ).addOnCompleteListener( new OnCompleteListener<DataOrConflict<Snapshot>>()
		{
			@Override
			public void onComplete( Task<DataOrConflict<Snapshot>> task )
			{
				boolean ok = false;
				try
				{
					if( task.isSuccessful() && task.getResult().isConflict() )
					{
						SnapshotConflict conflict = task.getResult().getConflict();
						// The && skips the second write when the first one fails, and
						// ConflictAdded is called whether or not the writes succeeded.
						ok = Engine.g_CloudManager.WriteCloudDataToFile( conflict.getConflictingSnapshot().getSnapshotContents().readFully(), CloudFileType.CLOUD_FILE_TYPE_CONFLICT, 0 )
							&& Engine.g_CloudManager.WriteCloudDataToFile( conflict.getSnapshot().getSnapshotContents().readFully(), CloudFileType.CLOUD_FILE_TYPE_CONFLICT, 1 );
						Engine.g_CloudManager.ConflictAdded();
					}
					else if( task.isSuccessful() )
					{
						ok = Engine.g_CloudManager.WriteCloudDataToFile( task.getResult().getData().getSnapshotContents().readFully(), CloudFileType.CLOUD_FILE_TYPE_REMOTE, 0 );
					}
				}
				catch( IOException e )
				{
					ok = false;
				}
				// Every path, including a failed task or a read error, ends here, so each
				// LoadFromCloudStarted call is matched by exactly one finished call.
				Engine.g_CloudManager.LoadFromCloudFinished( ok );
			}
		} );
	}
	
	/**
	 * Saves the local cloud file. The save is opened taking the most recent stored version, so a
	 * pending conflict is resolved by overwriting it.
	 */
	public void SavedGameSaveSnapshot( String name )
	{
		if( mSavedGames == false )
		{
			return;
		}
		
		Engine.g_CloudManager.SaveToCloudStarted();
		// Read before the open, so a missing local file fails the save without contacting Play
		// Games.
		final byte[] data = Engine.g_CloudManager.ReadCloudDataFromFile( CloudFileType.CLOUD_FILE_TYPE_LOCAL );
		if( data == null )
		{
			Engine.g_CloudManager.SaveToCloudFinished( false );
			return;
		}
		
		final SnapshotsClient snapshots = PlayGames.getSnapshotsClient( mActivity );
		snapshots.open( SnapshotName( name ), true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED ).addOnCompleteListener( new OnCompleteListener<DataOrConflict<Snapshot>>()
		{
			@Override
			public void onComplete( Task<DataOrConflict<Snapshot>> task )
			{
				if( task.isSuccessful() == false )
				{
					Engine.g_CloudManager.SaveToCloudFinished( false );
					return;
				}
				
				Snapshot snapshot = task.getResult().getData();
				// The local bytes replace the snapshot's contents, but nothing reaches Play until
				// commitAndClose.
				snapshot.getSnapshotContents().writeBytes( data );
				// EMPTY_CHANGE leaves the save's metadata unchanged.
				snapshots.commitAndClose( snapshot, SnapshotMetadataChange.EMPTY_CHANGE ).addOnCompleteListener( new OnCompleteListener<SnapshotMetadata>()
				{
					@Override
					public void onComplete( Task<SnapshotMetadata> task )
					{
						Engine.g_CloudManager.SaveToCloudFinished( task.isSuccessful() );
					}
				} );
			}
		} );
	}
	
	public void Destroy()
	{
		mPlayer = null;
		mActivity = null;
	}
	
	/**
	 * Shared by the silent and the user sign-in; success here only starts the player lookup, and
	 * the sign-in event waits for mPlayerListener.
	 */
	private final OnCompleteListener<AuthenticationResult> mSignInListener = new OnCompleteListener<AuthenticationResult>()
	{
		@Override
		public void onComplete( Task<AuthenticationResult> task )
		{
			if( task.isSuccessful() && task.getResult().isAuthenticated() )
			{
				PlayGames.getPlayersClient( mActivity ).getCurrentPlayer().addOnCompleteListener( mPlayerListener );
			}
			else
			{
				mPlayer = null;
				SendEvent( SocialEventType.SOCIAL_EVENT_DID_SIGN_IN_FAIL );
			}
		}
	};
	
	private final OnCompleteListener<Player> mPlayerListener = new OnCompleteListener<Player>()
	{
		@Override
		public void onComplete( Task<Player> task )
		{
			if( task.isSuccessful() == false )
			{
				mPlayer = null;
				SendEvent( SocialEventType.SOCIAL_EVENT_DID_SIGN_IN_FAIL );
				return;
			}
			
			mPlayer = task.getResult();
			SendEvent( SocialEventType.SOCIAL_EVENT_DID_SIGN_IN );
			// The engine activity can be gone by the time the task completes, so it is checked
			// before use.
			if( Engine.g_OpenGLActivity != null )
			{
				Engine.g_OpenGLActivity.SocialPlayerChanged( mPlayer.getDisplayName(), mPlayer.getPlayerId() );
			}
			
			if( mSavedGames == true )
			{
				Engine.g_CloudManager.CloudHasSignedIn();
			}
		}
	};
	
	/**
	 * Gets the screen's intent asynchronously and starts it for a result under requestCode; if no
	 * intent comes back, nothing starts and no event is sent, and only overlays send a shown
	 * event.
	 */
	private void StartScreen( Task<Intent> screen, final int requestCode )
	{
		screen.addOnCompleteListener( new OnCompleteListener<Intent>()
		{
			@Override
			public void onComplete( Task<Intent> task )
			{
				if( task.isSuccessful() )
				{
					mActivity.startActivityForResult( task.getResult(), requestCode );
					if( requestCode == RC_OVERLAY )
					{
						SendEvent( SocialEventType.SOCIAL_EVENT_OVERLAY_DID_SHOW );
					}
				}
			}
		} );
	}
	
	/**
	 * Turns the task's outcome into exactly one of the two engine events once the task completes.
	 */
	private <T> void SendResult( Task<T> result, final SocialEventType success, final SocialEventType failure )
	{
		result.addOnCompleteListener( new OnCompleteListener<T>()
		{
			@Override
			public void onComplete( Task<T> task )
			{
				SendEvent( task.isSuccessful() ? success : failure );
			}
		} );
	}
	
	private void SendEvent( SocialEventType event )
	{
		// Events are dropped while no engine activity exists.
		if( Engine.g_OpenGLActivity != null )
		{
			Engine.g_OpenGLActivity.SocialSendEvent( event.ordinal() );
		}
	}
	
	private static String SnapshotName( String name )
	{
		// An empty name selects the default save name from GoogleCloudManager.
		return name.isEmpty() ? GoogleCloudManager.SNAPSHOT_SAVE_NAME : name;
	}
}
