/*
 * Stand-in for the Noah SDK (an ad and reward network; no registry serves it, and its servers are
 * not rebuilt). No network: it keeps the listeners it is given and answers connect, commit, setGUID,
 * getRewardView and showReviewDialog through them. It holds no offer, reward or banner unless a
 * test's own call to giveForTest gives it one. Only the members CNoahGlue calls.
 */
package jp.noahapps.sdk;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class Noah {
	public static final int STATUS_SUCCESS = 900;
	public static final int STATUS_FAILURE = 901;
	public static final int STATUS_NO_CONTENTS = 902;

	public interface OnConnectedListener {
		void onConnect(int status_code);
	}
	public interface OnCommittedListener {
		void onCommit(int status_code, String message);
	}
	public interface OnBannerListener {
		void onBanner(int status_code);
	}
	public interface OnGUIDListener {
		void onGUID(int status_code);
	}
	public interface OnRewardViewListener {
		void onRewardView(int status_code, View view);
	}
	public interface OnReviewListener {
		void onReview(int status_code);
	}

	private static OnConnectedListener sConnectedListener;
	private static OnCommittedListener sCommittedListener;
	private static OnBannerListener sBannerListener;
	private static OnGUIDListener sGUIDListener;
	private static OnRewardViewListener sRewardViewListener;
	private static OnReviewListener sReviewListener;
	private static Context sContext;
	private static boolean sOffer;
	private static boolean sNewOffer;
	private static int sRewardNum;
	private static boolean sBanner;

	/** A test's own call: what the network holds for this user. */
	public static void giveForTest(boolean offer, int rewardNum, boolean banner) {
		sOffer = offer;
		sNewOffer = offer;
		sRewardNum = rewardNum;
		sBanner = banner;
	}

	public static void setDebugMode(boolean debug) {
	}
	public static void setOnConnectedListener(OnConnectedListener listener) {
		sConnectedListener = listener;
	}
	public static void setOnCommittedListener(OnCommittedListener listener) {
		sCommittedListener = listener;
	}
	public static void setOnBannerListener(OnBannerListener listener) {
		sBannerListener = listener;
	}
	public static void setOnGUIDListener(OnGUIDListener listener) {
		sGUIDListener = listener;
	}
	public static void setOnRewardViewListener(OnRewardViewListener listener) {
		sRewardViewListener = listener;
	}
	public static void setOnReviewListener(OnReviewListener listener) {
		sReviewListener = listener;
	}

	/** Connects with the app's keys, then commits actionId. */
	public static void connect(Context context, String appKey, String secretKey, int mode, String actionId) {
		if (appKey == null || appKey.isEmpty() || secretKey == null || secretKey.isEmpty()) {
			sConnectedListener.onConnect(STATUS_FAILURE);
			return;
		}
		sContext = context;
		sConnectedListener.onConnect(STATUS_SUCCESS);
		commit(actionId);
	}

	public static void commit(String actionId) {
		if (sContext == null) {
			sCommittedListener.onCommit(STATUS_FAILURE, "not connected");
		} else {
			sCommittedListener.onCommit(STATUS_SUCCESS, "committed " + actionId);
		}
	}

	public static void setGUID(String guid) {
		sGUIDListener.onGUID((guid == null || guid.isEmpty()) ? STATUS_FAILURE : STATUS_SUCCESS);
	}

	public static boolean hasNewOffer() {
		return sNewOffer;
	}
	public static boolean getOfferFlag() {
		return sOffer;
	}
	/** No offer wall is shown here; opening it marks the offer seen. */
	public static void startOfferActivity(String guid, int mode) {
		sNewOffer = false;
	}

	public static int getRewardNum() {
		return sRewardNum;
	}
	/** Hands over the rewards as one view, once. */
	public static void getRewardView() {
		if (sContext == null || sRewardNum == 0) {
			sRewardViewListener.onRewardView(STATUS_NO_CONTENTS, null);
			return;
		}
		sRewardNum = 0;
		sRewardViewListener.onRewardView(STATUS_SUCCESS, placeholder(Color.rgb(255, 200, 0)));
	}
	public static void setRewardEffect(int effect) {
	}

	public static void showReviewDialog() {
		sReviewListener.onReview((sContext == null) ? STATUS_FAILURE : STATUS_SUCCESS);
	}

	public static boolean getBannerFlag() {
		return sBanner;
	}
	public static void setBannerEffect(int effect) {
	}
	/** A banner view while the network holds one for a connected app, else null. */
	public static View getBanner(int size) {
		if (sContext == null || !sBanner) {
			return null;
		}
		sBannerListener.onBanner(STATUS_SUCCESS);
		return placeholder(Color.rgb(0, 120, 255));
	}
	/** The caller removes the banner view; nothing else is held for it here. */
	public static void closeBanner() {
	}

	public static void onPause() {
	}

	private static View placeholder(int color) {
		final View view = new View(sContext);
		view.setBackgroundColor(color);
		view.setMinimumWidth(320);
		view.setMinimumHeight(50);
		return view;
	}
}
