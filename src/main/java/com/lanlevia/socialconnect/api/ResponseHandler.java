/*
 * Sends a batch of requests to the per-platform utilities and merges their asynchronous replies
 * into one result for a single caller, through one shared instance created on first use.
 * setRequestsQueue resets the shared result, stores the caller's listener and queue, then
 * dispatches each request by platform and request code, with this handler as callback. Feed
 * replies are appended to a shared Page, while comment, like, reply and retweeter replies replace
 * the result outright. Each reply or exception removes one queued request, and the caller hears
 * onComplete only once the queue is empty.
 */
package com.lanlevia.socialconnect.api;

import com.lanlevia.socialconnect.facebook.FBPaging;
import com.lanlevia.socialconnect.facebook.FBUtility;
import com.lanlevia.socialconnect.facebook.FacebookParseUtility;
import com.lanlevia.socialconnect.instagram.InstaComment;
import com.lanlevia.socialconnect.instagram.InstaLike;
import com.lanlevia.socialconnect.instagram.InstaPage;
import com.lanlevia.socialconnect.instagram.InstaUtility;
import com.lanlevia.socialconnect.listener.RequestListener;
import com.lanlevia.socialconnect.twitter.TwitterUtility;
import com.lanlevia.socialconnect.utility.Debug;
import com.lanlevia.socialconnect.utility.Utility;
import com.lanlevia.socialconnect.youtube.YoutubePage;
import com.lanlevia.socialconnect.youtube.YoutubeUtility;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.Paging;
import twitter4j.Status;

public class ResponseHandler implements RequestListener {

	private static ResponseHandler responseHandler = null;
	
	/**
	 * Result of the current batch: a Page when feed replies merge, otherwise the last non-feed
	 * reply. Only setRequestsQueue resets it to null, so results from different batches never mix.
	 */
	private Object resultObject;
	/**
	 * Holds the caller's own list object, so removals as replies arrive shrink the caller's list
	 * too.
	 */
	private List<Request> requests = new ArrayList<Request>();
	private RequestListener requestListener = null;
	
	private ResponseHandler() {
	}
	
	public static ResponseHandler getInstance() {
		if(responseHandler == null) {
			responseHandler = new ResponseHandler();
		}
		return responseHandler;
	}
	
	/**
	 * An empty list dispatches nothing, so the listener never receives onComplete or onRequestInit
	 * for it.
	 */
	public void setRequestsQueue(List<Request> requests, RequestListener requestListener) {
		resultObject = null;
		this.requestListener = requestListener;	
		this.requests = requests;
		startRequest();
	}
	
	/**
	 * The caller's onRequestInit fires once per batch, before any request is dispatched.
	 */
	private void startRequest() {
		if(!requests.isEmpty()) {
			requestListener.onRequestInit();	
			for(int i = 0; i < requests.size(); i++) {
				// A request code not listed under its platform is never dispatched, so it stays
				// queued and holds back the caller's onComplete.
				switch (requests.get(i).getRequestFor()) {
				case FACEBOOK:
					switch (requests.get(i).getRequestCode()) {
					case GET_FACEBOOK_FEED:
						// All four Facebook codes go through the same getResponse call, which
						// receives the whole request.
						FBUtility.getInstance().getResponse(requests.get(i), this);
						break;
					case GET_FACEBOOK_COMMENTS:
						FBUtility.getInstance().getResponse(requests.get(i), this);
						break;
					case POST_FACEBOOK_COMMENTS:
						FBUtility.getInstance().getResponse(requests.get(i), this);
						break;
					case GET_FACEBOOK_LIKES:
						FBUtility.getInstance().getResponse(requests.get(i), this);
						break;			
					default:
						break;
					}				
					break;
				case TWITTER:
					switch (requests.get(i).getRequestCode()) {
					case GET_TWITTER_FEED:				
						// Each Twitter code maps to its own TwitterUtility method.
						TwitterUtility.getInstance().getHomeTimeLine(requests.get(i), this);
						break;
					case GET_TWEET_REPLY:
						TwitterUtility.getInstance().getSearch(requests.get(i), this);
						break;
					case GET_RETWEETERS:
						TwitterUtility.getInstance().getReteetUsers(requests.get(i), this);
						break;
					case POST_TWITTER_REPLY:
						TwitterUtility.getInstance().sendReplyOfTweet(requests.get(i), this);
						break;
					default:
						break;
					}
					
					break;
				case INSTAGRAM:
					switch (requests.get(i).getRequestCode()) {
					case GET_INSTAGRAM_FEED:
						InstaUtility.getInstance().getResponse(requests.get(i), this);
						break;
					case GET_INSTAGRAM_COMMENTS:
						InstaUtility.getInstance().getResponse(requests.get(i), this);
						break;
					case GET_INSTAGRAM_LIKES:
						InstaUtility.getInstance().getResponse(requests.get(i), this);
						break;
					case POST_INSTAGRAM_COMMENT:
						InstaUtility.getInstance().getResponse(requests.get(i), this);
						break;
					default:
						break;
					}				
					break;
				case YOUTUBE:
					switch (requests.get(i).getRequestCode()) {
					case GET_HOME_ACTIVITY:
						YoutubeUtility.getInstance().getResponse(requests.get(i), this);
						break;					
					default:
						break;
					}
					break;
				default:
					break;
				}
			}			
		}
	}
	
	/**
	 * Utilities' init notifications are ignored; startRequest already notified the caller once.
	 */
	@Override
	public void onRequestInit() {
		
	}

	@Override
	public void onComplete(RequestCode requestCode, Object object) {
		switch (requestCode) {
		case GET_FACEBOOK_FEED:
			try {
				// Page is created only after both parses succeed, so a JSONException from either
				// leaves this reply out entirely.
				List<Feed> fbFeeds = FacebookParseUtility.getInstance().parseFeed((String)object);	
				FBPaging fbPaging = FacebookParseUtility.getInstance().parsePaging((String)object);
				if(resultObject == null) {
					resultObject = new Page();
				}
				// Paging is still replaced when the feed list is empty.
				if(fbFeeds != null && !fbFeeds.isEmpty()) {
					((Page)resultObject).addAllFeed(fbFeeds);
				}
				((Page)resultObject).setPaging(fbPaging);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case GET_FACEBOOK_COMMENTS:
			try {
				// Replaces any earlier result, including a Page built by feed requests in the same
				// batch.
				resultObject = FacebookParseUtility.getInstance().parseComments((String) object);
			} catch (JSONException e) {
				resultObject = null;
				e.printStackTrace();
			}
			break;
		case POST_FACEBOOK_COMMENTS:
			// A null reply keeps the previous result.
			if(object != null ) {
				try {
					resultObject = FacebookParseUtility.getInstance().parsePostCommentResponse((String) object);
				} catch (JSONException e) {
					e.printStackTrace();
					resultObject = null;
				}
			}			
			break;
		case GET_FACEBOOK_LIKES:
			try {
				resultObject = FacebookParseUtility.getInstance().parseLikes((String) object);
			} catch (JSONException e) {
				resultObject = null;
				e.printStackTrace();
			}
			break;
		case GET_INSTAGRAM_FEED:
			String result = (String) object;
			if(result != null) {
				Type type = new TypeToken<InstaPage>() {}.getType();
				InstaPage instaPage = HttpClientAndGsonHelper.getInstance().getGson().fromJson(result, type);
				// An empty or missing data list changes nothing, so the earlier pagination is
				// kept.
				if(instaPage != null && instaPage.getData() != null && !instaPage.getData().isEmpty()) {
					List<Feed> feeds = new ArrayList<Feed>();
					for(int i = 0; i < instaPage.getData().size(); i++) {
						Feed feed = new Feed();
						feed.setFeedType(FeedType.INSTAGRAM);
						feed.setObject(instaPage.getData().get(i));
						
						// created_time is in seconds
						TimeZone tz = TimeZone.getTimeZone("UTC");				 
						Calendar cal = Calendar.getInstance();
						cal.setTimeZone(tz);						
						// For example created_time 1,500,000,000 becomes 1,500,000,000,000 ms;
						// reading the millis back returns the same value, so the UTC zone does not
						// change the stored time.
						cal.setTimeInMillis(instaPage.getData().get(i).getCreated_time() * 1000L);
						feed.setTime(cal.getTimeInMillis());						
						feeds.add(feed);
					}
					if(resultObject == null) {
						resultObject = new Page();
					}
					((Page)resultObject).addAllFeed(feeds);
					((Page)resultObject).setPagination(instaPage.getPagination());
				}				
			}
			break;
		case GET_INSTAGRAM_COMMENTS:
			if(object != null) {
				try {
					String responseText = (String) object;				
					JSONObject jobj = new JSONObject(responseText);
					// Without a data key the previous result is kept.
					if(jobj.has("data")) {
						Type type = new TypeToken<List<InstaComment>>() {}.getType();
						resultObject = HttpClientAndGsonHelper.getInstance().getGson().fromJson(jobj.getJSONArray("data").toString(), type);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}			
			break;
		case GET_INSTAGRAM_LIKES:
			if(object != null) {
				try {
					String responseText = (String) object;				
					JSONObject jobj = new JSONObject(responseText);
					if(jobj.has("data")) {
						Type type = new TypeToken<List<InstaLike>>() {}.getType();
						resultObject = HttpClientAndGsonHelper.getInstance().getGson().fromJson(jobj.getJSONArray("data").toString(), type);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}			
			break;
		case POST_INSTAGRAM_COMMENT:
			resultObject = object;
			break;
		case GET_TWITTER_FEED:
			// TwitterUtility delivers a ready Feed list, so no parsing happens here.
			List<Feed> feeds = (List<Feed>) object;
			if(resultObject == null) {
				resultObject = new Page();
			}
			if(feeds != null && !feeds.isEmpty()) {
				((Page)resultObject).addAllFeed(feeds);				
			} else {
				// No tweets: Twitter has no more pages, which -1 tells FeedFragment.
				((Page)resultObject).setTwitterPageCount(-1);
			}
			break;
		case GET_TWEET_REPLY:
			// Reply, retweeter and posted-reply results are forwarded unchanged.
			resultObject = object;
			break;
		case GET_RETWEETERS:
			resultObject = object;
			break;
		case POST_TWITTER_REPLY:
			resultObject = object;
			break;
		case GET_HOME_ACTIVITY:
			if(object != null) {
				try {
					
					Debug.trace("Youtube", "Youtube Here");
					String responseText = (String) object;				
					// Parsing with JSONObject first makes malformed text raise JSONException
					// before Gson sees it; Gson then reads its re-serialized form.
					JSONObject jobj = new JSONObject(responseText);
					Type type = new TypeToken<YoutubePage>() {}.getType();
					YoutubePage youtubePage = HttpClientAndGsonHelper.getInstance().getGson().fromJson(jobj.toString(), type);
					// The Page is created before the items check, so a reply without items still
					// yields an empty Page.
					if(resultObject == null) {
						resultObject = new Page();
					}	
					if(youtubePage != null && youtubePage.getItems() != null) {
						List<Feed> youtubeFeeds = new ArrayList<Feed>();
						for(int i = 0; i < youtubePage.getItems().size(); i++) {
							Feed youtubeFeed = new Feed();
							youtubeFeed.setFeedType(FeedType.YOUTUBE);
							// Each item must carry a snippet; its publishedAt string is converted
							// to epoch millis by Utility.
							youtubeFeed.setTime(Utility.getDateLongFromYoutubeDateString(youtubePage.getItems().get(i).getSnippet().getPublishedAt()));
							youtubeFeed.setObject(youtubePage.getItems().get(i));
							youtubeFeeds.add(youtubeFeed);
						}
						Debug.trace("Youtube", "Youtube Here Size : " + youtubeFeeds.size());
						((Page)resultObject).addAllFeed(youtubeFeeds);
						
						Debug.trace("Youtube", "1 Next Token : " + youtubePage.getNextPageToken());
						((Page)resultObject).setYoutubePagination(youtubePage.getNextPageToken());
					}
				} catch (JSONException e) {
					Debug.trace("Youtube", "Youtube Json Exception : " + e.getLocalizedMessage());
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
		// The code passed to the caller is that of the last reply, even when the result merges
		// several feeds.
		removeRequestFromQueue(requestCode);
		if(requests.isEmpty()) {
			requestListener.onComplete(requestCode, resultObject);
		}
	}

	@Override
	public void onException(Throwable error, RequestCode requestCode) {
		// The error is dropped; the caller still gets whatever the successful replies produced, or
		// null.
		removeRequestFromQueue(requestCode);
		if(requests.isEmpty()) {
			requestListener.onComplete(requestCode, resultObject);
		}
	}

	/**
	 * Removes only the first request with this code, so two queued requests sharing a code need
	 * two callbacks.
	 */
	private void removeRequestFromQueue(RequestCode requestCode) {
		for(int i = 0; i < requests.size(); i++) {
			if(requests.get(i).getRequestCode() == requestCode) {
				requests.remove(i);
				break;
			}
		}
	}
	
	/**
	 * Finds the newest and oldest tweet in the list; every Feed object must be a twitter4j Status.
	 * The first status seeds both ends, later ones widen them: times 100, 300, 200 with ids 1, 3,
	 * 2 give maxId 3 and sinceId 1. An empty list gives 0 for both.
	 */
	private Paging getPaginOfTwitter(List<Feed> feeds) {
		Paging paging = new Paging();
		long maxId = 0;
		long sinceId = 0;
		long maxTime = 0;
		long sinceTime = 0;
		for(int i = 0; i < feeds.size(); i++) {
			
			Status status = ((Status)feeds.get(i).getObject());
			// Seeding is keyed on the ids, so a status with id 0 would restart the range.
			if((maxId != 0 || sinceId != 0)) {
				if(maxTime < status.getCreatedAt().getTime()) {
					maxTime = status.getCreatedAt().getTime();
					maxId = status.getId();
				}
				if(sinceTime > (status.getCreatedAt().getTime())) {
					sinceTime = status.getCreatedAt().getTime();
					sinceId = status.getId();
				}
			} else {
				maxTime = status.getCreatedAt().getTime();
				sinceTime = status.getCreatedAt().getTime();
				maxId = status.getId();
				sinceId = status.getId();
			}
		}
		paging.setMaxId(maxId);
		paging.setSinceId(sinceId);
		return paging;
	}
	
}
