/*
 * Stand-in for the APK expansion downloader library (com.google.android.vending.expansion.downloader),
 * which is not served: only what GoogleExpansionHandler and GoogleFileDownloaderService call. Client
 * and service talk through Messengers, as across processes.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderClient
{
	int STATE_IDLE = 1;
	int STATE_CONNECTING = 2;
	int STATE_DOWNLOADING = 3;
	int STATE_PAUSED_BY_REQUEST = 4;
	int STATE_FAILED_UNLICENSED = 5;
	int STATE_COMPLETED = 6;

	void onServiceConnected( Messenger m );

	void onDownloadStateChanged( int newState );

	void onDownloadProgress( DownloadProgressInfo progress );
}
