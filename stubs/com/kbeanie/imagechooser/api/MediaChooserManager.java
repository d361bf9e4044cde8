// Stand-in for the image chooser library's API, written from this app's calls
// (ComposeFragment). This base class holds what the image and video managers share.
package com.kbeanie.imagechooser.api;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Starts the pick or capture intent for a chooser type and brings the chosen file into the
 * given folder.
 */
abstract class MediaChooserManager {

	/** Chooser type: pick an image from the gallery. */
	static final int PICK_PICTURE = 291;

	/** Chooser type: pick a video from the gallery. */
	static final int PICK_VIDEO = 292;

	/** Chooser type: take a photo with the camera. */
	static final int CAPTURE_PICTURE = 294;

	/** Chooser type: record a video with the camera. */
	static final int CAPTURE_VIDEO = 295;

	/** The fragment that starts the intent and receives its result. */
	final Fragment fragment;

	/** The chooser type, also the request code of the started intent. */
	final int type;

	/** The folder under the external storage directory where chosen files are kept. */
	private final String foldername;

	/** The file a capture writes to, null for picks. */
	String filePathOriginal;

	MediaChooserManager(Fragment fragment, int type, String foldername) {
		this.fragment = fragment;
		this.type = type;
		this.foldername = foldername;
	}

	/**
	 * Restores the capture file path, e.g. after the process was recreated.
	 *
	 * @param path the path returned by choose()
	 */
	public void reinitialize(String path) {
		filePathOriginal = path;
	}

	/** The folder for chosen files, created if needed. */
	File getFolder() {
		File folder = new File(Environment.getExternalStorageDirectory(), foldername);
		folder.mkdirs();
		return folder;
	}

	/** The folder for thumbnails and previews, created if needed. */
	File getThumbFolder() {
		File folder = new File(getFolder(), ".thumb");
		folder.mkdirs();
		return folder;
	}

	/**
	 * A new file name in the folder, from the current time. The clock may stand still (it does
	 * under Robolectric), so a number is added while the name is taken.
	 */
	private File newFile(String extension) {
		String name = String.valueOf(System.currentTimeMillis());
		File file = new File(getFolder(), name + "." + extension);
		for (int i = 1; file.exists(); i++) {
			file = new File(getFolder(), name + "_" + i + "." + extension);
		}
		return file;
	}

	/**
	 * Starts the gallery pick.
	 *
	 * @param mimeType image/* or video/*
	 */
	void startPick(String mimeType) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType(mimeType);
		fragment.startActivityForResult(intent, type);
	}

	/**
	 * Starts the camera with a new file in the folder as its output.
	 *
	 * @param action MediaStore.ACTION_IMAGE_CAPTURE or MediaStore.ACTION_VIDEO_CAPTURE
	 * @param extension the extension of the capture file
	 * @return the path of the capture file
	 */
	String startCapture(String action, String extension) {
		File file = newFile(extension);
		filePathOriginal = file.getAbsolutePath();
		Intent intent = new Intent(action);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		fragment.startActivityForResult(intent, type);
		return filePathOriginal;
	}

	/**
	 * The chosen file inside the folder: the capture file as it is, or a copy of the picked
	 * content under a new name keeping its extension.
	 *
	 * @param capture whether the result comes from the camera
	 * @param data the result intent
	 * @param defaultExtension used when the picked content shows no extension
	 * @return the file
	 * @throws IOException when there is nothing to read or it cannot be copied
	 */
	File getChosenFile(boolean capture, Intent data, String defaultExtension) throws IOException {
		if (capture) {
			if (filePathOriginal == null) {
				throw new IOException("No capture file");
			}
			File file = new File(filePathOriginal);
			if (!file.isFile() || file.length() == 0) {
				throw new IOException("Nothing was captured");
			}
			return file;
		}
		if (data == null || data.getData() == null) {
			throw new IOException("Nothing was chosen");
		}
		Uri uri = data.getData();
		String extension = getExtension(uri, defaultExtension);
		File file = newFile(extension);
		InputStream in = "file".equals(uri.getScheme())
				? new FileInputStream(uri.getPath())
				: fragment.getActivity().getContentResolver().openInputStream(uri);
		if (in == null) {
			throw new IOException("Could not read " + uri);
		}
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
			out.close();
		}
		if (file.length() == 0) {
			file.delete();
			throw new IOException("The chosen file is empty");
		}
		return file;
	}

	/** The extension of the picked content: from its name, else from its mime type. */
	private String getExtension(Uri uri, String defaultExtension) {
		String name = uri.getLastPathSegment();
		if (name != null && name.lastIndexOf('.') > 0 && name.lastIndexOf('.') < name.length() - 1) {
			return name.substring(name.lastIndexOf('.') + 1);
		}
		if (!"file".equals(uri.getScheme())) {
			String mimeType = fragment.getActivity().getContentResolver().getType(uri);
			String extension = mimeType == null ? null
					: MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
			if (extension != null) {
				return extension;
			}
		}
		return defaultExtension;
	}

	/**
	 * Writes a bitmap as JPEG.
	 *
	 * @return true when written
	 */
	static boolean writeJpeg(Bitmap bitmap, File file) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		} finally {
			out.close();
		}
	}

	/** The name of a file without its extension. */
	static String baseName(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}
}
