// Stand-in for the image chooser library's API, written from this app's calls (ComposeFragment).
package com.kbeanie.imagechooser.api;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.IOException;

/**
 * Picks an image from the gallery (type 291) or takes a photo (type 294), keeps it in the given
 * folder under the external storage directory and hands it to the listener.
 * submit works on the calling thread and calls the listener before it returns.
 */
public class ImageChooserManager extends MediaChooserManager {

	/** The longest side of a thumbnail, at most about this many pixels. */
	private static final int THUMBNAIL_SIZE = 1024;

	/** Whether a scaled-down thumbnail is written to the folder's .thumb subfolder. */
	private final boolean shouldCreateThumbnails;

	/** The listener. */
	private ImageChooserListener listener;

	/**
	 * @param fragment the fragment that starts the chooser and receives its result
	 * @param type 291 pick an image, 294 take a photo
	 * @param foldername folder under the external storage directory for the chosen files
	 * @param shouldCreateThumbnails whether to write a thumbnail; without one the thumbnail
	 *            path is the original's
	 */
	public ImageChooserManager(Fragment fragment, int type, String foldername, boolean shouldCreateThumbnails) {
		super(fragment, type, foldername);
		this.shouldCreateThumbnails = shouldCreateThumbnails;
	}

	public void setImageChooserListener(ImageChooserListener listener) {
		this.listener = listener;
	}

	/**
	 * Starts the gallery pick or the camera, with the chooser type as request code.
	 *
	 * @return the path of the file the camera writes to, null for a gallery pick
	 */
	public String choose() {
		if (type == PICK_PICTURE) {
			startPick("image/*");
			return null;
		}
		if (type == CAPTURE_PICTURE) {
			return startCapture(MediaStore.ACTION_IMAGE_CAPTURE, "jpg");
		}
		throw new IllegalArgumentException("Unsupported chooser type " + type);
	}

	/**
	 * Takes the result of the started intent: keeps the image in the folder, measures it,
	 * writes its thumbnail and calls the listener (onError when it cannot).
	 *
	 * @param requestCode 291 or 294
	 * @param data the result intent; its data is the picked image's Uri
	 */
	public void submit(int requestCode, Intent data) {
		// The library's own submit hands this work to a background thread and calls the listener
		// from there. This stub decodes, writes and calls back before returning.
		File file;
		try {
			file = getChosenFile(requestCode == CAPTURE_PICTURE, data, "jpg");
		} catch (IOException e) {
			listener.onError(e.getMessage());
			return;
		}

		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			listener.onError("The chosen file is not an image");
			return;
		}

		String thumbnail = file.getAbsolutePath();
		if (shouldCreateThumbnails) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= THUMBNAIL_SIZE) {
				options.inSampleSize *= 2;
			}
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			File thumbnailFile = new File(getThumbFolder(), baseName(file) + "_thumb.jpg");
			try {
				if (bitmap == null || !writeJpeg(bitmap, thumbnailFile)) {
					listener.onError("Could not make the thumbnail");
					return;
				}
			} catch (IOException e) {
				listener.onError(e.getMessage());
				return;
			}
			thumbnail = thumbnailFile.getAbsolutePath();
		}

		listener.onImageChosen(new ChosenImage(file.getAbsolutePath(), thumbnail,
				String.valueOf(bounds.outWidth), String.valueOf(bounds.outHeight)));
	}
}
