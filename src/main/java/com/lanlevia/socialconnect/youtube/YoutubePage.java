/*
 * Holds the items of one response and the token for the next page; Gson leaves items null when the
 * JSON lacks it.
 */
package com.lanlevia.socialconnect.youtube;

import java.util.List;

/**
 * One page of activities as Gson reads it; nextPageToken is null on the last page.
 */
public class YoutubePage {

    private List<YoutubeFeed> items;
    private String nextPageToken;

    public List<YoutubeFeed> getItems() {
        return items;
    }

    public String getNextPageToken() {
        return nextPageToken;
    }
}
