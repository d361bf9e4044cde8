package com.lanlevia.socialconnect.instagram;

import com.lanlevia.socialconnect.api.Request;
import com.lanlevia.socialconnect.listener.RequestListener;

/**
 * A helper class that fetch Instagram response
 * 
 */
public class InstaResponseHandler {

	/** The request listener. */
	private RequestListener requestListener;

	/** The request. */
	private Request request;

	/**
	 * Instantiates a new insta response handler.
	 * 
	 * @param requestListener the request listener
	 */
	public InstaResponseHandler(RequestListener requestListener) {
		this.requestListener = requestListener;
	}

	/**
	 * Instantiates a new insta response handler.
	 * 
	 * @param requestListener the request listener
	 * @param request the request
	 */
	public InstaResponseHandler(RequestListener requestListener, Request request) {
		this.requestListener = requestListener;
		this.request = request;
	}

	
	/**
	 * Run.
	 */
	public void run() {

		// With the one-argument constructor the request stays null, so getResponse sends nothing
		// and the listener is never called.
		InstaUtility.getInstance().getResponse(request, requestListener);
	}
}
