/*
 * The launcher screen. If User already reports a login, it hands over to FeedActivity at once and
 * finishes without building a layout. Otherwise the login and password-reset buttons check their
 * fields and both go through post, which sends the form, shows a progress dialog for the request's
 * lifetime and reads the JSON "response" object. A login with code 200 stores the user JSON,
 * reports the login to MobileAppTrackerHelper and opens the feed; any other answer shows the
 * server's message, read under ApplicationSetting's message key.
 */
package com.lanlevia.socialconnect.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lanlevia.socialconnect.ApplicationSetting;
import com.lanlevia.socialconnect.R;
import com.lanlevia.socialconnect.api.ApiList;
import com.lanlevia.socialconnect.api.HttpClientAndGsonHelper;
import com.lanlevia.socialconnect.mobileAppTracker.MobileAppTrackerHelper;
import com.lanlevia.socialconnect.model.User;
import com.lanlevia.socialconnect.utility.AnimationUtil;
import com.lanlevia.socialconnect.utility.GenericView;
import com.lanlevia.socialconnect.utility.ToastHelper;
import com.lanlevia.socialconnect.utility.Utility;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: goes straight to the feed when a user is logged in, else logs in with email and
 * password, resets the password of the typed email, or opens the registration.
 */
public class LoginActivity extends Activity {

	private EditText emailEditText, passwordEditText;
	private ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (User.getInstace().isLoggedIn()) {
			openFeed();
			// The return skips the layout and listeners, because openFeed has already called
			// finish.
			return;
		}
		View view = getLayoutInflater().inflate(R.layout.activity_login, null);
		setContentView(view);
		emailEditText = (EditText) GenericView.findViewById(view, R.id.emailEditText);
		passwordEditText = (EditText) GenericView.findViewById(view, R.id.passwordEditText);

		GenericView.findViewById(view, R.id.loginButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		GenericView.findViewById(view, R.id.forgotPasswordTextView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetPassword();
			}
		});
		GenericView.findViewById(view, R.id.registerTextView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, RegistrationActivity.class));
				AnimationUtil.activityEnterAnimation(LoginActivity.this);
			}
		});
	}

	private void openFeed() {
		startActivity(new Intent(this, FeedActivity.class));
		// finish removes the login screen, so Back from the feed leaves the app instead of coming
		// back here.
		finish();
		AnimationUtil.activityEnterAnimation(this);
	}

	private void login() {
		// Both fields are trimmed: spaces-only input counts as empty, and spaces around the
		// password are not sent.
		String email = emailEditText.getText().toString().trim();
		String password = passwordEditText.getText().toString().trim();
		if (email.isEmpty() || password.isEmpty()) {
			ToastHelper.displayInfo(getResources().getString(R.string.str_enter_email_password));
		} else if (Utility.checkInternetAvailable(this)) {
			RequestParams requestParams = new RequestParams();
			requestParams.put("email", email);
			requestParams.put("password", password);
			post(ApiList.Users.Login, requestParams);
		}
	}

	private void resetPassword() {
		String email = emailEditText.getText().toString().trim();
		if (email.isEmpty()) {
			ToastHelper.displayInfo(getResources().getString(R.string.str_enter_email));
		} else if (Utility.checkInternetAvailable(this)) {
			RequestParams requestParams = new RequestParams();
			requestParams.put("email", email);
			post(ApiList.Users.ResetPassword, requestParams);
		}
	}

	private void post(final ApiList.Users api, RequestParams requestParams) {
		HttpClientAndGsonHelper.getInstance().getClient().post("https://server.example/sozial_connect" + api.getUrl(), requestParams, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				progressDialog = ProgressDialog.show(LoginActivity.this, null, getResources().getString(R.string.str_wait));
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				progressDialog.dismiss();
				try {
					JSONObject responseJsonObject = new JSONObject(new String(responseBody)).getJSONObject("response");
					// A password reset never opens the feed, even with code 200; it only shows the
					// message. A failed login whose response has no field under the current
					// message key shows nothing.
					if (api == ApiList.Users.Login && responseJsonObject.getInt("code") == 200) {
						// The user is stored before tracking and before openFeed runs.
						User.getInstace().setUserResponse(responseJsonObject.getJSONObject("user").toString());
						MobileAppTrackerHelper.getInstance().login();
						openFeed();
					} else if (responseJsonObject.has(ApplicationSetting.getInstance().getMessageKey())) {
						ToastHelper.displayInfo(responseJsonObject.getString(ApplicationSetting.getInstance().getMessageKey()));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// On a network or HTTP failure the dialog closes and no message is shown.
				progressDialog.dismiss();
			}
		});
	}
}
