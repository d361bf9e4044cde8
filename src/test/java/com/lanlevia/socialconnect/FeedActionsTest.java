/*
 * Robolectric tests for the Instagram and Twitter rows' likes, comments, retweets, favourites and
 * menus, and for the rate limits behind them. InstagramRateLimitHelper keeps its hourly counts as
 * a JSON list in PrefHelper. saveLikes writes that list for a chosen count and window start, then
 * forgets the helper so its next getInstance reads it back, which lets a test begin from "N likes
 * used, window opened T ago". Twitter limits are set per endpoint on StandIn's Twitter. Rows are
 * found by author name through FeedRows.
 */
package com.lanlevia.socialconnect;

import static com.lanlevia.socialconnect.FeedRows.icon;
import static com.lanlevia.socialconnect.FeedRows.menu;
import static com.lanlevia.socialconnect.FeedRows.names;
import static com.lanlevia.socialconnect.FeedRows.tap;
import static com.lanlevia.socialconnect.FeedRows.text;
import static com.lanlevia.socialconnect.FeedRows.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lanlevia.socialconnect.activity.FeedActivity;
import com.lanlevia.socialconnect.api.HttpClientAndGsonHelper;
import com.lanlevia.socialconnect.api.RequestCode;
import com.lanlevia.socialconnect.fragment.CommentFragment;
import com.lanlevia.socialconnect.instagram.InstagramRateLimit;
import com.lanlevia.socialconnect.instagram.InstagramRateLimitEnum;
import com.lanlevia.socialconnect.instagram.InstagramRateLimitHelper;
import com.lanlevia.socialconnect.utility.PrefHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import standin.StandIn;

/** The Instagram and Twitter rows' actions and the rate limits they rest on. */
public class FeedActionsTest extends AppTestCase {

	/**
	 * Toast prefix; the remaining time follows it.
	 */
	private static final String LIMIT = "Request limit reached. Try again in ";

	@Test
	public void instagramRowLikesUnlikesOpensCommentsAndKeepsItsHourlyLimitAcrossRestart() throws Exception {
		signIn();
		connectInstagram("me");
		String anna = StandIn.instagram().addUser("anna", "Anna", null);
		String ben = StandIn.instagram().addUser("ben", "Ben", null);
		StandIn.instagram().addLike(StandIn.instagram().addImage(anna, "lake", "photo1.png"), ben);
		StandIn.instagram().addImage(ben, "hill", "photo2.png");
		// an earlier run used 28 of this hour's 30 likes, ten minutes ago
		saveLikes(28, 605 * 1000);
		final FeedActivity feed = startApp();
		FeedRows.loaded(feed, 2);

		// This like brings the count from 28 to 29; the unlike that follows is not counted, and
		// the re-like makes 30.
		tap(view(feed, "anna", R.id.instaLikeTextView));
		waitUntil(() -> text(feed, "anna", R.id.instaLikeTextView).equals("2"));
		assertEquals(R.drawable.insta_favourite_reverse_selector, icon(feed, "anna", R.id.instaLikeTextView));
		tap(view(feed, "anna", R.id.instaLikeTextView));
		waitUntil(() -> text(feed, "anna", R.id.instaLikeTextView).equals("1"));
		assertEquals(R.drawable.insta_favourite_selector, icon(feed, "anna", R.id.instaLikeTextView));
		tap(view(feed, "anna", R.id.instaLikeTextView));
		waitUntil(() -> text(feed, "anna", R.id.instaLikeTextView).equals("2"));

		tap(view(feed, "ben", R.id.instaCommentTextView));
		// A comment tap puts CommentFragment in the content frame and retitles the top bar.
		assertTrue(feed.getSupportFragmentManager().findFragmentById(R.id.contentFrameLayout) instanceof CommentFragment);
		assertEquals("Comments", ((TextView) feed.findViewById(R.id.topTitleTextView)).getText().toString());

		// the pause saves the count; a new process reads it back: the 31st like is refused
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(feed);
		// Forgetting the helper makes the next instance read the saved count back, as a fresh
		// process would.
		forget(InstagramRateLimitHelper.class);
		final FeedActivity again = startApp();
		FeedRows.loaded(again, 2);
		assertEquals("2", text(again, "anna", R.id.instaLikeTextView));
		tap(view(again, "ben", R.id.instaLikeTextView));
		waitUntil(() -> (LIMIT + "49 minutes").equals(ShadowToast.getTextOfLatestToast()));
		// Waits and idles so a like that went through anyway would have shown before Ben's count
		// is read.
		Thread.sleep(300);
		idle();
		assertEquals("0", text(again, "ben", R.id.instaLikeTextView));
	}

	@Test
	public void instagramHourlyWindowCountsLikesAndCommentsApartAndRestartsAfterAnHour() throws Exception {
		// 29 likes, the window opened 44.5 minutes ago: the 30th passes, the 31st shows 15 minutes left
		saveLikes(29, 2670 * 1000);
		// This instance reads the 29 just saved.
		InstagramRateLimitHelper helper = InstagramRateLimitHelper.getInstance();
		// The 30th like passes and is recorded; the next check is refused with 3600 - 2670 = 930 s
		// left, 15.5 minutes, shown as 15.
		assertTrue(helper.checkRateLimit(RequestCode.CREATE_LIKE_FEED));
		helper.updateInstagramRateLimit(RequestCode.CREATE_LIKE_FEED);
		assertFalse(helper.checkRateLimit(RequestCode.CREATE_LIKE_FEED));
		idle();
		assertEquals(LIMIT + "15 minutes", ShadowToast.getTextOfLatestToast());
		// comments have their own count, 15 an hour
		for (int i = 0; i < 15; i++) {
			assertTrue(helper.checkRateLimit(RequestCode.POST_INSTAGRAM_COMMENT));
			helper.updateInstagramRateLimit(RequestCode.POST_INSTAGRAM_COMMENT);
		}
		assertFalse(helper.checkRateLimit(RequestCode.POST_INSTAGRAM_COMMENT));

		// under a minute left shows 0 minutes
		saveLikes(30, 3570 * 1000);
		// 3600 - 3570 = 30 s left, which rounds down to 0 minutes.
		assertFalse(InstagramRateLimitHelper.getInstance().checkRateLimit(RequestCode.CREATE_LIKE_FEED));
		idle();
		assertEquals(LIMIT + "0 minutes", ShadowToast.getTextOfLatestToast());

		// an hour after the window opened, the count starts again from 0
		saveLikes(30, 3601 * 1000);
		helper = InstagramRateLimitHelper.getInstance();
		// This check finds the hour over and restarts the count, so 29 likes plus one more make a
		// fresh 30, and the check after them is refused.
		assertTrue(helper.checkRateLimit(RequestCode.CREATE_LIKE_FEED));
		for (int i = 0; i < 29; i++) {
			helper.updateInstagramRateLimit(RequestCode.CREATE_LIKE_FEED);
		}
		assertTrue(helper.checkRateLimit(RequestCode.CREATE_LIKE_FEED));
		helper.updateInstagramRateLimit(RequestCode.CREATE_LIKE_FEED);
		assertFalse(helper.checkRateLimit(RequestCode.CREATE_LIKE_FEED));
	}

	@Test
	public void twitterRowRetweetsFavouritesRepliesAndDeletesOwnTweet() throws Exception {
		signIn();
		long me = connectTwitter("me");
		long pal = StandIn.twitter().addUser("pal", "Pal", null);
		StandIn.twitter().addTweet(pal, "sunset", "photo1.png");
		StandIn.twitter().addTweet(me, "my words");
		final FeedActivity feed = startApp();
		FeedRows.loaded(feed, 2);

		// one's own tweet cannot be retweeted
		tap(view(feed, "me", R.id.twitterRetweetTextView));
		assertEquals(R.drawable.ic_retwitt_disable, icon(feed, "me", R.id.twitterRetweetTextView));
		tap(view(feed, "Pal", R.id.twitterRetweetTextView));
		waitUntil(() -> text(feed, "Pal", R.id.twitterRetweetTextView).equals("1"));
		Thread.sleep(300);
		// The pause and idle give a retweet that went through anyway time to show before the count
		// is read.
		idle();
		assertEquals("0", text(feed, "me", R.id.twitterRetweetTextView));

		tap(view(feed, "Pal", R.id.twitterFavTextView));
		waitUntil(() -> text(feed, "Pal", R.id.twitterFavTextView).equals("1"));
		assertEquals(R.drawable.twitter_favourite_reverse_selector, icon(feed, "Pal", R.id.twitterFavTextView));
		tap(view(feed, "Pal", R.id.twitterFavTextView));
		waitUntil(() -> text(feed, "Pal", R.id.twitterFavTextView).equals("0"));
		assertEquals(R.drawable.twitter_favourite_selector, icon(feed, "Pal", R.id.twitterFavTextView));

		// Download only with media, Delete only on one's own tweet
		assertEquals(Collections.singletonList("Download"), menu(feed, "Pal", null));
		// Delete is chosen here; reloading afterwards leaves only Pal's row.
		assertEquals(Collections.singletonList("Delete"), menu(feed, "me", "Delete"));
		FeedRows.loaded(feed, 1);
		assertEquals(Arrays.asList("Pal @pal"), names(feed));

		tap(view(feed, "Pal", R.id.twitterReplyTextView));
		assertTrue(feed.getSupportFragmentManager().findFragmentById(R.id.contentFrameLayout) instanceof CommentFragment);
	}

	@Test
	public void twitterRateLimitRefusesAnEndpointUntilItsWindowEnds() throws Exception {
		signIn();
		connectTwitter("me");
		long pal = StandIn.twitter().addUser("pal", "Pal", null);
		long kim = StandIn.twitter().addUser("kim", "Kim", null);
		StandIn.twitter().addTweet(pal, "one");
		StandIn.twitter().addTweet(kim, "two");
		// favorites/create allows one call per 900 s, statuses/retweet one per 2 s.
		StandIn.twitter().setRateLimit("favorites/create", 1, 900);
		StandIn.twitter().setRateLimit("statuses/retweet", 1, 2);
		final FeedActivity feed = startApp();
		FeedRows.loaded(feed, 2);

		tap(view(feed, "Pal", R.id.twitterFavTextView));
		waitUntil(() -> text(feed, "Pal", R.id.twitterFavTextView).equals("1"));
		tap(view(feed, "Kim", R.id.twitterFavTextView));
		// The second favourite is refused with 890 to 899 s left of its 900 s window, depending on
		// the time already passed.
		waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast())
				.matches("Twitter favorites create " + LIMIT + "89\\d seconds"));

		// another endpoint keeps its own count; after its window the call passes again
		tap(view(feed, "Pal", R.id.twitterRetweetTextView));
		waitUntil(() -> text(feed, "Pal", R.id.twitterRetweetTextView).equals("1"));
		tap(view(feed, "Kim", R.id.twitterRetweetTextView));
		// The retweet window is 2 s, so between 0 and 2 seconds remain.
		waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast())
				.matches("Twitter statuses retweet " + LIMIT + "[0-2] seconds"));
		// The refused calls left both of Kim's counters at 0.
		assertEquals("0", text(feed, "Kim", R.id.twitterFavTextView));
		assertEquals("0", text(feed, "Kim", R.id.twitterRetweetTextView));
		// Sleeps past the 2 s retweet window, so Kim's retweet now passes.
		Thread.sleep(2500);
		tap(view(feed, "Kim", R.id.twitterRetweetTextView));
		waitUntil(() -> text(feed, "Kim", R.id.twitterRetweetTextView).equals("1"));
	}

	@Test
	public void likeCountersStartFromTheServerAndUnlikingIsNeverLimited() throws Exception {
		signIn();
		String me = connectInstagram("me");
		String ben = StandIn.instagram().addUser("ben", "Ben", null);
		String lake = StandIn.instagram().addImage(ben, "lake", "photo1.png");
		StandIn.instagram().addLike(lake, me);
		StandIn.instagram().addLike(lake, ben);
		connectTwitter("me");
		long pal = StandIn.twitter().addUser("pal", "Pal", null);
		long kim = StandIn.twitter().addUser("kim", "Kim", null);
		long sunset = StandIn.twitter().addTweet(pal, "sunset");
		StandIn.twitter().addFavorite(sunset, kim);
		StandIn.twitter().addFavorite(sunset, pal);
		StandIn.twitter().addRetweet(kim, sunset);
		// The hourly like limit is used up, with 3595 s left, shown as 59 minutes.
		saveLikes(30, 5 * 1000);
		final FeedActivity feed = startApp();
		FeedRows.loaded(feed, 3);

		// Both the count and the liked icon come from the server: Ben's photo has two likes, one
		// of them by the signed-in account.
		assertEquals("2", text(feed, "ben", R.id.instaLikeTextView));
		assertEquals(R.drawable.insta_favourite_reverse_selector, icon(feed, "ben", R.id.instaLikeTextView));
		// Unliking passes despite the full limit; the re-like after it is refused.
		tap(view(feed, "ben", R.id.instaLikeTextView));
		waitUntil(() -> text(feed, "ben", R.id.instaLikeTextView).equals("1"));
		tap(view(feed, "ben", R.id.instaLikeTextView));
		waitUntil(() -> (LIMIT + "59 minutes").equals(ShadowToast.getTextOfLatestToast()));

		// Kim's retweet, newer than the tweet, shows the tweet's author and favourites
		assertEquals("Kim retweeted", text(feed, "Pal", R.id.retweetedStatusTextView));
		// The 2 counts Pal's and Kim's favourites; one more makes 3.
		assertEquals("2", text(feed, "Pal", R.id.twitterFavTextView));
		tap(view(feed, "Pal", R.id.twitterFavTextView));
		waitUntil(() -> text(feed, "Pal", R.id.twitterFavTextView).equals("3"));
		// The refused re-like left Ben's count at 1.
		assertEquals("1", text(feed, "ben", R.id.instaLikeTextView));
	}

	/** Stores the like count as saveRateLimitStatus would, for a window opened ago ms before now. */
	private static void saveLikes(int count, long ago) throws Exception {
		// Builds the LIKES entry the helper keeps and saves it as a one-element JSON list under
		// the helper's preference key.
		InstagramRateLimit likes = new InstagramRateLimit();
		likes.setInstagramRateLimitEnum(InstagramRateLimitEnum.LIKES);
		likes.setCurrentRateCount(count);
		likes.setStartTime(System.currentTimeMillis() - ago);
		PrefHelper.setString("key_instagram_rate_limit_status",
				HttpClientAndGsonHelper.getInstance().getGson().toJson(Collections.singletonList(likes)));
		forget(InstagramRateLimitHelper.class);
	}
}
