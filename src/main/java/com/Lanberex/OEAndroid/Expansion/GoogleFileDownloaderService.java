package com.Lanberex.OEAndroid.Expansion;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * Downloads the expansion files once Google Play's licence check allows it. The public key is set
 * by the application before the service starts.
 */
public class GoogleFileDownloaderService extends DownloaderService
{
	private static String mPublicKey = "";

	public static void SetPublicKey(String key)
	{
		mPublicKey = key;
	}

	@Override
	public String getPublicKey()
	{
		return mPublicKey;
	}
}
