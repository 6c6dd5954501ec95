/*
 * Stand-in for the APK expansion downloader library (com.google.android.vending.expansion.downloader),
 * which is not served: only the helpers that ExpansionManager and GoogleExpansionHandler call.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Helpers
{
	public static String getExpansionAPKFileName( Context c, boolean mainFile, int versionCode )
	{
		return ( mainFile ? "main." : "patch." ) + versionCode + "." + c.getPackageName() + ".obb";
	}

	/**
	 * The full path of an expansion file in <external storage>/Android/obb/<package>.
	 */
	public static String generateSaveFileName( Context c, String fileName )
	{
		return Environment.getExternalStorageDirectory() + "/Android/obb/" + c.getPackageName() + File.separator + fileName;
	}

	public static boolean doesFileExist( Context c, String fileName, long fileSize, boolean deleteFileOnMismatch )
	{
		File file = new File( generateSaveFileName( c, fileName ) );
		if( file.exists() )
		{
			if( file.length() == fileSize )
			{
				return true;
			}
			if( deleteFileOnMismatch )
			{
				file.delete();
			}
		}
		return false;
	}
}
