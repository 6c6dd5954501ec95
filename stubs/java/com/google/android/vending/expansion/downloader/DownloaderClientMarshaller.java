/*
 * Stand-in for the APK expansion downloader library (com.google.android.vending.expansion.downloader),
 * which is not served: only what GoogleExpansionHandler and GoogleFileDownloaderService call. Client
 * and service talk through Messengers, as across processes.
 */
package com.google.android.vending.expansion.downloader;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

public class DownloaderClientMarshaller
{
	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int LVL_CHECK_REQUIRED = 1;

	public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
	public static final int MSG_ONDOWNLOADPROGRESS = 11;
	public static final String PARAM_OVERALL_TOTAL = "overallTotal";
	public static final String PARAM_OVERALL_PROGRESS = "overallProgress";

	/**
	 * The service keeps no record of finished downloads, so it is always started and checks the
	 * licence first.
	 */
	public static int startDownloadServiceIfRequired( Context context, Class<?> serviceClass )
	{
		context.startService( new Intent( context, serviceClass ) );
		return LVL_CHECK_REQUIRED;
	}

	/**
	 * The client's end: binds to the service and hands the service's messages to the client on
	 * the main thread.
	 */
	public static IStub CreateStub( final IDownloaderClient client, final Class<?> downloaderService )
	{
		return new IStub()
		{
			private boolean mBound = false;

			private final Messenger mMessenger = new Messenger( new Handler( Looper.getMainLooper() )
			{
				@Override
				public void handleMessage( Message msg )
				{
					switch( msg.what )
					{
						case MSG_ONDOWNLOADSTATE_CHANGED:
							client.onDownloadStateChanged( msg.arg1 );
							break;
						case MSG_ONDOWNLOADPROGRESS:
							client.onDownloadProgress( new DownloadProgressInfo( msg.getData().getLong( PARAM_OVERALL_TOTAL ), msg.getData().getLong( PARAM_OVERALL_PROGRESS ) ) );
							break;
					}
				}
			} );

			private final ServiceConnection mConnection = new ServiceConnection()
			{
				public void onServiceConnected( ComponentName name, IBinder service )
				{
					// A null binding gives no connection.
					if( service != null )
					{
						client.onServiceConnected( new Messenger( service ) );
					}
				}

				public void onServiceDisconnected( ComponentName name )
				{
				}
			};

			public Messenger getMessenger()
			{
				return mMessenger;
			}

			public void connect( Context c )
			{
				if( !mBound )
				{
					c.bindService( new Intent( c, downloaderService ), mConnection, Context.BIND_AUTO_CREATE );
					mBound = true;
				}
			}

			public void disconnect( Context c )
			{
				if( mBound )
				{
					c.unbindService( mConnection );
					mBound = false;
				}
			}
		};
	}
}
