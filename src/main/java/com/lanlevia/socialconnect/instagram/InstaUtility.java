package com.lanlevia.socialconnect.instagram;

import com.lanlevia.socialconnect.api.HttpClientAndGsonHelper;
import com.lanlevia.socialconnect.api.Request;
import com.lanlevia.socialconnect.api.RequestCode;
import com.lanlevia.socialconnect.listener.RequestListener;
import com.lanlevia.socialconnect.model.User;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * This class is responsible for performing Instagram api calls
 * 
 * 
 */
public class InstaUtility {

	/** The insta utility. */
	private static InstaUtility instaUtility = null;

	/**
	 * Instantiates a new insta utility.
	 */
	private InstaUtility() {

	}

	/**
	 * Gets the single instance of InstaUtility.
	 * 
	 * @return single instance of InstaUtility
	 */
	public static InstaUtility getInstance() {
		// Created on first use. The class keeps no per-request state, so every caller shares this
		// one instance.
		if (instaUtility == null) {
			instaUtility = new InstaUtility();
		}
		return instaUtility;
	}

	/**
	 * Dispatches the request according to its request type.
	 * 
	 * @param request
	 *            the request
	 * @param requestListener
	 *            the request listener
	 */
	public void getResponse(final Request request, final RequestListener requestListener) {
		// A null request, or a type other than GET or POST, is dropped without calling the
		// listener.
		if (request != null) {
			switch (request.getRequestType()) {
			case GET:
				get(request, requestListener);
				break;
			case POST:
				post(request, requestListener);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Performs a GET request.
	 * 
	 * @param request
	 *            the request
	 * @param requestListener
	 *            the request listener
	 */
	private void get(final Request request, final RequestListener requestListener) {

		RequestParams requestParams = new RequestParams();
		// The token is read from the current user on every call, so a new login applies to the
		// next request.
		requestParams.put("access_token", User.getInstace().getInstagram_token());
		// max_id is sent only when the bundle holds it.
		if (request.getBundle().containsKey("max_id")) {
			requestParams.put("max_id", request.getBundle().getString("max_id"));
		}

		// The target URL comes from the bundle's URL key. The response body becomes a String in
		// the platform default charset.
		HttpClientAndGsonHelper.getInstance().getClient().get(request.getBundle().getString("URL"), requestParams, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				requestListener.onComplete(request.getRequestCode(), new String(responseBody));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// The failure body is dropped; only the Throwable and the request code reach the
				// listener.
				requestListener.onException(error, request.getRequestCode());
			}
		});
	}

	/**
	 * Post.
	 * 
	 * @param request
	 *            the request
	 * @param requestListener
	 *            the request listener
	 */
	private void post(final Request request, final RequestListener requestListener) {
		// The limit is checked before sending, but the count rises only in onSuccess, so failed
		// posts use up no quota.
		if (InstagramRateLimitHelper.getInstance().checkRateLimit(request.getRequestCode())) {
			RequestParams requestParams = new RequestParams();
			requestParams.put("access_token", User.getInstace().getInstagram_token());
			requestParams.put("text", request.getBundle().getString("text"));

			HttpClientAndGsonHelper.getInstance().getClient().post("https://api.instagram.com/v1/media/" + request.getBundle().getString("media_id") + "/comments", requestParams, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					InstagramRateLimitHelper.getInstance().updateInstagramRateLimit(request.getRequestCode());
					requestListener.onComplete(request.getRequestCode(), new String(responseBody));
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					requestListener.onException(error, request.getRequestCode());
				}
			});
		} else {
			// A null Throwable means the rate limit refused the request; checkRateLimit has
			// already queued a toast saying so.
			requestListener.onException(null, request.getRequestCode());
		}
	}

	/**
	 * like Instagram feed.
	 * 
	 * @param instaFeed
	 *            the insta feed
	 * @param requestListener
	 *            the request listener
	 */
	public void like(final InstaFeed instaFeed, final RequestListener requestListener) {
		// Toggles the like. An already liked feed is unliked by DELETE, which is not rate-limited.
		if (instaFeed.isUser_has_liked()) {

			HttpClientAndGsonHelper.getInstance().getClient().delete("https://api.instagram.com/v1/media/" + instaFeed.getId() + "/likes?access_token=" + User.getInstace().getInstagram_token(),
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseString) {
							requestListener.onComplete(RequestCode.DESTROY_LIKE_FEED, new String(responseString));

						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							requestListener.onException(error, RequestCode.DESTROY_LIKE_FEED);
						}
					});

		} else {
			// When the like limit is reached nothing is sent; the toast reports it and the
			// listener gets a null Throwable, as for a refused comment.
			if (InstagramRateLimitHelper.getInstance().checkRateLimit(RequestCode.CREATE_LIKE_FEED)) {
				HttpClientAndGsonHelper.getInstance().getClient().post("https://api.instagram.com/v1/media/" + instaFeed.getId() + "/likes?access_token=" + User.getInstace().getInstagram_token(),
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers, byte[] responseString) {
								InstagramRateLimitHelper.getInstance().updateInstagramRateLimit(RequestCode.CREATE_LIKE_FEED);
								requestListener.onComplete(RequestCode.CREATE_LIKE_FEED, new String(responseString));
							}

							@Override
							public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
								requestListener.onException(error, RequestCode.CREATE_LIKE_FEED);
							}
						});
			} else {
				requestListener.onException(null, RequestCode.CREATE_LIKE_FEED);
			}
		}
	}

}
