/*
 * Enumerates tab identifiers, including NO_TAB as a value for no tab.
 */
package com.lanlevia.socialconnect.enums;

public enum Tab {

	NO_TAB,
	FEED_TAB,
	SETTING_TAB,
	PROFILE_TAB,
	COMPOSE_TAB,
	HOW_TO_USE_TAB,
	ABOUT_US_TAB,
	SEARCH_YOUTUBE_TAB
	
}
