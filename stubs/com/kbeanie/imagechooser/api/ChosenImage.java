// Stand-in for the image chooser library's API, written from this app's calls (ComposeFragment).
package com.kbeanie.imagechooser.api;

/**
 * An image kept in the chooser's folder.
 */
public class ChosenImage {

	/** The image file in the folder. */
	private final String filePathOriginal;

	/** The thumbnail file. */
	private final String fileThumbnail;

	/** The image width in pixels. */
	private final String mediaWidth;

	/** The image height in pixels. */
	private final String mediaHeight;

	ChosenImage(String filePathOriginal, String fileThumbnail, String mediaWidth, String mediaHeight) {
		this.filePathOriginal = filePathOriginal;
		this.fileThumbnail = fileThumbnail;
		this.mediaWidth = mediaWidth;
		this.mediaHeight = mediaHeight;
	}

	public String getFilePathOriginal() {
		return filePathOriginal;
	}

	public String getFileThumbnail() {
		return fileThumbnail;
	}

	public String getMediaWidth() {
		return mediaWidth;
	}

	public String getMediaHeight() {
		return mediaHeight;
	}
}
