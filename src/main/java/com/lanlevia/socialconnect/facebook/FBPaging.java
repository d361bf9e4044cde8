/*
 * Holds a feed response's previous and next page links; only next can be read back.
 */
package com.lanlevia.socialconnect.facebook;

/**
 * The previous and next page links of a feed response; either may be null.
 */
public class FBPaging {

	private String previous;
	private String next;

	public void setPrevious(String previous) {
		this.previous = previous;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}

}
