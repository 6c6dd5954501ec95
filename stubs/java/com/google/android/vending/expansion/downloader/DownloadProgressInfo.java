/*
 * Stand-in for the APK expansion downloader library (com.google.android.vending.expansion.downloader),
 * which is not served: only what GoogleExpansionHandler and GoogleFileDownloaderService call. Client
 * and service talk through Messengers, as across processes.
 */
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo
{
	public long mOverallTotal;
	public long mOverallProgress;

	public DownloadProgressInfo( long overallTotal, long overallProgress )
	{
		mOverallTotal = overallTotal;
		mOverallProgress = overallProgress;
	}
}
