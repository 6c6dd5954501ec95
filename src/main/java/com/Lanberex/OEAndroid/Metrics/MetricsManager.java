/*
 * Forwards analytics calls to FlurryAgent. The key stored by SetKey is used when OnStart opens a
 * session, and OnStop ends that session. The Log methods record plain events, events with
 * parameters and timed events.
 */
package com.Lanberex.OEAndroid.Metrics;

import android.app.Activity;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class MetricsManager
{
	String	m_Key = "";

	public void SetKey( String Key )
	{
		m_Key = Key;
	}
	
	public void OnStart( Activity activity )
	{
		FlurryAgent.setLogEnabled(false);
    	FlurryAgent.setCaptureUncaughtExceptions(true);
    	FlurryAgent.onStartSession(activity, m_Key );
	}

	public void OnStop( Activity activity )
	{
		FlurryAgent.onEndSession(activity);
	}
	
	public void LogEvent( String Event )
	{
		FlurryAgent.logEvent( Event );
	}
	
	/**
	 * Pairs names with values by index into a map, so ParamValue must be at least as long as
	 * ParamName, and a name given twice keeps its last value.
	 */
	public void LogEventParam( String Event, String[] ParamName, String[] ParamValue )
	{
        Map<String, String> Params = new HashMap<String, String>();
        
        for (int i=0;i<ParamName.length;i++)
        {
            Params.put( ParamName[i], ParamValue[i] );
        }
		
		FlurryAgent.logEvent( Event, Params );
	}
	
	public void LogEventTimeStart( String Event )
	{
		FlurryAgent.logEvent( Event, true );
	}
	
	public void LogEventTimeEnd( String Event )
	{
		FlurryAgent.endTimedEvent( Event );
	}
	
	
}
