/*
 * Stand-in for the Google Play Billing Library (com.android.billingclient.api), served only as an
 * AAR of Play services packages that Maven cannot put on the class path: only the types and members
 * that GoogleIAPManager calls, answering on the main thread from what StandInStore holds.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient
{
	public @interface BillingResponseCode
	{
		int SERVICE_DISCONNECTED = -1;
		int OK = 0;
		int USER_CANCELED = 1;
		int SERVICE_UNAVAILABLE = 2;
		int BILLING_UNAVAILABLE = 3;
		int ITEM_ALREADY_OWNED = 7;
		int ITEM_NOT_OWNED = 8;
	}

	public @interface SkuType
	{
		String INAPP = "inapp";
	}

	private final PurchasesUpdatedListener listener;
	private final Handler mainThread = new Handler( Looper.getMainLooper() );
	private boolean ready = false;

	private BillingClient( PurchasesUpdatedListener listener )
	{
		this.listener = listener;
	}

	public static Builder newBuilder( Context context )
	{
		return new Builder();
	}

	public static class Builder
	{
		private PurchasesUpdatedListener listener;

		public Builder setListener( PurchasesUpdatedListener listener )
		{
			this.listener = listener;
			return this;
		}

		/** The stand-in store never leaves a purchase pending, so there is nothing to enable. */
		public Builder enablePendingPurchases()
		{
			return this;
		}

		/**
		 * Builds even with no listener set, unlike the library, which throws when the listener is
		 * missing.
		 */
		public BillingClient build()
		{
			return new BillingClient( listener );
		}
	}

	public void startConnection( final BillingClientStateListener stateListener )
	{
		mainThread.post( new Runnable()
		{
			public void run()
			{
				ready = true;
				// Setup always succeeds here, and onBillingServiceDisconnected is never called.
				stateListener.onBillingSetupFinished( new BillingResult( BillingResponseCode.OK ) );
			}
		} );
	}

	public void endConnection()
	{
		ready = false;
	}

	public boolean isReady()
	{
		return ready;
	}

	public void querySkuDetailsAsync( SkuDetailsParams params, final SkuDetailsResponseListener detailsListener )
	{
		final List<SkuDetails> details = StandInStore.Details( params.getSkusList() );
		mainThread.post( new Runnable()
		{
			public void run()
			{
				detailsListener.onSkuDetailsResponse( new BillingResult( BillingResponseCode.OK ), details );
			}
		} );
	}

	/** The flow's end reaches the PurchasesUpdatedListener; the answer here says it was shown. */
	public BillingResult launchBillingFlow( Activity activity, BillingFlowParams params )
	{
		final List<Purchase> bought = new ArrayList<Purchase>();
		final int code = StandInStore.Buy( params.getSkuDetails().getSku(), bought );
		mainThread.post( new Runnable()
		{
			public void run()
			{
				listener.onPurchasesUpdated( new BillingResult( code ), bought );
			}
		} );
		// Always OK, with no purchase screen shown; the library answers with the result of showing
		// it.
		return new BillingResult( BillingResponseCode.OK );
	}

	/**
	 * skuType is ignored, so every owned purchase is listed; the library answers only for the
	 * given type.
	 */
	public void queryPurchasesAsync( String skuType, final PurchasesResponseListener purchasesListener )
	{
		final List<Purchase> purchases = new ArrayList<Purchase>( StandInStore.owned.values() );
		mainThread.post( new Runnable()
		{
			public void run()
			{
				purchasesListener.onQueryPurchasesResponse( new BillingResult( BillingResponseCode.OK ), purchases );
			}
		} );
	}

	public void consumeAsync( final ConsumeParams params, final ConsumeResponseListener consumeListener )
	{
		final int code = StandInStore.owned.remove( params.getPurchaseToken() ) != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
		mainThread.post( new Runnable()
		{
			public void run()
			{
				consumeListener.onConsumeResponse( new BillingResult( code ), params.getPurchaseToken() );
			}
		} );
	}

	public void acknowledgePurchase( AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener acknowledgeListener )
	{
		Purchase purchase = StandInStore.owned.get( params.getPurchaseToken() );
		if( purchase != null )
		{
			purchase.acknowledged = true;
		}
		final int code = purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
		mainThread.post( new Runnable()
		{
			public void run()
			{
				acknowledgeListener.onAcknowledgePurchaseResponse( new BillingResult( code ) );
			}
		} );
	}
}
