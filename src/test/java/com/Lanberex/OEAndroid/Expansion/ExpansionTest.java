/*
 * Tests the activity's handling of expansion (.obb) archives. With none present it starts the
 * download service and the engine hears of the failure. With archives written by obb it gets their
 * paths and serves assets from them. assertAsset reads each asset as native code would, from the
 * descriptor, offset and length the engine call returns.
 */
package com.Lanberex.OEAndroid.Expansion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;

import com.Lanberex.OEAndroid.GLActivity.OpenGL2Activity;
import com.Lanberex.Sentinel4.EngineCalls;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;

@RunWith( RobolectricTestRunner.class )
public class ExpansionTest
{
	@Before
	public void mount()
	{
		// Runs before each test, since obb writes the archives under the external storage
		// directory.
		ShadowEnvironment.setExternalStorageState( Environment.MEDIA_MOUNTED );
	}

	/** No .obb, so the download service starts, its licence check is refused and the engine hears it failed. */
	@Test
	public void downloadFailsUnlicensed() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		ComponentName name = new ComponentName( app, GoogleFileDownloaderService.class );
		ServiceController<GoogleFileDownloaderService> service = Robolectric.buildService( GoogleFileDownloaderService.class ).create();
		// Registers the real service's binder for its component, so the activity's bind to
		// GoogleFileDownloaderService reaches the instance created above.
		shadowOf( app ).setComponentNameAndServiceForBindService( name, service.get().onBind( null ) );

		Robolectric.buildActivity( OpenGL2Activity.class ).setup();
		// Robolectric records started services without running them, so the intent is taken here,
		// checked to target the service and delivered by hand with flags 0 and start id 1.
		Intent started = shadowOf( app ).getNextStartedService();
		assertEquals( name, started.getComponent() );
		service.withIntent( started ).startCommand( 0, 1 );

		EngineCalls.await( "EngineExpansionChangedState(5, 0, 0)" );
		assertEquals( 5, EngineCalls.callNative( "NativeExpansionGetState" ) );
	}

	/**
	 * Assets come from the patch before the main, at the entry's offset and length in the .obb,
	 * through a descriptor that stays open for the engine after Java has collected its objects.
	 */
	@Test
	public void assetsFromExpansionFiles() throws Exception
	{
		// both.txt is in both archives with different text and main.txt only in main, so the
		// checks below show the patch winning and the main filling in what the patch lacks.
		File main = obb( "main.100", "both.txt", "main both", "main.txt", "main only" );
		File patch = obb( "patch.208", "both.txt", "patch both" );

		Robolectric.buildActivity( OpenGL2Activity.class ).setup();
		EngineCalls.await( "EngineSetExpansionFilePaths(" + main + ", " + patch + ")" );

		assertAsset( "both.txt", "patch both" );
		assertAsset( "main.txt", "main only" );
		assertNull( EngineCalls.callNative( "NativeGetAssetFD", "none.txt" ) );
	}

	/**
	 * entries alternates asset names and texts, and an odd count throws on entries[i + 1]. For
	 * example obb( "patch.208", ... ) writes
	 * .../Android/obb/com.Lanberex.Sentinel4/patch.208.com.Lanberex.Sentinel4.obb.
	 */
	private static File obb( String name, String... entries ) throws Exception
	{
		File file = new File( Environment.getExternalStorageDirectory() + "/Android/obb/com.Lanberex.Sentinel4/" + name + ".com.Lanberex.Sentinel4.obb" );
		file.getParentFile().mkdirs();
		try( ZipArchiveOutputStream zip = new ZipArchiveOutputStream( file ) )
		{
			// Stored entries keep their bytes uncompressed in one run, which lets assertAsset read
			// them by offset and length; writing to a File lets the stream go back and fill in
			// each size and CRC.
			zip.setMethod( ZipArchiveOutputStream.STORED );
			for( int i = 0; i < entries.length; i += 2 )
			{
				zip.putArchiveEntry( new ZipArchiveEntry( "assets/" + entries[ i ] ) );
				zip.write( entries[ i + 1 ].getBytes( "UTF-8" ) );
				zip.closeArchiveEntry();
			}
		}
		return file;
	}

	private static void assertAsset( String asset, String text ) throws Exception
	{
		// The result is read as { descriptor, offset, length }.
		long[] fd = (long[]) EngineCalls.callNative( "NativeGetAssetFD", asset );
		// Collects and finalizes three times with short pauses, so any Java object owning the
		// descriptor has been cleaned up before the read.
		for( int i = 0; i < 3; i++ )
		{
			System.gc();
			System.runFinalization();
			Thread.sleep( 50 );
		}
		// Reads as the engine does: through the descriptor, at the offset, without closing it.
		FileDescriptor descriptor = new FileDescriptor();
		// Only the raw number comes back, so it is put into a FileDescriptor through its private
		// fd field.
		Field number = FileDescriptor.class.getDeclaredField( "fd" );
		number.setAccessible( true );
		number.setInt( descriptor, (int) fd[ 0 ] );
		ByteBuffer bytes = ByteBuffer.allocate( (int) fd[ 2 ] );
		// A positional read at the entry's offset; the whole buffer is compared, so a short read
		// leaves zero bytes behind and fails the check.
		new FileInputStream( descriptor ).getChannel().read( bytes, fd[ 1 ] );
		assertArrayEquals( text.getBytes( "UTF-8" ), bytes.array() );
	}
}
