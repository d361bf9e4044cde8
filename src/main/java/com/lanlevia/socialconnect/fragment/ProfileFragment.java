/*
 * Shows the signed-in user's name, mobile and email, lets the user edit name and mobile, and
 * switches the app language between English and German. updateProfile is the public entry: the
 * first call swaps the name and mobile TextViews for EditTexts, and the next call hides the
 * keyboard, checks the input and posts it with the user's id. The reply is parsed in
 * parseUpdateProfile, and only a code of 200 with a message returns the screen to read mode and
 * copies the new values into the User singleton. The language dialog sets the app language
 * together with the JSON key that parseUpdateProfile uses to pick the server message in that
 * language.
 */
package com.lanlevia.socialconnect.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlevia.socialconnect.ApplicationSetting;
import com.lanlevia.socialconnect.R;
import com.lanlevia.socialconnect.activity.FeedActivity;
import com.lanlevia.socialconnect.api.ApiList;
import com.lanlevia.socialconnect.api.HttpClientAndGsonHelper;
import com.lanlevia.socialconnect.model.User;
import com.lanlevia.socialconnect.utility.GenericView;
import com.lanlevia.socialconnect.utility.ToastHelper;
import com.lanlevia.socialconnect.utility.Utility;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends Fragment {
    /**
     * Made on the first request and reused after that, so repeated updates never stack dialogs.
     */
    private ProgressDialog progressDialog = null;
    private FeedActivity activity;
    private TextView nameTextView, emailTextView, mobileTextView;
    private EditText nameEditText, mobileEditText;
    private TextView nameLabelTextView;
    private TextView mobileLabelTextView;
    private TextView emailLabelTextView;
    private TextView languageLabelTextView;
    private TextView selectLanguageTextView;
    /**
     * Used to close the soft keyboard before the update is sent.
     */
    private InputMethodManager imm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be a FeedActivity; its right-hand button text follows this screen's mode,
        // starting as the edit label.
        activity = (FeedActivity) getActivity();
        activity.setRightButtonText(getResources().getString(R.string.str_edit));
        imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getView();

        nameEditText = (EditText) GenericView.findViewById(view, R.id.nameEditText);
        mobileEditText = (EditText) GenericView.findViewById(view, R.id.mobileEditText);
        emailTextView = (TextView) GenericView.findViewById(view, R.id.emailTextView);
        nameTextView = (TextView) GenericView.findViewById(view, R.id.nameTextView);
        mobileTextView = (TextView) GenericView.findViewById(view, R.id.mobileTextView);
        nameLabelTextView = (TextView) GenericView.findViewById(view, R.id.nameLabelTextView);
        mobileLabelTextView = (TextView) GenericView.findViewById(view, R.id.mobileLabelTextView);
        emailLabelTextView = (TextView) GenericView.findViewById(view, R.id.emailLabelTextView);
        languageLabelTextView = (TextView) GenericView.findViewById(view, R.id.languageLabelTextView);
        selectLanguageTextView = (TextView) GenericView.findViewById(view, R.id.languageTextView);

        // Each field is shown twice: a read-only TextView, visible at first, and an EditText
        // filled with the same value for edit mode.
        nameTextView.setText(User.getInstace().getName());
        mobileTextView.setText(User.getInstace().getMobile());
        emailTextView.setText(User.getInstace().getEmail());

        nameEditText.setText(User.getInstace().getName());
        mobileEditText.setText(User.getInstace().getMobile());

        // Any setting other than "en" is shown as German, matching the two choices the dialog
        // offers.
        if (ApplicationSetting.getInstance().getLanguage().equalsIgnoreCase("en")) {
            selectLanguageTextView.setText(getResources().getString(R.string.str_english));
        } else {
            selectLanguageTextView.setText(getResources().getString(R.string.str_german));
        }

        selectLanguageTextView.setOnClickListener(onClick);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * The name TextView's visibility is the only mode flag: visible means read mode, so this call
     * enters edit mode; hidden means edit mode, so this call submits.
     */
    public void updateProfile() {
        if (nameTextView.getVisibility() == View.VISIBLE) {
            activity.setRightButtonText(getResources().getString(R.string.str_done));
            nameTextView.setVisibility(View.GONE);
            mobileTextView.setVisibility(View.GONE);
            nameEditText.setVisibility(View.VISIBLE);
            mobileEditText.setVisibility(View.VISIBLE);
        } else {
            imm.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
            update();
        }
    }

    private void update() {
        // A name that is blank after trimming stops the request and shows a prompt; the mobile
        // number is optional.
        if (!nameEditText.getText().toString().trim().isEmpty()) {
            RequestParams requestParams = new RequestParams();
            requestParams.put("name", nameEditText.getText().toString().trim());
            boolean continueRequest = true;
            if (!mobileEditText.getText().toString().trim().isEmpty()) {
                // A trimmed number longer than 13 characters is refused: "+491512345678" has 13
                // and is sent, while "+49 1512 3456789" has 16 and only shows a toast.
                if (mobileEditText.getText().toString().trim().length() > 13) {
                    continueRequest = false;
                    ToastHelper.displayInfo(getResources().getString(R.string.str_valid_mobile_number));
                } else {
                    requestParams.put("mobile", mobileEditText.getText().toString().trim());
                }
            } else {
                // An empty mobile field is still sent, as an empty value, rather than left out of
                // the request.
                requestParams.put("mobile", "");
            }

            // A refused mobile number or no connection ends here without a message from this
            // method, leaving the screen in edit mode.
            if (Utility.checkInternetAvailable(activity) && continueRequest) {
                requestParams.put("user_id", User.getInstace().getId());
                if (Utility.checkInternetAvailable(activity)) {
                    HttpClientAndGsonHelper.getInstance().getClient().post("https://server.example/sozial_connect" + ApiList.Users.UpdateProfile.getUrl(), requestParams, new AsyncHttpResponseHandler() {

                        @Override
                        public void onStart() {
                            // The dialog can't be cancelled, so it stays up until onSuccess or
                            // onFailure closes it.
                            showProgressDialog();
                            super.onStart();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            dismissProgressDialog();
                            // The dialog is closed before parsing, so a reply that fails to parse
                            // still leaves the screen usable.
                            parseUpdateProfile(new String(responseBody));
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              byte[] responseBody, Throwable error) {
                            // A failed request only closes the dialog; the screen stays in edit
                            // mode with the typed values kept.
                            dismissProgressDialog();
                        }
                    });
                }
            }
        } else {
            ToastHelper.displayInfo(getResources().getString(R.string.str_enter_name));
        }
    }

    private void showProgressDialog() {
        // Creates the dialog lazily with the wait message in the current language; later calls
        // only show it again if it is hidden.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getResources().getString(R.string.str_wait));
            progressDialog.show();
        } else if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The expected reply wraps a "response" object holding an integer "code" and a message under
     * the current message key; any missing part makes the method do nothing.
     */
    private void parseUpdateProfile(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("response")) {
                JSONObject responseJsonObject = jsonObject.getJSONObject("response");
                if (responseJsonObject.has("code")) {
                    if (responseJsonObject.getInt("code") == 200) {
                        // Read mode and the User update happen only when the success reply also
                        // carries a message in the current language; otherwise the screen stays in
                        // edit mode.
                        if (responseJsonObject.has(ApplicationSetting.getInstance().getMessageKey())) {
                            ToastHelper.displayInfo(responseJsonObject.getString(ApplicationSetting.getInstance().getMessageKey()));
                            nameTextView.setText(nameEditText.getText().toString());
                            mobileTextView.setText(mobileEditText.getText().toString());
                            activity.setRightButtonText(getResources().getString(R.string.str_edit));
                            nameTextView.setVisibility(View.VISIBLE);
                            mobileTextView.setVisibility(View.VISIBLE);
                            nameEditText.setVisibility(View.GONE);
                            mobileEditText.setVisibility(View.GONE);
                            // The User singleton takes its values from the TextViews just set, and
                            // updateDrawer is then called so the drawer reads the new name.
                            User.getInstace().setName(nameTextView.getText().toString());
                            User.getInstace().setMobile(mobileTextView.getText().toString());
                            activity.updateDrawer();
                        }
                    } else {
                        if (responseJsonObject.has(ApplicationSetting.getInstance().getMessageKey())) {
                            ToastHelper.displayInfo(responseJsonObject.getString(ApplicationSetting.getInstance().getMessageKey()));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // Malformed JSON is only logged; no toast is shown and the screen stays in edit mode.
            e.printStackTrace();
        }
    }

    private void showLanguageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.str_select_language)
                .setItems(R.array.language_option, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Stays null when the picked language is already active, which skips the
                        // refresh below.
                        String language = null;
                        // Row 0 selects English; any other row selects German.
                        switch (which) {
                            case 0:
                                if (!ApplicationSetting.getInstance().getLanguage().equalsIgnoreCase("en")) {
                                    language = "en";
                                    ApplicationSetting.getInstance().setLanguage("en");
                                    // The message key changes with the language, so later server
                                    // replies are read from "message" or "message_ger".
                                    ApplicationSetting.getInstance().setMessageKey("message");
                                    selectLanguageTextView.setText(getResources().getString(R.string.str_english));
                                }
                                break;
                            default:
                                if (!ApplicationSetting.getInstance().getLanguage().equalsIgnoreCase("de")) {
                                    language = "de";
                                    ApplicationSetting.getInstance().setLanguage("de");
                                    ApplicationSetting.getInstance().setMessageKey("message_ger");
                                    selectLanguageTextView.setText(getResources().getString(R.string.str_german));
                                }
                                break;
                        }
                        if (language != null) {
                            // After the language changes, views already on screen still hold text
                            // from the old resources, so the drawer, the title, the button and
                            // every label are set again here.
                            Utility.setLanguage();
                            activity.updateDrawer();
                            // The read-only views are showing, so the button offers editing
                            if (nameTextView.getVisibility() == View.VISIBLE) {
                                activity.setRightButtonText(getResources().getString(R.string.str_edit));
                            } else {
                                activity.setRightButtonText(getResources().getString(R.string.str_done));
                            }
                            activity.updateTopNavigationTitle(getResources().getString(R.string.str_profile));
                            nameLabelTextView.setText(getResources().getString(R.string.str_name));
                            mobileLabelTextView.setText(getResources().getString(R.string.str_mobile));
                            emailLabelTextView.setText(getResources().getString(R.string.str_email));
                            languageLabelTextView.setText(getResources().getString(R.string.str_language));
                        }
                    }
                });

        builder.show();
    }

    /**
     * Only the language view is wired to this listener; the default case ignores any other view.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.languageTextView:
                    showLanguageDialog();
                    break;

                default:
                    break;
            }
        }
    };

}
