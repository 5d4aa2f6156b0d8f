/*
 * Sells coin packs through IabHelper and credits each order once its purchase has been consumed.
 * The constructor sets default prices and coin amounts, then starts setup asynchronously. On
 * success it queries the store for details of every SKU, replaces the default prices with the
 * store's prices and consumes any purchase still owned. purchase launches a flow tagged with a
 * fresh UUID and consumes the result when both the UUID and the SKU match. Every consume path ends
 * in the same listener, which credits coins only for order IDs that InAppPurchaseStore has not yet
 * recorded, so an order that reaches it twice is credited once.
 */
package com.talrira.billing;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.talrira.billing.util.IabHelper;
import com.talrira.billing.util.IabResult;
import com.talrira.billing.util.Inventory;
import com.talrira.billing.util.Purchase;
import com.talrira.game.InAppPurchaseStore;
import com.talrira.game.MainActivity;
import com.talrira.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingHandler {
	
	private static final String TAG = "fsbilling";
	
	private static final String IAP_0 = "ihatefish_coins0";
	private static final String IAP_1 = "ihatefish_coins1";
	private static final String IAP_2 = "ihatefish_coins2";
	private static final String IAP_3 = "ihatefish_coins3";
	private static final String IAP_4 = "ihatefish_coins4";
	private static final String IAP_5 = "ihatefish_coins5";
	
	private static String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAov+0+v9BmCA+tugY47ckNyR5NQ/9jUc/wzFEOfb8/cuAZ7OTu0LE356XfwE8vP6pCvpvn21YIBc7h7BZq6IGVHBta38IkVVeQgN0TYuuwX9WzHzhIChCJYxe6URYRsyt261hw+N6VU1+oK7AaDiz3PeLw4uaej3mxqAqYC/y7fqQhHWE1BLc3LAiMfjM6rR+S+xWnwXEn52SE2dgDLEx1KvwfroW0PrxWGOAomccYY3k4B0OLxtARNcsV9xTfi1qqJBL69tnM17PKHBLO17PF1dSymEnAyL0qt4uH/Rco29Ahv4PpchhnpVDXyN307VbPD4LqC+GrDuhJnV6ekCnJwIDAQAB";
	private IabHelper mIabHelper = null;
	/**
	 * Maps each SKU to the number of coins it credits; its key set also decides which SKUs are
	 * priced, queried, consumed and accepted from a purchase flow.
	 */
	private Map<String, Integer> mIaps = new HashMap<String, Integer>();
	private Context mContext = null;
	
	public BillingHandler(Context context) {
		mContext = context;
		
		// Default prices until the store reports localized ones
		MainActivity.setInAppItemPrice(IAP_0, "0.99");
		MainActivity.setInAppItemPrice(IAP_1, "2.49");
		MainActivity.setInAppItemPrice(IAP_2, "4.99");
		MainActivity.setInAppItemPrice(IAP_3, "7.99");
		MainActivity.setInAppItemPrice(IAP_4, "13.99");
		MainActivity.setInAppItemPrice(IAP_5, "21.99");
		
		// Each coin amount comes from MainActivity.getSettingInt, with the literal as its second
		// argument, for example "iap_coins0" with 9000 for IAP_0.
		mIaps.put(IAP_0, MainActivity.getSettingInt("iap_coins0", 9000));
		mIaps.put(IAP_1, MainActivity.getSettingInt("iap_coins1", 30000));
		mIaps.put(IAP_2, MainActivity.getSettingInt("iap_coins2", 85000));
		mIaps.put(IAP_3, MainActivity.getSettingInt("iap_coins3", 180000));
		mIaps.put(IAP_4, MainActivity.getSettingInt("iap_coins4", 400000));
		mIaps.put(IAP_5, MainActivity.getSettingInt("iap_coins5", 800000));
				
		mIabHelper = new IabHelper(context, base64EncodedPublicKey);
		// Setup finishes asynchronously, so prices stay at the defaults above until the inventory
		// query below returns; any exception inside this callback is only printed.
		mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
		{
			public void onIabSetupFinished(IabResult result) {
				try {
					if (!result.isSuccess() ) 
						Toast.makeText(mContext, "Unable to connect to Android market billing", Toast.LENGTH_SHORT).show();
					else {
						// Get product prices from server if possible, accurate prices for given currency and localized text				
						IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
						   public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
							   if (result.isFailure()) {
								   Log.d(TAG, "Failed to query IAP inventory: " + result.getMessage());
							   }
							   else {
								   for (String item : mIaps.keySet()) {
									   if (inventory.hasDetails(item)) {
										   // Keeps only the digits, dots and commas of the store's
										   // localized price, so "$4.99" becomes "4.99" and "4,99
										   // €" becomes "4,99".
										   String price = inventory.getSkuDetails(item).getPrice().replaceAll("[^0-9.,]", "");
										   Log.d(TAG, item + ": " + price);
										   MainActivity.setInAppItemPrice(item, price);
									   }
									   
									   // A purchase still owned at startup goes through the same
									   // consume listener and order-ID check as a fresh purchase.
									   if (inventory.hasPurchase(item))
										   consume(inventory.getPurchase(item));
								   }
							   }
						   }
						};
						
						List<String> items = new ArrayList<String>();
						items.addAll(mIaps.keySet());
						// Passing true asks for item details as well as purchases, and the
						// hasDetails and getSkuDetails calls above depend on those details.
						mIabHelper.queryInventoryAsync(true, items, mQueryFinishedListener);
					}
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}
	
	public IabHelper getHelper() {
		return mIabHelper;
	}
	
	/**
	 * Releases the helper and nulls it; consume and purchase dereference mIabHelper, so neither
	 * may be called after this.
	 */
	public void onDestroy() {
		if (mIabHelper != null)  {
			mIabHelper.dispose();
			mIabHelper = null;
		}
	}
	
	/**
	 * Consumes asynchronously; coins are credited only when the consume succeeds and the SKU is a
	 * key of mIaps.
	 */
	private void consume(Purchase purchase) {
		
		IabHelper.OnConsumeFinishedListener consumeListener = new IabHelper.OnConsumeFinishedListener() {
			@Override
			public void onConsumeFinished(Purchase purchase, IabResult result) {
				final String sku = purchase.getSku();
				if (result.isSuccess()) {
					if (mIaps.containsKey(sku)) {
						// The order ID is checked here and recorded after crediting, so the same
						// order reaching this listener from both the startup query and a purchase
						// flow is credited only once.
						if (!InAppPurchaseStore.isOrderProcessed(mContext, purchase.getOrderId()) || sku.equals("android.test.purchased")) {
							Log.d(TAG, "Processing order ID: " + purchase.getOrderId());
							InAppPurchaseStore.addCoins(mContext, mIaps.get(sku));
							// Each credited order also sets the ad-free flag, and its order ID is
							// recorded last, after the coins have been added.
							InAppPurchaseStore.setAdFree(mContext);
							InAppPurchaseStore.markAsProcessed(mContext, purchase.getOrderId());
						} else
							Log.d(TAG, "Order ID already processed: " + purchase.getOrderId());
					}
					else
						Log.d(TAG, "Internal error: IAP value not found");
				}
				else {
					Log.d(TAG, "Failed to consume: " + sku);
					Log.e(TAG, result.getMessage());
				}
			}
		};
		
		Log.d(TAG, "Consuming: " + purchase.getSku());
		mIabHelper.consumeAsync(purchase, consumeListener);	
	}
	
	public void purchase(Activity activity, String itemSku) {
		// A new UUID for each call is sent as the developer payload and compared when the flow
		// finishes, so a result carrying a different payload is never consumed.
		final String randomUuid = UUID.randomUUID().toString();
		IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
			public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
				Log.d(TAG, "onIabPurchaseFinished");
				if (result.isFailure()) {
					Log.d(TAG, "Failed to purchase: " + result.getMessage());
					return;
				}
				
				String developerPayload = purchase.getDeveloperPayload();
				if (developerPayload.equals(randomUuid)) {
					
					// Consumes only SKUs that are keys of mIaps; any other SKU is ignored without
					// a log line.
					for (String item : mIaps.keySet()) {
						if (purchase.getSku().equals(item)) {
							Log.d(TAG, "Purchased item: " + item);
							consume(purchase);
							break;
						}
					}	
					
				}
				else {
					Log.d(TAG, "UUID payload mismatch, failed to purchase: " + result.getMessage());
				}
			}
		};
		
		Log.d(TAG, "Starting purchase: " + itemSku);
		mIabHelper.launchPurchaseFlow(activity, itemSku, 10001, purchaseListener, randomUuid);
	}


}
