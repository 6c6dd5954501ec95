/*
 * Stand-in for Flurry's analytics agent (com.flurry.android.FlurryAgent), with only the members that
 * MetricsManager calls. The analytics service can't be had here: each call reports what it would
 * send through android.util.Log under the tag "FlurryAgent".
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent
{
	private static final String TAG = "FlurryAgent";
	private static String sessionKey = null;

	/** Flurry's own console logging; the reports below are written whatever it says. */
	public static void setLogEnabled( boolean enabled )
	{
	}

	/** Crash reports would go to the analytics service, which isn't here. */
	public static void setCaptureUncaughtExceptions( boolean capture )
	{
	}

	public static void onStartSession( Context context, String apiKey )
	{
		sessionKey = apiKey;
		Log.i( TAG, "onStartSession " + apiKey );
	}

	public static void onEndSession( Context context )
	{
		Log.i( TAG, "onEndSession " + sessionKey );
		sessionKey = null;
	}

	public static void logEvent( String eventId )
	{
		Log.i( TAG, "logEvent " + eventId );
	}

	public static void logEvent( String eventId, Map<String, String> parameters )
	{
		Log.i( TAG, "logEvent " + eventId + " " + parameters );
	}

	public static void logEvent( String eventId, boolean timed )
	{
		Log.i( TAG, ( timed ? "logTimedEvent " : "logEvent " ) + eventId );
	}

	public static void endTimedEvent( String eventId )
	{
		Log.i( TAG, "endTimedEvent " + eventId );
	}
}
