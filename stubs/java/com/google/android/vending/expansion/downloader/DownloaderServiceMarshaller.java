/*
 * Stand-in for the APK expansion downloader library (com.google.android.vending.expansion.downloader),
 * which is not served: only what GoogleExpansionHandler and GoogleFileDownloaderService call. Client
 * and service talk through Messengers, as across processes.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class DownloaderServiceMarshaller
{
	public static final int MSG_REQUEST_PAUSE_DOWNLOAD = 1;
	public static final int MSG_REQUEST_CONTINUE_DOWNLOAD = 2;
	public static final int MSG_REQUEST_CLIENT_UPDATE = 3;

	/**
	 * Each request becomes a message to the service; the client's Messenger travels as replyTo.
	 */
	public static IDownloaderService CreateProxy( final Messenger service )
	{
		return new IDownloaderService()
		{
			public void requestPauseDownload()
			{
				send( MSG_REQUEST_PAUSE_DOWNLOAD, null );
			}

			public void requestContinueDownload()
			{
				send( MSG_REQUEST_CONTINUE_DOWNLOAD, null );
			}

			public void onClientUpdated( Messenger clientMessenger )
			{
				send( MSG_REQUEST_CLIENT_UPDATE, clientMessenger );
			}

			private void send( int what, Messenger replyTo )
			{
				Message msg = Message.obtain( null, what );
				msg.replyTo = replyTo;
				try
				{
					service.send( msg );
				}
				catch( RemoteException e )
				{
					e.printStackTrace();
				}
			}
		};
	}
}
