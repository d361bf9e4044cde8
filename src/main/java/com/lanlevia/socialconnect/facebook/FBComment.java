/*
 * Holds one comment's id, text, like and comment counts, permission flags, a creation time as a
 * long and its author as an FBFrom, with a getter and setter for each field. Equality ignores case
 * and compares id and message together. The hash uses only the lowercased id, so equal comments
 * hash alike.
 */
package com.lanlevia.socialconnect.facebook;

import java.util.Locale;

public class FBComment {

	private String id;
	private String message;
	private boolean user_likes;
	private int comment_count;
	private boolean can_remove;
	private boolean can_like;
	private boolean can_comment;
	private int like_count;
	private long created_time;
	private FBFrom from;

	public boolean isCan_comment() {
		return can_comment;
	}

	public void setCan_comment(boolean can_comment) {
		this.can_comment = can_comment;
	}

	public boolean isCan_like() {
		return can_like;
	}

	public void setCan_like(boolean can_like) {
		this.can_like = can_like;
	}

	public boolean isCan_remove() {
		return can_remove;
	}

	public void setCan_remove(boolean can_remove) {
		this.can_remove = can_remove;
	}

	public int getComment_count() {
		return comment_count;
	}

	public void setComment_count(int comment_count) {
		this.comment_count = comment_count;
	}

	public long getCreated_time() {
		return created_time;
	}

	public void setCreated_time(long created_time) {
		this.created_time = created_time;
	}

	public FBFrom getFrom() {
		return from;
	}

	public void setFrom(FBFrom from) {
		this.from = from;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getLike_count() {
		return like_count;
	}

	public void setLike_count(int like_count) {
		this.like_count = like_count;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isUser_likes() {
		return user_likes;
	}

	public void setUser_likes(boolean user_likes) {
		this.user_likes = user_likes;
	}
	
	/**
	 * Two comments are equal when both id and message match, ignoring case. A null argument or
	 * another type gives false. The other object's getId and getMessage must not return null.
	 */
	@Override
	public boolean equals(Object obj) {
		// A failed instanceof test yields null, which sends null and non-FBComment arguments to
		// the false branch.
		FBComment comment = obj instanceof FBComment ? (FBComment) obj : null;
		if(comment != null) {
			// Calls equalsIgnoreCase on the other object's values with this object's fields as
			// arguments. A null id or message on this side therefore gives false, while a null on
			// the other side throws.
			return (comment.getId().equalsIgnoreCase(this.id) && comment
					.getMessage().equalsIgnoreCase(this.message));
		}else {
			return false;
		}
	}

	/**
	 * Hashes only the id, lowercased in Locale.ROOT to match the case-insensitive equals. Comments
	 * that share an id but differ in message land in the same hash bucket yet stay unequal. A null
	 * id hashes to 0.
	 */
	@Override
	public int hashCode() {
		return id == null ? 0 : id.toLowerCase(Locale.ROOT).hashCode();
	}

}
