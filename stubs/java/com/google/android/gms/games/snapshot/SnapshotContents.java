/*
 * Stand-in for Google Play Games services v2 (com.google.android.gms.games), whose client is not
 * served as a jar: only the types and members that GPGSHandler calls, answering from what this
 * process and the app's private storage hold.
 */
package com.google.android.gms.games.snapshot;

import java.io.IOException;

/** The bytes of an open snapshot, kept until it is committed. */
public class SnapshotContents
{
	private byte[] data;

	SnapshotContents( byte[] data )
	{
		this.data = data;
	}

	public byte[] readFully() throws IOException
	{
		return data;
	}

	public boolean writeBytes( byte[] content )
	{
		data = content;
		return true;
	}
}
