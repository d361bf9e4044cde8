/*
 * Holds one page of tweets along with its paging state: the tweets gathered so far, whether more
 * can be loaded, and the twitter4j Query to run for the next page. Callers fill it through the
 * setters, and addTweets appends one tweet to the list currently held.
 */
package com.lanlevia.socialconnect.twitter;

import java.util.ArrayList;
import java.util.List;

import twitter4j.Query;

public class TwitterComment {

	private List<twitter4j.Status> tweets = new ArrayList<twitter4j.Status>();
	private boolean isRequireToLoadMore;
	private Query nextQuery;

	public List<twitter4j.Status> getTweets() {
		return tweets;
	}

	public void setTweets(List<twitter4j.Status> tweets) {
		this.tweets = tweets;
	}

	public void addTweets(twitter4j.Status tweets) {
		this.tweets.add(tweets);
	}

	public boolean isRequireToLoadMore() {
		return isRequireToLoadMore;
	}

	public void setRequireToLoadMore(boolean isRequireToLoadMore) {
		this.isRequireToLoadMore = isRequireToLoadMore;
	}

	public Query getNextQuery() {
		return nextQuery;
	}

	public void setNextQuery(Query nextQuery) {
		this.nextQuery = nextQuery;
	}

}
