/*
 * Downloads the media of one feed into the matching external storage folder, then always posts the
 * feed back to its handler, even when there was nothing to fetch, so the queue can move on. run
 * picks URLs and file names by feed type. downloadFile fetches each one, resuming from the length
 * of any file already on disk. The one-argument constructor leaves feed null, so running such a
 * thread only sends a message with a null object.
 */
package com.lanlevia.socialconnect.utility;

import android.os.Handler;
import android.os.Message;

import com.lanlevia.socialconnect.api.Feed;
import com.lanlevia.socialconnect.api.FeedType;
import com.lanlevia.socialconnect.facebook.FBAttachment;
import com.lanlevia.socialconnect.facebook.FBFeed;
import com.lanlevia.socialconnect.instagram.InstaFeed;
import com.lanlevia.socialconnect.listener.SingleMediaScanner;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import twitter4j.MediaEntity;
import twitter4j.Status;

public class DownloadThread extends Thread {

	private Handler handler;
	private Feed feed;

	public DownloadThread(Handler handler) {
		this.handler = handler;
	}

	public DownloadThread(Handler handler, Feed feed) {
		this.handler = handler;
		this.feed = feed;
	}

	@Override
	public void run() {
		// Lowers the priority so the transfer competes less with the UI thread.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		String fileDownloadURL;
		File file;
		if (feed != null && feed.getFeedType() != null) {
			switch (feed.getFeedType()) {
			case FACEBOOK:
				FBFeed fbFeed = (FBFeed) feed.getObject();
				if (fbFeed.getType().equalsIgnoreCase("video")) {
					// A video without a source is skipped but is still reported as done.
					if (fbFeed.getSource() != null && !fbFeed.getSource().isEmpty()) {
						fileDownloadURL = fbFeed.getSource();
						// Facebook URLs carry a query string, so getFacebookExtension cuts at the
						// first "?" before taking the extension.
						String fileName = "FACEBOOK_VIDEO_" + fbFeed.getId() + Utility.getFacebookExtension(fileDownloadURL);
						file = new File(Utility.getFacebookDownloadVideoPath() + File.separator + fileName);
						downloadFile(fileDownloadURL, file);
					}
				} else {
					if (fbFeed.getAttachments() != null && !fbFeed.getAttachments().isEmpty()) {
						List<FBAttachment> fbAttachments = fbFeed.getAttachments();
						for (int fbAttachmentsIndex = 0; fbAttachmentsIndex < fbAttachments.size(); fbAttachmentsIndex++) {
							fileDownloadURL = fbAttachments.get(fbAttachmentsIndex).getMedia().getSrc();
							// Names are fixed per post and index, so a repeat download of the same
							// post targets and resumes the same files; the second image of post 42
							// with a .jpg source becomes FACEBOOK_IMAGE_42_2.jpg.
							String fileName = "FACEBOOK_IMAGE_" + fbFeed.getId() + "_" + (fbAttachmentsIndex + 1)
									+ Utility.getFacebookExtension(fileDownloadURL);
							file = new File(Utility.getFacebookDownloadImagePath() + File.separator + fileName);
							downloadFile(fileDownloadURL, file);
						}
					}
				}
				break;
			case TWITTER:
				Status twitterFeed = (Status) feed.getObject();
				MediaEntity[] medias = twitterFeed.getMediaEntities();
				for (int mediaIndex = 0; mediaIndex < medias.length; mediaIndex++) {
					fileDownloadURL = medias[mediaIndex].getMediaURL();
					String fileName = "TWITTER_IMAGE_" + twitterFeed.getId() + "_" + (mediaIndex + 1)
							+ Utility.getExtension(fileDownloadURL);
					file = new File(Utility.getTwitterDownloadImagePath() + File.separator + fileName);
					downloadFile(fileDownloadURL, file);
				}
				break;
			case INSTAGRAM:
				InstaFeed instaFeed = (InstaFeed) feed.getObject();
				if (instaFeed.getType().equalsIgnoreCase("video")) {
					fileDownloadURL = instaFeed.getVideos().getStandard_resolution().getUrl();
					String fileName = "INSTAGRAM_VIDEO_" + instaFeed.getId() + Utility.getExtension(fileDownloadURL);
					file = new File(Utility.getInstagramDownloadVideoPath() + File.separator + fileName);
					downloadFile(fileDownloadURL, file);
				} else {
					fileDownloadURL = instaFeed.getImages().getStandard_resolution().getUrl();
					String fileName = "INSTAGRAM_IMAGE_" + instaFeed.getId() + Utility.getExtension(fileDownloadURL);
					file = new File(Utility.getInstagramDownloadImagePath() + File.separator + fileName);
					downloadFile(fileDownloadURL, file);
				}
				break;
			default:
				break;
			}
		}
		// Sent after every run, even when downloads failed, because downloadFile swallows its
		// exceptions and the manager needs this message to start the next feed.
		Message msg = Message.obtain();
		msg.obj = feed;
		handler.sendMessage(msg);
	}

	/**
	 * Asks only for what a file left partial by an earlier attempt lacks. A server that ignores the
	 * range sends the whole file, written from the start; a complete file gets 416 and stays as is.
	 */
	private void downloadFile(String fileDownloadUrl, File file) {
		HttpURLConnection connection = null;
		RandomAccessFile outputFileStream = null;
		InputStream inputStream = null;
		try {
			URL downloadUrl = new URL(fileDownloadUrl);
			long downloadedFileSize = 0;
			if (file.exists()) {
				downloadedFileSize = file.length();
			}
			connection = (HttpURLConnection) downloadUrl.openConnection();
			// A file already holding 1000 bytes asks for "bytes=1000-"; with nothing on disk the
			// request is "bytes=0-", the whole file.
			connection.setRequestProperty("Range", "bytes=" + downloadedFileSize + "-");
			connection.connect();
			// Any status other than 206 means the body is not a continuation, so writing restarts
			// at offset 0; on a 416, getInputStream then throws before anything is written.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				downloadedFileSize = 0;
			}
			long fileLen = connection.getContentLength() + downloadedFileSize;
			// "rw" does not truncate, so a restarted write overlays the old bytes from the start.
			outputFileStream = new RandomAccessFile(file, "rw");
			outputFileStream.seek(downloadedFileSize);
			inputStream = connection.getInputStream();
			byte[] buffer = new byte[2096];
			int readLen = 0;
			while ((readLen = inputStream.read(buffer)) != -1) {
				downloadedFileSize += readLen;
				outputFileStream.write(buffer, 0, readLen);
			}
			inputStream.close();
			outputFileStream.close();
			// Reached only when the whole body was read without error.
			new SingleMediaScanner(file);
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			// Releases the stream, the file and the connection on every path, including after an
			// exception mid-transfer.
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (outputFileStream != null) {
					outputFileStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

}
