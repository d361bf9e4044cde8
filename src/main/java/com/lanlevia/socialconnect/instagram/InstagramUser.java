/*
 * Holds an Instagram user: the signed-in user that SettingFragment builds and InstagramSession
 * stores, and also the author of a media item or comment, of which only username and
 * profile_picture are read. Fields whose names match the JSON keys are filled by the mapper.
 * fullName and accessToken are set by hand after mapping.
 */
package com.lanlevia.socialconnect.instagram;

/**
 * This class is merely POJO representation of Instagram user: the signed-in user kept by
 * InstagramSession, and the author of a media item or comment (username and profile_picture)
 * 
 * 
 */
public class InstagramUser {

	/** The id. */
	private String id;
	
	/** The username. */
	private String username;
	
	/** The fullName. */
	private String fullName;
	
	/** The profile_picture. */
	private String profile_picture;
	
	/** The website. */
	private String website;
	
	/** The bio. */
	private String bio;
	
	/** The accessToken. */
	private String accessToken;

	/**
	 * Gets the id.
	 * 
	 * @return the id
	 */
	public String getId() {
		// An id string, kept as text so it is never parsed as a number.
		return id;
	}

	/**
	 * Sets the id.
	 * 
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Gets the username.
	 * 
	 * @return the username
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * Sets the username.
	 * 
	 * @param username
	 *            the username to set
	 */
	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * Gets the fullName.
	 * 
	 * @return the fullName
	 */
	public String getFullName() {
		return fullName;
	}

	/**
	 * Sets the fullName.
	 * 
	 * @param fullName
	 *            the fullName to set
	 */
	public void setFullName(String fullName) {
		// The name fullName does not match the JSON key full_name, so SettingFragment fills it
		// from optString after mapping.
		this.fullName = fullName;
	}

	/**
	 * Gets the profile_picture.
	 * 
	 * @return the profile_picture
	 */
	public String getProfile_picture() {
		return profile_picture;
	}

	/**
	 * Sets the profile_picture.
	 * 
	 * @param profile_picture
	 *            the profile_picture to set
	 */
	public void setProfile_picture(String profile_picture) {
		// Spelled profile_picture like the JSON key, so the mapper fills it directly.
		this.profile_picture = profile_picture;
	}

	/**
	 * Gets the website.
	 * 
	 * @return the website
	 */
	public String getWebsite() {
		return website;
	}

	/**
	 * Sets the website.
	 * 
	 * @param website
	 *            the website to set
	 */
	public void setWebsite(String website) {
		this.website = website;
	}

	/**
	 * Gets the bio.
	 * 
	 * @return the bio
	 */
	public String getBio() {
		return bio;
	}

	/**
	 * Sets the bio.
	 * 
	 * @param bio
	 *            the bio to set
	 */
	public void setBio(String bio) {
		this.bio = bio;
	}

	/**
	 * Gets the accessToken.
	 * 
	 * @return the accessToken
	 */
	public String getAccessToken() {
		return accessToken;
	}

	/**
	 * Sets the accessToken.
	 * 
	 * @param accessToken
	 *            the accessToken to set
	 */
	public void setAccessToken(String accessToken) {
		// The user JSON carries no token. SettingFragment copies in the one from the sign-in
		// redirect before InstagramSession stores the user.
		this.accessToken = accessToken;
	}

}
