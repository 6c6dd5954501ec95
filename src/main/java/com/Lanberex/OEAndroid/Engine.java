/*
 * Sets up process-wide engine state. The constructor stores the context and store type in static
 * fields, creates and initialises the native engine, passes it asset, path, version and device
 * details, and then creates the platform managers. The managers live in static fields so the JNI
 * bridge can reach them without an Engine reference. The purchase manager stays null until
 * IAPCreateManager runs, and the constructor creates a cloud manager only for Google Play builds.
 * Terminate calls OnDestroy on the expansion, purchase, social, comms, web and cloud managers that
 * exist.
 */
package com.Lanberex.OEAndroid;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import com.Lanberex.OEAndroid.Cloud.CloudManager;
import com.Lanberex.OEAndroid.Cloud.Google.GoogleCloudManager;
import com.Lanberex.OEAndroid.Comms.CommsManager;
import com.Lanberex.OEAndroid.Expansion.ExpansionManager;
import com.Lanberex.OEAndroid.GLActivity.OpenGL2Activity;
import com.Lanberex.OEAndroid.IAP.Amazon.AmazonIAPManager;
import com.Lanberex.OEAndroid.IAP.Google.GoogleIAPManager;
import com.Lanberex.OEAndroid.IAP.IAPManager;
import com.Lanberex.OEAndroid.Metrics.MetricsManager;
import com.Lanberex.OEAndroid.Social.SocialManager;
import com.Lanberex.OEAndroid.Utils.GeneralUtils;
import com.Lanberex.OEAndroid.Web.WebManager;

import java.util.Locale;

public class Engine
{
	/**
	 * The constructor overwrites this default as its first step, before anything reads it to
	 * choose store-specific managers.
	 */
	public static Defines.StoreType 						g_StoreType = Defines.StoreType.GooglePlay;

	//General
	public static Context									g_ApplicationContext = null;
	public static OpenGL2Activity							g_OpenGLActivity = null;
	public static Handler									g_MainThreadHandler = null;

	//Managers
	public static ExpansionManager							g_ExpansionManager = null;
	public static IAPManager									g_IAPManager = null;
	public static SocialManager							g_SocialManager = null;
	public static CommsManager							g_CommsManager = null;
	public static WebManager								g_WebManager = null;
	public static MetricsManager							g_MetricsManager = null;
	public static CloudManager							g_CloudManager = null;

	public Engine( Context ApplicationContext, Defines.StoreType BuildStoreType )
	{
		g_StoreType = BuildStoreType;
		g_ApplicationContext = ApplicationContext;
		// A Handler made with no arguments binds to the Looper of the constructing thread, so
		// Engine must be built on a thread that has one. Every request JNI posts later runs on
		// that thread.
		g_MainThreadHandler = new Handler();

		//JNI
		JNI.AppCreateEngine();
		// Native creation and initialisation come before any of the setters below pass the engine
		// its paths and settings.
		JNI.EngineInit();

        //APK Info
        PackageManager packMgmr = g_ApplicationContext.getPackageManager();
        String packName = g_ApplicationContext.getPackageName();
        ApplicationInfo appInfo;
        PackageInfo packInfo;
        try
        {
            appInfo = packMgmr.getApplicationInfo( packName, 0 );
            packInfo = packMgmr.getPackageInfo( packName, PackageManager.GET_PERMISSIONS | PackageManager.GET_RECEIVERS );
        }
        catch( PackageManager.NameNotFoundException e )
        {
            e.printStackTrace();
            // Construction fails here after the static context, the handler and the native engine
            // are already set, but before any manager exists.
            throw new RuntimeException( "APK Info Error" );
        }

		//Application level settings
		JNI.EngineSetAssetManager( g_ApplicationContext.getAssets() );
		JNI.EngineSetAPKPath( appInfo.sourceDir );
        JNI.EngineSetVersionString( packInfo.versionName );
		JNI.EngineSetSaveDataPath( g_ApplicationContext.getFilesDir().getAbsolutePath());
		// The SDK level goes as a decimal string, so level 30 becomes "30".
		JNI.EngineSetAppInfo( packName, GeneralUtils.GetDeviceID(), Build.MODEL, Integer.toString(Build.VERSION.SDK_INT), Locale.getDefault().getLanguage(), g_StoreType.ordinal() );

		//Setup all Managers
		g_ExpansionManager = new ExpansionManager();
		g_SocialManager = new SocialManager();
		g_CommsManager = new CommsManager();
		g_WebManager = new WebManager();
		g_MetricsManager = new MetricsManager();

		// On Amazon builds g_CloudManager stays null, so every cloud query in JNI answers false
		// and every cloud request is dropped.
		if( g_StoreType == Defines.StoreType.GooglePlay )
		{
			g_CloudManager = new GoogleCloudManager();
		}
	}

	public void Terminate()
	{
		if( g_ExpansionManager != null )
		{
			g_ExpansionManager.OnDestroy();
		}
		if( g_IAPManager != null )
		{
			g_IAPManager.OnDestroy();
		}
		if( g_SocialManager != null )
		{
			g_SocialManager.OnDestroy();
		}
		if( g_CommsManager != null )
		{
			g_CommsManager.OnDestroy();
		}
		if( g_WebManager != null )
		{
			g_WebManager.OnDestroy();
		}
		if( g_CloudManager != null )
		{
			g_CloudManager.OnDestroy();
		}
	}

	public void MetricsSetKey( String Key )
	{
		if( g_MetricsManager != null )
		{
			g_MetricsManager.SetKey( Key );
		}
	}

	/**
	 * Only the first call creates a manager; later calls, even with a different product list,
	 * change nothing. JNI.NativeIAPSetProductList posts this call to the handler thread.
	 */
	public static void IAPCreateManager( String[] Products )
	{
		if( g_IAPManager == null )
		{
			if( g_StoreType == Defines.StoreType.GooglePlay )
			{
				g_IAPManager = new GoogleIAPManager( Products );
			}
			else if( g_StoreType == Defines.StoreType.Amazon )
			{
				g_IAPManager = new AmazonIAPManager( Products );
			}
		}
	}
}
