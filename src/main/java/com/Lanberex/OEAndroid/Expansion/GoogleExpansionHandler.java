/*
 * Connects the app to the expansion-file downloader service and passes what the service reports to
 * an ExpansionManager. ExecuteDownload starts the service and creates the client stub only when a
 * download is needed. The activity lifecycle calls then disconnect and reconnect that stub, and
 * Destroy ends it. Once the service is bound, onServiceConnected gets the proxy that
 * ResumeDownload uses to pause or continue. The service's state and progress callbacks update the
 * manager and the two size fields, so SetExpansionManager must be called before any state change
 * arrives.
 */
package com.Lanberex.OEAndroid.Expansion;

import android.app.Activity;
import android.os.Messenger;

import com.Lanberex.OEAndroid.Engine;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.File;

/**
 * Runs the expansion download through GoogleFileDownloaderService and reports its states and
 * progress to the ExpansionManager. The connection is bound with the application context, so that
 * Destroy, which gets no activity, can end it.
 */
public class GoogleExpansionHandler implements IDownloaderClient
{
	private ExpansionManager				mExpansionManager = null;
	private IStub							mDownloaderClientStub = null;
	// Read from the retry timer's thread in ResumeDownload.
	private volatile IDownloaderService		mRemoteService = null;
	private long							mDownloadSize = 0;
	private long							mDownloadTotalSize = 0;

	public void SetExpansionManager(ExpansionManager manager)
	{
		mExpansionManager = manager;
	}

	public void ExecuteDownload(Activity activity)
	{
		// The marshaller returns NO_DOWNLOAD_REQUIRED when the expansion files are already in
		// place; then no stub is created and OnPause, OnResume, OnStop and Destroy only skip their
		// stub calls.
		int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(activity, GoogleFileDownloaderService.class);
		if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED)
		{
			mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, GoogleFileDownloaderService.class);
			// The application context is used rather than the activity, so the binding is not tied
			// to one activity and Destroy, which has none, can close it.
			mDownloaderClientStub.connect(Engine.g_ApplicationContext);
		}
	}

	public void OnPause(Activity activity)
	{
		if (mDownloaderClientStub != null)
		{
			mDownloaderClientStub.disconnect(Engine.g_ApplicationContext);
		}
	}

	public void OnResume(Activity activity)
	{
		if (mDownloaderClientStub != null)
		{
			mDownloaderClientStub.connect(Engine.g_ApplicationContext);
		}
	}

	public void OnStop(Activity activity)
	{
		if (mDownloaderClientStub != null)
		{
			mDownloaderClientStub.disconnect(Engine.g_ApplicationContext);
		}
	}

	public void ResumeDownload(boolean resume)
	{
		// The volatile field is read once into a local, so a concurrent Destroy cannot make it
		// null between the check and the call.
		IDownloaderService service = mRemoteService;
		if (service != null)
		{
			if (resume)
			{
				service.requestContinueDownload();
			}
			else
			{
				service.requestPauseDownload();
			}
		}
	}

	public long GetDownloadSize()
	{
		return mDownloadSize;
	}

	public long GetDownloadTotalSize()
	{
		return mDownloadTotalSize;
	}

	/**
	 * Whether that .obb file is present, whatever its size.
	 */
	public boolean DoesFileExist(boolean isMain, int version)
	{
		String fileName = Helpers.getExpansionAPKFileName(Engine.g_ApplicationContext, isMain, version);
		return new File(Helpers.generateSaveFileName(Engine.g_ApplicationContext, fileName)).isFile();
	}

	public void Destroy()
	{
		if (mDownloaderClientStub != null)
		{
			mDownloaderClientStub.disconnect(Engine.g_ApplicationContext);
		}
		mRemoteService = null;
	}

	@Override
	public void onServiceConnected(Messenger m)
	{
		mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
		// Gives the service this stub's messenger; without it the service has no client to send
		// states and progress to.
		mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
	}

	@Override
	public void onDownloadStateChanged(int newState)
	{
		ExpansionManager.State state;
		switch (newState)
		{
			case STATE_IDLE:
				state = ExpansionManager.State.EXPANSION_IDLE;
				break;
			case STATE_CONNECTING:
				state = ExpansionManager.State.EXPANSION_CONNECTING;
				break;
			case STATE_DOWNLOADING:
				state = ExpansionManager.State.EXPANSION_DOWNLOADING;
				break;
			case STATE_PAUSED_BY_REQUEST:
				state = ExpansionManager.State.EXPANSION_DOWNLOAD_PAUSED;
				break;
			case STATE_FAILED_UNLICENSED:
				state = ExpansionManager.State.EXPANSION_DOWNLOAD_FAILED;
				break;
			case STATE_COMPLETED:
				state = ExpansionManager.State.EXPANSION_DOWNLOADED;
				break;
			// Any other downloader state, such as a different failure or pause cause, is dropped
			// and leaves the manager's state as it was.
			default:
				return;
		}
		mExpansionManager.SetState(state);
	}

	@Override
	public void onDownloadProgress(DownloadProgressInfo progress)
	{
		mDownloadSize = progress.mOverallProgress;
		mDownloadTotalSize = progress.mOverallTotal;
	}
}
