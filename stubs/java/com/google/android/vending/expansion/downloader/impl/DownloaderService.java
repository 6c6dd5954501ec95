/*
 * Stand-in for the APK expansion downloader library's service base
 * (com.google.android.vending.expansion.downloader.impl), which is not served: only what
 * GoogleFileDownloaderService and the client end need. The licence is checked before any download;
 * the stand-in licence check always refuses, so no file is ever fetched.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

/**
 * Turns each request message into the matching method call and sends state and progress to the
 * client's Messenger once onClientUpdated has given it; until then a state change is kept but not
 * sent.
 */
public abstract class DownloaderService extends Service implements IDownloaderService
{
	private int mState = IDownloaderClient.STATE_IDLE;
	private final DownloadProgressInfo mProgress = new DownloadProgressInfo( 0, 0 );
	private Messenger mClientMessenger = null;

	private final Messenger mServiceMessenger = new Messenger( new Handler( Looper.getMainLooper() )
	{
		@Override
		public void handleMessage( Message msg )
		{
			switch( msg.what )
			{
				case DownloaderServiceMarshaller.MSG_REQUEST_PAUSE_DOWNLOAD:
					requestPauseDownload();
					break;
				case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
					requestContinueDownload();
					break;
				case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
					onClientUpdated( msg.replyTo );
					break;
			}
		}
	} );

	/**
	 * The app's licensing public key (Base64), which the licence response must be signed with.
	 */
	public abstract String getPublicKey();

	@Override
	public IBinder onBind( Intent intent )
	{
		return mServiceMessenger.getBinder();
	}

	@Override
	public int onStartCommand( Intent intent, int flags, int startId )
	{
		checkLicense();
		return START_NOT_STICKY;
	}

	public void requestPauseDownload()
	{
		setState( IDownloaderClient.STATE_PAUSED_BY_REQUEST );
	}

	public void requestContinueDownload()
	{
		checkLicense();
	}

	public void onClientUpdated( Messenger clientMessenger )
	{
		mClientMessenger = clientMessenger;
		sendProgress();
		sendState();
	}

	/**
	 * The library's service goes on to download the expansion files once the licence is granted;
	 * this one handles only a refusal, so the progress it reports stays at zero.
	 */
	private void checkLicense()
	{
		setState( IDownloaderClient.STATE_CONNECTING );
		new LicenseChecker( this, getPublicKey() ).checkAccess( new LicenseCheckerCallback()
		{
			public void dontAllow()
			{
				setState( IDownloaderClient.STATE_FAILED_UNLICENSED );
				stopSelf();
			}
		} );
	}

	private void setState( int state )
	{
		mState = state;
		if( mClientMessenger != null )
		{
			sendState();
		}
	}

	private void sendState()
	{
		send( Message.obtain( null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, mState, 0 ) );
	}

	private void sendProgress()
	{
		Message msg = Message.obtain( null, DownloaderClientMarshaller.MSG_ONDOWNLOADPROGRESS );
		Bundle data = new Bundle();
		data.putLong( DownloaderClientMarshaller.PARAM_OVERALL_TOTAL, mProgress.mOverallTotal );
		data.putLong( DownloaderClientMarshaller.PARAM_OVERALL_PROGRESS, mProgress.mOverallProgress );
		msg.setData( data );
		send( msg );
	}

	private void send( Message msg )
	{
		try
		{
			mClientMessenger.send( msg );
		}
		catch( RemoteException e )
		{
			e.printStackTrace();
		}
	}
}
