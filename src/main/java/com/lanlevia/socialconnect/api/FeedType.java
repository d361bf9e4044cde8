/*
 * Tags which network a Feed or Request belongs to.
 */
package com.lanlevia.socialconnect.api;

public enum FeedType {
	FACEBOOK,
	TWITTER,
	INSTAGRAM,
	YOUTUBE
}
