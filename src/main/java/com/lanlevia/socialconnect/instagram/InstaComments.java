/*
 * Pairs a media item's comment total with the comments included in the response.
 */
package com.lanlevia.socialconnect.instagram;

import java.util.List;

/**
 * This class is merely POJO representation of the comments of an Instagram media: the
 * total count and the comments listed with the media
 * 
 * 
 */
public class InstaComments {

	/** The count. */
	private int count;
	
	/** The data. */
	private List<InstaComment> data;

	/**
	 * Gets the count.
	 * 
	 * @return the count
	 */
	public int getCount() {
		// The total can be larger than getData().size(), since data holds only the comments
		// included; data reads null until filled.
		return count;
	}

	/**
	 * Gets the data.
	 * 
	 * @return the data
	 */
	public List<InstaComment> getData() {
		return data;
	}

}
