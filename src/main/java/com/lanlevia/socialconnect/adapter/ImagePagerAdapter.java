/*
 * Pages through the images attached to one feed post, creating one ImageFragment per attachment.
 * getCount and getItem both switch on the post's feed type and cast the wrapped object: FBFeed
 * attachments for Facebook, twitter4j media entities for Twitter. Instagram posts report zero
 * pages. Each fragment receives the same widthOfFeedView handed in by the caller.
 */
package com.lanlevia.socialconnect.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lanlevia.socialconnect.api.Feed;
import com.lanlevia.socialconnect.facebook.FBFeed;
import com.lanlevia.socialconnect.fragment.ImageFragment;

import twitter4j.Status;

public class ImagePagerAdapter extends FragmentPagerAdapter {
    private Feed feed;
    private int widthOfFeedView;

    public ImagePagerAdapter(FragmentManager fragmentManager, Feed feed, int widthOfFeedView) {
        super(fragmentManager);
        this.feed = feed;
        this.widthOfFeedView = widthOfFeedView;
    }

    @Override
    public Fragment getItem(int position) {

            ImageFragment imageFragment = null;
            switch (feed.getFeedType()) {
                case FACEBOOK:
                    FBFeed fbFeed = (FBFeed) feed.getObject();
                    // position ranges from 0 to getCount() - 1, so it indexes the attachment list
                    // or media array directly.
                    imageFragment = new ImageFragment(fbFeed.getAttachments().get(position), widthOfFeedView);
                    break;
                case TWITTER:
                    Status status = (Status) feed.getObject();
                    imageFragment = new ImageFragment(status.getMediaEntities()[position], widthOfFeedView);
                    break;
                case INSTAGRAM:
                    break;

            }
            return  imageFragment;

    }

    @Override
    public int getCount() {
        // Starts at zero so Instagram, which has no case below, yields an empty pager.
        int attachCount = 0;
        switch (feed.getFeedType()) {
            case FACEBOOK:
                FBFeed fbFeed = (FBFeed) feed.getObject();
                attachCount = fbFeed.getAttachments().size();
                break;
            case TWITTER:
                Status status = (Status) feed.getObject();
                attachCount = status.getMediaEntities().length;
                break;

        }
        return attachCount;
    }
}
