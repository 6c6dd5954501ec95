/*
 * Stand-in for Amazon GameCircle (com.amazon.ags.api), which is discontinued and not served: only
 * the types and members that GameCircleHandler calls, answering from what this process holds.
 */
package com.amazon.ags.api;

import android.os.Handler;
import android.os.Looper;

/** A request's handle: the answer is known at once and reaches the callback on the main thread. */
public class AGResponseHandle<T>
{
	private final T response;

	public AGResponseHandle( T response )
	{
		this.response = response;
	}

	public void setCallback( final AGResponseCallback<T> callback )
	{
		new Handler( Looper.getMainLooper() ).post( new Runnable()
		{
			public void run()
			{
				callback.onComplete( response );
			}
		} );
	}
}
