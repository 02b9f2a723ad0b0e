/*
 * Exercises CFacebook's login, permission, feed-post and Graph request states on the Facebook SDK
 * under Robolectric. The status getters return ints: 0 before login or after logout, 1 while
 * processing, 2 when complete and 3 when failed, and GetError gives a code for the failure. A
 * logged-in user is made by saving a token in the SDK's shared-preferences cache before Login, so
 * Login opens that session without a login screen. Login screens answer through the activity's
 * onActivityResult, which reaches CFacebook only while it is registered as a result handler.
 */
package norveNor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.AccessTokenSource;
import com.facebook.LoginActivity;
import com.facebook.Session;
import com.facebook.SharedPreferencesTokenCachingStrategy;
import com.facebook.TokenCachingStrategy;
import com.facebook.widget.WebDialog;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class CFacebookTest extends AppHost {
	/**
	 * These mirror the status ints that CFacebook returns and the permission indexes it takes.
	 */
	private static final int PROCESSING = 1, COMPLETE = 2, FAILED = 3;
	private static final int PUBLISH_ACTIONS = 0, USER_FRIENDS = 1;

	/** Each test stands for a new process: the SDK would keep the first test's context. */
	@Before
	public void newProcess() {
		ReflectionHelpers.setStaticField(Session.class, "staticContext", null);
	}

	/** A login from an earlier run, kept by the SDK's token cache. */
	private CFacebook loggedIn(String... permissions) {
		final Bundle token = new Bundle();
		TokenCachingStrategy.putToken(token, "saved-token");
		// 3600000 ms is one hour, so the saved token has not expired when Login reads it.
		TokenCachingStrategy.putExpirationMilliseconds(token, System.currentTimeMillis() + 3600000);
		TokenCachingStrategy.putLastRefreshMilliseconds(token, System.currentTimeMillis());
		// These are the permissions that HasPermissions later sees: none for loggedIn(), and
		// user_friends for loggedIn("user_friends").
		TokenCachingStrategy.putPermissions(token, Arrays.asList(permissions));
		TokenCachingStrategy.putSource(token, AccessTokenSource.FACEBOOK_APPLICATION_WEB);
		new SharedPreferencesTokenCachingStrategy(act).save(token);
		final CFacebook facebook = new CFacebook();
		facebook.Login();
		// The status reads COMPLETE only after the main looper has run.
		idle();
		return facebook;
	}

	@Test
	public void cancelledLoginFailsWithoutReadPermission() {
		final CFacebook facebook = new CFacebook();
		facebook.Login();
		// A second Login during the first one keeps the status at PROCESSING.
		facebook.Login();
		assertEquals(PROCESSING, facebook.GetLoginStatus());
		assertEquals(LoginActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		// Once disposed, the login screen's answer no longer reaches it.
		facebook.Dispose();
		act.onActivityResult(Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE, Activity.RESULT_CANCELED, null);
		assertEquals(PROCESSING, facebook.GetLoginStatus());
		// Once the same CFacebook is registered again, the next cancelled result reaches it and
		// ends as FAILED with error 2.
		act.AddActivityResultHandler(facebook);
		act.onActivityResult(Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE, Activity.RESULT_CANCELED, null);
		idle();
		assertEquals(FAILED, facebook.GetLoginStatus());
		assertEquals(2, facebook.GetError());
		// After a failure, a new Login starts over.
		facebook.Login();
		assertEquals(PROCESSING, facebook.GetLoginStatus());
	}

	@Test
	public void savedLoginCompletesAndLogoutEndsIt() {
		final CFacebook facebook = loggedIn();
		assertEquals(COMPLETE, facebook.GetLoginStatus());
		facebook.Logout();
		// Logout sets the status back to 0 and leaves the SDK with no active session, so a
		// permission request made afterwards fails.
		assertEquals(0, facebook.GetLoginStatus());
		assertNull(Session.getActiveSession());
		facebook.RequestPermission(USER_FRIENDS);
		assertEquals(FAILED, facebook.GetPermissionStatus());
		facebook.Login();
		assertEquals(PROCESSING, facebook.GetLoginStatus());
	}

	@Test
	public void permissionsNeedALoginAndUserFriendsIsAskedFor() {
		final CFacebook facebook = new CFacebook();
		// With no login, the request fails at once with error 3.
		facebook.RequestPermission(PUBLISH_ACTIONS);
		assertEquals(FAILED, facebook.GetPermissionStatus());
		assertEquals(3, facebook.GetError());
		assertFalse(facebook.HasPermissions(PUBLISH_ACTIONS));
		final CFacebook user = loggedIn();
		// A saved login that lists no permissions still reports PUBLISH_ACTIONS as held, while
		// USER_FRIENDS has to be in the token. Asking for a held permission completes at once;
		// asking for a missing one opens the login screen.
		assertTrue(user.HasPermissions(PUBLISH_ACTIONS));
		assertFalse(user.HasPermissions(USER_FRIENDS));
		user.RequestPermission(PUBLISH_ACTIONS);
		assertEquals(COMPLETE, user.GetPermissionStatus());
		user.RequestPermission(USER_FRIENDS);
		assertEquals(PROCESSING, user.GetPermissionStatus());
		assertEquals(LoginActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		assertTrue(loggedIn("user_friends").HasPermissions(USER_FRIENDS));
	}

	@Test
	public void postOpensTheFeedDialogOnlyWhenLoggedIn() {
		final CFacebook facebook = new CFacebook();
		// With no login, Send fails at once with error 6.
		facebook.Send("Cleared stage 3", "icon");
		assertEquals(FAILED, facebook.GetStatus());
		assertEquals(6, facebook.GetError());
		final CFacebook user = loggedIn();
		user.Send("Cleared stage 3", "icon");
		assertEquals(PROCESSING, user.GetStatus());
		// When logged in, the post opens the SDK's feed WebDialog and waits with no error.
		assertEquals(0, user.GetError());
		final WebDialog feed = (WebDialog) ShadowDialog.getLatestDialog();
		// A dialog closed without posting returns no post_id.
		feed.cancel();
		idle();
		assertEquals(FAILED, user.GetStatus());
		assertEquals(6, user.GetError());
	}

	@Test
	public void friendsAndMeAreRequestedOnlyWithTheFriendsPermission() throws Exception {
		// Without user_friends in the token, both the friends request and the own-info request
		// fail at once.
		final CFacebook facebook = loggedIn();
		facebook.RequestUserFriends();
		assertEquals(FAILED, facebook.GetStatus());
		facebook.RequestMyInfo();
		assertEquals(FAILED, facebook.GetStatus());
		final CFacebook user = loggedIn("user_friends");
		user.RequestUserFriends();
		assertEquals(PROCESSING, user.GetStatus());
		// Graph requests cannot reach Facebook from here: the request ends in its failure path.
		awaitStatus(user);
		// The failed friends request leaves an empty array, not null.
		assertEquals(0, user.GetUserFriends().length);
		user.RequestMyInfo();
		assertEquals(PROCESSING, user.GetStatus());
		awaitStatus(user);
	}

	/**
	 * Polls up to 500 times, 20 ms apart, idling the main looper each time (about 10 s in all)
	 * until the request leaves PROCESSING. A Graph failure is expected to end as FAILED with error
	 * 6.
	 */
	private static void awaitStatus(CFacebook facebook) throws Exception {
		for (int tries = 0; facebook.GetStatus() == PROCESSING && tries < 500; tries++) {
			idle();
			Thread.sleep(20);
		}
		assertEquals(FAILED, facebook.GetStatus());
		assertEquals(6, facebook.GetError());
	}
}
