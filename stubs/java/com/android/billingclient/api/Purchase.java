/*
 * Stand-in for the Google Play Billing Library (com.android.billingclient.api), served only as an
 * AAR of Play services packages that Maven cannot put on the class path: only the types and members
 * that GoogleIAPManager calls, answering on the main thread from what StandInStore holds.
 */
package com.android.billingclient.api;

import java.util.ArrayList;

public class Purchase
{
	public @interface PurchaseState
	{
		int PURCHASED = 1;
	}

	private final String sku;
	private final String purchaseToken;
	private final int purchaseState;
	boolean acknowledged = false;

	Purchase( String sku, String purchaseToken, int purchaseState )
	{
		this.sku = sku;
		this.purchaseToken = purchaseToken;
		this.purchaseState = purchaseState;
	}

	public ArrayList<String> getSkus()
	{
		ArrayList<String> skus = new ArrayList<String>();
		skus.add( sku );
		return skus;
	}

	public String getPurchaseToken()
	{
		return purchaseToken;
	}

	public int getPurchaseState()
	{
		return purchaseState;
	}

	public boolean isAcknowledged()
	{
		return acknowledged;
	}
}
