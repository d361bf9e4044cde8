/*
 * Holds shared request key names and endpoint strings. Users maps each account action to a JSON
 * file name under one path prefix. Facebook carries a single field-selection string that getUrl
 * returns unchanged.
 */
package com.lanlevia.socialconnect.api;

public class ApiList {
	public static final String KEY_ID = "key_id";
	public static final String KEY_MESSAGE = "key_message";

	public static final String KEY_PAGE = "key_page";
	public static final String KEY_PAGETOKEN = "pageToken";
	public static final String KEY_QUERY = "key_query";
	public static final String KEY_URL = "URL";
	public static final String KEY_ORDER = "key_order";
	public static final String KEY_ACCESS_TOKEN = "access_token";

	public enum Users {
		Register("register.json"),

		Login("login.json"),

		GetSetting("get_settings.json"),

		UpdateSettings("update_settings.json"),

		ResetPassword("reset_password.json"),

		Logout("logout.json"),

		UpdateProfile("update_profile.json"),

		Install("install.json");

		private final String URL;

		Users(String URL) {
			this.URL = URL;
		}

		/**
		 * Builds the path by prefixing the stored file name, e.g. Login yields
		 * "/users/login.json"; no host or query is added here.
		 */
		public String getUrl() {
			return "/users/" + URL;
		}
	}

	public enum Facebook {
		/**
		 * One field list asks for posts with their attachments, comments in chronological order
		 * with a summary, and likes capped at 9999 with a summary count.
		 */
		GetFeed("actions,created_time,from,icon,object_id,updated_time,shares,status_type,type,link,picture,message,id,description,story,attachments{description,media,title,type,subattachments},comments.order(chronological).summary(true),likes.limit(9999).summary(true),source");

		private final String URL;

		Facebook(String URL) {
			this.URL = URL;
		}

		public String getUrl() {
			return URL;
		}
	}
}
