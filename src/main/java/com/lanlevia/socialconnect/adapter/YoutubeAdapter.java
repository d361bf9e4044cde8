/*
 * Shows YouTube videos as RecyclerView rows: a channel or video title, the published time, the
 * title with the description, and a thumbnail. Tapping the thumbnail opens YoutubePlayerActivity
 * with the video serialized to JSON. The list passed in is stored by reference and read on each
 * bind and count. Binding the last row asks the paging listener for more whenever one is set.
 * Thumbnails load through a Picasso Target stored as the image view's tag, which ties the cancel
 * at the start of onBindViewHolder to the load started further down.
 */
package com.lanlevia.socialconnect.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlevia.socialconnect.R;
import com.lanlevia.socialconnect.activity.YoutubePlayerActivity;
import com.lanlevia.socialconnect.api.HttpClientAndGsonHelper;
import com.lanlevia.socialconnect.listener.OnPagingListener;
import com.lanlevia.socialconnect.utility.ExpandableTextView;
import com.lanlevia.socialconnect.utility.GenericView;
import com.lanlevia.socialconnect.youtube.YoutubeFeed;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

public class YoutubeAdapter extends RecyclerView.Adapter<YoutubeAdapter.ViewHolder> {

    /**
     * Optional; null turns paging off.
     */
    private OnPagingListener onPagingListener = null;
    private List<YoutubeFeed> youtubeFeeds;
    private int widthOfFeedView;
    private FragmentActivity fragmentActivity;
    private Picasso picasso;

    public YoutubeAdapter(FragmentActivity fragmentActivity,List<YoutubeFeed> youtubeFeeds,OnPagingListener onPagingListener,int widthOfFeedView) {
        this.fragmentActivity = fragmentActivity;
        this.youtubeFeeds = youtubeFeeds;
        this.onPagingListener = onPagingListener;
        this.widthOfFeedView = widthOfFeedView;
        // The stored width is 40 pixels less than the one passed in, so thumbnails scale to that
        // narrower width.
        this.widthOfFeedView = this.widthOfFeedView - 40;
        // Every adapter uses the shared Picasso instance, so no adapter leaves its own threads and
        // cache behind.
        picasso = Picasso.with(fragmentActivity);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public YoutubeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.raw_youtube_feeds, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final YoutubeAdapter.ViewHolder holder, final int position) {
        // A recycled holder may still be loading the thumbnail of its previous row: that load is
        // cancelled, so its late bitmap cannot land in this row.
        picasso.cancelRequest((Target) holder.imageView.getTag());
        // Without a snippet the row is cleared, and the paging check below still runs.
        if(youtubeFeeds.get(position).getSnippet() != null){
            // The published timestamp string is shown as given, in the view with the timestamp id.
            holder.durationTextView.setText(youtubeFeeds.get(position).getSnippet().getPublishedAt());
            // The channel title wins when present and non-empty, then the video title; if neither
            // is set, this text view is left untouched on this bind.
            if(youtubeFeeds.get(position).getSnippet().getChannelTitle() != null && !youtubeFeeds.get(position).getSnippet().getChannelTitle().isEmpty()) {
                holder.channelTitleTextView.setText(youtubeFeeds.get(position).getSnippet().getChannelTitle());
            }else if(youtubeFeeds.get(position).getSnippet().getTitle() != null){
                holder.channelTitleTextView.setText(youtubeFeeds.get(position).getSnippet().getTitle());
            }
            // The newline is added only when there is a title, so "Intro" and "Desc" become
            // "Intro\nDesc". A missing title counts as empty.
            String titleAndMessage = youtubeFeeds.get(position).getSnippet().getTitle() != null ? youtubeFeeds.get(position).getSnippet().getTitle() : "";
            if(!titleAndMessage.isEmpty()){
                titleAndMessage += "\n";
            }
            // The description is appended after the optional title line.
            titleAndMessage += youtubeFeeds.get(position).getSnippet().getDescription();
            holder.statusMsgExpandableTextView.setText(titleAndMessage);
            String url = "";
            // Thumbnails are tried in the order standard, high, medium; only these three are
            // checked, and an empty url hides the image.
            if((youtubeFeeds.get(position).getSnippet().getThumbnails().getStandard() != null)){
                url = youtubeFeeds.get(position).getSnippet().getThumbnails().getStandard().getUrl();
            }else if((youtubeFeeds.get(position).getSnippet().getThumbnails().getHigh() != null)){
                url = youtubeFeeds.get(position).getSnippet().getThumbnails().getHigh().getUrl();
            }else if((youtubeFeeds.get(position).getSnippet().getThumbnails().getMedium() != null)){
                url = youtubeFeeds.get(position).getSnippet().getThumbnails().getMedium().getUrl();
            }
            if(!url.isEmpty()) {
                holder.imageView.setVisibility(View.VISIBLE);
                // Reserves a 4:3 box before the bitmap arrives, e.g. 640 passed to the constructor
                // becomes 600, giving a height of 600*360/480 = 450; onBitmapLoaded then resizes
                // to the real ratio.
                adjustImageAspect(holder.imageView, 480, 360);
                picasso.load(url)
                        .placeholder(R.drawable.ic_loading)
                        .noFade()
                        .into(new Target() {

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {
                                // Picasso holds a target only weakly: the view keeps it while it
                                // loads.
                                holder.imageView.setTag(this);
                                holder.imageView.setImageDrawable(placeHolderDrawable);
                            }

                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                                // Resizes to the loaded bitmap's own ratio, which may differ from
                                // the 4:3 guess.
                                adjustImageAspect(holder.imageView, bitmap.getWidth(), bitmap.getHeight());
                                holder.imageView.setImageBitmap(bitmap);
                            }

                            // On failure nothing changes, so the placeholder set in onPrepareLoad
                            // stays shown.
                            @Override
                            public void onBitmapFailed(Drawable errorDrawable) {
                            }
                        });
            }else{
                holder.imageView.setVisibility(View.GONE);
            }
            // The listener is replaced on every bind and captures the position this row was bound
            // at.
            holder.imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(fragmentActivity, YoutubePlayerActivity.class);
                    // The whole YoutubeFeed is passed through the intent as a JSON string made by
                    // the shared Gson instance.
                    intent.putExtra("EXTRA_VIDEO_DATA", HttpClientAndGsonHelper.getInstance().getGson().toJson((youtubeFeeds.get(position))));
                    fragmentActivity.startActivity(intent);
                }
            });

        }else{
            holder.channelTitleTextView.setText("");
            holder.statusMsgExpandableTextView.setText("");
            holder.durationTextView.setText("");
            holder.imageView.setVisibility(View.GONE);
        }
        // There is no next-page check here, so the listener is called again each time the last row
        // is rebound, for example after scrolling back to it.
        if (position == (getItemCount() - 1) && onPagingListener != null) {
            onPagingListener.onNextPage();
        }
    }

    @Override
    public int getItemCount() {
        return youtubeFeeds.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public final View root;

        /**
         * Shows the channel title or, failing that, the video title.
         */
        private TextView channelTitleTextView;
        private ExpandableTextView statusMsgExpandableTextView;
        private TextView durationTextView;
        private ImageView imageView;


        public ViewHolder(View root) {
            super(root);
            channelTitleTextView = GenericView.findViewById(root, R.id.channelTitleTextView);
            statusMsgExpandableTextView = GenericView.findViewById(root, R.id.statusMsgExpandableTextView);
            durationTextView = GenericView.findViewById(root, R.id.timestampTextView);
            imageView = GenericView.findViewById(root, R.id.imageView);
            this.root = root;
        }
    }


    private void adjustImageAspect(View view , int bWidth, int bHeight) {
        // Zero dimensions become 1 so the division below is defined, e.g. a 0x0 bitmap yields a
        // square box as wide as the feed width.
        if(bHeight == 0){
            bHeight = 1;
        }
        if(bWidth == 0){
            bWidth = 1;
        }
        if(widthOfFeedView != 0) {
            // Height follows the source ratio at the feed width, with integer division rounding
            // down.
            int new_height = (widthOfFeedView * bHeight) / bWidth;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(widthOfFeedView,new_height);
            view.setLayoutParams(layoutParams);
        }else{
            // Otherwise the view takes the source's own pixel size.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(bWidth,bHeight);
            view.setLayoutParams(layoutParams);
        }
    }
}
