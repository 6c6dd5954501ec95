/*
 * Stand-in for the Google Play Billing Library (com.android.billingclient.api), served only as an
 * AAR of Play services packages that Maven cannot put on the class path: only the types and members
 * that GoogleIAPManager calls, answering on the main thread from what StandInStore holds.
 */
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams
{
	private final List<String> skusList;

	private SkuDetailsParams( List<String> skusList )
	{
		this.skusList = skusList;
	}

	public List<String> getSkusList()
	{
		return skusList;
	}

	public static Builder newBuilder()
	{
		return new Builder();
	}

	/** The stand-in store sells one-time products only, so the type is taken and not kept. */
	public static class Builder
	{
		private List<String> skusList;

		public Builder setSkusList( List<String> skusList )
		{
			this.skusList = skusList;
			return this;
		}

		public Builder setType( String type )
		{
			return this;
		}

		public SkuDetailsParams build()
		{
			return new SkuDetailsParams( skusList );
		}
	}
}
