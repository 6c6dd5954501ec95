/*
 * Declares the store variants and two compile-time flags named for error boxes and logging.
 */
package com.Lanberex.OEAndroid;

public class Defines
{

	public static enum StoreType
	{
		GooglePlay,
		Amazon
	}

    public static final boolean ERRORBOX_ENABLED = false;
    public static final boolean LOGGING_ENABLED = false;
}
