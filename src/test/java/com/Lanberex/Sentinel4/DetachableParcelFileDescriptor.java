package com.Lanberex.Sentinel4;

import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowParcelFileDescriptor;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric's ParcelFileDescriptor has no detachFd. As on a device, a detached descriptor stays
 * open for its new owner, here for the rest of the run.
 */
@Implements( ParcelFileDescriptor.class )
public class DetachableParcelFileDescriptor extends ShadowParcelFileDescriptor
{
	private static final List<Object> detached = new ArrayList<Object>();

	@Implementation
	protected int detachFd()
	{
		detached.add( ReflectionHelpers.getField( this, "file" ) );
		return getFd();
	}
}
