/*
 * Keeps the signed-in user's profile and linked social account tokens in one lazily created object
 * that mirrors a JSON string saved through PrefHelper. getInstace rebuilds the object from that
 * JSON when present and otherwise starts empty; each setter then changes the current object and
 * saves all of it again as JSON. setUserResponse replaces both the saved JSON and the object,
 * logout clears both, and reset drops only the object so the next getInstace reads the saved JSON
 * again. isLoggedIn looks only at the saved JSON, not at the object in memory.
 */
package com.lanlevia.socialconnect.model;

import com.lanlevia.socialconnect.api.HttpClientAndGsonHelper;
import com.lanlevia.socialconnect.utility.PrefHelper;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import twitter4j.auth.AccessToken;

public class User {

    /**
     * One preference key holds the whole user as a single JSON string; every read and write of
     * saved user data in this class goes through it.
     */
    private static final String KEY_USER_RESPONSE = "KEY_USER_RESPONSE";
    private static User user = null;

    /**
     * Gson fills these fields from the saved JSON and writes them back on every setter; a freshly
     * created empty user has id 0 and null strings.
     */
    private int id;
    private String name;
    private String email;
    private String mobile;
    private String status;
    private String facebook_id;
    private String facebook_token;

    private String twitter_token;

    private String twitter_secret;
    private String instagram_token;
    private String created_on;

    private String twitter_id;
    private String instagram_id;

    private String youtube_token;
    private String youtube_secret;

    private User() {
    }

    /**
     * Only the first call after start, reset or logout reads preferences; later calls return the
     * cached object. If nothing is saved, an empty User is created but not saved, so isLoggedIn
     * stays false until some setter runs.
     */
    public static User getInstace() {

        if (user == null) {

            if (PrefHelper.getString(KEY_USER_RESPONSE, null) != null) {

                Type type = new TypeToken<User>() {
                }.getType();

                user = HttpClientAndGsonHelper.getInstance().getGson().fromJson(
                        PrefHelper.getString(KEY_USER_RESPONSE, null), type);

            } else {
                user = new User();
            }
        }

        return user;
    }

    /**
     * Unlike logout, the saved JSON stays, so this only forces the next getInstace to parse it
     * again.
     */
    public void reset() {
        user = null;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getStatus() {
        return status;
    }

    public String getFacebook_id() {
        return facebook_id;
    }


    public String getFacebook_token() {
        return facebook_token;
    }

    public String getTwitter_token() {
        return twitter_token;
    }

    public String getInstagram_id() {
        return instagram_id;
    }

    public AccessToken getTwitterAccessToken() {

        // Both parts must be non-null and non-empty; for example token "abc" with secret "" gives
        // null instead of a token object.
        if (twitter_token != null && twitter_secret != null && !twitter_token.isEmpty() && !twitter_secret.isEmpty()) {
            return new AccessToken(twitter_token, twitter_secret);
        } else return null;
    }

    public String getTwitterToken() {
        return twitter_token;
    }

    public String getTwitterSecret() {
        return twitter_secret;
    }

    public String getInstagram_token() {
        return instagram_token;
    }

    public String getCreated_on() {
        return created_on;
    }

    public String getTwitterId() {
        return twitter_id;
    }

    public void setId(int id) {
        getInstace().id = id;
        // Each persisting setter changes and serializes the current singleton, which this may no
        // longer be (a reference taken before setUserResponse, reset or logout), and rewrites the
        // whole JSON after every single field.
        PrefHelper.setString(KEY_USER_RESPONSE, HttpClientAndGsonHelper.getInstance()
                .getGson().toJson(user));
    }

    public void setName(String name) {
        getInstace().name = name;
        PrefHelper.setString(KEY_USER_RESPONSE, HttpClientAndGsonHelper.getInstance()
                .getGson().toJson(user));

    }

    public void setEmail(String email) {
        getInstace().email = email;
        PrefHelper.setString(KEY_USER_RESPONSE, HttpClientAndGsonHelper.getInstance()
                .getGson().toJson(user));

    }

    public void setStatus(String status) {
        getInstace().status = status;
        PrefHelper.setString(KEY_USER_RESPONSE, HttpClientAndGsonHelper.getInstance()
                .getGson().toJson(user));
    }


    public void setFacebook_token(String facebook_token) {
        getInstace().facebook_token = facebook_token;
        PrefHelper.setString(KEY_USER_RESPONSE, HttpClientAndGsonHelper.getInstance()
                .getGson().toJson(user));
    }

    public void setTwitter_id(String twitter_id) {
        getInstace().twitter_id = twitter_id;
        PrefHelper.setString(KEY_USER_RESPONSE, HttpClientAndGsonHelper.getInstance()
                .getGson().toJson(user));
    }

    /**
     * The id comes first and the token second; InstagramSession.store passes the user id and
     * access token in that order, and its reset passes null for both, after which its isActive
     * reports false.
     */
    public void setInstagram_token(String instagram_id, String instagram_token) {
        getInstace().instagram_token = instagram_token;
        getInstace().instagram_id = instagram_id;
        PrefHelper.setString(KEY_USER_RESPONSE, HttpClientAndGsonHelper.getInstance()
                .getGson().toJson(user));
    }

    public void setCreated_on(String created_on) {
        getInstace().created_on = created_on;
        PrefHelper.setString(KEY_USER_RESPONSE, HttpClientAndGsonHelper.getInstance()
                .getGson().toJson(user));
    }

    public void setFacebookUser(String facebook_id) {
        getInstace().facebook_id = facebook_id;
        PrefHelper.setString(KEY_USER_RESPONSE, HttpClientAndGsonHelper.getInstance()
                .getGson().toJson(user));
    }

    public void setTwitterAccessToken(String twitter_token, String twitter_secret) {
        getInstace().twitter_token = twitter_token;
        getInstace().twitter_secret = twitter_secret;
        PrefHelper.setString(KEY_USER_RESPONSE, HttpClientAndGsonHelper.getInstance()
                .getGson().toJson(user));
    }

    /**
     * The refresh token goes into youtube_secret, which getYoutubeUserRefreshToken returns.
     */
    public void setYoutubeUser(String token, String refreshToken) {
        getInstace().youtube_token = token;
        getInstace().youtube_secret = refreshToken;
        PrefHelper.setString(KEY_USER_RESPONSE, HttpClientAndGsonHelper.getInstance()
                .getGson().toJson(user));

    }

    /**
     * Updates only the youtube access token; the refresh token is left unchanged.
     *
     * @param youtubeToken
     */
    public void setYoutubeUserToken(String youtubeToken) {

        getInstace().youtube_token = youtubeToken;
        PrefHelper.setString(KEY_USER_RESPONSE, HttpClientAndGsonHelper.getInstance()
                .getGson().toJson(user));
    }

    public String getYoutubeUserToken() {
        return youtube_token;
    }

    public String getYoutubeUserRefreshToken() {
        return youtube_secret;
    }

    /**
     * The raw response is stored first, then the singleton is replaced by its parsed form.
     * References taken earlier from getInstace no longer point to the singleton; their setters
     * still change the current one.
     */
    public void setUserResponse(String userResponse) {
        PrefHelper.setString(KEY_USER_RESPONSE, userResponse);
        Type type = new TypeToken<User>() {
        }.getType();
        user = HttpClientAndGsonHelper.getInstance().getGson().fromJson(
                userResponse, type);

    }

    /**
     * True once any JSON is saved, whether from setUserResponse or any setter, even if the object
     * holds no id or tokens.
     */
    public boolean isLoggedIn() {
        return PrefHelper.getString(KEY_USER_RESPONSE, null) != null;
    }

    /**
     * The singleton is dropped too, so the next getInstace builds a new one from whatever
     * PrefHelper then returns for the key.
     */
    public void logout() {
        PrefHelper.setString(KEY_USER_RESPONSE, null);
        user = null;
    }

    public String getMobile() {
        return mobile;
    }

    /**
     * Same pattern as the other setters: the mobile number is set on the current singleton and the
     * whole user is saved again.
     */
    public void setMobile(String mobile) {
        getInstace().mobile = mobile;
        PrefHelper.setString(KEY_USER_RESPONSE, HttpClientAndGsonHelper.getInstance()
                .getGson().toJson(user));
    }
}
