/*
 * Gson fills both fields by name. kind has a setter but no getter, while videoId has both.
 */
package com.lanlevia.socialconnect.youtube;

/**
 * Kind and video id of a liked, recommended or found item; videoId is null for items that
 * are not videos.
 */
public class YoutubeResourceId {

    private String kind;
    private String videoId;

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }
}
