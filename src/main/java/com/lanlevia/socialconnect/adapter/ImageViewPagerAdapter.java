/*
 * Pages through the images of one feed item: Facebook attachments or Twitter media entities,
 * chosen by the feedType given to the constructor. getCount and instantiateItem both cast
 * feed.getObject() by feedType, so the object must be an FBFeed for FACEBOOK and a Status for
 * TWITTER. Any other type gives zero pages. Each page inflates an image view, sizes it to the
 * source's aspect ratio and loads it with Picasso; tapping it opens ImageViewPagerActivity with
 * every image URL of the item. No pager state is kept, since saveState returns null and
 * restoreState does nothing.
 */
package com.lanlevia.socialconnect.adapter;

import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanlevia.socialconnect.R;
import com.lanlevia.socialconnect.activity.ImageViewPagerActivity;
import com.lanlevia.socialconnect.api.Feed;
import com.lanlevia.socialconnect.api.FeedType;
import com.lanlevia.socialconnect.facebook.FBAttachment;
import com.lanlevia.socialconnect.facebook.FBFeed;
import com.lanlevia.socialconnect.utility.GenericView;
import com.squareup.picasso.Picasso;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import twitter4j.MediaEntity;
import twitter4j.MediaEntity.Size;
import twitter4j.Status;

public class ImageViewPagerAdapter extends PagerAdapter {

	private FragmentActivity fragmentActivity;
	private LayoutInflater inflater;
	private Feed feed;
	private FeedType feedType;
	/**
	 * Width that loaded images are scaled to; zero means each image keeps its own pixel size.
	 */
	private int widthOfFeedView;

	public ImageViewPagerAdapter(FragmentActivity fragmentActivity,
			FeedType feedType, Feed feed, int widthOfFeedView) {
		this.fragmentActivity = fragmentActivity;
		this.feedType = feedType;
		this.feed = feed;
		this.widthOfFeedView = widthOfFeedView;
		inflater = (LayoutInflater) fragmentActivity
				.getSystemService(FragmentActivity.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		int count = 0;
		// Feed types other than FACEBOOK and TWITTER leave count at 0, so the pager shows no
		// pages.
		switch (feedType) {
		case FACEBOOK:
			FBFeed fbFeed = (FBFeed) feed.getObject();
			count = fbFeed.getAttachments().size();
			break;
		case TWITTER:
			Status status = (Status) feed.getObject();
			count = status.getMediaEntities().length;
			break;
		}
		return count;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key object, so an identity check is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup collection, int position) {
		View view = inflater.inflate(R.layout.fragment_image, collection, false);
		ImageView imageView = GenericView.findViewById(view, R.id.imageView);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every tap builds the whole comma-separated list, not just the tapped image, e.g.
				// sources a, b and c become "a,b,c" with no trailing comma; the tapped position is
				// not passed on.
				String imageUrls = "";
				switch (feedType) {
				case FACEBOOK:
					FBFeed fbFeed = (FBFeed) feed.getObject();
					List<FBAttachment> attachments = fbFeed.getAttachments();
					for (int i = 0; i < attachments.size(); i++) {
						if (i == (attachments.size() - 1)) {
							imageUrls = imageUrls
									+ (attachments.get(i).getMedia().getSrc());
						} else {
							imageUrls = imageUrls
									+ (attachments.get(i).getMedia().getSrc())
									+ ",";
						}
					}
					Intent i = new Intent(fragmentActivity,
							ImageViewPagerActivity.class);
					i.putExtra("key_images", imageUrls);
					fragmentActivity.startActivity(i);
					break;
				case TWITTER:
					Status status = (Status) feed.getObject();
					MediaEntity[] urls = status.getMediaEntities();
					for (int j = 0; j < urls.length; j++) {
						if (j == (urls.length - 1)) {
							imageUrls = imageUrls + (urls[j].getMediaURL());
						} else {
							imageUrls = imageUrls + (urls[j].getMediaURL())
									+ ",";
						}
					}

					Intent k = new Intent(fragmentActivity,
							ImageViewPagerActivity.class);
					k.putExtra("key_images", imageUrls);
					fragmentActivity.startActivity(k);
					break;
				}
			}
		});

		switch (feedType) {
		case FACEBOOK:
			FBFeed fbFeed = (FBFeed) feed.getObject();
			// position indexes the same list that getCount measured, so it stays in range while
			// that list is unchanged.
			FBAttachment attachment = fbFeed.getAttachments().get(position);
			// An attachment without media or a source URL gets a page with no sizing and no image
			// load.
			if (attachment.getMedia() != null
					&& attachment.getMedia().getSrc() != null) {
				adjustImageAspect(imageView, attachment.getMedia().getWidth(),
						attachment.getMedia().getHeight());
				Picasso.with(fragmentActivity)
						.load(attachment.getMedia().getSrc())
						.placeholder(R.drawable.ic_loading)
						.into(imageView);
			}
			break;
		case TWITTER:
			Status status = (Status) feed.getObject();
			MediaEntity mEntity = status.getMediaEntities()[position];
			// The largest rendition only supplies the dimensions for the aspect ratio; the image
			// loaded is always the entity's media URL.
			Size largeSize = getLargestSizeOfTwitterImage(mEntity.getSizes());
			// With a null or empty sizes map largeSize is null and the page stays blank.
			if (largeSize != null) {
				adjustImageAspect(imageView, largeSize.getWidth(),
						largeSize.getHeight());
				Picasso.with(fragmentActivity).load(mEntity.getMediaURL())
						.placeholder(R.drawable.ic_loading)
						.into(imageView);
			}
			break;
		}
		// The same view is added to the container and returned as the key that destroyItem later
		// removes.
		collection.addView(view, 0);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup collection, int position, Object view) {
		collection.removeView((View) view);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(ViewGroup container) {
	}

	private void adjustImageAspect(ImageView imageView, int bWidth, int bHeight) {
		// Scales the height to keep the source ratio at the feed width, e.g. width 600 with a
		// 1200x800 source gives 600*800/1200 = 400; multiplying first keeps precision before
		// integer division rounds down.
		if (widthOfFeedView != 0) {
			int new_height = (widthOfFeedView * bHeight) / bWidth;
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					widthOfFeedView, new_height);
			imageView.setLayoutParams(layoutParams);
		} else {
			// With no feed width the image is laid out at the source's own pixel size.
			LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
					bWidth, bHeight);
			imageView.setLayoutParams(parms);
		}
	}

	// Picks the size with the largest width + height sum
	private Size getLargestSizeOfTwitterImage(Map<Integer, Size> mediaSize) {
		Size largeSize = null;
		if (mediaSize != null) {
			// Only the map values are compared; the keys are ignored.
			Iterator it = mediaSize.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry pairs = (Map.Entry) it.next();
				Size size = (Size) pairs.getValue();
				if (largeSize == null) {
					largeSize = size;
				} else {
					// The strict comparison keeps the first size reached on a tie, so iteration
					// order decides between equal sums.
					if ((largeSize.getWidth() + largeSize.getHeight()) < (size
							.getWidth() + size.getHeight())) {
						largeSize = size;
					}
				}
			}
		}
		// Returns null when the map is null or empty.
		return largeSize;
	}
}
