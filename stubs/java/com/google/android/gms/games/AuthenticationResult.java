/*
 * Stand-in for Google Play Games services v2 (com.google.android.gms.games), whose client is not
 * served as a jar: only the types and members that GPGSHandler calls, answering from what this
 * process and the app's private storage hold.
 */
package com.google.android.gms.games;

public class AuthenticationResult
{
	private final boolean authenticated;

	AuthenticationResult( boolean authenticated )
	{
		this.authenticated = authenticated;
	}

	public boolean isAuthenticated()
	{
		return authenticated;
	}
}
