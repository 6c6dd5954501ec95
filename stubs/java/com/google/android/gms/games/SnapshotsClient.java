/*
 * Stand-in for Google Play Games services v2 (com.google.android.gms.games), whose client is not
 * served as a jar: only the types and members that GPGSHandler calls, answering from what this
 * process and the app's private storage hold.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * The service's copy of a save is the file files/snapshots/NAME; files/snapshots/NAME.seen is the
 * version this device last read or wrote. Another device's save is a change of NAME alone, and a
 * manual open then reports a conflict; any other policy resolves it with the stored version.
 */
public class SnapshotsClient
{
	public static final String EXTRA_SNAPSHOT_METADATA = "com.google.android.gms.games.SNAPSHOT_METADATA";
	public static final int RESOLUTION_POLICY_MANUAL = -1;
	public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;

	private final File dir;

	SnapshotsClient( Activity activity )
	{
		dir = new File( activity.getFilesDir(), "snapshots" );
	}

	public Task<DataOrConflict<Snapshot>> open( String fileName, boolean createIfNotFound, int conflictPolicy )
	{
		File stored = new File( dir, fileName );
		File seen = new File( dir, fileName + ".seen" );
		try
		{
			if( GamesSignInClient.player == null )
			{
				return GamesSignInClient.answer( null );
			}
			if( !stored.exists() && !createIfNotFound )
			{
				throw new FileNotFoundException( fileName );
			}
			byte[] data = stored.exists() ? read( stored ) : new byte[ 0 ];
			byte[] known = seen.exists() ? read( seen ) : data;
			if( conflictPolicy == RESOLUTION_POLICY_MANUAL && !Arrays.equals( data, known ) )
			{
				return GamesSignInClient.answer( new DataOrConflict<Snapshot>( null, new SnapshotConflict( new Snapshot( fileName, known ), new Snapshot( fileName, data ) ) ) );
			}
			write( stored, data );
			write( seen, data );
			return GamesSignInClient.answer( new DataOrConflict<Snapshot>( new Snapshot( fileName, data ), null ) );
		}
		catch( IOException e )
		{
			return new Task<DataOrConflict<Snapshot>>( null, e );
		}
	}

	public Task<SnapshotMetadata> commitAndClose( Snapshot snapshot, SnapshotMetadataChange metadataChange )
	{
		String name = snapshot.getMetadata().getUniqueName();
		try
		{
			if( GamesSignInClient.player != null )
			{
				byte[] data = snapshot.getSnapshotContents().readFully();
				write( new File( dir, name ), data );
				write( new File( dir, name + ".seen" ), data );
			}
			return GamesSignInClient.answer( snapshot.getMetadata() );
		}
		catch( IOException e )
		{
			return new Task<SnapshotMetadata>( null, e );
		}
	}

	public Task<Intent> getSelectSnapshotIntent( String title, boolean allowAddButton, boolean allowDelete, int maxSnapshots )
	{
		return GamesSignInClient.answer( new Intent( "com.google.android.gms.games.SHOW_SELECT_SNAPSHOT" ).putExtra( "com.google.android.gms.games.TITLE", title ) );
	}

	private static byte[] read( File file ) throws IOException
	{
		try( RandomAccessFile input = new RandomAccessFile( file, "r" ) )
		{
			byte[] data = new byte[ (int)input.length() ];
			input.readFully( data );
			return data;
		}
	}

	private void write( File file, byte[] data ) throws IOException
	{
		dir.mkdirs();
		try( FileOutputStream output = new FileOutputStream( file ) )
		{
			output.write( data );
		}
	}

	public static class DataOrConflict<T>
	{
		private final T data;
		private final SnapshotConflict conflict;

		DataOrConflict( T data, SnapshotConflict conflict )
		{
			this.data = data;
			this.conflict = conflict;
		}

		public boolean isConflict()
		{
			return conflict != null;
		}

		public T getData()
		{
			return data;
		}

		public SnapshotConflict getConflict()
		{
			return conflict;
		}
	}

	/** The version this device last read or wrote, and the stored one that replaced it. */
	public static class SnapshotConflict
	{
		private final Snapshot snapshot;
		private final Snapshot conflictingSnapshot;

		SnapshotConflict( Snapshot snapshot, Snapshot conflictingSnapshot )
		{
			this.snapshot = snapshot;
			this.conflictingSnapshot = conflictingSnapshot;
		}

		public Snapshot getSnapshot()
		{
			return snapshot;
		}

		public Snapshot getConflictingSnapshot()
		{
			return conflictingSnapshot;
		}
	}
}
