/*
 * Refreshes the YouTube access token on its own thread, started with start(). It sends the stored
 * refresh token to Google's token endpoint and, on success, replaces only the access token in
 * User. The refresh token stays as it was, so later refreshes reuse it.
 */
package com.lanlevia.socialconnect.fragment;

import com.lanlevia.socialconnect.api.HttpClientAndGsonHelper;
import com.lanlevia.socialconnect.model.User;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Trades the stored YouTube refresh token for a new access token and stores it.
 */
public class YoutubeUpdateToken extends Thread {

	/**
	 * The same endpoint serves both the first code exchange in SettingFragment and the refresh
	 * below; grant_type tells them apart.
	 */
	public static final String YOUTUBE_TOKEN_URL = "https://accounts.google.com/o/oauth2/token";
	// CLIENT ID AND SECRET
	public static final String YOUTUBE_CLIENT_ID = "YOUR_YOUTUBE_CLIENT_ID";
	public static final String YOUTUBE_CLIENT_SECRET = "YOUR_YOUTUBE_CLIENT_SECRET";

	@Override
	public void run() {
		RequestParams requestParams = new RequestParams();
		requestParams.put("client_id", YOUTUBE_CLIENT_ID);
		requestParams.put("client_secret", YOUTUBE_CLIENT_SECRET);
		// Read when run() starts, so the refresh uses whatever token User holds at that moment.
		requestParams.put("refresh_token", User.getInstace().getYoutubeUserRefreshToken());
		requestParams.put("grant_type", "refresh_token");

		// This thread has no looper, so the client is the synchronous one.
		HttpClientAndGsonHelper.getInstance().getClient().post(YOUTUBE_TOKEN_URL, requestParams, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// A response without access_token throws JSONException, which is printed, and
					// the old token stays in place.
					User.getInstace().setYoutubeUserToken(new JSONObject(new String(responseBody)).getString("access_token"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// On failure the stored token is left unchanged and nothing is reported.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}
}
