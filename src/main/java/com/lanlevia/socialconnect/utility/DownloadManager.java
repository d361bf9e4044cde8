/*
 * Queues feeds for media download and runs them one at a time. addFeed appends a feed that is not
 * already queued and calls downloadNextFeed, which starts a DownloadThread for the head of the
 * list when no thread is running and the network is up. The thread reports back through
 * downloadCompleteHandler, which shows a toast, drops the finished feed and starts the next one. A
 * feed stays in the list until it completes, so adding it again meanwhile is ignored.
 */
package com.lanlevia.socialconnect.utility;

import android.os.Handler;
import android.os.Message;

import com.lanlevia.socialconnect.BaseApplication;
import com.lanlevia.socialconnect.R;
import com.lanlevia.socialconnect.api.Feed;
import com.lanlevia.socialconnect.api.FeedType;
import com.lanlevia.socialconnect.facebook.FBFeed;

import java.util.ArrayList;
import java.util.List;

public class DownloadManager {

	private static DownloadManager instance;

	private DownloadThread downloadThread = null;

	/**
	 * Built without an explicit Looper, so messages are handled on the thread that first calls
	 * getInstance.
	 */
	Handler downloadCompleteHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			Feed completedDownloadItem = (Feed) message.obj;
			if (completedDownloadItem != null) {
				switch (completedDownloadItem.getFeedType()) {
				case FACEBOOK:
					FBFeed fbFeed = (FBFeed) completedDownloadItem.getObject();
					if (fbFeed.getType().equalsIgnoreCase("video")) {
						ToastHelper.displayInfo(BaseApplication.appContext.getResources().getString(R.string.str_video_downloaded));
					} else {
						ToastHelper.displayInfo(BaseApplication.appContext.getResources().getString(R.string.str_image_downloaded));
					}
					break;

				case TWITTER:
					ToastHelper.displayInfo(BaseApplication.appContext.getResources().getString(R.string.str_image_downloaded));
					break;

				case INSTAGRAM:
					ToastHelper.displayInfo(BaseApplication.appContext.getResources().getString(R.string.str_image_downloaded));
					break;
				default:
					break;
				}
			}
			if (feedList.indexOf(completedDownloadItem) != -1) {
				feedList.remove(completedDownloadItem);
			}
			// The message is sent from inside run(), so the old thread may still count as alive;
			// swapping in an unstarted thread lets downloadNextFeed go on.
			downloadThread = new DownloadThread(downloadCompleteHandler);
			downloadNextFeed();
			return true;
		}
	});

	private List<Feed> feedList = new ArrayList<Feed>();

	private DownloadManager() {
		// Field initializers run first, so the handler already exists; an unstarted thread gives
		// downloadNextFeed a non-null thread whose isAlive() is false.
		downloadThread = new DownloadThread(downloadCompleteHandler);
	}

	public static DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	/**
	 * is used to start the download next download the internet is available and
	 * if no any thread running then start the download next time.
	 */
	public void downloadNextFeed() {
		// With no network the queue just waits; nothing retries until the next addFeed or
		// completed download.
		if (feedList != null && feedList.size() >= 1 && !downloadThread.isAlive() && Utility.isInternetAvailable(BaseApplication.appContext)) {
			Feed nextDownloadItem = feedList.get(0);
			downloadThread = new DownloadThread(downloadCompleteHandler, nextDownloadItem);
			downloadThread.start();
		}
	}

	/**
	 * is used to add the item to the download manager if it is not already
	 * queued for download.
	 * 
	 * @param feed
	 */
	public void addFeed(Feed feed) {
		if (feedList.indexOf(feed) == -1) {
			feedList.add(feed);
			downloadNextFeed();
		}
	}

}
