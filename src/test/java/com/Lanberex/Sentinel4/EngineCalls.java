package com.Lanberex.Sentinel4;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowLog;

import com.Lanberex.OEAndroid.JNI;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** Reads what reached the engine stand-in, which logs each native call under the tag OEEngine. */
public final class EngineCalls
{
	public static List<String> all()
	{
		return logged( "OEEngine" );
	}

	/** The messages logged under one tag, in order. */
	public static List<String> logged( String tag )
	{
		List<String> lines = new ArrayList<String>();
		for( ShadowLog.LogItem item : ShadowLog.getLogsForTag( tag ) )
		{
			lines.add( item.msg );
		}
		return lines;
	}

	/** Calls one of JNI's private Native* methods as the native engine does. */
	public static Object callNative( String name, Object... args ) throws Exception
	{
		for( Method method : JNI.class.getDeclaredMethods() )
		{
			if( method.getName().equals( name ) )
			{
				method.setAccessible( true );
				return method.invoke( null, args );
			}
		}
		throw new NoSuchMethodException( name );
	}

	/** Runs the main looper until the call has reached the engine, for at most 10 s. */
	public static void await( String call ) throws InterruptedException
	{
		for( long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep( 20 ) )
		{
			shadowOf( Looper.getMainLooper() ).idle();
			if( all().contains( call ) )
			{
				return;
			}
		}
		fail( "The engine never got " + call + "; it got " + all() );
	}
}
