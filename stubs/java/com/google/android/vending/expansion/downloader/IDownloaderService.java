/*
 * Stand-in for the APK expansion downloader library (com.google.android.vending.expansion.downloader),
 * which is not served: only what GoogleExpansionHandler and GoogleFileDownloaderService call. Client
 * and service talk through Messengers, as across processes.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService
{
	void requestPauseDownload();

	void requestContinueDownload();

	/**
	 * Gives the service the client's Messenger; the service answers with its state and progress.
	 */
	void onClientUpdated( Messenger clientMessenger );
}
