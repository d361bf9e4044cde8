/*
 * Holds one page of comments as a list, with a next link and a total count kept as a string. All
 * three are set and read through plain accessors.
 */
package com.lanlevia.socialconnect.facebook;

import java.util.List;

public class FBComments {
	
	private List<FBComment> comments;
	private String next;
	private String total_count;
	
	public List<FBComment> getComments() {
		return comments;
	}
	public void setComments(List<FBComment> comments) {
		this.comments = comments;
	}
	public String getNext() {
		return next;
	}
	public void setNext(String next) {
		this.next = next;
	}
	public String getTotal_count() {
		return total_count;
	}
	public void setTotal_count(String total_count) {
		this.total_count = total_count;
	}

}
