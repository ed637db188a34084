/*
 * Static entry point to Amazon in-app purchasing, built on one shared AmazonAppstoreObserver that
 * onCreate makes and onDestroy tears down. Until onCreate has run, isSupported is false,
 * getAmazonAppstoreBilling returns null and purchase returns RESULT_NOT_SUPPORTED. The getResult
 * overloads turn each SDK request status into the int RESULT_ codes that the observer passes on to
 * its queue.
 */
package com.jalrorel.abilling;

import android.util.Log;

import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.jalrorel.sdk.android.HCApplication;

public class AmazonAppstoreBilling {

	public static final boolean DEBUG = true;

	/**
	 * Result codes shared by every getResult overload and by purchase; any SDK status an overload
	 * does not list becomes RESULT_UNKNOWN.
	 */
	public static final int    RESULT_UNKNOWN                         = -1;
	public static final int    RESULT_ALREADY_ENTITLED                =  0;
	public static final int    RESULT_FAILED                          =  1;
	public static final int    RESULT_INVALID_SKU                     =  2;
	public static final int    RESULT_SUCCESSFUL                      =  3;
	public static final int    RESULT_NOT_SUPPORTED                   =  4;
	public static final int    RESULT_SUCCESSFUL_WITH_UNAVAILABLE_SKUS = 5;
				
	public static final String ACTION_NOTIFY = "com.amazon.inapp.purchasing.NOTIFY"; 

	// Purchase states
	public static final int    STATE_PURCHASED   = 0;
	public static final int    STATE_CANCELED = 1;
	
	
	private AmazonAppstoreBilling() {
	}


	private static AmazonAppstoreBilling billing = null;

	
    private static AmazonAppstoreObserver    observer   = null;


	/**
	 * Builds the singleton lazily; the callback reaches the observer only on the call that creates
	 * it, so later calls with another callback keep the first one until onDestroy clears billing.
	 */
	public static final AmazonAppstoreBilling getAmazonAppstoreBilling( AmazonAppstoreQueue.Callback callback ) {
        if ( !isSupported() ) {
        	return null;
        }		
		if ( billing == null ) {
			billing = new AmazonAppstoreBilling();
			observer.setCallback( callback );			
		}
		return billing;
	}  
	
	protected static int getResult( GetUserIdResponse.GetUserIdRequestStatus requestStatus ) {
		int result = RESULT_UNKNOWN;
		switch( requestStatus ) {
			case FAILED:
				result = RESULT_FAILED;
				break;

			case SUCCESSFUL:
				result = RESULT_SUCCESSFUL;
				break;

			default:
				break;
		}		
		return result;
	}
	
	protected static int getResult( ItemDataResponse.ItemDataRequestStatus requestStatus ) {
		int result = RESULT_UNKNOWN;
		switch( requestStatus ) {
			case FAILED:
				result = RESULT_FAILED;
				break;

			case SUCCESSFUL:
				result = RESULT_SUCCESSFUL;
				break;

			case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
				result = RESULT_SUCCESSFUL_WITH_UNAVAILABLE_SKUS;
				break;

			default:
				break;
		}		
		return result;
		}
		
	
	/**
	 * For example ALREADY_ENTITLED gives 0 and INVALID_SKU gives 2, while a status with no case
	 * keeps the initial -1.
	 */
	protected static int getResult( PurchaseResponse.PurchaseRequestStatus requestStatus ) {
		int result = RESULT_UNKNOWN;
		switch( requestStatus ) {
			case ALREADY_ENTITLED:
				result = RESULT_ALREADY_ENTITLED;
				break;

			case FAILED:
				result = RESULT_FAILED;
				break;

			case INVALID_SKU:
				result = RESULT_INVALID_SKU;
				break;

			case SUCCESSFUL:
				result = RESULT_SUCCESSFUL;
				break;

			default:
				break;
		}		
		return result;
		}
	
	protected static int getResult( PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus requestStatus ) {
		int result = RESULT_UNKNOWN;
		switch( requestStatus ) {
			case FAILED:
				result = RESULT_FAILED;
				break;

			case SUCCESSFUL:
				result = RESULT_SUCCESSFUL;
				break;

			default:
				break;
		}		
		return result;
		}
		

	

	
	/**
	 * RESULT_SUCCESSFUL here only means the request was handed to the observer; the real outcome
	 * reaches the queue callback later through the observer's purchase response task.
	 */
	public int purchase( String sku ) {
        if ( !isSupported() ) {
        	return RESULT_NOT_SUPPORTED;
        }		
		Log.d( "AmazonAppstoreBilling", "purchase(): " + sku );		
		observer.purchase( sku );
		return RESULT_SUCCESSFUL;
	}
	
	
	


	/**
	 * Turns true right after onCreate, because the observer's init sets its flag before the SDK
	 * has answered.
	 */
	public static final boolean isSupported() {
		return (observer != null) && observer.isInit();     	
	}
	
	
	/**
	 * A second call while an observer exists is ignored, so a new SKU list needs onDestroy first.
	 */
	public static final void onCreate( String[] skuList ) {
		if ( observer == null ) {
			Log.d( "AmazonAppstoreBilling", "onCreate(" + skuList + "), SKUs size=" + ((skuList == null) ? -1 : skuList.length) );
	
			observer = new AmazonAppstoreObserver( HCApplication.getInstance() );
			
			observer.init( skuList );
		}	
	}

	
	
	/**
	 * Saves state through deinit and clears billing, so the next getAmazonAppstoreBilling builds a
	 * fresh instance and gives its callback to the new observer.
	 */
	public static final void onDestroy() {
		if ( observer != null ) {
			Log.d( "AmazonAppstoreBilling", "onDestroy()" );

			observer.deinit();
			observer = null;
		}
		
		billing = null;
	}
	

}
