/*
 * Pairs the snippet and content details of one item under the Gson field names snippet and
 * contentDetails. The getters return whatever the parser or a setter left there.
 */
package com.lanlevia.socialconnect.youtube;

/**
 * One activity or search result. It travels to the player as Gson JSON, so it holds plain
 * fields only; snippet and contentDetails may be null.
 */
public class YoutubeFeed {

    private YoutubeSnippet snippet;
    private YoutubeContentDetails contentDetails;

    public YoutubeSnippet getSnippet() {
        return snippet;
    }

    public void setSnippet(YoutubeSnippet snippet) {
        this.snippet = snippet;
    }

    public YoutubeContentDetails getContentDetails() {
        return contentDetails;
    }

    public void setContentDetails(YoutubeContentDetails contentDetails) {
        this.contentDetails = contentDetails;
    }
}
