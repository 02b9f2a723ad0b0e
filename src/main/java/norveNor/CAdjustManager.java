/*
 * Passes app lifecycle events, startup setup and event tracking to the Adjust SDK through static
 * methods. Setup starts the SDK in the production environment with INFO logging, using the
 * activity from dqActivity.activityRef.
 */
package norveNor;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;

public class CAdjustManager {

    public static void resume() {
        Adjust.onResume();
    }

    public static void pause() {
        Adjust.onPause();
    }

    public static void Setup() {
        String appToken = "YOUR_ADJUST_APP_TOKEN";
        String environment = "production";
        AdjustConfig config = new AdjustConfig(dqActivity.activityRef.get(), appToken, environment);
        config.setLogLevel(LogLevel.INFO);
        Adjust.onCreate(config);
    }

    public static void SendTrackEvent( String token ) {
        // Each call sends one event, named by its token, with no revenue or extra parameters.
        AdjustEvent trackevent = new AdjustEvent( token );
        Adjust.trackEvent( trackevent );
    }
}
