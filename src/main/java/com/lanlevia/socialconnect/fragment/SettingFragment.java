/*
 * Runs the connection screen, where each of four networks has a connect button and a tick, matched
 * by index across three parallel arrays. A button click signs in or out depending on the login
 * state FeedActivity reports at that moment. A tick click flips the network's selection in
 * ApplicationSetting. Facebook, Instagram and YouTube sign in through a web page shown in
 * TwitterLoginDialog, whose redirect URL carries the token or code; Twitter signs in through
 * TwitterUtility. Every successful connect ends by selecting its network and every disconnect by
 * deselecting it, and both paths redraw the screen through setSelected.
 */
package com.lanlevia.socialconnect.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.lanlevia.socialconnect.ApplicationSetting;
import com.lanlevia.socialconnect.R;
import com.lanlevia.socialconnect.activity.FeedActivity;
import com.lanlevia.socialconnect.api.FeedType;
import com.lanlevia.socialconnect.api.HttpClientAndGsonHelper;
import com.lanlevia.socialconnect.api.Request;
import com.lanlevia.socialconnect.api.RequestCode;
import com.lanlevia.socialconnect.api.RequestType;
import com.lanlevia.socialconnect.facebook.FBUtility;
import com.lanlevia.socialconnect.instagram.InstagramRateLimitHelper;
import com.lanlevia.socialconnect.instagram.InstagramSession;
import com.lanlevia.socialconnect.instagram.InstagramUser;
import com.lanlevia.socialconnect.listener.RequestListener;
import com.lanlevia.socialconnect.mobileAppTracker.MobileAppTrackerHelper;
import com.lanlevia.socialconnect.model.User;
import com.lanlevia.socialconnect.twitter.TwitterLoginDialog;
import com.lanlevia.socialconnect.twitter.TwitterLoginResponseHandler;
import com.lanlevia.socialconnect.twitter.TwitterUtility;
import com.lanlevia.socialconnect.utility.GenericView;
import com.lanlevia.socialconnect.utility.ToastHelper;
import com.lanlevia.socialconnect.youtube.YoutubeUtility;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Sozial connection screen: connects and disconnects each network and ticks the ones whose
 * posts the feed shows.
 */
public class SettingFragment extends Fragment {

	// CLIENT IDS AND REDIRECT URLS
	private static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
	private static final String FACEBOOK_REDIRECT_URL = "https://www.facebook.com/connect/login_success.html";
	/**
	 * response_type=token asks for the implicit flow, so Facebook puts the access token after the
	 * # of the redirect URL, where getFragmentParameter reads it.
	 */
	private static final String FACEBOOK_AUTHORIZE_URL = "https://www.facebook.com/dialog/oauth?client_id=" + FACEBOOK_APP_ID
			+ "&redirect_uri=" + FACEBOOK_REDIRECT_URL + "&response_type=token&scope=publish_actions,read_stream,user_posts";
	private static final String INSTAGRAM_CLIENT_ID = "YOUR_INSTAGRAM_CLIENT_ID";
	private static final String INSTAGRAM_REDIRECT_URL = "http://localhost/instagram";
	/**
	 * Same implicit flow as Facebook, with the token after the #. The + in likes+comments is an
	 * encoded space that separates the two scopes.
	 */
	private static final String INSTAGRAM_AUTHORIZE_URL = "https://api.instagram.com/oauth/authorize/?client_id=" + INSTAGRAM_CLIENT_ID
			+ "&redirect_uri=" + INSTAGRAM_REDIRECT_URL + "&response_type=token&scope=likes+comments";
	private static final String YOUTUBE_REDIRECT_URL = "http://localhost/youtube";
	/**
	 * response_type=code returns a one-time code in the redirect's query instead of a token.
	 * access_type=offline asks Google to also return a refresh token, which YoutubeUpdateToken
	 * later trades for new access tokens.
	 */
	private static final String YOUTUBE_AUTHORIZE_URL = "https://accounts.google.com/o/oauth2/auth?client_id=" + YoutubeUpdateToken.YOUTUBE_CLIENT_ID
			+ "&redirect_uri=" + YOUTUBE_REDIRECT_URL + "&response_type=code&access_type=offline&scope=https://www.googleapis.com/auth/youtube";

	/**
	 * NETWORKS, CONNECT_BUTTON_IDS and TICK_IDS are parallel: index i of each belongs to one
	 * network. A network must be added or reordered in all three at once, or buttons and ticks act
	 * for the wrong network.
	 */
	private static final FeedType[] NETWORKS = { FeedType.FACEBOOK, FeedType.TWITTER, FeedType.INSTAGRAM, FeedType.YOUTUBE };
	private static final int[] CONNECT_BUTTON_IDS = { R.id.facebookConnectButton, R.id.twitterConnectButton, R.id.instagramConnectButton, R.id.youtubeConnectButton };
	private static final int[] TICK_IDS = { R.id.facebookTickImageView, R.id.twitterTickImageView, R.id.instagramTickImageView, R.id.youtubeTickImageView };

	/**
	 * Set in onCreateView and read by every method below, so none of them may run before the view
	 * is created.
	 */
	private FeedActivity feedActivity;
	private Button[] connectButtons = new Button[NETWORKS.length];
	private ImageView[] tickImageViews = new ImageView[NETWORKS.length];

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The host must be a FeedActivity; any other activity makes this cast throw
		// ClassCastException.
		feedActivity = (FeedActivity) getActivity();
		View view = inflater.inflate(R.layout.fragment_setting, container, false);
		for (int i = 0; i < NETWORKS.length; i++) {
			// A fresh final copy for each pass, so each pair of listeners created in this loop
			// keeps its own network.
			final FeedType network = NETWORKS[i];
			connectButtons[i] = (Button) GenericView.findViewById(view, CONNECT_BUTTON_IDS[i]);
			tickImageViews[i] = (ImageView) GenericView.findViewById(view, TICK_IDS[i]);
			connectButtons[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The login state is read at click time, not when the listener is made, so the
					// button follows logins and logouts made since.
					if (isConnected(network)) {
						disconnect(network);
					} else {
						connect(network);
					}
				}
			});
			tickImageViews[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An unconnected network can't be ticked.
					if (isConnected(network)) {
						setSelected(network, !isSelected(network));
					}
				}
			});
		}
		// Draws the starting labels and ticks once all four pairs of views are found.
		showState();
		return view;
	}

	private void showState() {
		for (int i = 0; i < NETWORKS.length; i++) {
			// A connected network's button offers disconnect; the tick image mirrors the stored
			// selection, whether or not the network is connected.
			connectButtons[i].setText(isConnected(NETWORKS[i]) ? R.string.str_disconnect : R.string.str_connect);
			tickImageViews[i].setImageResource(isSelected(NETWORKS[i]) ? R.drawable.ic_tick : R.drawable.ic_untick);
		}
	}

	private boolean isConnected(FeedType network) {
		switch (network) {
		case FACEBOOK:
			return feedActivity.isFacebookLogin();
		case TWITTER:
			return feedActivity.isTwitterLogin();
		case INSTAGRAM:
			return feedActivity.isInstagramLogin();
		// Any network other than the first three falls through to the YouTube check, so a new
		// FeedType value needs its own case here and in the switches below.
		default:
			return feedActivity.isYoutubeLogin();
		}
	}

	private boolean isSelected(FeedType network) {
		switch (network) {
		case FACEBOOK:
			return ApplicationSetting.getInstance().isFacebookSelected();
		case TWITTER:
			return ApplicationSetting.getInstance().isTwitterSelected();
		case INSTAGRAM:
			return ApplicationSetting.getInstance().isInstagramSelected();
		default:
			return ApplicationSetting.getInstance().isYoutubeSelected();
		}
	}

	/**
	 * Every change of what the feed shows makes it reload from its first page on return.
	 */
	private void setSelected(FeedType network, boolean selected) {
		switch (network) {
		case FACEBOOK:
			ApplicationSetting.getInstance().setFacebookSelected(selected);
			break;
		case TWITTER:
			ApplicationSetting.getInstance().setTwitterSelected(selected);
			break;
		case INSTAGRAM:
			ApplicationSetting.getInstance().setInstagramSelected(selected);
			break;
		default:
			ApplicationSetting.getInstance().setYoutubeSelected(selected);
			break;
		}
		// Raising this flag on every change, including deselecting, is what makes the feed reload
		// from its first page.
		feedActivity.setIsSettingChanged(true);
		// Redraws all four rows, so labels also pick up a login or logout that happened in the
		// same step.
		showState();
	}

	private void connect(final FeedType network) {
		switch (network) {
		case FACEBOOK:
			showSignInPage(FACEBOOK_AUTHORIZE_URL, FACEBOOK_REDIRECT_URL, new SignInListener() {
				@Override
				void onSignedIn(Uri callback) {
					User.getInstace().setFacebook_token(getFragmentParameter(callback, "access_token"));
					// The response is the user's JSON as a String. A missing id or name throws
					// JSONException, which is printed, and the network is then left unselected
					// even though the token stays stored.
					FBUtility.getInstance().getUserInformation(new SignInRequestListener() {
						@Override
						public void onComplete(RequestCode requestCode, Object response) {
							try {
								JSONObject facebookUser = new JSONObject((String) response);
								User.getInstace().setFacebookUser(facebookUser.getString("id"));
								ApplicationSetting.getInstance().setFacebookName(facebookUser.getString("name"));
								MobileAppTrackerHelper.getInstance().connectWithFBAccountEvent();
								// Selected only after the id and name are stored, so a selected
								// Facebook always has them.
								setSelected(FeedType.FACEBOOK, true);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
			});
			break;
		case TWITTER:
			// A login error is shown as a toast and nothing is selected; on success only tracking
			// and selection happen here.
			TwitterUtility.getInstance().login(feedActivity, new TwitterLoginResponseHandler() {
				@Override
				public void onComplete(String value) {
					MobileAppTrackerHelper.getInstance().connectWithTwitterAccountEvent();
					setSelected(FeedType.TWITTER, true);
				}

				@Override
				public void onError(String error) {
					ToastHelper.displayInfo(error);
				}
			});
			break;
		case INSTAGRAM:
			showSignInPage(INSTAGRAM_AUTHORIZE_URL, INSTAGRAM_REDIRECT_URL, new SignInListener() {
				@Override
				void onSignedIn(Uri callback) {
					// Final so the response handler below can copy it into the stored user.
					final String token = getFragmentParameter(callback, "access_token");
					HttpClientAndGsonHelper.getInstance().getClient().get("https://api.instagram.com/v1/users/self?access_token=" + token, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							try {
								// The user object sits under "data"; if that key or the JSON is
								// missing, JSONException skips storing and selection.
								JSONObject data = new JSONObject(new String(responseBody)).getJSONObject("data");
								InstagramUser instagramUser = HttpClientAndGsonHelper.getInstance().getGson().fromJson(data.toString(), InstagramUser.class);
								// The JSON key full_name does not match the field fullName, so the
								// mapper leaves it unset and it is copied by hand here.
								instagramUser.setFullName(data.optString("full_name"));
								instagramUser.setAccessToken(token);
								// The token is set before storing, because the user JSON does not
								// carry it.
								new InstagramSession(feedActivity).store(instagramUser);
								MobileAppTrackerHelper.getInstance().connectWithInstagramAccountEvent();
								setSelected(FeedType.INSTAGRAM, true);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						// On failure nothing is stored or selected, so the screen keeps showing
						// connect.
						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						}
					});
				}
			});
			break;
		default:
			showSignInPage(YOUTUBE_AUTHORIZE_URL, YOUTUBE_REDIRECT_URL, new SignInListener() {
				@Override
				void onSignedIn(Uri callback) {
					RequestParams requestParams = new RequestParams();
					// With response_type=code the code arrives in the query part, not after the #,
					// hence getQueryParameter rather than getFragmentParameter.
					requestParams.put("code", callback.getQueryParameter("code"));
					requestParams.put("client_id", YoutubeUpdateToken.YOUTUBE_CLIENT_ID);
					requestParams.put("client_secret", YoutubeUpdateToken.YOUTUBE_CLIENT_SECRET);
					requestParams.put("redirect_uri", YOUTUBE_REDIRECT_URL);
					requestParams.put("grant_type", "authorization_code");
					// Trades the one-time code for tokens, sending the same redirect_uri the
					// authorize URL used.
					HttpClientAndGsonHelper.getInstance().getClient().post(YoutubeUpdateToken.YOUTUBE_TOKEN_URL, requestParams, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							try {
								JSONObject tokens = new JSONObject(new String(responseBody));
								// Both tokens are required: if refresh_token is absent, getString
								// throws and YouTube stays unconnected.
								User.getInstace().setYoutubeUser(tokens.getString("access_token"), tokens.getString("refresh_token"));
								MobileAppTrackerHelper.getInstance().connectWithYoutubeAccountEvent();
								setSelected(FeedType.YOUTUBE, true);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						}
					});
				}
			});
			break;
		}
	}

	private void disconnect(FeedType network) {
		switch (network) {
		case FACEBOOK:
			// Clearing the token is the whole sign-out; nothing is sent to Facebook.
			User.getInstace().setFacebook_token(null);
			break;
		case TWITTER:
			TwitterUtility.getInstance().logout();
			break;
		case INSTAGRAM:
			new InstagramSession(feedActivity).reset();
			// Both the stored session and the rate-limit helper's state are cleared.
			InstagramRateLimitHelper.getInstance().logout();
			break;
		default:
			Request request = new Request();
			request.setRequestCode(RequestCode.YOUTUBE_REVOKE_TOKEN);
			request.setRequestFor(FeedType.YOUTUBE);
			request.setRequestType(RequestType.GET);
			Bundle bundle = new Bundle();
			// The revoke URL is built from the current token before it is cleared below; reversing
			// these steps would send the revoke with no valid token.
			bundle.putString("URL", "https://accounts.google.com/o/oauth2/revoke?token=" + User.getInstace().getYoutubeUserToken());
			request.setBundle(bundle);
			// The no-op listener ignores the outcome, so the local sign-out below happens whatever
			// the revoke returns.
			YoutubeUtility.getInstance().getResponse(request, new SignInRequestListener());
			User.getInstace().setYoutubeUser(null, null);
			break;
		}
		// Each disconnect ends by deselecting, which also raises the feed's reload flag and
		// redraws the row.
		setSelected(network, false);
	}

	/**
	 * Opens the network's sign-in page; the page's redirect to the callback URL ends it.
	 */
	private void showSignInPage(String url, String callbackUrl, final SignInListener signInListener) {
		// TwitterLoginDialog is used for any OAuth page here. It hands back the redirect URL as a
		// string, which is parsed into a Uri for the listener.
		new TwitterLoginDialog(feedActivity, url, callbackUrl, new TwitterLoginResponseHandler() {
			@Override
			public void onComplete(String value) {
				signInListener.onSignedIn(Uri.parse(value));
			}

			@Override
			public void onError(String error) {
				// Any error while opening the page is shown as the same fixed message, not the
				// error text.
				ToastHelper.displayInfo(getResources().getString(R.string.str_failed_opening_authorization_page));
			}
		}).show();
	}

	/**
	 * A token that comes after the # of the callback URL, as name=value pairs.
	 */
	private String getFragmentParameter(Uri callback, String name) {
		return Uri.parse("?" + callback.getFragment()).getQueryParameter(name);
	}

	/**
	 * Separates the sign-in result from the dialog's handler, so each network's branch only deals
	 * with the parsed callback Uri.
	 */
	private abstract static class SignInListener {
		abstract void onSignedIn(Uri callback);
	}

	/**
	 * A listener that does nothing. It is used for the revoke, whose outcome is ignored, and as
	 * the base of the Facebook handler that overrides onComplete.
	 */
	private static class SignInRequestListener implements RequestListener {
		@Override
		public void onRequestInit() {
		}

		@Override
		public void onComplete(RequestCode requestCode, Object response) {
		}

		@Override
		public void onException(Throwable e, RequestCode requestCode) {
		}
	}
}
