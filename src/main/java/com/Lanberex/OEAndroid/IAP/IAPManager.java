/*
 * Defines the purchase event and error codes shared with the engine, and a manager that forwards
 * events and product data to the GL activity. Most store-facing methods have empty bodies, and
 * both ownership queries return true for any product ID. SendEvent and SetProductPortalData pass
 * their data to Engine.g_OpenGLActivity, sending the enums as ordinals, and drop the call when no
 * GL activity is set. The int valueOf helpers turn those ordinals back into enums.
 */
package com.Lanberex.OEAndroid.IAP;

import android.content.Intent;

import com.Lanberex.OEAndroid.Engine;

public class IAPManager
{
	// ==========================  ENUMS  ===========================
	public enum IAPEventType { 
	   IAPEventType_None,
	   
	   IAPEventType_Purchase_Started,
	   IAPEventType_Purchase_Finished,
	   
	   IAPEventType_Consume_Finished;
	   
	   /**
	    * Maps an ordinal back to its constant: 2 gives IAPEventType_Purchase_Finished, while -1 or
	    * 4 give IAPEventType_None. Because codes are ordinals, reordering the constants changes
	    * what the engine receives.
	    */
	   public static IAPEventType valueOf(int code) {
	       final IAPEventType[] values = IAPEventType.values();
	       return (code >= 0 && code < values.length) ? values[code] : IAPEventType_None;
	    }	   
	}
	
	public enum IAPErrorType {
	   IAPErrorType_None,
	   
	   IAPErrorType_Connection_Problem,
	   IAPErrorType_Store_Unavailable,
	   IAPErrorType_User_Disabled_IAP,
	   
	   IAPErrorType_User_Cancelled,             // Purchase flow cancelled
	   IAPErrorType_Purchase_Failure,           // Failed to purchase
	   IAPErrorType_Verification_Failure,       // The purchase failed verification
	   
	   IAPErrorType_AlreadyOwned;				// The user is trying to buy something they already own

       /**
        * Works the same way for errors: 7 gives IAPErrorType_AlreadyOwned, and 8 or any negative
        * code falls back to IAPErrorType_None.
        */
       public static IAPErrorType valueOf(int code) {
           final IAPErrorType[] values = IAPErrorType.values();
           return (code >= 0 && code < values.length) ? values[code] : IAPErrorType_None;
       }
	};
	
	// ==========================  PUBLIC SLOTS  ==================================================================================
	public IAPManager( String[] Products ) {}
	public void OnDestroy() {}
	public void OnResume() {}
	public void OnActivityResult( int requestCode, int resultCode, Intent data ) {}
	public void ActivatePurchase( String ProductID ) {}
	public void ConsumePurchase( String ProductID ) {}
	public void ProductDelivered( String ProductID ) {}
	/**
	 * Reports every product as purchased, whatever the ID.
	 */
	public boolean IsPurchased( String ProductID ) { return true; }
	public void DownloadProductInfo() {}

	public boolean NativeIsPurchased( String ProductID ) { return true; }
	
	// ==========================  PUBLIC METHODS  ================================================================================
	//      Forward IAP events and product data to the GL activity, if there is one
	// ============================================================================================================================
	public void SendEvent( IAPEventType EvtType, IAPErrorType ErrType, String ProductID ) {
		// When no GL activity is set, the event is discarded rather than held, so events sent
		// before the activity exists are lost.
		if( Engine.g_OpenGLActivity != null ) {
			// Ordinals travel as ints; a failed purchase arrives as event 2 with error 5.
			Engine.g_OpenGLActivity.IAPSendEvent( EvtType.ordinal(), ErrType.ordinal(), ProductID );
		}
	}

	public void SetProductPortalData( String Product, String Title, String Desc, String Price, String CurrencyCode ) {
		// Product data is dropped in the same way when no GL activity is set.
		if( Engine.g_OpenGLActivity != null ) {
			Engine.g_OpenGLActivity.IAPSetProductPortalData( Product, Title, Desc, Price, CurrencyCode );
		}
	}
}
