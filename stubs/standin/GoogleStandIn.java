// Stands in for the YouTube Data API v3 (www.googleapis.com/youtube/v3: activities, search,
// videos, videos/getRating, videos/rate) and Google sign-in (accounts.google.com/o/oauth2: auth,
// token, revoke), answering from in-memory accounts, tokens, videos, activities and ratings.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Google's part of the stand-in. A user is a Google account with its YouTube channel (the user id is
 * the channel id). Access tokens can be expired by the caller to make the API answer 401.
 */
public final class GoogleStandIn {

	private static final String HOST = "www.googleapis.com";
	private static final String DATE = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

	private static final class User {
		String id;
		String name;
	}

	private static final class Video {
		String id;
		User channel;
		String title;
		String description;
		String thumbnail;
		long time;
		long views;
		long likes;
		long dislikes;
		long comments;
		Map<User, String> ratings = new HashMap<User, String>();
	}

	private static final class Activity {
		String id;
		Video video;
		String type;
		long time;
	}

	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, User> accessTokens = new HashMap<String, User>();
	private final Map<String, User> refreshTokens = new HashMap<String, User>();
	private final Set<String> expired = new HashSet<String>();
	private final Map<String, User> codes = new HashMap<String, User>();
	private final Map<String, Video> videos = new LinkedHashMap<String, Video>();
	private final List<Activity> activities = new ArrayList<Activity>();
	private User signInUser;
	private int nextId = 1;

	GoogleStandIn() {
	}

	// ---------------------------------------------------------------- seeding

	/** A Google account with its channel; returns the user (channel) id. */
	public synchronized String addUser(String name) {
		User user = new User();
		user.id = String.format(Locale.US, "UC%022d", nextId++);
		user.name = name;
		users.put(user.id, user);
		return user.id;
	}

	/** A new access token of the user. */
	public synchronized String token(String userId) {
		return addToken(userId, StandIn.newToken("ya29."));
	}

	/** A new refresh token of the user. */
	public synchronized String refreshToken(String userId) {
		return addRefreshToken(userId, StandIn.newToken("1/rt"));
	}

	/** From now on the API answers this access token with 401 (a refresh gives a new one). */
	public synchronized void expire(String accessToken) {
		expired.add(accessToken);
	}

	/** The account the sign-in page hands its codes to (default: the first user). */
	public synchronized void signInAs(String userId) {
		signInUser = user(userId);
	}

	/** A video of the user's channel (thumbnail: file name in stubs/media or URL); returns the video id. */
	public synchronized String addVideo(String channelUserId, String title, String description, String thumbnail) {
		Video video = new Video();
		video.id = String.format(Locale.US, "yt%09d", nextId++);
		video.channel = user(channelUserId);
		video.title = title;
		video.description = description == null ? "" : description;
		video.thumbnail = StandIn.mediaUrl(HOST, thumbnail == null ? "thumb1.png" : thumbnail);
		video.time = StandIn.seedTime();
		videos.put(video.id, video);
		return video.id;
	}

	/** Counts the statistics start from; likes and dislikes then add the users' ratings. */
	public synchronized void setStatistics(String videoId, long views, long likes, long dislikes, long comments) {
		Video video = video(videoId);
		video.views = views;
		video.likes = likes;
		video.dislikes = dislikes;
		video.comments = comments;
	}

	/** The user's rating of a video: like, dislike or none. */
	public synchronized void rate(String videoId, String userId, String rating) {
		video(videoId).ratings.put(user(userId), rating);
	}

	/** An item of every user's home activity feed: type upload, recommendation or like. Returns its id. */
	public synchronized String addActivity(String videoId, String type) {
		Activity activity = new Activity();
		activity.id = "act" + String.format(Locale.US, "%09d", nextId++);
		activity.video = video(videoId);
		activity.type = type;
		activity.time = StandIn.seedTime();
		activities.add(activity);
		return activity.id;
	}

	synchronized void load(JsonObject section) {
		Map<String, String> keys = new HashMap<String, String>();
		for (JsonObject item : StandIn.items(section, "users")) {
			String id = addUser(StandIn.string(item, "name"));
			keys.put(StandIn.string(item, "key"), id);
			if (item.has("token")) {
				addToken(id, StandIn.string(item, "token"));
			}
			if (item.has("refresh_token")) {
				addRefreshToken(id, StandIn.string(item, "refresh_token"));
			}
		}
		if (section.has("sign_in_as")) {
			signInAs(keys.get(StandIn.string(section, "sign_in_as")));
		}
		for (JsonObject item : StandIn.items(section, "videos")) {
			StandIn.seedTimeOf(item);
			String id = addVideo(keys.get(StandIn.string(item, "channel")), StandIn.string(item, "title"),
					StandIn.string(item, "description"), StandIn.string(item, "thumbnail"));
			keys.put(StandIn.string(item, "key"), id);
			setStatistics(id, number(item, "views"), number(item, "likes"), number(item, "dislikes"),
					number(item, "comments"));
			if (item.has("ratings")) {
				for (Map.Entry<String, JsonElement> rating : item.getAsJsonObject("ratings").entrySet()) {
					rate(id, keys.get(rating.getKey()), rating.getValue().getAsString());
				}
			}
		}
		for (JsonObject item : StandIn.items(section, "activities")) {
			StandIn.seedTimeOf(item);
			addActivity(keys.get(StandIn.string(item, "video")), StandIn.string(item, "type"));
		}
	}

	// ---------------------------------------------------------------- requests

	synchronized void handle(StandIn.Req req) throws IOException {
		if (req.host.equals("accounts.google.com")) {
			if (req.path.equals("/o/oauth2/auth") && req.method.equals("GET")) {
				authorizePage(req);
			} else if (req.path.equals("/o/oauth2/token") && req.method.equals("POST")) {
				tokenEndpoint(req);
			} else if (req.path.equals("/o/oauth2/revoke")) {
				revoke(req);
			}
			return;
		}
		if (!req.path.startsWith("/youtube/v3/")) {
			return;
		}
		String token = req.param("access_token");
		String header = req.header("Authorization");
		if (token == null && header != null && header.startsWith("Bearer ")) {
			token = header.substring("Bearer ".length()).trim();
		}
		User me = token == null || expired.contains(token) ? null : accessTokens.get(token);
		if (me == null) {
			error(req, 401, "authError", "Invalid Credentials");
			return;
		}
		String call = req.path.substring("/youtube/v3/".length());
		if (call.equals("activities") && req.method.equals("GET")) {
			activities(req);
		} else if (call.equals("search") && req.method.equals("GET")) {
			search(req);
		} else if (call.equals("videos") && req.method.equals("GET")) {
			videoList(req);
		} else if (call.equals("videos/getRating") && req.method.equals("GET")) {
			JsonArray items = new JsonArray();
			for (Video video : videosOf(req.param("id"))) {
				String rating = video.ratings.get(me);
				items.add(StandIn.obj("videoId", video.id, "rating", rating == null ? "none" : rating));
			}
			req.json(200, StandIn.obj("kind", "youtube#videoGetRatingResponse", "etag", etag(), "items", items));
		} else if (call.equals("videos/rate") && req.method.equals("POST")) {
			String rating = req.param("rating");
			Video video = req.param("id") == null ? null : videos.get(req.param("id"));
			if (!"like".equals(rating) && !"dislike".equals(rating) && !"none".equals(rating)) {
				error(req, 400, "invalidRating", "The request contained an unexpected value for the rating parameter.");
			} else if (video == null) {
				error(req, 404, "videoNotFound", "The video that you are trying to rate cannot be found.");
			} else {
				video.ratings.put(me, rating);
				req.noContent();
			}
		}
	}

	/** home=true: every activity, newest first, paged with pageToken / nextPageToken. */
	private void activities(StandIn.Req req) throws IOException {
		// Only the home filter is served; mine and channelId, which YouTube accepts, get this same
		// 400 here.
		if (!"true".equals(req.param("home"))) {
			error(req, 400, "missingRequiredParameter", "No filter selected. Expected one of: home, mine, channelId");
			return;
		}
		List<Activity> sorted = new ArrayList<Activity>(activities);
		Collections.sort(sorted, (a, b) -> Long.compare(b.time, a.time));
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (Activity activity : sorted) {
			Video video = activity.video;
			JsonObject snippet = StandIn.obj("publishedAt", StandIn.format(DATE, activity.time), "channelId",
					video.channel.id, "title", video.title, "description", video.description, "thumbnails",
					thumbnails(video), "channelTitle", video.channel.name, "type", activity.type);
			JsonObject resource = StandIn.obj("kind", "youtube#video", "videoId", video.id);
			JsonObject details;
			if (activity.type.equals("upload")) {
				details = StandIn.obj("upload", StandIn.obj("videoId", video.id));
			} else if (activity.type.equals("like")) {
				details = StandIn.obj("like", StandIn.obj("resourceId", resource));
			} else {
				details = StandIn.obj("recommendation", StandIn.obj("resourceId", resource, "reason",
						"videoWatched"));
			}
			items.add(StandIn.obj("kind", "youtube#activity", "etag", etag(), "id", activity.id, "snippet", snippet,
					"contentDetails", details));
		}
		page(req, "youtube#activityListResponse", items);
	}

	/** Videos whose title or description holds every word of q, newest first, paged. */
	private void search(StandIn.Req req) throws IOException {
		// Matching is a case-insensitive substring test of every word against title and
		// description, and only videos come back, newest first, with the order and type parameters
		// ignored, whereas YouTube's search also returns channels and playlists and sorts by
		// relevance unless told otherwise.
		String q = req.param("q") == null ? "" : req.param("q").toLowerCase(Locale.ROOT).trim();
		List<Video> found = new ArrayList<Video>();
		for (Video video : videos.values()) {
			String text = (video.title + " " + video.description).toLowerCase(Locale.ROOT);
			boolean all = true;
			for (String word : q.split("\\s+")) {
				all &= text.contains(word);
			}
			if (all) {
				found.add(video);
			}
		}
		Collections.sort(found, (a, b) -> Long.compare(b.time, a.time));
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (Video video : found) {
			items.add(StandIn.obj("kind", "youtube#searchResult", "etag", etag(), "id",
					StandIn.obj("kind", "youtube#video", "videoId", video.id), "snippet", snippet(video)));
		}
		page(req, "youtube#searchListResponse", items);
	}

	/** videos?part=statistics[,snippet]&id=a,b */
	private void videoList(StandIn.Req req) throws IOException {
		// A missing part is read as empty, so items carry only kind, etag and id, while YouTube
		// rejects a request without part; parts other than snippet and statistics are ignored.
		String part = req.param("part") == null ? "" : req.param("part");
		JsonArray items = new JsonArray();
		for (Video video : videosOf(req.param("id"))) {
			JsonObject item = StandIn.obj("kind", "youtube#video", "etag", etag(), "id", video.id);
			if (part.contains("snippet")) {
				item.add("snippet", snippet(video));
			}
			if (part.contains("statistics")) {
				long likes = video.likes;
				long dislikes = video.dislikes;
				for (String rating : video.ratings.values()) {
					likes += rating.equals("like") ? 1 : 0;
					dislikes += rating.equals("dislike") ? 1 : 0;
				}
				item.add("statistics", StandIn.obj("viewCount", String.valueOf(video.views), "likeCount",
						String.valueOf(likes), "dislikeCount", String.valueOf(dislikes), "favoriteCount", "0",
						"commentCount", String.valueOf(video.comments)));
			}
			items.add(item);
		}
		req.json(200, StandIn.obj("kind", "youtube#videoListResponse", "etag", etag(), "pageInfo",
				StandIn.obj("totalResults", items.size(), "resultsPerPage", items.size()), "items", items));
	}

	private void page(StandIn.Req req, String kind, List<JsonObject> all) throws IOException {
		int from = 0;
		String pageToken = req.param("pageToken");
		if (pageToken != null && !pageToken.isEmpty()) {
			try {
				from = Integer.parseInt(pageToken.substring(2));
			} catch (RuntimeException e) {
				error(req, 400, "invalidPageToken", "The request specifies an invalid page token.");
				return;
			}
		}
		int size = StandIn.pageSize();
		try {
			// maxResults is not range-checked here, unlike YouTube, which accepts only 0 to 50.
			size = req.param("maxResults") != null ? Integer.parseInt(req.param("maxResults")) : size;
		} catch (NumberFormatException e) {
			size = StandIn.pageSize();
		}
		JsonObject answer = StandIn.obj("kind", kind, "etag", etag());
		if (from + size < all.size()) {
			answer.addProperty("nextPageToken", "PT" + (from + size));
		}
		if (from > 0) {
			answer.addProperty("prevPageToken", "PT" + Math.max(0, from - size));
		}
		answer.add("pageInfo", StandIn.obj("totalResults", all.size(), "resultsPerPage", size));
		answer.add("items", StandIn.array(StandIn.slice(all, from, size)));
		req.json(200, answer);
	}

	private JsonObject snippet(Video video) {
		return StandIn.obj("publishedAt", StandIn.format(DATE, video.time), "channelId", video.channel.id, "title",
				video.title, "description", video.description, "thumbnails", thumbnails(video), "channelTitle",
				video.channel.name, "liveBroadcastContent", "none");
	}

	private static JsonObject thumbnails(Video video) {
		int[] size = StandIn.imageSize(video.thumbnail);
		JsonObject thumbnail = StandIn.obj("url", video.thumbnail, "width", size[0], "height", size[1]);
		return StandIn.obj("default", thumbnail, "medium", thumbnail, "high", thumbnail);
	}

	/** response_type=code: back to redirect_uri with ?code=... for the sign-in account. */
	private void authorizePage(StandIn.Req req) throws IOException {
		// The sign-in page skips Google's consent screen and redirects at once, and it ignores
		// client_id and scope, which Google checks.
		String redirect = req.param("redirect_uri");
		User user = signInUser != null ? signInUser : users.isEmpty() ? null : users.values().iterator().next();
		if (redirect == null || user == null || !"code".equals(req.param("response_type"))) {
			req.html(400, "<html><body>Sign-in needs redirect_uri, response_type=code and a seeded account.</body></html>");
			return;
		}
		String code = StandIn.newToken("4/code");
		codes.put(code, user);
		String state = req.param("state") == null ? "" : "&state=" + StandIn.enc(req.param("state"));
		req.redirect(redirect + (redirect.contains("?") ? "&" : "?") + "code=" + StandIn.enc(code) + state);
	}

	/** grant_type authorization_code (token + refresh token) or refresh_token (new token). */
	private void tokenEndpoint(StandIn.Req req) throws IOException {
		// Only grant_type and the code or refresh token are checked here; client_id, client_secret
		// and redirect_uri, which Google's token endpoint requires, are ignored.
		String grant = req.param("grant_type");
		User user;
		if ("authorization_code".equals(grant)) {
			user = req.param("code") == null ? null : codes.remove(req.param("code"));
			if (user != null) {
				// expires_in is a fixed 3600, but tokens never lapse with time in this stub: an
				// access token answers 401 only after expire() has been called on it.
				req.json(200, StandIn.obj("access_token", token(user.id), "token_type", "Bearer", "expires_in", 3600,
						"refresh_token", refreshToken(user.id)));
				return;
			}
		} else if ("refresh_token".equals(grant)) {
			user = req.param("refresh_token") == null ? null : refreshTokens.get(req.param("refresh_token"));
			if (user != null) {
				req.json(200, StandIn.obj("access_token", token(user.id), "token_type", "Bearer", "expires_in", 3600));
				return;
			}
		} else {
			req.json(400, StandIn.obj("error", "unsupported_grant_type", "error_description",
					"Invalid grant_type: " + grant));
			return;
		}
		req.json(400, StandIn.obj("error", "invalid_grant", "error_description", "Bad Request"));
	}

	/** Revokes the grant behind an access or refresh token: all tokens of that account. */
	private void revoke(StandIn.Req req) throws IOException {
		String token = req.param("token");
		User user = token == null ? null : accessTokens.containsKey(token) ? accessTokens.get(token)
				: refreshTokens.get(token);
		if (user == null) {
			req.json(400, StandIn.obj("error", "invalid_token", "error_description", "Token expired or revoked"));
			return;
		}
		for (Map<String, User> map : Arrays.asList(accessTokens, refreshTokens)) {
			for (Iterator<User> it = map.values().iterator(); it.hasNext();) {
				if (it.next() == user) {
					it.remove();
				}
			}
		}
		req.json(200, new JsonObject());
	}

	// ---------------------------------------------------------------- helpers

	synchronized String addToken(String userId, String token) {
		accessTokens.put(token, user(userId));
		return token;
	}

	synchronized String addRefreshToken(String userId, String token) {
		refreshTokens.put(token, user(userId));
		return token;
	}

	private List<Video> videosOf(String ids) {
		List<Video> list = new ArrayList<Video>();
		if (ids != null) {
			for (String id : ids.split(",")) {
				if (videos.containsKey(id.trim())) {
					list.add(videos.get(id.trim()));
				}
			}
		}
		return list;
	}

	private User user(String userId) {
		return StandIn.find(users, userId, "Google user");
	}

	private Video video(String videoId) {
		return StandIn.find(videos, videoId, "YouTube video");
	}

	private static long number(JsonObject item, String name) {
		return item.has(name) ? item.get(name).getAsLong() : 0;
	}

	private String etag() {
		return "\"standin/" + activities.size() + "-" + videos.size() + "\"";
	}

	private static void error(StandIn.Req req, int status, String reason, String message) throws IOException {
		JsonArray errors = new JsonArray();
		errors.add(StandIn.obj("domain", status == 401 ? "global" : "youtube.api", "reason", reason, "message",
				message));
		req.json(status, StandIn.obj("error", StandIn.obj("errors", errors, "code", status, "message", message)));
	}
}
