/*
 * Sells and tracks in-app products through the Play billing client. Every request goes through
 * WhenConnected, which runs it at once when the client is ready, or queues it and starts one
 * connection that onBillingSetupFinished drains. A purchase runs from ActivatePurchase, through a
 * detail query and the billing flow, to onPurchasesUpdated, which records the owned products in
 * m_Owned and sends the finish events. RefreshOwned rebuilds that map from the store on
 * construction and on resume. ConsumePurchase and ProductDelivered look up the recorded purchase
 * to use its token, so the product must be in m_Owned first.
 */
package com.Lanberex.OEAndroid.IAP.Google;

import com.Lanberex.OEAndroid.Engine;
import com.Lanberex.OEAndroid.IAP.IAPManager;
import com.Lanberex.OEAndroid.Utils.GeneralUtils;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Google Play billing. Every call and answer runs on the main thread; the owned purchases, by
 * product, are kept in a concurrent map so that NativeIsPurchased can read them from the engine's
 * thread.
 */
public class GoogleIAPManager extends IAPManager implements PurchasesUpdatedListener, BillingClientStateListener
{
	private final List<String> m_Products;
	private final BillingClient m_Client;
	/**
	 * Maps each product ID to the purchase that holds it; a purchase covering several products is
	 * stored under each of them.
	 */
	private final Map<String, Purchase> m_Owned = new ConcurrentHashMap<String, Purchase>();
	/**
	 * Requests waiting for the client's setup, run in the order they were added.
	 */
	private final ArrayList<Runnable> m_Pending = new ArrayList<Runnable>();
	/**
	 * Product of the latest launched billing flow, used to name the product in an error answer,
	 * which carries no purchases.
	 */
	private String m_PurchasingID = "";

	public GoogleIAPManager( String[] Products )
	{
		super( Products );
		m_Products = Arrays.asList( Products );
		m_Client = BillingClient.newBuilder( Engine.g_ApplicationContext ).setListener( this ).enablePendingPurchases().build();
		// Starts the first connection, so owned products become known soon after construction.
		RefreshOwned();
	}

	@Override
	public void OnDestroy()
	{
		m_Client.endConnection();
	}

	@Override
	public void OnResume()
	{
		RefreshOwned();
	}

	@Override
	public void ActivatePurchase( final String ProductID )
	{
		SendEvent( IAPEventType.IAPEventType_Purchase_Started, IAPErrorType.IAPErrorType_None, ProductID );

		WhenConnected( new Runnable()
		{
			public void run()
			{
				QueryDetails( Arrays.asList( ProductID ), new SkuDetailsResponseListener()
				{
					public void onSkuDetailsResponse( BillingResult result, List<SkuDetails> details )
					{
						// A failed query ends the purchase with the store's code mapped by
						// ErrorFor; an OK answer with no details, as for an unknown product ID,
						// ends it as a plain failure.
						if( result.getResponseCode() != BillingResponseCode.OK )
						{
							SendEvent( IAPEventType.IAPEventType_Purchase_Finished, ErrorFor( result.getResponseCode() ), ProductID );
							return;
						}
						if( details.isEmpty() )
						{
							SendEvent( IAPEventType.IAPEventType_Purchase_Finished, IAPErrorType.IAPErrorType_Purchase_Failure, ProductID );
							return;
						}
						// Set before the flow launches so that a failure answered later in
						// onPurchasesUpdated is reported for this product; only the first detail
						// is used because the query asked for one product.
						m_PurchasingID = ProductID;
						BillingResult launched = m_Client.launchBillingFlow( Engine.g_OpenGLActivity, BillingFlowParams.newBuilder().setSkuDetails( details.get( 0 ) ).build() );
						// A flow that fails to launch never reaches onPurchasesUpdated, so the
						// finish event is sent here instead.
						if( launched.getResponseCode() != BillingResponseCode.OK )
						{
							SendEvent( IAPEventType.IAPEventType_Purchase_Finished, ErrorFor( launched.getResponseCode() ), ProductID );
						}
					}
				} );
			}
		} );
	}

	@Override
	public void onPurchasesUpdated( BillingResult result, List<Purchase> purchases )
	{
		// An error answer is reported for m_PurchasingID; for example, USER_CANCELED becomes
		// IAPErrorType_User_Cancelled.
		if( result.getResponseCode() != BillingResponseCode.OK )
		{
			SendEvent( IAPEventType.IAPEventType_Purchase_Finished, ErrorFor( result.getResponseCode() ), m_PurchasingID );
			return;
		}
		// A pending purchase is not paid yet; it is owned once a later refresh finds it purchased
		for( Purchase purchase : purchases )
		{
			if( purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED )
			{
				for( String sku : purchase.getSkus() )
				{
					// Recorded before the event, so the product already reads as purchased when
					// the engine handles the finish.
					m_Owned.put( sku, purchase );
					SendEvent( IAPEventType.IAPEventType_Purchase_Finished, IAPErrorType.IAPErrorType_None, sku );
				}
			}
		}
	}

	@Override
	public void ConsumePurchase( final String ProductID )
	{
		final Purchase purchase = m_Owned.get( ProductID );
		// Nothing can be consumed unless a purchased state for this product was recorded by an
		// update or a refresh.
		if( purchase == null )
		{
			SendEvent( IAPEventType.IAPEventType_Consume_Finished, IAPErrorType.IAPErrorType_Purchase_Failure, ProductID );
			return;
		}

		WhenConnected( new Runnable()
		{
			public void run()
			{
				m_Client.consumeAsync( ConsumeParams.newBuilder().setPurchaseToken( purchase.getPurchaseToken() ).build(), new ConsumeResponseListener()
				{
					public void onConsumeResponse( BillingResult result, String PurchaseToken )
					{
						if( result.getResponseCode() == BillingResponseCode.OK )
						{
							// Removed only when the store confirms, so after a failed consume the
							// product stays owned and the consume can be retried.
							m_Owned.remove( ProductID );
						}
						SendEvent( IAPEventType.IAPEventType_Consume_Finished, ErrorFor( result.getResponseCode() ), ProductID );
					}
				} );
			}
		} );
	}

	/**
	 * Play refunds a purchase that is not acknowledged within three days, so it is acknowledged
	 * once the engine has delivered the product.
	 */
	@Override
	public void ProductDelivered( String ProductID )
	{
		final Purchase purchase = m_Owned.get( ProductID );
		// When the product is not owned, or was already acknowledged, there is nothing to send.
		if( purchase == null || purchase.isAcknowledged() )
		{
			return;
		}

		WhenConnected( new Runnable()
		{
			public void run()
			{
				m_Client.acknowledgePurchase( AcknowledgePurchaseParams.newBuilder().setPurchaseToken( purchase.getPurchaseToken() ).build(), new AcknowledgePurchaseResponseListener()
				{
					public void onAcknowledgePurchaseResponse( BillingResult result )
					{
						// The answer is only logged, so on a failure the engine gets no event and
						// the purchase stays unacknowledged until ProductDelivered runs again for
						// it.
						GeneralUtils.Log( "GoogleIAPManager: acknowledge answered " + result.getResponseCode() );
					}
				} );
			}
		} );
	}

	@Override
	public boolean IsPurchased( String ProductID )
	{
		return m_Owned.containsKey( ProductID );
	}

	@Override
	public boolean NativeIsPurchased( String ProductID )
	{
		return IsPurchased( ProductID );
	}

	@Override
	public void DownloadProductInfo()
	{
		WhenConnected( new Runnable()
		{
			public void run()
			{
				QueryDetails( m_Products, new SkuDetailsResponseListener()
				{
					public void onSkuDetailsResponse( BillingResult result, List<SkuDetails> details )
					{
						if( result.getResponseCode() != BillingResponseCode.OK )
						{
							// A failed query is only logged, and no event reaches the engine.
							GeneralUtils.Log( "GoogleIAPManager: product info answered " + result.getResponseCode() );
							return;
						}
						for( SkuDetails detail : details )
						{
							// Only products that the store returned get portal data; an ID the
							// store does not know is skipped without notice.
							SetProductPortalData( detail.getSku(), detail.getTitle(), detail.getDescription(), detail.getPrice(), detail.getPriceCurrencyCode() );
						}
					}
				} );
			}
		} );
	}

	// ============================================================================================================================
	// Connection: requests made before the client is ready wait for its setup, then go to the client,
	// which answers them with an error if the setup failed
	// ============================================================================================================================
	@Override
	public void onBillingSetupFinished( BillingResult result )
	{
		// Copied and cleared before running, so a request queued while these run lands in an empty
		// list and starts a fresh connection, and the loop never sees its own list change.
		ArrayList<Runnable> pending = new ArrayList<Runnable>( m_Pending );
		m_Pending.clear();
		for( Runnable request : pending )
		{
			request.run();
		}
	}

	@Override
	public void onBillingServiceDisconnected()
	{
		GeneralUtils.Log( "GoogleIAPManager: billing service disconnected" );
	}

	private void WhenConnected( Runnable request )
	{
		if( m_Client.isReady() )
		{
			request.run();
			return;
		}
		m_Pending.add( request );
		// Only the first waiting request starts a connection; for example, three requests made
		// before setup give one startConnection and then three runs.
		if( m_Pending.size() == 1 )
		{
			m_Client.startConnection( this );
		}
	}

	private void QueryDetails( List<String> Products, SkuDetailsResponseListener listener )
	{
		// Only one-time INAPP products are queried, never subscriptions.
		m_Client.querySkuDetailsAsync( SkuDetailsParams.newBuilder().setSkusList( Products ).setType( BillingClient.SkuType.INAPP ).build(), listener );
	}

	private void RefreshOwned()
	{
		WhenConnected( new Runnable()
		{
			public void run()
			{
				m_Client.queryPurchasesAsync( BillingClient.SkuType.INAPP, new PurchasesResponseListener()
				{
					public void onQueryPurchasesResponse( BillingResult result, List<Purchase> purchases )
					{
						// On an error the map is left as it was rather than emptied.
						if( result.getResponseCode() != BillingResponseCode.OK )
						{
							return;
						}
						// Products still owned stay readable while the map is brought up to date
						Map<String, Purchase> owned = new HashMap<String, Purchase>();
						for( Purchase purchase : purchases )
						{
							if( purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED )
							{
								for( String sku : purchase.getSkus() )
								{
									owned.put( sku, purchase );
								}
							}
						}
						m_Owned.putAll( owned );
						// Drops every product that the store no longer returns, for example one
						// that was consumed on another device.
						m_Owned.keySet().retainAll( owned.keySet() );
					}
				} );
			}
		} );
	}

	private static IAPErrorType ErrorFor( int ResponseCode )
	{
		// OK gives None, the three connection codes give Store_Unavailable, and any code not
		// listed, for example DEVELOPER_ERROR, gives Purchase_Failure.
		switch( ResponseCode )
		{
		case BillingResponseCode.OK:
			return IAPErrorType.IAPErrorType_None;
		case BillingResponseCode.USER_CANCELED:
			return IAPErrorType.IAPErrorType_User_Cancelled;
		case BillingResponseCode.ITEM_ALREADY_OWNED:
			return IAPErrorType.IAPErrorType_AlreadyOwned;
		case BillingResponseCode.SERVICE_DISCONNECTED:
		case BillingResponseCode.SERVICE_UNAVAILABLE:
		case BillingResponseCode.BILLING_UNAVAILABLE:
			return IAPErrorType.IAPErrorType_Store_Unavailable;
		default:
			return IAPErrorType.IAPErrorType_Purchase_Failure;
		}
	}
}
