/*
 * Holds one liker's username, full name and picture URL, and exposes getters only.
 */
package com.lanlevia.socialconnect.instagram;

/**
 * This class is merely POJO representation of a user who liked an Instagram media
 * 
 * 
 */
public class InstaLike {

	/** The username. */
	private String username;
	
	/** The full_name. */
	private String full_name;
	
	/** The profile_picture. */
	private String profile_picture;

	/**
	 * Gets the username.
	 * 
	 * @return the username
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * Gets the full_name.
	 * 
	 * @return the full_name
	 */
	public String getFull_name() {
		// The field is spelled full_name like the JSON key, so a field-writing mapper fills it
		// directly. InstagramUser.fullName does not match that key.
		return full_name;
	}

	/**
	 * Gets the profile_picture.
	 * 
	 * @return the profile_picture
	 */
	public String getProfile_picture() {
		return profile_picture;
	}

}
