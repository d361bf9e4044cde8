/*
 * Wraps one twitter4j client for the app: an OAuth login through a signpost provider, then Twitter
 * API calls run on background threads that report through a RequestListener. Login runs in two
 * steps. login() fetches a request token and, through mHandler, opens the login dialog. The
 * dialog's callback URL goes to processToken(), which exchanges the verifier for an access token,
 * stores it in User and configures the client through setAccessToken(). Before calling Twitter,
 * each API method runs checkRateLimit with an endpoint key. The listener registered in
 * setAccessToken files each response's limit under that key, so a later call can be refused until
 * the limit resets.
 */
package com.lanlevia.socialconnect.twitter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.lanlevia.socialconnect.ApplicationSetting;
import com.lanlevia.socialconnect.BaseApplication;
import com.lanlevia.socialconnect.R;
import com.lanlevia.socialconnect.api.Feed;
import com.lanlevia.socialconnect.api.FeedType;
import com.lanlevia.socialconnect.api.Request;
import com.lanlevia.socialconnect.api.RequestCode;
import com.lanlevia.socialconnect.listener.RequestListener;
import com.lanlevia.socialconnect.model.User;
import com.lanlevia.socialconnect.utility.ToastHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import twitter4j.Paging;
import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.RateLimitStatusEvent;
import twitter4j.RateLimitStatusListener;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

/**
 * A single instance is kept in twitterUtility; logout() clears it so the next getInstance() builds
 * a new client that reads the stored token again.
 */
public class TwitterUtility {

	/**
	 * Passed as the OAuth callback when the request token is fetched; getVerifier swaps this
	 * scheme for http because java.net.URL rejects unknown protocols.
	 */
	private static final String TWITTER_CALLBACK_URL = "x-oauthflow-twitter://callback";
	private static final String TWITTER_AUHTORIZE_URL = "https://api.twitter.com/oauth/authorize?force_login=true&";
	private static final String TWITTER_REQUEST_TOKEN_URL = "https://api.twitter.com/oauth/request_token";
	private static final String TWITTER_ACCESS_TOKEN_URL = "https://api.twitter.com/oauth/access_token";

	// CONSUMER AND SECRET KEY
	private static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	private static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

	/**
	 * Holds the request token after login() and the access token after processToken(), so both
	 * steps must use this same instance.
	 */
	private CommonsHttpOAuthConsumer mHttpOauthConsumer;
	private OAuthProvider mHttpOauthprovider;
	/**
	 * Non-null exactly when a stored token was found, which is what isLogin() reports.
	 */
	private AccessToken mAccessToken;
	private Twitter mTwitter;
	/**
	 * Set by login() and used for the whole flow, including the results of processToken().
	 */
	private TwitterLoginResponseHandler mListener;
	private ProgressDialog mProgressDlg;
	/**
	 * One entry per endpoint key, added and refreshed only by the rate-limit listener;
	 * checkRateLimit reads it. Requests on several threads share it, so it is synchronized.
	 */
	private List<TwitterRateLimit> twitterRateLimits = Collections.synchronizedList(new ArrayList<TwitterRateLimit>());
	/**
	 * Context for the progress and login dialogs.
	 */
	private Activity activity;
	private static TwitterUtility twitterUtility = null;
	/**
	 * Maps each endpoint key to the prefix of its rate-limit toast.
	 */
	private Map<String, String> rateLimitMessage = new HashMap<String, String>();
	/**
	 * The endpoint key of the current request, kept per thread so concurrent requests do not
	 * overwrite each other's key.
	 */
	private ThreadLocal<String> lastRequestName = new ThreadLocal<String>();

	/**
	 * Lazily creates the instance; after logout() or reset() this builds a new client.
	 */
	public static TwitterUtility getInstance() {
		if (twitterUtility == null) {
			twitterUtility = new TwitterUtility();
		}
		return twitterUtility;
	}

	/**
	 * Builds a new instance, but the object reset() was called on stays the old one, so callers
	 * must fetch the new one from getInstance().
	 */
	public void reset() {
		twitterUtility = null;
		twitterUtility = getInstance();
	}

	/**
	 * Without a stored token the client stays unauthenticated until processToken() calls
	 * setAccessToken() again.
	 */
	private TwitterUtility() {
		mTwitter = new TwitterFactory().getInstance();
		this.mHttpOauthConsumer = new CommonsHttpOAuthConsumer(
				TWITTER_CONSUMER_KEY, TWITTER_CONSUMER_SECRET);
		this.mHttpOauthprovider = new DefaultOAuthProvider(
				TWITTER_REQUEST_TOKEN_URL, TWITTER_ACCESS_TOKEN_URL,
				TWITTER_AUHTORIZE_URL);
		setAccessToken();

		setupRateLimitMessage();
	}

	/**
	 * Reads the token saved in User; only when one exists does it configure the client's consumer
	 * and token and register the rate-limit listener.
	 */
	public void setAccessToken() {
		mAccessToken = User.getInstace().getTwitterAccessToken();
		if (mAccessToken != null) {
			mTwitter.setOAuthConsumer(TWITTER_CONSUMER_KEY,
					TWITTER_CONSUMER_SECRET);
			mTwitter.setOAuthAccessToken(mAccessToken);

			// twitter4j calls onRateLimitStatus with the limit headers of each response and
			// onRateLimitReached when a limit is hit; both handlers record the status the same
			// way.
			mTwitter.addRateLimitStatusListener(new RateLimitStatusListener() {

				@Override
				public void onRateLimitStatus(RateLimitStatusEvent event) {

					// The response is filed under lastRequestName, the key set by the latest
					// checkRateLimit on this request's thread (twitter4j calls the listener there).
					// The first response for a key adds an entry; later ones update it.
					int index = indexOf();

					if (index == -1) {
						TwitterRateLimit rateLimit = new TwitterRateLimit();
						// Stores its own String copy of the thread's current key.
						String copyRateLimitName = new String(lastRequestName.get());
						rateLimit.setKey(copyRateLimitName);
						// checkRateLimit measures secondsUntilReset from this moment.
						rateLimit.setLastTime(Calendar.getInstance()
								.getTimeInMillis());
						rateLimit.setRateLimitStatus(event.getRateLimitStatus());
						twitterRateLimits.add(rateLimit);
					} else {
						TwitterRateLimit rateLimit = twitterRateLimits
								.get(index);
						rateLimit.setLastTime(Calendar.getInstance()
								.getTimeInMillis());
						rateLimit.setRateLimitStatus(event.getRateLimitStatus());
					}

				}

				@Override
				public void onRateLimitReached(RateLimitStatusEvent event) {

					// Records the status just as onRateLimitStatus does, so the next
					// checkRateLimit for this key sees zero remaining.
					int index = indexOf();

					if (index == -1) {
						TwitterRateLimit rateLimit = new TwitterRateLimit();
						String copyRateLimitName = new String(lastRequestName.get());
						rateLimit.setKey(copyRateLimitName);
						rateLimit.setLastTime(Calendar.getInstance()
								.getTimeInMillis());
						rateLimit.setRateLimitStatus(event.getRateLimitStatus());
						twitterRateLimits.add(rateLimit);
					} else {
						TwitterRateLimit rateLimit = twitterRateLimits
								.get(index);
						rateLimit.setLastTime(Calendar.getInstance()
								.getTimeInMillis());
						rateLimit.setRateLimitStatus(event.getRateLimitStatus());
					}

				}
			});
		}

	}

	public boolean isLogin() {
		return mAccessToken != null;
	}

	/**
	 * Clears the stored token, user id and Twitter selection, then drops the singleton; mTwitter
	 * is null on this object afterwards, so callers must take a new instance from getInstance().
	 */
	public void logout() {
		mTwitter.setOAuthAccessToken(null);
		User.getInstace().setTwitterAccessToken(null, null);
		User.getInstace().setTwitter_id(null);
		ApplicationSetting.getInstance().setTwitterSelected(false);
		mHttpOauthConsumer = null;
		mHttpOauthprovider = null;
		mAccessToken = null;
		mTwitter = null;
		twitterUtility = null;

	}

	/**
	 * Network calls run on a new thread; the result comes back to the UI through mHandler with
	 * arg1 = 1 marking the request-token step.
	 */
	public void login(Activity activity, TwitterLoginResponseHandler listener) {

		// A dialog built on an earlier activity cannot be shown once that activity is gone.
		if (this.activity != activity) {
			mProgressDlg = null;
		}
		this.activity = activity;
		this.mListener = listener;

		showProgressDialog(BaseApplication.appContext.getResources().getString(R.string.str_wait));

		new Thread() {
			@Override
			public void run() {

				// 1 means failure; it becomes 0 only if retrieveRequestToken returns.
				int what = 1;
				String authUrl = "";
				try {
					authUrl = mHttpOauthprovider.retrieveRequestToken(
							mHttpOauthConsumer, TWITTER_CALLBACK_URL);
					what = 0;
				} catch (Exception e) {
					e.printStackTrace();
				}

				// On success, obj carries the authorization URL that the login dialog opens.
				mHandler.sendMessage(mHandler.obtainMessage(what, 1, 0, authUrl));
			}
		}.start();
	}

	/**
	 * Relies on login() having set the activity, listener and consumer; the verifier is parsed
	 * here, before the thread starts.
	 */
	public void processToken(String callbackUrl) {

		showProgressDialog(BaseApplication.appContext.getResources().getString(R.string.str_wait));

		final String verifier = getVerifier(callbackUrl);
		new Thread() {
			@Override
			public void run() {
				int what = 1;
				try {
					mHttpOauthprovider.retrieveAccessToken(mHttpOauthConsumer,
							verifier);
					// The token pair is saved before setAccessToken(), which reads it back from
					// User.
					User.getInstace().setTwitterAccessToken(
							mHttpOauthConsumer.getToken(),
							mHttpOauthConsumer.getTokenSecret());
					setAccessToken();
					// Stored as "0" when getLoginUserId cannot read the token.
					User.getInstace().setTwitter_id(
							String.valueOf(getLoginUserId()));
					what = 0;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// arg1 = 2 marks the access-token step; no object is attached.
				mHandler.sendMessage(mHandler.obtainMessage(what, 2, 0));
			}
		}.start();
	}

	private String getVerifier(String callbackUrl) {
		String verifier = "";
		try {
			callbackUrl = callbackUrl
					.replace("x-oauthflow-twitter", "http");
			URL url = new URL(callbackUrl);
			String query = url.getQuery();
			String array[] = query.split("&");
			for (String parameter : array) {
				String v[] = parameter.split("=");
				if (URLDecoder.decode(v[0]).equals(
						oauth.signpost.OAuth.OAUTH_VERIFIER)) {
					verifier = URLDecoder.decode(v[1]);
					break;
				}

			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return verifier;
	}

	/**
	 * The dialog returns the callback URL; one containing "denied=" means the user cancelled, and
	 * any other URL goes on to processToken().
	 */
	private void showLoginDialog(String url) {
		final TwitterLoginResponseHandler listener = new TwitterLoginResponseHandler() {

			@Override
			public void onComplete(String value) {

				if (value.contains("denied=")) {
					mListener.onError(BaseApplication.appContext.getResources()
							.getString(
									R.string.str_operation_cancel_by_user));
				} else {
					processToken(value);
				}
			}

			@Override
			public void onError(String value) {
				mListener
						.onError(BaseApplication.appContext
								.getResources()
								.getString(
										R.string.str_failed_opening_authorization_page));

			}
		};
		new TwitterLoginDialog(activity, url, listener).show();
	}

	/**
	 * Reuses one dialog, built on the activity last given to login(). processToken() depends on
	 * login() having run first.
	 */
	private void showProgressDialog(String message) {
		if (mProgressDlg != null) {
			if (mProgressDlg.isShowing()) {
				mProgressDlg.setMessage(message);
			} else {
				mProgressDlg.setMessage(message);
				mProgressDlg.show();
			}
		} else {
			mProgressDlg = new ProgressDialog(activity);
			// Must come before show(), which is when the dialog builds its window.
			mProgressDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mProgressDlg.setMessage(message);
			mProgressDlg.show();
		}

	}

	private void dismissDialog() {
		if (mProgressDlg != null && mProgressDlg.isShowing()) {
			mProgressDlg.dismiss();
		}

	}

	/**
	 * Decodes the login messages. A what of 1 is a failure and 0 is a success. An arg1 of 1 is the
	 * request-token step and 2 the access-token step. On success, step 1 opens the login dialog
	 * and step 2 reports onComplete("").
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			dismissDialog();
			if (msg.what == 1) {
				if (msg.arg1 == 1)
					mListener.onError(BaseApplication.appContext
							.getResources()
							.getString(
									R.string.str_error_getting_request_token));
				else
					mListener.onError(BaseApplication.appContext
							.getResources()
							.getString(
									R.string.str_error_getting_access_token));
			} else {
				if (msg.arg1 == 1)
					showLoginDialog((String) msg.obj);
				else
					mListener.onComplete("");
			}
		}
	};

	/**
	 * Runs on the caller's thread and returns null when checkRateLimit refuses the call; the null
	 * code and listener mean no onException is raised then.
	 */
	public twitter4j.Status updateStatus(StatusUpdate status) throws Exception {
		twitter4j.Status resultStatus = null;
		if (checkRateLimit("statuses/update", null, null)) {
			try {
				resultStatus = mTwitter.updateStatus(status);
			} catch (TwitterException e) {
				throw e;
			}
		}
		return resultStatus;

	}

	/**
	 * The Query comes from the bundle under "key_query". onRequestInit fires before the limit
	 * check, so a refused search gets onRequestInit and then onException(null, code).
	 */
	public void getSearch(final Request request,
			final RequestListener requestListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				requestListener.onRequestInit();
				if (checkRateLimit("search/tweets", request.getRequestCode(),
						requestListener)) {
					try {
						Query query = (Query) request.getBundle()
								.getSerializable("key_query");
						QueryResult result = mTwitter.search(query);
						requestListener.onComplete(request.getRequestCode(),
								result);
					} catch (TwitterException e) {
						requestListener.onException(e,
								request.getRequestCode());
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * Fetches retweets of the status whose id is under "key_id", checked against the
	 * "statuses/retweeters" limit.
	 */
	public void getReteetUsers(final Request request,
			final RequestListener requestListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				requestListener.onRequestInit();
				if (checkRateLimit("statuses/retweeters",
						request.getRequestCode(), requestListener)) {
					try {
						List<twitter4j.Status> status = mTwitter
								.getRetweets(request.getBundle().getLong(
										"key_id"));
						requestListener.onComplete(request.getRequestCode(),
								status);
					} catch (TwitterException e) {
						requestListener.onException(e,
								request.getRequestCode());
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * Posts "key_message" as a reply to the status id in "key_id"; this method raises no
	 * onRequestInit.
	 */
	public void sendReplyOfTweet(final Request request,
			final RequestListener requestListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (checkRateLimit("statuses/update", request.getRequestCode(),
						requestListener)) {
					StatusUpdate statusUpdate = new StatusUpdate(request
							.getBundle().getString("key_message"));
					statusUpdate.inReplyToStatusId(request.getBundle().getLong(
							"key_id"));
					try {
						twitter4j.Status status = mTwitter
								.updateStatus(statusUpdate);
						requestListener.onComplete(request.getRequestCode(),
								status);
					} catch (TwitterException e) {
						e.printStackTrace();
						requestListener.onException(e,
								request.getRequestCode());

					}

				}

			}
		}).start();

	}

	// HOME TIMELINE
	public void getHomeTimeLine(final Request request,
			final RequestListener requestListener) {
		// Here onRequestInit fires only after the limit check passes. The page number comes from
		// "key_page", and Bundle.getInt gives 0 when that key is absent.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (checkRateLimit("statuses/home_timeline",
						request.getRequestCode(), requestListener)) {
					requestListener.onRequestInit();
					try {
						Paging paging = new Paging();
						paging.setPage(request.getBundle().getInt("key_page"));
						List<twitter4j.Status> status = mTwitter
								.getHomeTimeline(paging);
						List<Feed> feeds = new ArrayList<Feed>();
						for (int i = 0; i < status.size(); i++) {
							// Each status is wrapped as a TWITTER feed stamped with its creation
							// time in milliseconds.
							Feed feed = new Feed();
							feed.setFeedType(FeedType.TWITTER);
							feed.setTime(status.get(i).getCreatedAt().getTime());
							feed.setObject(status.get(i));
							feeds.add(feed);
						}

						requestListener.onComplete(request.getRequestCode(),
								feeds);
						return;
					} catch (TwitterException e) {
						requestListener.onException(e,
								request.getRequestCode());
						e.printStackTrace();
					}
				}
			}
		}).start();

	}

	/**
	 * Chooses the action from status.isFavorited() as passed in, and checks it against that
	 * action's own limit key.
	 */
	public void createFavoriteOrDestroyFavorite(
			final twitter4j.Status status, final RequestCode requestCode,
			final RequestListener requestListener) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				requestListener.onRequestInit();
				try {
					twitter4j.Status resultStatus = null;
					if (status.isFavorited()) {
						if (checkRateLimit("favorites/destroy", requestCode,
								requestListener)) {
							resultStatus = mTwitter.destroyFavorite(status
									.getId());
							requestListener.onComplete(requestCode,
									resultStatus);
						}
					} else {
						if (checkRateLimit("favorites/create", requestCode,
								requestListener)) {
							resultStatus = mTwitter.createFavorite(status
									.getId());
							requestListener.onComplete(requestCode,
									resultStatus);
						}
					}

				} catch (TwitterException e) {
					requestListener.onException(e, requestCode);
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * Retweets the status with this id after the "statuses/retweet" limit check.
	 */
	public void retweetStatus(final long id, final RequestCode requestCode,
			final RequestListener requestListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				requestListener.onRequestInit();
				if (checkRateLimit("statuses/retweet", requestCode,
						requestListener)) {
					try {
						twitter4j.Status resultStatus = mTwitter
								.retweetStatus(id);
						requestListener.onComplete(requestCode, resultStatus);
					} catch (TwitterException e) {
						requestListener.onException(e, requestCode);
						e.printStackTrace();
					}
				}

			}
		}).start();
	}

	/**
	 * Returns the user id from the client's access token, or 0 when the client is null or the
	 * token cannot be read.
	 */
	public long getLoginUserId() {
		if (mTwitter != null) {
			try {
				AccessToken token = mTwitter.getOAuthAccessToken();
				return token.getUserId();
			} catch (TwitterException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * Deletes the status with this id after the "statuses/destroy" limit check.
	 */
	public void destroyTweet(final long id, final RequestCode requestCode,
			final RequestListener requestListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				requestListener.onRequestInit();
				if (checkRateLimit("statuses/destroy", requestCode,
						requestListener)) {
					try {
						twitter4j.Status resultStatus = mTwitter
								.destroyStatus(id);
						requestListener.onComplete(requestCode, resultStatus);
					} catch (TwitterException e) {
						requestListener.onException(e, requestCode);
						e.printStackTrace();
					}
				}

			}
		}).start();
	}

	// RATE LIMIT CODE

	private boolean checkRateLimit(String rateLimitKey,
			final RequestCode requestCode,
			final RequestListener requestListener) {

		// Starts as true; only a stored entry for this key that has zero remaining inside its
		// reset window turns it to false.
		boolean status = true;
		// The listener later files the response's limit under this key; each thread keeps its own.
		lastRequestName.set(rateLimitKey);

		if (!twitterRateLimits.isEmpty()) {

			int index = indexOf();

			if (index != -1) {
				TwitterRateLimit rateLimit = twitterRateLimits.get(index);
				if (rateLimit.getRateLimitStatus().getRemaining() == 0) {
					long timeDiff = Calendar.getInstance().getTimeInMillis()
							- rateLimit.getLastTime();
					// For example, with secondsUntilReset = 900 and the entry stored 300000 ms
					// ago, 300000 <= 900000, so the call is refused and timeRemaining = (900000 -
					// 300000) / 1000 = 600. Once the window has passed, the call goes ahead and
					// its response refreshes the entry.
					if (timeDiff <= (rateLimit.getRateLimitStatus()
							.getSecondsUntilReset() * 1000)) {

						int timeRemaining = (int) (((rateLimit
								.getRateLimitStatus().getSecondsUntilReset() * 1000) - timeDiff) / 1000);

						// The toast reads: the endpoint prefix, the limit-finished text, the
						// seconds left, then the seconds label.
						rateLimitHandler
								.sendMessage(
										mHandler.obtainMessage(
												0,
												0,
												0,
												rateLimitMessage
														.get(lastRequestName.get())
														+ ""
														+ BaseApplication.appContext
																.getResources()
																.getString(
																		R.string.str_requests_limit_finish)
														+ timeRemaining
														+ ""
														+ BaseApplication.appContext
																.getResources()
																.getString(
																		R.string.str_seconds)));

						// Only the asynchronous callers pass a code and listener; they learn of
						// the refusal through onException with a null exception.
						if (requestCode != null && requestListener != null) {
							requestListener.onException(null, requestCode);
						}

						status = false;
					}
				}

			}
		}
		return status;

	}

	/**
	 * Matches lastRequestName ignoring case, and returns -1 when there is no entry. It reads the
	 * calling thread's key, so set lastRequestName first.
	 */
	private int indexOf() {
		int index = -1;
		if (!twitterRateLimits.isEmpty()) {
			for (int i = 0; i < twitterRateLimits.size(); i++) {
				TwitterRateLimit rateLimit = twitterRateLimits.get(i);
				String rateLimitName = rateLimit.getKey();
				// Stored keys come from lastRequestName, so the same key matches whatever case it
				// was set in.
				if (rateLimitName.equalsIgnoreCase(lastRequestName.get())) {
					index = i;
					break;
				}
			}
		}
		return index;
	}

	/**
	 * Shows rate-limit toasts on the thread whose Looper was current when this instance was built.
	 */
	private Handler rateLimitHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			ToastHelper.displayInfo((String) msg.obj);
		}
	};

	/**
	 * Keys must match the strings passed to checkRateLimit; for a key missing here the map returns
	 * null, and concatenation writes "null" at the start of the toast.
	 */
	private void setupRateLimitMessage() {
		rateLimitMessage.clear();
		rateLimitMessage.put("statuses/update", "Twitter statuses update ");
		rateLimitMessage.put("search/tweets", "Twitter search tweets ");
		rateLimitMessage.put("statuses/retweeters",
				"Twitter statuses retweeters ");
		rateLimitMessage
				.put("statuses/home_timeline", "Twitter home timeline ");
		rateLimitMessage.put("favorites/destroy", "Twitter favorites destroy ");
		rateLimitMessage.put("favorites/create", "Twitter favorites create ");
		rateLimitMessage.put("statuses/retweet", "Twitter statuses retweet ");
		rateLimitMessage.put("statuses/destroy", "Twitter statuses destroy ");
	}
}
