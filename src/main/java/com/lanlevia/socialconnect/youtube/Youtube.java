/*
 * Holds one lazily created instance, whose isLogin is true only when the shared User has a YouTube
 * user token that is neither null nor empty.
 */
package com.lanlevia.socialconnect.youtube;

import com.lanlevia.socialconnect.model.User;

public class Youtube {

    private static Youtube youtube = null;

    private Youtube(){

    }

    public static Youtube getInstance(){
        if(youtube == null)
            youtube = new Youtube();

        return youtube;
    }

    public boolean isLogin(){
        return User.getInstace().getYoutubeUserToken() != null && !User.getInstace().getYoutubeUserToken().isEmpty();
    }

}
