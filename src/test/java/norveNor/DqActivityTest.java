/*
 * Tests dqActivity's lifecycle, input, dialogs, files and device queries through AppActivity,
 * reading what reached the engine from the engine log. Surface created and changed calls reach the
 * engine. Draw frames reach it only after the Play services resolution screen (request 9000)
 * answers OK; frames before that are dropped. Pause, lock and destroy are driven through the
 * activity controller, and key, touch and result events by calling the activity's handlers
 * directly.
 */
package norveNor;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.http.conn.util.InetAddressUtils;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

public class DqActivityTest extends AppHost {
	@Test
	public void launchWaitsForPlayServicesBeforeDrawing() throws Exception {
		// Launch writes the version into app_version.dat in the files directory and keeps the
		// activity in dqActivity.activityRef.
		assertEquals("1.0.0", read(new File(act.getFilesDir(), "app_version.dat")));
		assertSame(act, dqActivity.activityRef.get());
		assertSame(act.GetViewGroup(), ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0));
		// The GL surface is the first child of the activity's view group, and that group sits at
		// index 0 of the content view.
		assertTrue(act.GetViewGroup().getChildAt(0) instanceof GLSurfaceView);
		final Dialog services = ShadowDialog.getLatestDialog();
		assertTrue(services.isShowing());
		act.onSurfaceCreated(null, null);
		act.onSurfaceChanged(null, 720, 1280);
		act.onDrawFrame(null);
		// Any other answer from the resolution screen asks again and keeps frames back.
		act.onActivityResult(9000, Activity.RESULT_CANCELED, null);
		assertNotSame(services, ShadowDialog.getLatestDialog());
		act.onDrawFrame(null);
		// Only an OK answer lets the frame after it through.
		act.onActivityResult(9000, Activity.RESULT_OK, null);
		act.onDrawFrame(null);
		// The created and changed calls reach the engine, while of the three draws only the one
		// after OK does.
		assertEquals(asList("onNdkSurfaceCreated()", "onNdkSurfaceChanged(720, 1280)", "onNdkSurfaceDrawFrame()"), engine());
	}

	@Test
	public void cancellingThePlayServicesDialogClosesTheApp() {
		ShadowDialog.getLatestDialog().cancel();
		idle();
		// Cancelling the services dialog finishes the activity.
		assertTrue(act.isFinishing());
	}

	@Test
	public void pauseSuspendsTheEngineAndResumeWakesIt() throws Exception {
		startDrawing();
		// Pausing tells the engine it lost focus and drops frames. Resuming tells it that it
		// gained focus before the next frame is drawn.
		controller.pause();
		act.onDrawFrame(null);
		controller.resume();
		act.onDrawFrame(null);
		assertEquals(asList("onNdkSurfaceCreated()", "onApplicationLostFocus()", "onApplicationGainedFocus()", "onNdkSurfaceDrawFrame()"), engine());
	}

	@Test
	public void resumeWhileLockedWaitsForTheUserToUnlock() throws Exception {
		startDrawing();
		controller.pause();
		// With the keyguard in restricted input mode, resuming sends no focus gain and frames stay
		// dropped until ACTION_USER_PRESENT is broadcast.
		shadowOf(act.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(true);
		controller.resume();
		act.onDrawFrame(null);
		assertEquals(asList("onNdkSurfaceCreated()", "onApplicationLostFocus()"), engine());
		act.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		idle();
		act.onDrawFrame(null);
		assertEquals(asList("onNdkSurfaceCreated()", "onApplicationLostFocus()", "onApplicationGainedFocus()", "onNdkSurfaceDrawFrame()"), engine());
	}

	@Test
	public void destroyEndsTheEngineAndTheProcess() throws Exception {
		// Destroying sends only endActivity to the engine and kills the process.
		controller.pause().stop().destroy();
		assertEquals(asList("endActivity()"), engine());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	@Config(qualifiers = "ja")
	public void backAsksInJapaneseOnAJapaneseDevice() {
		assertTrue(act.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("アプリケーションを終了しますか？", shadowOf(dialog).getMessage());
		assertEquals("はい", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
	}

	@Test
	public void backAsksInEnglishElsewhereAndYesEndsOnTheNextFrame() throws Exception {
		startDrawing();
		// Keys other than back are not taken.
		assertFalse(act.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null));
		assertTrue(act.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Do you want to exit ?", shadowOf(dialog).getMessage());
		assertEquals("No", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Pressing yes does not finish the activity at once; the next frame finishes it and sends
		// onApplicationEnd after that frame's draw.
		assertFalse(act.isFinishing());
		act.onDrawFrame(null);
		assertTrue(act.isFinishing());
		assertEquals(asList("onNdkSurfaceCreated()", "onNdkSurfaceDrawFrame()", "onApplicationEnd()"), engine());
	}

	@Test
	public void touchesReachTheEnginePerPointer() throws Exception {
		// Pointer index 1 goes down, so only id 6 at (20, 40) begins. A move sends every pointer.
		// POINTER_UP with index 0 ends id 5. A cancel cancels every pointer.
		act.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)));
		act.onTouchEvent(touch(MotionEvent.ACTION_MOVE));
		act.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP));
		act.onTouchEvent(touch(MotionEvent.ACTION_CANCEL));
		assertEquals(asList("onTouchesBegan(6, 20, 40)", "onTouchesMoved(5, 10, 20)", "onTouchesMoved(6, 20, 40)",
				"onTouchesEnded(5, 10, 20)", "onTouchesCancelled(5, 10, 20)", "onTouchesCancelled(6, 20, 40)"), engine());
	}

	/**
	 * Builds an event with two pointers, ids 5 and 6 at (10, 20) and (20, 40). The action may
	 * carry a pointer index in its upper bits.
	 */
	private static MotionEvent touch(int action) {
		final MotionEvent.PointerProperties[] pointers = new MotionEvent.PointerProperties[2];
		final MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			pointers[i] = new MotionEvent.PointerProperties();
			pointers[i].id = 5 + i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = 10 * (i + 1);
			coords[i].y = 20 * (i + 1);
		}
		return MotionEvent.obtain(0, 0, action, 2, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void indicatorShowsOneSpinnerUntilEnded() {
		act.StartIndicator();
		final ProgressDialog spinner = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(spinner.isShowing());
		// A second StartIndicator keeps the open spinner and shows no other dialog.
		act.StartIndicator();
		assertSame(spinner, ShadowDialog.getLatestDialog());
		act.EndIndicator();
		assertFalse(spinner.isShowing());
	}

	@Test
	public void filesAndFoldersAreMadeOnce() throws Exception {
		// The storage path is expected to end with a slash.
		assertTrue(act.GetStoragePath().endsWith("/"));
		assertEquals(act.getFilesDir().getPath(), act.GetFilesDirectory());
		final String dir = act.GetFilesDirectory() + "/save";
		assertFalse(act.IsExist(dir));
		assertTrue(act.makeDir(dir));
		assertTrue(act.IsExist(dir));
		// makeDir returns false when the folder already exists.
		assertFalse(act.makeDir(dir));
		// The bitmap is written under the given name in the files directory.
		act.makeimage(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), "shot.png");
		assertTrue(new File(act.getFilesDir(), "shot.png").length() > 0);
	}

	@Test
	public void unzipSkipsEntriesOutsideTheFolderAndCountsTheRestOnItsBar() throws Exception {
		final File zip = new File(act.getFilesDir(), "data.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// There are four entries: a file, one whose path leads outside the target folder, a
			// folder entry, and a file in that folder.
			for (String name : new String[] { "a.txt", "../outside.txt", "sub/", "sub/b.txt" }) {
				out.putNextEntry(new ZipEntry(name));
				out.write(name.getBytes());
			}
		}
		final File dir = new File(act.getFilesDir(), "data");
		dir.mkdirs();
		act.UnzipDataFile(zip.getPath(), dir.getPath() + "/", null);
		assertEquals("a.txt", read(new File(dir, "a.txt")));
		assertEquals("sub/b.txt", read(new File(dir, "sub/b.txt")));
		assertFalse(new File(act.getFilesDir(), "outside.txt").exists());
		final ProgressDialog bar = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The bar's maximum counts all four entries, its progress ends at 2, and it is closed once
		// unzipping is done.
		assertEquals(4, bar.getMax());
		assertEquals(2, bar.getProgress());
		assertFalse(bar.isShowing());
		// A zip that does not exist raises IOException.
		assertThrows(IOException.class, () -> act.UnzipDataFile(dir.getPath() + "/none.zip", dir.getPath() + "/", null));
	}

	@Test
	public void linksOpenTheirApps() {
		act.OpenBrowser("https://example.com/");
		Intent intent = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://example.com/", intent.getDataString());
		// OpenMailer puts the mail address in the data, and the text in EXTRA_TEXT.
		act.OpenMailer("mailto:support@example.com", "subject", "text");
		intent = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, intent.getAction());
		assertEquals("mailto:support@example.com", intent.getDataString());
		assertEquals("text", intent.getStringExtra(Intent.EXTRA_TEXT));
		// Without the community app installed, openOfficialCommunity opens the web page.
		dqActivity.openOfficialCommunity();
		assertEquals("https://web.lobi.co/category/210991", shadowOf(act).getNextStartedActivity().getDataString());
		final Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName("com.kayac.nakamap", "com.kayac.nakamap.Main");
		// With a launcher activity registered for that package, the app counts as installed, and
		// the same call opens its own link scheme instead.
		shadowOf(act.getPackageManager()).addActivityIfNotPresent(launcher.getComponent());
		shadowOf(act.getPackageManager()).addIntentFilterForActivity(launcher.getComponent(), new android.content.IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
		dqActivity.openOfficialCommunity();
		assertEquals("lobi://public_groups_tree?category=210991", shadowOf(act).getNextStartedActivity().getDataString());
	}

	@Test
	public void deviceInfoIsAnswered() throws Exception {
		final String ip = act.GetDeviceIpAddress();
		// The address may be null; otherwise it must be an IPv4 address outside loopback.
		assertTrue(ip, ip == null || (InetAddressUtils.isIPv4Address(ip) && !ip.startsWith("127.")));
		assertEquals("en", act.GetCurrentLanguage());
		assertEquals("jp.co.solbevo.puzzle", act.GetPackageName());
		assertSame(act.getAssets(), act.GetAssetManager());
		// The memory figures are expected to be positive, with total at most max.
		assertTrue(0 < act.GetUseMemory() && 0 < act.GetTotalMemory() && act.GetTotalMemory() <= act.GetMaxMemory());
		act.Vibrate(120);
		assertEquals(120, shadowOf(act.getSystemService(Vibrator.class)).getMilliseconds());
		final PackageInfo superUser = new PackageInfo();
		superUser.packageName = "eu.chainfire.supersu";
		// Once a package with that name is installed, CheckSuperUser reports true.
		shadowOf(act.getPackageManager()).installPackage(superUser);
		assertTrue(dqActivity.CheckSuperUser());
	}

	@Test
	public void activityResultsGoToHandlersInOrderUntilOneTakesIt() {
		final List<String> calls = new ArrayList<String>();
		final IActivityResultHandler taker = (reqcode, result, intent) -> calls.add("taker " + reqcode);
		// Each lambda returns the negation of add, which on an ArrayList is true, so this handler
		// returns false and later handlers still run.
		act.AddActivityResultHandler((reqcode, result, intent) -> !calls.add("first " + reqcode));
		act.AddActivityResultHandler(taker);
		act.AddActivityResultHandler((reqcode, result, intent) -> !calls.add("last " + reqcode));
		// Request 7 stops at taker, so last never sees it. After taker is removed, request 8 goes
		// to first and then last.
		act.onActivityResult(7, Activity.RESULT_OK, null);
		act.RemoveActivityResultHandler(taker);
		act.onActivityResult(8, Activity.RESULT_OK, null);
		assertEquals(asList("first 7", "taker 7", "first 8", "last 8"), calls);
	}

	/**
	 * Reads a whole file as UTF-8 text.
	 */
	static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}
}
