/*
 * Stand-in for Google Play Games services v2 (com.google.android.gms.games), whose client is not
 * served as a jar: only the types and members that GPGSHandler calls, answering from what this
 * process and the app's private storage hold.
 */
package com.google.android.gms.games;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;

import com.google.android.gms.tasks.Task;

/**
 * Both the automatic sign-in that isAuthenticated reports and the user's sign-in take the device's
 * first Google account; with none, nobody is signed in. Every client answers for that player.
 */
public class GamesSignInClient
{
	static Player player = null;

	private final Activity activity;

	GamesSignInClient( Activity activity )
	{
		this.activity = activity;
	}

	public Task<AuthenticationResult> isAuthenticated()
	{
		Account[] accounts = AccountManager.get( activity ).getAccountsByType( "com.google" );
		player = accounts.length > 0 ? new Player( accounts[ 0 ].name ) : null;
		return new Task<AuthenticationResult>( new AuthenticationResult( player != null ), null );
	}

	public Task<AuthenticationResult> signIn()
	{
		return isAuthenticated();
	}

	/** The result for the signed-in player, or a failure when nobody is signed in. */
	static <T> Task<T> answer( T result )
	{
		return player != null ? new Task<T>( result, null ) : new Task<T>( null, new IllegalStateException( "Not signed in" ) );
	}
}
