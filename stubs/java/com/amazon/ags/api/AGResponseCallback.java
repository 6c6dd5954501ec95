/*
 * Stand-in for Amazon GameCircle (com.amazon.ags.api), which is discontinued and not served: only
 * the types and members that GameCircleHandler calls, answering from what this process holds.
 */
package com.amazon.ags.api;

public interface AGResponseCallback<T>
{
	void onComplete( T result );
}
