/*
 * Stand-in for Amazon GameCircle (com.amazon.ags.api), which is discontinued and not served: only
 * the types and members that GameCircleHandler calls, answering from what this process holds.
 */
package com.amazon.ags.api.profiles;

import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.AmazonGamesClient;

public class ProfilesClient
{
	private final Player localPlayer;

	public ProfilesClient( Player localPlayer )
	{
		this.localPlayer = localPlayer;
	}

	public AGResponseHandle<RequestPlayerProfileResponse> getLocalPlayerProfile( Object... userData )
	{
		return new AGResponseHandle<RequestPlayerProfileResponse>( new RequestPlayerProfileResponse( AmazonGamesClient.isInitialized() ? localPlayer : null ) );
	}
}
