/*
 * Stand-in for Google Play Games services v2 (com.google.android.gms.games), whose client is not
 * served as a jar: only the types and members that GPGSHandler calls, answering from what this
 * process and the app's private storage hold.
 */
package com.google.android.gms.games;

import android.app.Activity;

public class PlayGames
{
	public static GamesSignInClient getGamesSignInClient( Activity activity )
	{
		return new GamesSignInClient( activity );
	}

	public static PlayersClient getPlayersClient( Activity activity )
	{
		return new PlayersClient();
	}

	public static AchievementsClient getAchievementsClient( Activity activity )
	{
		return new AchievementsClient();
	}

	public static LeaderboardsClient getLeaderboardsClient( Activity activity )
	{
		return new LeaderboardsClient();
	}

	public static SnapshotsClient getSnapshotsClient( Activity activity )
	{
		return new SnapshotsClient( activity );
	}
}
