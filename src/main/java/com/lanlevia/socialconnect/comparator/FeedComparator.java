/*
 * Orders Feed items by descending getTime value, reversing that value's natural ordering so larger
 * times sort first.
 */
package com.lanlevia.socialconnect.comparator;

import com.lanlevia.socialconnect.api.Feed;

import java.util.Comparator;

public class FeedComparator implements Comparator<Feed> {

	@Override
	public int compare(Feed lhs, Feed rhs) {
		return rhs.getTime().compareTo(lhs.getTime());
	}

}
