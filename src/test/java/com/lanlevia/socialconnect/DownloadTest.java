/*
 * Robolectric tests for downloads started from the feed rows' menus, and for AndroidFileFunctions'
 * small text files. Each test starts with the download folders emptied and Scanner registered as
 * the "media" provider, so every file the app asks to have scanned is logged as "method arg".
 * startWith fills Twitter and Instagram with four rows and keeps their ids, from which the
 * expected file names are built. The tests then wait on the scan log and the toasts, read the
 * files back and compare them byte for byte with stubs/media.
 */
package com.lanlevia.socialconnect;

import static com.lanlevia.socialconnect.FeedRows.menu;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.lanlevia.socialconnect.activity.FeedActivity;
import com.lanlevia.socialconnect.utility.AndroidFileFunctions;
import com.lanlevia.socialconnect.utility.DownloadManager;
import com.lanlevia.socialconnect.utility.Utility;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.StandIn;

/** Downloads from the rows' menus into SocialConnect/Download, and the app's own small files. */
public class DownloadTest extends AppTestCase {

	/** The media store: records each file the app hands to the scanner. */
	public static class Scanner extends ContentProvider {
		/**
		 * Synchronized because entries can be added off the test thread while the test polls and
		 * reads the list.
		 */
		static final List<String> scanned = Collections.synchronizedList(new ArrayList<String>());

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Logs, for example, "scan_file /some/path"; the tests compare canonical paths against
			// these entries.
			scanned.add(method + " " + arg);
			return new Bundle();
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private FeedActivity feed;

	@Before
	public void emptyDownloads() throws Exception {
		// Forgets DownloadManager, clears the scan log, re-registers Scanner and empties the three
		// folders; each folder must already exist, since listFiles returns null for a missing one.
		forget(DownloadManager.class);
		Scanner.scanned.clear();
		Robolectric.setupContentProvider(Scanner.class, "media");
		for (String folder : new String[] { Utility.getTwitterDownloadImagePath(), Utility.getInstagramDownloadImagePath(),
				Utility.getInstagramDownloadVideoPath() }) {
			for (File file : new File(folder).listFiles()) {
				file.delete();
			}
		}
	}

	@Test
	public void menuDownloadsItemsOneAfterAnotherIntoTheirNetworkFoldersAndScansThem() throws Exception {
		// Pal's tweet gets two pictures, so its one download writes the files ending _1 and _2.
		startWith("photo1.png", "photo4.jpg");
		menu(feed, "Pal", "Download");
		menu(feed, "anna", "Download");
		menu(feed, "ben", "Download");
		// Four scans: Pal's two images, Anna's video and Ben's image, logged in the order the
		// menus were used, one item after another.
		waitUntil(() -> Scanner.scanned.size() == 4);

		List<File> files = Arrays.asList(new File(Utility.getTwitterDownloadImagePath(), "TWITTER_IMAGE_" + tweet + "_1.png"),
				new File(Utility.getTwitterDownloadImagePath(), "TWITTER_IMAGE_" + tweet + "_2.jpg"),
				new File(Utility.getInstagramDownloadVideoPath(), "INSTAGRAM_VIDEO_" + clip + ".mp4"),
				new File(Utility.getInstagramDownloadImagePath(), "INSTAGRAM_IMAGE_" + picture + ".png"));
		List<String> expected = new ArrayList<String>();
		for (File file : files) {
			expected.add("scan_file " + file.getCanonicalPath());
		}
		assertEquals(expected, Scanner.scanned);
		assertTrue(files.get(0).getParent().endsWith("SocialConnect/Download/Twitter/Images"));
		assertTrue(files.get(2).getParent().endsWith("SocialConnect/Download/Instagram/Video"));
		assertArrayEquals(media("photo4.jpg"), Files.readAllBytes(files.get(1).toPath()));
		assertArrayEquals(media("video1.mp4"), Files.readAllBytes(files.get(2).toPath()));
		// toasts counts every toast shown, but only while the latest one reads "Image downloaded".
		waitUntil(() -> toasts("Image downloaded") == 3);
		// No open descriptor of this process may still point at a downloaded file, so each
		// download's streams must be closed.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			assertFalse("still open: " + fd.getCanonicalPath(), expected.contains("scan_file " + fd.getCanonicalPath()));
		}
	}

	@Test
	public void queueGoesOnPastAFailedItemAndCompletesAPartialFile() throws Exception {
		// Pal's picture does not exist in stubs/media, so his item fails and the queue must carry
		// on past it.
		startWith("missing.png");
		File partial = new File(Utility.getInstagramDownloadImagePath(), "INSTAGRAM_IMAGE_" + picture + ".png");
		// A 100-byte head of Ben's photo is already on disk, and the download must complete it to
		// the full file.
		Files.write(partial.toPath(), Arrays.copyOf(media("photo2.png"), 100));
		menu(feed, "Pal", "Download");
		menu(feed, "ben", "Download");
		menu(feed, "anna", "Download");
		// Only Ben's and Anna's files are scanned; the failed item adds no entry.
		waitUntil(() -> Scanner.scanned.size() == 2 && toasts("Image downloaded") == 3);
		assertEquals(Arrays.asList("scan_file " + partial.getCanonicalPath(), "scan_file " + new File(Utility.getInstagramDownloadVideoPath(),
				"INSTAGRAM_VIDEO_" + clip + ".mp4").getCanonicalPath()), Scanner.scanned);
		assertArrayEquals(media("photo2.png"), Files.readAllBytes(partial.toPath()));
	}

	@Test
	public void fileValueIsReadBackAppendedToAndDeleted() {
		Context context = BaseApplication.appContext;
		assertTrue(AndroidFileFunctions.setFileValue("events.txt", "first", context));
		assertTrue(AndroidFileFunctions.appendFileValue("events.txt", "second"));
		String value = AndroidFileFunctions.getFileValue("events.txt", context);
		// Each value is stored with a digits-only stamp before it and three newlines after it;
		// appending adds a second entry of the same shape.
		assertTrue(value, value != null && value.matches("\\d+-\\d+ \\d+:\\d+ first\n\n\n\\d+-\\d+ \\d+:\\d+ second\n\n\n"));
		AndroidFileFunctions.deleteFile("events.txt", context);
		assertNull(AndroidFileFunctions.getFileValue("events.txt", context));
		// only the append and world modes write
		assertFalse(AndroidFileFunctions.writeToFile("events.txt", "third", context, Context.MODE_PRIVATE));
		assertNull(AndroidFileFunctions.getFileValue("events.txt", context));
	}

	private long tweet;
	private String clip;
	private String picture;

	/** Pal's tweet with the given pictures, one's own plain tweet, Anna's video and Ben's photo. */
	private void startWith(String... pictures) throws Exception {
		signIn();
		long me = connectTwitter("me");
		connectInstagram("me");
		tweet = StandIn.twitter().addTweet(StandIn.twitter().addUser("pal", "Pal", null), "shots", pictures);
		StandIn.twitter().addTweet(me, "plain");
		clip = StandIn.instagram().addVideo(StandIn.instagram().addUser("anna", "Anna", null), "clip", "video_thumb.png",
				"video1.mp4");
		picture = StandIn.instagram().addImage(StandIn.instagram().addUser("ben", "Ben", null), "pic", "photo2.png");
		feed = startApp();
		// Waits for all four rows before any menu is used.
		FeedRows.loaded(feed, 4);
	}

	private static byte[] media(String name) throws Exception {
		return Files.readAllBytes(new File("stubs/media", name).toPath());
	}

	/**
	 * Returns the total toast count when the latest toast has this text, otherwise 0.
	 */
	private static int toasts(String text) {
		return text.equals(ShadowToast.getTextOfLatestToast()) ? ShadowToast.shownToastCount() : 0;
	}
}
