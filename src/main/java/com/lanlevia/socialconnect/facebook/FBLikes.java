/*
 * Holds one page of likes as a list, with a next link and a total count stored as a string. All
 * three are exposed through plain accessors.
 */
package com.lanlevia.socialconnect.facebook;

import java.util.List;

public class FBLikes {

	private List<FBLike> likes;
	private String next;
	private String total_count;

	public List<FBLike> getLikes() {
		return likes;
	}

	public void setLikes(List<FBLike> likes) {
		this.likes = likes;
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
