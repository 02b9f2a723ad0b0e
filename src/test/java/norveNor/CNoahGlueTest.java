/*
 * Checks CNoahGlue's calls into the Noah SDK and the callbacks it passes to the engine as lines of
 * the form "Callback...(id, code)". Noah.giveForTest sets what the SDK reports: whether there is a
 * new offer, how many rewards there are, and whether a banner exists. The glue's constructor adds
 * its banner and reward layouts to the activity's view group.
 */
package norveNor;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import jp.noahapps.sdk.Noah;

import org.junit.Test;

public class CNoahGlueTest extends AppHost {
	@Test
	public void connectCommitAndGuidReachTheEngineConverted() throws Exception {
		final CNoahGlue glue = new CNoahGlue(77, false);
		assertSame(act.GetViewGroup(), glue.m_banner_layout.getParent());
		assertSame(act.GetViewGroup(), glue.m_reward_layout.getParent());
		glue.ConnectAndCommit();
		glue.SetGUID("user-1");
		// An empty GUID comes back with code 1 instead of 2.
		glue.SetGUID("");
		// Another glue takes the listeners until this one resumes.
		glue.Suspend();
		new CNoahGlue(88, false).Commit();
		glue.Resume();
		glue.Commit();
		assertEquals(asList("CallbackOnConnect(77, 2)", "CallbackOnCommit(77, 2)", "CallbackOnSetGUID(77, 2)",
				"CallbackOnSetGUID(77, 1)", "CallbackOnCommit(88, 2)", "CallbackOnCommit(77, 2)"), engine());
		// The ten SDK codes map, in this order, to 0 through 8, and any other code, such as 555,
		// gives -1.
		final int[] codes = { 800, 901, 900, 600, 700, 701, 904, 903, 902, 555 };
		for (int i = 0; i < codes.length; i++) {
			assertEquals(i < 9 ? i : -1, glue.ConvertStatusCode(codes[i]));
		}
	}

	@Test
	public void offersRewardsAndReviewAreShown() throws Exception {
		Noah.giveForTest(true, 3, false);
		final CNoahGlue glue = new CNoahGlue(77, false);
		glue.ConnectAndCommit();
		assertTrue(glue.HasNewOffer());
		// Showing the offer clears the new-offer flag, while offers stay available.
		glue.ShowOffer();
		assertFalse(glue.HasNewOffer());
		assertTrue(glue.OfferAvailable());
		assertEquals(3, glue.GetNewRewardNum());
		glue.ShowNewReward();
		assertEquals(1, glue.m_reward_layout.getChildCount());
		// With none left the engine is told, and the layout keeps what it shows.
		glue.ShowNewReward();
		assertEquals(1, glue.m_reward_layout.getChildCount());
		glue.ShowReview();
		assertEquals(asList("CallbackOnReward(77, 2)", "CallbackOnReward(77, 8)", "CallbackOnReview(77, 2)"), engine().subList(2, 5));
	}

	@Test
	public void bannerShowsOnlyWhenThereIsOneAndCloses() {
		Noah.giveForTest(false, 0, false);
		final CNoahGlue glue = new CNoahGlue(77, false);
		glue.ConnectAndCommit();
		assertFalse(glue.GetBannerFlag());
		glue.ShowBanner();
		assertEquals(0, glue.m_banner_layout.getChildCount());
		Noah.giveForTest(false, 0, true);
		assertTrue(glue.GetBannerFlag());
		// A second ShowBanner while a banner is shown adds no second child.
		glue.ShowBanner();
		glue.ShowBanner();
		assertEquals(1, glue.m_banner_layout.getChildCount());
		glue.CloseBanner();
		assertEquals(0, glue.m_banner_layout.getChildCount());
	}
}
