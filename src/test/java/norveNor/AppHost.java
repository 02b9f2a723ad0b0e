package norveNor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import jp.co.solbevo.puzzle.AppActivity;
import jp.co.solbevo.puzzle.Launcher;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Each test starts with the app launched as the start does, and reads what reached the engine. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
	private static final Path ENGINE_LOG = Paths.get(System.getenv("NORVENOR_ENGINE_LOG"));
	ActivityController<AppActivity> controller;
	AppActivity act;

	@Before
	public void launch() throws Exception {
		Files.deleteIfExists(ENGINE_LOG);
		controller = Launcher.launch();
		act = controller.get();
	}

	/** Play services resolved and the GL surface made, so frames reach the engine. */
	void startDrawing() {
		act.onActivityResult(9000, Activity.RESULT_OK, null);
		act.onSurfaceCreated(null, null);
	}

	static List<String> engine() throws Exception {
		return Files.exists(ENGINE_LOG) ? Files.readAllLines(ENGINE_LOG) : new ArrayList<String>();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the UI thread until the engine gets a line that starts so, from whichever thread. */
	static String awaitEngine(String start) throws Exception {
		for (int tries = 0; ; tries++) {
			idle();
			for (String line : engine()) {
				if (line.startsWith(start)) {
					return line;
				}
			}
			assertTrue("the engine got no " + start + " but " + engine(), tries < 500);
			Thread.sleep(20);
		}
	}
}
