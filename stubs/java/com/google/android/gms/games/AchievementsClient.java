/*
 * Stand-in for Google Play Games services v2 (com.google.android.gms.games), whose client is not
 * served as a jar: only the types and members that GPGSHandler calls, answering from what this
 * process and the app's private storage hold.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Keeps the unlocked achievements and the steps of each one for the life of the process. */
public class AchievementsClient
{
	private static final Set<String> unlocked = new HashSet<String>();
	private static final Map<String, Integer> steps = new HashMap<String, Integer>();

	public Task<Void> unlockImmediate( String id )
	{
		if( GamesSignInClient.player != null )
		{
			unlocked.add( id );
		}
		return GamesSignInClient.answer( null );
	}

	/** Answers whether the achievement is unlocked. */
	public Task<Boolean> setStepsImmediate( String id, int numSteps )
	{
		if( GamesSignInClient.player != null )
		{
			Integer old = steps.get( id );
			steps.put( id, old == null ? numSteps : Math.max( old, numSteps ) );
		}
		return GamesSignInClient.answer( unlocked.contains( id ) );
	}

	public Task<Intent> getAchievementsIntent()
	{
		return GamesSignInClient.answer( new Intent( "com.google.android.gms.games.VIEW_ACHIEVEMENTS" ) );
	}
}
