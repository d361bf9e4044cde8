package com.lanlevia.socialconnect.api;

import android.os.Bundle;

/**
 * One API call: the action code, the HTTP verb, the network it targets, and a Bundle of
 * parameters.
 */
public class Request {
	private RequestCode requestCode;
	private RequestType requestType;
	/**
	 * Stored by reference; later changes to the Bundle show through.
	 */
	private Bundle bundle;
	private FeedType requestFor;

	/**
	 * @return the requestCode
	 */
	public RequestCode getRequestCode() {
		return requestCode;
	}

	/**
	 * @param requestCode
	 *            the requestCode to set
	 */
	public void setRequestCode(RequestCode requestCode) {
		this.requestCode = requestCode;
	}

	/**
	 * @return the requestType
	 */
	public RequestType getRequestType() {
		return requestType;
	}

	/**
	 * @param requestType
	 *            the requestType to set
	 */
	public void setRequestType(RequestType requestType) {
		this.requestType = requestType;
	}

	/**
	 * @return the bundle
	 */
	public Bundle getBundle() {
		return bundle;
	}

	/**
	 * @param bundle
	 *            the bundle to set
	 */
	public void setBundle(Bundle bundle) {
		this.bundle = bundle;
	}

	public FeedType getRequestFor() {
		return requestFor;
	}

	public void setRequestFor(FeedType requestFor) {
		this.requestFor = requestFor;
	}
}
