/*
 * Holds the name and link of one post action, filled through setters; only the link can be read
 * back.
 */
package com.lanlevia.socialconnect.facebook;

/**
 * One entry of a post's "actions" array; its link is used to share the post when the post has no
 * link of its own.
 */
public class FBAction {

	private String name;
	private String link;

	public void setName(String name) {
		this.name = name;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

}
