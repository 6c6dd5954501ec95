/*
 * Static helpers shared by the managers: debug logging gated by Defines, the device ID, memory
 * reporting, reading and writing whole files, and integer preferences kept in one private
 * shared-preferences file that SaveToPreferences writes and LoadFromPreferences reads.
 */
package com.Lanberex.OEAndroid.Utils;

import android.content.Context;
import android.provider.Settings;

import com.Lanberex.OEAndroid.Defines;
import com.Lanberex.OEAndroid.Engine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Logging, device, file and preference helpers shared by the managers.
 */
public class GeneralUtils
{
	private static final String TAG = "OEAndroid";
	private static final String PREFERENCES_NAME = "OEPreferences";

	/**
	 * Writes only while Defines.LOGGING_ENABLED is set.
	 */
	public static void Log( String text )
	{
		if( Defines.LOGGING_ENABLED )
		{
			android.util.Log.d( TAG, text );
		}
	}

	public static String GetDeviceID()
	{
		// Reads ANDROID_ID from secure settings through Engine.g_ApplicationContext, which must
		// already be set.
		return Settings.Secure.getString( Engine.g_ApplicationContext.getContentResolver(), Settings.Secure.ANDROID_ID );
	}

	public static void OutputMemUsage()
	{
		Runtime runtime = Runtime.getRuntime();
		// Integer division by 1024 gives whole kilobytes; for example, 3,500,000 bytes in use are
		// logged as 3417 KB.
		Log( "Memory used: " + ( runtime.totalMemory() - runtime.freeMemory() ) / 1024 + " KB of " + runtime.maxMemory() / 1024 + " KB" );
	}

	/**
	 * Returns the whole file, or null when it can't be read.
	 */
	public static byte[] ReadFile( String path )
	{
		try( InputStream input = new FileInputStream( new File( path ) ) )
		{
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			byte[] buffer = new byte[ 4096 ];
			int length;
			// read returns -1 at the end of the file, and with a non-empty buffer it never returns
			// 0, so the loop stops only at the end.
			while( ( length = input.read( buffer ) ) > 0 )
			{
				output.write( buffer, 0, length );
			}
			return output.toByteArray();
		}
		catch( IOException e )
		{
			Log( "ReadFile failed: " + path );
			return null;
		}
	}

	/**
	 * Replaces the file with Data; false when it can't be written.
	 */
	public static boolean WriteToFile( String path, byte[] Data )
	{
		// FileOutputStream truncates an existing file, and try-with-resources closes it on both
		// the success and the failure path.
		try( OutputStream output = new FileOutputStream( new File( path ) ) )
		{
			output.write( Data );
			return true;
		}
		catch( IOException e )
		{
			Log( "WriteToFile failed: " + path );
			return false;
		}
	}

	public static void SaveToPreferences( String key, int value )
	{
		// apply updates the in-memory value at once and writes to disk in the background, so a
		// LoadFromPreferences right after sees the new value.
		Engine.g_ApplicationContext.getSharedPreferences( PREFERENCES_NAME, Context.MODE_PRIVATE ).edit().putInt( key, value ).apply();
	}

	public static int LoadFromPreferences( String key, int defaultValue )
	{
		return Engine.g_ApplicationContext.getSharedPreferences( PREFERENCES_NAME, Context.MODE_PRIVATE ).getInt( key, defaultValue );
	}
}
