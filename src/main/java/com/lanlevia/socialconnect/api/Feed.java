/*
 * One timeline entry from any network, holding a FeedType tag, a raw timestamp and an untyped
 * payload object, with a relative date text refreshed whenever the time is set.
 */
package com.lanlevia.socialconnect.api;

import android.text.format.DateUtils;

import java.util.Calendar;

public class Feed {
	private long time;
	private FeedType feedType;
	private String formatedDate;
	private Object object;

	public Long getTime() {
		return time;
	}

	/**
	 * The relative text is computed against the clock at the moment of this call, so it does not
	 * advance afterwards.
	 */
	public void setTime(long time) {
		this.time = time;
		setFormatedDate(""+ DateUtils.getRelativeTimeSpanString(
				this.time, Calendar.getInstance().getTimeInMillis(),
				DateUtils.FORMAT_ABBREV_MONTH));
	}

	public FeedType getFeedType() {
		return feedType;
	}

	public void setFeedType(FeedType feedType) {
		this.feedType = feedType;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	@Override
	public String toString() {
		return feedType+" : "+time+",";
	}

	public String getFormatedDate() {
		return formatedDate;
	}

	/**
	 * Private, so the date text only changes through setTime and stays null until it is first
	 * called.
	 */
	private void setFormatedDate(String formatedDate) {
		this.formatedDate = formatedDate;
	}
}
