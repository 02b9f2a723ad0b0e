/*
 * Stand-in for the billing helper's purchase (com.billing; not served). The developer payload is
 * kept as the purchase flow was given it. This stand-in store holds no signing key, so the
 * signature is empty. See IabHelper.
 */
package com.billing;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Purchase {
	private final String mSku;
	private final String mDeveloperPayload;
	private final String mToken = UUID.randomUUID().toString();
	private final String mOriginalJson;

	Purchase(String sku, String developerPayload) {
		mSku = sku;
		mDeveloperPayload = developerPayload;
		try {
			mOriginalJson = new JSONObject().put("productId", sku).put("purchaseToken", mToken)
					.put("developerPayload", developerPayload).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getSku() {
		return mSku;
	}

	public String getSignature() {
		return "";
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getToken() {
		return mToken;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}
}
