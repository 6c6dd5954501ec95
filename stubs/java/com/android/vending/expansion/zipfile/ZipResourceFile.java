/*
 * Stand-in for the APK expansion zip reader (com.android.vending.expansion.zipfile), which is not
 * served: only the members that ExpansionManager calls. commons-compress reads the zip's entries
 * and the data offset of each.
 */
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;

public class ZipResourceFile
{
	private final File mFile;
	private final Map<String, ZipArchiveEntry> mEntries = new HashMap<String, ZipArchiveEntry>();

	public ZipResourceFile( String zipFileName ) throws IOException
	{
		mFile = new File( zipFileName );
		try( ZipFile zip = ZipFile.builder().setFile( mFile ).get() )
		{
			for( ZipArchiveEntry entry : Collections.list( zip.getEntries() ) )
			{
				mEntries.put( entry.getName(), entry );
			}
		}
	}

	/**
	 * Only a stored entry lies in the zip as plain bytes, so a compressed one answers null too.
	 */
	public AssetFileDescriptor getAssetFileDescriptor( String assetPath )
	{
		ZipArchiveEntry entry = mEntries.get( assetPath );
		if( entry == null || entry.getMethod() != ZipEntry.STORED )
		{
			return null;
		}
		try
		{
			ParcelFileDescriptor pfd = ParcelFileDescriptor.open( mFile, ParcelFileDescriptor.MODE_READ_ONLY );
			return new AssetFileDescriptor( pfd, entry.getDataOffset(), entry.getSize() );
		}
		catch( FileNotFoundException e )
		{
			return null;
		}
	}
}
