/*
 * Bridges native code to the Noah SDK. The constructor stores the native handle, registers this
 * object as every Noah listener and adds two empty layouts to the activity's view group. Commands
 * from native code (connect, commit, GUID, offers, rewards, review, banner) are mostly posted to
 * the UI thread. Noah's results come back through the listener methods, which map each SDK status
 * code to a native index and pass it with the stored handle to a native callback. Suspend and
 * Resume are meant to follow the activity's pause and resume.
 */
package norveNor;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import jp.noahapps.sdk.Noah;

public class CNoahGlue implements
		Noah.OnConnectedListener,
		Noah.OnCommittedListener,
		Noah.OnBannerListener,
		Noah.OnGUIDListener,
		Noah.OnRewardViewListener,
		Noah.OnReviewListener
{
	/**
	 * Opaque native handle, passed back unchanged as the first argument of every native callback.
	 */
	long 				m_instance;
	/**
	 * Set by SetGUID and read later by ShowOffer, so SetGUID should come first.
	 */
	String				m_guid;
	LinearLayout		m_banner_layout;
	LinearLayout		m_reward_layout;

	/**
	 * The layouts are created in a posted runnable, so they do not exist yet when the constructor
	 * returns. Runnables posted later by this class run after it in queue order, so they find the
	 * layouts.
	 */
	CNoahGlue(long cinstance, boolean debug_mode) {
		m_instance = cinstance;
		Noah.setDebugMode(debug_mode);
		Noah.setOnConnectedListener(this);
		Noah.setOnCommittedListener(this);
		Noah.setOnBannerListener(this);
		Noah.setOnGUIDListener(this);
		Noah.setOnRewardViewListener(this);
		Noah.setOnReviewListener(this);

		//	バナー及び新着リワード用のレイアウトを生成
		dqActivity.activityRef.get().runOnUiThread(new Runnable() {
			public void run() {
				m_banner_layout = new LinearLayout(dqActivity.activityRef.get());
				m_reward_layout = new LinearLayout(dqActivity.activityRef.get());
				dqActivity.activityRef.get().GetViewGroup().addView(m_banner_layout);
				dqActivity.activityRef.get().GetViewGroup().addView(m_reward_layout);
			}
		});
	}
	/**
	 * Only starts the connection; the outcome arrives asynchronously through onConnect.
	 */
	public void ConnectAndCommit() {
		dqActivity.activityRef.get().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Noah.connect(dqActivity.activityRef.get(), Settings.APP_KEY, Settings.SECRET_KEY, 0, Settings.ACTION_ID);
			}
		});
	}
	public void Commit () {
		dqActivity.activityRef.get().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Noah.commit(Settings.ACTION_ID);
			}
		});
	}
	/**
	 * The runnable reads the field when it runs, not the argument. Two quick calls can therefore
	 * both send the newer value.
	 */
	public void SetGUID (final String guid) {
		m_guid = guid;
		dqActivity.activityRef.get().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Noah.setGUID(m_guid);
			}
		});
	}
	/**
	 * Unlike the display methods, these queries call Noah directly on the caller's thread.
	 */
	public boolean HasNewOffer () {
		return Noah.hasNewOffer();
	}
	public boolean OfferAvailable () {
		return Noah.getOfferFlag();
	}
	public void ShowOffer () {
		dqActivity.activityRef.get().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Noah.startOfferActivity(m_guid, 0);
			}
		});
	}
	public int GetNewRewardNum () {
		return Noah.getRewardNum();
	}
	public void ShowNewReward () {
		dqActivity.activityRef.get().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Noah.getRewardView();
			}
		});
	}
	public void ShowReview () {
		dqActivity.activityRef.get().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Noah.showReviewDialog();
			}
		});
	}
	public boolean GetBannerFlag() {
		return Noah.getBannerFlag();
	}
	/**
	 * The old banner is removed first, so repeated calls leave at most one banner. When getBanner
	 * returns null, nothing changes. The centre and bottom rules take effect when the view group
	 * holding the layout is a RelativeLayout.
	 */
	public void ShowBanner () {
		dqActivity.activityRef.get().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Noah.setBannerEffect(401);
				View banner_view = Noah.getBanner(100);
				if(banner_view != null) {
					m_banner_layout.removeAllViews();
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.CENTER_HORIZONTAL);
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					m_banner_layout.setLayoutParams(params);
					m_banner_layout.addView(banner_view);
				}
			}
		});
	}
	/**
	 * The banner view is detached from the layout before Noah is told to close it.
	 */
	public void CloseBanner () {
		dqActivity.activityRef.get().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				m_banner_layout.removeAllViews();
				Noah.closeBanner();
			}
		});
	}
	public void Suspend() {
		Noah.onPause();
	}
	/**
	 * Registers this object again as all six listeners, just as the constructor does, so callbacks
	 * reach it after a pause.
	 */
	public void Resume() {
		Noah.setOnConnectedListener(this);
		Noah.setOnCommittedListener(this);
		Noah.setOnBannerListener(this);
		Noah.setOnGUIDListener(this);
		Noah.setOnRewardViewListener(this);
		Noah.setOnReviewListener(this);
	}
	//	Noahのステータスコードをネイティブ側のコードに変換
	int ConvertStatusCode (int status_code) {
		int result = -1;
		switch(status_code) {
		case 800:
			result = 0;
			break;
		case 901:
			result = 1;
			break;
		case 900:
			result = 2;
			break;
		case 600:
			result = 3;
			break;
		case 700:
			result = 4;
			break;
		case 701:
			result = 5;
			break;
		case 904:
			result = 6;
			break;
		case 903:
			result = 7;
			break;
		case 902:
			result = 8;
			break;
		}
		return result;
	}
	public void onConnect(int status_code) {
		CallbackOnConnect(m_instance, ConvertStatusCode(status_code));
	}
	public void onBanner(int status_code) {
		CallbackOnBanner(m_instance, ConvertStatusCode(status_code));
	}
	/**
	 * The message text is dropped; only the converted status reaches native code.
	 */
	public void onCommit(int status_code, String message) {
		CallbackOnCommit(m_instance, ConvertStatusCode(status_code));
	}
	public void onGUID(int status_code) {
		CallbackOnSetGUID(m_instance, ConvertStatusCode(status_code));
	}
	/**
	 * Only status 900 attaches the supplied view, centred at the top of the parent. Native code is
	 * notified for every status, so 900 is reported as 2.
	 */
	public void onRewardView(int status_code, View view) {
		if(status_code == 900) {
			Noah.setRewardEffect(400);
			m_reward_layout.removeAllViews();
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			m_reward_layout.addView(view, params);
		}
		CallbackOnReward(m_instance, ConvertStatusCode(status_code));
	}
	public void onReview(int status_code) {
		CallbackOnReview(m_instance, ConvertStatusCode(status_code));
	}

	native void CallbackOnConnect(long instance, int status_code);
	native void CallbackOnOffer(long instance, int status_code);
	native void CallbackOnReward(long instance, int status_code);
	native void CallbackOnCommit(long instance, int status_code);
	native void CallbackOnReview(long instance, int status_code);
	native void CallbackOnBanner(long instance, int status_code);
	native void CallbackOnSetGUID(long instance, int status_code);

	/**
	 * Keys and action id used by connect in ConnectAndCommit and by commit in Commit.
	 */
	class Settings {
		static final String APP_KEY = "YOUR_NOAH_APP_KEY";
		static final String SECRET_KEY = "YOUR_NOAH_SECRET_KEY";
		static final String ACTION_ID = "YOUR_NOAH_ACTION_ID";
	}
}
