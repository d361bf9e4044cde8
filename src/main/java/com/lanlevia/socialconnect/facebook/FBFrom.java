/*
 * Holds an author's id, name and category as set by the parser; id and name can be read back,
 * category is only written.
 */
package com.lanlevia.socialconnect.facebook;

/**
 * The author of a post or comment.
 */
public class FBFrom {

	private String id;
	private String name;
	private String category;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCategory(String category) {
		this.category = category;
	}

}
