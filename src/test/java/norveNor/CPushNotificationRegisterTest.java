/*
 * Tests push registration and the GCM intent service. ShadowGooglePlayServicesUtil.available sets
 * what the Play services check returns, which decides between registering and showing the services
 * error dialog. A registration ID is saved under "REG_ID" in the default shared preferences and
 * sent to the engine as onRegistCompleted with the id given to Initialize. An incoming push is
 * broadcast, passed to GcmIntentService and posted as a notification under the app-name string
 * resource's id.
 */
package norveNor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import jp.co.solbevo.puzzle.AppActivity;
import jp.co.solbevo.puzzle.R;
import norveNor.CPushNotificationRegister.GcmIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class CPushNotificationRegisterTest extends AppHost {
	@Test
	public void registrationSavesTheIdAndTellsTheEngine() throws Exception {
		ShadowGooglePlayServicesUtil.available = ConnectionResult.SUCCESS;
		CPushNotificationRegister.Initialize(5);
		CPushNotificationRegister.StartRegistration();
		// The regex keeps what follows the last ", " up to the closing parenthesis, which is the
		// registration ID.
		final String id = awaitEngine("onRegistCompleted(5, ").replaceAll(".*, (.*)\\)", "$1");
		assertFalse(id.isEmpty());
		assertEquals(id, PreferenceManager.getDefaultSharedPreferences(act).getString("REG_ID", null));
	}

	@Test
	public void withoutPlayServicesTheirDialogShowsAndNothingRegisters() throws Exception {
		ShadowGooglePlayServicesUtil.available = ConnectionResult.SERVICE_MISSING;
		// Kept so the new services dialog can be told apart from the one shown at launch.
		final Dialog before = ShadowDialog.getLatestDialog();
		CPushNotificationRegister.Initialize(5);
		CPushNotificationRegister.StartRegistration();
		assertNotSame(before, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		idle();
		// After idling, nothing has reached the engine and no ID is saved.
		assertTrue(engine().isEmpty());
		assertNull(PreferenceManager.getDefaultSharedPreferences(act).getString("REG_ID", null));
	}

	@Test
	public void pushMessagePostsANotificationThatOpensTheApp() {
		act.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.setPackage(act.getPackageName()).putExtra("message", "Stamina is full"), null);
		idle();
		// The ordered broadcast is expected to start GcmIntentService; its onHandleIntent is then
		// called directly with the same intent.
		final Intent started = shadowOf(act.getApplication()).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(GcmIntentService.class, started).create().get().onHandleIntent(started);
		final Notification notification = shadowOf(act.getSystemService(NotificationManager.class)).getNotification(R.string.app_name);
		assertEquals("Stamina is full", notification.tickerText);
		// Tapping the notification is expected to open AppActivity.
		assertEquals(AppActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void sendErrorsDeletionsAndEmptyPushesPostNothing() {
		final GcmIntentService service = Robolectric.buildService(GcmIntentService.class).create().get();
		// Send-error and deleted message types post nothing even when they carry a message, and an
		// intent with empty extras posts nothing either.
		service.onHandleIntent(new Intent().putExtra("message_type", GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR).putExtra("message", "a"));
		service.onHandleIntent(new Intent().putExtra("message_type", GoogleCloudMessaging.MESSAGE_TYPE_DELETED).putExtra("message", "b"));
		service.onHandleIntent(new Intent().putExtras(new Bundle()));
		assertEquals(0, shadowOf(act.getSystemService(NotificationManager.class)).size());
	}
}
