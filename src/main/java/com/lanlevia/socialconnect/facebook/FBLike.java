/*
 * Holds one liker's id, name and square picture URL; id and name can be read back, the picture
 * only written.
 */
package com.lanlevia.socialconnect.facebook;

/**
 * One person who liked a post.
 */
public class FBLike {

	private String id;
	private String name;
	private String pic_square;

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

	public void setPic_square(String pic_square) {
		this.pic_square = pic_square;
	}

}
