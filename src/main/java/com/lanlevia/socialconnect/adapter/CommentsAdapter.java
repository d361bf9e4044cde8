/*
 * Fills a RecyclerView with the comment thread of one Facebook, Instagram or Twitter post, held as
 * an untyped object whose real class is chosen by the feed type. Row 0 is always a summary header
 * with the like or retweet count, and rows 1 to n show comments, each bound by a per-network
 * helper from list index position - 1. For Facebook and Twitter a final "load more" row is
 * appended when the source reports more pages. getItemCount computes the row count and records
 * itemCount and isRequireToLoadMore, which binding and the click handler later read, so it must
 * have run before rows are bound. Tapping the header opens a LikeFragment through the hosting
 * FeedActivity, and tapping the load-more row asks the OnPagingListener for the next page.
 */
package com.lanlevia.socialconnect.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlevia.socialconnect.R;
import com.lanlevia.socialconnect.activity.FeedActivity;
import com.lanlevia.socialconnect.api.FeedType;
import com.lanlevia.socialconnect.enums.Tab;
import com.lanlevia.socialconnect.facebook.FBComment;
import com.lanlevia.socialconnect.facebook.FBFeed;
import com.lanlevia.socialconnect.fragment.LikeFragment;
import com.lanlevia.socialconnect.instagram.InstaComment;
import com.lanlevia.socialconnect.instagram.InstaFeed;
import com.lanlevia.socialconnect.listener.OnPagingListener;
import com.lanlevia.socialconnect.model.FragmentNavigationInfo;
import com.lanlevia.socialconnect.twitter.TwitterComment;
import com.lanlevia.socialconnect.utility.GenericView;
import com.lanlevia.socialconnect.utility.RoundedTransformation;
import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.Date;

import twitter4j.Status;

public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.ViewHolder> {

    private FeedActivity fragmentActivity;
    private FeedType feedType;
    /**
     * The concrete class depends on feedType: FBFeed for FACEBOOK, TwitterComment for TWITTER,
     * InstaFeed for INSTAGRAM; every cast in this adapter relies on that pairing.
     */
    private Object object;
    /**
     * Both this flag and itemCount are recomputed on each getItemCount call and read afterwards by
     * onBindViewHolder and the click listener to recognise the last, load-more row.
     */
    private boolean isRequireToLoadMore = false;
    private int itemCount = 0;
    private OnPagingListener onPagingListener ;
    /**
     * Not used for display; it is only passed into LikeFragment when the header is tapped.
     */
    private long currentTweetId;
    /**
     * Only shown in the Twitter header text; it is not recounted from the loaded tweets.
     */
    private int retweetCount;

    public CommentsAdapter(FeedActivity fragmentActivity, OnPagingListener onPagingListener, FeedType feedType, Object object, long currentTweetId, int retweetCount) {
        this.fragmentActivity = fragmentActivity;
        this.onPagingListener = onPagingListener;
        this.feedType = feedType;
        this.object = object;
        this.currentTweetId = currentTweetId;
        this.retweetCount = retweetCount;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, and viewType is ignored; the header, comment and
        // load-more roles are set later by toggling child visibility.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.raw_comment, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;

    }

    @Override
    public int getItemCount() {
        // Reset first so a feed type outside the three cases below yields zero rows.
        itemCount = 0;
        switch (feedType) {
            case FACEBOOK:
                // A non-null, non-empty next paging link means Facebook has more comments. For
                // example, 5 loaded comments plus a next link give 7 rows: header at 0, comments
                // at 1 to 5, load more at 6.
                if (((FBFeed) object).getComments().getNext() != null && !((FBFeed) object).getComments().getNext().isEmpty()) {
                    itemCount = ((FBFeed) object).getComments().getComments().size() + 2; //+2 because there is one additional row, which contain information of how many people like at head i position 0 and at last position + 1 for "load more" row
                    isRequireToLoadMore = true;

                } else {
                    itemCount = ((FBFeed) object).getComments().getComments().size() + 1; //+1 because there is one additional row, which contain information of how many people like at head i position 0
                    isRequireToLoadMore = false;
                }
                break;
            case TWITTER:
                // Twitter's paging flag comes from TwitterComment itself rather than from a paging
                // link.
                isRequireToLoadMore = ((TwitterComment) object).isRequireToLoadMore();
                if (isRequireToLoadMore) {
                    itemCount = ((TwitterComment) object).getTweets().size() + 2;
                } else {
                    itemCount = ((TwitterComment) object).getTweets().size() + 1;
                }
                break;
            case INSTAGRAM:
                // Instagram never gets a load-more row, so its count is comments + 1 and the flag
                // is forced off.
                itemCount = ((InstaFeed) object).getComments().getData().size() + 1;
                isRequireToLoadMore = false;
                break;


        }
        return itemCount;

    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Holders are recycled, so each branch sets the visibility of every child explicitly;
        // without this a header row could keep a comment's avatar or text.
        if (position == 0) {
            holder.mTxtUsername.setVisibility(View.VISIBLE);
            holder.mTxtComment.setVisibility(View.GONE);
            holder.mTxtDuration.setVisibility(View.GONE);
            holder.mImgProfile.setVisibility(View.GONE);
            // In the header, the load-more image view is reused to show the network's like or
            // retweet icon.
            holder.loadMoreImageView.setVisibility(View.VISIBLE);
            switch (feedType) {
                case FACEBOOK:
                    // A missing likes block or a missing total count falls back to showing 0.
                    if (((FBFeed) object).getLikes() != null && ((FBFeed) object).getLikes().getTotal_count() != null)
                        holder.mTxtUsername.setText(((FBFeed) object).getLikes().getTotal_count() + " " + fragmentActivity.getResources().getString(R.string.str_people_like_this));
                    else
                        holder.mTxtUsername.setText("0 " + fragmentActivity.getResources().getString(R.string.str_people_like_this));
                    holder.loadMoreImageView.setImageResource(R.drawable.ic_fb_like_unpressed);
                    break;
                case TWITTER:
                    holder.mTxtUsername.setText(fragmentActivity.getResources().getString(R.string.str_retweeted_by) + retweetCount + " " + fragmentActivity.getResources().getString(R.string.str_people));
                    holder.loadMoreImageView.setImageResource(R.drawable.ic_retweet_unpressed);
                    break;
                case INSTAGRAM:
                    if (((InstaFeed) object).getLikes() != null)
                        holder.mTxtUsername.setText(((InstaFeed) object).getLikes().getCount() + " " + fragmentActivity.getResources().getString(R.string.str_people_like_this));
                    else
                        holder.mTxtUsername.setText("0 " + fragmentActivity.getResources().getString(R.string.str_people_like_this));
                    holder.loadMoreImageView.setImageResource(R.drawable.ic_insta_favourite_unpressed);
                    break;

            }

        } else if (position == itemCount - 1 && isRequireToLoadMore) {

            // Reached only for the last row when more pages exist; Instagram needs no case here
            // because its flag is always false.
            switch (feedType) {
                case FACEBOOK:
                    holder.mTxtUsername.setVisibility(View.VISIBLE);
                    holder.mTxtComment.setVisibility(View.GONE);
                    holder.mTxtDuration.setVisibility(View.GONE);
                    holder.mImgProfile.setVisibility(View.GONE);
                    holder.loadMoreImageView.setVisibility(View.VISIBLE);

                    holder.mTxtUsername.setText(fragmentActivity.getResources().getString(R.string.str_load_more_comments));
                    holder.loadMoreImageView.setImageResource(R.drawable.ic_load_more);
                    break;
                case TWITTER:
                    holder.mTxtUsername.setVisibility(View.VISIBLE);
                    holder.mTxtComment.setVisibility(View.GONE);
                    holder.mTxtDuration.setVisibility(View.GONE);
                    holder.mImgProfile.setVisibility(View.GONE);
                    holder.loadMoreImageView.setVisibility(View.VISIBLE);

                    holder.mTxtUsername.setText(fragmentActivity.getResources().getString(R.string.str_load_more_tweet));
                    holder.loadMoreImageView.setImageResource(R.drawable.ic_load_more);
                    break;


            }

        } else {
            // Comment rows are shifted by the header, so position 1 maps to list index 0 and each
            // lookup below uses position - 1.
            holder.mTxtUsername.setVisibility(View.VISIBLE);
            holder.mTxtComment.setVisibility(View.VISIBLE);
            holder.mTxtDuration.setVisibility(View.VISIBLE);
            holder.mImgProfile.setVisibility(View.VISIBLE);
            holder.loadMoreImageView.setVisibility(View.GONE);
            switch (feedType) {
                case FACEBOOK:
                    setFacebookView(holder, ((FBFeed) object).getComments().getComments().get(position - 1));
                    break;
                case TWITTER:
                    setTwitterView(holder, ((TwitterComment) object).getTweets().get(position - 1));
                    break;
                case INSTAGRAM:
                    InstaComment comment = ((InstaFeed) object).getComments().getData().get(position - 1);
                    setInstagramView(holder, comment);
                    break;

            }
        }

        // The listener keeps the position it was bound with and compares it with the itemCount and
        // flag from the latest getItemCount call.
        holder.commentRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position == 0) {
                    // The LikeFragment is opened only when this count reaches at least 1.
                    int likeCount = 0;
                    String titleMessage = "";
                    switch (feedType) {
                        case FACEBOOK:
                            titleMessage = fragmentActivity.getResources().getString(R.string.str_people_who_like_this);
                            FBFeed feed = (FBFeed) object;
                            if (feed.getLikes() != null && feed.getLikes().getTotal_count() != null) {
                                // Facebook's total count is held as text, so it is parsed to an
                                // int here.
                                likeCount = Integer.parseInt(feed.getLikes().getTotal_count());
                            }

                            break;
                        case TWITTER:
                            titleMessage = fragmentActivity.getResources().getString(R.string.str_retweeted_by);
                            // Twitter is given 1 so the retweeters screen always opens, whatever
                            // retweetCount holds.
                            likeCount = 1;
                            break;
                        case INSTAGRAM:
                            titleMessage = fragmentActivity.getResources().getString(R.string.str_people_who_like_this);
                            InstaFeed feedInsta = (InstaFeed) object;
                            if (feedInsta.getLikes() != null) {
                                likeCount = feedInsta.getLikes().getCount();
                            }
                            break;

                    }
                    if (likeCount >= 1) {
                        // Opens LikeFragment on the settings tab with the title chosen above and a
                        // back icon; the two View constants are handed to FragmentNavigationInfo
                        // as given.
                        FragmentNavigationInfo newNavigationInfo = new FragmentNavigationInfo(new LikeFragment(fragmentActivity, feedType, object, currentTweetId), Tab.SETTING_TAB, titleMessage, View.VISIBLE, View.GONE, R.drawable.ic_back);
                        fragmentActivity.addFragment(newNavigationInfo);
                    }
                } else if (position == itemCount - 1 && isRequireToLoadMore) {
                    // Fetching is delegated; this adapter never loads data itself, and with a null
                    // listener the row does nothing.
                    if (onPagingListener != null)
                        onPagingListener.onNextPage();
                }
            }
        });

    }

    /**
     * Binds an Instagram comment: username, rounded profile picture loaded by Picasso with a small
     * loading placeholder, relative age and text.
     */
    private void setInstagramView(ViewHolder holder, InstaComment comment) {
        holder.mTxtUsername.setText(comment.getFrom().getUsername());
        Picasso.with(fragmentActivity)
                .load(comment.getFrom().getProfile_picture())
                .transform(new RoundedTransformation())
                .placeholder(R.drawable.ic_loading_small)
                .into(holder.mImgProfile);

        // created_time is in seconds; the cast makes the multiplication run in long arithmetic,
        // e.g. 1500000000 s becomes 1500000000000 ms.
        Date time = new Date(((long) comment.getCreated_time()) * 1000);
        // Age is shown relative to now, such as "5 minutes ago", with abbreviated month names for
        // older dates.
        holder.mTxtDuration.setText(DateUtils.getRelativeTimeSpanString(time.getTime(),
                Calendar.getInstance().getTimeInMillis(), DateUtils.FORMAT_ABBREV_MONTH));

        holder.mTxtComment.setText(comment.getText());

    }

    /**
     * Binds a Facebook comment; the avatar URL is built from the commenter's id on the Graph API
     * picture endpoint rather than read from the comment.
     */
    private void setFacebookView(ViewHolder holder, FBComment comment) {
        holder.mTxtUsername.setText(comment.getFrom().getName());
        Picasso.with(fragmentActivity)
                .load("https://graph.facebook.com/" + comment.getFrom().getId() + "/picture")
                .transform(new RoundedTransformation())
                .placeholder(R.drawable.ic_loading_small)
                .into(holder.mImgProfile);
        // getCreated_time is passed straight through, so it must already be epoch milliseconds,
        // unlike the Instagram seconds value.
        holder.mTxtDuration.setText(DateUtils.getRelativeTimeSpanString(comment.getCreated_time(),
                Calendar.getInstance().getTimeInMillis(), DateUtils.FORMAT_ABBREV_MONTH));
        holder.mTxtComment.setText(comment.getMessage());

    }

    private void setTwitterView(ViewHolder holder, Status status) {
        // Uses the original-size profile image URL; the rounded transform is applied after
        // download.
        Picasso.with(fragmentActivity)
                .load(status.getUser().getOriginalProfileImageURL())
                .transform(new RoundedTransformation())
                .placeholder(R.drawable.ic_loading_small)
                .into(holder.mImgProfile);
        holder.mTxtUsername.setText(status.getUser().getName() + " @" + status.getUser().getScreenName());
        holder.mTxtDuration.setText(DateUtils.getRelativeTimeSpanString(status.getCreatedAt().getTime(),
                Calendar.getInstance().getTimeInMillis(), DateUtils.FORMAT_ABBREV_MONTH));
        holder.mTxtComment.setText(status.getText());


    }

    /**
     * Looks up the row's child views once per inflated row so binding does not search the view
     * tree each time; commentRelativeLayout is the tap target for the header and load-more
     * actions.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mTxtUsername;
        private TextView mTxtComment;
        private TextView mTxtDuration;
        private ImageView mImgProfile;
        private ImageView loadMoreImageView;
        private RelativeLayout commentRelativeLayout;

        public final View root;

        public ViewHolder(View commentFeedView) {
            super(commentFeedView);
            mTxtUsername = GenericView.findViewById(commentFeedView, R.id.tv_txtUsername);
            mTxtComment = GenericView.findViewById(commentFeedView, R.id.tv_txtComment);
            mTxtDuration = GenericView.findViewById(commentFeedView, R.id.tv_txtDuration);
            mImgProfile = GenericView.findViewById(commentFeedView, R.id.iv_img_profilePic);
            loadMoreImageView = GenericView.findViewById(commentFeedView, R.id.iv_img_load_more);
            commentRelativeLayout = GenericView.findViewById(commentFeedView, R.id.commentRelativeLayout);
            this.root = commentFeedView;
        }
    }

}
