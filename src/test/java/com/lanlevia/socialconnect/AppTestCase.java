/*
 * Base of the UI tests. @Before starts StandIn and drops the app singletons, and the helpers build
 * the state the app would leave. signIn and the connect methods write tokens and flags straight
 * into User and ApplicationSetting, so they must run before startApp, which follows
 * LoginActivity's forward into FeedActivity. openDrawerRow, idle and waitUntil drive the main
 * looper by hand, since posted work runs only when asked and server answers come from other
 * threads.
 */
package com.lanlevia.socialconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.lanlevia.socialconnect.activity.FeedActivity;
import com.lanlevia.socialconnect.activity.LoginActivity;
import com.lanlevia.socialconnect.api.ResponseHandler;
import com.lanlevia.socialconnect.instagram.InstagramRateLimitHelper;
import com.lanlevia.socialconnect.model.User;
import com.lanlevia.socialconnect.twitter.TwitterUtility;
import com.mobileapptracker.MobileAppTracker;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.concurrent.Callable;

import standin.StandIn;

/**
 * Runs the app against the stand-in server: each test starts with an empty stand-in, fresh
 * preferences and fresh singletons (statics outlive a test within one Robolectric sandbox).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	@Before
	public void startStandIn() throws Exception {
		StandIn.start();
		// These are the classes whose static instance is reset for each test; ApplicationSetting
		// is not among them.
		forget(User.class, TwitterUtility.class, InstagramRateLimitHelper.class, ResponseHandler.class, MobileAppTracker.class);
	}

	/** Drops these singletons, as a new process would: the next getInstance builds them again. */
	protected static void forget(Class<?>... singletons) throws Exception {
		for (Class<?> singleton : singletons) {
			for (Field field : singleton.getDeclaredFields()) {
				// Only a static field declared with exactly the class's own type is cleared, so
				// other statics keep their values. A static final field would make set throw
				// IllegalAccessException.
				if (Modifier.isStatic(field.getModifiers()) && field.getType() == singleton) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
	}

	/** Opens the drawer from the feed's left icon, clicks a row and lets the drawer close. */
	protected static void openDrawerRow(FeedActivity activity, int position) {
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawerLayout);
		ListView list = (ListView) activity.findViewById(R.id.drawerListView);
		activity.findViewById(R.id.leftIconImageView).performClick();
		slideDrawer(drawer, list, true);
		// The row view is built fresh from the adapter, and its position doubles as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		slideDrawer(drawer, list, false);
	}

	private static void slideDrawer(DrawerLayout drawer, ListView list, boolean open) {
		// Runs at most 100 frames of 16 ms, which is 1.6 s of looper time, and computeScroll moves
		// the drawer one step per frame. The assert fails if the drawer has not reached the wanted
		// state by then.
		for (int i = 0; i < 100 && drawer.isDrawerOpen(list) != open; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			drawer.computeScroll();
		}
		assertEquals(open, drawer.isDrawerOpen(list));
	}

	/** Stores a logged-in user as a login answer would. */
	protected void signIn() {
		// The id StandIn gives the account goes into the stored JSON, linking the local user to
		// that account. This name is what the drawer's first row shows.
		int id = StandIn.app().addAccount("demo@example.com", "secret", "Demo User", "+491511234567");
		User.getInstace().setUserResponse("{\"id\":" + id + ",\"name\":\"Demo User\",\"email\":\"demo@example.com\",\"mobile\":\"+491511234567\"}");
	}

	/** Connects Facebook for a new stand-in user, as the Sozial connection screen would, and ticks it. */
	protected String connectFacebook(String name) {
		String userId = StandIn.facebook().addUser(name, null);
		// The token is the one StandIn issues for the new user, and the method returns that user's
		// id.
		User.getInstace().setFacebook_token(StandIn.facebook().token(userId));
		User.getInstace().setFacebookUser(userId);
		ApplicationSetting.getInstance().setFacebookName(name);
		ApplicationSetting.getInstance().setFacebookSelected(true);
		return userId;
	}

	protected long connectTwitter(String screenName) {
		long userId = StandIn.twitter().addUser(screenName, screenName, null);
		// The access token comes from StandIn and the second value is fixed; the numeric id is
		// stored as text.
		User.getInstace().setTwitterAccessToken(StandIn.twitter().token(userId), "secret");
		User.getInstace().setTwitter_id(String.valueOf(userId));
		ApplicationSetting.getInstance().setTwitterSelected(true);
		return userId;
	}

	protected String connectInstagram(String username) {
		String userId = StandIn.instagram().addUser(username, username, null);
		User.getInstace().setInstagram_token(userId, StandIn.instagram().token(userId));
		ApplicationSetting.getInstance().setInstagramSelected(true);
		return userId;
	}

	protected String connectYoutube(String name) {
		String userId = StandIn.google().addUser(name);
		// Stores both the access token and the refresh token that StandIn issues for the new user.
		User.getInstace().setYoutubeUser(StandIn.google().token(userId), StandIn.google().refreshToken(userId));
		ApplicationSetting.getInstance().setYoutubeSelected(true);
		return userId;
	}

	/** Starts the app from its launcher and returns the feed it opens (the user must be logged in). */
	protected FeedActivity startApp() {
		LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// LoginActivity forwards a logged-in user, and that recorded intent builds the
		// FeedActivity with whatever extras it carries. idle then runs the work posted during
		// setup.
		Intent next = shadowOf(loginActivity).getNextStartedActivity();
		FeedActivity feedActivity = Robolectric.buildActivity(FeedActivity.class, next).setup().get();
		idle();
		return feedActivity;
	}

	/** Pulls the shown list down (the feed's or the search's), as a finger would. */
	protected static void pullToRefresh(FeedActivity activity) throws Exception {
		// Reads the private mListener field by reflection and calls its onRefresh directly, so no
		// touch events are sent. A support library without that field makes this throw
		// NoSuchFieldException.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipeRefreshLayout))).onRefresh();
	}

	/** Sets Wi-Fi and mobile data connected or not, as the app's internet check reads them. */
	protected static void connected(boolean on) {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			// Both types get the same state; the 0 and true are the subtype and the availability.
			shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
					: NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		}
	}

	protected static void idle() {
		// Runs only tasks already due on the main looper; work on other threads is not waited for.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (network answers arrive on other threads). */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Uses wall-clock time: up to 10 s, checking every 10 ms after idling the looper. After
		// the deadline the condition gets one last call, and an exception thrown by it propagates.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		assertTrue("condition not reached in time", condition.call());
	}
}
