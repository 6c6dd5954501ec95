/*
 * Stand-in for Amazon GameCircle (com.amazon.ags.api), which is discontinued and not served: only
 * the types and members that GameCircleHandler calls, answering from what this process holds.
 */
package com.amazon.ags.api.profiles;

public class Player
{
	private final String alias;
	private final String playerId;

	public Player( String alias, String playerId )
	{
		this.alias = alias;
		this.playerId = playerId;
	}

	public String getAlias()
	{
		return alias;
	}

	public String getPlayerId()
	{
		return playerId;
	}
}
