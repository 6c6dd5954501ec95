/*
 * Stand-in for Amazon GameCircle (com.amazon.ags.api), which is discontinued and not served: only
 * the types and members that GameCircleHandler calls, answering from what this process holds.
 */
package com.amazon.ags.api;

public class RequestResponse
{
	private final boolean error;

	public RequestResponse( boolean error )
	{
		this.error = error;
	}

	public boolean isError()
	{
		return error;
	}
}
