/*
 * Holds an attachment image's URL and pixel size. Width and height read 0 until set, so guard a
 * division such as height / width.
 */
package com.lanlevia.socialconnect.facebook;

/**
 * The image of an attachment: its URL and its size in pixels.
 */
public class FBMedia {

	private String src;
	private int height;
	private int width;

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

}
