/*
 * Records the last rate-limit status twitter4j reported for one endpoint key, with the time in
 * milliseconds when it was stored. Identity depends only on the key, compared without regard to
 * case.
 */
package com.lanlevia.socialconnect.twitter;

import java.util.Locale;

import twitter4j.RateLimitStatus;

public class TwitterRateLimit {
	
	private RateLimitStatus rateLimitStatus;
	private long lastTime;
	private String key;
	
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public long getLastTime() {
		return lastTime;
	}

	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}

	public RateLimitStatus getRateLimitStatus() {
		return rateLimitStatus;
	}

	public void setRateLimitStatus(RateLimitStatus rateLimitStatus) {
		this.rateLimitStatus = rateLimitStatus;
	}

	/**
	 * Two rate limits are equal when their keys match, ignoring case; any other type gives false.
	 */
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		
		if(o instanceof TwitterRateLimit)
		{
			String rateLimitKey = ((TwitterRateLimit)o).getKey();
			
			result = key == null ? rateLimitKey == null : key.equalsIgnoreCase(rateLimitKey);
		}
		
		return result;
	}

	/**
	 * Lower-cases with Locale.ROOT so keys that differ only in case, such as "Search/Tweets" and
	 * "search/tweets", hash alike, as equals requires; a null key hashes to 0.
	 */
	@Override
	public int hashCode() {
		return key == null ? 0 : key.toLowerCase(Locale.ROOT).hashCode();
	}

}
