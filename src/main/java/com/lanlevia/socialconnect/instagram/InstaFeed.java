/*
 * Holds one Instagram media item as received. Most fields have only getters, so they can be filled
 * only by writing the fields directly, as a JSON mapper such as Gson does. The item links its
 * author, its standard-resolution image and video holders, and its likes and comments summaries.
 * Only the liked flag can be changed afterwards.
 */
package com.lanlevia.socialconnect.instagram;

/**
 * This class is merely POJO representation of one Instagram media item (image or video)
 * of the feed; created_time is in seconds.
 * 
 * 
 */
public class InstaFeed {

	/** The id. */
	private String id;
	
	/** The type. */
	private String type;
	
	/** The created_time. */
	private long created_time;
	
	/** The user. */
	private InstagramUser user;
	
	/** The images. */
	private InstaImages images;
	
	/** The videos. */
	private InstaVideos videos;
	
	/** The likes. */
	private InstaLikes likes;
	
	/** The comments. */
	private InstaComments comments;
	
	/** The user_has_liked. */
	private boolean user_has_liked;

	/**
	 * Gets the id.
	 * 
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * Gets the type.
	 * 
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * Gets the created_time.
	 * 
	 * @return the created_time
	 */
	public long getCreated_time() {
		// Seconds, unlike the Facebook feed's milliseconds; multiply by 1000L before comparing or
		// sorting the two together.
		return created_time;
	}

	/**
	 * Gets the user.
	 * 
	 * @return the user
	 */
	public InstagramUser getUser() {
		return user;
	}

	/**
	 * Gets the images.
	 * 
	 * @return the images
	 */
	public InstaImages getImages() {
		return images;
	}

	/**
	 * Gets the videos.
	 * 
	 * @return the videos
	 */
	public InstaVideos getVideos() {
		return videos;
	}

	/**
	 * Gets the likes.
	 * 
	 * @return the likes
	 */
	public InstaLikes getLikes() {
		return likes;
	}

	/**
	 * Gets the comments.
	 * 
	 * @return the comments
	 */
	public InstaComments getComments() {
		return comments;
	}

	/**
	 * Gets the user_has_liked.
	 * 
	 * @return the user_has_liked
	 */
	public boolean isUser_has_liked() {
		// Reads false until the flag is filled or set.
		return user_has_liked;
	}

	/**
	 * Sets the user_has_liked.
	 * 
	 * @param user_has_liked
	 *            the user_has_liked to set
	 */
	public void setUser_has_liked(boolean user_has_liked) {
		// The only setter, so the like state can change without reading the feed again.
		this.user_has_liked = user_has_liked;
	}

}
