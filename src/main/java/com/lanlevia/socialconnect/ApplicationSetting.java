/*
 * Holds the app's language, the key under which server responses carry their message text, a
 * Facebook name and one selected flag per network, each read and written straight through
 * PrefHelper under its own constant key. The object caches nothing, so the next getter sees a
 * setter's write, wherever the single instance came from. When nothing is stored, getters return
 * "en" for the language, "message" for the message key, null for the Facebook name and false for
 * every flag.
 */
package com.lanlevia.socialconnect;

import com.lanlevia.socialconnect.utility.PrefHelper;

/**
 * The user's settings, kept in the preferences through PrefHelper.
 */
public class ApplicationSetting {

	/**
	 * Each string names a stored entry; renaming one makes its getter fall back to the default,
	 * because values kept under the old key are no longer read.
	 */
	private static final String KEY_LANGUAGE = "key_language";
	private static final String KEY_MESSAGE_KEY = "key_message_key";
	private static final String KEY_FACEBOOK_NAME = "key_facebook_name";
	private static final String KEY_FACEBOOK_SELECTED = "key_facebook_selected";
	private static final String KEY_TWITTER_SELECTED = "key_twitter_selected";
	private static final String KEY_INSTAGRAM_SELECTED = "key_instagram_selected";
	private static final String KEY_YOUTUBE_SELECTED = "key_youtube_selected";

	/**
	 * Made on the first getInstance call and kept for the life of the process.
	 */
	private static ApplicationSetting applicationSetting = null;

	private ApplicationSetting() {
	}

	public static ApplicationSetting getInstance() {
		if (applicationSetting == null) {
			applicationSetting = new ApplicationSetting();
		}
		return applicationSetting;
	}

	public String getLanguage() {
		return PrefHelper.getString(KEY_LANGUAGE, "en");
	}

	public void setLanguage(String language) {
		PrefHelper.setString(KEY_LANGUAGE, language);
	}

	/**
	 * The key of the server's message in the current language.
	 */
	public String getMessageKey() {
		// Login and registration use this value as the field name when they pick the message out
		// of a server response.
		return PrefHelper.getString(KEY_MESSAGE_KEY, "message");
	}

	public void setMessageKey(String messageKey) {
		PrefHelper.setString(KEY_MESSAGE_KEY, messageKey);
	}

	public String getFacebookName() {
		// Returns null when no name was stored, so callers must check before using it.
		return PrefHelper.getString(KEY_FACEBOOK_NAME, null);
	}

	public void setFacebookName(String facebookName) {
		PrefHelper.setString(KEY_FACEBOOK_NAME, facebookName);
	}

	public boolean isFacebookSelected() {
		return PrefHelper.getBoolean(KEY_FACEBOOK_SELECTED, false);
	}

	public void setFacebookSelected(boolean selected) {
		PrefHelper.setBoolean(KEY_FACEBOOK_SELECTED, selected);
	}

	public boolean isTwitterSelected() {
		return PrefHelper.getBoolean(KEY_TWITTER_SELECTED, false);
	}

	public void setTwitterSelected(boolean selected) {
		PrefHelper.setBoolean(KEY_TWITTER_SELECTED, selected);
	}

	public boolean isInstagramSelected() {
		return PrefHelper.getBoolean(KEY_INSTAGRAM_SELECTED, false);
	}

	public void setInstagramSelected(boolean selected) {
		PrefHelper.setBoolean(KEY_INSTAGRAM_SELECTED, selected);
	}

	public boolean isYoutubeSelected() {
		return PrefHelper.getBoolean(KEY_YOUTUBE_SELECTED, false);
	}

	public void setYoutubeSelected(boolean selected) {
		PrefHelper.setBoolean(KEY_YOUTUBE_SELECTED, selected);
	}
}
