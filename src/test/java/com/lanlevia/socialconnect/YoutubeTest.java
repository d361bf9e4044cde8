/*
 * Tests YouTube search, the player and rating against StandIn's Google API, seeding before
 * startApp. search types a query and fires the keyboard's Done action. layout binds a row by
 * measuring the list at 1080×1920. openPlayer builds YoutubePlayerActivity from the intent the
 * feed started. expect polls the player's rating and statistics texts. settle gives late answers
 * from worker threads time to arrive.
 */
package com.lanlevia.socialconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevia.socialconnect.activity.FeedActivity;
import com.lanlevia.socialconnect.activity.YoutubePlayerActivity;
import com.lanlevia.socialconnect.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import standin.StandIn;

/** YouTube search from the feed, the player opened from feed rows and search results, rating. */
public class YoutubeTest extends AppTestCase {

	/**
	 * Job 1: search button, Done, result rows, paging to the last page, a new search, a blank query, a result's player;
	 * a second visit starts no more Picasso threads.
	 */
	@Test
	public void searchFromTheFeed() throws Exception {
		signIn();
		String me = connectYoutube("Cat Channel");
		for (int i = 1; i <= 4; i++) {
			StandIn.google().addVideo(me, "Cat " + i, "about cats", null);
		}
		String dog = StandIn.google().addVideo(me, "Dog", "a dog", "photo2.png");
		FeedActivity feed = startApp();
		TextView right = (TextView) feed.findViewById(R.id.rightButton);
		// With YouTube connected, the feed's right button reads "search".
		assertEquals("search", right.getText().toString());
		right.performClick();
		idle();
		RecyclerView list = (RecyclerView) feed.findViewById(R.id.my_recycler_view);

		search(feed, "cat");
		// The first page holds three of the four cat videos.
		waitUntil(() -> list.getAdapter().getItemCount() == 3);
		View row = layout(list, 0);
		assertEquals("Cat Channel", text(row, R.id.channelTitleTextView));
		// The newest video is first. The row text is the title, a newline, then the description.
		assertEquals("Cat 4\nabout cats", text(row, R.id.statusMsgExpandableTextView));
		assertTrue(text(row, R.id.timestampTextView).matches("\\d{4}-\\d\\d-\\d\\dT.*"));
		assertEquals(View.VISIBLE, row.findViewById(R.id.imageView).getVisibility());
		// Laying out the last bound row (position 2) makes the list ask for the next page, which
		// brings the count to 4.
		layout(list, 2);
		waitUntil(() -> list.getAdapter().getItemCount() == 4);
		assertEquals("Cat 1\nabout cats", text(layout(list, 3), R.id.statusMsgExpandableTextView));
		settle();
		// After settling the count is still 4, so reaching the last page starts no further load.
		assertEquals(4, list.getAdapter().getItemCount());

		search(feed, "dog");
		waitUntil(() -> list.getAdapter().getItemCount() == 1);
		// the thumbnail comes though memory is collected while it loads
		ImageView thumbnail = (ImageView) layout(list, 0).findViewById(R.id.imageView);
		System.gc();
		FeedRows.waitForBitmap(thumbnail, 240);
		// pull to refresh: the first page again, in place of the results
		pullToRefresh(feed);
		settle();
		waitUntil(() -> !feed.isProgressbarVisible());
		assertEquals(1, list.getAdapter().getItemCount());
		search(feed, "  ");
		// A blank query starts no load: there is no progress bar, and the old result stays.
		assertFalse(feed.isProgressbarVisible());
		assertEquals(1, list.getAdapter().getItemCount());
		layout(list, 0).findViewById(R.id.imageView).performClick();
		Intent intent = shadowOf(feed).getNextStartedActivity();
		assertEquals(YoutubePlayerActivity.class.getName(), intent.getComponent().getClassName());
		// The player loads the embed URL built from the video's id.
		assertEquals("https://www.youtube.com/embed/" + dog, loadedUrl(Robolectric.buildActivity(YoutubePlayerActivity.class, intent).setup().get()));

		// offline, a new search takes the old rows off the list at once
		connected(false);
		search(feed, "cat");
		// Advances the main looper 100 ms, too soon for any answer, so an empty list shows the
		// rows were removed when the search started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(0, list.getChildCount());
		connected(true);
		// a search whose screen is left before the answer comes ends quietly
		((EditText) feed.findViewById(R.id.searchEditText)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		feed.onBackPressed();
		settle();
		// Counts the dispatcher threads after the first visit, to compare once the search is
		// opened again.
		long threads = picassoThreads();
		feed.findViewById(R.id.rightButton).performClick();
		idle();
		waitUntil(() -> ((RecyclerView) feed.findViewById(R.id.my_recycler_view)).getAdapter() != null);
		assertEquals(threads, picassoThreads());
	}

	private static long picassoThreads() {
		// Counts live threads by name across the whole JVM, so a dispatcher from any earlier work
		// counts too.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("Picasso-Dispatcher")).count();
	}

	/** Job 2: each kind of feed row (upload, like, recommendation) plays its video and shows title and description. */
	@Test
	public void playerFromFeedRows() throws Exception {
		signIn();
		String me = connectYoutube("Me");
		// The untitled upload is added first, so it is the oldest and sits last, at position 3.
		StandIn.google().addActivity(StandIn.google().addVideo(me, null, "untitled", null), "upload");
		StandIn.setPageSize(4);
		Map<String, String> ids = new HashMap<String, String>();
		for (String type : new String[] { "upload", "like", "recommendation" }) {
			String id = StandIn.google().addVideo(me, type + " video", "a " + type, null);
			StandIn.google().addActivity(id, type);
			ids.put(type + " video", id);
		}
		FeedActivity feed = startApp();
		RecyclerView list = (RecyclerView) feed.findViewById(R.id.my_recycler_view);
		// Four activities: the untitled one plus one of each type.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
		// a video without a title shows its description alone
		assertEquals("untitled", text(layout(list, 3), R.id.statusMsgExpandableTextView));
		// The order of the three rows is not assumed. The title the player shows picks the
		// expected id, and remove() makes each id match only once.
		for (int position = 0; position < 3; position++) {
			layout(list, position).findViewById(R.id.imageView).performClick();
			YoutubePlayerActivity player = Robolectric.buildActivity(YoutubePlayerActivity.class, shadowOf(feed).getNextStartedActivity()).setup().get();
			String title = text(player.getWindow().getDecorView(), R.id.videoTitleTextView);
			assertEquals("https://www.youtube.com/embed/" + ids.remove(title), loadedUrl(player));
			assertEquals("a " + title.replace(" video", ""), text(player.getWindow().getDecorView(), R.id.videoDescriptionTextView));
		}
		// Empty means each type's video was opened exactly once.
		assertTrue(ids.isEmpty());
	}

	/** Job 3: the stored rating and the counts show; like and dislike toggle, and the stand-in's new state shows. */
	@Test
	public void ratingShowsAndToggles() throws Exception {
		signIn();
		String me = connectYoutube("Me");
		String video = StandIn.google().addVideo(me, "Clip", "", null);
		StandIn.google().setStatistics(video, 100, 5, 1, 0);
		// The stored "like" is added to the counts shown: 5 likes becomes 6.
		StandIn.google().rate(video, me, "like");
		StandIn.google().addActivity(video, "upload");
		YoutubePlayerActivity player = openPlayer(startApp());
		expect(player, "Your rating: like", "100 views, 6 likes, 1 dislikes");
		player.findViewById(R.id.likeButton).performClick();
		// Liking a liked video clears the rating, so the count is back to 5.
		expect(player, "Your rating: none", "100 views, 5 likes, 1 dislikes");
		player.findViewById(R.id.dislikeButton).performClick();
		// Disliking adds one dislike: 1 becomes 2.
		expect(player, "Your rating: dislike", "100 views, 5 likes, 2 dislikes");
		player.findViewById(R.id.likeButton).performClick();
		// Liking a disliked video moves the vote back: 6 likes, 1 dislike.
		expect(player, "Your rating: like", "100 views, 6 likes, 1 dislikes");
	}

	/** A 401 starts YoutubeUpdateToken: the new token is stored and the next call, in the player or the search, works. */
	@Test
	public void expiredTokenIsRefreshed() throws Exception {
		signIn();
		String me = connectYoutube("Me");
		String video = StandIn.google().addVideo(me, "Clip", "", null);
		StandIn.google().addActivity(video, "upload");
		FeedActivity feed = startApp();
		YoutubePlayerActivity player = openPlayer(feed);
		expect(player, "Your rating: none", "0 views, 0 likes, 0 dislikes");
		String expired = User.getInstace().getYoutubeUserToken();
		StandIn.google().expire(expired);
		// This click meets the expired token and only starts the refresh. It does not rate.
		player.findViewById(R.id.likeButton).performClick();
		waitUntil(() -> !expired.equals(User.getInstace().getYoutubeUserToken()));
		// The second click, with the new token, is the one that counts: 1 like.
		player.findViewById(R.id.likeButton).performClick();
		expect(player, "Your rating: like", "0 views, 1 likes, 0 dislikes");

		String expiredAgain = User.getInstace().getYoutubeUserToken();
		StandIn.google().expire(expiredAgain);
		feed.findViewById(R.id.rightButton).performClick();
		idle();
		search(feed, "clip");
		// The first search after expiry only brings the new token. The second one returns the
		// clip.
		waitUntil(() -> !expiredAgain.equals(User.getInstace().getYoutubeUserToken()) && !feed.isProgressbarVisible());
		search(feed, "clip");
		RecyclerView list = (RecyclerView) feed.findViewById(R.id.my_recycler_view);
		waitUntil(() -> list.getAdapter().getItemCount() == 1);
	}

	/** Opens the player from the feed's first row. */
	private static YoutubePlayerActivity openPlayer(FeedActivity feed) throws Exception {
		RecyclerView list = (RecyclerView) feed.findViewById(R.id.my_recycler_view);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
		layout(list, 0).findViewById(R.id.imageView).performClick();
		return Robolectric.buildActivity(YoutubePlayerActivity.class, shadowOf(feed).getNextStartedActivity()).setup().get();
	}

	private static void search(FeedActivity feed, String query) {
		EditText searchEditText = (EditText) feed.findViewById(R.id.searchEditText);
		searchEditText.setText(query);
		// Fires Done as the keyboard would. idle then runs what it posted.
		searchEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
		idle();
	}

	/** Lays the list out around a position (binding it) and returns that row. */
	private static View layout(RecyclerView list, int position) {
		list.scrollToPosition(position);
		// An explicit measure and layout binds the rows around the position. Without it,
		// findViewByPosition would return null.
		list.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1920);
		return list.getLayoutManager().findViewByPosition(position);
	}

	/** Gives a request the list might still start time to come back. */
	private static void settle() throws InterruptedException {
		// Ten rounds of 50 ms is about half a second of real time. Each round idles the main
		// looper so that answers posted from worker threads get delivered.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(50);
			idle();
		}
	}

	private static void expect(YoutubePlayerActivity player, String rating, String statistics) throws Exception {
		View root = player.getWindow().getDecorView();
		// Both texts are polled together, since they change only after the network answers.
		waitUntil(() -> text(root, R.id.ratingTextView).equals(rating) && text(root, R.id.statisticsTextView).equals(statistics));
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String loadedUrl(YoutubePlayerActivity player) {
		return shadowOf((WebView) player.findViewById(R.id.playerWebView)).getLastLoadedUrl();
	}
}
