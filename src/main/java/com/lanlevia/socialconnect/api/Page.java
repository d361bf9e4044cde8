/*
 * Collects feed items across networks together with each network's paging cursor, so the next
 * fetch can resume per source.
 */
package com.lanlevia.socialconnect.api;

import com.lanlevia.socialconnect.facebook.FBPaging;
import com.lanlevia.socialconnect.instagram.InstaPagination;

import java.util.ArrayList;
import java.util.List;

public class Page {
	private FBPaging fbPaging;

	private InstaPagination pagination;
	private List<Feed> feed = new ArrayList<Feed>();

	private int twitterPageCount;

	private String youtubePagination;

	/**
	 * The Twitter page count starts at 1, while the Facebook, Instagram and YouTube cursors stay
	 * null until set.
	 */
	public Page() {
		setTwitterPageCount(1);
	}

	public FBPaging getPaging() {
		return fbPaging;
	}

	public void setPaging(FBPaging paging) {
		this.fbPaging = paging;
	}

	public InstaPagination getPagination() {
		return pagination;
	}

	public void setPagination(InstaPagination pagination) {
		this.pagination = pagination;
	}

	public List<Feed> getFeed() {
		return feed;
	}

	public void setFeed(List<Feed> feed) {
		this.feed = feed;
	}

	/**
	 * Appends into whatever list is current, including one passed to setFeed; if setFeed was given
	 * null, this call throws.
	 */
	public void addAllFeed(List<Feed> feed) {
		this.feed.addAll(feed);
	}

	public int getTwitterPageCount() {
		return twitterPageCount;
	}

	public void setTwitterPageCount(int twitterPageCount) {
		this.twitterPageCount = twitterPageCount;
	}

	public String getYoutubePagination() {
		return youtubePagination;
	}

	public void setYoutubePagination(String youtubePagination) {
		this.youtubePagination = youtubePagination;
	}
}
