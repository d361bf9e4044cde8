/*
 * Holds one image URL with its pixel size. width and height have no setters, so only Gson fills
 * them, while url can also be set by hand.
 */
package com.lanlevia.socialconnect.youtube;

/**
 * One thumbnail size; width and height are 0 when not given (search results set only the url).
 */
public class YoutubeThumbnail {

    private String url;
    private int width;
    private int height;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
