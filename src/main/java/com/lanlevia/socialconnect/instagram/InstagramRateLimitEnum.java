package com.lanlevia.socialconnect.instagram;

/**
 * Helper enum to store instagram rate limits for different actions
 * 
 */
public enum InstagramRateLimitEnum {
	/**
	 * Hourly limits, compared with the count of successful requests in InstagramRateLimit.
	 */
	LIKES(30), // 30
	COMMENTS(15); // 15

	/** The limit. */
	private final int limit;

	/**
	 * Instantiates a new instagram rate limit enum.
	 * 
	 * @param limit the limit
	 */
	private InstagramRateLimitEnum(int limit) {
		this.limit = limit;
	}

	/**
	 * Gets the limit.
	 * 
	 */
	public int getLimit() {
		return limit;
	}

}
