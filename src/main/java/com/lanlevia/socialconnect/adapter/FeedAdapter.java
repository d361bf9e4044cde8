/*
 * Shows a mixed list of Facebook, Twitter, Instagram and YouTube posts in a RecyclerView, with one
 * row layout for every source. onBindViewHolder reads the feed type, sets the shared header views
 * and picks which action bar is visible, then hands off to a per-source set*View method. That
 * method fills in text, counts and media, and attaches click handlers that call the network
 * utilities. When a request finishes, the handler updates both the row and the shared Feed object
 * in place. Because holders are recycled, each bind has to reset every visibility, text and
 * listener that another source may have changed. Binding the last row asks the paging listener for
 * more data.
 */
package com.lanlevia.socialconnect.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlevia.socialconnect.R;
import com.lanlevia.socialconnect.activity.FeedActivity;
import com.lanlevia.socialconnect.activity.ImageViewPagerActivity;
import com.lanlevia.socialconnect.activity.VideoViewActivity;
import com.lanlevia.socialconnect.activity.YoutubePlayerActivity;
import com.lanlevia.socialconnect.api.Feed;
import com.lanlevia.socialconnect.api.FeedType;
import com.lanlevia.socialconnect.api.HttpClientAndGsonHelper;
import com.lanlevia.socialconnect.api.Request;
import com.lanlevia.socialconnect.api.RequestCode;
import com.lanlevia.socialconnect.api.RequestType;
import com.lanlevia.socialconnect.enums.Tab;
import com.lanlevia.socialconnect.facebook.FBAction;
import com.lanlevia.socialconnect.facebook.FBAttachment;
import com.lanlevia.socialconnect.facebook.FBFeed;
import com.lanlevia.socialconnect.facebook.FBLike;
import com.lanlevia.socialconnect.facebook.FBLikes;
import com.lanlevia.socialconnect.facebook.FBUtility;
import com.lanlevia.socialconnect.fragment.CommentFragment;
import com.lanlevia.socialconnect.instagram.InstaFeed;
import com.lanlevia.socialconnect.instagram.InstaUtility;
import com.lanlevia.socialconnect.listener.OnPagingListener;
import com.lanlevia.socialconnect.listener.RequestListener;
import com.lanlevia.socialconnect.model.FragmentNavigationInfo;
import com.lanlevia.socialconnect.model.User;
import com.lanlevia.socialconnect.twitter.TwitterUtility;
import com.lanlevia.socialconnect.utility.DownloadManager;
import com.lanlevia.socialconnect.utility.ExpandableTextView;
import com.lanlevia.socialconnect.utility.GenericView;
import com.lanlevia.socialconnect.utility.RoundedTransformation;
import com.lanlevia.socialconnect.utility.ToastHelper;
import com.lanlevia.socialconnect.youtube.YoutubeFeed;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import twitter4j.MediaEntity;
import twitter4j.Status;

/**
 * The list is stored, not copied. The Twitter delete handler removes items from it, so the
 * caller's list changes as well.
 */
public class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.ViewHolder>
{
    /**
     * This activity is the Picasso context and the launcher for the viewer activities, and
     * callbacks use it to get back onto the UI thread. The share, comment and fragment paths cast
     * it to FeedActivity, so those paths need the host to be one.
     */
    private FragmentActivity fragmentActivity;
    private List<Feed> feeds;
    /**
     * May be null. In that case reaching the last row starts no paging.
     */
    private OnPagingListener onPagingListener = null;
    /**
     * The width that images and pagers are scaled to. A value of zero makes adjustImageAspect fall
     * back to the image's own pixel size.
     */
    private int widthOfFeedView;
    /**
     * Menu labels are read once here. The Twitter menu later finds the chosen action by comparing
     * against these same strings.
     */
    private String DELETE;
    private String DOWNLOAD;

    /**
     * widthOfFeed is the full row width in pixels. The adapter keeps 40 less than that as the
     * usable image width.
     */
    public FeedAdapter(FragmentActivity fragmentActivity, List<Feed> feeds, OnPagingListener onPagingListener, int widthOfFeed)
    {
        this.fragmentActivity = fragmentActivity;
        this.feeds = feeds;
        this.onPagingListener = onPagingListener;
        this.widthOfFeedView = widthOfFeed;
        // For example, a row width of 1080 is stored as 1040. A row width of exactly 40 is stored
        // as zero, which selects the natural-size branch of adjustImageAspect.
        this.widthOfFeedView = widthOfFeedView - 40;
        DELETE = fragmentActivity.getResources().getString(R.string.str_delete);
        DOWNLOAD = fragmentActivity.getResources().getString(R.string.str_download);

    }

    /**
     * Looks up every child view of the row once, when the holder is created. The holder has a
     * field for every control that any source might use. Binding only toggles their visibility and
     * content, so a field can hold state left by the previous feed shown in that row.
     */
    class ViewHolder extends RecyclerView.ViewHolder
    {
        private ImageView iv_profilePic;
        private TextView tv_username;
        private ImageView feedIdentityImageView;
        private ExpandableTextView statusMsgExpandableTextView;
        private TextView tv_duration;
        private ViewPager viewpager;
        private ImageView imageView;
        private LinearLayout fbLinearLayout;
        private LinearLayout instaLinearLayout;
        private LinearLayout twitterLinearLayout;
        private TextView fbLikeTextView;
        private TextView fbCommentTextView;
        private TextView fbShareTextView;
        private TextView instaLikeTextView;
        private TextView instaCommentTextView;
        private TextView twitterReplyTextView;
        private TextView twitterRetweetTextView;
        private TextView twitterFavTextView;
        private TextView retweetedStatusTextView;
        private ImageView ivMenu;
        private ImageView videoIconImageView;
        /**
         * The inflated row itself, kept alongside the child references.
         */
        public final View root;

        public ViewHolder(View root)
        {
            super(root);
            this.iv_profilePic = (ImageView) GenericView.findViewById(root, R.id.profilePicImageView);
            this.tv_username = (TextView) GenericView.findViewById(root, R.id.nameTextView);
            this.feedIdentityImageView = (ImageView) GenericView.findViewById(root, R.id.feedIdentityImageView);
            this.statusMsgExpandableTextView = (ExpandableTextView) GenericView.findViewById(root, R.id.statusMsgExpandableTextView);
            this.tv_duration = (TextView) GenericView.findViewById(root, R.id.timestampTextView);
            this.viewpager = (ViewPager) GenericView.findViewById(root, R.id.viewPager);
            this.imageView = (ImageView) GenericView.findViewById(root, R.id.imageView);
            this.fbLinearLayout = (LinearLayout) GenericView.findViewById(root, R.id.facebookLinearLayout);
            this.instaLinearLayout = (LinearLayout) GenericView.findViewById(root, R.id.instaLinearLayout);
            this.twitterLinearLayout = (LinearLayout) GenericView.findViewById(root, R.id.twitterLinearLayout);
            this.fbLikeTextView = (TextView) GenericView.findViewById(root, R.id.fbLikeTextView);
            this.fbCommentTextView = (TextView) GenericView.findViewById(root, R.id.fbCommentTextView);
            this.fbShareTextView = (TextView) GenericView.findViewById(root, R.id.fbShareTextView);
            this.instaLikeTextView = (TextView) GenericView.findViewById(root, R.id.instaLikeTextView);
            this.instaCommentTextView = (TextView) GenericView.findViewById(root, R.id.instaCommentTextView);
            this.twitterReplyTextView = (TextView) GenericView.findViewById(root, R.id.twitterReplyTextView);
            this.twitterRetweetTextView = (TextView) GenericView.findViewById(root, R.id.twitterRetweetTextView);
            this.twitterFavTextView = (TextView) GenericView.findViewById(root, R.id.twitterFavTextView);
            this.retweetedStatusTextView = (TextView) GenericView.findViewById(root, R.id.retweetedStatusTextView);
            this.ivMenu = (ImageView) GenericView.findViewById(root, R.id.iv_menu);
            this.videoIconImageView = (ImageView) GenericView.findViewById(root, R.id.videoIcon);
            this.root = root;
        }
    }

    /**
     * Every row inflates the same layout whatever viewType is. attachToRoot is false because
     * RecyclerView attaches the view itself.
     */
    @Override
    public FeedAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_feeds, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    /**
     * Order matters here. The pending Picasso target is cancelled first, the source-specific
     * binding runs next, the paging check follows, and the media click listener is attached last.
     * The listener closes over this bind's feed, which keeps a recycled row from opening another
     * post's media.
     */
    @Override
    public void onBindViewHolder(final FeedAdapter.ViewHolder holder, final int position)
    {
        // The same Feed object is changed later by the like, favorite and retweet handlers, so
        // those changes are still there when the row is bound again.
        final Feed feed = feeds.get(position);
        // A recycled holder may still be loading the picture of a Facebook post it showed before:
        // that load is cancelled, so its late bitmap cannot land in this row.
        Picasso.with(fragmentActivity).cancelRequest((Target) holder.imageView.getTag());
        // Each case sets the timestamp, avatar, retweet label, source icon and the visible action
        // bar before it delegates. The default case changes nothing, so an unknown type keeps
        // whatever the previous bind left.
        switch (feed.getFeedType())
        {
            case FACEBOOK:
                holder.tv_duration.setVisibility(View.VISIBLE);
                holder.tv_duration.setText(feed.getFormatedDate());
                holder.iv_profilePic.setVisibility(View.VISIBLE);
                // Only setTwitterView turns the retweet label back on. Every other source hides
                // it, so a recycled Twitter row does not show it.
                holder.retweetedStatusTextView.setVisibility(View.GONE);
                holder.feedIdentityImageView.setImageResource(R.drawable.ic_facebook_icon);
                holder.fbLinearLayout.setVisibility(View.VISIBLE);
                holder.instaLinearLayout.setVisibility(View.GONE);
                holder.twitterLinearLayout.setVisibility(View.GONE);
                setFBView(holder, feed, position);
                break;
            case TWITTER:
                holder.tv_duration.setVisibility(View.VISIBLE);
                holder.tv_duration.setText(feed.getFormatedDate());
                holder.iv_profilePic.setVisibility(View.VISIBLE);
                // Twitter hides the video icon here. Facebook and Instagram decide it inside their
                // own set*View methods, and YouTube always shows it.
                holder.videoIconImageView.setVisibility(View.GONE);
                holder.retweetedStatusTextView.setVisibility(View.GONE);
                holder.feedIdentityImageView.setImageResource(R.drawable.ic_twitter_icon);
                holder.fbLinearLayout.setVisibility(View.GONE);
                holder.instaLinearLayout.setVisibility(View.GONE);
                holder.twitterLinearLayout.setVisibility(View.VISIBLE);
                setTwitterView(position, holder, feed);
                break;
            case INSTAGRAM:
                holder.tv_duration.setVisibility(View.VISIBLE);
                holder.tv_duration.setText(feed.getFormatedDate());
                holder.iv_profilePic.setVisibility(View.VISIBLE);
                holder.retweetedStatusTextView.setVisibility(View.GONE);
                holder.feedIdentityImageView.setImageResource(R.drawable.ic_instagram_icon);
                holder.fbLinearLayout.setVisibility(View.GONE);
                holder.instaLinearLayout.setVisibility(View.VISIBLE);
                holder.twitterLinearLayout.setVisibility(View.GONE);
                setInstagramView(holder, feed);
                break;
            case YOUTUBE:
                // YouTube rows have no timestamp or avatar. The caption view is made visible here
                // because Instagram hides it and the holder may be recycled from an Instagram row.
                holder.tv_duration.setVisibility(View.GONE);
                holder.iv_profilePic.setVisibility(View.GONE);
                holder.videoIconImageView.setVisibility(View.VISIBLE);
                holder.retweetedStatusTextView.setVisibility(View.GONE);
                holder.statusMsgExpandableTextView.setVisibility(View.VISIBLE);
                holder.feedIdentityImageView.setImageResource(R.drawable.ic_youtube);
                holder.fbLinearLayout.setVisibility(View.GONE);
                holder.instaLinearLayout.setVisibility(View.GONE);
                holder.twitterLinearLayout.setVisibility(View.GONE);
                setYoutubeView(holder, feed);
                break;
            default:
                break;
        }
        // This runs on every bind of the last position, including rebinds caused by
        // notifyItemChanged. The listener may therefore be called more than once before the next
        // page arrives.
        if (position == getItemCount() - 1 && onPagingListener != null)
        {
            onPagingListener.onNextPage();
        }

        holder.imageView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                switch (feed.getFeedType())
                {
                    case FACEBOOK:
                        FBFeed fbFeed = (FBFeed) feed.getObject();
                        // A Facebook video plays its source URL in the video activity. Any other
                        // type opens the image viewer with the attachments or the single picture.
                        // If it has neither, the tap does nothing.
                        if (fbFeed.getType().equalsIgnoreCase("video"))
                        {
                            Intent intent = new Intent(fragmentActivity, VideoViewActivity.class);
                            intent.putExtra("key_video_url", fbFeed.getSource());
                            fragmentActivity.startActivity(intent);
                        }
                        else
                        {
                            if (fbFeed.getAttachments() != null && !fbFeed.getAttachments().isEmpty())
                            {
                                // One attachment passes its URL unchanged. Several attachments are
                                // joined into a single comma-separated extra under the same key.
                                if (fbFeed.getAttachments().size() == 1)
                                {
                                    Intent intent = new Intent(fragmentActivity, ImageViewPagerActivity.class);
                                    intent.putExtra("key_images", fbFeed.getAttachments().get(0).getMedia().getSrc());
                                    fragmentActivity.startActivity(intent);
                                }
                                else
                                {
                                    List<String> urls = new ArrayList<String>();
                                    for (int i = 0; i < fbFeed.getAttachments().size(); i++)
                                    {
                                        urls.add(fbFeed.getAttachments().get(i).getMedia().getSrc());
                                    }
                                    Intent intent = new Intent(fragmentActivity, ImageViewPagerActivity.class);
                                    intent.putExtra("key_images", urls.toString().replace("[", "").replace("]", "").replace(" ", ""));
                                    fragmentActivity.startActivity(intent);
                                }
                            }
                            else if (fbFeed.getPicture() != null && !fbFeed.getPicture().isEmpty())
                            {

                                Intent intent = new Intent(fragmentActivity, ImageViewPagerActivity.class);
                                intent.putExtra("key_images", fbFeed.getPicture());
                                fragmentActivity.startActivity(intent);
                            }
                        }
                        break;
                    case TWITTER:
                        // A Twitter tap opens only the first media entity's URL, even when the
                        // tweet carries several.
                        Status status = (Status) feed.getObject();
                        MediaEntity[] media = status.getMediaEntities();
                        Intent intent = new Intent(fragmentActivity, ImageViewPagerActivity.class);
                        intent.putExtra("key_images", media[0].getMediaURL());
                        fragmentActivity.startActivity(intent);
                        break;
                    case INSTAGRAM:
                        InstaFeed instaFeed = (InstaFeed) feed.getObject();
                        // Both branches use the standard-resolution variant: the video URL for
                        // videos, otherwise the image URL.
                        if (instaFeed.getType().equalsIgnoreCase("video"))
                        {
                            Intent instavideo = new Intent(fragmentActivity, VideoViewActivity.class);
                            instavideo.putExtra("key_video_url", instaFeed.getVideos().getStandard_resolution().getUrl());
                            fragmentActivity.startActivity(instavideo);
                        }
                        else
                        {
                            Intent instaImage = new Intent(fragmentActivity, ImageViewPagerActivity.class);
                            instaImage.putExtra("key_images", instaFeed.getImages().getStandard_resolution().getUrl());
                            fragmentActivity.startActivity(instaImage);
                        }
                        break;
                    case YOUTUBE:
                        YoutubeFeed youtubeFeed = (YoutubeFeed) feed.getObject();
                        Intent youtubeIntent = new Intent(fragmentActivity, YoutubePlayerActivity.class);
                        // The whole YouTube feed is turned into JSON with the shared Gson instance
                        // and passed as a string extra. The player activity reads it back from
                        // EXTRA_VIDEO_DATA.
                        youtubeIntent.putExtra("EXTRA_VIDEO_DATA", HttpClientAndGsonHelper.getInstance().getGson().toJson(youtubeFeed));
                        fragmentActivity.startActivity(youtubeIntent);
                        break;
                }
            }
        });
    }

    /**
     * Reads the live list size. The paging check in onBindViewHolder and the removal in the delete
     * handler both rely on it changing as the list changes.
     */
    @Override
    public int getItemCount()
    {
        return feeds.size();
    }

    /**
     * Sets the view's size to keep the source aspect ratio at the adapter's width. The height is
     * widthOfFeedView * bHeight / bWidth in integer arithmetic. The new RelativeLayout params
     * replace whatever params the view had before.
     */
    private void adjustImageAspect(View view, int bWidth, int bHeight)
    {
        // Zero sizes are raised to 1 so the division below cannot divide by zero. A 0x0 image
        // therefore comes out square: 1040 * 1 / 1 = 1040.
        if (bHeight == 0)
        {
            bHeight = 1;
        }
        if (bWidth == 0)
        {
            bWidth = 1;
        }
        if (widthOfFeedView != 0)
        {
            // Multiplying before dividing keeps precision. For example, with a width of 1040 and
            // an 800x600 image, 1040 * 600 / 800 gives 780.
            int new_height = (widthOfFeedView * bHeight) / bWidth;
            RelativeLayout.LayoutParams layoutParams = new
                    RelativeLayout.LayoutParams(widthOfFeedView, new_height);
            view.setLayoutParams(layoutParams);
        }
        else
        {
            // When no usable width is known, the view is given the image's own pixel dimensions.
            RelativeLayout.LayoutParams layoutParams = new
                    RelativeLayout.LayoutParams(bWidth, bHeight);
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * Returns the index of the attachment whose media is tallest. Entries with null media or zero
     * height are skipped, and a tie keeps the earlier index. For heights 300, 500, 500 the result
     * is 1. If no entry qualifies, the result is 0.
     */
    private int getIndexOfLargeImage(List<FBAttachment> fbAttachments)
    {
        int heighestIndex = 0;
        int imageHeight = 0;
        for (int i = 0; i < fbAttachments.size(); i++)
        {
            if (fbAttachments.get(i).getMedia() != null && fbAttachments.get(i).getMedia().getHeight() != 0)
            {
                if (imageHeight < fbAttachments.get(i).getMedia().getHeight())
                {
                    heighestIndex = i;
                    imageHeight = fbAttachments.get(i).getMedia().getHeight();
                }
            }
        }
        return heighestIndex;
    }

    /**
     * Fills a Facebook row in this order: author, text, share count and handler, like and comment
     * counts, media, video icon, menu, and finally the like state and like handler. The click
     * handlers update fbFeed itself, so a later rebind shows the new counts and like state.
     */
    private void setFBView(final ViewHolder holder, final Feed feed, int position)
    {
        final FBFeed fbFeed = (FBFeed) feed.getObject();
        if (fbFeed.getFrom() != null)
        {
            // The avatar is built from the sender's id using the Graph API picture endpoint, so no
            // extra request is needed to find its URL.
            String profilePic = "https://graph.facebook.com/" + fbFeed.getFrom().getId() + "/picture";
            Picasso.with(fragmentActivity).load(profilePic).transform(new RoundedTransformation()).placeholder(R.drawable.ic_loading_small).into(holder.iv_profilePic);
            if (fbFeed.getFrom().getName() != null)
            {
                holder.tv_username.setText(fbFeed.getFrom().getName());
            }
            else
            {
                // Names are cleared explicitly so that a recycled row never shows the previous
                // author's name.
                holder.tv_username.setText("");
            }
        }
        else
        {
            holder.tv_username.setText("");
        }

        // The text is the message, then a newline and the description. The story is used only when
        // neither exists. "Hi" with description "Link" gives "Hi\nLink". A description alone gives
        // "\nLink", and because that is not empty the story is not used.
        String msg = "";

        if (fbFeed.getMessage() != null)
        {
            msg = fbFeed.getMessage();
        }
        if (fbFeed.getDescription() != null)
        {
            msg += "\n" + fbFeed.getDescription();
        }
        if (msg.isEmpty() && fbFeed.getStory() != null)
        {
            msg = fbFeed.getStory();
        }

        holder.statusMsgExpandableTextView.setVisibility(View.VISIBLE);
        holder.statusMsgExpandableTextView.setText(msg);

        // A share count of zero shows a blank label, not "0".
        if (fbFeed.getShares() != null && fbFeed.getShares().getCount() != 0)
        {
            holder.fbShareTextView.setText(String.valueOf(fbFeed.getShares().getCount()));
        }
        else
        {
            holder.fbShareTextView.setText("");
        }

        // Sharing prefers the post's own link and falls back to the link of its first action. With
        // neither, the tap does nothing.
        holder.fbShareTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (fbFeed.getLink() != null && !fbFeed.getLink().isEmpty())
                {
                    ((FeedActivity) fragmentActivity).shareFbPost(fbFeed.getLink());
                }
                else if (fbFeed.getActions() != null && !fbFeed.getActions().isEmpty() && fbFeed.getActions().get(0).getLink() != null && !fbFeed.getActions().get(0).getLink().isEmpty())
                {
                    ((FeedActivity) fragmentActivity).shareFbPost(fbFeed.getActions().get(0).getLink());
                }
            }
        });

        // The total count arrives as a string and is shown as it is. The like handlers below parse
        // it to add or subtract one.
        if (fbFeed.getLikes() != null && fbFeed.getLikes().getTotal_count() != null)
        {
            holder.fbLikeTextView.setText(fbFeed.getLikes().getTotal_count());
        }
        else
        {
            holder.fbLikeTextView.setText("");
        }

        // The comment screen can only open when the post has an object id. Without one, a tap
        // shows an apology toast.
        if (fbFeed.getComments() != null && fbFeed.getComments().getTotal_count() != null)
        {
            holder.fbCommentTextView.setText(fbFeed.getComments().getTotal_count());
            holder.fbCommentTextView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (fbFeed.getObject_id() != null)
                    {

                        // Pushes a CommentFragment for this post through the host activity's
                        // fragment navigation, titled with the comment string.
                        FragmentNavigationInfo newNavigationInfo = new FragmentNavigationInfo(new
                                CommentFragment(FeedType.FACEBOOK, fbFeed), Tab.SETTING_TAB, fragmentActivity.getResources().getString(R.string.str_comment),
                                View.VISIBLE, View.GONE, R.drawable.ic_back);

                        ((FeedActivity) fragmentActivity).addFragment(newNavigationInfo);
                    }
                    else
                    {
                        ToastHelper.displayInfo(fragmentActivity.getResources().getString(R.string.str_sorry_not_able_comment));
                    }
                }
            });
        }
        else
        {
            holder.fbCommentTextView.setText("");
            // Clearing the listener stops a recycled row from still opening comments for the post
            // it showed before.
            holder.fbCommentTextView.setOnClickListener(null);
        }

        // Media choice, in order: attachments (one image or a pager), then the picture field, then
        // no media at all, in which case the menu and video icon are hidden too.
        if (fbFeed.getAttachments() != null && !fbFeed.getAttachments().isEmpty())
        {
            // The download menu is offered only when the post has attachments.
            holder.ivMenu.setVisibility(View.VISIBLE);
            if (fbFeed.getAttachments().size() == 1)
            {
                holder.viewpager.setVisibility(View.GONE);
                holder.imageView.setVisibility(View.VISIBLE);
                // A single attachment is sized from the dimensions the API reports for its media
                // before loading, so the row does not jump in height when the bitmap arrives.
                adjustImageAspect(holder.imageView, fbFeed.getAttachments().get(0).getMedia().getWidth(), fbFeed.getAttachments().get(0).getMedia().getHeight());
                Picasso.with(fragmentActivity).load(fbFeed.getAttachments().get(0).getMedia().getSrc()).placeholder(R.drawable.ic_loading).into(holder.imageView);
            }
            else
            {
                holder.viewpager.setVisibility(View.VISIBLE);
                holder.imageView.setVisibility(View.GONE);
                // The pager is sized from the tallest attachment's aspect ratio.
                int largeImageIndex = getIndexOfLargeImage(fbFeed.getAttachments());
                adjustImageAspect(holder.viewpager, fbFeed.getAttachments().get(largeImageIndex).getMedia().getWidth(), fbFeed.getAttachments().get(largeImageIndex).getMedia().getHeight());
                // A new pager adapter is built on each bind and given the whole feed. It is told
                // to render Facebook attachments at the same width.
                ImageViewPagerAdapter adapter = new ImageViewPagerAdapter(fragmentActivity, FeedType.FACEBOOK, feed, widthOfFeedView);
                holder.viewpager.setAdapter(adapter);
            }
        }
        else
        {
            if (fbFeed.getPicture() != null && !fbFeed.getPicture().isEmpty())
            {
                holder.viewpager.setVisibility(View.GONE);
                holder.imageView.setVisibility(View.VISIBLE);
                // The picture field carries no dimensions. A Target is used so the view can be
                // sized from the decoded bitmap before the bitmap is shown. A failed load leaves
                // the placeholder in place. A load still running into this view for another row
                // is cancelled first.
                Picasso.with(fragmentActivity).cancelRequest(holder.imageView);
                Picasso.with(fragmentActivity).load(fbFeed.getPicture()).placeholder(R.drawable.ic_loading).into(new Target()
                {
                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable)
                    {
                        // Picasso holds a Target only weakly: the view keeps it while it loads.
                        holder.imageView.setTag(this);
                        holder.imageView.setImageDrawable(placeHolderDrawable);
                    }

                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
                    {
                        adjustImageAspect(holder.imageView, bitmap.getWidth(), bitmap.getHeight());
                        holder.imageView.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable)
                    {
                    }
                });
            }
            else
            {
                holder.viewpager.setVisibility(View.GONE);
                holder.imageView.setVisibility(View.GONE);
                holder.ivMenu.setVisibility(View.GONE);
                holder.videoIconImageView.setVisibility(View.GONE);
            }
        }
        // This runs after the media branches, so a video post is marked as a video even when its
        // media was hidden above.
        if (fbFeed.getType().equalsIgnoreCase("video"))
        {
            holder.videoIconImageView.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.videoIconImageView.setVisibility(View.GONE);
        }
        // The listener is attached only when the menu is visible. The download option passes the
        // whole feed to the DownloadManager singleton.
        if (holder.ivMenu.getVisibility() == View.VISIBLE)
        {
            holder.ivMenu.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    PopupMenu popup = new PopupMenu(fragmentActivity, holder.ivMenu);
                    popup.getMenu().add(0, 0, 0, DOWNLOAD);
                    popup.show();
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                    {
                        @Override
                        public boolean onMenuItemClick(MenuItem item)
                        {
                            DownloadManager.getInstance().addFeed(feed);
                            // Returning false reports the click as not fully handled, so the
                            // menu's default processing still takes place.
                            return false;
                        }
                    });
                }
            });
        }

        // A like state that is already cached on the feed is trusted, even when it was set by an
        // earlier tap. Only when nothing is cached is the likes list scanned.
        if (fbFeed.getIsLike() != null)
        {
            if (fbFeed.getIsLike())
            {
                holder.fbLikeTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fb_like_reverse_selector, 0, 0, 0);
            }
            else
            {
                holder.fbLikeTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fb_like_selector, 0, 0, 0);
            }
        }
        else
        {
            if (isLikeFbFeedByUser(fbFeed))
            {
                holder.fbLikeTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fb_like_reverse_selector, 0, 0, 0);
            }
            else
            {
                holder.fbLikeTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fb_like_selector, 0, 0, 0);
            }
        }

        // A tap chooses between liking and unliking from the cached flag: null or false sends
        // POST, true sends DELETE. On completion both the count and the icon flip. On error both
        // stay as they were, because the model is only changed in onComplete.
        holder.fbLikeTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (fbFeed.getObject_id() != null)
                {
                    RequestType requestType;

                    if (fbFeed.getIsLike() == null)
                    {
                        requestType = RequestType.POST;
                    }
                    else if (fbFeed.getIsLike())
                    {
                        requestType = RequestType.DELETE;
                    }
                    else
                    {
                        requestType = RequestType.POST;
                    }

                    Request request = new Request();
                    Bundle bundle = new Bundle();
                    // The same Graph API likes endpoint on the post's object id serves both
                    // directions. Only the HTTP method differs.
                    bundle.putString("URL", "https://graph.facebook.com/v2.2/" + fbFeed.getObject_id() + "/likes");
                    request.setBundle(bundle);

                    if (requestType == RequestType.POST)
                    {
                        request.setRequestCode(RequestCode.POST_FACEBOOK_LIKE);
                        FBUtility.getInstance().post(request, new RequestListener()
                        {
                            @Override
                            public void onRequestInit() {}

                            @Override
                            public void onException(Throwable error, RequestCode requestCode) {}

                            @Override
                            public void onComplete(RequestCode requestCode, Object object)
                            {
                                    // The count is kept as a string. A count of "12" becomes "13".
                                    // A missing or empty count, or a missing likes object, becomes
                                    // "1".
                                    fbFeed.setIsLike(true);
                                    if (fbFeed.getLikes() != null)
                                    {
                                        if (fbFeed.getLikes().getTotal_count() != null && !fbFeed.getLikes().getTotal_count().isEmpty())
                                        {
                                            int currentCount = Integer.parseInt(fbFeed.getLikes().getTotal_count());
                                            fbFeed.getLikes().setTotal_count(String.valueOf(currentCount + 1));
                                        }
                                        else
                                        {
                                            fbFeed.getLikes().setTotal_count("1");
                                        }
                                    }
                                    else
                                    {
                                        FBLikes likes = new FBLikes();
                                        likes.setTotal_count("1");
                                        fbFeed.setLikes(likes);
                                    }
                                    // The label is refreshed from the model rather than from the
                                    // local number, so model and view match even when a new
                                    // FBLikes object was just created.
                                    holder.fbLikeTextView.setText(fbFeed.getLikes().getTotal_count());
                                    holder.fbLikeTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fb_like_reverse_selector, 0, 0, 0);
                            }
                        });
                    }
                    else
                    {
                        request.setRequestCode(RequestCode.DELETE_FACEBOOK_LIKE);
                        FBUtility.getInstance().delete(request, new RequestListener()
                        {
                            @Override
                            public void onRequestInit() {}

                            @Override
                            public void onException(Throwable error, RequestCode requestCode) {}

                            @Override
                            public void onComplete(RequestCode requestCode, Object object)
                            {
                                    // This mirrors the POST branch. A count of "5" becomes "4",
                                    // and a missing or empty count becomes "0".
                                    fbFeed.setIsLike(false);
                                    if (fbFeed.getLikes() != null)
                                    {
                                        if (fbFeed.getLikes().getTotal_count() != null && !fbFeed.getLikes().getTotal_count().isEmpty())
                                        {
                                            int currentCount = Integer.parseInt(fbFeed.getLikes().getTotal_count());
                                            fbFeed.getLikes().setTotal_count(String.valueOf(currentCount - 1));
                                        }
                                        else
                                        {
                                            fbFeed.getLikes().setTotal_count("0");
                                        }
                                    }
                                    else
                                    {
                                        FBLikes likes = new FBLikes();
                                        likes.setTotal_count("0");
                                        fbFeed.setLikes(likes);
                                    }
                                    holder.fbLikeTextView.setText(fbFeed.getLikes().getTotal_count());
                                    holder.fbLikeTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fb_like_selector, 0, 0, 0);
                            }
                        });
                    }
                }
                else
                {
                    ToastHelper.displayInfo(fragmentActivity.getResources().getString(R.string.str_sorry_not_able_like));
                }
            }
        });
    }

    /**
     * Scans the likes that came with the post for the signed-in user's Facebook id, ignoring case.
     * Users not in that list count as not liking. The result is stored on the feed, so later binds
     * skip the scan.
     */
    private boolean isLikeFbFeedByUser(FBFeed feed)
    {
        boolean isLike = false;
        if (feed.getLikes() != null && feed.getLikes().getLikes() != null && !feed.getLikes().getLikes().isEmpty())
        {
            for (int i = 0; i < feed.getLikes().getLikes().size(); i++)
            {
                FBLike fbLike = feed.getLikes().getLikes().get(i);
                if (fbLike.getId().equalsIgnoreCase(User.getInstace().getFacebook_id()))
                {
                    isLike = true;
                    break;
                }
            }
        }
        feed.setIsLike(isLike);
        return isLike;
    }

    /**
     * Fills an Instagram row. The caption is always hidden and the pager is never used. The image
     * is sized from the standard-resolution dimensions, and the download menu is always shown.
     */
    private void setInstagramView(final ViewHolder holder, final Feed feed)
    {
        final InstaFeed instaFeed = (InstaFeed) feed.getObject();

        if (instaFeed.getUser() != null)
        {
            holder.tv_username.setText(instaFeed.getUser().getUsername());
            Picasso.with(fragmentActivity).load(instaFeed.getUser().getProfile_picture()).transform(new RoundedTransformation()).placeholder(R.drawable.ic_loading_small).into(holder.iv_profilePic);
        }
        holder.statusMsgExpandableTextView.setVisibility(View.GONE);

        if (instaFeed.getLikes() != null)
        {
            holder.instaLikeTextView.setText(String.valueOf(instaFeed.getLikes().getCount()));
        }
        else
        {
            holder.instaLikeTextView.setText("");
        }

        // The heart icon is decided by the user_has_liked flag sent with the post.
        if (instaFeed.isUser_has_liked())
        {
            holder.instaLikeTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.insta_favourite_reverse_selector, 0, 0, 0);
        }
        else
        {
            holder.instaLikeTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.insta_favourite_selector, 0, 0, 0);
        }

        holder.instaLikeTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The adapter does not pick like or unlike itself. It hands the feed to
                // InstaUtility.like. On completion the flag is flipped and the count moved by one
                // on the UI thread. A failed request changes nothing.
                InstaUtility.getInstance().like(instaFeed, new RequestListener()
                {
                    @Override
                    public void onRequestInit() {}

                    @Override
                    public void onException(Throwable error, RequestCode requestCode) {}

                    @Override
                    public void onComplete(RequestCode requestCode, Object object)
                    {
                        // The flag is flipped before the UI work is posted, so the runnable reads
                        // the new value. For example, false with 10 likes becomes true with 11.
                        instaFeed.setUser_has_liked(!instaFeed.isUser_has_liked());
                        fragmentActivity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (instaFeed.isUser_has_liked())
                                {
                                    holder.instaLikeTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.insta_favourite_reverse_selector, 0, 0, 0);
                                    int currentCount = instaFeed.getLikes().getCount() + 1;
                                    instaFeed.getLikes().setCount(currentCount);
                                }
                                else
                                {
                                    int currentCount = instaFeed.getLikes().getCount() - 1;
                                    instaFeed.getLikes().setCount(currentCount);
                                    holder.instaLikeTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.insta_favourite_selector, 0, 0, 0);
                                }
                                holder.instaLikeTextView.setText(String.valueOf(instaFeed.getLikes().getCount()));
                            }
                        });
                    }
                });
            }
        });

        // A missing comments object blanks the label and removes the listener, so a recycled row
        // cannot open another post's comments.
        if (instaFeed.getComments() != null)
        {
            holder.instaCommentTextView.setText(String.valueOf(instaFeed.getComments().getCount()));
            holder.instaCommentTextView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                    FragmentNavigationInfo newNavigationInfo = new FragmentNavigationInfo(new
                            CommentFragment(FeedType.INSTAGRAM, instaFeed), Tab.SETTING_TAB, fragmentActivity.getResources().getString(R.string.str_comment),
                            View.VISIBLE, View.GONE, R.drawable.ic_back);

                    ((FeedActivity) fragmentActivity).addFragment(newNavigationInfo);
                }
            });
        }
        else
        {
            holder.instaCommentTextView.setText("");
            holder.instaCommentTextView.setOnClickListener(null);
        }

        holder.viewpager.setVisibility(View.GONE);
        if (instaFeed.getImages() != null)
        {
            holder.imageView.setVisibility(View.VISIBLE);
            // Sizing uses the standard-resolution dimensions, the same variant that is loaded and
            // later opened on tap.
            adjustImageAspect(holder.imageView, instaFeed.getImages().getStandard_resolution().getWidth(), instaFeed.getImages().getStandard_resolution().getHeight());
            Picasso.with(fragmentActivity).load(instaFeed.getImages().getStandard_resolution().getUrl()).placeholder(R.drawable.ic_loading).into(holder.imageView);
        }
        else
        {
            holder.imageView.setVisibility(View.GONE);
        }
        // The video icon follows the post type even though only the still image is shown in the
        // row.
        if (instaFeed.getType().equalsIgnoreCase("video"))
        {
            holder.videoIconImageView.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.videoIconImageView.setVisibility(View.GONE);
        }
        holder.ivMenu.setVisibility(View.VISIBLE);
        holder.ivMenu.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                PopupMenu popup = new PopupMenu(fragmentActivity, holder.ivMenu);
                popup.getMenu().add(0, 0, 0, DOWNLOAD);
                popup.show();
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                {
                    @Override
                    public boolean onMenuItemClick(MenuItem item)
                    {
                        DownloadManager.getInstance().addFeed(feed);
                        return false;
                    }
                });
            }
        });
    }

    /**
     * Fills a Twitter row. position is captured so the favorite handler can rebind this row.
     * options collects the menu entries for this bind only, and the menu resolves a tapped item by
     * its index in options.
     */
    private void setTwitterView(final int position,final ViewHolder holder, final Feed feed)
    {
        final Status status = (Status) feed.getObject();
        final List<String> options = new ArrayList<>();
        // For a retweet, the row shows a "name retweeted" label and the original tweet's author,
        // avatar and favorite count. The text and retweet count are still read from the outer
        // status.
        if (status.isRetweet())
        {
            holder.retweetedStatusTextView.setVisibility(View.VISIBLE);
            Status Retweetedstatus = status.getRetweetedStatus();
            // The retweeter's display name is followed directly by the localized suffix string.
            holder.retweetedStatusTextView.setText(status.getUser().getName() + fragmentActivity.getResources().getString(R.string.str_retweeted));
            Picasso.with(fragmentActivity).load(Retweetedstatus.getUser().getOriginalProfileImageURL()).transform(new RoundedTransformation()).placeholder(R.drawable.ic_loading_small).into(holder.iv_profilePic);
            holder.tv_username.setText(Retweetedstatus.getUser().getName() + " @" + Retweetedstatus.getUser().getScreenName());
            holder.twitterFavTextView.setText(String.valueOf(Retweetedstatus.getFavoriteCount()));
        }
        else
        {
            holder.retweetedStatusTextView.setVisibility(View.GONE);
            Picasso.with(fragmentActivity).load(status.getUser().getOriginalProfileImageURL()).transform(new RoundedTransformation()).placeholder(R.drawable.ic_loading_small).into(holder.iv_profilePic);
            // The name label uses the form "Display Name @screenname".
            holder.tv_username.setText(status.getUser().getName() + " @" + status.getUser().getScreenName());
            holder.twitterFavTextView.setText(String.valueOf(status.getFavoriteCount()));
        }

        holder.statusMsgExpandableTextView.setVisibility(View.VISIBLE);
        holder.statusMsgExpandableTextView.setText(status.getText());
        // The retweet count always comes from the outer status, for retweets too.
        holder.twitterRetweetTextView.setText(String.valueOf(status.getRetweetCount()));

        // The favorite icon reflects whether the signed-in user has favorited this status.
        if (status.isFavorited())
        {
            holder.twitterFavTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.twitter_favourite_reverse_selector, 0, 0, 0);
        }
        else
        {
            holder.twitterFavTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.twitter_favourite_selector, 0, 0, 0);
        }

        // A user cannot retweet their own tweet, so the control is disabled and shows the disabled
        // drawable. The click listener below is still attached, and setOnClickListener makes the
        // view clickable again, so the flag is set once more after it.
        if (status.getUser().getId() == TwitterUtility.getInstance().getLoginUserId())
        {
            holder.twitterRetweetTextView.setClickable(false);
            holder.twitterRetweetTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_retwitt_disable, 0, 0, 0);
        }
        else
        {
            holder.twitterRetweetTextView.setClickable(true);
            if (status.isRetweeted())
            {
                holder.twitterRetweetTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.twitter_retweet_reverse_selector, 0, 0, 0);
            }
            else
            {
                holder.twitterRetweetTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.twitter_retweet_selector, 0, 0, 0);
            }
        }

        holder.twitterRetweetTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // A tap only retweets. An already retweeted status does nothing here, because no
                // un-retweet request is sent. The feed's status is read, as a retweet replaces it.
                if (!((Status) feed.getObject()).isRetweeted())
                {
                    TwitterUtility.getInstance().retweetStatus(status.getId(), RequestCode.RETWEET_STATUS,
                            new RequestListener()
                            {
                                @Override
                                public void onRequestInit() {

                                }

                                @Override
                                public void onException(Throwable error, RequestCode requestCode) {

                                }

                                @Override
                                public void onComplete(RequestCode requestCode, final Object object) {
                                    if (object != null)
                                    {
                                        fragmentActivity.runOnUiThread(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                holder.twitterRetweetTextView.setText(String.valueOf(status.getRetweetCount()+1));
                                                holder.twitterRetweetTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.twitter_retweet_reverse_selector, 0, 0, 0);
                                                // The returned object replaces the Status in the
                                                // feed, so the next bind and the next tap see the
                                                // server's state. The text shown is the old
                                                // retweet count plus one.
                                                feed.setObject(object);
                                            }
                                        });
                                    }
                                }
                            });
                }
            }
        });
        holder.twitterRetweetTextView.setClickable(status.getUser().getId() != TwitterUtility.getInstance().getLoginUserId());

        // The status captured at bind time and the CREATE_FAVORITE code are passed on, and the
        // utility decides whether to favorite or unfavorite. The returned status sets the count
        // and icon, replaces the feed's object, and the row is rebound.
        holder.twitterFavTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                TwitterUtility.getInstance().createFavoriteOrDestroyFavorite(status, RequestCode.CREATE_FAVORITE,
                        new RequestListener()
                        {
                            @Override
                            public void onRequestInit() {}

                            @Override
                            public void onException(Throwable error, RequestCode requestCode) {}

                            @Override
                            public void onComplete(RequestCode requestCode, final Object object)
                            {
                                if (object != null)
                                {
                                    fragmentActivity.runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            Status newStatus  = (Status)object;
                                            // For a retweet the favorite count is read from the
                                            // original tweet, as it is at bind time, so the number
                                            // stays consistent after a rebind.
                                            if (newStatus.isRetweet())
                                            {
                                                Status Retweetedstatus = newStatus.getRetweetedStatus();
                                                holder.twitterFavTextView.setText(String.valueOf(Retweetedstatus.getFavoriteCount()));
                                            }
                                            else
                                            {
                                                holder.twitterFavTextView.setText(String.valueOf(newStatus.getFavoriteCount()));
                                            }
                                            if (newStatus.isFavorited())
                                            {
                                                holder.twitterFavTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.twitter_favourite_reverse_selector, 0, 0, 0);
                                            }
                                            else
                                            {
                                                holder.twitterFavTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.twitter_favourite_selector, 0, 0, 0);
                                            }
                                            // Replacing the object means the rebind below, and
                                            // every later tap, works from the server's new status
                                            // instead of the one captured at bind time.
                                            feed.setObject(newStatus);
                                            // Uses the position captured when this row was last
                                            // bound.
                                            notifyItemChanged(position);
                                        }
                                    });
                                }
                            }
                        }
                );
            }
        });

        // Replies open the comment screen for this status through the host activity.
        holder.twitterReplyTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FragmentNavigationInfo newNavigationInfo = new FragmentNavigationInfo(new
                        CommentFragment(FeedType.TWITTER, status), Tab.SETTING_TAB, fragmentActivity.getResources().getString(R.string.str_comment),
                        View.VISIBLE, View.GONE, R.drawable.ic_back);

                ((FeedActivity) fragmentActivity).addFragment(newNavigationInfo);
            }
        });

        // Only the signed-in user's own tweets can be deleted. DELETE is therefore added first and
        // ends up as item 0 when present.
        if (status.getUser().getId() == TwitterUtility.getInstance().getLoginUserId())
        {
            options.add(DELETE);
        }
        MediaEntity[] media = status.getMediaEntities();

        // Any media at all adds DOWNLOAD. One entity shows a sized single image, and several
        // entities show a pager.
        if (media != null && media.length >= 1)
        {
            options.add(DOWNLOAD);
            if (media.length == 1)
            {
                holder.viewpager.setVisibility(View.GONE);
                holder.imageView.setVisibility(View.VISIBLE);
                // The largest size variant gives the aspect ratio. When the sizes map yields
                // nothing, neither sizing nor loading happens.
                MediaEntity.Size largestSize = getLargestSizeOfTwitterImage(media[0].getSizes());
                if (largestSize != null)
                {
                    adjustImageAspect(holder.imageView, largestSize.getWidth(), largestSize.getHeight());
                    Picasso.with(fragmentActivity).load(media[0].getMediaURL()).placeholder(R.drawable.ic_loading).into(holder.imageView);
                }
            }
            else
            {
                holder.viewpager.setVisibility(View.VISIBLE);
                holder.imageView.setVisibility(View.GONE);
                // With several entities, the pager is sized from the largest size variant found
                // across all of them.
                MediaEntity.Size largestSize = getLargestSizeOfTwitterImageFromArray(media);
                adjustImageAspect(holder.viewpager, largestSize.getWidth(), largestSize.getHeight());
                ImageViewPagerAdapter adapter = new ImageViewPagerAdapter(fragmentActivity, FeedType.TWITTER, feed, widthOfFeedView);
                holder.viewpager.setAdapter(adapter);
            }

        }
        else
        {
            holder.viewpager.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.GONE);
        }
        // The menu button appears only when there is at least one option, so a tweet by someone
        // else with no media has no menu.
        if (!options.isEmpty())
        {
            holder.ivMenu.setVisibility(View.VISIBLE);
            holder.ivMenu.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(fragmentActivity, holder.ivMenu);
                    for (int optionIndex = 0; optionIndex < options.size(); optionIndex++)
                    {
                        // Each item's id equals its index. For example, the signed-in user's own
                        // tweet with media gives [DELETE, DOWNLOAD] with ids 0 and 1, and the
                        // click handler reads options.get(id) to get back the label.
                        popup.getMenu().add(optionIndex, optionIndex, optionIndex, options.get(optionIndex));
                    }
                    popup.show();
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                    {
                        @Override
                        public boolean onMenuItemClick(MenuItem item)
                        {
                            // The action is found by comparing labels, ignoring case, against the
                            // strings loaded in the constructor.
                            if (options.get(item.getItemId()).equalsIgnoreCase(DELETE))
                            {
                                TwitterUtility.getInstance().destroyTweet(status.getId(), RequestCode.DESTROY_TWEET,
                                        new RequestListener() {
                                    @Override
                                    public void onRequestInit() {

                                    }

                                    @Override
                                    public void onException(Throwable error, RequestCode requestCode) {

                                    }

                                    @Override
                                    public void onComplete(RequestCode requestCode, Object object) {
                                        if (object != null)
                                        {
                                            fragmentActivity.runOnUiThread(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    // The feed is removed by identity from the caller's
                                                    // list and the whole list is refreshed, because
                                                    // positions after it all shift by one.
                                                    feeds.remove(feed);
                                                    notifyDataSetChanged();
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                            else if (options.get(item.getItemId()).equalsIgnoreCase(DOWNLOAD))
                            {
                                DownloadManager.getInstance().addFeed(feed);
                            }
                            return false;
                        }
                    });
                }
            });
        }
        else
        {
            holder.ivMenu.setVisibility(View.GONE);
        }
    }

    /**
     * Fills a YouTube row with the channel name, the title and description, and the high-quality
     * thumbnail. Pager and menu are always hidden. Without a snippet, only the hidden media
     * changes and the name and text are left untouched.
     */
    private void setYoutubeView(final ViewHolder holder, final Feed feed)
    {
        final YoutubeFeed youtubeFeed = (YoutubeFeed) feed.getObject();
        holder.viewpager.setVisibility(View.GONE);
        holder.imageView.setVisibility(View.GONE);
        holder.ivMenu.setVisibility(View.GONE);

        if (youtubeFeed.getSnippet() != null)
        {
            holder.tv_username.setText(youtubeFeed.getSnippet().getChannelTitle());
            String titleAndMessage = youtubeFeed.getSnippet().getTitle() != null ? youtubeFeed.getSnippet().getTitle() : "";
            // A newline is added only between a non-empty title and the description, which gives
            // "Title\nDescription". An empty or missing title yields the description alone.
            if (!titleAndMessage.isEmpty())
            {
                titleAndMessage += "\n";
            }
            titleAndMessage += youtubeFeed.getSnippet().getDescription();
            holder.statusMsgExpandableTextView.setText(titleAndMessage);
            holder.imageView.setVisibility(View.VISIBLE);
            // The high thumbnail's reported dimensions set the view's size before the same
            // thumbnail's URL is loaded into it.
            adjustImageAspect(holder.imageView, youtubeFeed.getSnippet().getThumbnails().getHigh().getWidth(), youtubeFeed.getSnippet().getThumbnails().getHigh().getHeight());
            Picasso.with(fragmentActivity).load(youtubeFeed.getSnippet().getThumbnails().getHigh().getUrl()).placeholder(R.drawable.ic_loading).into(holder.imageView);
            holder.videoIconImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * "Largest" means the greatest width plus height. For example, 1024x1024 (2048) beats 1200x800
     * (2000). Ties keep the entry seen first, in the map's iteration order. A null or empty map
     * gives null.
     */
    private MediaEntity.Size getLargestSizeOfTwitterImage(Map<Integer,MediaEntity.Size> mediaSize)
    {
        // A size replaces the current one only when its width plus height is strictly greater,
        // which is what keeps the first of two tied entries.
        MediaEntity.Size largeSize = null;
        if (mediaSize != null)
        {
            for (Map.Entry<Integer, MediaEntity.Size> entry : mediaSize.entrySet())
            {
                MediaEntity.Size size = entry.getValue();
                if (largeSize == null)
                {
                    largeSize = size;
                }
                else if (largeSize.getWidth()+largeSize.getHeight() < size.getWidth()+size.getHeight())
                {
                    largeSize = size;
                }
            }
        }
        return largeSize;
    }

    /**
     * Applies the same width-plus-height rule across the size maps of every entity and returns the
     * single largest. For example, a best of 1024x768 (1792) in one entity and 2048x1536 (3584) in
     * another gives the second. If no entity has sizes, the result is null.
     */
    private MediaEntity.Size getLargestSizeOfTwitterImageFromArray(MediaEntity[]  media)
    {
        MediaEntity.Size largeSize = null;
        for (int i=0;i<media.length;i++)
        {
            Map<Integer,MediaEntity.Size> mediaSize = media[i].getSizes();
            // Entities without a sizes map are skipped, and the search continues with the next
            // entity.
            if (mediaSize != null)
            {
                for (Map.Entry<Integer, MediaEntity.Size> entry : mediaSize.entrySet())
                {
                    MediaEntity.Size size = entry.getValue();
                    if (largeSize == null)
                    {
                        largeSize = size;
                    }
                    else if (largeSize.getWidth()+largeSize.getHeight() < size.getWidth()+size.getHeight())
                    {
                        largeSize = size;
                    }
                }
            }
        }
        return largeSize;
    }
}
