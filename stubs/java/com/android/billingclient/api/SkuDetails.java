/*
 * Stand-in for the Google Play Billing Library (com.android.billingclient.api), served only as an
 * AAR of Play services packages that Maven cannot put on the class path: only the types and members
 * that GoogleIAPManager calls, answering on the main thread from what StandInStore holds.
 */
package com.android.billingclient.api;

public class SkuDetails
{
	private final String sku;
	private final String title;
	private final String description;
	private final String price;
	private final String priceCurrencyCode;

	SkuDetails( String sku, String title, String description, String price, String priceCurrencyCode )
	{
		this.sku = sku;
		this.title = title;
		this.description = description;
		this.price = price;
		this.priceCurrencyCode = priceCurrencyCode;
	}

	public String getSku()
	{
		return sku;
	}

	public String getTitle()
	{
		return title;
	}

	public String getDescription()
	{
		return description;
	}

	public String getPrice()
	{
		return price;
	}

	public String getPriceCurrencyCode()
	{
		return priceCurrencyCode;
	}
}
