/*
 * Application subclass that loads two native libraries when the class is first loaded and creates
 * the engine in onCreate. It then enables store-specific services according to a fixed store type,
 * and tears the engine down in onTerminate.
 */
package com.Lanberex.Sentinel4;

import android.app.Application;
import android.content.res.Configuration;

import com.Lanberex.OEAndroid.Defines;
import com.Lanberex.OEAndroid.Engine;
import com.Lanberex.OEAndroid.Expansion.GoogleFileDownloaderService;

public class S4Application extends Application
{
	/* Load the libraries */
	static { System.loadLibrary("OEAndroid"); }
	static { System.loadLibrary("S4Android"); }

	/**
	 * Fixed to GooglePlay, so onCreate takes only the first branch and never reaches the Amazon
	 * one.
	 */
	static final Defines.StoreType BuildStoreType = Defines.StoreType.GooglePlay;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		/* Init OE Engine */
		m_Engine = new Engine(getApplicationContext(), BuildStoreType);

		/* Set Metrics Key to this game */
		m_Engine.MetricsSetKey("METRICS_KEY_PLACEHOLDER");
		
        if (BuildStoreType == Defines.StoreType.GooglePlay)
        {
			/* Set Google Play public key */
			GoogleFileDownloaderService.SetPublicKey("GOOGLE_PLAY_PUBLIC_KEY_PLACEHOLDER");

			// Each static manager on Engine is null-checked before use, so a missing manager skips
			// only its own setup step.
			if (Engine.g_ExpansionManager != null)
				{
					Engine.g_ExpansionManager.SetEnable(true);
					Engine.g_ExpansionManager.SetExpectedExpansionFiles(100, 280816033, 208, 63853087);
				}
        	
            if (Engine.g_SocialManager != null)
            	Engine.g_SocialManager.EnablePlayService(true);
            
            if (Engine.g_CloudManager != null)
            	Engine.g_CloudManager.SetEnable(true);
        }
        else if (BuildStoreType == Defines.StoreType.Amazon)
        {
            if (Engine.g_SocialManager != null)
            	Engine.g_SocialManager.EnableGameCircle(true);
        }
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
	}

	@Override
	public void onTerminate()
	{
		super.onTerminate();
		
		// The null check and reset mean a repeated call skips Terminate instead of calling it
		// twice.
		if (m_Engine != null)
		{
			m_Engine.Terminate();
			m_Engine = null;
		}
	}

	/**
	 * Holds the engine from onCreate until onTerminate clears it.
	 */
	Engine m_Engine = null;
}
