/*
 * Stand-in for the Google Play Billing Library (com.android.billingclient.api), served only as an
 * AAR of Play services packages that Maven cannot put on the class path: only the types and members
 * that GoogleIAPManager calls, answering on the main thread from what StandInStore holds.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The Play Store's side, for the life of the process: its catalogue of one-time products and the
 * purchases this device owns. It starts empty and unpaid; addProduct and letPurchaseThrough, the
 * test hooks of this stand-in, are the only ways in, and only a test calls them.
 */
public final class StandInStore
{
	static final Map<String, SkuDetails> catalogue = new LinkedHashMap<String, SkuDetails>();
	static final Map<String, Purchase> owned = new LinkedHashMap<String, Purchase>();
	private static final Set<String> paid = new HashSet<String>();
	private static int tokens = 0;

	public static void addProduct( String sku, String title, String description, String price, String priceCurrencyCode )
	{
		catalogue.put( sku, new SkuDetails( sku, title, description, price, priceCurrencyCode ) );
	}

	/** The next billing flow for sku is paid for. */
	public static void letPurchaseThrough( String sku )
	{
		paid.add( sku );
	}

	/** Ends a billing flow: already owned, paid for and now owned, or left without paying. */
	static int Buy( String sku, List<Purchase> bought )
	{
		for( Purchase purchase : owned.values() )
		{
			if( purchase.getSkus().contains( sku ) )
			{
				return BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED;
			}
		}
		if( !paid.remove( sku ) )
		{
			return BillingClient.BillingResponseCode.USER_CANCELED;
		}
		Purchase purchase = new Purchase( sku, "token" + ( ++tokens ), Purchase.PurchaseState.PURCHASED );
		owned.put( purchase.getPurchaseToken(), purchase );
		bought.add( purchase );
		return BillingClient.BillingResponseCode.OK;
	}

	static List<SkuDetails> Details( List<String> skus )
	{
		List<SkuDetails> details = new ArrayList<SkuDetails>();
		for( String sku : skus )
		{
			if( catalogue.containsKey( sku ) )
			{
				details.add( catalogue.get( sku ) );
			}
		}
		return details;
	}
}
