/*
 * Checks the summary row at the top of a post's comment list, and the list of people it opens for
 * Facebook likes, Twitter retweets and Instagram likes. Each test seeds StandIn before startApp,
 * so the feed's first load already holds the posts. It then taps a feed row's counter, waits for
 * the comment_recycler rows and taps row 0 to reach like_recycler. The helpers tapFeedCounter,
 * tapRow and waitForRows are shared with CommentsTest. The last test rebuilds the activity while
 * the retweeters are showing.
 */
package com.lanlevia.socialconnect;

import static com.lanlevia.socialconnect.CommentsTest.tapFeedCounter;
import static com.lanlevia.socialconnect.CommentsTest.tapRow;
import static com.lanlevia.socialconnect.CommentsTest.waitForRows;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanlevia.socialconnect.activity.FeedActivity;
import com.lanlevia.socialconnect.fragment.FeedFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.StandIn;

public class LikesTest extends AppTestCase {

	@Test
	public void facebookLikersPageInWhileNextIsSetAndNoLikesOpenNothing() throws Exception {
		signIn();
		connectFacebook("Mia");
		String olaf = StandIn.facebook().addUser("Olaf", null);
		String post = StandIn.facebook().addPost(olaf, "Lake day");
		for (int i = 1; i <= 5; i++) {
			StandIn.facebook().addLike(post, StandIn.facebook().addUser("Fan " + i, null));
		}
		// This post has no likes, and it is the one tapped first.
		StandIn.facebook().addPost(olaf, "Quiet day");
		FeedActivity activity = startApp();
		tapFeedCounter(activity, "Quiet day", R.id.fbCommentTextView);
		// Its summary row still shows, with a count of 0.
		waitForRows(activity, R.id.comment_recycler, "0 people like this");
		tapRow(activity, 0);
		// Tapping a summary row that counts no likes must open no list, so like_recycler is never
		// added to the screen.
		assertNull(activity.findViewById(R.id.like_recycler));

		// Back returns to the feed in the same activity, so the liked post is tried from the
		// screen the first check left.
		activity.onBackPressed();
		idle();
		tapFeedCounter(activity, "Lake day", R.id.fbCommentTextView);
		waitForRows(activity, R.id.comment_recycler, "5 people like this");
		tapRow(activity, 0);
		// All five fans show, in the order they liked.
		waitForRows(activity, R.id.like_recycler, "Fan 1", "Fan 2", "Fan 3", "Fan 4", "Fan 5");
	}

	@Test
	public void twitterRetweetersWithTheirRetweets() throws Exception {
		signIn();
		connectTwitter("mia");
		long ann = StandIn.twitter().addUser("ann", "Ann", null);
		long tweet = StandIn.twitter().addTweet(ann, "Sunny today");
		// Bob retweets before Cleo.
		StandIn.twitter().addRetweet(StandIn.twitter().addUser("bob", "Bob", null), tweet);
		StandIn.twitter().addRetweet(StandIn.twitter().addUser("cleo", "Cleo", null), tweet);
		StandIn.setPageSize(10);
		FeedActivity activity = startApp();
		tapFeedCounter(activity, "Sunny today", R.id.twitterReplyTextView);
		// The summary row counts the retweets, not the replies.
		waitForRows(activity, R.id.comment_recycler, "Retweeted by 2 people");
		tapRow(activity, 0);
		// The newest retweet comes first (Cleo before Bob). Each row is the retweeter's name, then
		// the retweet's text: "RT @", the author's screen name, then the original text.
		waitForRows(activity, R.id.like_recycler, "Cleo: RT @ann: Sunny today", "Bob: RT @ann: Sunny today");
	}

	@Test
	public void instagramLikersByFullNameElseUsernameOnceEach() throws Exception {
		signIn();
		connectInstagram("mia");
		String ann = StandIn.instagram().addUser("ann", "Ann Lee", null);
		// Bob's full name is empty, so the likers list must fall back to his username.
		String bob = StandIn.instagram().addUser("bob", "", null);
		String media = StandIn.instagram().addImage(ann, "Harbour", "photo1.png");
		// Bob's comment gives the second row of the comment list, "bob: nice", under the summary.
		StandIn.instagram().addComment(media, bob, "nice");
		StandIn.instagram().addLike(media, ann);
		StandIn.instagram().addLike(media, bob);
		FeedActivity activity = startApp();
		tapFeedCounter(activity, null, R.id.instaCommentTextView);
		for (int i = 0; i < 2; i++) {
			// the second time comes back from the likers: nothing is listed twice
			waitForRows(activity, R.id.comment_recycler, "2 people like this", "bob: nice");
			tapRow(activity, 0);
			// Ann has a full name, so "Ann Lee" shows, while bob shows by username.
			waitForRows(activity, R.id.like_recycler, "Ann Lee", "bob");
			activity.onBackPressed();
			idle();
		}
	}

	/** A rotation on the retweeters (the replies under them) makes the screen again: it starts at the feed. */
	@Test
	public void rotationOnTheRetweetersStartsAgainAtTheFeed() throws Exception {
		signIn();
		connectTwitter("mia");
		long tweet = StandIn.twitter().addTweet(StandIn.twitter().addUser("ann", "Ann", null), "Sunny today");
		StandIn.twitter().addRetweet(StandIn.twitter().addUser("bob", "Bob", null), tweet);
		// The controller is built here instead of through startApp, because recreate() is needed
		// later.
		ActivityController<FeedActivity> controller = Robolectric.buildActivity(FeedActivity.class).setup();
		tapFeedCounter(controller.get(), "Sunny today", R.id.twitterReplyTextView);
		tapRow(controller.get(), 0);
		waitForRows(controller.get(), R.id.like_recycler, "Bob: RT @ann: Sunny today");
		// recreate() gives a new FeedActivity instance, and every later check must use it, not
		// controller.get() from before.
		FeedActivity activity = controller.recreate().get();
		idle();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.contentFrameLayout) instanceof FeedFragment);
		// The rebuilt feed loads again, so the test waits for its rows rather than reading them at
		// once.
		waitUntil(() -> FeedRows.count(activity) == 2);
		activity.onBackPressed();
		// Back from the rebuilt feed finishes the activity, so no comment or likers screen was
		// restored above it.
		assertTrue(activity.isFinishing());
	}
}
