/*
 * Tests CStoreManager's purchase, consume and restore flows on the in-app billing helper.
 * IabHelper.payForTest marks a SKU as paid for the next purchase flow. buy starts that flow and
 * answers the store screen with OK through the shadow activity. The engine lines carry the
 * manager's id: onPurchasing, onPurchased with the purchase JSON, onPurchaseFailed,
 * onPurchaseRestored and onRestoreFinished.
 */
package norveNor;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.billing.IabHelper;

import java.util.List;

import org.junit.Test;

public class CStoreManagerTest extends AppHost {
	/**
	 * This is the start of the onPurchased line, and the empty field between the id and the JSON
	 * is expected exactly as written.
	 */
	private static final String PAID = "onPurchased(3, , {\"productId\":\"";

	/** A purchase flow that the store's screen answers with OK. */
	private void buy(CStoreManager store, String sku) {
		store.BuyRequest(sku, "ignored");
		// The OK result goes to the activity, which is expected to pass it on to the manager.
		shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivity(), Activity.RESULT_OK, null);
	}

	@Test
	public void paidConsumableIsConsumedThenReachesTheEngine() throws Exception {
		final CStoreManager store = new CStoreManager(3);
		IabHelper.payForTest("time_1");
		buy(store, "time_1");
		assertTrue(engine().get(1).startsWith(PAID + "time_1\""));
		assertTrue(engine().get(1).endsWith(", wind-puzzle.tms)"));
		// Consumed: the next buy is a new, unpaid one.
		buy(store, "time_1");
		assertEquals(asList("onPurchasing(3)", "onPurchaseFailed(3)"), engine().subList(2, 4));
		// A request code other than RC_REQUEST is not taken.
		assertFalse(store.handleActivityResult(CStoreManager.RC_REQUEST + 1, Activity.RESULT_OK, null));
	}

	@Test
	public void paidPremiumIsKeptAndAnsweredAsOwnedLater() throws Exception {
		final CStoreManager store = new CStoreManager(3);
		IabHelper.payForTest("unlock_key1");
		buy(store, "unlock_key1");
		assertTrue(engine().get(1).startsWith(PAID + "unlock_key1\""));
		store.BuyRequest("unlock_key1", "ignored");
		assertEquals(engine().get(1), engine().get(3));
	}

	@Test
	public void purchaseWithAnotherPayloadFailsAndIsTakenBack() throws Exception {
		final CStoreManager store = new CStoreManager(3);
		IabHelper.payForTest("life_1");
		// This flow is started directly on the helper with a payload other than the manager's own,
		// so no onPurchasing is sent and it fails. The next buy of the same SKU fails as well.
		store.mHelper.launchPurchaseFlow(act, "life_1", CStoreManager.RC_REQUEST, store.mPurchaseFinishedListener, "someone-else");
		act.onActivityResult(CStoreManager.RC_REQUEST, Activity.RESULT_OK, null);
		buy(store, "life_1");
		assertEquals(asList("onPurchaseFailed(3)", "onPurchasing(3)", "onPurchaseFailed(3)"), engine());
	}

	@Test
	public void restoreReportsEachHeldPremiumSku() throws Exception {
		final CStoreManager store = new CStoreManager(3);
		IabHelper.payForTest("sfx_drum");
		buy(store, "sfx_drum");
		store.RestoreRequest();
		final List<String> lines = engine();
		assertTrue(lines.contains("onPurchaseRestored(3, sfx_drum)"));
		assertEquals("onRestoreFinished(3)", lines.get(lines.size() - 1));
	}

	@Test
	public void consumableLeftFromBeforeIsConsumedAfterSetup() throws Exception {
		final CStoreManager earlier = new CStoreManager(3);
		IabHelper.payForTest("move_1");
		// The flow uses the manager's payload but an empty listener, so nothing reaches the engine
		// yet.
		earlier.mHelper.launchPurchaseFlow(act, "move_1", CStoreManager.RC_REQUEST, (result, purchase) -> { }, CStoreManager.DEVELOPER_PAYLOAD);
		act.onActivityResult(CStoreManager.RC_REQUEST, Activity.RESULT_OK, null);
		assertTrue(engine().isEmpty());
		new CStoreManager(4);
		assertTrue(engine().get(0).startsWith("onPurchased(4, , {\"productId\":\"move_1\""));
		new CStoreManager(5);
		// Manager 5 finds nothing left to consume, so the engine still has one line.
		assertEquals(1, engine().size());
	}
}
