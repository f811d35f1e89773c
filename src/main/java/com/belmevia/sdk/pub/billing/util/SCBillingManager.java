/*
 * Wraps an IabHelper in a process-wide singleton that sets up in-app billing, launches purchases
 * and settles their results. A purchase starts in doPayment, which passes the amount as the
 * developer payload. The result comes back through handleActivityResult to
 * DefaultPurchaseFinishedListener, which on success calls finshPurchase on a new thread.
 * finshPurchase asks SCCoreFacade to add credit on the server for the payload amount and consumes
 * the purchase only when that succeeds. Outcomes are announced as SCPurchaseEvent posts on the
 * default EventBus, and init must run before the purchase, query and consume methods, since they
 * all go through _helper.
 */
package com.belmevia.sdk.pub.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.pub.common.SCCurrency;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.C2callConfig;
import com.belmevia.sdk.pub.eventbus.events.SCPurchaseEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SCBillingManager {

	private static final String				TAG	= "BillingManager";

	/**
	 * Default request code for the purchase flow, used by doPayment(activity, sku, amount).
	 */
	public static final int					REQUST_CODE	= 10001;

	/**
	 * Created eagerly when the class loads; the private constructor leaves instance() as the only
	 * way to reach it.
	 */
	private static SCBillingManager			__instance	= new SCBillingManager();
	/**
	 * Null until init runs; isInitialized only checks this field.
	 */
	private IabHelper						_helper;
	/**
	 * Currency sent with each server credit request; it starts as dollars and setCurrency can only
	 * replace it with a real currency.
	 */
	private SCCurrency						_currency	= SCCurrency.Dollar;

	/**
	 * Callback for the asynchronous consume started by QueryInventoryFinishedListener; it posts an
	 * SCPurchaseEvent whose success flag mirrors the consume result, whether the consume failed or
	 * not.
	 */
	IabHelper.OnConsumeFinishedListener _consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Ln.d("BillingManager", "BillingManager.OnConsumeFinishedListener() - result: " + result + ", purchase: " + purchase);
			if(!result.isSuccess()) {
				Log.e(TAG, "* * * Error: BillingManager.OnConsumeFinishedListener() - result: " + result);
			}
			EventBus.getDefault().post(new SCPurchaseEvent(purchase, result.isSuccess()));
		}
	};
			
	public static SCBillingManager instance() {
		return __instance;
	}

	private SCBillingManager() {

	}
	/**
	 * Null and SCCurrency.None are ignored, so the previous currency stays in effect.
	 */
	public void setCurrency(SCCurrency currency) {
		if(currency != null && currency != SCCurrency.None) {
			_currency = currency;
		}
	}
	/**
	 * The context argument is not used; the helper is built from C2CallSdk.context(). Setup
	 * finishes asynchronously, and listener, if given, receives the setup result whether setup
	 * succeeded or failed.
	 */
	public void init(final Context context, final IInitListener listener) {
		Ln.d(TAG, "BillingManager.init()");

		String base64EncodedPublicKey = C2CallSdk.context().getString(R.string.sc_app_public_key);
		if(base64EncodedPublicKey == null) {
			Ln.d(TAG, "BillingManager.init() - no public application key found.");
			return;
		}

		// The helper is stored before setup completes, so isInitialized turns true right away, not
		// when setup succeeds.
		_helper = new IabHelper(C2CallSdk.context(), base64EncodedPublicKey);
		_helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

			public void onIabSetupFinished(IabResult result) {

				if (!result.isSuccess()) {
					Ln.d(TAG, "In-app Billing setup fabillliled: " + result);
				} else {
					Ln.d(TAG, "In-app Billing is set up OK");
				}

				if(listener != null) {
					listener.onInitialized(result);
				}
			}
		});
		Ln.d(TAG, "BillingManager.init() - done");
	}

	public void init(Context context) {
		init(context, null);
	}

	public boolean isInitialized() {
		return _helper != null;
	}

	public void doPayment(final Activity activity, final String sku, int amount) {
		doPayment(activity, REQUST_CODE, sku, amount);
	}

	/**
	 * The integer amount becomes the developer payload as decimal text, e.g. 500 becomes "500",
	 * which finshPurchase later parses back to 500 as the credit value.
	 */
	public void doPayment(final Activity activity, final int REQUST_CODE, final String sku, int amount) {

		doPayment(activity, REQUST_CODE, sku, amount+"", new DefaultPurchaseFinishedListener());
	}


	public void doPayment(final Activity activity, final int requestCode, final String sku, String extraData, 
			IabHelper.OnIabPurchaseFinishedListener listener) {
		Ln.d(TAG, "BillingManager.doPayment() - sku: %s, extraData: %s, listener: %s", sku, extraData, listener);

		_helper.launchPurchaseFlow(activity, sku, requestCode, listener, extraData);
	}
	
	/**
	 * Needs init to have run, since _helper is used directly; returns the helper's answer on
	 * whether this activity result belonged to the billing flow.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		Ln.d(TAG, "BillingManager.handleActivityResult()... - request: %d, result: %d", requestCode, resultCode);

		return _helper.handleActivityResult(requestCode, resultCode, data);
	}

	public Inventory queryInventory() throws IabException {
		return queryInventory(true, null);
	}
	/**
	 * Synchronous query; queryDetails and moreSkus go to the helper unchanged, and IabException
	 * reaches the caller.
	 */
	public Inventory queryInventory(boolean queryDetails, List<String> moreSkus) throws IabException {
		Ln.d(TAG, "BillingManager.queryInventory()...");
		Inventory inventory = _helper.queryInventory(queryDetails, moreSkus);
		Ln.d(TAG, "BillingManager.queryInventory()... - done");
		return inventory;
	}

	/**
	 * Runs unthreaded finshPurchase on each owned purchase in turn on the calling thread, so this
	 * blocks until every server credit call returns. An exception from one purchase is printed and
	 * the loop moves on, while a failed inventory query skips the loop entirely.
	 */
	public List<Purchase> finishOpenPurchases() {
		Ln.d(TAG, "BillingManager.finishOpenPurchases()...");
		List<Purchase> result = new ArrayList<Purchase>();
		try {
			Inventory inventory = queryInventory();
			Ln.d(TAG, "BillingManager.finishOpenPurchases() - inventory: %s", inventory);
			List<Purchase> purchases = inventory.getAllPurchases();

			for (Purchase p : purchases) {
				Ln.d(TAG, "SCBillingManager.finishOpenPurchases() - processing purchase: %s", p);
				try {
					finshPurchase(p, false);
				}catch(Exception ex) {
					ex.printStackTrace();
				}finally{
					Ln.d(TAG, "SCBillingManager.finishOpenPurchases() - processing purchase done");
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		Ln.d(TAG, "BillingManager.finishOpenPurchases()... - done");
		return result;
	}
	/**
	 * Consumes each owned purchase without asking the server for credit; each successful
	 * consumeItem posts a success event, and one failing purchase does not stop the rest.
	 */
	public List<Purchase> consumeOpenPurchases() {
		Ln.d(TAG, "BillingManager.consumeOpenPurchases()...");
		List<Purchase> result = new ArrayList<Purchase>();
		try {
			Inventory inventory = queryInventory();
			Ln.d(TAG, "BillingManager.consumeOpenPurchases() - inventory: %s", inventory);
			List<Purchase> purchases = inventory.getAllPurchases();

			for (Purchase p : purchases) {
				Ln.d(TAG, "SCBillingManager.consumeOpenPurchases() - processing purchase: %s", p);
				try {
					consumeItem(p);
				}catch(Exception ex) {
					ex.printStackTrace();
				}finally{
					Ln.d(TAG, "SCBillingManager.consumeOpenPurchases() - processing purchase done");
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		Ln.d(TAG, "BillingManager.finishOpenPurchases()... - done");
		return result;
	}
	/**
	 * Posts to the main looper, where an asynchronous inventory query runs;
	 * QueryInventoryFinishedListener then consumes the owned purchase of this sku, if there is
	 * one, and _consumeFinishedListener reports it. This method returns before any of that
	 * happens.
	 */
	public void consumeItem(final String sku) {
		Ln.d(TAG, "BillingManager.consumeItem() - sku: %s", sku);
		new Handler(C2CallSdk.context().getMainLooper()).post(new Runnable() {
			
			@Override
			public void run() {
				_helper.queryInventoryAsync(new QueryInventoryFinishedListener(sku));				
			}
		});
	}
	/**
	 * Consumes synchronously; if consume throws IabException no event is posted, otherwise a
	 * success event follows.
	 */
	public void consumeItem(final Purchase purchase) throws IabException {
		Ln.d(TAG, "BillingManager.consumeItem() - purchase: %s", purchase);
		_helper.consume(purchase);
		EventBus.getDefault().post(new SCPurchaseEvent(purchase, true));
	}

	private void onPaymentSuccess(Purchase purchase) {
		Ln.d(TAG, "BillingManager.onPaymeantSuccess() - purchase: " + purchase);
		finshPurchase(purchase, true);
	}
	
	/**
	 * When the config flag sc_test_billing_fail is set, the server credit step is skipped and the
	 * purchase is treated as failed.
	 */
	public void finshPurchase(Purchase p, boolean threaded) {
		boolean testmode = C2callConfig.getBool("sc_test_billing_fail");
		finshPurchase(p, threaded, testmode);
	}
	/**
	 * key and serviceEmail are read on the calling thread; if either read throws, the outer catch
	 * posts a failure event and the runnable never runs.
	 */
	private void finshPurchase(final Purchase p, final boolean threaded, final boolean testmode) {
		Ln.d(TAG, "BillingManager.finshPurchase() - test: %b, purchase: ", testmode, p);
		try {
			final String key = getP12();
			final String serviceEmail = C2CallSdk.context().getString(R.string.sc_oauth2_service_account); 
			
			Runnable r = new Runnable() {

				@Override
				public void run() {
					try {
						String payload = p.getDeveloperPayload();
						// With no payload there is no amount to credit, so the purchase is
						// consumed anyway: consumeItem posts a success event, and then a failure
						// event follows for the same purchase.
						if(StringExtra2.isEmpty(payload)) {
							Ln.w("fc_tmp", "* * * Warning: SCBillingManager.finshPurchase() - payload is empty for purchase: %s", p);
							consumeItem(p);
							EventBus.getDefault().post(new SCPurchaseEvent(p, false));
						}else {
							// A payload that is not a plain integer throws NumberFormatException
							// here, which the inner catch prints without consuming and without
							// posting any event.
							int value = Integer.parseInt(payload);								
							
							String debug = String.format("BillingManager.finshPurchase() - addCreditGooglePlay... - amount: %d, currency: %s, serviceEmail: %s, orderId: %s << end", value, _currency, serviceEmail, p.getOrderId());
							
							Ln.d(TAG, debug);

							// In test mode ok is forced to false without contacting the server.
							boolean ok = testmode == false ? SCCoreFacade.instance().addCreditGooglePlay(value, _currency, 
									p.getSku(), serviceEmail, p.getOrderId(), p.getToken(), key) : false;
							Ln.d(TAG, "BillingManager.finshPurchase() - addCreditGooglePlay... - success: " + ok);
							// Only a confirmed server credit consumes the purchase; on failure it
							// stays owned, so it appears again in the inventory that
							// finishOpenPurchases walks.
							if(ok) {
								consumeItem(p);
							}else {
								Ln.w(TAG, "* * * Waring: (ignored) BillingManager.finshPurchase() - addCreditGooglePlay... - add credit on server failed");
								EventBus.getDefault().post(new SCPurchaseEvent(p, false));
							}
							if(threaded) {
								Ln.d(TAG, "BillingManager.finshPurchase() - done.");							
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			};
			// When threaded, the work runs on a new thread and this returns at once; otherwise the
			// credit call and the consume finish in the caller's thread before this returns.
			if(threaded) {
				Thread t = new Thread(r);
				t.start();
			}else {
				r.run();
				Ln.d(TAG, "BillingManager.finshPurchase() - done.");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			EventBus.getDefault().post(new SCPurchaseEvent(p, false));

		}
	}
	
	/**
	 * Returns the bytes of the asset sc_google_service_account.p12 as Base64 text without line
	 * breaks, or null when opening or reading fails; the stream is closed whenever it was opened.
	 */
	public String getP12() {
		InputStream is = null;
		try {
			is = C2CallSdk.context().getAssets().open("sc_google_service_account.p12");
			byte[] raw = getBytes(is);
			String result = Base64.encodeToString(raw, Base64.NO_WRAP);					
			return result;
		}catch(Exception ex) {
			ex.printStackTrace();
		}finally{
			if(is != null) {
				try {
					is.close();
				}catch(IOException ex2) {
					ex2.printStackTrace();
				}
			}
		}
		return null;
	}
	
	/**
	 * Fills a receipt from the purchase and the service account values; if updateToken fails, the
	 * receipt's token stays null.
	 */
	public SCBillingReceipt getBillingReceipt(Purchase purchase) {
		SCBillingReceipt receipt = new SCBillingReceipt();
		receipt.orderid = purchase.getOrderId();
		receipt.prvkey = getP12();
		receipt.receipt = purchase.getToken();
		receipt.serviceEmail = C2CallSdk.context().getString(R.string.sc_oauth2_service_account);
		receipt.sku = purchase.getSku();
		receipt.updateToken();
		return receipt;
	}
	public static interface IInitListener {
		public void onInitialized(IabResult result);
	}

	/**
	 * Success hands the purchase to onPaymentSuccess, which runs finshPurchase on a new thread; a
	 * failure only posts a failure event.
	 */
	public static class DefaultPurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener {
		
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Ln.d(TAG, "BillingManager.OnIabPurchaseFinishedListener() - result: " + result + ", purchase: " + purchase);			
			
			if(result.isFailure()) {
				Log.e(TAG, "* * * Error: BillingManager.OnIabPurchaseFinishedListener() - result: " + result);
				EventBus.getDefault().post(new SCPurchaseEvent(purchase, false));
			}else {
				instance().onPaymentSuccess(purchase);
			}
		}
	};
	
	/**
	 * Inner, non-static class so it can reach _helper and _consumeFinishedListener; it holds the
	 * sku that consumeItem(String) is looking for.
	 */
	private class QueryInventoryFinishedListener implements IabHelper.QueryInventoryFinishedListener {
		
		private String _sku;
		
		public QueryInventoryFinishedListener(String sku) {
			_sku = sku;
		}
		
		
		@Override
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			Ln.d(TAG, "BillingManager.QueryInventoryFinishedListener() - result: " + result + ", inventory: " + inventory);
			// A failed query or a sku with no owned purchase is only logged; no event is posted in
			// either case.
			if(result.isFailure()) {
				Log.e(TAG, "* * * Error: BillingManager.QueryInventoryFinishedListener() - result: " + result);				
			}else if(inventory.getPurchase(_sku) == null) {
				Ln.w(TAG,"* * * Warning: BillingManager.purchase not found: %s", _sku);				

			}else {
				_helper.consumeAsync(inventory.getPurchase(_sku), _consumeFinishedListener);		
			}
			
		}
	};

	/**
	 * Reads the stream to its end into one array. A ByteArrayInputStream is read in a single call
	 * sized by available(); any other stream is copied in 1024-byte chunks, e.g. 2500 bytes arrive
	 * as reads of 1024, 1024 and 452 before read returns -1, giving a 2500-byte array. The stream
	 * is not closed here.
	 */
	public static byte[] getBytes(InputStream is) throws IOException {

	    int len;
	    int size = 1024;
	    byte[] buf;

	    if (is instanceof ByteArrayInputStream) {
	      size = is.available();
	      buf = new byte[size];
	      len = is.read(buf, 0, size);
	    } else {
	      ByteArrayOutputStream bos = new ByteArrayOutputStream();
	      buf = new byte[size];
	      while ((len = is.read(buf, 0, size)) != -1)
	        bos.write(buf, 0, len);
	      buf = bos.toByteArray();
	    }
	    return buf;
	  }	
}
