/*
 * Registers the device for GCM push messages and turns incoming ones into system notifications.
 * Native code first stores its handle through Initialize. StartRegistration then checks Play
 * services and, in a background task, obtains a registration id, saves it in the default shared
 * preferences and passes it to native code with that handle. On receipt, GcmBroadcastReceiver
 * hands the intent to GcmIntentService under a wake lock. The service posts a notification for
 * ordinary messages and then releases the lock.
 */
package norveNor;

import android.app.Activity;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import jp.co.solbevo.puzzle.R;

public class CPushNotificationRegister
{
	/**
	 * Request code given to the Play services error dialog.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	static AsyncTask<Void, Void, String> registtask = null;
	/**
	 * Created lazily inside the background task on first registration and reused afterwards.
	 */
	static GoogleCloudMessaging gcm = null;
	/**
	 * Must be set through Initialize before registration, since the completion callback passes it
	 * to native code.
	 */
	static long cppinstance;
	static String regid = "";
	/**
	 * Preference keys for the saved registration id and the last seen app version code.
	 */
	private static final String REGID_KEY = "REG_ID";
	private static final String VER_KEY = "VER_KEY";

	static void Initialize(long instance) {
		cppinstance = instance;
	}
	static void Finalize() {
	}

	/**
	 * Returns true only for SUCCESS. A recoverable error also shows the resolution dialog but
	 * still returns false.
	 */
	private static boolean checkPlayServices() {
		final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(dqActivity.activityRef.get());
		boolean isavailable = true;
		if(resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, dqActivity.activityRef.get(), PLAY_SERVICES_RESOLUTION_REQUEST).show();
			}
			isavailable = false;
		}
		return isavailable;
	}

	/**
	 * A stored value of -1 means no version was saved, so the first call returns true. For
	 * example, with 3 stored and a package versionCode of 4, it saves 4 and returns true, and the
	 * next call returns false.
	 */
	private static boolean IsChangeVersion() {
		//	Preferenceから保存済みのバージョンを取得
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(dqActivity.activityRef.get());
		int version = pref.getInt(VER_KEY, -1);
		boolean res = false;
		//	アプリからバージョンを取得
		PackageManager pm = dqActivity.activityRef.get().getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = pm.getPackageInfo(dqActivity.activityRef.get().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		int package_version = packageInfo.versionCode;
		//	もし変更があれば保存してtrue
		if(package_version != version) {
			version = package_version;
			pref.edit().putInt(VER_KEY, version).commit();
			res = true;
		}
		return res;
	}
	/**
	 * When Play services are unavailable, this path makes no native callback.
	 */
	public static void StartRegistration() {
		regid = "";
		boolean bChangeReg = true;
		if(bChangeReg) {
			if(checkPlayServices()) {
				getregId();
			}
		}
		else {
			onRegistCompleted(cppinstance, regid);
		}
	}
	/**
	 * The AsyncTask is created and executed from a runnable on the UI thread. gcm.register blocks,
	 * so it runs in doInBackground. onRegistCompleted is called from that background thread. An
	 * IOException only prints a stack trace, so native code receives nothing.
	 */
	public static void getregId() {
		dqActivity.activityRef.get().runOnUiThread(new Runnable() {
			public void run() {
				new AsyncTask<Void, Void, String>()
				{
					@Override
					protected String doInBackground(Void... arg0) {
						if(gcm == null)
							gcm = GoogleCloudMessaging.getInstance(dqActivity.activityRef.get());
						try {
							regid = gcm.register(Settings.SENDER_ID);
							SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(dqActivity.activityRef.get());
							pref.edit().putString(REGID_KEY, regid).commit();
							onRegistCompleted(cppinstance, regid);
						} catch (IOException e) {
							e.printStackTrace();
						}
						return null;
					}
					// Runs on the UI thread after the background step, so the static regid holds
					// the id only between registration and this reset.
					protected void onPostExecute(String result) {
						regid = null;
					}
				}.execute(null, null, null);
			}
		});
	}
	public class Settings {
		static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	}
	static native void onRegistCompleted(long instance, String regId);
	/**
	 * Redirects the incoming intent to GcmIntentService in this package, holding a wake lock until
	 * that service completes it.
	 */
	public static class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
			startWakefulService(context, (intent.setComponent(comp)));
			setResultCode(Activity.RESULT_OK);
		}
	}

	/**
	 * This {@code IntentService} does the actual handling of the GCM message.
	 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a partial wake lock for this service while the
	 * service does its work. When the service is finished, it calls {@code completeWakefulIntent()} to release the wake lock.
	 */
	public static class GcmIntentService extends IntentService {
		/**
		 * The sender id is passed as the IntentService worker thread's name.
		 */
		public GcmIntentService() {
			super(SENDER_ID);
		}
		private static final String SENDER_ID = Settings.SENDER_ID;

		@Override
		protected void onHandleIntent(Intent intent) {
			Bundle extras = intent.getExtras();
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
			// The getMessageType() intent parameter must be the intent you received
			// in your BroadcastReceiver.
			String messageType = gcm.getMessageType(intent);

			if(!extras.isEmpty()) {  // has effect of unparcelling Bundle
				/**
				 * Filter messages based on message type; only regular
				 * messages are turned into a notification.
				 */
				if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equalsIgnoreCase(messageType)) {
				} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
					//	ここに通知受け取り後の処理
					String msg = extras.getString("message");
					// Send-error and deleted messages fall through with no action, and the wake
					// lock below is released in every branch.
					sendNotification(msg);
				}
			}
			// Release the wake lock provided by the WakefulBroadcastReceiver.
			GcmBroadcastReceiver.completeWakefulIntent(intent);
		}
		/**
		 * Tapping the notification opens this package's launch activity. Every notification uses
		 * the same id, R.string.app_name, so each new message replaces the previous one.
		 */
		private void sendNotification(String msg) {
			NotificationManager notim = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notif = new Notification(R.drawable.ic_launcher, msg, System.currentTimeMillis());
			Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
			PendingIntent cont = PendingIntent.getActivity(this, 0, intent, 0);
			notif.setLatestEventInfo(getApplicationContext(), getString(R.string.app_name), msg, cont);
			notim.notify(R.string.app_name, notif);
		}
	}
}
