package com.lanlevia.socialconnect.instagram;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.lanlevia.socialconnect.model.User;

/**
 * Session holder for user's data.
 *
 */
public class InstagramSession {
	private Context mContext;
	private SharedPreferences mSharedPref;

	/**
	 * Profile fields are kept in this preferences file; the access token is kept only in the User
	 * singleton.
	 */
	private static final String SHARED = "Instagram_Preferences";
	private static final String USERNAME = "username";
	private static final String USERID = "userid";
	private static final String PROFILPIC = "profilpic";
	private static final String FULLNAME = "fullname";
	private static final String WEBSITE = "website";
	private static final String BIO = "bio";

	/**
	 * Initializes a new session, using the context to access SharedPreferences.
	 *
	 * @param context, any valid Context is fine
	 */
	public InstagramSession(Context context) {
		this.mContext = context;
		mSharedPref = mContext.getSharedPreferences(SHARED,
				Context.MODE_PRIVATE);
	}

	/**
	 * Stores the authenticated user locally.
	 *
	 * @param user, to store
	 */
	public void store(InstagramUser user) {
		SharedPreferences.Editor editor = mSharedPref.edit();
		// Id and token go to the User singleton, which saves them itself; only the profile fields
		// below go to this preferences file.
		User.getInstace().setInstagram_token(user.getId(), user.getAccessToken());
		editor.putString(USERID, user.getId());
		editor.putString(USERNAME, user.getUsername());
		editor.putString(FULLNAME, user.getFullName());
		editor.putString(PROFILPIC, user.getProfile_picture());
		editor.putString(WEBSITE, user.getWebsite());
		editor.putString(BIO, user.getBio());
		// commit writes synchronously, and its result is ignored.
		editor.commit();
	}

	/**
	 * Reset current session data. (Sign out)
	 */
	public void reset() {
		SharedPreferences.Editor editor = mSharedPref.edit();
		// Clearing the token is what makes isActive false and getUser return null; the empty
		// strings below only blank the profile.
		User.getInstace().setInstagram_token(null, null);
		editor.putString(USERID, "");
		editor.putString(USERNAME, "");
		editor.putString(FULLNAME, "");
		editor.putString(PROFILPIC, "");
		editor.putString(WEBSITE, "");
		editor.putString(BIO, "");
		editor.commit();
		// The sync manager is created before CookieManager is used. All of the app's WebView
		// cookies are removed, not only the Instagram ones.
		CookieSyncManager.createInstance(mContext);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		cookieManager.removeSessionCookie();
	}

	/**
	 * Retrieves the current authenticated user.
	 *
	 * @return stored user
	 */
	public InstagramUser getUser() {

		// Only the token decides whether a user is returned; profile fields never stored come back
		// as empty strings.
		if (User.getInstace().getInstagram_token() != null && !User.getInstace().getInstagram_token().isEmpty()) {
			InstagramUser user = new InstagramUser();
			user.setAccessToken(User.getInstace().getInstagram_token());
			// The id is read from this preferences file, not from User's instagram_id, although
			// store writes both.
			user.setId(mSharedPref.getString(USERID, ""));
			user.setUsername(mSharedPref.getString(USERNAME, ""));
			user.setFullName(mSharedPref.getString(FULLNAME, ""));
			user.setProfile_picture(mSharedPref.getString(PROFILPIC, ""));
			user.setWebsite(mSharedPref.getString(WEBSITE, ""));
			user.setBio(mSharedPref.getString(BIO, ""));

			return user;
		} else {
			return null;
		}
	}

	/**
	 * Retrieves the access token stored.
	 *
	 * @return access_token
	 */
	public String getAccessToken() {
		return User.getInstace().getInstagram_token();
	}

	/**
	 * Validates current session state.
	 *
	 * @return <code>true</code> if session is valid, <code>false</code> otherwise.
	 */
	public boolean isActive() {
		return !(User.getInstace().getInstagram_token() == null || User.getInstace().getInstagram_token().isEmpty());
	}
}
