/*
 * Tests the comment screens of Facebook, Twitter and Instagram. A feed row's counter opens the
 * screen, rows are read from the comment RecyclerView after a forced layout, the next page comes
 * from tapping the last row, and sends go through the text field and the send icon. Each test
 * seeds users, posts and comments in StandIn before startApp, so the feed's first load already
 * finds them. The static helpers only need a FeedActivity, so other tests in the package can use
 * them.
 */
package com.lanlevia.socialconnect;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlevia.socialconnect.activity.FeedActivity;
import com.lanlevia.socialconnect.adapter.FeedAdapter;
import com.lanlevia.socialconnect.api.Feed;
import com.lanlevia.socialconnect.facebook.FBFeed;
import com.lanlevia.socialconnect.model.User;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.TimeZone;

import standin.StandIn;

public class CommentsTest extends AppTestCase {

	/**
	 * Captured when JUnit creates the test instance, before a test changes the default. The
	 * default time zone is JVM-wide and would otherwise leak into later tests.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreTimeZone() {
		TimeZone.setDefault(zone);
	}

	/**
	 * Measures and lays out the content at a fixed 1080 by 1920 pixels so that each RecyclerView
	 * attaches child views. Only rows that fit that height exist to be read or clicked.
	 */
	static void layout(FeedActivity activity) {
		View content = activity.findViewById(android.R.id.content);
		content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		content.layout(0, 0, 1080, 1920);
	}

	/** Lays the screen out; the rows of a list as "name: text", or the name alone (summary, "load more", liker). */
	static List<String> rows(FeedActivity activity, int listId) {
		layout(activity);
		List<String> rows = new ArrayList<String>();
		RecyclerView list = (RecyclerView) activity.findViewById(listId);
		// A missing list, as when the comment screen is not open, gives an empty row list.
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			TextView text = (TextView) list.getChildAt(i).findViewById(R.id.tv_txtComment);
			String name = ((TextView) list.getChildAt(i).findViewById(R.id.tv_txtUsername)).getText().toString();
			// Summary and load-more rows hide the comment text, so they show as the name text
			// alone.
			rows.add(text.getVisibility() == View.VISIBLE ? name + ": " + text.getText() : name);
		}
		return rows;
	}

	/** Waits until a list shows exactly these rows. */
	static void waitForRows(final FeedActivity activity, final int listId, String... expected) throws Exception {
		final List<String> want = asList(expected);
		try {
			waitUntil(() -> rows(activity, listId).equals(want));
		} catch (AssertionError e) {
			assertEquals(want, rows(activity, listId));
		}
	}

	/** Taps a row of the comment list (summary at 0, "load more" last) once no request is running. */
	static void tapRow(final FeedActivity activity, int index) throws Exception {
		waitUntil(() -> !activity.isProgressbarVisible());
		rows(activity, R.id.comment_recycler);
		RecyclerView list = (RecyclerView) activity.findViewById(R.id.comment_recycler);
		// A negative index counts from the end, so with 5 children -1 taps child 4. The rows call
		// above only lays the list out.
		list.getChildAt(index < 0 ? list.getChildCount() + index : index).findViewById(R.id.commentRelativeLayout).performClick();
		idle();
	}

	/** Taps a counter of the feed row showing this text (null: the first row), once the feed has stopped loading. */
	static void tapFeedCounter(final FeedActivity activity, String text, int counterId) throws Exception {
		final RecyclerView feed = (RecyclerView) activity.findViewById(R.id.my_recycler_view);
		// Waits for items, lays out, waits for loading to stop, and lays out again, because the
		// rows can change while the progress bar shows.
		waitUntil(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() > 0);
		layout(activity);
		waitUntil(() -> !activity.isProgressbarVisible());
		layout(activity);
		for (int i = 0; i < feed.getChildCount(); i++) {
			View row = feed.getChildAt(i);
			// Matches the row's whole status text. Only laid-out rows are searched, so the row
			// must fit on the first screen.
			if (text == null || ((TextView) row.findViewById(R.id.statusMsgExpandableTextView)).getText().toString().equals(text)) {
				row.findViewById(counterId).performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("no feed row " + text);
	}

	static void send(FeedActivity activity, String text) {
		((EditText) activity.findViewById(R.id.et_edtComment)).append(text);
		activity.findViewById(R.id.iv_img_comment).performClick();
		idle();
	}

	static String field(FeedActivity activity) {
		return ((EditText) activity.findViewById(R.id.et_edtComment)).getText().toString();
	}

	/** The stand-in's own list of a Facebook post's comments. */
	static String facebookComments(String objectId) throws Exception {
		// Reads the post's comments straight from the Graph API path with the user's token,
		// bypassing the app, so the check sees what the server stored.
		URL url = new URL("https://graph.facebook.com/v2.2/" + objectId + "/comments?limit=100&access_token="
				+ User.getInstace().getFacebook_token());
		try (Scanner in = new Scanner(url.openStream(), "UTF-8")) {
			// The \A delimiter makes next return the whole body as one token; an empty body would
			// throw NoSuchElementException.
			return in.useDelimiter("\\A").next();
		}
	}

	@Test
	public void facebookCommentsPageInAndPostAtTheEnd() throws Exception {
		signIn();
		connectFacebook("Mia");
		String other = StandIn.facebook().addUser("Olaf", null);
		String post = StandIn.facebook().addPost(other, "Lake day");
		for (int i = 1; i <= 5; i++) {
			StandIn.facebook().addComment(post, other, "c" + i);
		}
		FeedActivity activity = startApp();
		tapFeedCounter(activity, "Lake day", R.id.fbCommentTextView);
		// Five comments give a first page of three plus the load-more row, with the summary row
		// first.
		waitForRows(activity, R.id.comment_recycler, "0 people like this", "Olaf: c1", "Olaf: c2", "Olaf: c3",
				"Load more comments");

		tapRow(activity, -1);
		waitForRows(activity, R.id.comment_recycler, "0 people like this", "Olaf: c1", "Olaf: c2", "Olaf: c3",
				"Olaf: c4", "Olaf: c5");

		// Spaces around the text are trimmed before posting, and the field is emptied after the
		// answer.
		send(activity, "  Nice one ");
		waitForRows(activity, R.id.comment_recycler, "0 people like this", "Olaf: c1", "Olaf: c2", "Olaf: c3",
				"Olaf: c4", "Olaf: c5", "Mia: Nice one");
		assertEquals("", field(activity));
		assertTrue(facebookComments(post).contains("\"message\":\"Nice one\""));

		activity.onBackPressed();
		idle();
		layout(activity);
		// Once the screen is left, the feed counter has gone from 5 to 6.
		assertEquals("6", ((TextView) activity.findViewById(R.id.fbCommentTextView)).getText().toString());
	}

	@Test
	public void facebookCommentRules() throws Exception {
		signIn();
		connectFacebook("Mia");
		String other = StandIn.facebook().addUser("Olaf", null);
		String post = StandIn.facebook().addPost(other, "Lake day");
		for (int i = 1; i <= 4; i++) {
			StandIn.facebook().addComment(post, other, "c" + i);
		}
		FeedActivity activity = startApp();
		tapFeedCounter(activity, "Lake day", R.id.fbCommentTextView);

		// blank text sends nothing (a send disables the field until its answer)
		send(activity, "   ");
		assertTrue(activity.findViewById(R.id.et_edtComment).isEnabled());

		// a comment posted while pages are left is not shown again when its page comes
		((EditText) activity.findViewById(R.id.et_edtComment)).setText("");
		// The setText above clears the spaces the blank send left, since send appends.
		send(activity, "mine");
		// With four comments, page one holds c1 to c3, and the new comment lands after them and
		// before load more.
		waitForRows(activity, R.id.comment_recycler, "0 people like this", "Olaf: c1", "Olaf: c2", "Olaf: c3",
				"Mia: mine", "Load more comments");
		tapRow(activity, -1);
		waitForRows(activity, R.id.comment_recycler, "0 people like this", "Olaf: c1", "Olaf: c2", "Olaf: c3",
				"Mia: mine", "Olaf: c4");

		// a comment the server refuses (an expired token) gives the field back with its text and says so
		String token = User.getInstace().getFacebook_token();
		// An unknown token makes the post fail; the real one is put back afterwards for the steps
		// below.
		User.getInstace().setFacebook_token("expired");
		send(activity, "again");
		waitUntil(() -> activity.findViewById(R.id.et_edtComment).isEnabled());
		assertEquals("again", field(activity));
		assertEquals("Posting on Facebook failed", ShadowToast.getTextOfLatestToast());
		User.getInstace().setFacebook_token(token);

		// a post without object_id cannot be commented
		activity.onBackPressed();
		idle();
		RecyclerView feed = (RecyclerView) activity.findViewById(R.id.my_recycler_view);
		// Reaches into FeedAdapter's private feeds list. Item 0 is the only post seeded here, the
		// one whose object_id is cleared.
		Field feeds = FeedAdapter.class.getDeclaredField("feeds");
		feeds.setAccessible(true);
		((FBFeed) ((List<Feed>) feeds.get(feed.getAdapter())).get(0).getObject()).setObject_id(null);
		tapFeedCounter(activity, "Lake day", R.id.fbCommentTextView);
		assertEquals("Sorry, you cannot comment on this post", ShadowToast.getTextOfLatestToast());
		assertNull(activity.findViewById(R.id.comment_recycler));
	}

	/**
	 * Of the seeded tweets, only the two replies to the tapped tweet are listed, newer first; the
	 * reply to the other tweet and the plain mention are left out. The field starts with the
	 * author's handle and is refilled with it after each successful send.
	 */
	@Test
	public void twitterRepliesOfTheTweetAndReplying() throws Exception {
		signIn();
		connectTwitter("mia");
		long ann = StandIn.twitter().addUser("ann", "Ann", null);
		long bob = StandIn.twitter().addUser("bob", "Bob", null);
		long tweet = StandIn.twitter().addTweet(ann, "Sunny today");
		long other = StandIn.twitter().addTweet(ann, "Rainy yesterday");
		StandIn.twitter().addReply(bob, tweet, "@ann enjoy");
		StandIn.twitter().addReply(bob, other, "@ann too bad");
		StandIn.twitter().addTweet(bob, "@ann hello");
		StandIn.twitter().addReply(ann, tweet, "@ann note to self");
		// Ten results per search page fits all six seeded tweets on one page.
		StandIn.setPageSize(10);
		FeedActivity activity = startApp();
		tapFeedCounter(activity, "Sunny today", R.id.twitterReplyTextView);
		waitForRows(activity, R.id.comment_recycler, "Retweeted by 0 people", "Ann @ann: @ann note to self",
				"Bob @bob: @ann enjoy");
		assertEquals("@ann ", field(activity));

		send(activity, "thanks");
		waitForRows(activity, R.id.comment_recycler, "Retweeted by 0 people", "Ann @ann: @ann note to self",
				"Bob @bob: @ann enjoy", "mia @mia: @ann thanks");
		assertEquals("@ann ", field(activity));

		// a refused reply gives the field back with its text and says so
		StandIn.twitter().setRateLimit("statuses/update", 0, 900);
		// The zero-call limit on the update endpoint, set just above for 900 seconds, makes this
		// reply fail.
		send(activity, "again");
		waitUntil(() -> activity.findViewById(R.id.et_edtComment).isEnabled());
		assertEquals("@ann again", field(activity));
		assertEquals("Posting on Twitter failed", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Replies to a retweet are searched for the original tweet, and the field starts with both the
	 * original author and the retweeter. The first search page holds no reply, so a second page
	 * loads without a tap and shows "second". The tap on load more then brings the page that holds
	 * "first".
	 */
	@Test
	public void twitterRepliesToARetweetGoToTheOriginalAcrossSearchPages() throws Exception {
		signIn();
		connectTwitter("mia");
		long ann = StandIn.twitter().addUser("ann", "Ann", null);
		long bob = StandIn.twitter().addUser("bob", "Bob", null);
		long tweet = StandIn.twitter().addTweet(ann, "Sunny today");
		long other = StandIn.twitter().addTweet(ann, "Rainy yesterday");
		StandIn.twitter().addReply(bob, tweet, "@ann first");
		StandIn.twitter().addReply(bob, other, "@ann too bad");
		// The 100 unrelated mentions between the two replies push "first" onto a later search page
		// than "second".
		for (int i = 0; i < 100; i++) {
			StandIn.twitter().addTweet(bob, "@ann chat " + i);
		}
		StandIn.twitter().addReply(bob, tweet, "@ann second");
		for (int i = 0; i < 99; i++) {
			StandIn.twitter().addTweet(bob, "@ann talk " + i);
		}
		StandIn.twitter().addRetweet(bob, tweet);
		FeedActivity activity = startApp();
		// page 1 (the retweet and 99 talks) has no reply: page 2 follows by itself
		tapFeedCounter(activity, "RT @ann: Sunny today", R.id.twitterReplyTextView);
		waitForRows(activity, R.id.comment_recycler, "Retweeted by 1 people", "Bob @bob: @ann second",
				"Load more tweets");
		assertEquals("@ann @bob ", field(activity));
		tapRow(activity, -1);
		waitForRows(activity, R.id.comment_recycler, "Retweeted by 1 people", "Bob @bob: @ann second",
				"Bob @bob: @ann first");

		send(activity, "nice");
		waitForRows(activity, R.id.comment_recycler, "Retweeted by 1 people", "Bob @bob: @ann second",
				"Bob @bob: @ann first", "mia @mia: @ann @bob nice");
		assertEquals("@ann @bob ", field(activity));

		// found again by a new search: the stand-in holds it as a reply to the original
		activity.onBackPressed();
		idle();
		// A new search starts from the newest tweets again, so the reply just sent comes first and
		// the older replies wait behind load more.
		tapFeedCounter(activity, "RT @ann: Sunny today", R.id.twitterReplyTextView);
		waitForRows(activity, R.id.comment_recycler, "Retweeted by 1 people", "mia @mia: @ann @bob nice",
				"Load more tweets");
	}

	/**
	 * Instagram comments are listed in the order they were added, under a like summary, and the
	 * footer with the input is gone.
	 */
	@Test
	public void instagramCommentsAreReadOnly() throws Exception {
		// The zone is set before the app runs so the last assertion can tell whether showing
		// comments changed it; restoreTimeZone puts the original back.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		signIn();
		connectInstagram("mia");
		String ann = StandIn.instagram().addUser("ann", "Ann Lee", null);
		String bob = StandIn.instagram().addUser("bob", "Bob Ray", null);
		String media = StandIn.instagram().addImage(ann, "Harbour", "photo1.png");
		StandIn.instagram().addComment(media, bob, "nice");
		StandIn.instagram().addComment(media, ann, "thanks");
		StandIn.instagram().addLike(media, bob);
		FeedActivity activity = startApp();
		tapFeedCounter(activity, null, R.id.instaCommentTextView);
		waitForRows(activity, R.id.comment_recycler, "1 people like this", "bob: nice", "ann: thanks");
		assertEquals(View.GONE, activity.findViewById(R.id.rlComment_footer).getVisibility());
		// showing the comments leaves the device's time zone alone
		assertEquals("Europe/Berlin", TimeZone.getDefault().getID());
	}
}
