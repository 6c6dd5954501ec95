/*
 * Stand-in for Google Play Games services v2 (com.google.android.gms.games), whose client is not
 * served as a jar: only the types and members that GPGSHandler calls, answering from what this
 * process and the app's private storage hold.
 */
package com.google.android.gms.games.snapshot;

import android.os.Parcel;
import android.os.Parcelable;

/** Parcelable as it travels in the saved-games screen's result. */
public class SnapshotMetadata implements Parcelable
{
	private final String uniqueName;

	SnapshotMetadata( String uniqueName )
	{
		this.uniqueName = uniqueName;
	}

	public String getUniqueName()
	{
		return uniqueName;
	}

	public int describeContents()
	{
		return 0;
	}

	public void writeToParcel( Parcel dest, int flags )
	{
		dest.writeString( uniqueName );
	}
}
