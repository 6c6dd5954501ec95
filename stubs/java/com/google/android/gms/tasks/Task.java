/*
 * Stand-in for the Tasks API of Google Play services (com.google.android.gms.tasks), which is not
 * served as a jar: only the types and members that GPGSHandler and the Play Games stand-in use.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

/** A task that has already ended, with a result or an exception; listeners hear it on the main thread. */
public class Task<TResult>
{
	private final TResult result;
	private final Exception exception;

	public Task( TResult result, Exception exception )
	{
		this.result = result;
		this.exception = exception;
	}

	public Task<TResult> addOnCompleteListener( final OnCompleteListener<TResult> listener )
	{
		new Handler( Looper.getMainLooper() ).post( new Runnable()
		{
			public void run()
			{
				listener.onComplete( Task.this );
			}
		} );
		return this;
	}

	public boolean isSuccessful()
	{
		return exception == null;
	}

	public TResult getResult()
	{
		return result;
	}
}
