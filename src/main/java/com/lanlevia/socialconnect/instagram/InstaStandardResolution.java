/*
 * Holds the URL and pixel size of an image or video's standard resolution, the only resolution the
 * Instagram classes keep.
 */
package com.lanlevia.socialconnect.instagram;

/**
 * This class is merely POJO representation of Instagram standard resolution image or
 * video
 * 
 * 
 */
public class InstaStandardResolution {

	/** The url. */
	private String url;
	
	/** The width. */
	private int width;
	
	/** The height. */
	private int height;

	/**
	 * Gets the url.
	 * 
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * Gets the width.
	 * 
	 * @return the width
	 */
	public int getWidth() {
		// Width and height read 0 until filled, so guard a division such as height / width when
		// computing an aspect ratio.
		return width;
	}

	/**
	 * Gets the height.
	 * 
	 * @return the height
	 */
	public int getHeight() {
		return height;
	}

}
