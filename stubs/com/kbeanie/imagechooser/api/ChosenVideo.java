// Stand-in for the image chooser library's API, written from this app's calls (ComposeFragment).
package com.kbeanie.imagechooser.api;

/**
 * A video kept in the chooser's folder, with its preview image.
 */
public class ChosenVideo {

	/** The video file in the folder. */
	private final String videoFilePath;

	/** The preview image file. */
	private final String videoPreviewImage;

	/** The video width in pixels. */
	private final String mediaWidth;

	/** The video height in pixels. */
	private final String mediaHeight;

	ChosenVideo(String videoFilePath, String videoPreviewImage, String mediaWidth, String mediaHeight) {
		this.videoFilePath = videoFilePath;
		this.videoPreviewImage = videoPreviewImage;
		this.mediaWidth = mediaWidth;
		this.mediaHeight = mediaHeight;
	}

	public String getVideoFilePath() {
		return videoFilePath;
	}

	public String getVideoPreviewImage() {
		return videoPreviewImage;
	}

	public String getMediaWidth() {
		return mediaWidth;
	}

	public String getMediaHeight() {
		return mediaHeight;
	}
}
