// Stand-in for the image chooser library's API, written from this app's calls (ComposeFragment).
package com.kbeanie.imagechooser.api;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.IOException;

/**
 * Picks a video from the gallery (type 292) or records one (type 295), keeps it in the given
 * folder under the external storage directory, writes its preview image and hands it to the
 * listener. submit works on the calling thread and calls the listener before it returns.
 */
public class VideoChooserManager extends MediaChooserManager {

	/** Size of the plain preview written when no frame can be read from the video. */
	private static final int PLAIN_PREVIEW_WIDTH = 320;
	private static final int PLAIN_PREVIEW_HEIGHT = 240;

	/** The listener. */
	private VideoChooserListener listener;

	/**
	 * @param fragment the fragment that starts the chooser and receives its result
	 * @param type 292 pick a video, 295 record a video
	 * @param foldername folder under the external storage directory for the chosen files
	 */
	public VideoChooserManager(Fragment fragment, int type, String foldername) {
		super(fragment, type, foldername);
	}

	/**
	 * Same as the three-argument constructor; the preview image is always written, since the
	 * listener shows it.
	 *
	 * @param shouldCreateThumbnails not used
	 */
	public VideoChooserManager(Fragment fragment, int type, String foldername, boolean shouldCreateThumbnails) {
		this(fragment, type, foldername);
	}

	public void setVideoChooserListener(VideoChooserListener listener) {
		this.listener = listener;
	}

	/**
	 * Starts the gallery pick or the camera, with the chooser type as request code.
	 *
	 * @return the path of the file the camera writes to, null for a gallery pick
	 */
	public String choose() {
		if (type == PICK_VIDEO) {
			startPick("video/*");
			return null;
		}
		if (type == CAPTURE_VIDEO) {
			return startCapture(MediaStore.ACTION_VIDEO_CAPTURE, "mp4");
		}
		throw new IllegalArgumentException("Unsupported chooser type " + type);
	}

	/**
	 * Takes the result of the started intent: keeps the video in the folder, measures it,
	 * writes its preview image and calls the listener (onError when it cannot).
	 *
	 * @param requestCode 292 or 295
	 * @param data the result intent; its data is the picked video's Uri
	 */
	public void submit(int requestCode, Intent data) {
		// The library itself hands this work to a background thread, so its listener is called
		// after submit returns; here the copy, the metadata read, the preview and the listener
		// call all happen before submit returns.
		File file;
		try {
			file = getChosenFile(requestCode == CAPTURE_VIDEO, data, "mp4");
		} catch (IOException e) {
			listener.onError(e.getMessage());
			return;
		}

		String width = null;
		String height = null;
		Bitmap preview = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(file.getAbsolutePath());
			width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
			height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
			preview = retriever.getFrameAtTime();
		} catch (RuntimeException e) {
			// not a video the platform can read: the plain preview below is used
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				// nothing to release
			}
		}

		// When no frame can be read (Robolectric's retriever returns none, some formats have
		// none), a plain dark preview is written instead of failing, so the listener still gets
		// an image it can show.
		if (preview == null) {
			preview = Bitmap.createBitmap(PLAIN_PREVIEW_WIDTH, PLAIN_PREVIEW_HEIGHT, Bitmap.Config.ARGB_8888);
			preview.eraseColor(Color.DKGRAY);
		}
		if (!isPositive(width) || !isPositive(height)) {
			width = String.valueOf(preview.getWidth());
			height = String.valueOf(preview.getHeight());
		}

		File previewFile = new File(getThumbFolder(), baseName(file) + "_preview.jpg");
		try {
			if (!writeJpeg(preview, previewFile)) {
				listener.onError("Could not make the video preview");
				return;
			}
		} catch (IOException e) {
			listener.onError(e.getMessage());
			return;
		}

		listener.onVideoChosen(new ChosenVideo(file.getAbsolutePath(), previewFile.getAbsolutePath(), width, height));
	}

	/** Whether a metadata value is a whole number above zero. */
	private static boolean isPositive(String value) {
		try {
			return value != null && Integer.parseInt(value) > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
