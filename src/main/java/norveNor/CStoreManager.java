/*
 * Connects a native game layer to Google Play in-app billing through an IabHelper and reports each
 * outcome back through the native callbacks, tagged with the instance number given to the
 * constructor. The constructor, BuyRequest and RestoreRequest all run their work on the UI thread.
 * Once setup succeeds, the inventory is queried and leftover consumables whose payload matches
 * DEVELOPER_PAYLOAD are consumed. A purchase result comes back through handleActivityResult under
 * RC_REQUEST and then reaches mPurchaseFinishedListener, which consumes consumables before
 * reporting them and reports premium items at once. mHelper is assigned only inside the
 * constructor's UI-thread task, so the request methods need that task to have run first.
 */
package norveNor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.billing.IabHelper;
import com.billing.IabResult;
import com.billing.Inventory;
import com.billing.Purchase;

import java.util.ArrayList;
import java.util.List;

public class CStoreManager implements IActivityResultHandler{

	/////////////////////////product ids
	static final String[] premium_skus = {
		"unlock_key1",
		"unlock_key2",
		"unlock_key3",
		"sfx_dog_sounds",
		"sfx_cat_sounds",
		"sfx_pig_sounds",
		"sfx_saxophone",
		"sfx_drum",
		"sfx_handbell",
		"sfx_harp",
		"sfx_pipe_organ",
		"sfx_flute",
		"sfx_erhu",
	};

	/**
	 * Only these SKUs are consumed by the startup inventory sweep, but isConsumable treats every
	 * SKU outside premium_skus as consumable.
	 */
	static final String[] consumable_skus = {
		"gaugemax_10",
		"gaugemax_1",
		"gaugemax_3",
		"gaugemax_5",
		"time_10",
		"time_1",
		"time_3",
		"time_5",
		"life_10",
		"life_1",
		"life_3",
		"life_5",
		"maximumup_1",
		"move_1",
		"move_10",
		"move_3",
		"move_5",
		"skill_ticket",
	};

	/**
	 * Stores the instance number and defers registration and billing setup to the UI thread, so
	 * the constructor returns before mHelper exists.
	 */
	public CStoreManager(int inst){
		mInstance = inst;
		dqActivity.activityRef.get().runOnUiThread(new Runnable(){
			@Override
			public void run() {

				// Register on the activity.
				dqActivity.activityRef.get().AddActivityResultHandler(CStoreManager.this);

				// IabHelper takes this base64 public key for its purchase signature checks.
				String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAs6pUQWsVf+nHgEYMwUF66Zn80aWh0n7UcAFJhtTQ+f2KC5+6QqZaSZKuGhbqn/U1K52jrQUOkNs6dRUPwVumHoGBg28MZjhjTJS8ATa/gfFxbnx7zX1t3GAB8pSKLgt7xGxshFli2jmEE0kYV0iXQIKpPlzOc/HRCRPLfpIUiiNM4J3VWFBqs33JAY15zOh0uUNVkucutkEZqEIFrSzfylq8pHNoxcJgxNdvpUiDoz1R/ovbN4oD67M7Kjg3izerJ5ENQWrSA8du2tCjMzz1B0pUK/a6ONFNbzQHfqg6DJe/9CrdSBZIW6evSskMVdh1IRMpi9khBdTbZR/UALtPOQIDAQAB";

				mHelper = new IabHelper(dqActivity.activityRef.get(), base64EncodedPublicKey);

				mHelper.enableDebugLogging(false);

				// Setup is asynchronous, and mOnInit records whether it succeeded so finalize
				// knows whether dispose is needed.
				mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					public void onIabSetupFinished(IabResult result) {
						if (!result.isSuccess()) {
							// Oh noes, there was a problem.
							mOnInit = false;
							dqActivity.Log.e("norveNor", "Problem setting up in-app billing:" + result);
							return;
						}else{
							// Starts the inventory query, whose listener consumes and reports
							// owned consumables left over from earlier sessions.
							mOnInit = true;
							//start query inventory
							mHelper.queryInventoryAsync(mGotInventoryListener);
						}
					}

				});
			}
		});
	}

	/**
	 * On garbage collection this disposes the helper only if setup succeeded; the finally block
	 * unregisters from the activity even if dispose or the superclass finalizer throws.
	 */
	@Override
	protected void finalize(){
		try{
			if(mOnInit){
				mHelper.dispose();
			}
			super.finalize();
		}catch (Throwable t)
		{
			t.printStackTrace();
		}
		finally {
			dqActivity.activityRef.get().RemoveActivityResultHandler(this);
		}

	}

	///////////////////////////// Activity handler
	@Override
	public boolean handleActivityResult(int reqcode, int result, Intent intent) {
		// Only results carrying RC_REQUEST are passed to the helper; false tells the caller this
		// handler did not take the result.
		if(reqcode == RC_REQUEST)
			return mHelper.handleActivityResult(reqcode, result, intent);
		else
			return false;
	}



	///////////////////////////// purchasing & restore
	public void BuyRequest(String id, String payload){
		// Copied into a final local so the anonymous Runnable can read it.
		final String fid = id;
		// The payload argument is not used: mPayload is always set to DEVELOPER_PAYLOAD, which
		// verifyDeveloperPayload later compares against, and mSku is overwritten on each call.
		dqActivity.activityRef.get().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				//hardcoded for check
				mPayload = DEVELOPER_PAYLOAD;

				mSku = fid;
				dqActivity.Log.i("norveNor", "Launch purchase flow : " + mSku);
				// We will be notified of completion via mPurchaseFinishedListener
				//get request to gl thread
				onPurchasing(mInstance);
				// onPurchasing has already been sent to native code before the flow starts; the
				// outcome arrives through handleActivityResult and mPurchaseFinishedListener.
				mHelper.launchPurchaseFlow(dqActivity.activityRef.get(), mSku, RC_REQUEST,
						mPurchaseFinishedListener, mPayload);
			}
		});
	}

	/**
	 * Re-queries the inventory and sends one onPurchaseRestored per owned premium SKU whose
	 * payload matches, then onRestoreFinished; consumables are never reported here, and a failed
	 * query sends only onRestoreFailed.
	 */
	public void RestoreRequest(){
		dqActivity.activityRef.get().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dqActivity.Log.i("norveNor", "Launch restore flow");
				mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener(){
					@Override
					public void onQueryInventoryFinished(IabResult result,
							Inventory inventory) {

						dqActivity.Log.i("norveNor", "Query Inventory finished");
						// Is it a failure?
						if (result.isFailure()) {
							dqActivity.Log.e("norveNor", "Failed to query inventory:" + result);
							//request back
							onRestoreFailed(mInstance);
							return;
						}else{
							// update the UI 
							List<Purchase> mrestore = new ArrayList<Purchase>();
							for (int i = 0; i < premium_skus.length; i++) {
								if (inventory.hasPurchase(premium_skus[i])) {
									Purchase purchase = inventory.getPurchase(premium_skus[i]);
									if (purchase != null &&
												verifyDeveloperPayload(purchase)){
										dqActivity.Log.i("norveNor","Purchase Restored : " + purchase.getSku());
										mrestore.add(purchase);
										//request back for verification
										onPurchaseRestored(mInstance, purchase.getSku());
									}
								}
							}
							// mrestore is only logged; the native side has already received each
							// SKU individually.
							dqActivity.Log.i("norveNor", "Restore finished : " + mrestore.toString());
							//request back
							onRestoreFinished(mInstance);
							return;
						}
					}
				});
			}

		});
	}
	///////////////////////////// IAB billing handler
	static final String DEVELOPER_PAYLOAD = "wind-puzzle.tms";
	static final String PURCHASE_TEST = "android.test.purchased";
	/**
	 * launchPurchaseFlow and handleActivityResult must use the same value, or purchase results
	 * never reach the helper.
	 */
	static final int RC_REQUEST = 10001; // arbitrary request code for the purchase
	boolean mOnInit = false;
	IabHelper mHelper;
	String mSku;
	String mPayload;

	/**
	 * Builds a one-button alert on the activity; the empty click handler leaves the button with
	 * only the dialog's default dismissal.
	 */
	void showdialog(String title, String msg, String OkLabel){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(dqActivity.activityRef.get());

		alertDialogBuilder.setTitle(title);
		alertDialogBuilder
		.setMessage(msg)
		.setPositiveButton(OkLabel,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();
	}
		// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// A failed query is only logged and produces no native callback.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			dqActivity.Log.i("norveNor", "Query Inventory finished");

			// Is it a failure?
			if (result.isFailure()) {
				dqActivity.Log.e("norveNor", "Failed to query inventory:" + result);
				return;
			}
			else{

				// Consume leftover consumables; the consume listener reports them back
				List<Purchase> mPurchases = new ArrayList<Purchase>();
				// For example, if gaugemax_3 and time_1 are owned with matching payloads, both go
				// into one consumeAsync batch, and each successful consumption later yields its
				// own onPurchased.
				for (int i = 0; i < consumable_skus.length; i++) {
					if (inventory.hasPurchase(consumable_skus[i])) {
						Purchase purchase = inventory.getPurchase(consumable_skus[i]);
						if (purchase != null &&
								verifyDeveloperPayload(purchase)){
							mPurchases.add(purchase);
						}
					}
				}
				// consumeAsync is called only when at least one purchase qualified.
				if(mPurchases.size()>0) mHelper.consumeAsync(mPurchases, mConsumeMultiFinishedListener);
				return;
			}
		}
	};	
	
	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {


			dqActivity.Log.i("norveNor", "Purchase finished : " + result + ", purchase:" + purchase);

			if (result.isFailure()) {
				// For an already-owned item, a consumable is consumed and reported after
				// consumption, while a premium item is reported straight away through onPurchased.
				if(result.getResponse() == 7) // item already owned
				{
					if(isConsumable(purchase)) {
						mHelper.consumeAsync(purchase, mConsumeFinishedListener);
					}else{
						//request back for verification
						onPurchased(mInstance, purchase.getSignature(), purchase.getOriginalJson(), 
										purchase.getToken(), purchase.getDeveloperPayload()); //just back to fullfill
					}
				}
				else{
					dqActivity.Log.e("norveNor", "Error purchasing : " + result);
					//request back to clean up thread status
					onPurchaseFailed(mInstance);
					return;
				}
			}else if (!verifyDeveloperPayload(purchase)) {
				dqActivity.Log.e("norveNor", "Error purchasing. Authenticity verification failed.");
				mHelper.consumeAsync(purchase, mErrorConsumeFinishedListener);
				//request back to clean up thread status
				onPurchaseFailed(mInstance);
				return;
			}
			else
			{
				dqActivity.Log.i("norveNor", "Purchasing Successful");
				// A consumable is reported only after consumption succeeds; if consumption fails,
				// no native callback follows.
				if(isConsumable(purchase))
				{
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				}else
				{	
					//request back for verification
					onPurchased(mInstance, purchase.getSignature(), purchase.getOriginalJson(), 
										purchase.getToken(), purchase.getDeveloperPayload()); //just back to fullfill
					return;
				}
			}
		}
	};
	/**
	 * Membership in premium_skus is the only test, so "sfx_harp" returns false while "move_1", or
	 * any SKU in neither list, returns true.
	 */
	boolean isConsumable(Purchase purchase)
	{
		for (int i = 0; i < premium_skus.length; i++) {
			if (purchase.getSku().equals(premium_skus[i])) {
				return false;
			}
		}
		return true;
	}
	/**
	 * Sends onPurchased only when consumption succeeds; a failure is logged and nothing else
	 * happens.
	 */
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
	        new IabHelper.OnConsumeFinishedListener() {
				@Override
				public void onConsumeFinished(Purchase purchase, IabResult result) {
					dqActivity.Log.i("norveNor", "Consumption finished. Purchase:" + purchase + ", result " + result);
					
					if (result.isSuccess()) {
						dqActivity.Log.i("norveNor", "Comnsumption successful.");
						//request back for verification
						onPurchased(mInstance, purchase.getSignature(), purchase.getOriginalJson(), 
											purchase.getToken(), purchase.getDeveloperPayload()); //just back to fullfill
						return;
					}
				}
			};

	/**
	 * Pairs result.get(i) with purchase.get(i), so each successful item in the batch gets its own
	 * onPurchased and failed ones are skipped.
	 */
	IabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener =
	        new IabHelper.OnConsumeMultiFinishedListener() {
				@Override
				public void onConsumeMultiFinished(List<Purchase> purchase, List<IabResult> result) {
					for(int i=0;i<purchase.size();i++){
						dqActivity.Log.i("norveNor", "Consumption finished. Purchase:" + purchase + ", result " + result);
						if (result.get(i).isSuccess()) {
							dqActivity.Log.i("norveNor", "Comnsumption successful.");
							//request back for verification
							onPurchased(mInstance, purchase.get(i).getSignature(), purchase.get(i).getOriginalJson(), 
								purchase.get(i).getToken(), purchase.get(i).getDeveloperPayload()); //just back to fullfill
						}
					}
				}
			};
	/**
	 * Used only for payload-mismatch purchases; it logs the outcome and never calls native code.
	 */
	IabHelper.OnConsumeFinishedListener mErrorConsumeFinishedListener =
	        new IabHelper.OnConsumeFinishedListener() {
				@Override
				public void onConsumeFinished(Purchase purchase, IabResult result) {
					dqActivity.Log.i("norveNor", "Error Consumption finished. Purchase:" + purchase + ", result " + result);
					if (result.isSuccess()) {
						dqActivity.Log.i("norveNor", "Comnsumption successful.");
						return;
					}
				}
			};
	/** Verifies the developer payload of a purchase. */
	boolean verifyDeveloperPayload(Purchase p) {
		// Requires exact, case-sensitive equality with DEVELOPER_PAYLOAD, so a purchase made with
		// any other payload is rejected.
		String payload = p.getDeveloperPayload();

		dqActivity.Log.i("norveNor", "verifyPayload return " + payload + " use " + DEVELOPER_PAYLOAD);
		return payload.equals(DEVELOPER_PAYLOAD);
	}

	// Cross-platform callbacks
	private native void onRestoreFailed(int inst);
	private native void onRestoreFinished(int inst);
	private native void onPurchaseRestored(int inst, String pid);
	/**
	 * Passes the purchase's signature, original JSON, token and payload back to native code for
	 * verification and fulfilment.
	 */
	private native void onPurchased(int inst, String sig, String ori, String token, String payload);
	private native void onPurchaseFailed(int inst);
	private native void onPurchasing(int inst);
	/**
	 * Set once by the constructor and sent as the first argument of every native callback.
	 */
	int mInstance;
	
}
