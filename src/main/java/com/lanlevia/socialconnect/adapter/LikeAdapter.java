/*
 * Lists the people or posts attached to one feed item in a RecyclerView, reading one untyped
 * object whose real type depends on feedType: an FBFeed's likes for FACEBOOK, a list of Status for
 * TWITTER, and an InstaFeed's likes for INSTAGRAM. getItemCount and onBindViewHolder cast it the
 * same way. Each bind fills a name and a rounded profile picture, and the comment text shows only
 * for Twitter. When the last Facebook row is bound and the likes carry a non-empty next link, the
 * paging listener is asked for the next page.
 */
package com.lanlevia.socialconnect.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevia.socialconnect.R;
import com.lanlevia.socialconnect.api.FeedType;
import com.lanlevia.socialconnect.facebook.FBFeed;
import com.lanlevia.socialconnect.facebook.FBLike;
import com.lanlevia.socialconnect.instagram.InstaFeed;
import com.lanlevia.socialconnect.instagram.InstaLike;
import com.lanlevia.socialconnect.listener.OnPagingListener;
import com.lanlevia.socialconnect.utility.GenericView;
import com.lanlevia.socialconnect.utility.RoundedTransformation;
import com.squareup.picasso.Picasso;

import java.util.List;

import twitter4j.Status;

public class LikeAdapter extends RecyclerView.Adapter<LikeAdapter.ViewHolder> {

	/**
	 * Holds the data for the current feedType; if the two disagree, the first cast throws.
	 */
	private Object object;
	private FeedType feedType;
	private Context mContext;
	/**
	 * May be null, in which case no page requests are made.
	 */
	private OnPagingListener onPagingListener;


	public LikeAdapter(Context context,OnPagingListener onPagingListener,FeedType feedType, Object object) {
		this.mContext = context;
		this.feedType = feedType;
		this.object = object;
		this.onPagingListener = onPagingListener;
	}


	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.raw_like, parent, false);
		ViewHolder vh = new ViewHolder(v);
		return vh;
	}


	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		switch (feedType) {
		case FACEBOOK:
			// Visibility is set on every bind because holders are recycled, so a row that last
			// showed a Twitter comment would otherwise keep it visible.
			holder.commentTextView.setVisibility(View.GONE);
			setFacebookView(holder, ((FBFeed)object).getLikes().getLikes().get(position));
			break;
		case TWITTER:
			holder.commentTextView.setVisibility(View.VISIBLE);
			setTweeterView(holder,((List<Status>) object).get(position));
			break;
		case INSTAGRAM:
			holder.commentTextView.setVisibility(View.GONE);
			setInstagramView(holder, ((InstaFeed)object).getLikes().getData().get(position));
			break;
		}
		// Binding the final row triggers loading more, but only Facebook is checked for a next
		// link, so Twitter and Instagram rows never request another page.
		if (position == (getItemCount() - 1) && onPagingListener != null) {
			switch (feedType) {
			case FACEBOOK:
				if (((FBFeed) object).getLikes().getNext() != null
						&& !((FBFeed) object).getLikes().getNext().isEmpty()) {
					onPagingListener.onNextPage();
				}
				break;
			}
		}
	}


	@Override
	public int getItemCount() {
		int count = 0;
		// Any other feed type counts 0 rows.
		switch (feedType) {
		case FACEBOOK:
			count = ((FBFeed)object).getLikes().getLikes().size();
			break;
		case TWITTER:
			count = ((List<Status>) object).size();
			break;
		case INSTAGRAM:
			count = ((InstaFeed)object).getLikes().getData().size();
			break;
		}
		return count;
	}

	private void setInstagramView(ViewHolder holder,InstaLike instaLike){
		// The name falls back from full name to username to an empty string, so a recycled row
		// never keeps the previous person's name.
		if (instaLike.getFull_name() != null && !instaLike.getFull_name().isEmpty()) {
			holder.mTxtUsername.setText(instaLike.getFull_name());
		} else if (instaLike.getUsername() != null && !instaLike.getUsername().isEmpty()) {
			holder.mTxtUsername.setText(instaLike.getUsername());
		} else {
			holder.mTxtUsername.setText("");
		}
		Picasso.with(mContext).load(instaLike.getProfile_picture())
				.transform(new RoundedTransformation())
				.placeholder(R.drawable.ic_loading_small).into(holder.mImgProfile);
	}

	private void setFacebookView(ViewHolder holder,FBLike fbLike){
		holder.mTxtUsername.setText(fbLike.getName());
		// The picture URL is built from the liker's id on the Graph API picture endpoint rather
		// than read from a stored field.
		String profilePic = "https://graph.facebook.com/"+fbLike.getId()+"/picture";
		Picasso.with(mContext).load(profilePic)
				.transform(new RoundedTransformation())
				.placeholder(R.drawable.ic_loading_small).into(holder.mImgProfile);
	}

	private void setTweeterView(ViewHolder holder,Status status){
		holder.mTxtUsername.setText(status.getUser().getName());
		// Twitter rows show each status's text under its author's name.
		holder.commentTextView.setText(status.getText());
		Picasso.with(mContext).load(status.getUser().getOriginalProfileImageURL())
				.transform(new RoundedTransformation())
				.placeholder(R.drawable.ic_loading_small).into(holder.mImgProfile);
	}

	// Provide a reference to the views for each view item.
	// Complex data items may need more than one view per item, and you provide
	// access to all the views for a data item in a view holder.
	public class ViewHolder extends RecyclerView.ViewHolder {

		/**
		 * Keeps the inflated row view.
		 */
		public final View root;
		private TextView mTxtUsername;
		private ImageView mImgProfile;
		private TextView commentTextView;

		public ViewHolder(View root) {
			super(root);
			// The three child views are looked up once here, so binding does not search the view
			// tree for each row.
			mTxtUsername = GenericView.findViewById(root, R.id.tv_txtUsername);
			mImgProfile = GenericView.findViewById(root, R.id.iv_img_profilePic);
			commentTextView = GenericView.findViewById(root, R.id.tv_txtComment);
			this.root = root;
		}

	}
}
