/*
 * The HTTP method a Request is sent with.
 */
package com.lanlevia.socialconnect.api;

public enum RequestType {
	GET,
	POST,
	DELETE
}
