/*
 * Stand-in for the Tasks API of Google Play services (com.google.android.gms.tasks), which is not
 * served as a jar: only the types and members that GPGSHandler and the Play Games stand-in use.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult>
{
	void onComplete( Task<TResult> task );
}
