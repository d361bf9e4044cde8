/*
 * Robolectric tests that drive the compose screen opened from the feed: text is typed, media is
 * picked through the media dialog with choose answering the gallery or camera request, Facebook
 * and Twitter are ticked, and Post is pressed. Each test signs in and connects its accounts before
 * startApp, so the compose screen finds them when it opens. Outcomes are read from toasts, the
 * tick icons, the hint, the MobileAppTracker events and the networks' own data, which facebookFeed
 * and homeTimeline fetch over HTTP with each account's StandIn token. Helpers idle after every
 * click, and work that finishes later is awaited with waitUntil.
 */
package com.lanlevia.socialconnect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View.MeasureSpec;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanlevia.socialconnect.activity.FeedActivity;
import com.lanlevia.socialconnect.model.User;
import com.mobileapptracker.MobileAppTracker;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.StandIn;

public class ComposeTest extends AppTestCase {

	/**
	 * Exact tracker event name, escapes included; the tests compare the whole event list against
	 * it, so one successful Post press must log it exactly once.
	 */
	private static final String POST_EVENT = "\u200b\u200bPOST Event\u200b\u200b";
	/**
	 * The pixel sizes in these trailing comments are what the preview-height checks rely on:
	 * height is width scaled by 240/320 for this photo and by 120/160 for the camera photo.
	 */
	private static final File PHOTO = new File("stubs/media/photo1.png"); // 320 x 240
	private static final File CAMERA_PHOTO = new File("stubs/media/photo4.jpg"); // 160 x 120
	private static final File VIDEO = new File("stubs/media/video1.mp4");

	/**
	 * One padded text goes to both networks, and the refreshed feed then shows it trimmed, above
	 * the earlier Facebook post.
	 */
	@Test
	public void textGoesToFacebookAndTwitterAndShowsInTheFeed() throws Exception {
		signIn();
		String anna = connectFacebook("Anna Berg");
		long annaOnTwitter = connectTwitter("anna");
		// Twitter stays out of the feed: its feed pages on every bind of the last row, endlessly.
		ApplicationSetting.getInstance().setTwitterSelected(false);
		StandIn.facebook().addPost(anna, "An older post");
		FeedActivity activity = startApp();
		// Waits for the earlier post so the later list comparison starts from a loaded feed.
		waitUntil(() -> feedTexts(activity).contains("An older post"));

		openCompose(activity);
		// The surrounding spaces test trimming: the feed is later expected to read "Hello from the
		// app" without them.
		message(activity).setText("  Hello from the app  ");
		click(activity, R.id.fbRelativeLayout);
		click(activity, R.id.twitterRelativeLayout);
		click(activity, R.id.rightButton);
		// An emptied message box marks the end of the post, so the toasts are checked only after
		// it.
		waitUntil(() -> message(activity).getText().length() == 0);
		assertTrue(ShadowToast.showedToast("Posted on Facebook"));
		assertTrue(ShadowToast.showedToast("Posted on Twitter"));
		// Two networks were posted to, yet the tracker holds a single event, so the event follows
		// the Post press and not each network.
		assertEquals(Collections.singletonList(POST_EVENT), MobileAppTracker.getInstance().getEvents());
		// The hint going back to the plain-text one shows the draft was reset after the success.
		assertEquals("What's on your mind?", message(activity).getHint().toString());

		// Taps the top bar's left icon and idles before the pull to refresh, so the refresh acts
		// on the feed list.
		activity.findViewById(R.id.leftIconImageView).performClick();
		idle();
		pullToRefresh(activity);
		// The new post is expected above the older one: the feed lists newest first.
		waitUntil(() -> feedTexts(activity).equals(Arrays.asList("Hello from the app", "An older post")));
		// get(0) is the newest tweet in Anna's home timeline.
		assertEquals("Hello from the app", homeTimeline(annaOnTwitter).get(0).getAsJsonObject().get("text").getAsString());
	}

	/**
	 * A picked gallery photo is previewed at the frame's width with its own aspect ratio, then
	 * uploads unchanged to both networks.
	 */
	@Test
	public void galleryPhotoIsPreviewedAndGoesToFacebookAndTwitter() throws Exception {
		signIn();
		String anna = connectFacebook("Anna Berg");
		long annaOnTwitter = connectTwitter("anna");
		FeedActivity activity = startApp();
		openCompose(activity);

		// Dialog item 2 starts request 291, which choose answers with the photo file's Uri as a
		// gallery pick.
		choose(activity, 2, 291, PHOTO);
		ImageView preview = (ImageView) activity.findViewById(R.id.iv_img_post);
		// The preview is sized from the media frame's laid-out width, so that width must be
		// non-zero for the checks to mean anything.
		int width = activity.findViewById(R.id.mediaContentRelativeLayout).getWidth();
		assertTrue(width > 0);
		assertEquals(width, preview.getLayoutParams().width);
		// Height keeps the photo's 320 x 240 ratio: a 480-pixel-wide frame gives 480 * 240 / 320 =
		// 360.
		assertEquals(width * 240 / 320, preview.getLayoutParams().height);
		assertNotNull(preview.getDrawable());
		assertEquals("Say something about this photo…", message(activity).getHint().toString());

		message(activity).setText("A view");
		click(activity, R.id.fbRelativeLayout);
		click(activity, R.id.twitterRelativeLayout);
		click(activity, R.id.rightButton);
		// Waiting on the Twitter toast and then asserting the Facebook one means both uploads are
		// done before the networks are read.
		waitUntil(() -> ShadowToast.showedToast("Posted on Twitter"));
		assertTrue(ShadowToast.showedToast("Posted on Facebook"));

		JsonObject post = facebookFeed(anna).get(0).getAsJsonObject();
		assertEquals("photo", post.get("type").getAsString());
		assertEquals("A view", post.get("message").getAsString());
		// Byte equality shows the picked file itself was uploaded.
		assertArrayEquals(Files.readAllBytes(PHOTO.toPath()), fetch(post.get("picture").getAsString()));
		JsonObject tweet = homeTimeline(annaOnTwitter).get(0).getAsJsonObject();
		assertEquals("A view", tweet.get("text").getAsString());
		// The tweet's image URL sits in entities.media[0].media_url_https, and fetching it must
		// return the original bytes.
		String media = tweet.getAsJsonObject("entities").getAsJsonArray("media").get(0).getAsJsonObject()
				.get("media_url_https").getAsString();
		assertArrayEquals(Files.readAllBytes(PHOTO.toPath()), fetch(media));
	}

	@Test
	public void recordedVideoUnticksTwitterAndGoesToFacebookVideos() throws Exception {
		signIn();
		String anna = connectFacebook("Anna Berg");
		long annaOnTwitter = connectTwitter("anna");
		FeedActivity activity = startApp();
		openCompose(activity);
		// Twitter is ticked before the video is picked so the test can see the pick untick it.
		click(activity, R.id.twitterRelativeLayout);

		// Item 3, request 295, records a video; choose copies the video file to the output path
		// the app requested.
		choose(activity, 3, 295, VIDEO);
		ImageView preview = (ImageView) activity.findViewById(R.id.iv_img_post);
		int width = activity.findViewById(R.id.mediaContentRelativeLayout).getWidth();
		assertEquals(width, preview.getLayoutParams().width);
		// The video preview is held to the same 320 x 240 ratio as the photo.
		assertEquals(width * 240 / 320, preview.getLayoutParams().height);
		assertNotNull(preview.getDrawable());
		assertEquals("Say something about this video…", message(activity).getHint().toString());
		ImageView twitterTick = (ImageView) activity.findViewById(R.id.iv_twitter_tick);
		assertEquals(R.drawable.ic_untick, shadowOf(twitterTick.getDrawable()).getCreatedFromResId());
		// Tapping Twitter again leaves it unticked: while a video is attached, Twitter cannot be
		// chosen.
		click(activity, R.id.twitterRelativeLayout);
		assertEquals(R.drawable.ic_untick, shadowOf(twitterTick.getDrawable()).getCreatedFromResId());

		message(activity).setText("Our trip");
		click(activity, R.id.fbRelativeLayout);
		click(activity, R.id.rightButton);
		// Waits for both the upload toast and the cleared draft before the feed is read.
		waitUntil(() -> ShadowToast.showedToast("Video uploaded to Facebook"));
		waitUntil(() -> message(activity).getText().length() == 0);

		JsonObject video = facebookFeed(anna).get(0).getAsJsonObject();
		assertEquals("video", video.get("type").getAsString());
		// The caption is stored both as the attachment's title and as the post's message.
		JsonObject attachment = video.getAsJsonObject("attachments").getAsJsonArray("data").get(0).getAsJsonObject();
		assertEquals("Our trip", attachment.get("title").getAsString());
		assertEquals("Our trip", video.get("message").getAsString());
		assertArrayEquals(Files.readAllBytes(VIDEO.toPath()), fetch(video.get("source").getAsString()));
		// Nothing reached Twitter, since the video unticked it.
		assertEquals(0, homeTimeline(annaOnTwitter).size());
	}

	@Test
	public void refusalsKeepOrClearTheDraft() throws Exception {
		signIn();
		// Twitter counts as connected, so its tick can be set, but the token is unknown to
		// Twitter, so every tweet fails.
		User.getInstace().setTwitterAccessToken("a-token-twitter-does-not-know", "secret");
		FeedActivity activity = startApp();
		openCompose(activity);
		ImageView fbTick = (ImageView) activity.findViewById(R.id.iv_facebook_tick);
		ImageView twitterTick = (ImageView) activity.findViewById(R.id.iv_twitter_tick);

		// With no Facebook account connected, the tap is refused with a toast and the tick stays
		// off.
		click(activity, R.id.fbRelativeLayout);
		assertEquals("Please connect Facebook first", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ic_untick, shadowOf(fbTick.getDrawable()).getCreatedFromResId());

		message(activity).setText("Draft");
		click(activity, R.id.twitterRelativeLayout);
		click(activity, R.id.rightButton);
		// After a failed tweet the text and the Twitter tick are kept, and the tracker stays
		// empty: a failure logs no event.
		waitUntil(() -> "Posting on Twitter failed".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Draft", message(activity).getText().toString());
		assertEquals(R.drawable.ic_tick, shadowOf(twitterTick.getDrawable()).getCreatedFromResId());
		assertEquals(Collections.emptyList(), MobileAppTracker.getInstance().getEvents());

		// a post Facebook refuses (an expired token) says so and keeps the draft; with the tweet
		// refused as well, no progress dialog is left
		User.getInstace().setFacebook_token("expired");
		// These two taps untick Twitter and tick Facebook, so only the expired Facebook post is
		// sent.
		click(activity, R.id.twitterRelativeLayout);
		click(activity, R.id.fbRelativeLayout);
		click(activity, R.id.rightButton);
		// Also waits for the progress dialog to close, so the next Post starts with no dialog
		// showing.
		waitUntil(() -> ShadowToast.showedToast("Posting on Facebook failed") && !ShadowDialog.getLatestDialog().isShowing());
		click(activity, R.id.twitterRelativeLayout);
		// Taken with both networks ticked again; exactly two more toasts are expected, one failure
		// for each network.
		int toasts = ShadowToast.shownToastCount();
		click(activity, R.id.rightButton);
		waitUntil(() -> ShadowToast.shownToastCount() == toasts + 2 && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Posting on Twitter failed", ShadowToast.getTextOfLatestToast());
		assertEquals("Draft", message(activity).getText().toString());
		assertEquals(Collections.emptyList(), MobileAppTracker.getInstance().getEvents());

		// Picking a photo and then item 4 of the same dialog drops the media and resets the whole
		// draft.
		choose(activity, 2, 291, PHOTO);
		ImageView preview = (ImageView) activity.findViewById(R.id.iv_img_post);
		assertNotNull(preview.getDrawable());
		click(activity, R.id.pickRelativeLayout);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		idle();
		assertNull(preview.getDrawable());
		assertEquals("", message(activity).getText().toString());
		assertEquals("What's on your mind?", message(activity).getHint().toString());
		// The reset also clears the Twitter tick, which stayed set through both failures.
		assertEquals(R.drawable.ic_untick, shadowOf(twitterTick.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void onlyATickedNetworkAndATextOrMediaArePosted() throws Exception {
		signIn();
		String anna = connectFacebook("Anna Berg");
		FeedActivity activity = startApp();
		openCompose(activity);

		// Post does nothing with no network ticked, and nothing with only spaces typed: only one
		// toast in total is found after the real post.
		message(activity).setText("Nobody ticked");
		click(activity, R.id.rightButton);
		click(activity, R.id.fbRelativeLayout);
		message(activity).setText("   ");
		click(activity, R.id.rightButton);
		message(activity).setText("Hello");
		click(activity, R.id.rightButton);
		waitUntil(() -> ShadowToast.showedToast("Posted on Facebook"));
		waitUntil(() -> message(activity).getText().length() == 0);
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(1, facebookFeed(anna).size());
		assertEquals("Hello", facebookFeed(anna).get(0).getAsJsonObject().get("message").getAsString());
		// One event for the one post that went out.
		assertEquals(Collections.singletonList(POST_EVENT), MobileAppTracker.getInstance().getEvents());
		ImageView fbTick = (ImageView) activity.findViewById(R.id.iv_facebook_tick);
		// A successful post clears the Facebook tick.
		assertEquals(R.drawable.ic_untick, shadowOf(fbTick.getDrawable()).getCreatedFromResId());

		// the screen left while the post is on its way: it is still made and told
		click(activity, R.id.fbRelativeLayout);
		message(activity).setText("Later");
		click(activity, R.id.rightButton);
		// Leaves the screen right after Post; the second toast and the newest Facebook message
		// show the request still completed.
		activity.onBackPressed();
		waitUntil(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("Posted on Facebook", ShadowToast.getTextOfLatestToast());
		assertEquals("Later", facebookFeed(anna).get(0).getAsJsonObject().get("message").getAsString());
	}

	@Test
	public void cameraPhotoGoesToTwitterAloneAndAGalleryVideoIsPreviewed() throws Exception {
		signIn();
		// Only Twitter is connected in this test.
		long anna = connectTwitter("anna");
		FeedActivity activity = startApp();
		openCompose(activity);
		ImageView preview = (ImageView) activity.findViewById(R.id.iv_img_post);
		int width = activity.findViewById(R.id.mediaContentRelativeLayout).getWidth();

		// Item 0, request 294, is the camera photo: choose copies the 160 x 120 file to the output
		// Uri the app asked for.
		choose(activity, 0, 294, CAMERA_PHOTO);
		// Camera photo ratio: a 480-pixel frame gives 480 * 120 / 160 = 360.
		assertEquals(width * 120 / 160, preview.getLayoutParams().height);
		message(activity).setText("Snap");
		click(activity, R.id.twitterRelativeLayout);
		click(activity, R.id.rightButton);
		waitUntil(() -> ShadowToast.showedToast("Posted on Twitter"));
		// The preview image is dropped once the tweet has gone out.
		waitUntil(() -> preview.getDrawable() == null);
		JsonObject tweet = homeTimeline(anna).get(0).getAsJsonObject();
		assertEquals("Snap", tweet.get("text").getAsString());
		String media = tweet.getAsJsonObject("entities").getAsJsonArray("media").get(0).getAsJsonObject()
				.get("media_url_https").getAsString();
		assertArrayEquals(Files.readAllBytes(CAMERA_PHOTO.toPath()), fetch(media));

		// Item 1, request 292, is the gallery video; its preview takes the 320 x 240 ratio and the
		// video hint.
		choose(activity, 1, 292, VIDEO);
		assertEquals(width * 240 / 320, preview.getLayoutParams().height);
		assertNotNull(preview.getDrawable());
		assertEquals("Say something about this video…", message(activity).getHint().toString());
	}

	// ---------------------------------------------------------------- helpers

	private static void openCompose(FeedActivity activity) {
		// Opens compose from the feed's post icon; a right button reading "Post" confirms the
		// compose screen is showing.
		activity.findViewById(R.id.iv_post).performClick();
		idle();
		assertEquals("Post", ((TextView) activity.findViewById(R.id.rightButton)).getText().toString());
	}

	private static EditText message(Activity activity) {
		return (EditText) activity.findViewById(R.id.messageEditText);
	}

	/**
	 * Idles after every click so the click's immediate work has run before the caller asserts.
	 */
	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/** Picks the media dialog's item and plays the gallery (answers with the file) or the camera (writes it). */
	private static void choose(FeedActivity activity, int item, int requestCode, File file) throws Exception {
		click(activity, R.id.pickRelativeLayout);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// Compares only the low 16 bits, where the support library keeps the request code when a
		// fragment starts the request.
		assertEquals(requestCode, started.requestCode & 0xffff);
		Intent answer = null;
		// A GET_CONTENT request is answered with the file's Uri; any other request is treated as a
		// camera request, so the file is copied to its EXTRA_OUTPUT path and the result carries no
		// intent.
		if (Intent.ACTION_GET_CONTENT.equals(started.intent.getAction())) {
			answer = new Intent().setData(Uri.fromFile(file));
		} else {
			Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			// Files.copy fails if the target already exists, so each camera request must name a
			// path not yet written.
			Files.copy(file.toPath(), new File(output.getPath()).toPath());
		}
		// Delivers RESULT_OK against the very intent that was started, then idles so the preview
		// is built before the caller checks it.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, answer);
		idle();
	}

	/**
	 * Reads the status text of every row the list lays out.
	 */
	private static List<String> feedTexts(FeedActivity activity) {
		RecyclerView list = (RecyclerView) activity.findViewById(R.id.my_recycler_view);
		// Forces a measure and layout at a fixed 1080 x 5000 so the list binds rows for its
		// current data; only rows that fit in that height are read.
		list.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(5000, MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 5000);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			texts.add(((TextView) list.getChildAt(i).findViewById(R.id.statusMsgExpandableTextView)).getText().toString());
		}
		return texts;
	}

	/**
	 * Fetches a Facebook user's feed with their StandIn token and returns its data array, which
	 * the tests read newest first through get(0).
	 */
	private static JsonArray facebookFeed(String userId) throws Exception {
		return JsonParser.parseString(new String(fetch("https://graph.facebook.com/v2.2/me/feed?access_token="
				+ StandIn.facebook().token(userId)), "UTF-8")).getAsJsonObject().getAsJsonArray("data");
	}

	/**
	 * Fetches a Twitter user's home timeline with their StandIn token; the body is a bare JSON
	 * array.
	 */
	private static JsonArray homeTimeline(long userId) throws Exception {
		return JsonParser.parseString(new String(fetch("https://api.twitter.com/1.1/statuses/home_timeline.json?oauth_token="
				+ StandIn.twitter().token(userId)), "UTF-8")).getAsJsonArray();
	}

	/**
	 * Returns the whole response body of a URL; try-with-resources closes the stream even when
	 * reading fails.
	 */
	private static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}
}
