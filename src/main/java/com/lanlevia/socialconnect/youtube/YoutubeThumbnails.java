/*
 * Groups up to three YoutubeThumbnail entries under medium, high and standard. Each field is
 * independent, so any of them reads back as null if it was never set.
 */
package com.lanlevia.socialconnect.youtube;

public class YoutubeThumbnails {

    private YoutubeThumbnail medium;
    private YoutubeThumbnail high;
    private YoutubeThumbnail standard;

    public YoutubeThumbnail getMedium() {
        return medium;
    }

    public void setMedium(YoutubeThumbnail medium) {
        this.medium = medium;
    }

    public YoutubeThumbnail getHigh() {
        return high;
    }

    public void setHigh(YoutubeThumbnail high) {
        this.high = high;
    }

    public YoutubeThumbnail getStandard() {
        return standard;
    }

    public void setStandard(YoutubeThumbnail standard) {
        this.standard = standard;
    }
}
