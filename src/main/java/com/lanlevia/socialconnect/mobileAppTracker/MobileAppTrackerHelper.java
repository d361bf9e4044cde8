/*
 * Records analytics events with the MobileAppTracker library through one helper object that holds
 * no state of its own. login and registration copy the email, name and id of the User singleton
 * onto the tracker before recording their event, so they reflect whatever user data is loaded at
 * call time. The connect and post methods record only a fixed event name and set no user fields.
 */
package com.lanlevia.socialconnect.mobileAppTracker;

import com.lanlevia.socialconnect.model.User;
import com.mobileapptracker.MobileAppTracker;

public class MobileAppTrackerHelper {

    private static MobileAppTrackerHelper mobileAppTrackerHelper = null;

    private MobileAppTrackerHelper() {
    }

    /**
     * Creates the helper on the first call and returns that same object afterwards; the private
     * constructor makes this the only way to get one.
     */
    public static MobileAppTrackerHelper getInstance() {
        if (mobileAppTrackerHelper == null) {
            mobileAppTrackerHelper = new MobileAppTrackerHelper();
        }
        return mobileAppTrackerHelper;
    }

    public void login() {

        MobileAppTracker mobileAppTracker = MobileAppTracker.getInstance();
        mobileAppTracker.setUserEmail(User.getInstace().getEmail());
        mobileAppTracker.setUserName(User.getInstace().getName());
        // The id is an int, so a user whose id was never set gives "0" here, not an empty value.
        mobileAppTracker.setUserId(String.valueOf(User.getInstace().getId()));
        mobileAppTracker.measureEvent("login");
    }

    public void registration() {

        MobileAppTracker mobileAppTracker = MobileAppTracker.getInstance();
        mobileAppTracker.setUserEmail(User.getInstace().getEmail());
        mobileAppTracker.setUserName(User.getInstace().getName());
        mobileAppTracker.setUserId(String.valueOf(User.getInstace().getId()));
        mobileAppTracker.measureEvent("registration");
    }

    /**
     * Unlike login and registration, nothing from User is copied onto the tracker before this
     * event is recorded.
     */
    public void connectWithFBAccountEvent() {
        MobileAppTracker mobileAppTracker = MobileAppTracker.getInstance();
        mobileAppTracker.measureEvent("Connect With FB Account Event");
    }

    public void connectWithTwitterAccountEvent() {
        MobileAppTracker mobileAppTracker = MobileAppTracker.getInstance();
        mobileAppTracker.measureEvent("Connect With twitter Account Event");
    }

    public void connectWithInstagramAccountEvent() {
        MobileAppTracker mobileAppTracker = MobileAppTracker.getInstance();
        mobileAppTracker.measureEvent("\u200bConnect With Instagram Account Event\u200b");
    }

    public void connectWithYoutubeAccountEvent() {
        MobileAppTracker mobileAppTracker = MobileAppTracker.getInstance();
        mobileAppTracker.measureEvent("\u200b\u200bConnect With Youtube Account Event\u200b\u200b");
    }

    public void post() {
        MobileAppTracker mobileAppTracker = MobileAppTracker.getInstance();
        mobileAppTracker.measureEvent("\u200b\u200bPOST Event\u200b\u200b");
    }
}
