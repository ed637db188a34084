/*
 * Buffers billing events between the store side and the engine: addRequest and lookupRequest pair
 * a request id with its sku, addProduct queues a purchase result, and invokeCallback drains the
 * queue into the callback once setCallback has supplied one. The synchronized methods share the
 * callback and the queue under the instance lock. Results queued before the engine attaches are
 * delivered in arrival order the next time invokeCallback runs. save() and update() carry the
 * undelivered queue across a restart through one private app file.
 */
package com.jalrorel.abilling;

import android.content.Context;

import com.jalrorel.sdk.android.HCApplication;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Carries purchase results and product info to the engine's callback. Results wait while no
 * callback is set; save() keeps the waiting ones in a private file and update() hands them on
 * after a restart.
 */
public class AmazonAppstoreQueue {

	private static final String FILE_NAME = "abilling_queue";

	/**
	 * Implemented by the engine's billing extension, which hands it in.
	 */
	public interface Callback {
		void onPurchaseResult(String sku, int state, int result);

		/** products is null when no product info arrived. */
		void onProductsInfo(ProductInfo[] products);
	}

	public static class ProductInfo {
		public String sku;
		public String price;
		public String name;
		public String description;
	}

	private static class Product {
		final String sku;
		final int state;
		final int result;

		Product(String sku, int state, int result) {
			this.sku = sku;
			this.state = state;
			this.result = result;
		}
	}

	/**
	 * Maps a request id to the sku it was made for; lookupRequest removes the entry, so each id
	 * resolves once and a second lookup returns null.
	 */
	private final Hashtable<String, String> requests = new Hashtable<String, String>();
	private final Vector<Product> products = new Vector<Product>();
	private Callback callback = null;

	public void addRequest(String requestId, String sku) {
		requests.put(requestId, sku);
	}

	public String lookupRequest(String requestId) {
		return requests.remove(requestId);
	}

	public void addProduct(String sku, int state, int result) {
		products.addElement(new Product(sku, state, result));
	}

	public synchronized void setCallback(Callback callback) {
		this.callback = callback;
	}

	/**
	 * Hands the waiting results to the callback in the order they came and drops them.
	 */
	public synchronized void invokeCallback() {
		// With no callback set the loop does nothing, so results stay queued until a callback is
		// set and this method runs again.
		while (callback != null && !products.isEmpty()) {
			Product p = products.remove(0);
			callback.onPurchaseResult(p.sku, p.state, p.result);
		}
	}

	public synchronized void invokeProtuctsInfoCallback(ProductInfo[] productsInfo) {
		if (callback != null)
			callback.onProductsInfo(productsInfo);
	}

	/**
	 * Layout: an int count, then sku as UTF, state and result as ints for each waiting result.
	 * Errors are only logged.
	 */
	public synchronized void save() {
		try {
			DataOutputStream output = new DataOutputStream(HCApplication.getInstance().openFileOutput(FILE_NAME, Context.MODE_PRIVATE));
			try {
				// Writes the queue without clearing it; once everything has been delivered the
				// count is 0, so a later update() queues nothing.
				output.writeInt(products.size());
				for (Product p : products) {
					output.writeUTF(p.sku);
					output.writeInt(p.state);
					output.writeInt(p.result);
				}
			} finally {
				output.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads back what save() kept and hands it on. A missing file throws.
	 */
	public void update() throws Exception {
		DataInputStream input = new DataInputStream(HCApplication.getInstance().openFileInput(FILE_NAME));
		try {
			// A count of 0 or less reads no records; restored results are appended after any that
			// are already queued.
			for (int n = input.readInt(); n > 0; n--)
				addProduct(input.readUTF(), input.readInt(), input.readInt());
		} finally {
			input.close();
		}
		invokeCallback();
	}
}
