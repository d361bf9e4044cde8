/*
 * Plays a YouTube feed item in an embedded web player and manages the user's rating of it.
 * onCreate parses the YoutubeFeed JSON from the intent with Gson, takes the video id from
 * whichever of the upload, recommendation or like details is present, and loads the embed page.
 * Every YouTube API call goes through sendRequest and YoutubeUtility, which answers in onComplete
 * by request code: the rating and statistics responses fill their text views, and a rate response
 * triggers both reads again. The like and dislike buttons toggle against the last rating read.
 */
package com.lanlevia.socialconnect.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.lanlevia.socialconnect.R;
import com.lanlevia.socialconnect.api.FeedType;
import com.lanlevia.socialconnect.api.HttpClientAndGsonHelper;
import com.lanlevia.socialconnect.api.Request;
import com.lanlevia.socialconnect.api.RequestCode;
import com.lanlevia.socialconnect.api.RequestType;
import com.lanlevia.socialconnect.listener.RequestListener;
import com.lanlevia.socialconnect.model.User;
import com.lanlevia.socialconnect.utility.GenericView;
import com.lanlevia.socialconnect.youtube.YoutubeContentDetails;
import com.lanlevia.socialconnect.youtube.YoutubeFeed;
import com.lanlevia.socialconnect.youtube.YoutubeRatingEnum;
import com.lanlevia.socialconnect.youtube.YoutubeUtility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays the YouTube item given as JSON in EXTRA_VIDEO_DATA, shows its statistics and the user's
 * rating, and rates it.
 */
public class YoutubePlayerActivity extends Activity implements RequestListener {

	private static final String YOUTUBE_VIDEOS_URL = "https://www.googleapis.com/youtube/v3/videos";

	private String videoId;
	/**
	 * Stays null until the getRating response arrives, and whenever the returned value matches no
	 * YoutubeRatingEnum. Because the buttons compare against it, a click before the first response
	 * always sets LIKE or DISLIKE, never NONE.
	 */
	private YoutubeRatingEnum rating = null;
	private TextView ratingTextView;
	private TextView statisticsTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = getLayoutInflater().inflate(R.layout.activity_youtube_player, null);
		setContentView(view);
		YoutubeFeed youtubeFeed = HttpClientAndGsonHelper.getInstance().getGson().fromJson(getIntent().getStringExtra("EXTRA_VIDEO_DATA"), YoutubeFeed.class);

		YoutubeContentDetails contentDetails = youtubeFeed.getContentDetails();
		// Upload details take precedence. If none of the three is present, videoId stays null.
		if (contentDetails.getUpload() != null) {
			videoId = contentDetails.getUpload().getVideoId();
		} else if (contentDetails.getRecommendation() != null) {
			videoId = contentDetails.getRecommendation().getResourceId().getVideoId();
		} else if (contentDetails.getLike() != null) {
			videoId = contentDetails.getLike().getResourceId().getVideoId();
		}

		((TextView) GenericView.findViewById(view, R.id.videoTitleTextView)).setText(youtubeFeed.getSnippet().getTitle());
		((TextView) GenericView.findViewById(view, R.id.videoDescriptionTextView)).setText(youtubeFeed.getSnippet().getDescription());
		ratingTextView = (TextView) GenericView.findViewById(view, R.id.ratingTextView);
		statisticsTextView = (TextView) GenericView.findViewById(view, R.id.statisticsTextView);

		WebView playerWebView = (WebView) GenericView.findViewById(view, R.id.playerWebView);
		// The embed page's player needs JavaScript.
		playerWebView.getSettings().setJavaScriptEnabled(true);
		playerWebView.loadUrl("https://www.youtube.com/embed/" + videoId);

		((Button) GenericView.findViewById(view, R.id.likeButton)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Like when already liked clears the rating to NONE; otherwise it sets LIKE, which
				// also replaces a dislike.
				rate(rating == YoutubeRatingEnum.LIKE ? YoutubeRatingEnum.NONE : YoutubeRatingEnum.LIKE);
			}
		});
		((Button) GenericView.findViewById(view, R.id.dislikeButton)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rate(rating == YoutubeRatingEnum.DISLIKE ? YoutubeRatingEnum.NONE : YoutubeRatingEnum.DISLIKE);
			}
		});

		getRatingAndStatistics();
	}

	private void getRatingAndStatistics() {
		// Both requests go out together and may answer in either order; each response fills only
		// its own view.
		sendRequest(RequestCode.GET_YOUTUBE_VIDEO_RATING, RequestType.GET, YOUTUBE_VIDEOS_URL + "/getRating?id=" + videoId);
		sendRequest(RequestCode.GET_YOUTUBE_VIDEO_STATISTICS, RequestType.GET, YOUTUBE_VIDEOS_URL + "?part=statistics&id=" + videoId);
	}

	private void rate(YoutubeRatingEnum newRating) {
		// Nothing changes on screen yet; the views update only when the rate response triggers a
		// fresh read in onComplete.
		sendRequest(RequestCode.YOUTUBE_VIDEO_LIKE_DISLIKE_NONE, RequestType.POST, YOUTUBE_VIDEOS_URL + "/rate?id=" + videoId + "&rating=" + newRating.getValue());
	}

	/**
	 * The token is read at each call, so a call after a refresh uses the new one.
	 */
	private void sendRequest(RequestCode requestCode, RequestType requestType, String url) {
		Request request = new Request();
		request.setRequestCode(requestCode);
		request.setRequestFor(FeedType.YOUTUBE);
		request.setRequestType(requestType);
		Bundle bundle = new Bundle();
		// Every URL built above already has a query string, so the key and token are appended with
		// "&".
		bundle.putString("URL", url + "&key=YOUR_YOUTUBE_API_KEY&access_token=" + User.getInstace().getYoutubeUserToken());
		request.setBundle(bundle);
		YoutubeUtility.getInstance().getResponse(request, this);
	}

	@Override
	public void onRequestInit() {
	}

	@Override
	public void onComplete(RequestCode requestCode, Object response) {
		try {
			switch (requestCode) {
			case GET_YOUTUBE_VIDEO_RATING:
				// Only the first item is read. An empty items array makes getJSONObject(0) throw,
				// and the catch below absorbs it.
				rating = YoutubeRatingEnum.fromString(new JSONObject((String) response).getJSONArray("items").getJSONObject(0).getString("rating"));
				// A rating that fromString cannot match shows as an empty value.
				ratingTextView.setText(getResources().getString(R.string.str_your_rating, rating != null ? rating.getValue() : ""));
				break;
			case GET_YOUTUBE_VIDEO_STATISTICS:
				JSONObject statistics = new JSONObject((String) response).getJSONArray("items").getJSONObject(0).getJSONObject("statistics");
				// Missing counts show as "0"; for example, a statistics object without
				// dislikeCount shows 0 dislikes.
				statisticsTextView.setText(getResources().getString(R.string.str_video_statistics, statistics.optString("viewCount", "0"), statistics.optString("likeCount", "0"), statistics.optString("dislikeCount", "0")));
				break;
			case YOUTUBE_VIDEO_LIKE_DISLIKE_NONE:
				// Reading again after rating keeps rating in step with the server, so the next
				// click toggles from the new state.
				getRatingAndStatistics();
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onException(Throwable e, RequestCode requestCode) {
	}
}
