// Stand-in for the ad and tracking service's client, written from this app's calls
// (MobileAppTrackerHelper). Nothing is sent anywhere: the events and user fields are recorded
// so tests can read what the app reported.
package com.mobileapptracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Lazy singleton that records the measured events and the user fields set before them.
 */
public class MobileAppTracker {

    private static MobileAppTracker mobileAppTracker = null;

    private final List<String> events = new ArrayList<String>();

    private String userEmail;
    private String userName;
    private String userId;

    private MobileAppTracker() {
    }

    public static synchronized MobileAppTracker getInstance() {
        if (mobileAppTracker == null) {
            mobileAppTracker = new MobileAppTracker();
        }
        return mobileAppTracker;
    }

    public synchronized void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public synchronized void setUserName(String userName) {
        this.userName = userName;
    }

    public synchronized void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Records an event, e.g. "login".
     *
     * @param eventName the event name, kept exactly as given
     */
    public synchronized void measureEvent(String eventName) {
        events.add(eventName);
    }

    /**
     * @return a copy of the events measured so far, oldest first
     */
    public synchronized List<String> getEvents() {
        return new ArrayList<String>(events);
    }

    public synchronized String getUserEmail() {
        return userEmail;
    }

    public synchronized String getUserName() {
        return userName;
    }

    public synchronized String getUserId() {
        return userId;
    }
}
