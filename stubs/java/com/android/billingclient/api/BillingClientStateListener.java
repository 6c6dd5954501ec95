/*
 * Stand-in for the Google Play Billing Library (com.android.billingclient.api), served only as an
 * AAR of Play services packages that Maven cannot put on the class path: only the types and members
 * that GoogleIAPManager calls, answering on the main thread from what StandInStore holds.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener
{
	void onBillingSetupFinished( BillingResult billingResult );

	void onBillingServiceDisconnected();
}
