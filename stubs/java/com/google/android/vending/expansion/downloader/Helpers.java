package com.google.android.vending.expansion.downloader;

import android.content.Context;

public class Helpers
{
	public static String getExpansionAPKFileName( Context c, boolean mainFile, int versionCode ) { return ""; }
	public static boolean doesFileExist( Context c, String fileName, long fileSize, boolean deleteFileOnMismatch ) { return false; }
}
