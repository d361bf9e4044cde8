/*
 * Holds the next_max_id value that a request for the following page would use; it reads null until
 * filled.
 */
package com.lanlevia.socialconnect.instagram;

/**
 * This class is merely POJO representation of the pagination of an Instagram feed page
 * 
 * 
 */
public class InstaPagination {

	/** The next_max_id. */
	private String next_max_id;

	/**
	 * Gets the next_max_id.
	 * 
	 * @return the next_max_id
	 */
	public String getNext_max_id() {
		return next_max_id;
	}

}
