/*
 * Holder for a single YoutubeResourceId, which stays null until setResourceId is called.
 */
package com.lanlevia.socialconnect.youtube;

public class YoutubeLike {

    private YoutubeResourceId resourceId;

    public YoutubeResourceId getResourceId() {
        return resourceId;
    }

    public void setResourceId(YoutubeResourceId resourceId) {
        this.resourceId = resourceId;
    }
}
