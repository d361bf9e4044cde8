/*
 * Shows who liked a feed item, or who retweeted a tweet, in a vertical RecyclerView.
 * onActivityCreated sets up the list and sends one request chosen by feedType through
 * ResponseHandler, with this fragment as the RequestListener. onComplete then runs on the UI
 * thread and either merges the results into the shared feed item or hands them straight to a
 * LikeAdapter. Only the FACEBOOK type pages: the adapter gets this fragment as its
 * OnPagingListener, and onNextPage requests the next-page URL that onComplete stored on the feed
 * item. The requests list is reused for every call.
 */
package com.lanlevia.socialconnect.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanlevia.socialconnect.R;
import com.lanlevia.socialconnect.activity.FeedActivity;
import com.lanlevia.socialconnect.adapter.LikeAdapter;
import com.lanlevia.socialconnect.api.FeedType;
import com.lanlevia.socialconnect.api.Request;
import com.lanlevia.socialconnect.api.RequestCode;
import com.lanlevia.socialconnect.api.RequestType;
import com.lanlevia.socialconnect.api.ResponseHandler;
import com.lanlevia.socialconnect.facebook.FBFeed;
import com.lanlevia.socialconnect.facebook.FBLikes;
import com.lanlevia.socialconnect.instagram.InstaFeed;
import com.lanlevia.socialconnect.instagram.InstaLike;
import com.lanlevia.socialconnect.listener.OnPagingListener;
import com.lanlevia.socialconnect.listener.RequestListener;
import com.lanlevia.socialconnect.model.User;
import com.lanlevia.socialconnect.utility.GenericView;
import com.lanlevia.socialconnect.utility.Utility;

import java.util.ArrayList;
import java.util.List;

import twitter4j.Status;

public class LikeFragment extends Fragment implements OnPagingListener, RequestListener {

    /**
     * Stays null until the first result with data arrives; the FACEBOOK path reuses it for later
     * pages, while the other paths build a new adapter on every result.
     */
    private RecyclerView.Adapter likeAdapter;
    private RecyclerView recycler;
    private LinearLayoutManager mRecyclerViewLayoutManager;
    private FeedActivity fragmentActivity;
    private FeedType feedType;
    /**
     * The feed item whose likes are shown, cast to FBFeed or InstaFeed by feedType; its likes list
     * is changed in place, so every holder of the same item sees the added entries.
     */
    private Object object;
    /**
     * Read only by the TWITTER path, where it is sent under "key_id" to fetch retweeters.
     */
    private long currrentTweetId;
    /**
     * The same list instance is handed to ResponseHandler on each call, so each path clears it or
     * starts from a fresh list before adding its single request.
     */
    private List<Request> requests = new ArrayList<Request>();

    // The system makes a fragment again through this one after a rotation or a restore.
    public LikeFragment() {
    }

    /**
     * These fields are what onActivityCreated, the request builders and onComplete read; the
     * no-argument constructor leaves them unset.
     */
    public LikeFragment(FeedActivity fragmentActivity, FeedType feedType, Object object, long currrentTweetId) {
        this.fragmentActivity = fragmentActivity;
        this.feedType = feedType;
        this.object = object;
        this.currrentTweetId = currrentTweetId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_like, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recycler = (RecyclerView) GenericView.findViewById(getView(), R.id.like_recycler);
        mRecyclerViewLayoutManager = new LinearLayoutManager(getActivity());
        recycler.setLayoutManager(mRecyclerViewLayoutManager);

        // Only one request is sent here; later FACEBOOK pages come through onNextPage.
        switch (feedType) {
            case FACEBOOK:
                // The FBFeed may still hold a next cursor and likes from an earlier visit. Without
                // this reset, getFacebookLikes would resume from the stale cursor rather than the
                // first page, and the first page's likes would be appended after the old ones.
                if (((FBFeed) object).getLikes() != null) {
                    ((FBFeed) object).getLikes().setNext(null);
                    if (((FBFeed) object).getLikes().getLikes() != null) {
                        ((FBFeed) object).getLikes().getLikes().clear();
                    }
                }
                getFacebookLikes();
                break;
            case TWITTER:
                getRetwitters();
                break;
            case INSTAGRAM:
                getInstaLikes();
                break;
            default:
                break;
        }
    }

    @Override
    public void onNextPage() {
        // Clearing first keeps the shared list at one request; without it the previous page
        // request would be queued again next to the new one.
        requests.clear();
        switch (feedType) {
            case FACEBOOK:
                getFacebookLikes();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestInit() {
        fragmentActivity.showProgressDialog();
    }

    @Override
    public void onComplete(final RequestCode requestCode, final Object object) {
        fragmentActivity.dismissProgressDialog();
        if (object != null) {
            // All adapter and RecyclerView changes below are posted here, so they run on the UI
            // thread whichever thread delivered the result.
            fragmentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (requestCode) {
                        case GET_FACEBOOK_LIKES:
                            // The server's next cursor is saved after this block even when the
                            // page brought no likes, and getFacebookLikes reads it on the
                            // following onNextPage.
                            FBLikes fbLikes = (FBLikes) object;
                            if (fbLikes.getLikes() != null && !fbLikes.getLikes().isEmpty()) {
                                // The first page may find no list on the item, so it installs the
                                // fetched list; later pages append to it, e.g. 25 existing plus 25
                                // fetched gives 50 rows.
                                if (((FBFeed) LikeFragment.this.object).getLikes().getLikes() != null) {
                                    ((FBFeed) LikeFragment.this.object).getLikes().getLikes().addAll(fbLikes.getLikes());
                                } else {
                                    ((FBFeed) LikeFragment.this.object).getLikes().setLikes(fbLikes.getLikes());
                                }
                                // A new adapter is made only once; after that the existing one is
                                // told to redraw, which keeps the list's scroll position while
                                // pages are added.
                                if (likeAdapter != null) {
                                    likeAdapter.notifyDataSetChanged();
                                } else {
                                    likeAdapter = new LikeAdapter(getActivity(), LikeFragment.this, feedType, LikeFragment.this.object);
                                    recycler.setAdapter(likeAdapter);
                                }
                            }
                            ((FBFeed) LikeFragment.this.object).getLikes().setNext(fbLikes.getNext());
                            break;
                        case GET_INSTAGRAM_LIKES:
                            if (object != null) {
                                // No paging for this type: the item's like data is replaced by the
                                // fetched list and a fresh adapter is bound.
                                List<InstaLike> instaLikes = (List<InstaLike>) object;
                                ((InstaFeed) LikeFragment.this.object).getLikes().getData().clear();
                                ((InstaFeed) LikeFragment.this.object).getLikes().getData().addAll(instaLikes);
                                likeAdapter = new LikeAdapter(getActivity(), LikeFragment.this, feedType, LikeFragment.this.object);
                                recycler.setAdapter(likeAdapter);
                            }
                            break;
                        case GET_RETWEETERS:
                            List<Status> status = (List<Status>) object;
                            if (status != null && !status.isEmpty()) {
                                // Retweeters are bound from the Status list itself rather than
                                // from the feed item.
                                likeAdapter = new LikeAdapter(getActivity(), LikeFragment.this, feedType, status);
                                recycler.setAdapter(likeAdapter);
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void onException(Throwable error, RequestCode requestCode) {
        // Errors only close the progress dialog; the list keeps whatever it already showed.
        fragmentActivity.dismissProgressDialog();
    }

    private void getFacebookLikes() {
        if (Utility.checkInternetAvailable(fragmentActivity)) {
            Request request = new Request();
            request.setRequestCode(RequestCode.GET_FACEBOOK_LIKES);
            request.setRequestFor(FeedType.FACEBOOK);
            request.setRequestType(RequestType.GET);

            Bundle bundle = new Bundle();
            // A stored cursor wins; only when there is none is the first-page URL built from the
            // object id and the user's token, in chronological order.
            if (((FBFeed) object).getLikes() != null && ((FBFeed) object).getLikes().getNext() != null) {
                bundle.putString("URL", ((FBFeed) object).getLikes().getNext());
            } else {
                String url = "https://graph.facebook.com/v2.2/" +
                        ((FBFeed) object).getObject_id() + "/likes?access_token=" + User.getInstace().getFacebook_token() + "&order=chronological";
                bundle.putString("URL", url);
            }
            request.setBundle(bundle);
            requests.add(request);
            ResponseHandler.getInstance().setRequestsQueue(requests, LikeFragment.this);
        }
    }

    private void getRetwitters() {
        if (Utility.checkInternetAvailable(fragmentActivity)) {
            // Clears the shared list first, so a repeat call never queues the same request twice.
            requests.clear();
            Request request = new Request();
            request.setRequestCode(RequestCode.GET_RETWEETERS);
            request.setRequestFor(FeedType.TWITTER);
            request.setRequestType(RequestType.GET);
            Bundle bundle = new Bundle();
            bundle.putLong("key_id", currrentTweetId);
            request.setBundle(bundle);
            requests.add(request);
            ResponseHandler.getInstance().setRequestsQueue(requests, LikeFragment.this);
        }
    }

    private void getInstaLikes() {
        if (Utility.checkInternetAvailable(fragmentActivity)) {
            Request request = new Request();
            request.setRequestCode(RequestCode.GET_INSTAGRAM_LIKES);
            request.setRequestFor(FeedType.INSTAGRAM);
            request.setRequestType(RequestType.GET);

            Bundle bundle = new Bundle();
            // The URL is built only from the media id; no paging cursor is kept for this type.
            bundle.putString("URL", "https://api.instagram.com/v1/media/" + ((InstaFeed) object).getId() + "/likes");
            request.setBundle(bundle);
            requests.add(request);
            ResponseHandler.getInstance().setRequestsQueue(requests, LikeFragment.this);
        }
    }

}
