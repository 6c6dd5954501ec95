/*
 * Stand-in for Google Play Games services v2 (com.google.android.gms.games), whose client is not
 * served as a jar: only the types and members that GPGSHandler calls, answering from what this
 * process and the app's private storage hold.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

/** Keeps each leaderboard's best score for the life of the process. */
public class LeaderboardsClient
{
	private static final Map<String, Long> best = new HashMap<String, Long>();

	public Task<ScoreSubmissionData> submitScoreImmediate( String leaderboardId, long score )
	{
		if( GamesSignInClient.player != null )
		{
			Long old = best.get( leaderboardId );
			best.put( leaderboardId, old == null ? score : Math.max( old, score ) );
		}
		return GamesSignInClient.answer( new ScoreSubmissionData() );
	}

	public Task<Intent> getLeaderboardIntent( String leaderboardId )
	{
		return GamesSignInClient.answer( new Intent( "com.google.android.gms.games.VIEW_LEADERBOARD_SCORES" ).putExtra( "com.google.android.gms.games.LEADERBOARD_ID", leaderboardId ) );
	}

	public Task<Intent> getAllLeaderboardsIntent()
	{
		return GamesSignInClient.answer( new Intent( "com.google.android.gms.games.VIEW_LEADERBOARDS" ) );
	}
}
