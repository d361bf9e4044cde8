/*
 * Holds one post as plain fields that FacebookParseUtility sets one at a time and that are read
 * back for display and sharing. Nested values such as the author, share count, actions,
 * attachments, comments and likes are separate objects held by reference. A caller that changes
 * one of them after setting it therefore changes the post too. Numeric fields are primitives and
 * read 0 until set, while object fields read null.
 */
package com.lanlevia.socialconnect.facebook;

import java.util.List;

/**
 * One post of the Facebook feed, filled field by field by FacebookParseUtility. Dates are epoch
 * milliseconds.
 */
public class FBFeed {

	private String id;
	private String object_id;
	private String type;
	private String status_type;
	/**
	 * Epoch milliseconds in a long, because millisecond times such as 1,400,000,000,000 are far
	 * beyond the int range.
	 */
	private long created_time;
	private long updated_time;
	private String link;
	private String picture;
	private String message;
	private String description;
	private String story;
	private String source;
	private FBFrom from;
	private FBShare shares;
	private List<FBAction> actions;
	/**
	 * The list is kept as given, not copied. FBAttachment's equals compares media src, so a caller
	 * can use contains to skip an image it has already added.
	 */
	private List<FBAttachment> attachments;
	private FBComments comments;
	private FBLikes likes;
	/** Whether the user likes this post; null until it is known. */
	private Boolean isLike;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getObject_id() {
		return object_id;
	}

	public void setObject_id(String object_id) {
		this.object_id = object_id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setStatus_type(String status_type) {
		this.status_type = status_type;
	}

	public long getCreated_time() {
		return created_time;
	}

	public void setCreated_time(long created_time) {
		this.created_time = created_time;
	}

	public void setUpdated_time(long updated_time) {
		this.updated_time = updated_time;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getStory() {
		return story;
	}

	public void setStory(String story) {
		this.story = story;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public FBFrom getFrom() {
		return from;
	}

	public void setFrom(FBFrom from) {
		this.from = from;
	}

	public FBShare getShares() {
		return shares;
	}

	public void setShares(FBShare shares) {
		this.shares = shares;
	}

	public List<FBAction> getActions() {
		return actions;
	}

	public void setActions(List<FBAction> actions) {
		this.actions = actions;
	}

	public List<FBAttachment> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<FBAttachment> attachments) {
		this.attachments = attachments;
	}

	public FBComments getComments() {
		return comments;
	}

	public void setComments(FBComments comments) {
		this.comments = comments;
	}

	public FBLikes getLikes() {
		return likes;
	}

	public void setLikes(FBLikes likes) {
		this.likes = likes;
	}

	public Boolean getIsLike() {
		return isLike;
	}

	public void setIsLike(Boolean isLike) {
		this.isLike = isLike;
	}

}
