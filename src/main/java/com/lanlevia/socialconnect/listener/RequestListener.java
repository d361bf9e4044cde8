package com.lanlevia.socialconnect.listener;

import com.lanlevia.socialconnect.api.RequestCode;

/*
* It has 3 methods
*
* onRequestInit is called when Request is started,
* onComplete in success of responce,
* onException is called when any exception occur.
* */

public interface RequestListener {
    void onRequestInit();

    /**
     * The response type is not fixed; requestCode tells which request answered.
     */
    void onComplete(RequestCode requestCode, Object response);

    void onException(Throwable e, RequestCode requestCode);

}
