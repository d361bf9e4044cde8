package com.lanlevia.socialconnect.instagram;

import java.util.List;

/**
 * This class is merely POJO representation of Instagram Pagination
 * 
 * 
 */
public class InstaPage {

	/** The data. */
	private List<InstaFeed> data;
	
	/** The pagination. */
	private InstaPagination pagination;

	/**
	 * Gets the data.
	 * 
	 * @return the data
	 */
	public List<InstaFeed> getData() {
		// Returns the stored list itself, not a copy, so changes by a caller change this page;
		// null until set.
		return data;
	}

	/**
	 * Sets the data.
	 * 
	 * @param data
	 *            the data to set
	 */
	public void setData(List<InstaFeed> data) {
		this.data = data;
	}

	/**
	 * Gets the pagination.
	 * 
	 * @return the pagination
	 */
	public InstaPagination getPagination() {
		// Null until setPagination is called.
		return pagination;
	}

	/**
	 * Sets the pagination.
	 * 
	 * @param pagination
	 *            the pagination to set
	 */
	public void setPagination(InstaPagination pagination) {
		this.pagination = pagination;
	}

	
}
