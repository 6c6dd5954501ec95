/*
 * Stand-in for Amazon GameCircle (com.amazon.ags.api), which is discontinued and not served: only
 * the types and members that GameCircleHandler calls, answering from what this process holds.
 */
package com.amazon.ags.api.profiles;

import com.amazon.ags.api.RequestResponse;

public class RequestPlayerProfileResponse extends RequestResponse
{
	private final Player player;

	public RequestPlayerProfileResponse( Player player )
	{
		super( player == null );
		this.player = player;
	}

	public Player getPlayer()
	{
		return player;
	}
}
