/*
 * Drives the connection screen through a few helpers that share one FeedActivity field. openScreen
 * starts the app only when that field is null, then opens the drawer's second row.
 * followSignInPage waits for the sign-in dialog and asks StandIn for the page its WebView was
 * given. It passes the redirect, or a given callback, to the WebViewClient, as a browser would.
 * assertConnected and assertDisconnected read the button text and the tick drawable. feedAfterBack
 * leaves the screen and waits for the feed to show a given number of rows. Each helper needs
 * openScreen (or startApp into the field) first.
 */
package com.lanlevia.socialconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.lanlevia.socialconnect.activity.FeedActivity;
import com.lanlevia.socialconnect.instagram.InstagramSession;
import com.lanlevia.socialconnect.model.User;
import com.lanlevia.socialconnect.twitter.TwitterLoginDialog;
import com.lanlevia.socialconnect.utility.PrefHelper;
import com.mobileapptracker.MobileAppTracker;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import standin.StandIn;

/**
 * The Sozial connection screen, opened from the drawer: each network connects through its sign-in
 * page (the test plays the browser), is ticked, shows in the feed and disconnects.
 */
public class SozialConnectionTest extends AppTestCase {

	/**
	 * Stays null until openScreen or startApp fills it. Setting it back to null makes the next
	 * openScreen start a new feed.
	 */
	private FeedActivity activity;

	@Test
	public void twitterConnectsThroughItsLoginDialogAndDisconnects() throws Exception {
		signIn();
		long userId = StandIn.twitter().addUser("anna", "Anna Berg", null);
		StandIn.twitter().addTweet(userId, "Hello from Twitter");
		openScreen();
		click(R.id.twitterConnectButton);
		followSignInPage(null);
		// Polled, because connecting is only finished some time after the dialog closes.
		waitUntil(() -> ApplicationSetting.getInstance().isTwitterSelected());
		// The stored Twitter id is the decimal string of StandIn's numeric user id.
		assertEquals(String.valueOf(userId), User.getInstace().getTwitterId());
		assertConnected(R.id.twitterConnectButton, R.id.twitterTickImageView, "Connect With twitter Account Event");
		// One seeded tweet, so the feed shows one row.
		feedAfterBack(1);

		openScreen();
		// On a connected network the same button disconnects at once. No dialog opens, and the
		// stored token is cleared.
		click(R.id.twitterConnectButton);
		assertNull(User.getInstace().getTwitterAccessToken());
		assertDisconnected(R.id.twitterConnectButton, R.id.twitterTickImageView);

		// A refused sign-in comes back through the handler's onError as a toast.
		click(R.id.twitterConnectButton);
		// The denied callback is passed in place of StandIn's redirect, so the WebViewClient sees
		// the refusal.
		followSignInPage("x-oauthflow-twitter://callback?denied=x");
		assertEquals(activity.getString(R.string.str_operation_cancel_by_user), ShadowToast.getTextOfLatestToast());
		assertDisconnected(R.id.twitterConnectButton, R.id.twitterTickImageView);

		// Signing in later from a new feed screen shows its wait dialog on that screen.
		activity.finish();
		// Cleared so that openScreen starts a new FeedActivity rather than reusing the finished
		// one.
		activity = null;
		openScreen();
		activity.findViewById(R.id.twitterConnectButton).performClick();
		// The dialog's context is a ContextWrapper. Its base context must be the new activity, not
		// the one finished above.
		assertSame(activity, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
		followSignInPage(null);
		waitUntil(() -> ApplicationSetting.getInstance().isTwitterSelected());
	}

	@Test
	public void facebookConnectsThroughItsOAuthPageAndDisconnects() throws Exception {
		signIn();
		String userId = StandIn.facebook().addUser("Anna Berg", null);
		StandIn.facebook().addPost(userId, "Hello from Facebook");
		openScreen();
		click(R.id.facebookConnectButton);
		followSignInPage(null);
		waitUntil(() -> ApplicationSetting.getInstance().isFacebookSelected());
		assertEquals(userId, User.getInstace().getFacebook_id());
		// The display name is kept in ApplicationSetting, apart from the id kept on User.
		assertEquals("Anna Berg", ApplicationSetting.getInstance().getFacebookName());
		assertConnected(R.id.facebookConnectButton, R.id.facebookTickImageView, "Connect With FB Account Event");
		feedAfterBack(1);

		openScreen();
		click(R.id.facebookConnectButton);
		assertNull(User.getInstace().getFacebook_token());
		assertDisconnected(R.id.facebookConnectButton, R.id.facebookTickImageView);
	}

	@Test
	public void instagramConnectsThroughItsOAuthPageAndDisconnects() throws Exception {
		signIn();
		String userId = StandIn.instagram().addUser("anna", "Anna Berg", null);
		StandIn.instagram().addImage(userId, "Hello from Instagram", "photo1.png");
		openScreen();
		click(R.id.instagramConnectButton);
		followSignInPage(null);
		waitUntil(() -> ApplicationSetting.getInstance().isInstagramSelected());
		// A new session is built on the activity, so it can only see the user the sign-in saved.
		InstagramSession session = new InstagramSession(activity);
		assertEquals(userId, session.getUser().getId());
		assertEquals("Anna Berg", session.getUser().getFullName());
		assertConnected(R.id.instagramConnectButton, R.id.instagramTickImageView, "\u200bConnect With Instagram Account Event\u200b");
		feedAfterBack(1);

		openScreen();
		// The key is set first so that the null check below shows that disconnecting removes it,
		// not that it was never there.
		PrefHelper.setString("key_instagram_rate_limit_status", "[]");
		click(R.id.instagramConnectButton);
		assertFalse(session.isActive());
		assertNull(PrefHelper.getString("key_instagram_rate_limit_status", null));
		assertDisconnected(R.id.instagramConnectButton, R.id.instagramTickImageView);
	}

	@Test
	public void youtubeConnectsThroughGoogleCodeFlowAndDisconnectRevokes() throws Exception {
		signIn();
		String userId = StandIn.google().addUser("Anna Berg");
		StandIn.google().addActivity(StandIn.google().addVideo(userId, "Hello from YouTube", "A video", null), "upload");
		openScreen();
		click(R.id.youtubeConnectButton);
		followSignInPage(null);
		waitUntil(() -> ApplicationSetting.getInstance().isYoutubeSelected());
		String token = User.getInstace().getYoutubeUserToken();
		// StandIn's YouTube API answers 200 while the token is live.
		assertEquals(200, youtubeStatus(token));
		assertTrue(User.getInstace().getYoutubeUserRefreshToken() != null);
		assertConnected(R.id.youtubeConnectButton, R.id.youtubeTickImageView, "\u200b\u200bConnect With Youtube Account Event\u200b\u200b");
		feedAfterBack(1);

		openScreen();
		click(R.id.youtubeConnectButton);
		assertNull(User.getInstace().getYoutubeUserToken());
		assertDisconnected(R.id.youtubeConnectButton, R.id.youtubeTickImageView);
		// After disconnecting, the same token must get 401. This is polled, since the revocation
		// does not finish within the click.
		waitUntil(() -> youtubeStatus(token) == 401);
	}

	@Test
	public void tickingChangesWhatTheFeedReloadsAndAnUnconnectedNetworkStaysUnticked() throws Exception {
		signIn();
		String facebookUser = connectFacebook("Anna Berg");
		StandIn.facebook().addPost(facebookUser, "Post one");
		StandIn.facebook().addPost(facebookUser, "Post two");
		StandIn.instagram().addImage(connectInstagram("anna"), "Photo", "photo1.png");
		openScreen();
		// YouTube was never connected, so its tick stays off and nothing counts as changed.
		click(R.id.youtubeTickImageView);
		assertDisconnected(R.id.youtubeConnectButton, R.id.youtubeTickImageView);
		assertFalse(activity.isSettingChanged());

		// Unticking Facebook changes the setting. The reloaded feed then holds only Instagram's
		// one photo.
		click(R.id.facebookTickImageView);
		assertTrue(activity.isSettingChanged());
		feedAfterBack(1);

		openScreen();
		click(R.id.facebookTickImageView);
		// Facebook ticked again: 2 posts plus 1 photo gives 3 rows.
		feedAfterBack(3);
	}

	@Test
	public void anExpiredYoutubeTokenIsRefreshedForTheNextCall() throws Exception {
		signIn();
		String userId = connectYoutube("Anna Berg");
		StandIn.google().addActivity(StandIn.google().addVideo(userId, "Hello from YouTube", "A video", null), "upload");
		String expired = User.getInstace().getYoutubeUserToken();
		// The token is expired before the app starts, so the feed's first call meets it.
		StandIn.google().expire(expired);
		activity = startApp();
		// The first call's failure leads to a new token being stored, which is what ends this
		// wait.
		waitUntil(() -> !expired.equals(User.getInstace().getYoutubeUserToken()));
		// The load that met the expired token leaves the feed empty. The reload after the
		// connection screen uses the new token and shows the one upload.
		assertEquals(0, FeedRows.count(activity));
		openScreen();
		feedAfterBack(1);
	}

	/** From the feed: opens the drawer and clicks its "Sozial connection" row. */
	private void openScreen() throws Exception {
		if (activity == null) {
			activity = startApp();
		}
		// Index 1 of the drawer is the connection screen's row.
		openDrawerRow(activity, 1);
		// The feed pages whenever its last row is laid out: let such a load end before going on.
		waitUntil(() -> !activity.isProgressbarVisible());
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		// Runs the work the click posted to the main looper before the next check.
		idle();
	}

	/**
	 * Plays the browser: fetches the page the sign-in dialog's WebView was asked to load, without
	 * following its redirect, and hands the redirect (or the given URL) to the WebViewClient.
	 */
	private void followSignInPage(String callback) throws Exception {
		// Every network in these tests, not only Twitter, signs in through a TwitterLoginDialog.
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof TwitterLoginDialog && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The WebView is taken as the first child of the dialog's content view. The cast fails if
		// the dialog's layout puts anything else there.
		WebView webView = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
		// With redirects off, the Location header can be read instead of being followed.
		connection.setInstanceFollowRedirects(false);
		String location = connection.getHeaderField("Location");
		// The sign-in finishes only when the client's shouldOverrideUrlLoading sees a callback
		// URL, as it would on the WebView's own navigation.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, callback != null ? callback : location);
		// The wait covers both the progress bar and the dialog, on success and on refusal alike.
		waitUntil(() -> !activity.isProgressbarVisible() && !dialog.isShowing());
		idle();
	}

	private void assertConnected(int buttonId, int tickId, String event) {
		assertEquals(activity.getString(R.string.str_disconnect), ((Button) activity.findViewById(buttonId)).getText().toString());
		// The tick is identified by the resource id its drawable was made from.
		assertEquals(R.drawable.ic_tick, shadowOf(((ImageView) activity.findViewById(tickId)).getDrawable()).getCreatedFromResId());
		assertTrue(activity.isSettingChanged());
		assertTrue(MobileAppTracker.getInstance().getEvents().contains(event));
	}

	private void assertDisconnected(int buttonId, int tickId) {
		assertEquals(activity.getString(R.string.str_connect), ((Button) activity.findViewById(buttonId)).getText().toString());
		assertEquals(R.drawable.ic_untick, shadowOf(((ImageView) activity.findViewById(tickId)).getDrawable()).getCreatedFromResId());
	}

	/**
	 * Back to the feed, until its load is done and it shows this many rows. The load ends on a
	 * worker thread a moment before its rows reach the list on the main thread.
	 */
	private void feedAfterBack(int rows) throws Exception {
		activity.onBackPressed();
		idle();
		waitUntil(() -> FeedRows.count(activity) == rows && !activity.isProgressbarVisible());
	}

	/** What the stand-in answers a YouTube call made with this token. */
	private static int youtubeStatus(String token) throws Exception {
		// getResponseCode sends the request. The tests above expect 200 for a live token and 401
		// once it is revoked.
		return ((HttpURLConnection) new URL("https://www.googleapis.com/youtube/v3/activities?part=snippet&home=true&access_token=" + token)
				.openConnection()).getResponseCode();
	}
}
