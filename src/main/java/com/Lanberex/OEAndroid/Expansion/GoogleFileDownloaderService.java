package com.Lanberex.OEAndroid.Expansion;

public class GoogleFileDownloaderService
{
	public static void SetPublicKey( String key ) {}
}
