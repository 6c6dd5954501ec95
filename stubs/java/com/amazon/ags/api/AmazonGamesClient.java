/*
 * Stand-in for Amazon GameCircle (com.amazon.ags.api), which is discontinued and not served: only
 * the types and members that GameCircleHandler calls, answering from what this process holds.
 */
package com.amazon.ags.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.overlay.PopUpLocation;
import com.amazon.ags.api.profiles.Player;
import com.amazon.ags.api.profiles.ProfilesClient;

import java.util.EnumSet;

/**
 * The client is ready when the device has an account, whose name gives the local player. Progress
 * and scores live in the achievements and leaderboards clients for the life of the process.
 */
public class AmazonGamesClient
{
	private static AmazonGamesClient client = null;
	private static final AchievementsClient achievements = new AchievementsClient();
	private static final LeaderboardsClient leaderboards = new LeaderboardsClient();

	private final ProfilesClient profiles;

	private AmazonGamesClient( Player player )
	{
		profiles = new ProfilesClient( player );
	}

	public static void initialize( Activity activity, final AmazonGamesCallback callback, EnumSet<AmazonGamesFeature> features )
	{
		Account[] accounts = AccountManager.get( activity ).getAccounts();
		final Account account = accounts.length > 0 ? accounts[ 0 ] : null;
		new Handler( Looper.getMainLooper() ).post( new Runnable()
		{
			public void run()
			{
				if( account == null )
				{
					client = null;
					callback.onServiceNotReady( AmazonGamesStatus.NOT_AUTHENTICATED );
					return;
				}
				String alias = account.name.contains( "@" ) ? account.name.substring( 0, account.name.indexOf( '@' ) ) : account.name;
				client = new AmazonGamesClient( new Player( alias, account.name ) );
				callback.onServiceReady( client );
			}
		} );
	}

	public static void release()
	{
		client = null;
	}

	public static void shutdown()
	{
		client = null;
	}

	public static boolean isInitialized()
	{
		return client != null;
	}

	/** No pop-ups are shown here, so their place doesn't matter. */
	public void setPopUpLocation( PopUpLocation location )
	{
	}

	public AchievementsClient getAchievementsClient()
	{
		return achievements;
	}

	public LeaderboardsClient getLeaderboardsClient()
	{
		return leaderboards;
	}

	public ProfilesClient getProfilesClient()
	{
		return profiles;
	}

	public AGResponseHandle<RequestResponse> showGameCircle( Object... userData )
	{
		return new AGResponseHandle<RequestResponse>( new RequestResponse( !isInitialized() ) );
	}
}
