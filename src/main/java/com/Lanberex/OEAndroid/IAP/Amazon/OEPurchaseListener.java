/*
 * Handles Amazon Appstore purchasing callbacks and turns them into engine state. Non-consumable
 * SKUs are stored as preference flags, product details go to the IAP manager, and purchase results
 * become IAP events. Each callback switches on the request status, and statuses that are not
 * listed fall through silently. Purchase updates come in pages: when more receipts remain, the
 * next page is requested and arrives as another call to onPurchaseUpdatesResponse. A successful
 * purchase is reported to the engine first and only then confirmed to Amazon with
 * notifyFulfillment.
 */
package com.Lanberex.OEAndroid.IAP.Amazon;

import com.Lanberex.OEAndroid.Engine;
import com.Lanberex.OEAndroid.IAP.IAPManager;
import com.Lanberex.OEAndroid.Utils.GeneralUtils;
import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.Map;

public class OEPurchaseListener implements PurchasingListener
{
	// ============================================================================================================================
	// Response to a user data request; only failures are logged
	// ============================================================================================================================
	@Override
	public void onUserDataResponse( UserDataResponse response )
	{
		UserDataResponse.RequestStatus status = response.getRequestStatus();

		// A successful user data request does nothing here; the user ID it carries is not read.
		switch( status ) {
		case FAILED:
		case NOT_SUPPORTED:
			GeneralUtils.Log( "OEPurchaseListener: onUserDataResponse failed" );
			break;
		case SUCCESSFUL:
			break;
		}
	}

	// ============================================================================================================================
	// Lists the user's receipts and remembers non-consumable purchases
	// ============================================================================================================================
	@Override
	public void onPurchaseUpdatesResponse( PurchaseUpdatesResponse response )
	{
		PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();

		switch( status ) {
		case SUCCESSFUL:
			// So we can show the SKUs that have been purchased on the console
			for( Receipt r : response.getReceipts() ) {
				GeneralUtils.Log( "OEPurchaseListener:onPurchaseUpdatesResponse SKU: " + r.getSku() );

				// Update anything which doesn't consume . . .
				if( r.getProductType() != ProductType.CONSUMABLE ) {
					// A non-consumable SKU is stored with the value 1 under its own name;
					// consumables are skipped because they can be bought again and leave nothing
					// owned to remember.
					GeneralUtils.SaveToPreferences( r.getSku(), 1 );
				}
			}
			// Request the remaining receipts
			if( response.hasMore() ) {
				// Passing false continues from where the previous page ended instead of starting
				// over, and the next page comes back through this same method, so the DONE log
				// below is written once per page.
				PurchasingService.getPurchaseUpdates( false );
			}

			GeneralUtils.Log( "OEPurchaseListener:onPurchaseUpdatesResponse DONE" );
			break;
		case FAILED:
		case NOT_SUPPORTED:
			GeneralUtils.Log( "OEPurchaseListener: onPurchaseUpdatesResponse failed" );
			break;
		}
	}

	// ============================================================================================================================
	// For getting products for the store
	// ============================================================================================================================
	@Override
	public void onProductDataResponse( ProductDataResponse response )
	{
		switch( response.getRequestStatus() ) {
		case SUCCESSFUL:
			final Map<String, Product> products = response.getProductData();

			// Unavailable SKUs are only logged and never reach the engine, so the store gets no
			// portal data for them.
			for( final String key : response.getUnavailableSkus() ) {
				GeneralUtils.Log( "OEPurchaseListener: Unavailable SKU:" + key );
			}

			for( final String key : products.keySet() ) {
				Product product = products.get( key );
				GeneralUtils.Log(String.format( "Product: %s\n Type: %s\n SKU: %s\n Price: %s\n Description: %s\n",
							     				product.getTitle(),
							     				product.getProductType(),
							     				product.getSku(),
							     				product.getPrice(),
							     				product.getDescription() ) );

				// The price is Amazon's formatted price string, and the currency code is sent
				// empty because Product does not supply one separately.
				Engine.g_IAPManager.SetProductPortalData( product.getSku(), product.getTitle(), product.getDescription(), product.getPrice(), "" );
			}
			break;
		case FAILED:
		case NOT_SUPPORTED:
			GeneralUtils.Log( "OEPurchaseListener: onProductDataResponse: FAILED" );
			break;
		}
	}

	// ============================================================================================================================
	// Called when a purchase happens a receipt is created
	// ============================================================================================================================
	@Override
	public void onPurchaseResponse( PurchaseResponse response )
	{
		switch( response.getRequestStatus() ) {
		case SUCCESSFUL:
			// The receipt ID is kept for the fulfillment call, which confirms this receipt after
			// the engine has been told.
			String receiptId = response.getReceipt().getReceiptId();

			// Remember non-consumable purchases
			if( response.getReceipt().getProductType() != ProductType.CONSUMABLE ) {
				// This writes the same preference flag as the purchase-updates path, so a later
				// updates response writes the same value again for the SKU.
				GeneralUtils.SaveToPreferences( response.getReceipt().getSku(), 1 );
			}
			// Tell the engine the purchase finished
			Engine.g_IAPManager.SendEvent( IAPManager.IAPEventType.IAPEventType_Purchase_Finished,
										   IAPManager.IAPErrorType.IAPErrorType_None,
										   response.getReceipt().getSku() );

			// Tell Amazon the purchase has been fulfilled
			PurchasingService.notifyFulfillment( receiptId, FulfillmentResult.FULFILLED );
			break;
		case FAILED:
		case INVALID_SKU:
		case ALREADY_PURCHASED:
		// The product ID is sent empty, so the engine does not learn which SKU failed, whichever
		// of these four statuses Amazon returned.
		case NOT_SUPPORTED:
			// Every unsuccessful status is reported as a purchase failure
			GeneralUtils.Log( "OEPurchaseListener: onPurchaseResponse: FAILED" );
			Engine.g_IAPManager.SendEvent( IAPManager.IAPEventType.IAPEventType_Purchase_Finished,
										   IAPManager.IAPErrorType.IAPErrorType_Purchase_Failure,
										   "" );
			break;
		}
	}
}
