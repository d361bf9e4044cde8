/*
 * Sends a Request through the shared async HTTP client and reports back through a RequestListener.
 * getResponse routes by request type. GET reads the URL and an optional pageToken from the
 * request's bundle and passes the body text to onComplete. POST sends to the bundle URL and
 * reports completion with null. Both paths report failures through onException, and a 401 status
 * also starts a YoutubeUpdateToken. Results arrive later through callbacks, not as return values.
 */
package com.lanlevia.socialconnect.youtube;

import com.lanlevia.socialconnect.api.HttpClientAndGsonHelper;
import com.lanlevia.socialconnect.api.Request;
import com.lanlevia.socialconnect.api.RequestType;
import com.lanlevia.socialconnect.fragment.YoutubeUpdateToken;
import com.lanlevia.socialconnect.listener.RequestListener;
import com.lanlevia.socialconnect.utility.Debug;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class YoutubeUtility {

    private static YoutubeUtility youtubeUtility = null;

    /**
     * Created on the first call and reused after that.
     */
    public static YoutubeUtility getInstance(){
        if(youtubeUtility == null)
            youtubeUtility = new YoutubeUtility();

        return youtubeUtility;
    }

    public void getResponse(final Request request, final RequestListener requestListener){

        // A null request is dropped and the listener hears nothing; a type other than GET or POST
        // also falls through the switch with no call.
        if(request != null) {
            switch (request.getRequestType()) {
                case GET:
                    get(request, requestListener);
                    break;
                case POST:
                    post(request ,requestListener);
                    break;
            }
        }
    }

    private void get(final Request request, final RequestListener requestListener){

        // Stays null when the bundle has no pageToken, so the GET sends only the URL; otherwise
        // the token goes out as the pageToken query parameter.
        RequestParams requestParams = null;

        if(request.getBundle().containsKey("pageToken")){
            requestParams = new RequestParams();

            requestParams.add("pageToken" ,request.getBundle().getString("pageToken"));
        }

        HttpClientAndGsonHelper.getInstance().getClient().get(request.getBundle().getString("URL") ,requestParams, new AsyncHttpResponseHandler(){

            @Override
            public void onStart() {
                requestListener.onRequestInit();
            }



            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                Debug.trace("Youtube" ,"Response : " + new String(responseBody));

                // The raw bytes become a String in the platform default charset and are passed on
                // with the request code.
                requestListener.onComplete(request.getRequestCode() ,new String(responseBody));
            }



            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                // A failed connection delivers no body
                Debug.trace("Youtube" ,"Response Fail : " + (responseBody != null ? new String(responseBody) : "") + " : " + error.toString() + " : " + statusCode);

                // The listener hears of the failure before any token refresh starts; only status
                // 401 starts a YoutubeUpdateToken.
                requestListener.onException(error ,request.getRequestCode());

                if(statusCode == 401){
                    YoutubeUpdateToken youtubeUpdateToken = new YoutubeUpdateToken();
                    youtubeUpdateToken.start();
                }

            }

            @Override
            public void onFinish() {


            }
        });

    }

    private void post(final Request request, final RequestListener requestListener){

        HttpClientAndGsonHelper.getInstance().getClient().post(request.getBundle().getString("URL") ,new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {


            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                // A POST success passes no body, only null with the request code, so callers learn
                // just that it finished.
                requestListener.onComplete(request.getRequestCode() ,null);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                requestListener.onException(error ,request.getRequestCode());

                if(statusCode == 401){
                    YoutubeUpdateToken youtubeUpdateToken = new YoutubeUpdateToken();
                    youtubeUpdateToken.start();
                }
            }

            @Override
            public void onFinish() {

            }
        });

    }
}
