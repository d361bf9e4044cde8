/*
 * Searches YouTube for the text typed by the user and shows the results in a paged list. A done
 * key on the keyboard or a swipe to refresh clears the list and the page token. getFeeds then
 * sends a request through YoutubeUtility, with this fragment as the listener. onComplete parses
 * the JSON reply on the UI thread, appends each item to youtubeFeeds, which the adapter was given,
 * and stores the next page token. onNextPage, the paging callback handed to the adapter, fetches
 * the following page only while a token remains.
 */
package com.lanlevia.socialconnect.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlevia.socialconnect.ApplicationSetting;
import com.lanlevia.socialconnect.R;
import com.lanlevia.socialconnect.activity.FeedActivity;
import com.lanlevia.socialconnect.adapter.YoutubeAdapter;
import com.lanlevia.socialconnect.api.FeedType;
import com.lanlevia.socialconnect.api.Request;
import com.lanlevia.socialconnect.api.RequestCode;
import com.lanlevia.socialconnect.api.RequestType;
import com.lanlevia.socialconnect.listener.OnPagingListener;
import com.lanlevia.socialconnect.listener.RequestListener;
import com.lanlevia.socialconnect.model.User;
import com.lanlevia.socialconnect.utility.Debug;
import com.lanlevia.socialconnect.utility.GenericView;
import com.lanlevia.socialconnect.utility.Utility;
import com.lanlevia.socialconnect.youtube.YoutubeContentDetails;
import com.lanlevia.socialconnect.youtube.YoutubeFeed;
import com.lanlevia.socialconnect.youtube.YoutubeRecommendation;
import com.lanlevia.socialconnect.youtube.YoutubeResourceId;
import com.lanlevia.socialconnect.youtube.YoutubeSnippet;
import com.lanlevia.socialconnect.youtube.YoutubeThumbnail;
import com.lanlevia.socialconnect.youtube.YoutubeThumbnails;
import com.lanlevia.socialconnect.youtube.YoutubeUtility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchYoutubeFragment extends Fragment implements RequestListener, OnPagingListener {

	private LinearLayoutManager mRecyclerViewLayoutManager;
	private RecyclerView mRecyclerView;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private YoutubeAdapter youtubeAdapter;
	private FeedActivity feedActivity;
	/**
	 * Stays 0 until the first global layout, then holds the list's pixel width, which is passed to
	 * the adapter.
	 */
	private int widthOfFeedView = 0;
	/**
	 * Passed to the adapter when it is built, and only ever cleared or appended to, never
	 * reassigned, so notifyDataSetChanged is enough after each change.
	 */
	private List<YoutubeFeed> youtubeFeeds;
	/**
	 * Holds the page token from the last reply, not a URL. Null means no search yet or the last
	 * page reached, and getFeeds then asks for the first page.
	 */
	private String nextUrl = null;
	private EditText searchEditText;
	private InputMethodManager inputMethodManager = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The cast requires the host to be a FeedActivity; any other host throws
		// ClassCastException here.
		feedActivity = (FeedActivity) getActivity();
		inputMethodManager = (InputMethodManager) feedActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		View view = inflater.inflate(R.layout.fragment_search_youtube, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View view = getView();
		mSwipeRefreshLayout = (SwipeRefreshLayout) GenericView.findViewById(view, R.id.swipeRefreshLayout);
		mRecyclerView = (RecyclerView) GenericView.findViewById(view, R.id.my_recycler_view);
		searchEditText = (EditText) GenericView.findViewById(view, R.id.searchEditText);
		mRecyclerViewLayoutManager = new LinearLayoutManager(getActivity());
		mRecyclerView.setLayoutManager(mRecyclerViewLayoutManager);
		
		ViewTreeObserver vto = mRecyclerView.getViewTreeObserver();
		// The field outlives the view, so results already loaded survive when the view is created
		// again for the same fragment instance.
		if (youtubeFeeds == null) {
			youtubeFeeds = new ArrayList<YoutubeFeed>();
		}
		// The adapter needs the measured list width, so it is created after the first layout pass
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			@SuppressLint("NewApi")
			public void onGlobalLayout() {
				// The width is read here rather than in onActivityCreated because it is 0 before
				// the first layout.
				widthOfFeedView = mRecyclerView.getWidth();
				ViewTreeObserver obs = mRecyclerView.getViewTreeObserver();
				// removeOnGlobalLayoutListener exists from API 16; older versions only have the
				// deprecated name. Removing the listener makes the adapter get built once, not on
				// every layout.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					obs.removeOnGlobalLayoutListener(this);
				} else {
					obs.removeGlobalOnLayoutListener(this);
				}
				youtubeAdapter = new YoutubeAdapter(getActivity(), youtubeFeeds, SearchYoutubeFragment.this, widthOfFeedView);
				mRecyclerView.setAdapter(youtubeAdapter);
			}
		});
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// A blank query skips the refresh entirely.
				if (!searchEditText.getText().toString().trim().isEmpty()) {
					nextUrl = null;
					// The first page comes again and replaces the results, as for a new search.
					youtubeFeeds.clear();
					youtubeAdapter.notifyDataSetChanged();
					// The swipe spinner stops at once, and progress for the request is left to the
					// activity's dialog.
					mSwipeRefreshLayout.setRefreshing(false);
					getFeeds();
				}
			}
			
		});
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Masking with IME_MASK_ACTION keeps only the action bits, so DONE matches even
				// when flag bits are set. True consumes the done key even for a blank query; other
				// actions return false and get default handling.
				if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE) {
					if (!searchEditText.getText().toString().trim().isEmpty()) {
						// Hidden only for a real search, so a blank query leaves the keyboard open
						// for typing.
						inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
						nextUrl = null;
						// Cleared before fetching so a new search replaces the previous results
						// instead of appending to them. The adapter hears of it at once, so the
						// list shows no rows that are gone.
						youtubeFeeds.clear();
						youtubeAdapter.notifyDataSetChanged();
						getFeeds();
					}
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestInit() {
		// getFeeds reads the same progress state to refuse a second request while this one runs.
		feedActivity.showProgressDialog();
	}
	
	@Override
	public void onComplete(RequestCode requestCode, final Object object) {
		// The callback may arrive off the main thread, so parsing and notifying happen on the UI
		// thread, where the adapter reads the list. A null result only dismisses the dialog. The
		// activity is the one kept from onCreateView: getActivity() is null once the user has left.
		feedActivity.dismissProgressDialog();
		if (object != null) {
			feedActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// The reply must be a String; any other type throws ClassCastException inside
					// the runnable.
					String response = (String) object;
					parseSearchResponse(response);
					// One notify covers both the items just appended and any clear done before the
					// request.
					youtubeAdapter.notifyDataSetChanged();
				}
			});

		}
	}

	@Override
	public void onException(Throwable error, RequestCode requestCode) {
		// The dialog shown in onRequestInit would otherwise stay and block every later search.
		feedActivity.dismissProgressDialog();
		// Stops a swipe spinner that might still be showing, so the user can swipe again.
		mSwipeRefreshLayout.setRefreshing(false);
	}

	private void getFeeds() {
		// While the progress bar shows, the call does nothing, so repeated done presses or page
		// requests do not stack.
		if (!feedActivity.isProgressbarVisible()) {
			boolean isNetworkAvailable = Utility.checkInternetAvailable(getActivity());
			// Without a network, a YouTube login or YouTube enabled in the settings, nothing is
			// sent and no message is shown.
			if (isNetworkAvailable && feedActivity.isYoutubeLogin() && ApplicationSetting.getInstance().isYoutubeSelected()) {
				// Both branches build the same search URL from the trimmed, URL-encoded query. For
				// example, " cat videos " becomes q=cat%20videos. order=date asks for the newest
				// results first.
				if (nextUrl == null) {
					Request request = new Request();
					request.setRequestCode(RequestCode.GET_HOME_ACTIVITY);
					request.setRequestFor(FeedType.YOUTUBE);
					request.setRequestType(RequestType.GET);
					Bundle bundle = new Bundle();
					bundle.putString("URL", "https://www.googleapis.com/youtube/v3/search?part=snippet&order=date&q="+Uri.encode(searchEditText.getText().toString().trim())+"&key=YOUR_API_KEY&access_token=" + User.getInstace().getYoutubeUserToken());
					request.setBundle(bundle);
					YoutubeUtility.getInstance().getResponse(request, this);
				}
				else {
					Request request = new Request();
					request.setRequestCode(RequestCode.GET_HOME_ACTIVITY);
					request.setRequestFor(FeedType.YOUTUBE);
					request.setRequestType(RequestType.GET);
					Bundle bundle = new Bundle();
					bundle.putString("URL", "https://www.googleapis.com/youtube/v3/search?part=snippet&order=date&q="+Uri.encode(searchEditText.getText().toString().trim())+"&key=YOUR_API_KEY&access_token=" + User.getInstace().getYoutubeUserToken());
					// The token goes in its own bundle entry, not in the URL string, and is the
					// only difference from the first-page request.
					bundle.putString("pageToken","" + nextUrl);
					Debug.trace("Search","Next Token : " +nextUrl);
					Debug.trace("Search","Next URL : " +nextUrl);
					request.setBundle(bundle);
					YoutubeUtility.getInstance().getResponse(request, this);
				}
				
			}
		}
	}
	
    @Override
    public void onNextPage() {
    	Debug.trace("Youtube","onNextPage");
        // With no token, there is no further page, so the call is ignored; this also blocks paging
        // before the first search has replied.
        if(nextUrl != null){
        	Debug.trace("Youtube","onNextPage 1 ");
        	getFeeds();
        }
    }
    private void parseSearchResponse(String response){
		try {
			JSONObject jsonObject = new JSONObject(response);
			// The last page carries no token: null then stops paging.
			nextUrl = jsonObject.has("nextPageToken") ? jsonObject.getString("nextPageToken") : null;
			if (jsonObject.has("items")) {
				JSONArray itemsJsonArray = jsonObject.getJSONArray("items");
				for (int itemIndex = 0; itemIndex < itemsJsonArray.length(); itemIndex++) {
					JSONObject itemJsonObject = itemsJsonArray.getJSONObject(itemIndex);
					YoutubeFeed youtubeFeed = new YoutubeFeed();
					// The result id is stored as contentDetails, recommendation, resourceId. For a
					// result without a videoId, such as a channel, that field stays unset.
					if (itemJsonObject.has("id")) {
						JSONObject idJsonObject = itemJsonObject.getJSONObject("id");
						YoutubeContentDetails youtubeContentDetails = new YoutubeContentDetails();
						YoutubeRecommendation recommendation = new YoutubeRecommendation();
						YoutubeResourceId resourceId = new YoutubeResourceId();
						if (idJsonObject.has("kind")) {
							resourceId.setKind(idJsonObject.getString("kind"));
						}
						if (idJsonObject.has("videoId")) {
							resourceId.setVideoId(idJsonObject.getString("videoId"));
						}
						recommendation.setResourceId(resourceId);
						youtubeContentDetails.setRecommendation(recommendation);
						youtubeFeed.setContentDetails(youtubeContentDetails);
					}
					// Only items with a snippet are added to the list. An item with an id but no
					// snippet is built and then dropped.
					if (itemJsonObject.has("snippet")) {
						YoutubeSnippet youtubeSnippet = new YoutubeSnippet();
						JSONObject snippetJsonObject = itemJsonObject.getJSONObject("snippet");
						if (snippetJsonObject.has("publishedAt")) {
							youtubeSnippet.setPublishedAt(snippetJsonObject.getString("publishedAt"));
						}
						if (snippetJsonObject.has("channelId")) {
							youtubeSnippet.setChannelId((snippetJsonObject.getString("channelId")));
						}
						if (snippetJsonObject.has("title")) {
							youtubeSnippet.setTitle(snippetJsonObject.getString("title"));
						}
						if (snippetJsonObject.has("description")) {
							youtubeSnippet.setDescription(snippetJsonObject.getString("description"));
						}
						if (snippetJsonObject.has("channelTitle")) {
							youtubeSnippet.setChannelTitle(snippetJsonObject.getString("channelTitle"));
						}
						if (snippetJsonObject.has("thumbnails")) {
							JSONObject thumbnailsJsonObject = snippetJsonObject.getJSONObject("thumbnails");
							YoutubeThumbnails youtubeThumbnails = new YoutubeThumbnails();
							// Of the thumbnail sizes, only medium and high are kept; any others
							// are ignored.
							if (thumbnailsJsonObject.has("medium")) {
								YoutubeThumbnail youtubeThumbnail = new YoutubeThumbnail();
								// A size entry with no url throws JSONException, which ends the
								// parse of the whole reply.
								youtubeThumbnail.setUrl(thumbnailsJsonObject.getJSONObject("medium").getString("url"));
								youtubeThumbnails.setMedium(youtubeThumbnail);
							}
							if (thumbnailsJsonObject.has("high")) {
								YoutubeThumbnail youtubeThumbnail = new YoutubeThumbnail();
								youtubeThumbnail.setUrl(thumbnailsJsonObject.getJSONObject("high").getString("url"));
								youtubeThumbnails.setHigh(youtubeThumbnail);
							}
							youtubeSnippet.setThumbnails(youtubeThumbnails);
						}
						youtubeFeed.setSnippet(youtubeSnippet);
						youtubeFeeds.add(youtubeFeed);
					}
				}
				Debug.trace("Search","Youtube Items Size : "+itemsJsonArray.length());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
}
