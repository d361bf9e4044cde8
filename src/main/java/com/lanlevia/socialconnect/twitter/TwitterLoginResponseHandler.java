/*
 * Callback for the login flow: onComplete on success, onError with a message.
 */
package com.lanlevia.socialconnect.twitter;

public interface TwitterLoginResponseHandler {

	public void onComplete(final String value);
	public void onError(final String error);
	
}
