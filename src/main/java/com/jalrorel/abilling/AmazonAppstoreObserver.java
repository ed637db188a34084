/*
 * Listens for Amazon in-app SDK callbacks and feeds their results into an AmazonAppstoreQueue.
 * init loads stored purchase-update records, registers with PurchasingManager and starts a thread
 * running queue.update; the SDK then calls onSdkAvailable, which asks for the user ID, and
 * onGetUserIdResponse asks for purchase updates from that user's stored offset and for item data.
 * Each purchase, update and item response is handled on its own AsyncTask, which adds products or
 * product info to the queue and invokes its callbacks. The per-user update records live in the
 * updates table, which save writes to a private app file and load reads back.
 */
package com.jalrorel.abilling;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.jalrorel.sdk.android.HCApplication;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class AmazonAppstoreObserver extends BasePurchasingObserver {

	
    /**
     * Name of the private app file that load and save use for the updates table.
     */
    private static final String RMS_NAME = "j681nfnl";
    
    /**
     * Type selectors for showDialog; DIALOG_AMAZON_MESSAGE reads its title, icon URL, button text
     * and message from params[0] to params[3].
     */
    public static final int DIALOG_AMAZON_MESSAGE  = 0;
    public static final int DIALOG_AMAZON_PURCHASE = 1;
    public static final int DIALOG_AMAZON_WAITING  = 2;   
        	
    /**
     * Held by purchase while it starts a request and records its request ID, and by the purchase
     * response task while it looks that ID up, so a response cannot be looked up before its
     * request ID is recorded.
     */
    private final Object SYNCH_REQUEST = new Object();

	/**
	 * Set by init and cleared by deinit; volatile because isInit is also read on the background
	 * thread that init starts.
	 */
	private volatile boolean init = false;
	
    volatile boolean bInitUserID = false;
    volatile  boolean bGetUserID = false; // True while the user ID request is pending
    

    /**
     * purchase starts a request only while this is set; otherwise it logs and records nothing.
     */
    private volatile boolean bSupported = false; // True once the Amazon SDK reports availability
    
    /**
     * Empty until a successful user ID response; update and purchase responses are compared with
     * it, and it keys the updates table.
     */
    String     userId;
    private String[] skuList = null;
	/**
	 * One record per user ID: the offset to resume purchase updates from and a fingerprint of the
	 * last page seen, used to skip a page that was already processed.
	 */
	Hashtable<String, PersistUpdate> updates = new Hashtable<String, PersistUpdate>();
    /**
     * Handshake between showDialog's caller and its UI runnable: set before posting, cleared in
     * the runnable's finally, polled by the caller; static, so shared by every instance.
     */
    static boolean waitDialogInit = false;

    
	private Dialog progressDialog = null;
    /**
     * Holds request IDs, received products and the callbacks that the response tasks invoke.
     */
    AmazonAppstoreQueue queue = new AmazonAppstoreQueue();

    

    
    /** Create observer for handling responses from in-app server. */
    public AmazonAppstoreObserver(Context context) {
        // userId starts non-null so userId.equals in the response tasks cannot fail before a user
        // ID arrives.
        super(context);
        userId = "";
        
            
    }
    
	
	
    
    
    
    /**
     * Handles one page of purchase updates off the calling thread; products from all pages collect
     * in the queue, and the callback fires only from a last page that passes the user and
     * duplicate checks and carries receipts.
     */
    private class OnPurchaseUpdatesResponseTask extends AsyncTask<PurchaseUpdatesResponse, Void, Void> {

		@Override
		protected Void doInBackground( PurchaseUpdatesResponse... data ) {
			boolean saveNAddCallback = false;
			final PurchaseUpdatesResponse response = data[0];
			final int res = AmazonAppstoreBilling.getResult( response.getPurchaseUpdatesRequestStatus() );			
			Log.d( "AmazonAppstoreObserver", "OnPurchaseUpdatesResponseTask: " + res );
			// A page for another user, or one identical to the stored record for this user, adds
			// nothing; otherwise each receipt's SKU goes to the queue with the request result.
			if ( userId.equals(response.getUserId()) && !isProcessedResponse(response) ) {
				final Set<Receipt> receipts = response.getReceipts();
				if ( receipts != null ) {
					Iterator<Receipt> i = receipts.iterator();
		            while ( i.hasNext() ) {
		                Receipt receipt = i.next();
		                queue.addProduct( receipt.getSku(), 0, res );
		            }
		            saveNAddCallback = true;
				}
			}
		
			Log.d( "AmazonAppstoreObserver", "OnPurchaseUpdatesResponseTask: isMore(): " + response.isMore() );


			final Offset offset = response.getOffset();			
			// More pages follow: store the offset for the next page with this page's fingerprint
			// and save before requesting it, so a restart resumes from there.
			if ( response.isMore() ) {
				updates.put( userId, new PersistUpdate(offset, response) );
				save();
				Log.d( "AmazonAppstoreObserver", "OnPurchaseUpdatesResponseTask: initiatePurchaseUpdatesRequest(): " + offset.toString() + ", " + response.toString() );
				PurchasingManager.initiatePurchaseUpdatesRequest( offset );
				// The callback is only invoked once the last page has arrived
				saveNAddCallback = false;
			} else {
				// Last page: keep the offset stored before it, or BEGINNING, with this page's
				// fingerprint. Example: page one returns offset A with isMore, so A is stored; the
				// last page stores A again, so the next start asks from A, and if that page is
				// unchanged isProcessedResponse drops it instead of adding its receipts a second
				// time.
				final PersistUpdate persistUpdate = updates.get( userId );
				final Offset o = (persistUpdate != null) ? persistUpdate.offset : Offset.BEGINNING; 
				updates.put( userId, new PersistUpdate(o, response) );
				save();
			}
			

			
			if ( saveNAddCallback ) {
			    queue.invokeCallback();
			}
			return null;
		}
    	
    }
    
    
    
    
    

    /**
     * Runs under SYNCH_REQUEST so its lookup cannot precede purchase's addRequest for the same
     * request.
     */
    private class OnPurchaseResponseTask extends AsyncTask<PurchaseResponse, Void, Void> {

		@Override
		protected Void doInBackground( PurchaseResponse... data ) {
			synchronized (SYNCH_REQUEST) {
				final PurchaseResponse response = data[0];
				final int res = AmazonAppstoreBilling.getResult( response.getPurchaseRequestStatus() );
				
				Log.d( "AmazonAppstoreObserver", "OnPurchaseResponseTask: res = " + res );
				
				// Only a successful result for another user is dropped; failures and other codes
				// for any user still reach the queue with the SKU found by request ID.
				if ( res == AmazonAppstoreBilling.RESULT_SUCCESSFUL && !userId.equals(response.getUserId()) ) {
					Log.d( "AmazonAppstoreObserver", "OnPurchaseResponseTask: drop response because " + userId + " != " + response.getUserId() );
				} else {
	                final String sku = queue.lookupRequest( response.getRequestId() );
	                
	                queue.addProduct( sku, 0, res );
	                
	                queue.invokeCallback();
				}
				
				
				return null;
			}
		}
    	
    }
    
    
    
    
    /**
     * Turns an item data response into a ProductInfo array and hands it to
     * invokeProtuctsInfoCallback, passing null when the request failed, no item was available or
     * an exception stopped the collection.
     */
    private class OnItemDataResponseTask extends AsyncTask<ItemDataResponse, Void, Void>{
		@Override
		protected Void doInBackground(ItemDataResponse... data) {

			AmazonAppstoreQueue.ProductInfo productsDetails[] = null;
			try{
				Vector <AmazonAppstoreQueue.ProductInfo> products = new Vector <AmazonAppstoreQueue.ProductInfo>(); 
			
				final ItemDataResponse response = data[0];
	            switch (response.getItemDataRequestStatus()) {
	                // No break: after logging unavailable SKUs this case falls through into
	                // SUCCESSFUL, so the available items are still collected.
	                case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
	                    // SKUs that can not be purchased are listed here
	                    for ( final String s : response.getUnavailableSkus() ) {
	                        Log.v("AmazonAppstoreObserver", "Unavailable SKU: '" + s + "'");
	                    }
	                case SUCCESSFUL:
	                    // Collect product info for the available SKUs
	                    final Map <String, Item> items = response.getItemData();
	                    for ( final String s : items.keySet() ) {
	                        Log.v("AmazonAppstoreObserver", "Available SKU: '" + s + "'");
	                        // Each item has its own try, so one failing item is logged and skipped
	                        // while the rest are kept.
	                        try{
		                        final Item item = items.get(s);
		                        final AmazonAppstoreQueue.ProductInfo p = new AmazonAppstoreQueue.ProductInfo();
		                        p.sku = item.getSku();
		                        p.price = item.getPrice();
		                        p.name = item.getTitle(); 
		                        p.description = item.getDescription();
		                        products.addElement( p );
		                        Log.v( "AmazonAppstoreObserver", 
		                            String.format(
		                                       "Got Item: %s\n"
		                                     + " Type: %s\n"
		                                     + " SKU: %s\n"
		                                     + " Price: %s\n"
		                                     + " Description: %s\n",
		                                    item.getTitle(),
		                                    item.getItemType(),
		                                    item.getSku(),
		                                    item.getPrice(),
		                                    item.getDescription()
		                            ) );
	                        }
	                        catch (Exception e) {
	                        	Log.d( "AmazonAppstoreObserver", "OnItemDataResponseTask ERROR 0:" );
	            				e.printStackTrace();
	            			}
	                    }
	                    break;
	                default:
	                    break;
	            }
	            
	            // An empty list becomes null rather than a zero-length array, so the callback sees
	            // null both for failure and for no available items.
	            if ( products.size() > 0 ){
	            	productsDetails = new AmazonAppstoreQueue.ProductInfo[ products.size() ];
	            	for ( int i = 0; i < products.size(); i++ )
	            		productsDetails[i] = products.elementAt(i);
	            } else {
	            	productsDetails = null;
	            }
			}
			catch (Exception e) {
				Log.d( "AmazonAppstoreObserver", "OnItemDataResponseTask ERROR 1:" );
				e.printStackTrace();
			}
			
            try{
				 if ( queue != null )
					 queue.invokeProtuctsInfoCallback( productsDetails );
			} catch ( Exception e ) {
				Log.d( "AmazonAppstoreObserver", "OnItemDataResponseTask ERROR 2:" );
				e.printStackTrace();
			}

			return null;
		}

    }

    

    /**
     * Sets bSupported on every call, then asks for the user ID, whose answer arrives in
     * onGetUserIdResponse.
     */
    @Override
    public void onSdkAvailable(final boolean available) {
        Log.d( "AmazonAppstoreObserver", "onSdkAvailable(): " + available);
        
        bSupported = true;
        PurchasingManager.initiateGetUserIdRequest();
    }

    /**
     * Only a successful response changes userId; on failure it keeps its old value and no
     * follow-up requests start, while bGetUserID is cleared either way.
     */
    @Override
    public void onGetUserIdResponse(final GetUserIdResponse response) {
        final int res = AmazonAppstoreBilling.getResult( response.getUserIdRequestStatus() );
        
        if ( res == AmazonAppstoreBilling.RESULT_SUCCESSFUL )  {
            userId = response.getUserId();
            // Restored purchases from this user's stored offset, then item data for init()'s SKUs.
            final PersistUpdate persistUpdate = updates.get( userId );
            PurchasingManager.initiatePurchaseUpdatesRequest( (persistUpdate != null) ? persistUpdate.offset : Offset.BEGINNING );
            // The HashSet drops duplicate SKUs from init's array before the item data request.
            if ( skuList != null )
                PurchasingManager.initiateItemDataRequest( new HashSet<String>( Arrays.asList( skuList ) ) );
        }
        bGetUserID = false; 
        
        Log.d("AmazonAppstoreObserver", "onGetUserIdResponse(): userId " + userId);
    }

    /**
     * Each response gets a new AsyncTask, so the page is processed off the thread that delivered
     * it.
     */
    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) {
        new OnPurchaseUpdatesResponseTask().execute( response );

    }
    
    @Override
    public void onPurchaseResponse( PurchaseResponse response) {
        new OnPurchaseResponseTask().execute( response );
    }

    @Override
    public void onItemDataResponse(ItemDataResponse response) {
    	
    	Log.d( "AmazonAppstoreObserver", "onItemDataResponse("+response+")");
    	new OnItemDataResponseTask().execute( response );
    	
    }


    
    
	 
    public boolean isInit() { 
    	return this.init;
    }
    
    
    
    
    

    /**
     * Loads the stored update pages, registers with the SDK and marks itself initialised at once. A
     * background thread then runs queue.update(); any exception there is only logged, and only when
     * DEBUG is set.
     */
    public void init( String skuList[] ) {
    
        Log.d( "AmazonAppstoreObserver", "init(): ..." );
      	
        // Kept for onGetUserIdResponse, which requests item data once a user ID is known.
        this.skuList = skuList;
        // Loading before registering puts the stored offsets in the updates table before the user
        // ID response looks them up.
        load();
        PurchasingManager.registerObserver( this );        
        // Initialize user ID
        bInitUserID = true;
        bGetUserID  = true;

        // Set before the SDK has answered, so isInit and the billing class's isSupported turn true
        // at once.
        init = true;
        
        
        final Thread queryUpdater = new Thread() {
            
            @Override
            public void run() {
                
                try {                    
                    queue.update();
                } catch ( Exception e ) {
                    if ( AmazonAppstoreBilling.DEBUG ) {
                        Log.d( "AmazonAppstoreObserver", "onCreate(): ERROR 1:" );
                        e.printStackTrace();
                    }                    
                }               
                
                
                // init is already true when this runs unless deinit has cleared it, so the loop
                // ends after one Const.sleep(30 * 1000) with count 59 and the log reports 1 retry;
                // otherwise it makes up to 60 calls.
                if ( AmazonAppstoreBilling.ACTION_NOTIFY != null ) {
                    try {
                        int count = 60;
                        do { Const.sleep(30 * 1000); }                                                      
                        while (--count > 0 && !isInit());
                        
                        Log.d( "AmazonAppstoreObserver", "init()...: Amazon Store support: " + isInit() + ", retries: " + (60 - count) );
                    } catch ( Exception e ) {
                        if ( AmazonAppstoreBilling.DEBUG ) {
                            Log.d( "AmazonAppstoreObserver", "init()...: ERROR:" );
                            e.printStackTrace();
                        }
                    }
                }
                
                
            }
            
        };
        queryUpdater.start();
    }

    /**
     * Clears init first so isSupported turns false, then writes the queue's state and the updates
     * table.
     */
    public void deinit() {
      init = false;

        queue.save();
        save();
    }

    /**
     * Records the SDK's request ID with its SKU so the purchase response task can map the response
     * back to a SKU.
     */
    public void purchase( final String sku ) {
        synchronized (SYNCH_REQUEST) {
        	if( bSupported ){
	            final String requestId = PurchasingManager.initiatePurchaseRequest( sku );
	            queue.addRequest( requestId, sku );
        	} else {
        		Log.e( "AmazonAppstoreObserver", "purchase("+sku+") ERROR: billing is NOT supported! ");
        	}
        }
    }
    
    public void setCallback( AmazonAppstoreQueue.Callback callback ) { 
    	queue.setCallback( callback );
    }
    

    /**
     * Builds a record from the response with no offset; equals ignores offsets, so this is true
     * when the stored record for the current user has the same user ID, receipt tokens and revoked
     * SKUs in the same order.
     */
    private boolean isProcessedResponse( final PurchaseUpdatesResponse response ) {
        PersistUpdate updatedResponse = updates.get( userId );
        PersistUpdate currentResponse       = new PersistUpdate( null, response );
        return (updatedResponse != null) && updatedResponse.equals( currentResponse );
    }
    
    
    /**
     * Stored per user: the offset to resume updates from and a fingerprint of one update page;
     * load uses the no-argument constructor and then fills it through onLoad.
     */
    public class PersistUpdate {
            public Offset offset;
            private String     userId;
            private String[]   receiptTokens;
            private String[]   revokedTokens;
            
            
            public PersistUpdate() {
            }

            public PersistUpdate( Offset offset, PurchaseUpdatesResponse updates ) {
                this.offset = offset;
                if ( updates != null ) {
                    final Set<Receipt> receipts = updates.getReceipts();
                    final int size = receipts.size();
                    
                    final Receipt[] receiptArray = receipts.toArray( new Receipt[size] );
                    receiptTokens = new String[size];
                    for ( int k = 0; k < size; ++k ) {
                        // Each token joins SKU, purchase token and item type with no separator, so
                        // a receipt whose token changes gives a different fingerprint.
                        receiptTokens[k] = receiptArray[k].getSku() + receiptArray[k].getPurchaseToken() + receiptArray[k].getItemType();
                    }
                    
                    final Set<String> revokes = updates.getRevokedSkus(); 
                    revokedTokens = revokes.toArray( new String[ revokes.size()] );                    
                    
                    userId = updates.getUserId();
                }
            }
            
            
            @Override
            public boolean equals( final Object obj ) {
                PersistUpdate update = (PersistUpdate) obj;
                return userId.equals( update.userId ) && Arrays.equals(receiptTokens, update.receiptTokens) && Arrays.equals(revokedTokens, update.revokedTokens);
            }
            
            /**
             * Reads fields in the order onSave writes them: the offset's string form, the user ID,
             * then the two length-prefixed arrays.
             */
            public void onLoad( final DataInputStream input ) throws Exception {
                Log.d("AmazonAppstoreObserver.PersistUpdateResponse", "onLoad()");
                offset = Offset.fromString( input.readUTF() );
                userId = input.readUTF();
                receiptTokens = loadArrayString( input );
                revokedTokens = loadArrayString( input );
            }

            public void onSave( final DataOutputStream output ) throws Exception {
                Log.d("AmazonAppstoreObserver.PersistUpdateResponse", "onSave(): " + userId );
                output.writeUTF( offset.toString() );
                output.writeUTF( userId );
                saveArrayString( output, receiptTokens );
                saveArrayString( output, revokedTokens );
            }
    }
    
    
	/**
	 * Returns null on any failure to open or decode the URL, since every exception is swallowed.
	 */
	private Bitmap loadImageFromUrl( final String url ) {
		Bitmap img = null;
		try {
			img = BitmapFactory.decodeStream(new URL(url).openStream());
		} catch ( Exception e ) { }
		return img;
		
	}
	
    
    
    /**
     * Reads the count written by save, then that many key and record pairs into updates. A missing
     * or unreadable file leaves updates as it was, and records read before a failure stay in the
     * table.
     */
    public void load() {
    	final FileInputStream input;
         DataInputStream data  = null;      
         try {                 
             input = HCApplication.getInstance().openFileInput( RMS_NAME );
             try {
                 data = new DataInputStream( input );
                 try {             
                	 final int n = data.readInt();
                	 
                	 Log.d( "AmazonAppstoreObserver", "load(): n = " + n );
                	 
                	 for ( int i = 0; i < n; ++i ) {
                		 final String key = data.readUTF();
                		 final PersistUpdate item = new PersistUpdate();
                		 item.onLoad( data );
                		 
                		 updates.put( key, item );                		 
                	 }
                 } catch ( Exception e ) {
                     Log.d( "AmazonAppstoreObserver", "RECORDS" );
                 } finally {
                     try {
                         data.close();
                     } catch ( Exception e ) { }
                     try {
                         input.close();
                     } catch ( Exception e ) { }
                 }
             } catch ( Exception e ) {
                 Log.d( "AmazonAppstoreObserver", "RECORDS" );
                 try {
                     input.close();
                 } catch ( Exception er ) { }            
             }        
         } catch ( Exception e ) {
             Log.d( "AmazonAppstoreObserver", "RECORDS" );            
         }
    }
    
    
    
    /**
     * Serializes into memory and opens the file only after the whole table is written, so an
     * exception while serializing leaves the previous file in place. Layout: an int count, then
     * per entry the UTF user ID key followed by the record's onSave fields; errors are swallowed.
     */
    public void save() {
        
        final ByteArrayOutputStream   output = new ByteArrayOutputStream();
        final DataOutputStream data   = new DataOutputStream( output );
        
        FileOutputStream  file   = null;
        byte[]       buffer = null;
        try {                 
            Log.d("AmazonAppstoreObserver", "save(): updates.size() = " + updates.size() );
            
            data.writeInt( updates.size() );
            for ( final String key : updates.keySet() ) {
            	data.writeUTF( key );
            	updates.get( key ).onSave( data );            	 
            }
            
            buffer = output.toByteArray();
            file   = HCApplication.getInstance().openFileOutput( RMS_NAME, Context.MODE_PRIVATE );
            file.write( buffer );            
        } catch ( Exception e ) {
        } finally {
            try {
                data.close();
            } catch ( Exception er ) { }        
            try {
                output.close();
            } catch ( Exception er ) { }        
            try {
                // file is still null if serialization failed; the exception from closing it is
                // caught like the others.
                file.close();
            } catch ( Exception er ) { }        
        }
    }
    
    

    
    /**
     * Posts the dismiss to the UI thread and returns without waiting for it to run.
     */
    private final void hideDialog( final Dialog dialog ) {
        if ( dialog != null ) {
            HCApplication.getInstance().runOnUiThread( new Runnable() {
                
                @Override
                public void run() {
                    dialog.dismiss();
                }
            } );
            Thread.yield();
        }
    }
    
    
    
    /**
     * Builds and shows a dialog on the UI thread and blocks the caller until that runnable has
     * finished; the one-element array lets the runnable hand the dialog back.
     */
    final Dialog showDialog( final int type, final Object... params ) {
        final Dialog[]  dialog = new Dialog[1];
                
        waitDialogInit = true;
                
        HCApplication.getInstance().runOnUiThread( new Runnable() {
            
            public void run() {
            	try {
	            	String message = "No message";
	                switch ( type ) {
	                    case DIALOG_AMAZON_MESSAGE:
	                    	
	                    	// params[0] is the title, params[1] an icon URL loaded here, params[2]
	                    	// the button text and params[3] the message.
	                    	Bitmap icon = loadImageFromUrl( (String)params[1]  );
	                        dialog[0] = new AlertDialog.Builder( HCApplication.getInstance() )
	                        .setTitle( (String)params[0] )
	                        .setMessage( (String)params[3] )
	                        .setIcon( new BitmapDrawable( icon ) )
	                        .setNegativeButton( (String)params[2], new DialogInterface.OnClickListener() {
	                            
	                            @Override
	                            public void onClick( final DialogInterface dlgi, final int which ) {
	                            	 dialog[0].cancel();
	                            }
	                        } ).create();
	                        message = "";
	                        break;
	                        
	                    case DIALOG_AMAZON_PURCHASE:                                               
	                        message = "Wait GOOGLE PAY";
	                        break;
	                        
	                    // No break: the waiting type falls into default with its "Please wait"
	                    // message, and any unlisted type reaches default with "No message".
	                    case DIALOG_AMAZON_WAITING:
	                        message = "Please wait";
	                    default:
	                        dialog[0] = new ProgressDialog( HCApplication.getInstance() ) {
	                            @Override
	                            public void onBackPressed() {
	                                HCApplication.getInstance().runOnUiThread( new Runnable() {
	                                    
	                                    @Override
	                                    public void run() {
	                                        dismiss();
	                                    }
	                                } );
	                                
	                            }
	                        };
	                        ( (ProgressDialog) ( dialog[0] ) ).setMessage( message );
	                        break;
	                }
	                										
					// Only the message type builds an AlertDialog; every other type is treated as
					// a ProgressDialog here.
					if ( type != DIALOG_AMAZON_MESSAGE )
					{
						( (ProgressDialog) ( dialog[0] ) ).setProgressStyle( ProgressDialog.STYLE_SPINNER );
						( (ProgressDialog) ( dialog[0] ) ).setIndeterminate( true );
					}                                       
					dialog[0].setCancelable( false ); 
					dialog[0].show();                                       
            	} finally {
            		waitDialogInit = false;
            	}
            }
        } );
        
        // The caller then polls through Const.sleep(15) until the runnable's finally clears
        // waitDialogInit, which also happens when building the dialog throws, so the wait ends
        // either way.
        Thread.yield();
        
        while ( waitDialogInit ) Const.sleep(15);
        return dialog[0];
    }

   

    
    
    
    /**
     * Reads an int length and then that many UTF strings, the layout saveArrayString writes.
     */
    String[] loadArrayString( final DataInputStream input ) throws Exception {
        final String[] data = new String[ input.readInt() ];
        Log.d("AmazonAppstoreObserver", "loadArrayString(): length = " + data.length );      
        
        for ( int i = 0; i < data.length; ++i ) {
            data[i] =  input.readUTF();
            Log.d("AmazonAppstoreObserver", "loadArrayString(): item = " + data[i] );
        }
        
        return data;
    }
    
    /**
     * Writes the length and then each string with writeUTF; data must be non-null.
     */
    void saveArrayString( final DataOutputStream output, final String[] data ) throws Exception {     
        final int length = data.length;        
        output.writeInt( length );        
        Log.d("AmazonAppstoreObserver", "saveArrayString(): length = " + length );
        for ( int i = 0; i < length; ++i ) {
            Log.d("AmazonAppstoreObserver", "saveArrayString(): item = " + data[i] );
            output.writeUTF( data[i] );
        }
    }
    
  
}
