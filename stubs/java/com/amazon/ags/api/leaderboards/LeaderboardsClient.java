/*
 * Stand-in for Amazon GameCircle (com.amazon.ags.api), which is discontinued and not served: only
 * the types and members that GameCircleHandler calls, answering from what this process holds.
 */
package com.amazon.ags.api.leaderboards;

import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.RequestResponse;

import java.util.HashMap;
import java.util.Map;

/** Keeps each leaderboard's best score; a board that has no score is unknown. */
public class LeaderboardsClient
{
	private final Map<String, Long> best = new HashMap<String, Long>();

	public AGResponseHandle<SubmitScoreResponse> submitScore( String leaderboardId, long score, Object... userData )
	{
		boolean error = !AmazonGamesClient.isInitialized() || leaderboardId == null || leaderboardId.isEmpty();
		if( !error )
		{
			Long old = best.get( leaderboardId );
			best.put( leaderboardId, old == null ? score : Math.max( old, score ) );
		}
		return new AGResponseHandle<SubmitScoreResponse>( new SubmitScoreResponse( error ) );
	}

	public AGResponseHandle<RequestResponse> showLeaderboardsOverlay( Object... userData )
	{
		return new AGResponseHandle<RequestResponse>( new RequestResponse( !AmazonGamesClient.isInitialized() ) );
	}

	public AGResponseHandle<RequestResponse> showLeaderboardsOverlay( String leaderboardId, Object... userData )
	{
		return new AGResponseHandle<RequestResponse>( new RequestResponse( !AmazonGamesClient.isInitialized() || !best.containsKey( leaderboardId ) ) );
	}
}
