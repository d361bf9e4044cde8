/*
 * Shows one merged, pull-to-refresh list of posts from each of Facebook, Twitter, Instagram and
 * YouTube that the user is both logged into and has selected in ApplicationSetting. getFeeds
 * builds one Request per active service and queues the batch with ResponseHandler, giving this
 * fragment as the listener. Results come back through onComplete, which sorts each batch with
 * FeedComparator and either starts a new Page or appends to the current one while copying each
 * service's paging cursor. The shared page field holds both the gathered posts and the paging
 * state: null makes the next getFeeds a first load, and non-null makes it fetch the next page.
 * Refresh and a settings change set page back to null, while onNextPage, reached through the
 * adapter that receives this fragment as its paging listener, continues from the stored cursors.
 */
package com.lanlevia.socialconnect.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanlevia.socialconnect.ApplicationSetting;
import com.lanlevia.socialconnect.R;
import com.lanlevia.socialconnect.activity.FeedActivity;
import com.lanlevia.socialconnect.adapter.FeedAdapter;
import com.lanlevia.socialconnect.api.ApiList;
import com.lanlevia.socialconnect.api.FeedType;
import com.lanlevia.socialconnect.api.Page;
import com.lanlevia.socialconnect.api.Request;
import com.lanlevia.socialconnect.api.RequestCode;
import com.lanlevia.socialconnect.api.RequestType;
import com.lanlevia.socialconnect.api.ResponseHandler;
import com.lanlevia.socialconnect.comparator.FeedComparator;
import com.lanlevia.socialconnect.enums.Tab;
import com.lanlevia.socialconnect.listener.OnPagingListener;
import com.lanlevia.socialconnect.listener.RequestListener;
import com.lanlevia.socialconnect.model.FragmentNavigationInfo;
import com.lanlevia.socialconnect.model.User;
import com.lanlevia.socialconnect.utility.Debug;
import com.lanlevia.socialconnect.utility.GenericView;
import com.lanlevia.socialconnect.utility.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FeedFragment extends Fragment implements RequestListener, OnPagingListener {

    private FeedActivity feedActivity;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter feedAdapter;
    /**
     * Measured width of the RecyclerView, 0 until the first layout pass. Every FeedAdapter gets it
     * so images can be scaled to the feed width.
     */
    private int widthOfFeedView = 0;
    private ImageView postImageView;
    private LinearLayoutManager mRecyclerViewLayoutManager;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RelativeLayout emptyRelativeLayout;
    /**
     * Reused by each getFeeds call, which clears it first, so it only ever holds the requests of
     * the latest batch.
     */
    private List<Request> requests = new ArrayList<>();
    /**
     * Both the gathered posts and the per-service cursors. Null means nothing has loaded yet, so
     * the next getFeeds asks every service for its first page.
     */
    private Page page = null;
    /**
     * Set in onPause and used in onResume to scroll a rebuilt adapter back to where the user was.
     */
    private int lastVisiblePosition = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast throws ClassCastException if the fragment is shown by any other activity, since
        // every later step calls FeedActivity methods.
        feedActivity = (FeedActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_feed, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View view = getView();

        // Views are looked up here rather than in onCreateView, so every field below is set before
        // onResume first uses them.
        mSwipeRefreshLayout = (SwipeRefreshLayout) GenericView.findViewById(view, R.id.swipeRefreshLayout);
        mRecyclerView = (RecyclerView) GenericView.findViewById(view, R.id.my_recycler_view);
        postImageView = (ImageView) GenericView.findViewById(view, R.id.iv_post);
        emptyRelativeLayout = (RelativeLayout) GenericView.findViewById(view, R.id.emptyRelativeLayout);

        // use a linear layout manager
        mRecyclerViewLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mRecyclerViewLayoutManager);

        // get width of the feed view once it has been laid out
        ViewTreeObserver vto = mRecyclerView.getViewTreeObserver();
        // The width is still 0 before layout, so it is read in the first global layout callback.
        // Removing the listener right away keeps later layout passes from changing it.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @SuppressLint("NewApi")
            public void onGlobalLayout() {
                widthOfFeedView = mRecyclerView.getWidth();

                ViewTreeObserver obs = mRecyclerView.getViewTreeObserver();
                // removeOnGlobalLayoutListener exists only from API 16; older versions have just
                // the deprecated removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    obs.removeOnGlobalLayoutListener(this);
                } else {
                    obs.removeGlobalOnLayoutListener(this);
                }
            }
        });

        // Clearing page turns the next getFeeds into a full first-page reload. The spinner is
        // stopped at once because getFeeds shows the activity's progress dialog instead.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = null;
                mSwipeRefreshLayout.setRefreshing(false);
                getFeeds();
            }
        });

        postImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentNavigationInfo fragmentNavigationInfo = new FragmentNavigationInfo(new ComposeFragment(), Tab.COMPOSE_TAB, getResources().getString(R.string.str_write_post), View.VISIBLE, View.VISIBLE, R.drawable.ic_back);
                feedActivity.addFragment(fragmentNavigationInfo);
            }
        });

        // The right-hand button reads "search" only while YouTube is active; in every other case
        // it is hidden.
        if(feedActivity.isYoutubeLogin() && ApplicationSetting.getInstance().isYoutubeSelected()) {
            feedActivity.setRightButtonVisibility(View.VISIBLE);
            feedActivity.setRightButtonText(getResources().getString(R.string.search));
        }
        else
            feedActivity.setRightButtonVisibility(View.GONE);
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

        // When posts are already loaded, for example on returning from the compose screen, they
        // are shown again without a network call. A settings change instead forces a fresh load,
        // because the set of selected services may be different.
        if(page != null && page.getFeed() != null && !page.getFeed().isEmpty()) {
            if(feedActivity.isSettingChanged()){
                feedActivity.setIsSettingChanged(false);
                page = null;
                getFeeds();
            }
            else {
                emptyRelativeLayout.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
                postImageView.setVisibility(View.VISIBLE);

                // A new adapter is attached because the RecyclerView may be a new instance after
                // the view was rebuilt.
                feedAdapter = new FeedAdapter(getActivity(), page.getFeed(), this, widthOfFeedView);
                mRecyclerView.setAdapter(feedAdapter);
                mRecyclerViewLayoutManager.scrollToPosition(lastVisiblePosition);
            }
        }
        else
            getFeeds();
    }

    @Override
    public void onPause() {
        // Save position of first visible item
        lastVisiblePosition = mRecyclerViewLayoutManager.findFirstVisibleItemPosition();

        super.onPause();
    }

    @Override
    public void onRequestInit() {
        // Besides showing progress, the visible dialog works as the busy flag that getFeeds
        // checks, so only one batch is in flight at a time.
        feedActivity.showProgressDialog();
    }

    @Override
    public void onComplete(RequestCode requestCode, final Object object) {
        // Dismissed before the null check, so a null result still frees getFeeds for the next
        // call.
        feedActivity.dismissProgressDialog();

        if (object != null) {
            // The posts and adapter are changed on the main thread, so the list and its adapter
            // are only touched from the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Page currentPage = (Page) object;

                    // A null page means this is the first result after a fresh load or a refresh.
                    // It becomes the page and gets a new adapter. An empty first result still sets
                    // page but attaches no adapter; a later result attaches it.
                    if (page == null) {
                        page = currentPage;
                        if (page != null && page.getFeed() != null && !page.getFeed().isEmpty()) {
                            Collections.sort(page.getFeed(), new FeedComparator());

                            feedAdapter = new FeedAdapter(getActivity(), page.getFeed(), FeedFragment.this, widthOfFeedView);
                            mRecyclerView.setAdapter(feedAdapter);
                        }
                    } else {
                        // Each batch is sorted on its own and then appended, so the merged list is
                        // ordered within each page but older pages stay above newer ones.
                        if (currentPage.getFeed() != null && !currentPage.getFeed().isEmpty()) {
                            Collections.sort(currentPage.getFeed(), new FeedComparator());

                            page.addAllFeed(currentPage.getFeed());
                        }

                        // A cursor is copied only for services that are active. A null cursor
                        // copied here ends that service's paging, because getFeeds sends no
                        // request for it.
                        if(feedActivity.isInstagramLogin() && ApplicationSetting.getInstance().isInstagramSelected())
                            page.setPagination(currentPage.getPagination());

                        if(feedActivity.isFacebookLogin() &&  ApplicationSetting.getInstance().isFacebookSelected())
                            page.setPaging(currentPage.getPaging());

                        if(feedActivity.isYoutubeLogin() && ApplicationSetting.getInstance().isYoutubeSelected())
                            page.setYoutubePagination(currentPage.getYoutubePagination());

                        // The list has no adapter yet after an empty first result, or since its
                        // view was made again with the page still empty.
                        if (mRecyclerView.getAdapter() == null) {
                            feedAdapter = new FeedAdapter(getActivity(), page.getFeed(), FeedFragment.this, widthOfFeedView);
                            mRecyclerView.setAdapter(feedAdapter);
                        } else {
                            // The adapter already exists, so it is only told to redraw after the
                            // new batch has been appended.
                            feedAdapter.notifyDataSetChanged();
                        }
                    }

                    // Twitter is paged by number, not by a returned cursor. The count goes up once
                    // per result, the first one included, and getFeeds sends it as key_page. An
                    // empty Twitter answer comes as -1, which is kept and stops Twitter's paging.
                    if(feedActivity.isTwitterLogin() &&  ApplicationSetting.getInstance().isTwitterSelected() && page.getTwitterPageCount() != -1)
                        page.setTwitterPageCount(currentPage.getTwitterPageCount() == -1 ? -1 : page.getTwitterPageCount()+1);
                }
            });
        }
    }

    @Override
    public void onException(Throwable error, RequestCode requestCode) {
        // The dialog shown in onRequestInit would otherwise stay and block every later getFeeds.
        feedActivity.dismissProgressDialog();
        // Also stops the swipe spinner, so a failed load leaves no loading indicator on screen.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    private void getFeeds() {
        // Does nothing while a batch is still loading or when no connection is found. An
        // onNextPage call made during a load is therefore dropped, not queued.
        if (!feedActivity.isProgressbarVisible() && Utility.checkInternetAvailable(getActivity()))
        {
            requests.clear();

            if (feedActivity.isFacebookLogin() &&  ApplicationSetting.getInstance().isFacebookSelected())
            {
                // On a first load the URL is built from the encoded field list and the stored
                // token. Later loads follow the "next" URL from Facebook's paging, and when none
                // is present no Facebook request is sent.
                String facebookURL = null;
                if (page == null) {
                    try {
                        facebookURL = "https://graph.facebook.com/v2.2/me/feed?fields=" + URLEncoder.encode(ApiList.Facebook.GetFeed.getUrl(), "UTF-8") + "&access_token=" + User.getInstace().getFacebook_token();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else if (page.getPaging() != null)
                    facebookURL = page.getPaging().getNext();

                if (facebookURL != null)
                {
                    Request request = new Request();
                    request.setRequestCode(RequestCode.GET_FACEBOOK_FEED);
                    request.setRequestFor(FeedType.FACEBOOK);
                    request.setRequestType(RequestType.GET);

                    Bundle bundle = new Bundle();
                    bundle.putString("URL", facebookURL);
                    request.setBundle(bundle);

                    requests.add(request);
                }
            }

            if (feedActivity.isTwitterLogin() &&  ApplicationSetting.getInstance().isTwitterSelected())
            {
                // The first load always asks for page 1; later loads use the count kept up to date
                // by onComplete.
                int currentPageOfTwitter;
                if (page == null)
                    currentPageOfTwitter = 1;
                else
                    currentPageOfTwitter = page.getTwitterPageCount();

                /**
                 *   Condition for -1 means No more pages. So stop fetching from Twitter.
                 */

                if (currentPageOfTwitter != -1) {
                    Request request = new Request();
                    request.setRequestCode(RequestCode.GET_TWITTER_FEED);
                    request.setRequestFor(FeedType.TWITTER);
                    request.setRequestType(RequestType.GET);

                    Bundle bundle = new Bundle();
                    bundle.putInt("key_page", currentPageOfTwitter);
                    request.setBundle(bundle);

                    requests.add(request);
                }
            }
            if (feedActivity.isInstagramLogin() &&  ApplicationSetting.getInstance().isInstagramSelected()) {
                // Both branches use the same endpoint. Only later pages add max_id, taken from the
                // cursor of the last result, and with no cursor Instagram stops.
                if (page == null) {
                    Request request = new Request();
                    request.setRequestCode(RequestCode.GET_INSTAGRAM_FEED);
                    request.setRequestFor(FeedType.INSTAGRAM);
                    request.setRequestType(RequestType.GET);

                    Bundle bundle = new Bundle();
                    bundle.putString("URL", "https://api.instagram.com/v1/users/self/feed");
                    request.setBundle(bundle);

                    requests.add(request);
                } else if (page != null && page.getPagination() != null && page.getPagination().getNext_max_id() != null) {
                    Request request = new Request();
                    request.setRequestCode(RequestCode.GET_INSTAGRAM_FEED);
                    request.setRequestFor(FeedType.INSTAGRAM);
                    request.setRequestType(RequestType.GET);

                    Bundle bundle = new Bundle();
                    bundle.putString("URL", "https://api.instagram.com/v1/users/self/feed");
                    bundle.putString("max_id", page.getPagination().getNext_max_id());
                    request.setBundle(bundle);

                    requests.add(request);
                }
            }

            if(feedActivity.isYoutubeLogin() && ApplicationSetting.getInstance().isYoutubeSelected()){
                // The first load has no pageToken. Later loads send the stored token, and a null
                // or empty token ends YouTube paging.
                if (page == null) {
                    Request request = new Request();
                    request.setRequestCode(RequestCode.GET_HOME_ACTIVITY);
                    request.setRequestFor(FeedType.YOUTUBE);
                    request.setRequestType(RequestType.GET);

                    Bundle bundle = new Bundle();
                    Debug.trace("Youtube", "Youtube URL : https://www.googleapis.com/youtube/v3/activities?part=snippet,contentDetails&home=true");
                    bundle.putString("URL", "https://www.googleapis.com/youtube/v3/activities?part=snippet,contentDetails&home=true&key=YOUR_YOUTUBE_API_KEY&access_token=" + User.getInstace().getYoutubeUserToken());

                    request.setBundle(bundle);

                    requests.add(request);
                } else if (page != null && page.getYoutubePagination() != null && !page.getYoutubePagination().isEmpty()) {

                    Debug.trace("Youtube","2 Next Token : " +page.getYoutubePagination());

                    Request request = new Request();
                    request.setRequestCode(RequestCode.GET_HOME_ACTIVITY);
                    request.setRequestFor(FeedType.YOUTUBE);
                    request.setRequestType(RequestType.GET);

                    Bundle bundle = new Bundle();
                    bundle.putString("URL", "https://www.googleapis.com/youtube/v3/activities?part=snippet,contentDetails&home=true&key=YOUR_YOUTUBE_API_KEY&access_token=" + User.getInstace().getYoutubeUserToken());
                    bundle.putString("pageToken",page.getYoutubePagination());
                    request.setBundle(bundle);

                    requests.add(request);
                }
            }

            // All requests go out as one queue, and their results come back to this fragment's
            // RequestListener methods.
            if (!requests.isEmpty())
                ResponseHandler.getInstance().setRequestsQueue(requests, this);

            // The empty layout appears only when no service is asked and nothing is loaded yet.
            // For example, with no service logged in on first launch, it replaces the list and
            // hides the compose button.
            if(requests.isEmpty() && (page == null || page.getFeed() == null || page.getFeed().isEmpty()))
            {
                emptyRelativeLayout.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
                postImageView.setVisibility(View.GONE);
            }
            else {
                emptyRelativeLayout.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
                postImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onNextPage() {
        Debug.trace("Youtube","onNextPage");

        // A null page means no first load has been made yet, so paging never starts a first load
        // by itself.
        if(page != null) {
            Debug.trace("Youtube","onNextPage 1 ");
            getFeeds();
        }
    }
}
