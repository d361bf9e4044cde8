package com.lanlevia.socialconnect.instagram;

/**
 * Helper class for storing rate limit status.
 * 
 */
public class InstagramRateLimit {

	/** The instagram rate limit enum. */
	private InstagramRateLimitEnum instagramRateLimitEnum;
	
	/** The start time. */
	private long startTime;
	
	/** The current rate count. */
	private int currentRateCount;

	/**
	 * Gets the instagram rate limit enum.
	 * 
	 * @return the instagram rate limit enum
	 */
	public InstagramRateLimitEnum getInstagramRateLimitEnum() {
		// Names the action this entry counts. The helper keeps at most one entry for each value.
		return instagramRateLimitEnum;
	}

	/**
	 * Sets the instagram rate limit enum.
	 * 
	 * @param instagramRateLimitEnum the new instagram rate limit enum
	 */
	public void setInstagramRateLimitEnum(
			InstagramRateLimitEnum instagramRateLimitEnum) {
		this.instagramRateLimitEnum = instagramRateLimitEnum;
	}

	/**
	 * Gets the start time.
	 * 
	 * @return the start time
	 */
	public long getStartTime() {
		// Epoch milliseconds from Calendar; the one-hour window is measured from this moment.
		return startTime;
	}

	/**
	 * Sets the start time.
	 * 
	 * @param startTime the new start time
	 */
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	/**
	 * Gets the current rate count.
	 * 
	 * @return the current rate count
	 */
	public int getCurrentRateCount() {
		// Successful requests in the current window. The count resets to 0 once an hour has passed
		// since startTime.
		return currentRateCount;
	}

	/**
	 * Sets the current rate count.
	 * 
	 * @param currentRateCount the new current rate count
	 */
	public void setCurrentRateCount(int currentRateCount) {
		this.currentRateCount = currentRateCount;
	}

	
	

}
