/*
 * Tests the merged feed end to end: each test fills the networks' data through StandIn, connects
 * accounts with the AppTestCase helpers, starts the app and reads rows back as "name: text" labels
 * or through their views. The data has to be in place before open, since the feed reads it when it
 * loads. open stores the activity and list in fields that row, labels, waitRows and settle then
 * use, and settle waits on the progress bar so no batch is still loading when a test looks or
 * acts. Item times are placed in whole hours before a fixed now, which is what makes the expected
 * row order and relative timestamps predictable.
 */
package com.lanlevia.socialconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevia.socialconnect.activity.FeedActivity;
import com.lanlevia.socialconnect.activity.ImageViewPagerActivity;
import com.lanlevia.socialconnect.activity.VideoViewActivity;
import com.lanlevia.socialconnect.activity.YoutubePlayerActivity;
import com.lanlevia.socialconnect.adapter.FeedAdapter;
import com.lanlevia.socialconnect.api.Feed;
import com.lanlevia.socialconnect.api.HttpClientAndGsonHelper;
import com.lanlevia.socialconnect.facebook.FBFeed;
import com.lanlevia.socialconnect.fragment.CommentFragment;
import com.lanlevia.socialconnect.twitter.TwitterUtility;
import com.lanlevia.socialconnect.youtube.YoutubeFeed;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import standin.StandIn;

/** The merged feed (issue 6, jobs 1-5 and 8): pages, refresh, empty and offline, the Facebook row, the viewers. */
public class FeedTest extends AppTestCase {

	private static final String GRAPH_MEDIA = "https://graph.facebook.com/media/";
	/**
	 * Cut to a whole second (5000999 ms becomes 5000000), so item times set through at and the
	 * text built by ago start from the same instant.
	 */
	private final long now = System.currentTimeMillis() / 1000 * 1000;
	/**
	 * Set by open, or directly by tests that start the app themselves; read by the row, label and
	 * waiting helpers.
	 */
	private FeedActivity activity;
	private RecyclerView recycler;

	// ------------------------------------------------------------------ jobs

	@Test
	public void firstPageMergesEveryNetworkNewestFirstAndBindsEachRow() throws Exception {
		seedAll(2);
		open(8);
		// With two rounds the items sit 8 down to 1 hours ago, so newest first is YouTube,
		// Instagram, Twitter, Facebook of round 1, then the same of round 0; Instagram rows hide
		// their text and show the name only.
		assertEquals(Arrays.asList("Yvonne: yt 1\nabout 1", "ian", "Tom @tom: tweet 1", "Finn: fb 1",
				"Yvonne: yt 0\nabout 0", "ian", "Tom @tom: tweet 0", "Finn: fb 0"), labels(8));

		View youtube = row(0);
		assertIcon(R.drawable.ic_youtube, youtube, R.id.feedIdentityImageView);
		assertShown(youtube, R.id.imageView, R.id.videoIcon);
		assertHidden(youtube, R.id.timestampTextView, R.id.profilePicImageView, R.id.facebookLinearLayout,
				R.id.instaLinearLayout, R.id.twitterLinearLayout);

		View instagram = row(1);
		assertIcon(R.drawable.ic_instagram_icon, instagram, R.id.feedIdentityImageView);
		// Each timestamp matches the hour seedAll gave the item: Instagram 2, Twitter 3 and
		// Facebook 4 hours ago.
		assertEquals(ago(2), text(instagram, R.id.timestampTextView));
		// Round 1's Instagram item is a video, so the play icon shows over its image.
		assertShown(instagram, R.id.imageView, R.id.videoIcon, R.id.instaLinearLayout);
		assertEquals("0", text(instagram, R.id.instaLikeTextView));
		assertEquals("0", text(instagram, R.id.instaCommentTextView));

		View twitter = row(2);
		assertIcon(R.drawable.ic_twitter_icon, twitter, R.id.feedIdentityImageView);
		assertEquals(ago(3), text(twitter, R.id.timestampTextView));
		assertShown(twitter, R.id.imageView, R.id.twitterLinearLayout);
		assertHidden(twitter, R.id.videoIcon, R.id.viewPager);
		assertEquals("0", text(twitter, R.id.twitterRetweetTextView));

		View facebook = row(3);
		assertIcon(R.drawable.ic_facebook_icon, facebook, R.id.feedIdentityImageView);
		assertEquals(ago(4), text(facebook, R.id.timestampTextView));
		// Round 1's Facebook post is a two-photo album, shown in the pager instead of the single
		// image view.
		assertShown(facebook, R.id.viewPager, R.id.facebookLinearLayout);
		assertHidden(facebook, R.id.imageView, R.id.videoIcon, R.id.instaLinearLayout);
		assertEquals("0", text(facebook, R.id.fbLikeTextView));
		assertEquals("0", text(facebook, R.id.fbCommentTextView));
		// Lets any batch still loading finish before the test ends.
		settle();
	}

	/** A device in Tokyo; its own sandbox (a config of its own), so the app's classes start in that zone. */
	public static class TokyoApplication extends BaseApplication {
		@Override
		public void onCreate() {
			// Set before super.onCreate, so whatever the app reads from the default zone while
			// starting up already sees Tokyo.
			TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
			super.onCreate();
		}
	}

	/**
	 * The utility package is loaded for this test alone, after the zone is set, so its classes
	 * start in Tokyo time.
	 */
	@Test
	@Config(application = TokyoApplication.class, instrumentedPackages = "com.lanlevia.socialconnect.utility")
	public void youtubeTimesKeepTheirPlaceOnADeviceInAnotherZone() throws Exception {
		try {
			seedAll(1);
			open(4);
			// One round puts the items 4 down to 1 hours ago; the order is the same as in the
			// default zone, so YouTube's times kept their place among the others.
			assertEquals(Arrays.asList("Yvonne: yt 0\nabout 0", "ian", "Tom @tom: tweet 0", "Finn: fb 0"), labels(4));
		} finally {
			// Resets the process-wide default zone so later tests in the same process do not run
			// in Tokyo.
			TimeZone.setDefault(null);
		}
	}

	@Test
	public void bindingTheLastRowAppendsEachNetworksNextPage() throws Exception {
		StandIn.setPageSize(2);
		seedAll(3);
		open(8);
		// Binding position 7, the last of the first page, is what asks every network for its next
		// page.
		row(7);
		// Three items per network and pages of two: the first load shows 2 of each (8 rows), the
		// next page adds the last 1 of each (12).
		waitRows(12);
		assertEquals(Arrays.asList("Yvonne: yt 0\nabout 0", "ian", "Tom @tom: tweet 0", "Finn: fb 0"),
				labels(12).subList(8, 12));
	}

	@Test
	public void pullToRefreshReloadsEveryNetworkFromItsFirstPage() throws Exception {
		StandIn.setPageSize(2);
		seedAll(3);
		open(8);
		// The post added next is stamped now, so it is newer than every seeded item.
		at(0);
		StandIn.facebook().addPost(StandIn.facebook().addUser("Gus", null), "fresh");
		pullToRefresh(activity);
		waitRows(8);
		// Still 8 rows, not 12: the refresh replaces the loaded pages with each network's first
		// two items, and the new post leads.
		assertEquals(Arrays.asList("Gus: fresh", "Yvonne: yt 2\nabout 2", "ian", "Tom @tom: tweet 2", "Finn: fb 2",
				"Yvonne: yt 1\nabout 1", "ian", "Tom @tom: tweet 1"), labels(8));
		settle();
	}

	@Test
	public void emptyViewWithNothingTickedAndNoInternetDialogWithoutRequestOffline() throws Exception {
		signIn();
		connectTwitter("tina");
		ApplicationSetting.getInstance().setTwitterSelected(false);
		activity = startApp();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyRelativeLayout).getVisibility());
		// With the only connected network unticked, the list and the post button stay hidden and
		// no dialog is shown.
		assertHidden(activity.findViewById(android.R.id.content), R.id.my_recycler_view, R.id.iv_post);
		assertNull(ShadowDialog.getLatestDialog());

		ApplicationSetting.getInstance().setTwitterSelected(true);
		connected(false);
		activity = startApp();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The dialog's context wraps the activity, proving it was shown by this screen.
		assertEquals(activity, ((ContextWrapper) dialog.getContext()).getBaseContext());
		assertEquals(activity.getString(R.string.internet_message), text(dialog.findViewById(android.R.id.content),
				R.id.tv_verification_message));
		// Gives any load started despite the dialog time to run; no progress dialog may have
		// appeared and the list must still have no adapter.
		Thread.sleep(300);
		idle();
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertFalse(shown instanceof ProgressDialog);
		}
		assertNull(((RecyclerView) activity.findViewById(R.id.my_recycler_view)).getAdapter());
	}

	@Test
	public void facebookRowLikesUnlikesSharesAndOpensComments() throws Exception {
		signIn();
		connectFacebook("Fay");
		String finn = StandIn.facebook().addUser("Finn", "avatar1.png");
		String gus = StandIn.facebook().addUser("Gus", "avatar2.png");
		String status = StandIn.facebook().addPost(finn, "fb status");
		StandIn.facebook().addLike(status, gus);
		StandIn.facebook().addComment(status, gus, "nice");
		StandIn.facebook().addLinkPost(finn, "fb link", "https://example.com/story", "Story", null, null);
		// The link post was added last, so it is row 0; the status, with one like and one comment,
		// is row 1.
		open(2);

		final TextView like = (TextView) row(1).findViewById(R.id.fbLikeTextView);
		// fb_like_selector is the not-liked icon: the one like is the other user's; the reverse
		// selector marks a post the account has liked.
		assertLike("1", R.drawable.fb_like_selector, like);
		like.performClick();
		// The like goes to the server asynchronously, so the count is polled until it changes.
		waitUntil(() -> "2".equals(like.getText().toString()));
		assertLike("2", R.drawable.fb_like_reverse_selector, like);
		like.performClick();
		waitUntil(() -> "1".equals(like.getText().toString()));
		assertLike("1", R.drawable.fb_like_selector, like);

		row(0).findViewById(R.id.fbShareTextView).performClick();
		// A link post shares its link; a plain status shares its post address, built from the
		// author's and the post's ids.
		assertEquals("https://example.com/story", sharedText());
		row(1).findViewById(R.id.fbShareTextView).performClick();
		assertEquals("https://www.facebook.com/" + finn + "/posts/" + status, sharedText());

		assertEquals("1", text(row(1), R.id.fbCommentTextView));
		row(1).findViewById(R.id.fbCommentTextView).performClick();
		idle();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.contentFrameLayout) instanceof CommentFragment);
		settle();
	}

	@Test
	public void tapsOnRowMediaOpenTheirViewers() throws Exception {
		seedAll(3);
		open(12);
		// Three rounds put items 12 down to 1 hours ago, so row 0 is YouTube round 2, row 3 the
		// Facebook video, row 5 the Instagram video, row 6 the tweet with a photo and row 7 the
		// Facebook album.
		ViewPager album = (ViewPager) row(7).findViewById(R.id.viewPager);
		assertEquals(2, album.getAdapter().getCount());
		album.getChildAt(0).findViewById(R.id.imageView).performClick();
		Intent images = started(ImageViewPagerActivity.class);
		// The image viewer gets every album photo, joined by commas, in key_images.
		assertEquals(GRAPH_MEDIA + "photo1.png," + GRAPH_MEDIA + "photo2.png", images.getStringExtra("key_images"));
		// Building the viewer from that intent checks it splits the list back into two pages.
		ImageViewPagerActivity viewer = Robolectric.buildActivity(ImageViewPagerActivity.class, images).setup().get();
		assertEquals(2, ((ViewPager) viewer.findViewById(R.id.viewPager)).getAdapter().getCount());

		row(6).findViewById(R.id.imageView).performClick();
		assertEquals("https://api.twitter.com/media/photo3.png", started(ImageViewPagerActivity.class).getStringExtra("key_images"));
		row(3).findViewById(R.id.imageView).performClick();
		assertEquals(GRAPH_MEDIA + "video1.mp4", started(VideoViewActivity.class).getStringExtra("key_video_url"));
		row(5).findViewById(R.id.imageView).performClick();
		assertEquals("https://api.instagram.com/media/video1.mp4", started(VideoViewActivity.class).getStringExtra("key_video_url"));

		row(0).findViewById(R.id.imageView).performClick();
		String item = started(YoutubePlayerActivity.class).getStringExtra("EXTRA_VIDEO_DATA");
		// The YouTube player gets the whole item as JSON; parsing it back with the app's Gson
		// shows it is the tapped item.
		assertEquals("yt 2", HttpClientAndGsonHelper.getInstance().getGson().fromJson(item, YoutubeFeed.class).getSnippet().getTitle());
		settle();
	}

	/** A post with a picture but no attachments, bound to a recycled holder; it has no comment total either. */
	@Test
	public void facebookPictureWithoutAttachmentsOnARecycledRow() throws Exception {
		signIn();
		connectFacebook("Fay");
		String finn = StandIn.facebook().addUser("Finn", null);
		StandIn.facebook().addPhotoPost(finn, "one", "photo1.png");
		StandIn.facebook().addPhotoPost(finn, "two", "photo2.png");
		open(2);
		FeedRows.waitForBitmap((ImageView) row(0).findViewById(R.id.imageView), 240);
		FeedRows.waitForBitmap((ImageView) row(1).findViewById(R.id.imageView), 320);
		// the post as Graph gives one with a picture alone and no comments (the stand-in always adds both)
		Field feeds = FeedAdapter.class.getDeclaredField("feeds");
		feeds.setAccessible(true);
		FBFeed post = (FBFeed) ((List<Feed>) feeds.get(recycler.getAdapter())).get(0).getObject();
		post.setAttachments(null);
		post.setPicture(GRAPH_MEDIA + "photo5.png");
		post.setComments(null);
		// Rebinding reuses the holder that already shows the old picture, the case this test is
		// about.
		recycler.getAdapter().notifyDataSetChanged();
		// the placeholder replaces the holder's old image; the picture comes though memory is collected meanwhile
		View row = row(0);
		assertIcon(R.drawable.ic_loading, row, R.id.imageView);
		// Forcing a collection while the new picture loads checks that the pending load survives
		// it.
		System.gc();
		FeedRows.waitForBitmap((ImageView) row.findViewById(R.id.imageView), 300);
		// no comment total: a tap opens no comments (of the post the holder showed before)
		assertEquals("", text(row(0), R.id.fbCommentTextView));
		row(0).findViewById(R.id.fbCommentTextView).performClick();
		idle();
		assertFalse(activity.getSupportFragmentManager().findFragmentById(R.id.contentFrameLayout) instanceof CommentFragment);
	}

	// ------------------------------------------------------------------ rules

	/** Each network stops at its own last page; Twitter stops at its first empty page; then nothing is asked. */
	@Test
	public void pagingCarriesEachCursorAndStopsEachNetworkAtItsEnd() throws Exception {
		StandIn.setPageSize(2);
		signIn();
		String finn = StandIn.facebook().addUser("Finn", null);
		connectFacebook("Fay");
		for (int i = 0; i < 5; i++) {
			StandIn.facebook().addPost(finn, "fb " + i);
		}
		String ian = StandIn.instagram().addUser("ian", "Ian", null);
		connectInstagram("ivy");
		StandIn.instagram().addImage(ian, "ig 0", "photo4.jpg");
		StandIn.instagram().addImage(ian, "ig 1", "photo4.jpg");
		String yt = connectYoutube("Yvonne");
		for (int i = 0; i < 3; i++) {
			StandIn.google().addActivity(StandIn.google().addVideo(yt, "yt " + i, "", null), "upload");
		}
		connectTwitter("tina");
		StandIn.twitter().addTweet(StandIn.twitter().addUser("tom", "Tom", null), "tweet 0");
		open(7);
		// Items were added with no set time, so later ones are newer: the tweet, then the videos,
		// the images and the posts; empty descriptions leave YouTube labels ending in a newline.
		assertEquals(Arrays.asList("Tom @tom: tweet 0", "Yvonne: yt 2\n", "Yvonne: yt 1\n", "ian", "ian", "Finn: fb 4",
				"Finn: fb 3"), labels(7));
		row(6);
		// The second page adds YouTube's last video and two more posts; Instagram's two items
		// already came as its last page, and Twitter's next page is empty.
		waitRows(10);
		assertEquals(Arrays.asList("Yvonne: yt 0\n", "Finn: fb 2", "Finn: fb 1"), labels(10).subList(7, 10));
		row(9);
		waitRows(11);
		// Facebook's fifth post comes on a third page holding one item.
		assertEquals("Finn: fb 0", labels(11).get(10));
		row(10);
		// Every network has reached its end, so binding the last row starts no load and no
		// progress bar shows.
		assertFalse(activity.isProgressbarVisible());
	}

	/** After an empty first load, a network connected meanwhile shows its rows on the way back to the feed. */
	@Test
	public void rowsOfANetworkConnectedAfterAnEmptyFirstLoadShow() throws Exception {
		signIn();
		connectFacebook("Fay");
		activity = startApp();
		settle();
		connectTwitter("tina");
		forget(TwitterUtility.class);
		StandIn.twitter().addTweet(StandIn.twitter().addUser("tom", "Tom", null), "tweet 0");
		// Going to another drawer screen and coming back brings the feed up again, which loads the
		// network connected meanwhile.
		openDrawerRow(activity, 1);
		activity.onBackPressed();
		idle();
		// The field is still unset here, as this test never called open.
		recycler = (RecyclerView) activity.findViewById(R.id.my_recycler_view);
		waitRows(1);
		assertEquals(Arrays.asList("Tom @tom: tweet 0"), labels(1));
	}

	/** The icon and count come from the server's likers on load; a tap sends the opposite and the server keeps it. */
	@Test
	public void facebookLikeStateComesFromTheServerAndReachesIt() throws Exception {
		signIn();
		String me = connectFacebook("Fay");
		String finn = StandIn.facebook().addUser("Finn", null);
		String liked = StandIn.facebook().addPost(finn, "liked");
		StandIn.facebook().addLike(liked, me);
		StandIn.facebook().addLike(liked, finn);
		StandIn.facebook().addPost(finn, "not liked");
		open(2);
		final TextView unlike = (TextView) row(1).findViewById(R.id.fbLikeTextView);
		final TextView like = (TextView) row(0).findViewById(R.id.fbLikeTextView);
		// Row 1 is the older post, liked by the signed-in account and one other, so it starts at 2
		// with the liked icon.
		assertLike("2", R.drawable.fb_like_reverse_selector, unlike);
		assertLike("0", R.drawable.fb_like_selector, like);
		unlike.performClick();
		like.performClick();
		// Each tap sends the opposite of the current state: 2 drops to 1 and 0 rises to 1.
		waitUntil(() -> "1".equals(unlike.getText().toString()) && "1".equals(like.getText().toString()));
		// A reload reads like state back from the server, so the flipped icons show each tap
		// reached it.
		pullToRefresh(activity);
		waitRows(2);
		assertLike("1", R.drawable.fb_like_selector, (TextView) row(1).findViewById(R.id.fbLikeTextView));
		assertLike("1", R.drawable.fb_like_reverse_selector, (TextView) row(0).findViewById(R.id.fbLikeTextView));
	}

	// ------------------------------------------------------------------ helpers

	/**
	 * Rounds of one item per network, an hour apart, oldest first (Facebook, Twitter, Instagram, YouTube); round 1
	 * has a Facebook album, a tweet with a photo and an Instagram video, round 2 a Facebook video.
	 */
	private void seedAll(int rounds) {
		signIn();
		String finn = StandIn.facebook().addUser("Finn", "avatar1.png");
		long tom = StandIn.twitter().addUser("tom", "Tom", "avatar2.png");
		String ian = StandIn.instagram().addUser("ian", "Ian", "avatar3.png");
		connectFacebook("Fay");
		connectTwitter("tina");
		connectInstagram("ivy");
		String yt = connectYoutube("Yvonne");
		String[] videos = new String[rounds];
		for (int r = 0; r < rounds; r++) {
			// Videos are created before any time is set; only the upload activity added at the
			// round's turn carries the round's hour.
			videos[r] = StandIn.google().addVideo(yt, "yt " + r, "about " + r, "thumb1.png");
		}
		// Four items per round, one hour apart, counting down from 4 × rounds hours ago; two
		// rounds use hours 8 to 1, so the last round's YouTube item is the newest.
		int hours = 4 * rounds;
		for (int r = 0; r < rounds; r++) {
			// Post-decrement: the item is stamped at the current hour, then the next one is an
			// hour newer.
			at(hours--);
			if (r == 1) {
				StandIn.facebook().addPhotoPost(finn, "fb 1", "photo1.png", "photo2.png");
			} else if (r == 2) {
				StandIn.facebook().addVideoPost(finn, "fb 2", "video1.mp4", "video_thumb.png");
			} else {
				StandIn.facebook().addPost(finn, "fb " + r);
			}
			at(hours--);
			StandIn.twitter().addTweet(tom, "tweet " + r, r == 1 ? new String[] { "photo3.png" } : new String[0]);
			at(hours--);
			if (r == 1) {
				StandIn.instagram().addVideo(ian, "ig 1", "video_thumb.png", "video1.mp4");
			} else {
				StandIn.instagram().addImage(ian, "ig " + r, "photo4.jpg");
			}
			at(hours--);
			StandIn.google().addActivity(videos[r], "upload");
		}
	}

	private void at(int hoursAgo) {
		// The L keeps the product a long; as int it would overflow from 597 hours on. For example,
		// at(3) stamps the next item 10800000 ms before now.
		StandIn.nextItemAt(now - hoursAgo * 3600000L);
	}

	private String ago(int hours) {
		// Uses the same DateUtils call with abbreviated months, measured against the current
		// clock, to build the text a row should show for an item that many hours old.
		return DateUtils.getRelativeTimeSpanString(now - hours * 3600000L, System.currentTimeMillis(),
				DateUtils.FORMAT_ABBREV_MONTH).toString();
	}

	private void open(int rows) throws Exception {
		activity = startApp();
		recycler = (RecyclerView) activity.findViewById(R.id.my_recycler_view);
		// Waits for exactly this many rows, so a page that loads more than expected fails the
		// test.
		waitRows(rows);
	}

	/** Waits for the batch in flight, then for the list to hold this many rows. */
	private void waitRows(final int rows) throws Exception {
		// Settling first keeps a count from matching while a batch that will change it is still
		// loading.
		settle();
		waitUntil(() -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() == rows);
	}

	/** Until no batch is in flight and what its last answer posted has run. */
	private void settle() throws Exception {
		waitUntil(() -> !activity.isProgressbarVisible());
		// The short sleep lets background answers reach the main looper before idle runs what they
		// posted.
		Thread.sleep(50);
		idle();
	}

	/** The row at this position, bound by the list as it scrolls there. */
	private View row(int position) {
		recycler.scrollToPosition(position);
		// Idling lays the list out after the scroll, so the holder for this position exists and is
		// bound.
		idle();
		return recycler.findViewHolderForAdapterPosition(position).itemView;
	}

	/** "name: text" of each row (just the name where the text is hidden). */
	private List<String> labels(int rows) {
		String[] labels = new String[rows];
		for (int i = 0; i < rows; i++) {
			View row = row(i);
			View message = row.findViewById(R.id.statusMsgExpandableTextView);
			// An Instagram row hides its message view, so its label is the name alone.
			labels[i] = text(row, R.id.nameTextView) + (message.getVisibility() == View.VISIBLE
					? ": " + text(row, R.id.statusMsgExpandableTextView) : "");
		}
		return Arrays.asList(labels);
	}

	private Intent started(Class<?> activityClass) {
		// Each call takes the next recorded intent off the queue, so each tap's intent must be
		// checked before the next.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(activityClass.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private String sharedText() {
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(activity.getString(R.string.str_share_post), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		// The share goes out as a chooser titled str_share_post; the shared text sits in the
		// intent wrapped inside it.
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static void assertLike(String count, int icon, TextView like) {
		assertEquals(count, like.getText().toString());
		// Index 0 is the left compound drawable, whose resource tells the liked icon from the
		// not-liked one.
		assertEquals(icon, shadowOf(like.getCompoundDrawables()[0]).getCreatedFromResId());
	}

	private static void assertIcon(int icon, View row, int id) {
		assertEquals(icon, shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId());
	}

	private static void assertShown(View row, int... ids) {
		for (int id : ids) {
			assertEquals(View.VISIBLE, row.findViewById(id).getVisibility());
		}
	}

	private static void assertHidden(View row, int... ids) {
		for (int id : ids) {
			// Only GONE passes; a view that is merely INVISIBLE fails.
			assertEquals(View.GONE, row.findViewById(id).getVisibility());
		}
	}
}
