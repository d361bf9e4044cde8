/*
 * Pairs a media item's like total with the likers included in the response.
 */
package com.lanlevia.socialconnect.instagram;

import java.util.List;

/**
 * This class is merely POJO representation of the likes of an Instagram media: the total
 * count and the likers listed with the media
 * 
 * 
 */
public class InstaLikes {

	/** The count. */
	private int count;
	
	/** The data. */
	private List<InstaLike> data;

	/**
	 * Gets the count.
	 * 
	 * @return the count
	 */
	public int getCount() {
		return count;
	}

	/**
	 * Sets the count.
	 * 
	 * @param count
	 *            the count to set
	 */
	public void setCount(int count) {
		// Lets the total change without touching data, so after a local like or unlike, count and
		// data.size() can differ.
		this.count = count;
	}

	/**
	 * Gets the data.
	 * 
	 * @return the data
	 */
	public List<InstaLike> getData() {
		return data;
	}

}
