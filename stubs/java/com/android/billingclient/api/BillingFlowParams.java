/*
 * Stand-in for the Google Play Billing Library (com.android.billingclient.api), served only as an
 * AAR of Play services packages that Maven cannot put on the class path: only the types and members
 * that GoogleIAPManager calls, answering on the main thread from what StandInStore holds.
 */
package com.android.billingclient.api;

public class BillingFlowParams
{
	private final SkuDetails skuDetails;

	private BillingFlowParams( SkuDetails skuDetails )
	{
		this.skuDetails = skuDetails;
	}

	public SkuDetails getSkuDetails()
	{
		return skuDetails;
	}

	public static Builder newBuilder()
	{
		return new Builder();
	}

	public static class Builder
	{
		private SkuDetails skuDetails;

		public Builder setSkuDetails( SkuDetails skuDetails )
		{
			this.skuDetails = skuDetails;
			return this;
		}

		public BillingFlowParams build()
		{
			return new BillingFlowParams( skuDetails );
		}
	}
}
