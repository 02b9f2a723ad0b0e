package norveNor;

import android.content.Intent;

/**
 * Receives the activity results that dqActivity.onActivityResult hands on. Returning true stops
 * the handlers added after this one.
 */
public interface IActivityResultHandler {
	boolean handleActivityResult(int reqcode, int result, Intent intent);
}
