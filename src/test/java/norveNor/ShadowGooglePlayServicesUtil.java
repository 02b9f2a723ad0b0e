package norveNor;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The device's Play services: missing, as on this host, unless a test installs them. */
@Implements(GooglePlayServicesUtil.class)
public class ShadowGooglePlayServicesUtil {
	public static int available = ConnectionResult.SERVICE_MISSING;

	@Implementation
	public static int isGooglePlayServicesAvailable(Context context) {
		return available;
	}
}
