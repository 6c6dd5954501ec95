/*
 * Stand-in for Google Play Games services v2 (com.google.android.gms.games), whose client is not
 * served as a jar: only the types and members that GPGSHandler calls, answering from what this
 * process and the app's private storage hold.
 */
package com.google.android.gms.games;

/** The player of a Google account: the account name is the id, its part before '@' the name. */
public class Player
{
	private final String accountName;

	Player( String accountName )
	{
		this.accountName = accountName;
	}

	public String getPlayerId()
	{
		return accountName;
	}

	public String getDisplayName()
	{
		return accountName.contains( "@" ) ? accountName.substring( 0, accountName.indexOf( '@' ) ) : accountName;
	}
}
