/*
 * Makes asynchronous HTTP calls through the shared client from HttpClientAndGsonHelper, including
 * a Graph profile lookup, and reports each outcome to a RequestListener. getResponse sends a
 * Request to get or post by its type, and these read the target URL and optional parameters from
 * the request's bundle. delete and getUserInformation are called directly. post, delete and
 * getUserInformation add the token from the User singleton. On success the listener gets the
 * request code and the body decoded as a String; on failure it gets the Throwable and that code.
 * Each method returns at once, and the listener is called later from the client's callbacks.
 */
package com.lanlevia.socialconnect.facebook;

import com.lanlevia.socialconnect.api.HttpClientAndGsonHelper;
import com.lanlevia.socialconnect.api.Request;
import com.lanlevia.socialconnect.listener.RequestListener;
import com.lanlevia.socialconnect.model.User;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class FBUtility {

	/**
	 * Created lazily on the first getInstance call, then returned on each later call.
	 */
	private static FBUtility fbUtility = null;

	private FBUtility() {
	}

	public static FBUtility getInstance() {
		if (fbUtility == null) {
			fbUtility = new FBUtility();
		}
		return fbUtility;
	}

	public void getResponse(final Request request,
			final RequestListener requestListener) {

		// A null request is ignored. GET and POST are handed to get and post.
		if (request != null) {
			switch (request.getRequestType()) {
			case GET:
				get(request, requestListener);
				break;

			case POST:
				post(request, requestListener);
				break;

			case DELETE:
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * Builds form parameters holding the access token, plus message when the bundle has
	 * key_message. It then posts them to the bundle's URL entry.
	 */
	public void post(final Request request, final RequestListener requestListener) {
		
		RequestParams requestParams = new RequestParams();
		
		requestParams.add("access_token", User.getInstace().getFacebook_token());
		
		if(request.getBundle().containsKey("key_message")) {
			requestParams.add("message", request.getBundle().getString("key_message"));
		}
		
		HttpClientAndGsonHelper.getInstance().getClient().post(request.getBundle().getString("URL"), requestParams,
				new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// new String(responseBody) decodes the body with the platform default charset.
					requestListener.onComplete(request.getRequestCode(), new String(responseBody));
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					requestListener.onException(error, request.getRequestCode());
				}
		});
	}

	public void delete(final Request request, final RequestListener requestListener) {
		
		// This delete overload takes no RequestParams, so the token is added to the URL as a query
		// string.
		HttpClientAndGsonHelper.getInstance().getClient().delete(request.getBundle().getString("URL") + "?access_token=" + User.getInstace().getFacebook_token(), 
				new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					requestListener.onComplete(request.getRequestCode(), new String(responseBody));
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					requestListener.onException(error, request.getRequestCode());
				}
		});
		
	}
	
	/**
	 * Sends null parameters unless the bundle has key_order, in which case only order is sent. No
	 * access token is added here.
	 */
	private void get(final Request request, final RequestListener requestListener) {
		RequestParams requestParams = null;
		if(request.getBundle().containsKey("key_order")) {
			requestParams = new RequestParams();
			requestParams.add("order", request.getBundle().getString("key_order"));
		}
		HttpClientAndGsonHelper.getInstance().getClient().get(request.getBundle().getString("URL"), requestParams,
				new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				requestListener.onComplete(request.getRequestCode(), new String(responseBody));
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				requestListener.onException(error, request.getRequestCode());
			}
			
			@Override
			public void onFinish() {
			}
		});
	
	}
	
	
	/**
	 * Asks a fixed Graph endpoint for the id and name of the token's user. onRequestInit fires
	 * when the request starts. The listener gets a null request code on both success and failure.
	 */
	public void getUserInformation(final RequestListener requestListener) {
		HttpClientAndGsonHelper.getInstance().getClient().get(
				"https://graph.facebook.com/v2.2/me?fields=id,name&access_token="
						+ User.getInstace().getFacebook_token(), null,
				new AsyncHttpResponseHandler() {
					
					@Override
					public void onStart() {
						requestListener.onRequestInit();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						requestListener.onComplete(null,
								new String(responseBody));
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						requestListener.onException(error, null);
					}

					@Override
					public void onFinish() {
					}
				});
	}


}
