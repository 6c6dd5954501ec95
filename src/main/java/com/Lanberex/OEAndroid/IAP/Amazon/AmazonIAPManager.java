package com.Lanberex.OEAndroid.IAP.Amazon;

import com.Lanberex.OEAndroid.IAP.IAPManager;

public class AmazonIAPManager extends IAPManager
{
	public AmazonIAPManager( String[] Products )
	{
		super( Products );
	}
}
