/*
 * Plain holder for three optional parts: recommendation, upload and like. Each part is set and
 * read through its own accessor, and any part never set reads back as null.
 */
package com.lanlevia.socialconnect.youtube;

public class YoutubeContentDetails {

    private YoutubeRecommendation recommendation;
    private YoutubeUpload upload;
    private YoutubeLike like;

    public YoutubeRecommendation getRecommendation() {
        return recommendation;
    }

    public void setRecommendation(YoutubeRecommendation recommendation) {
        this.recommendation = recommendation;
    }

    public YoutubeUpload getUpload() {
        return upload;
    }

    public void setUpload(YoutubeUpload upload) {
        this.upload = upload;
    }

    public YoutubeLike getLike() {
        return like;
    }

    public void setLike(YoutubeLike like) {
        this.like = like;
    }
}
