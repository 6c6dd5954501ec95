package com.Lanberex.OEAndroid.IAP.Amazon;

import com.Lanberex.OEAndroid.Engine;
import com.Lanberex.OEAndroid.IAP.IAPManager;
import com.Lanberex.OEAndroid.Utils.GeneralUtils;
import com.amazon.device.iap.PurchasingService;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Amazon Appstore billing. The store's answers reach OEPurchaseListener, which sends the purchase
 * events and product data, and saves each non-consumable purchase as a preference that
 * IsPurchased reads.
 */
public class AmazonIAPManager extends IAPManager
{
	private final Set<String> m_Products;

	public AmazonIAPManager( String[] Products )
	{
		super( Products );
		m_Products = new HashSet<String>( Arrays.asList( Products ) );
		PurchasingService.registerListener( Engine.g_ApplicationContext, new OEPurchaseListener() );
	}

	@Override
	public void OnResume()
	{
		PurchasingService.getUserData();
		PurchasingService.getPurchaseUpdates( false );
	}

	@Override
	public void ActivatePurchase( String ProductID )
	{
		SendEvent( IAPEventType.IAPEventType_Purchase_Started, IAPErrorType.IAPErrorType_None, ProductID );
		PurchasingService.purchase( ProductID );
	}

	/**
	 * Amazon consumes a consumable when its purchase is fulfilled, which OEPurchaseListener
	 * already notifies, so there is nothing left to do.
	 */
	@Override
	public void ConsumePurchase( String ProductID )
	{
		SendEvent( IAPEventType.IAPEventType_Consume_Finished, IAPErrorType.IAPErrorType_None, ProductID );
	}

	@Override
	public boolean IsPurchased( String ProductID )
	{
		return GeneralUtils.LoadFromPreferences( ProductID, 0 ) == 1;
	}

	@Override
	public boolean NativeIsPurchased( String ProductID )
	{
		return IsPurchased( ProductID );
	}

	@Override
	public void DownloadProductInfo()
	{
		PurchasingService.getProductData( m_Products );
	}
}
