/*
 * Holds the descriptive fields of an item as Gson reads them by field name, with a nested
 * YoutubeThumbnails for the images. The setters let code fill the same shape by hand; channelId
 * can be set but has no getter. No value is checked or converted, so publishedAt stays text and
 * any field may be null.
 */
package com.lanlevia.socialconnect.youtube;

/**
 * Title, description, channel and thumbnails of an item; publishedAt is the ISO date string.
 */
public class YoutubeSnippet {

    private String publishedAt;
    private String channelId;
    private String title;
    private String description;
    private String channelTitle;
    private YoutubeThumbnails thumbnails;

    public String getPublishedAt() {
        return publishedAt;
    }

    public void setPublishedAt(String publishedAt) {
        this.publishedAt = publishedAt;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    public void setChannelTitle(String channelTitle) {
        this.channelTitle = channelTitle;
    }

    public YoutubeThumbnails getThumbnails() {
        return thumbnails;
    }

    public void setThumbnails(YoutubeThumbnails thumbnails) {
        this.thumbnails = thumbnails;
    }
}
