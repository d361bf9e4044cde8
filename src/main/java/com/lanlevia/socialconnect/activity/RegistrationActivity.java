/*
 * Collects name, email, password and mobile number and posts them to the register endpoint. Before
 * the form shows, getCountryCode copies the bundled country database into the app's database
 * folder if it is missing, looks up the system locale's country through CountryAdapter and
 * prefills the mobile field with "+" and that country's dialling code. A code 200 response reports
 * the registration to MobileAppTrackerHelper and shows the server's message in a dialog whose OK
 * closes this screen; any other response shows the message as a toast. finish is overridden so
 * every way of closing plays the exit animation.
 */
package com.lanlevia.socialconnect.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlevia.socialconnect.ApplicationSetting;
import com.lanlevia.socialconnect.R;
import com.lanlevia.socialconnect.api.ApiList;
import com.lanlevia.socialconnect.api.HttpClientAndGsonHelper;
import com.lanlevia.socialconnect.db.CountryAdapter;
import com.lanlevia.socialconnect.mobileAppTracker.MobileAppTrackerHelper;
import com.lanlevia.socialconnect.utility.AnimationUtil;
import com.lanlevia.socialconnect.utility.GenericView;
import com.lanlevia.socialconnect.utility.ToastHelper;
import com.lanlevia.socialconnect.utility.Utility;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Registers a new account; the mobile field starts with the dialling code of the device's country.
 */
public class RegistrationActivity extends Activity {

	/**
	 * Used both as the asset name and as the name given to getDatabasePath, so the copy has the
	 * same name as the asset.
	 */
	private static final String COUNTRY_DATABASE = "country.db";

	private EditText nameEditText, emailEditText, passwordEditText, mobileEditText;
	private ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = getLayoutInflater().inflate(R.layout.activity_registration, null);
		setContentView(view);
		nameEditText = (EditText) GenericView.findViewById(view, R.id.nameEditText);
		emailEditText = (EditText) GenericView.findViewById(view, R.id.emailEditText);
		passwordEditText = (EditText) GenericView.findViewById(view, R.id.passwordEditText);
		mobileEditText = (EditText) GenericView.findViewById(view, R.id.mobileEditText);
		// Runs on the UI thread during onCreate, including the first-time copy, before the screen
		// is shown.
		mobileEditText.setText(getCountryCode());

		GenericView.findViewById(view, R.id.registerButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				register();
			}
		});
	}

	@Override
	public void finish() {
		// The exit animation follows super.finish here, so the verification dialog's OK and every
		// other path that finishes get the same transition.
		super.finish();
		AnimationUtil.activityExitAnimation(this);
	}

	/**
	 * The dialling code, as "+49", for the device's country; empty when the country is unknown.
	 */
	private String getCountryCode() {
		String countryCode = "";
		try {
			// The database ships in the assets and is copied into place once, as CountryAdapter
			// creates no table of its own.
			File database = getDatabasePath(COUNTRY_DATABASE);
			if (!database.exists()) {
				// mkdirs creates the database folder, which may not exist yet on a fresh install;
				// FileOutputStream cannot create the file without it.
				database.getParentFile().mkdirs();
				InputStream inputStream = getAssets().open(COUNTRY_DATABASE);
				FileOutputStream outputStream = new FileOutputStream(database);
				byte[] buffer = new byte[4096];
				int length;
				// Copies in 4096-byte chunks until read reports no more bytes; for example, a
				// 10000-byte file goes as 4096, 4096 and 1808.
				while ((length = inputStream.read(buffer)) > 0) {
					outputStream.write(buffer, 0, length);
				}
				outputStream.close();
				inputStream.close();
			}
			CountryAdapter countryAdapter = new CountryAdapter(this).open();
			// The device's country: Utility.setLanguage leaves the default locale without one.
			Cursor cursor = countryAdapter.getCountry(Resources.getSystem().getConfiguration().locale.getCountry());
			// A country with no row leaves countryCode empty; a row whose code column holds 49
			// starts the field as "+49".
			if (cursor.getCount() > 0) {
				countryCode = "+" + cursor.getString(cursor.getColumnIndex(CountryAdapter.C_COUNTRY_CODE));
			}
			cursor.close();
			countryAdapter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return countryCode;
	}

	private void register() {
		String name = nameEditText.getText().toString().trim();
		String email = emailEditText.getText().toString().trim();
		String password = passwordEditText.getText().toString().trim();
		String mobile = mobileEditText.getText().toString().trim();
		// All four fields are required after trimming. A mobile field holding only the prefilled
		// code still counts as filled.
		if (name.isEmpty() || email.isEmpty() || password.isEmpty() || mobile.isEmpty()) {
			ToastHelper.displayInfo(getResources().getString(R.string.str_enter_all_fields));
		} else if (Utility.checkInternetAvailable(this)) {
			RequestParams requestParams = new RequestParams();
			requestParams.put("name", name);
			requestParams.put("email", email);
			requestParams.put("password", password);
			requestParams.put("mobile", mobile);
			HttpClientAndGsonHelper.getInstance().getClient().post("https://server.example/sozial_connect" + ApiList.Users.Register.getUrl(), requestParams, new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
					progressDialog = ProgressDialog.show(RegistrationActivity.this, null, getResources().getString(R.string.str_wait));
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					progressDialog.dismiss();
					try {
						JSONObject responseJsonObject = new JSONObject(new String(responseBody)).getJSONObject("response");
						// optString returns "" when the message field is missing, so the dialog or
						// toast may show empty text instead of failing.
						String message = responseJsonObject.optString(ApplicationSetting.getInstance().getMessageKey());
						if (responseJsonObject.getInt("code") == 200) {
							MobileAppTrackerHelper.getInstance().registration();
							// Success does not log the user in; the dialog's OK closes this
							// screen.
							showVerificationDialog(message);
						} else {
							ToastHelper.displayInfo(message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					progressDialog.dismiss();
				}
			});
		}
	}

	/**
	 * Shows the server's message; OK goes back to the login.
	 */
	private void showVerificationDialog(String message) {
		final Dialog verificationDialog = new Dialog(this);
		verificationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		verificationDialog.setContentView(R.layout.diag_mail_verification);
		verificationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Touching outside does not close the dialog. Back can still cancel it, which leaves this
		// screen open.
		verificationDialog.setCanceledOnTouchOutside(false);
		((TextView) GenericView.findViewById(verificationDialog, R.id.tv_verification_message)).setText(message);
		GenericView.findViewById(verificationDialog, R.id.bt_btnOkay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				verificationDialog.dismiss();
				// The dialog is dismissed before finish, so its window is not left attached to a
				// finished activity.
				finish();
			}
		});
		verificationDialog.show();
	}
}
