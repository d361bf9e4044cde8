/*
 * Gson target holding a single video id, null when absent.
 */
package com.lanlevia.socialconnect.youtube;

/**
 * The id of an uploaded video.
 */
public class YoutubeUpload {

    private String videoId;

    public String getVideoId() {
        return videoId;
    }
}
