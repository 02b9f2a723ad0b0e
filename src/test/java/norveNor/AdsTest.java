package norveNor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.ads.AdView;

import java.time.Duration;

import jp.co.solbevo.puzzle.Launcher;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AdsTest extends AppHost {
	@Test
	public void bannerShowsAtTheBottomUntilClosed() {
		CAdMob.ShowBanner();
		assertTrue(CAdMob.IsShowBanner());
		final AdView banner = (AdView) act.GetViewGroup().getChildAt(1);
		assertEquals("ca-app-pub-0000000000000000/0000000000", banner.getAdUnitId());
		CAdMob.Pause();
		CAdMob.Resume();
		CAdMob.CloseBanner();
		assertFalse(CAdMob.IsShowBanner());
		assertEquals(1, act.GetViewGroup().getChildCount());
		CAdMob.ShowBanner();
		controller.pause().stop().destroy();
		act = Launcher.launch().get();
		CAdMob.ShowBanner();
		assertEquals(2, act.GetViewGroup().getChildCount());
	}

	@Test
	public void interstitialIsVisibleUntilItsLoadFails() throws Exception {
		CAdMob.ShowInterstitial();
		assertNotNull(CAdMob.interstitial);
		assertTrue(CAdMob.IsVisibleInterstitial());
		// The SDK fails the load on a thread of its own, in real time: wait for it, up to 30 s.
		for (int tries = 0; CAdMob.IsVisibleInterstitial() && tries < 1500; tries++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
			Thread.sleep(20);
		}
		assertFalse(CAdMob.IsVisibleInterstitial());
	}

	@Test
	public void adjustGetsTheSetupAndEachCall() {
		// The shipped placeholder app token is not valid: the SDK stays off, and says so at each call.
		assertEquals("AdjustConfig not initialized correctly", ShadowLog.getLogsForTag("Adjust").get(0).msg);
		final int atLaunch = ShadowLog.getLogsForTag("Adjust").size();
		CAdjustManager.pause();
		CAdjustManager.resume();
		CAdjustManager.SendTrackEvent("abc123");
		assertEquals(atLaunch + 3, ShadowLog.getLogsForTag("Adjust").size());
	}
}
