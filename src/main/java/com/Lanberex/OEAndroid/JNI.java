/*
 * Bridges the Java platform managers and the native engine in both directions. Native code calls
 * the private static methods. Queries such as NativeIAPIsPurchased answer at once on the calling
 * thread from the managers in Engine's static fields. Requests are wrapped in a Runnable and
 * posted to Engine.g_MainThreadHandler, so the manager work runs later, in posting order, on that
 * handler's thread. Posted requests check the manager again when they run, not when they are
 * posted, and drop silently if it is missing. The public native declarations carry results and
 * events back into the engine.
 */
package com.Lanberex.OEAndroid;

import android.content.res.AssetFileDescriptor;

import com.Lanberex.OEAndroid.Expansion.ExpansionManager;
import com.Lanberex.OEAndroid.Utils.GeneralUtils;

public class JNI
{
	public static boolean bRendererThreadFirstInit = true;	//Has the renderer thread been initialised already

	//////////////////////////////////////////////////////////////////////////////
	// Private/General JNI
	//////////////////////////////////////////////////////////////////////////////

	private static long[] NativeGetAssetFD( String AssetName )
	{
		//Determine if we can get it from the default Assets, or the Expansion Files
		AssetFileDescriptor afd = null;
		// APK assets are tried first. openFd throws for an asset that is missing or stored
		// compressed, and any exception at all sends the lookup to the expansion files, if an
		// expansion manager exists.
		try
		{
			afd = Engine.g_ApplicationContext.getAssets().openFd( AssetName );
		}
		catch( Exception e )
		{
			if( Engine.g_ExpansionManager != null )
			{
				afd = Engine.g_ExpansionManager.GetExpansionFileDescriptor( AssetName );
			}
		}

		//Read the AssetFileDescriptor
		long[] ls = null;
		// When neither source yields a descriptor the method returns null instead of an array,
		// which tells native code the asset was not found.
		if( afd != null )
		{
			// The int descriptor is widened to long only so it can share the array with offset and
			// length. It is detached, so native code owns and closes it, and the Java object neither
			// keeps it open nor closes it under native code when collected.
			long NativeFD = afd.getParcelFileDescriptor().detachFd();
			long Start = afd.getStartOffset();
			long Length = afd.getLength();

			// The layout is fixed at three entries: descriptor, start offset of the asset within
			// that file, and its length. For example, an asset at offset 4096 with length 1000
			// yields {fd, 4096, 1000}.
			ls = new long[3];
			ls[ 0 ] = NativeFD;
			ls[ 1 ] = Start;
			ls[ 2 ] = Length;
		}

		return ls;
	}

	/**
	 * This does not finish the activity. The posted call moves the whole task to the background,
	 * and passing true allows that even when the activity is not the task root. The request is
	 * dropped when there is no handler or no activity.
	 */
	private static void NativeCloseApplication()
	{
		if( Engine.g_MainThreadHandler != null )
		{
			Engine.g_MainThreadHandler.post( new Runnable()
			{
				public void run()
				{
					if( Engine.g_OpenGLActivity != null )
					{
						Engine.g_OpenGLActivity.moveTaskToBack( true );
					}
				}
			} );
		}
	}

	//////////////////////////////////////////////////////////////////////////////
	// Private/IAP JNI
	//////////////////////////////////////////////////////////////////////////////

	private static void NativeIAPSetProductList( final String[] Products )
	{
		// Creation is deferred to the handler thread. A NativeIAPIsPurchased call made right after
		// this one, before the Runnable runs, still finds no manager and returns false.
		if( Engine.g_MainThreadHandler != null )
		{
			Engine.g_MainThreadHandler.post( new Runnable()
			{
				public void run()
				{
					Engine.IAPCreateManager( Products );
				}
			} );
		}
	}

	/**
	 * The handler runs posted Runnables in order, so a purchase posted after
	 * NativeIAPSetProductList finds the manager created. If no product list was ever posted, the
	 * request is dropped.
	 */
	private static void NativeIAPActivatePurchase( final String ProductID )
	{
		GeneralUtils.Log( "Activating purchase for " + ProductID );

		if( Engine.g_MainThreadHandler != null )
		{
			Engine.g_MainThreadHandler.post( new Runnable()
			{
				public void run()
				{
					if( Engine.g_IAPManager != null )
					{
						Engine.g_IAPManager.ActivatePurchase( ProductID );
					}
				}
			} );
		}
	}

	private static void NativeIAPConsumePurchase( final String ProductID )
	{
		// The log line is written before posting, so it appears even when the request is later
		// dropped for lack of a handler or manager.
		GeneralUtils.Log( "Consuming purchase for " + ProductID );

		if( Engine.g_MainThreadHandler != null )
		{
			Engine.g_MainThreadHandler.post( new Runnable()
			{
				public void run()
				{
					if( Engine.g_IAPManager != null )
					{
						Engine.g_IAPManager.ConsumePurchase( ProductID );
					}
				}
			} );
		}
	}

	/**
	 * Delivery runs on the handler thread only after any activate or consume requests that were
	 * posted earlier.
	 */
	private static void NativeIAPProductDelivered( final String ProductID )
	{
		GeneralUtils.Log( "Product Delivered: " + ProductID );

		if( Engine.g_MainThreadHandler != null )
		{
			Engine.g_MainThreadHandler.post( new Runnable()
			{
				public void run()
				{
					if( Engine.g_IAPManager != null )
					{
						Engine.g_IAPManager.ProductDelivered( ProductID );
					}
				}
			} );
		}
	}

	/**
	 * Answers on the native caller's thread without going through the handler queue, so it does
	 * not wait for purchase requests still queued there.
	 */
	private static boolean NativeIAPIsPurchased( String ProductID )
	{
		if( Engine.g_IAPManager != null )
		{
			return Engine.g_IAPManager.NativeIsPurchased( ProductID );
		}
		return false;
	}

	private static void NativeIAPDownloadProductInfo()
	{
		// With no handler, meaning no Engine has been constructed, the download request is
		// discarded rather than kept for later.
		if( Engine.g_MainThreadHandler != null )
		{
			Engine.g_MainThreadHandler.post( new Runnable()
			{
				public void run()
				{
					if( Engine.g_IAPManager != null )
					{
						Engine.g_IAPManager.DownloadProductInfo();
					}
				}
			} );
		}
	}

	//////////////////////////////////////////////////////////////////////////////
	// Private/Expansion JNI
	//////////////////////////////////////////////////////////////////////////////

	private static boolean NativeExpansionIsFileNeeded()
	{
		if( Engine.g_ExpansionManager != null )
		{
			// Answered directly; with no expansion manager, native code is told no expansion file
			// is needed.
			return Engine.g_ExpansionManager.NativeIsExpansionFileNeeded();
		}
		return false;
	}

	/**
	 * Native code receives the state as an enum ordinal, so reordering ExpansionManager.State
	 * changes the numbers it sees. With no manager it gets the ordinal of EXPANSION_NONE.
	 */
	private static int NativeExpansionGetState()
	{
		if( Engine.g_ExpansionManager != null )
		{
			return Engine.g_ExpansionManager.NativeGetState().ordinal();
		}
		return ExpansionManager.State.EXPANSION_NONE.ordinal();
	}

	//////////////////////////////////////////////////////////////////////////////
	// Private/Social JNI
	//////////////////////////////////////////////////////////////////////////////

	private static boolean NativeSocialCanSupportAPI( int APIType )
	{
		// Answered directly. APIType is passed through unchanged, and only the social manager
		// interprets it.
		if( Engine.g_SocialManager != null )
		{
			return Engine.g_SocialManager.NativeCanSupportAPI( APIType );
		}
		return false;
	}

	private static void NativeSocialInit()
	{
		// Initialise is posted, so NativeSocialIsInit, which answers directly, can run before the
		// queued initialisation has started.
		if( Engine.g_MainThreadHandler != null )
		{
			Engine.g_MainThreadHandler.post( new Runnable()
			{
				public void run()
				{
					if( Engine.g_SocialManager != null )
					{
						Engine.g_SocialManager.Initialise();
					}
				}
			} );
		}
	}

	private static boolean NativeSocialIsInit()
	{
		if( Engine.g_SocialManager != null )
		{
			return Engine.g_SocialManager.NativeIsInitialised();
		}
		return false;
	}

	private static void NativeSocialSignIn()
	{
		// Sign-in and sign-out share one handler queue, so they run in the order native code
		// posted them.
		if( Engine.g_MainThreadHandler != null )
		{
			Engine.g_MainThreadHandler.post( new Runnable()
			{
				public void run()
				{
					if( Engine.g_SocialManager != null )
					{
						Engine.g_SocialManager.SignIn();
					}
				}
			} );
		}
	}

	private static void NativeSocialSignOut()
	{
		if( Engine.g_MainThreadHandler != null )
		{
			Engine.g_MainThreadHandler.post( new Runnable()
			{
				public void run()
				{
					if( Engine.g_SocialManager != null )
					{
						Engine.g_SocialManager.SignOut();
					}
				}
			} );
		}
	}

	private static void NativeSocialShowOverlay( final int APIType, final int OverlayType, final String LeaderboardID )
	{
		// All three arguments are captured by the Runnable. LeaderboardID is forwarded whatever
		// the overlay type, with no check here.
		if( Engine.g_MainThreadHandler != null )
		{
			Engine.g_MainThreadHandler.post( new Runnable()
			{
				public void run()
				{
					if( Engine.g_SocialManager != null )
					{
						Engine.g_SocialManager.ShowOverlay( APIType, OverlayType, LeaderboardID );
					}
				}
			} );
		}
	}

	private static void NativeSocialUnlockAchievement( final int APIType, final String AchievementID, final float Percentage )
	{
		// Percentage is forwarded without range checks or rounding here.
		if( Engine.g_MainThreadHandler != null )
		{
			Engine.g_MainThreadHandler.post( new Runnable()
			{
				public void run()
				{
					if( Engine.g_SocialManager != null )
					{
						Engine.g_SocialManager.UnlockAchievement( APIType, AchievementID, Percentage );
					}
				}
			} );
		}
	}

	private static void NativeSocialSubmitLeaderboard( final int APIType, final String LeaderboardID, final long Score )
	{
		// Score stays a long all the way to the manager, so values beyond the int range are not
		// truncated on the Java side.
		if( Engine.g_MainThreadHandler != null )
		{
			Engine.g_MainThreadHandler.post( new Runnable()
			{
				public void run()
				{
					if( Engine.g_SocialManager != null )
					{
						Engine.g_SocialManager.SubmitLeaderboard( APIType, LeaderboardID, Score );
					}
				}
			} );
		}
	}

	//////////////////////////////////////////////////////////////////////////////
	// Private/Comms JNI
	//////////////////////////////////////////////////////////////////////////////

	private static void NativeCommsPost( final String URL, final String XML, final String ProtocolID )
	{
		// Post runs on the handler thread, so whatever CommsManager.Post does there shares that
		// thread with every other queued request.
		if( Engine.g_MainThreadHandler != null )
		{
			Engine.g_MainThreadHandler.post( new Runnable()
			{
				public void run()
				{
					if( Engine.g_CommsManager != null )
					{
						Engine.g_CommsManager.Post( URL, XML, ProtocolID );
					}
				}
			} );
		}
	}

	//////////////////////////////////////////////////////////////////////////////
	// Private/Web JNI
	//////////////////////////////////////////////////////////////////////////////

	private static void NativeWebCreate( String URL, String Script, final int Width, final int Height, final int Anchor )
	{
		// Copied into final locals so the anonymous Runnable can capture them. The other entry
		// points get the same effect by declaring their parameters final.
		final String URLFinal = URL;
		final String ScriptFinal = Script;

		if( Engine.g_MainThreadHandler != null )
		{
			Engine.g_MainThreadHandler.post( new Runnable()
			{
				public void run()
				{
					if( Engine.g_WebManager != null )
					{
						Engine.g_WebManager.Create( URLFinal, ScriptFinal, Width, Height, Anchor );
					}
				}
			} );
		}
	}

	private static void NativeWebShow( final boolean ShowWebView )
	{
		// Showing and hiding are both queued, so several calls in a row apply in order and the
		// last one posted decides the final visibility request.
		if( Engine.g_MainThreadHandler != null )
		{
			Engine.g_MainThreadHandler.post( new Runnable()
			{
				public void run()
				{
					if( Engine.g_WebManager != null )
					{
						Engine.g_WebManager.Show( ShowWebView );
					}
				}
			} );
		}
	}

	/**
	 * Reports the manager's own flag directly, so a Show request still waiting in the handler
	 * queue is not reflected yet.
	 */
	private static boolean NativeWebIsShown()
	{
		if( Engine.g_WebManager != null )
		{
			return Engine.g_WebManager.NativeIsShown();
		}
		return false;
	}

	//////////////////////////////////////////////////////////////////////////////
	// Private/Metrics JNI
	//////////////////////////////////////////////////////////////////////////////

	private static void NativeMetricsLogEvent( final String Event )
	{
		if( Engine.g_MainThreadHandler != null )
		{
			Engine.g_MainThreadHandler.post( new Runnable()
			{
				public void run()
				{
					if( Engine.g_MetricsManager != null )
					{
						Engine.g_MetricsManager.LogEvent( Event );
					}
				}
			} );
		}
	}

	private static void NativeMetricsLogEventParam( final String Event, final String[] ParamName, final String[] ParamValue )
	{
		// The name and value arrays are captured by reference and handed on together; this code
		// does not copy them or compare their lengths.
		if( Engine.g_MainThreadHandler != null )
		{
			Engine.g_MainThreadHandler.post( new Runnable()
			{
				public void run()
				{
					if( Engine.g_MetricsManager != null )
					{
						Engine.g_MetricsManager.LogEventParam( Event, ParamName, ParamValue );
					}
				}
			} );
		}
	}

	private static void NativeMetricsLogEventTimeStart( final String Event )
	{
		if( Engine.g_MainThreadHandler != null )
		{
			Engine.g_MainThreadHandler.post( new Runnable()
			{
				public void run()
				{
					if( Engine.g_MetricsManager != null )
					{
						Engine.g_MetricsManager.LogEventTimeStart( Event );
					}
				}
			} );
		}
	}

	private static void NativeMetricsLogEventTimeEnd( final String Event )
	{
		// Start and end requests go through one handler queue, so an end posted after its start
		// also runs after it.
		if( Engine.g_MainThreadHandler != null )
		{
			Engine.g_MainThreadHandler.post( new Runnable()
			{
				public void run()
				{
					if( Engine.g_MetricsManager != null )
					{
						Engine.g_MetricsManager.LogEventTimeEnd( Event );
					}
				}
			} );
		}
	}

	//////////////////////////////////////////////////////////////////////////////
	// Private/Cloud JNI
	//////////////////////////////////////////////////////////////////////////////

	private static boolean NativeCloudIsSupported()
	{
		// Engine's constructor creates a cloud manager only for Google Play builds, so elsewhere
		// this and NativeCloudIsSignedIn return false.
		if( Engine.g_CloudManager != null )
		{
			return Engine.g_CloudManager.NativeCloudIsSupported();
		}
		return false;
	}

	private static void NativeCloudSignIn()
	{
		if( Engine.g_MainThreadHandler != null )
		{
			Engine.g_MainThreadHandler.post( new Runnable()
			{
				public void run()
				{
					if( Engine.g_CloudManager != null )
					{
						Engine.g_CloudManager.SignIn();
					}
				}
			} );
		}
	}

	private static void NativeCloudSignOut()
	{
		if( Engine.g_MainThreadHandler != null )
		{
			Engine.g_MainThreadHandler.post( new Runnable()
			{
				public void run()
				{
					if( Engine.g_CloudManager != null )
					{
						Engine.g_CloudManager.SignOut();
					}
				}
			} );
		}
	}

	private static boolean NativeCloudIsSignedIn()
	{
		if( Engine.g_CloudManager != null )
		{
			return Engine.g_CloudManager.NativeCloudIsSignedIn();
		}
		return false;
	}

	private static void NativeCloudLoadFromCloud()
	{
		// Load and save are queued on the same handler, so a save posted after a load starts only
		// once the load call has returned. Any asynchronous work inside the manager is not ordered
		// by this queue.
		if( Engine.g_MainThreadHandler != null )
		{
			Engine.g_MainThreadHandler.post( new Runnable()
			{
				public void run()
				{
					if( Engine.g_CloudManager != null )
					{
						Engine.g_CloudManager.LoadFilesFromCloud();
					}
				}
			} );
		}
	}

	private static void NativeCloudSaveToCloud()
	{
		if( Engine.g_MainThreadHandler != null )
		{
			Engine.g_MainThreadHandler.post( new Runnable()
			{
				public void run()
				{
					if( Engine.g_CloudManager != null )
					{
						Engine.g_CloudManager.SaveFilesToCloud();
					}
				}
			} );
		}
	}

	private static void NativeCloudShowUI()
	{
		// ShowUI runs on the handler thread, which is the thread that constructed Engine.
		if( Engine.g_MainThreadHandler != null )
		{
			Engine.g_MainThreadHandler.post( new Runnable()
			{
				public void run()
				{
					if( Engine.g_CloudManager != null )
					{
						Engine.g_CloudManager.ShowUI();
					}
				}
			} );
		}
	}

	//////////////////////////////////////////////////////////////////////////////
	// Public/General JNI
	//////////////////////////////////////////////////////////////////////////////

	public static native void AppCreateApplication();

	/**
	 * The native methods below are implemented in a native library; calling one before that
	 * library is loaded throws UnsatisfiedLinkError. Engine's constructor calls this method and
	 * then EngineInit before any setter.
	 */
	public static native void AppCreateEngine();

	public static native void AppPause();

	public static native void AppResume();

	public static native void EngineInit();

	public static native void EngineTouchAdd( int TouchID, float X, float Y );

	public static native void EngineTouchMove( int TouchID, float X, float Y );

	public static native void EngineTouchRemove( int TouchID, float X, float Y );

	public static native void EngineTouchHardwareBackPressed();

	/**
	 * Typed as Object in the signature; Engine passes the context's AssetManager.
	 */
	public static native void EngineSetAssetManager( Object AssetManager );

	public static native void EngineSetAPKPath( String APKPath );

    public static native void EngineSetVersionString( String VersionString );

	public static native void EngineSetSaveDataPath( String SaveDataPath );

	/**
	 * Engine passes StoreType as the ordinal of Defines.StoreType, so 0 means GooglePlay and 1
	 * means Amazon; reordering that enum changes what native code receives.
	 */
	public static native void EngineSetAppInfo( String PackageName, String DeviceID, String DeviceModel, String OSVersion, String Language, int StoreType );

	//////////////////////////////////////////////////////////////////////////////
	// Public/Renderer JNI
	//////////////////////////////////////////////////////////////////////////////

	public static native void EngineRendererDrawFrame();

	public static native void EngineRendererSurfaceChanged( int Width, int Height );

	public static native void EngineRendererSurfaceCreated();

	//////////////////////////////////////////////////////////////////////////////
	// Public/Expansion JNI
	//////////////////////////////////////////////////////////////////////////////

	public static native void EngineSetExpansionFilePaths( String MainPath, String PatchPath );

	/**
	 * Total and Downloaded are longs, so counts beyond the int range fit; State arrives as a plain
	 * int.
	 */
	public static native void EngineExpansionChangedState( int State, long Total, long Downloaded );

	//////////////////////////////////////////////////////////////////////////////
	// Public/IAP JNI
	//////////////////////////////////////////////////////////////////////////////

	public static native void EngineIAPSetProductPortalData( String ProductID, String Title, String Description, String Price, String Currency );

	public static native void EngineIAPSendEvent( int EventType, int ResultCode, String ProductID );

	//////////////////////////////////////////////////////////////////////////////
	// Public/Social JNI
	//////////////////////////////////////////////////////////////////////////////

	public static native void EngineSocialPlayerChanged( String PlayerUID, String PlayerName );

	public static native void EngineSocialSendEvent( int EventType );

	//////////////////////////////////////////////////////////////////////////////
	// Public/Comms JNI
	//////////////////////////////////////////////////////////////////////////////

	public static native void EngineCommsSendEvent( int EventType, int RequestID, String Response, String ProtocolID, int StatusCode );

	//////////////////////////////////////////////////////////////////////////////
	// Public/Cloud JNI
	//////////////////////////////////////////////////////////////////////////////

	public static native void EngineCloudSendEvent( int EventType );
}
