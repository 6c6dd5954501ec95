/*
 * Stand-in for the Google Play Billing Library (com.android.billingclient.api), served only as an
 * AAR of Play services packages that Maven cannot put on the class path: only the types and members
 * that GoogleIAPManager calls, answering on the main thread from what StandInStore holds.
 */
package com.android.billingclient.api;

public class AcknowledgePurchaseParams
{
	private final String purchaseToken;

	private AcknowledgePurchaseParams( String purchaseToken )
	{
		this.purchaseToken = purchaseToken;
	}

	public String getPurchaseToken()
	{
		return purchaseToken;
	}

	public static Builder newBuilder()
	{
		return new Builder();
	}

	public static class Builder
	{
		private String purchaseToken;

		public Builder setPurchaseToken( String purchaseToken )
		{
			this.purchaseToken = purchaseToken;
			return this;
		}

		public AcknowledgePurchaseParams build()
		{
			return new AcknowledgePurchaseParams( purchaseToken );
		}
	}
}
