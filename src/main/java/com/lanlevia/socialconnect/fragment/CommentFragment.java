/*
 * Shows and posts comments for one feed item from Facebook, Twitter or Instagram in a
 * RecyclerView. onActivityCreated casts the held item by its feed type, binds the adapter and,
 * when needed, starts a first load. Every network call is built as a Request with a code and a
 * Bundle and handed to the ResponseHandler singleton, which reports back through onRequestInit,
 * onComplete or onException. onComplete switches on the request code on the UI thread, merges
 * fetched or posted comments into the item's own lists or into twitterComments, then refreshes the
 * adapter. onNextPage, driven by the adapter's paging, loads further pages from the stored next
 * link or next query.
 */
package com.lanlevia.socialconnect.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanlevia.socialconnect.ApplicationSetting;
import com.lanlevia.socialconnect.R;
import com.lanlevia.socialconnect.activity.FeedActivity;
import com.lanlevia.socialconnect.adapter.CommentsAdapter;
import com.lanlevia.socialconnect.api.FeedType;
import com.lanlevia.socialconnect.api.Request;
import com.lanlevia.socialconnect.api.RequestCode;
import com.lanlevia.socialconnect.api.RequestType;
import com.lanlevia.socialconnect.api.ResponseHandler;
import com.lanlevia.socialconnect.facebook.FBComment;
import com.lanlevia.socialconnect.facebook.FBComments;
import com.lanlevia.socialconnect.facebook.FBFeed;
import com.lanlevia.socialconnect.facebook.FBFrom;
import com.lanlevia.socialconnect.instagram.InstaComment;
import com.lanlevia.socialconnect.instagram.InstaFeed;
import com.lanlevia.socialconnect.listener.OnPagingListener;
import com.lanlevia.socialconnect.listener.RequestListener;
import com.lanlevia.socialconnect.model.User;
import com.lanlevia.socialconnect.twitter.TwitterComment;
import com.lanlevia.socialconnect.utility.GenericView;
import com.lanlevia.socialconnect.utility.ToastHelper;
import com.lanlevia.socialconnect.utility.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.Status;

/**
 * Acts as its own click, request and paging listener, so every callback lands on this instance and
 * reads the same item and request list.
 */
public class CommentFragment extends Fragment implements View.OnClickListener, RequestListener, OnPagingListener
{
	private FeedType feedType;
	/**
	 * The item being commented on; its runtime type must match feedType (FBFeed for FACEBOOK,
	 * Status for TWITTER, InstaFeed for INSTAGRAM), because each branch casts it without a check.
	 */
	private Object object;
	private FeedActivity fragmentActivity;
	private RecyclerView recycler;
	private RecyclerView.Adapter commentAdapter;
	private EditText mEdtComment;
	private ImageView imgSend;
	/**
	 * Queue handed to ResponseHandler; the send methods and the Instagram fetch clear it first,
	 * while the Facebook and Twitter fetches rely on onNextPage to clear it before paging.
	 */
	private List<Request> requests = new ArrayList<Request>();
	/**
	 * Stays null until the Twitter branch of onActivityCreated creates it, so Twitter paging and
	 * reply handling need that step to have run.
	 */
	private TwitterComment twitterComments = null;
	/**
	 * Tweet that replies attach to: for a retweet the original tweet's id, otherwise the shown
	 * tweet's own id.
	 */
	private long currentTweetId = 0;
	private InputMethodManager imm;
	private LinearLayoutManager mRecyclerViewLayoutManager;
	private RelativeLayout commentLayout;

	// The system makes a fragment again through this one after a rotation or a restore.
	public CommentFragment()
	{
	}

	/**
	 * feedType and object are set only here, so a fragment made through the empty constructor has
	 * neither.
	 */
	public CommentFragment(FeedType feedType, Object object)
	{
		this.feedType = feedType;
		this.object = object;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_comment, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The host must be a FeedActivity, since the request callbacks use its progress dialog
		// methods.
		fragmentActivity = (FeedActivity) getActivity();
		imm = (InputMethodManager) fragmentActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		mEdtComment = (EditText) GenericView.findViewById(getView(), R.id.et_edtComment);
		imgSend = (ImageView) GenericView.findViewById(getView(), R.id.iv_img_comment);
		imgSend.setOnClickListener(this);
		recycler = (RecyclerView) GenericView.findViewById(getView(), R.id.comment_recycler);

		commentLayout = (RelativeLayout) GenericView.findViewById(getView(), R.id.rlComment_footer);
		
		mRecyclerViewLayoutManager = new LinearLayoutManager(getActivity());
		recycler.setLayoutManager(mRecyclerViewLayoutManager);
		switch (feedType)
		{
			case FACEBOOK:
					// Comments already attached to the post are shown at once; otherwise the next
					// link and list are reset so getFacebookComments builds the first-page URL
					// rather than following an old next link.
					if (((FBFeed) object).getComments() != null && ((FBFeed) object).getComments().getComments() != null && !((FBFeed) object).getComments().getComments().isEmpty())
					{
						commentAdapter = new CommentsAdapter(fragmentActivity, this, feedType, object ,-1 ,-1);
						recycler.setAdapter(commentAdapter);
					}
					else
					{
						((FBFeed) object).getComments().setNext(null);
						((FBFeed) object).getComments().getComments().clear();
						commentAdapter = new CommentsAdapter(fragmentActivity, this, feedType, object,-1 ,-1);
						recycler.setAdapter(commentAdapter);
						getFacebookComments();
					}
					break;
			case TWITTER:
					// The field is prefilled with mentions: a retweet of a tweet by orig, made by
					// rt, gives "@orig @rt ", a plain tweet by orig gives "@orig ".
					if (((Status) object).isRetweet() && ((Status) object).getRetweetedStatus() != null)
					{
						currentTweetId = ((Status) object).getRetweetedStatus().getId();
						mEdtComment.setText("@"+((Status) object).getRetweetedStatus().getUser().getScreenName() + " @" + ((Status) object).getUser().getScreenName() + " ");
					}
					else
					{
						mEdtComment.setText("@"+((Status) object).getUser().getScreenName() + " ");	
						currentTweetId = ((Status) object).getId();
					}
					// Replies are fetched once per instance; a later onActivityCreated on the same
					// instance reuses the list already held.
					if (twitterComments == null)
					{
						twitterComments = new TwitterComment();
						getReplyOfTwitter();
					}
					commentAdapter = new CommentsAdapter(fragmentActivity, this, feedType, twitterComments, currentTweetId,((Status) object).getRetweetCount());
					recycler.setAdapter(commentAdapter);
					break;
			case INSTAGRAM:
					// The footer is hidden, so no comment can be sent here; the adapter is only
					// set once comments arrive in onComplete.
					commentLayout.setVisibility(View.GONE);
					getInstaComments();
	
	           default:
	                    break;
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.iv_img_comment:
					imm.hideSoftInputFromWindow(mEdtComment.getWindowToken(), 0);
					if (Utility.checkInternetAvailable(fragmentActivity))
					{
						switch (feedType)
						{
							case FACEBOOK:
									if (!mEdtComment.getText().toString().trim().isEmpty())
									{
										// The field stays disabled until onComplete re-enables it,
										// on success or failure.
										mEdtComment.setEnabled(false);
										FBFeed object = (FBFeed) this.object;
										String id = null;
										id = ((FBFeed) this.object).getObject_id();
										sendFacebookComment(id, mEdtComment.getText().toString().trim());
									}
									break;
							case TWITTER:
									if (!mEdtComment.getText().toString().trim().isEmpty())
									{
										mEdtComment.setEnabled(false);
										// Emptiness is judged on the trimmed text but the
										// untrimmed text is sent, so the prefilled mentions go as
										// shown.
										sendTwitterReply(mEdtComment.getText().toString(), currentTweetId);
									}
									break;
									
						        default:
						        	break;
						}
					}
		}
	}

	/**
	 * Queues one reply search; first call builds a fresh query, later calls continue from the next
	 * query stored by the last result.
	 */
	private void getReplyOfTwitter()
	{
		if (Utility.checkInternetAvailable(fragmentActivity))
		{
			Request request = new Request();
			request.setRequestCode(RequestCode.GET_TWEET_REPLY);
			request.setRequestFor(FeedType.TWITTER);
			request.setRequestType(RequestType.GET);

			Bundle bundle = new Bundle();
			if (twitterComments.getNextQuery() == null)
			{
				Query query;
				// Search text is a mention of the original author, so replies are found among
				// tweets naming them; filter later keeps only direct replies.
				if (((Status) object).isRetweet() && ((Status) object).getRetweetedStatus() != null)
				{
					query = new Query("@"+((Status) object).getRetweetedStatus().getUser().getScreenName());
				}
				else
				{
					query = new Query("@"+((Status) object).getUser().getScreenName());	
				}
				// Asks for up to 200 tweets per page, since most matches may be mentions that are
				// not replies to this tweet.
				query.setCount(200);
				bundle.putSerializable("key_query", query);
				request.setBundle(bundle);
				requests.add(request);
			}
			else
			{
				bundle.putSerializable("key_query", twitterComments.getNextQuery());
				request.setBundle(bundle);
				requests.add(request);
			}
			if (!requests.isEmpty())
			{
				ResponseHandler.getInstance().setRequestsQueue(requests, this);
			}
		}
	}

	@Override
	public void onRequestInit()
	{
		fragmentActivity.showProgressDialog();
	}

	@Override
	public void onComplete(final RequestCode requestCode, final Object object)
	{
		// The dialog is dismissed first, then view and adapter work runs through runOnUiThread, as
		// these callbacks may arrive off the UI thread.
		fragmentActivity.dismissProgressDialog();
		fragmentActivity.runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				switch (requestCode)
				{
					case GET_FACEBOOK_COMMENTS:
							FBComments fbComments = (FBComments) object;
							if (fbComments != null)
							{
								List<FBComment> oldComments = ((FBFeed) CommentFragment.this.object).getComments().getComments();
								List<FBComment> newComments = fbComments.getComments();

								// With no old comments the page is appended as is; otherwise each
								// new comment is added only if indexOf finds no equal one, so
								// equality is decided by FBComment's equals.
								if (oldComments == null || oldComments.isEmpty())
								{
									((FBFeed) CommentFragment.this.object).getComments().getComments().addAll(fbComments.getComments());
								}
								else if (newComments != null && !newComments.isEmpty())
								{
									for (int i = 0; i < newComments.size(); i++)
									{
										if (oldComments.indexOf(newComments.get(i)) == -1)
										{
											oldComments.add(newComments.get(i));
										}
									}
								}
								((FBFeed) CommentFragment.this.object).getComments().setNext(fbComments.getNext());
								commentAdapter.notifyDataSetChanged();
							}
							break;

					case POST_FACEBOOK_COMMENTS:
							if (object != null)
							{
								// Builds the comment locally from the returned id, the current
								// time in milliseconds, zero likes, the trimmed field text and the
								// signed-in user, instead of reloading the list.
								FBComment fbComment = new FBComment();
								fbComment.setCreated_time(Calendar.getInstance().getTimeInMillis());
								fbComment.setId((String) object);
								fbComment.setLike_count(0);
								fbComment.setMessage(CommentFragment.this.mEdtComment.getText().toString().trim());

								FBFrom from = new FBFrom();
								from.setId(User.getInstace().getFacebook_id());
								from.setName(ApplicationSetting.getInstance().getFacebookName());
								fbComment.setFrom(from);
								((FBFeed) CommentFragment.this.object).getComments().getComments().add(fbComment);
								// total_count must hold a decimal integer string, as parseInt
								// throws otherwise; "4" becomes "5".
								int totalComment = Integer.parseInt(((FBFeed) CommentFragment.this.object).getComments().getTotal_count());
								((FBFeed) CommentFragment.this.object).getComments().setTotal_count(String.valueOf(totalComment + 1));
								commentAdapter.notifyDataSetChanged();

								mEdtComment.setEnabled(true);
								// The field is cleared only after a successful post.
								mEdtComment.setText("");

							}
							else
							{
								// The post failed: the text stays and the field is given back.
								mEdtComment.setEnabled(true);
								ToastHelper.displayInfo(fragmentActivity.getResources().getString(R.string.str_upload_feed_on_facebook_not_successfully));
							}
							break;

					case GET_INSTAGRAM_COMMENTS:
							if (object != null)
							{
								// Fetched comments replace the item's list and a new adapter is
								// bound, which is the first adapter for Instagram.
								List<InstaComment> instaComments = (List<InstaComment>) object;
								((InstaFeed) CommentFragment.this.object).getComments().getData().clear();
								((InstaFeed) CommentFragment.this.object).getComments().getData().addAll(instaComments);
								commentAdapter = new CommentsAdapter(fragmentActivity, CommentFragment.this, feedType, CommentFragment.this.object,-1,-1);
								recycler.setAdapter(commentAdapter);
							}
							break;
							
					case GET_TWEET_REPLY:
							QueryResult queryResult = (QueryResult) object;
							if (queryResult != null)
							{
								// Adding result in list
								filter(queryResult.getTweets());

								// Next query and the more-pages flag are saved even when this page
								// gave no direct replies.
								twitterComments.setNextQuery(queryResult.nextQuery());
								twitterComments.setRequireToLoadMore(queryResult.hasNext());

								// Any kept reply ends the loop here; with none, further pages are
								// fetched one after another while more remain and the fragment is
								// visible, and an empty list is shown once pages run out.
								if (!twitterComments.getTweets().isEmpty())
								{
									commentAdapter.notifyDataSetChanged();
									return;
								}
								if (twitterComments.isRequireToLoadMore())
								{
									if (isVisible())
									{
										getReplyOfTwitter();
									}
								}
								else
								{
									commentAdapter.notifyDataSetChanged();

								}
							}
							break;

					case POST_TWITTER_REPLY:
							if (object != null)
							{
								Status status = (Status) object;
								// The posted reply is appended and the mention prefill restored
								// for the next reply.
								twitterComments.addTweets(status);
								commentAdapter.notifyDataSetChanged();
								mEdtComment.setEnabled(true);
								if (((Status) CommentFragment.this.object).isRetweet() && ((Status) CommentFragment.this.object).getRetweetedStatus() != null)
								{
									mEdtComment.setText("@"+((Status) CommentFragment.this.object).getRetweetedStatus().getUser().getScreenName() + " @" + ((Status) CommentFragment.this.object).getUser().getScreenName() + " ");
								}
								else
								{
									mEdtComment.setText("@"+((Status) CommentFragment.this.object).getUser().getScreenName() + " ");
								}

							}
							else
							{
								mEdtComment.setEnabled(true);
								ToastHelper.displayInfo(fragmentActivity.getResources().getString(R.string.str_upload_tweet_on_twitter_not_successfully));
							}
							break;
							
					default:
							break;
				}
			}
		});
	}

	@Override
	public void onException(Throwable error, RequestCode requestCode)
	{

		// Only the dialog is dismissed; fields and lists are left as they were.
		fragmentActivity.dismissProgressDialog();
	}

	/**
	 * Keeps tweets whose in-reply-to id equals the original tweet's id; for a retweet of tweet 100
	 * by its author, a reply to 100 is kept and a mere mention is dropped.
	 */
	private void filter(List<Status> allStatus)
	{
		long commentId;
		if (((Status) object).isRetweet() && ((Status) object).getRetweetedStatus() != null)
		{
			commentId = ((Status) object).getRetweetedStatus().getId();
		}
		else
		{
			commentId = ((Status) object).getId();
		}
		for (int i = 0; i < allStatus.size(); i++)
		{
			if (allStatus.get(i).getInReplyToStatusId() == commentId)
			{
				twitterComments.addTweets(allStatus.get(i));
			}
		}
	}

	@Override
	public void onNextPage()
	{
		// Loads nothing while the activity reports its progress bar visible, so a scroll during a
		// pending load does not queue another.
		if (!fragmentActivity.isProgressbarVisible())
		{
			requests.clear();
			switch(feedType){
			case FACEBOOK:	
				// Facebook pages continue only while a non-empty next link is stored.
				if (((FBFeed) object).getComments().getNext() != null && !((FBFeed) object).getComments().getNext().isEmpty())
					getFacebookComments();
				
				break;
			case TWITTER:
				if (twitterComments.isRequireToLoadMore()){
					getReplyOfTwitter();
				}
				
				break;
			 default:
        	 	break;
			
			}
			
			
		}
	}

	/**
	 * Follows the stored next link when there is one, otherwise builds the first-page Graph API
	 * URL for the post's object id with the user's token, ordered chronologically.
	 */
	private void getFacebookComments()
	{
		if (Utility.checkInternetAvailable(fragmentActivity))
		{
			Request request = new Request();
			request.setRequestCode(RequestCode.GET_FACEBOOK_COMMENTS);
			request.setRequestFor(FeedType.FACEBOOK);
			request.setRequestType(RequestType.GET);

			String uri = null;
			Bundle bundle = new Bundle();
			if (((FBFeed) object).getComments().getNext() != null)
			{
				bundle.putString("URL", ((FBFeed) object).getComments().getNext());
			}
			else
			{
				uri = "https://graph.facebook.com/v2.2/" + ((FBFeed) object).getObject_id() + "/comments?access_token=" + User.getInstace().getFacebook_token() + "&order=chronological";

				bundle.putString("URL", uri);
			}
			request.setBundle(bundle);
			requests.add(request);
			ResponseHandler.getInstance().setRequestsQueue(requests, this);
		}
	}

	private void sendFacebookComment(String id, String message)
	{
		// Clearing drops any leftover fetch request, so the queue holds only this post.
		requests.clear();
		Request request = new Request();
		request.setRequestCode(RequestCode.POST_FACEBOOK_COMMENTS);
		request.setRequestFor(FeedType.FACEBOOK);
		request.setRequestType(RequestType.POST);

		Bundle bundle = new Bundle();
		bundle.putString("key_message", message);
		String uri = "https://graph.facebook.com/v2.2/" + id + "/comments";

		bundle.putString("URL", uri);
		request.setBundle(bundle);
		requests.add(request);

		ResponseHandler.getInstance().setRequestsQueue(requests, this);
	}

	private void sendTwitterReply(String message, long currentTweetId)
	{
		requests.clear();
		Request request = new Request();
		request.setRequestCode(RequestCode.POST_TWITTER_REPLY);
		request.setRequestFor(FeedType.TWITTER);
		request.setRequestType(RequestType.POST);

		Bundle bundle = new Bundle();
		bundle.putString("key_message", message);
		// The tweet id is sent with the message so the reply is attached to currentTweetId.
		bundle.putLong("key_id", currentTweetId);
		request.setBundle(bundle);
		requests.add(request);
		ResponseHandler.getInstance().setRequestsQueue(requests, this);
	}

	/**
	 * Queues a comment post for an Instagram media item, passing the text and the media id under
	 * their own bundle keys.
	 */
	private void sendInstagramComment(String message, String mediaId)
	{
		requests.clear();
		Request request = new Request();
		request.setRequestCode(RequestCode.POST_INSTAGRAM_COMMENT);
		request.setRequestFor(FeedType.INSTAGRAM);
		request.setRequestType(RequestType.POST);

		Bundle bundle = new Bundle();
		bundle.putString("text", message);
		bundle.putString("media_id", mediaId);

		request.setBundle(bundle);
		requests.add(request);
		ResponseHandler.getInstance().setRequestsQueue(requests, this);
	}

	private void getInstaComments()
	{
		if (Utility.checkInternetAvailable(fragmentActivity))
		{
			requests.clear();
			Request request = new Request();
			request.setRequestCode(RequestCode.GET_INSTAGRAM_COMMENTS);
			request.setRequestFor(FeedType.INSTAGRAM);
			request.setRequestType(RequestType.GET);
			Bundle bundle = new Bundle();

			// The URL is built from the media item's id on each call, with no next-page state.
			bundle.putString("URL", "https://api.instagram.com/v1/media/" + ((InstaFeed) object).getId() + "/comments");

			request.setBundle(bundle);
			requests.add(request);
			ResponseHandler.getInstance().setRequestsQueue(requests, this);
		}
	}
	
	
}
