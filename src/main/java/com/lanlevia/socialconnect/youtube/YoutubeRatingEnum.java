/*
 * Maps three rating choices to the lowercase strings they carry. fromString reverses this while
 * ignoring case, so "Like" yields LIKE, and null or unmatched text yields null.
 */
package com.lanlevia.socialconnect.youtube;

public enum YoutubeRatingEnum {

    LIKE("like"), DISLIKE("dislike"), NONE("none");

    private final String value;

    YoutubeRatingEnum(String v) {
        value = v;
    }

    public String getValue() {
        return value;
    }

    public static YoutubeRatingEnum fromString(String text) {
        if (text != null) {
            for (YoutubeRatingEnum b : values()) {
                if (text.equalsIgnoreCase(b.value)) {
                    return b;
                }
            }
        }
        return null;
    }

}
