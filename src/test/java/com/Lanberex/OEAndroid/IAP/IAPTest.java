/*
 * Drives both in-app purchase managers through engine calls and checks what they report back. The
 * Google test sets products and purchase outcomes through StandInStore, then buys, restarts the
 * manager and consumes. The Amazon test constructs Engine for the Amazon store and hands
 * OEPurchaseListener responses built with the SDK builders. Ownership is asked through
 * isPurchased.
 */
package com.Lanberex.OEAndroid.IAP;

import static com.Lanberex.Sentinel4.EngineCalls.await;
import static com.Lanberex.Sentinel4.EngineCalls.callNative;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.Lanberex.OEAndroid.Defines;
import com.Lanberex.OEAndroid.Engine;
import com.Lanberex.OEAndroid.GLActivity.OpenGL2Activity;
import com.Lanberex.OEAndroid.IAP.Amazon.AmazonIAPManager;
import com.Lanberex.OEAndroid.IAP.Amazon.OEPurchaseListener;
import com.Lanberex.OEAndroid.IAP.Google.GoogleIAPManager;
import com.amazon.device.iap.internal.model.ProductBuilder;
import com.amazon.device.iap.internal.model.ProductDataResponseBuilder;
import com.amazon.device.iap.internal.model.PurchaseResponseBuilder;
import com.amazon.device.iap.internal.model.ReceiptBuilder;
import com.amazon.device.iap.internal.model.UserDataBuilder;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.RequestId;
import com.android.billingclient.api.StandInStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith( RobolectricTestRunner.class )
public class IAPTest
{
	/** Asks as the engine does, from its own thread. */
	private static Object isPurchased( final String sku ) throws Exception
	{
		// The query runs on a new thread, and get waits at most 10 seconds, so a call that never
		// answers fails with a TimeoutException instead of hanging the test.
		FutureTask<Object> ask = new FutureTask<Object>( new Callable<Object>()
		{
			public Object call() throws Exception
			{
				return callNative( "NativeIAPIsPurchased", sku );
			}
		} );
		new Thread( ask ).start();
		return ask.get( 10, TimeUnit.SECONDS );
	}

	private static void startWithProducts( String... skus ) throws Exception
	{
		// The cast passes the String[] as one argument. Without it the varargs would take the
		// array itself as the argument list and send each SKU separately. Idling then runs what
		// the manager queued on the main thread.
		callNative( "NativeIAPSetProductList", (Object) skus );
		shadowOf( Looper.getMainLooper() ).idle();
	}

	@Test
	public void googlePlay() throws Exception
	{
		// Cleared so the instanceof check below can pass only on a manager built during this test.
		Engine.g_IAPManager = null;
		Robolectric.buildActivity( OpenGL2Activity.class ).setup();
		// Added before the product list is set; sku2 is listed to the manager but never added to
		// the store.
		StandInStore.addProduct( "sku1", "Title", "Desc", "$1.00", "USD" );
		startWithProducts( "sku1", "sku2" );
		assertTrue( Engine.g_IAPManager instanceof GoogleIAPManager );

		callNative( "NativeIAPDownloadProductInfo" );
		await( "EngineIAPSetProductPortalData(sku1, Title, Desc, $1.00, USD)" );

		// Without letPurchaseThrough the purchase event arrives with 4 where the later one has 0,
		// and sku1 stays unowned.
		callNative( "NativeIAPActivatePurchase", "sku1" );
		await( "EngineIAPSendEvent(2, 4, sku1)" );
		assertEquals( false, isPurchased( "sku1" ) );

		StandInStore.letPurchaseThrough( "sku1" );
		callNative( "NativeIAPActivatePurchase", "sku1" );
		await( "EngineIAPSendEvent(2, 0, sku1)" );
		assertEquals( true, isPurchased( "sku1" ) );

		// A new start of the manager learns from the store what is owned
		Engine.g_IAPManager.OnDestroy();
		Engine.g_IAPManager = null;
		startWithProducts( "sku1", "sku2" );
		assertEquals( true, isPurchased( "sku1" ) );

		// Consuming gives a different event kind and clears ownership.
		callNative( "NativeIAPConsumePurchase", "sku1" );
		await( "EngineIAPSendEvent(3, 0, sku1)" );
		assertEquals( false, isPurchased( "sku1" ) );
	}

	/** The test plays the store: it hands the listener the answers built with the SDK's builders. */
	@Test
	public void amazon() throws Exception
	{
		Engine.g_IAPManager = null;
		// Constructing Engine for the Amazon store before the activity is built makes the manager
		// created by startWithProducts an AmazonIAPManager, as checked below.
		new Engine( RuntimeEnvironment.getApplication(), Defines.StoreType.Amazon );
		Robolectric.buildActivity( OpenGL2Activity.class ).setup();
		startWithProducts( "ent1" );
		assertTrue( Engine.g_IAPManager instanceof AmazonIAPManager );
		// A fresh listener the test calls directly; the awaits below show its responses still
		// reach the engine.
		OEPurchaseListener store = new OEPurchaseListener();

		store.onPurchaseResponse( new PurchaseResponseBuilder().setRequestId( new RequestId() )
			.setRequestStatus( PurchaseResponse.RequestStatus.SUCCESSFUL )
			.setUserData( new UserDataBuilder().setUserId( "u" ).setMarketplace( "US" ).build() )
			.setReceipt( new ReceiptBuilder().setReceiptId( "r1" ).setSku( "ent1" ).setProductType( ProductType.ENTITLED ).setPurchaseDate( new Date() ).build() )
			.build() );
		await( "EngineIAPSendEvent(2, 0, ent1)" );
		assertEquals( true, isPurchased( "ent1" ) );

		// A failed response carries no receipt, so the event's SKU field comes out empty.
		store.onPurchaseResponse( new PurchaseResponseBuilder().setRequestId( new RequestId() )
			.setRequestStatus( PurchaseResponse.RequestStatus.FAILED ).build() );
		await( "EngineIAPSendEvent(2, 5, )" );

		store.onProductDataResponse( new ProductDataResponseBuilder().setRequestId( new RequestId() )
			.setRequestStatus( ProductDataResponse.RequestStatus.SUCCESSFUL )
			.setProductData( Collections.singletonMap( "ent1", new ProductBuilder().setSku( "ent1" ).setProductType( ProductType.ENTITLED )
				.setTitle( "Title" ).setDescription( "Desc" ).setPrice( "$0.99" ).setSmallIconUrl( "" ).build() ) )
			.build() );
		// The last field, USD in the Google test, is empty here since no currency was set on the
		// product.
		await( "EngineIAPSetProductPortalData(ent1, Title, Desc, $0.99, )" );
	}
}
