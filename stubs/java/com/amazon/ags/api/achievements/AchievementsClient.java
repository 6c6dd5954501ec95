/*
 * Stand-in for Amazon GameCircle (com.amazon.ags.api), which is discontinued and not served: only
 * the types and members that GameCircleHandler calls, answering from what this process holds.
 */
package com.amazon.ags.api.achievements;

import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.RequestResponse;

import java.util.HashMap;
import java.util.Map;

/** Keeps each achievement's best progress, in percent. */
public class AchievementsClient
{
	private final Map<String, Float> progress = new HashMap<String, Float>();

	public AGResponseHandle<UpdateProgressResponse> updateProgress( String achievementId, float percentComplete, Object... userData )
	{
		boolean error = !AmazonGamesClient.isInitialized() || achievementId == null || achievementId.isEmpty();
		if( !error )
		{
			Float old = progress.get( achievementId );
			progress.put( achievementId, Math.min( 100f, Math.max( percentComplete, old == null ? 0f : old ) ) );
		}
		return new AGResponseHandle<UpdateProgressResponse>( new UpdateProgressResponse( error ) );
	}

	public AGResponseHandle<RequestResponse> showAchievementsOverlay( Object... userData )
	{
		return new AGResponseHandle<RequestResponse>( new RequestResponse( !AmazonGamesClient.isInitialized() ) );
	}
}
