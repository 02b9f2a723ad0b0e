package jp.co.solbevo.puzzle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start (not a test): launches AppActivity as Android does, then drives its GL surface as the GL
 * thread would. The engine stand-in prints what reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	/** What a device has and Robolectric lacks: the installed package's signing certificate. */
	public static ActivityController<AppActivity> launch() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("jp.co.solbevo.puzzle").signatures = new Signature[] { new Signature("30820122") };
		return Robolectric.buildActivity(AppActivity.class).setup();
	}

	@Test
	public void start() {
		final AppActivity activity = launch().get();
		// No Play services here: the error dialog's resolution screen answers as after installing them.
		activity.onActivityResult(9000, Activity.RESULT_OK, null);
		activity.onSurfaceCreated(null, null);
		activity.onSurfaceChanged(null, 720, 1280);
		activity.onDrawFrame(null);
	}
}
