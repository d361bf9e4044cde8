/*
 * Holds one Instagram comment's text, author and time, and exposes getters only.
 */
package com.lanlevia.socialconnect.instagram;

/**
 * This class is merely POJO representation of Instagram comment; created_time is in
 * seconds.
 * 
 * 
 */
public class InstaComment {

	/** The created_time. */
	private int created_time;
	
	/** The text. */
	private String text;
	
	/** The from. */
	private InstagramUser from;

	/**
	 * Gets the created_time.
	 * 
	 * @return the created_time
	 */
	public int getCreated_time() {
		// Seconds in an int. Convert with created_time * 1000L, because an int product such as
		// 1,400,000,000 * 1000 overflows.
		return created_time;
	}

	/**
	 * Gets the text.
	 * 
	 * @return the text
	 */
	public String getText() {
		return text;
	}

	/**
	 * Gets the from.
	 * 
	 * @return the from
	 */
	public InstagramUser getFrom() {
		return from;
	}

}
