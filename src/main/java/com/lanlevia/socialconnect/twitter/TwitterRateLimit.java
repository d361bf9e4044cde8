package com.lanlevia.socialconnect.twitter;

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
	 * Only pass a String key: any other non-null type throws ClassCastException. Case is ignored,
	 * and the result is false when either key is null.
	 */
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		
		if(o!=null)
		{
			String rateLimitKey = (String)o;
			
			if(rateLimitKey!=null && key!=null)
				result = key.equalsIgnoreCase(rateLimitKey);
		}
		
		return result;
	}

}
