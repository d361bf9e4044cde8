/*
 * Holds the share count, which reads 0 until set.
 */
package com.lanlevia.socialconnect.facebook;

/**
 * The share count of a post.
 */
public class FBShare {

	private int count;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

}
