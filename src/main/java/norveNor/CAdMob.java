/*
 * Keeps at most one banner ad view and one interstitial ad in static fields shared by all callers.
 * ShowBanner and CloseBanner run their work on the UI thread of the activity held by
 * dqActivity.activityRef. The banner is added at the bottom center of that activity's view group,
 * or removed from it. Resume, Pause and Destroy pass the activity lifecycle on to the banner.
 * ShowInterstitial builds a new interstitial on the UI thread, and its listener shows the ad as
 * soon as it loads. isVisibleInterstitial is set when the request is posted and cleared when the
 * ad is shown or fails to load.
 */
package norveNor;

import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class CAdMob {
	private static final String BANNER_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	private static final String INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-0000000000000000/1111111111";
	/**
	 * Null means no banner exists. Every path that creates or removes the banner checks this field
	 * first, so at most one banner is added to the view group.
	 */
	private static AdView banner=null;
	static InterstitialAd interstitial = null;
	static boolean isVisibleInterstitial = false;


	public CAdMob() {
	}


	/**
	 * Reads the field at the moment of the call. ShowBanner fills the field later on the UI
	 * thread, so this can still return false just after ShowBanner is called.
	 */
	public static boolean IsShowBanner() {
		return banner != null;
	}


	public static void ShowBanner() {
		if( banner == null ) {
			dqActivity.activityRef.get().runOnUiThread(new Runnable() {
				public void run() {
					// An earlier call's runnable may have made the banner since this call checked.
					if( banner != null ) {
						return;
					}
					banner = new AdView(dqActivity.activityRef.get());
					banner.setAdUnitId( BANNER_AD_UNIT_ID );
					banner.setAdSize( AdSize.SMART_BANNER );

					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT
						);
					// These two rules center the banner horizontally against the bottom edge of
					// its parent.
					params.addRule(RelativeLayout.CENTER_HORIZONTAL);
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					dqActivity.activityRef.get().GetViewGroup().addView( banner, params );

					AdRequest adRequest = new AdRequest.Builder().build();
					banner.loadAd( adRequest );
				}
			});
		}
	}


	/**
	 * The check runs inside the posted runnable. UI-thread runnables run in the order they were
	 * posted, so a CloseBanner called right after ShowBanner still finds and removes the banner
	 * that ShowBanner made.
	 */
	public static void CloseBanner() {
		dqActivity.activityRef.get().runOnUiThread(new Runnable() {
    		public void run() {
    			if( IsShowBanner() == true ) {
    				dqActivity.activityRef.get().GetViewGroup().removeView( banner );
    				// Clearing the field lets a later ShowBanner build a fresh view.
    				banner = null;
    			}
    		}
    	});
	}


	/**
	 * Resume and Pause do nothing when no banner exists.
	 */
	public static void Resume() {
    	if( banner != null ) {
    		banner.resume();
    	}
    }
	public static void Pause() {
    	if( banner != null ) {
    		banner.pause();
    	}
    }
    /**
     * The banner field is cleared here, so a recreated activity can show a banner again.
     */
    public static void Destroy() {
    	if( banner != null ) {
    		banner.destroy();
    		banner = null;
    	}
    }

	public static void ShowInterstitial() {
		dqActivity.activityRef.get().runOnUiThread(new Runnable() {
			public void run() {
				// Each call builds a new ad and replaces the shared field, so only the latest
				// request is held.
				interstitial = new InterstitialAd( dqActivity.activityRef.get() );
				interstitial.setAdUnitId(INTERSTITIAL_AD_UNIT_ID);
				interstitial.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						// The ad is shown from the load callback, so callers never need a separate
						// show call.
						displayInterstitial();
					}
					@Override
					public void onAdFailedToLoad(int errorCode) {
						isVisibleInterstitial = false;
					}
					@Override
					public void onAdLeftApplication() {
					}
					@Override
					public void onAdClosed() {
						// Once the shown ad is closed, the field is dropped. displayInterstitial
						// reads this field without a null check, so it relies on a held ad.
						interstitial = null;
					}
				});
				AdRequest adRequest = new AdRequest.Builder().build();
				interstitial.loadAd(adRequest);
			}
		});
		// The flag is set on the calling thread right after posting, so it is true even before the
		// UI thread has built the ad. Callers can poll IsVisibleInterstitial until it falls back
		// to false.
		isVisibleInterstitial = true;
	}
	/**
	 * Shows the ad and clears the flag only if the ad has loaded. Otherwise nothing changes.
	 */
	static void displayInterstitial() {
		if (interstitial.isLoaded()) {
			interstitial.show();
			isVisibleInterstitial = false;
		}
	}

	public static boolean IsVisibleInterstitial() {
		return isVisibleInterstitial;
	}
}
