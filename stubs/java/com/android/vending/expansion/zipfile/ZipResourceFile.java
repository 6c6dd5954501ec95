package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;

import java.io.IOException;

public class ZipResourceFile
{
	public ZipResourceFile( String zipFileName ) throws IOException {}
	public AssetFileDescriptor getAssetFileDescriptor( String assetPath ) { return null; }
}
