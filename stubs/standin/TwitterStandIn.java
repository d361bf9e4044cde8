// Stands in for Twitter (api.twitter.com): OAuth 1.0a sign-in (oauth/request_token, oauth/authorize,
// oauth/access_token) and the REST API 1.1 calls twitter4j 4.0.7 makes for the app (home timeline,
// search, retweets, update with and without media, favourites, retweet, destroy), with
// x-rate-limit-* headers counted per endpoint, answering from in-memory users, tokens and tweets.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Twitter's part of the stand-in. Access tokens look like USERID-..., as twitter4j expects.
 * Signatures are not checked: a 1.1 call needs an Authorization header naming a known oauth_token.
 */
public final class TwitterStandIn {

	private static final String HOST = "api.twitter.com";
	private static final String DATE = "EEE MMM dd HH:mm:ss Z yyyy";
	private static final List<String> ENDPOINTS = Arrays.asList("statuses/home_timeline", "search/tweets",
			"statuses/retweets", "statuses/update", "statuses/update_with_media", "favorites/create",
			"favorites/destroy", "statuses/retweet", "statuses/destroy");

	private static final class User {
		long id;
		String screenName;
		String name;
		String picture;
		long created;
	}

	private static final class Tweet {
		long id;
		User user;
		String text;
		long time;
		long replyToId = -1;
		User replyToUser;
		Tweet retweetOf;
		List<String> media = new ArrayList<String>();
		Set<User> favoritedBy = new LinkedHashSet<User>();
	}

	private static final class RequestToken {
		String token;
		String secret;
		String callback;
		String verifier;
		User user;
	}

	private static final class Limit {
		int limit;
		int window;
		int used;
		long resetAt;
	}

	private final Map<Long, User> users = new LinkedHashMap<Long, User>();
	private final Map<String, User> tokens = new HashMap<String, User>();
	private final Map<String, RequestToken> requestTokens = new HashMap<String, RequestToken>();
	private final List<Tweet> tweets = new ArrayList<Tweet>();
	private final Map<Long, Tweet> byId = new HashMap<Long, Tweet>();
	private final Map<String, Limit> limits = new HashMap<String, Limit>();
	private User signInUser;
	private long nextUserId = 2001;
	private long nextTweetId = 700000000000000001L;

	TwitterStandIn() {
	}

	// ---------------------------------------------------------------- seeding

	/** A user; picture is a file name in stubs/media (or a URL). Returns the user id. */
	public synchronized long addUser(String screenName, String name, String picture) {
		User user = new User();
		user.id = nextUserId++;
		user.screenName = screenName;
		user.name = name;
		user.picture = picture == null ? "avatar1.png" : picture;
		user.created = System.currentTimeMillis() / 1000 * 1000 - 365L * 24 * 3600 * 1000;
		users.put(user.id, user);
		return user.id;
	}

	/** A new access token (USERID-...) of the user; any token secret is accepted with it. */
	public synchronized String token(long userId) {
		return addToken(userId, StandIn.newToken("tw"));
	}

	/** The user the authorize page signs in (default: the first user). */
	public synchronized void signInAs(long userId) {
		signInUser = user(userId);
	}

	/** A tweet, with optional pictures (file names in stubs/media or URLs); returns its id. */
	public synchronized long addTweet(long userId, String text, String... media) {
		Tweet tweet = add(user(userId), text, StandIn.seedTime());
		for (String picture : media) {
			tweet.media.add(StandIn.mediaUrl(HOST, picture));
		}
		return tweet.id;
	}

	/** A reply to a tweet; returns its id. */
	public synchronized long addReply(long userId, long inReplyToId, String text) {
		Tweet replied = tweet(inReplyToId);
		Tweet tweet = add(user(userId), text, StandIn.seedTimeAfter(replied.time));
		replyTo(tweet, replied);
		return tweet.id;
	}

	/** The user's retweet of a tweet; returns the retweet's id. */
	public synchronized long addRetweet(long userId, long tweetId) {
		Tweet tweet = tweet(tweetId);
		return retweet(user(userId), tweet, StandIn.seedTimeAfter(tweet.time)).id;
	}

	public synchronized void addFavorite(long tweetId, long userId) {
		original(tweet(tweetId)).favoritedBy.add(user(userId));
	}

	/**
	 * Requests allowed per window on an endpoint, e.g. "statuses/home_timeline", "search/tweets",
	 * "statuses/retweets", "statuses/update", "statuses/update_with_media", "favorites/create",
	 * "favorites/destroy", "statuses/retweet", "statuses/destroy". Restarts its count.
	 */
	public synchronized void setRateLimit(String endpoint, int limit, int windowSeconds) {
		Limit entry = new Limit();
		entry.limit = limit;
		entry.window = windowSeconds;
		limits.put(endpoint, entry);
	}

	synchronized void load(JsonObject section) {
		Map<String, Long> keys = new HashMap<String, Long>();
		for (JsonObject item : StandIn.items(section, "users")) {
			long id = addUser(StandIn.string(item, "screen_name"), StandIn.string(item, "name"),
					StandIn.string(item, "picture"));
			keys.put(StandIn.string(item, "key"), id);
			if (item.has("token")) {
				addToken(id, StandIn.string(item, "token"));
			}
		}
		if (section.has("sign_in_as")) {
			signInAs(keys.get(StandIn.string(section, "sign_in_as")));
		}
		for (JsonObject item : StandIn.items(section, "tweets")) {
			long user = keys.get(StandIn.string(item, "user"));
			StandIn.seedTimeOf(item);
			long id;
			if (item.has("retweet_of")) {
				id = addRetweet(user, keys.get(StandIn.string(item, "retweet_of")));
			} else if (item.has("reply_to")) {
				id = addReply(user, keys.get(StandIn.string(item, "reply_to")), StandIn.string(item, "text"));
			} else {
				id = addTweet(user, StandIn.string(item, "text"), StandIn.strings(item, "media").toArray(new String[0]));
			}
			keys.put(StandIn.string(item, "key"), id);
			for (String fan : StandIn.strings(item, "favorited_by")) {
				addFavorite(id, keys.get(fan));
			}
		}
		if (section.has("rate_limits")) {
			for (Map.Entry<String, JsonElement> entry : section.getAsJsonObject("rate_limits").entrySet()) {
				JsonObject limit = entry.getValue().getAsJsonObject();
				setRateLimit(entry.getKey(), limit.get("limit").getAsInt(), limit.get("window").getAsInt());
			}
		}
	}

	// ---------------------------------------------------------------- requests

	synchronized void handle(StandIn.Req req) throws IOException {
		Map<String, String> oauth = oauthParams(req);
		if (req.path.equals("/oauth/request_token") && req.method.equals("POST")) {
			RequestToken requestToken = new RequestToken();
			requestToken.token = StandIn.newToken("rt");
			requestToken.secret = StandIn.newToken("rs");
			requestToken.callback = oauth.containsKey("oauth_callback") ? oauth.get("oauth_callback") : "oob";
			requestTokens.put(requestToken.token, requestToken);
			req.html(200, "oauth_token=" + requestToken.token + "&oauth_token_secret=" + requestToken.secret
					+ "&oauth_callback_confirmed=true");
		} else if (req.path.equals("/oauth/authorize") && req.method.equals("GET")) {
			authorizePage(req);
		} else if (req.path.equals("/oauth/access_token") && req.method.equals("POST")) {
			RequestToken requestToken = requestTokens.get(oauth.get("oauth_token"));
			if (requestToken == null || requestToken.verifier == null
					|| !requestToken.verifier.equals(oauth.get("oauth_verifier"))) {
				req.text(401, "Invalid request token.");
				return;
			}
			requestTokens.remove(requestToken.token);
			User user = requestToken.user;
			req.html(200, "oauth_token=" + token(user.id) + "&oauth_token_secret=" + StandIn.newToken("ts")
					+ "&user_id=" + user.id + "&screen_name=" + StandIn.enc(user.screenName));
		} else if (req.path.startsWith("/1.1/") && req.path.endsWith(".json")) {
			api(req, oauth);
		}
	}

	private void authorizePage(StandIn.Req req) throws IOException {
		RequestToken requestToken = req.param("oauth_token") == null ? null : requestTokens.get(req.param("oauth_token"));
		User user = signInUser != null ? signInUser : users.isEmpty() ? null : users.values().iterator().next();
		if (requestToken == null || user == null) {
			req.html(400, "<html><body>This page is no longer valid (unknown oauth_token or no seeded user).</body></html>");
			return;
		}
		// Twitter's authorize page shows a sign-in and consent form. This stub grants the request
		// token to the chosen user at once, without a form, and makes a fresh verifier on every
		// visit.
		requestToken.user = user;
		requestToken.verifier = StandIn.newToken("v");
		if (requestToken.callback.equals("oob")) {
			req.html(200, "<html><body><code>" + requestToken.verifier + "</code></body></html>");
		} else {
			req.redirect(requestToken.callback + (requestToken.callback.contains("?") ? "&" : "?") + "oauth_token="
					+ requestToken.token + "&oauth_verifier=" + requestToken.verifier);
		}
	}

	private void api(StandIn.Req req, Map<String, String> oauth) throws IOException {
		String call = req.path.substring("/1.1/".length(), req.path.length() - ".json".length());
		String endpoint = call.replaceFirst("/\\d+$", "");
		if (!ENDPOINTS.contains(endpoint)) {
			error(req, 404, 34, "Sorry, that page does not exist.");
			return;
		}
		if (!oauth.containsKey("oauth_token")) {
			error(req, 400, 215, "Bad Authentication data.");
			return;
		}
		User me = tokens.get(oauth.get("oauth_token"));
		if (me == null) {
			error(req, 401, 89, "Invalid or expired token.");
			return;
		}
		if (!count(req, endpoint)) {
			error(req, 429, 88, "Rate limit exceeded");
			return;
		}
		long pathId = call.matches(".*/\\d+") ? Long.parseLong(call.substring(call.lastIndexOf('/') + 1)) : -1;
		long paramId = number(req.param("id"));
		boolean get = req.method.equals("GET");
		if (endpoint.equals("statuses/home_timeline") && get) {
			List<Tweet> list = newestFirst(tweets, req);
			// Twitter's home timeline holds only the user's own tweets and those of accounts they
			// follow, but this stub pages through every stored tweet from every user.
			int count = Math.min(200, number(req, "count", StandIn.pageSize()));
			int page = number(req, "page", 1);
			req.json(200, render(StandIn.slice(list, (page - 1) * count, count), me));
		} else if (endpoint.equals("search/tweets") && get) {
			search(req, me);
		} else if (endpoint.equals("statuses/retweets") && get && byId.containsKey(pathId)) {
			List<Tweet> retweets = newestFirst(retweetsOf(original(byId.get(pathId))), req);
			int count = Math.min(100, number(req, "count", 100));
			req.json(200, render(StandIn.slice(retweets, 0, count), me));
		} else if ((endpoint.equals("statuses/update") || endpoint.equals("statuses/update_with_media")) && !get) {
			update(req, me, endpoint.endsWith("with_media"));
		} else if (endpoint.startsWith("favorites/") && !get) {
			Tweet tweet = byId.containsKey(paramId) ? original(byId.get(paramId)) : null;
			if (tweet == null || (endpoint.equals("favorites/destroy") && !tweet.favoritedBy.contains(me))) {
				error(req, 404, 144, "No status found with that ID.");
			} else if (endpoint.equals("favorites/create") && tweet.favoritedBy.contains(me)) {
				error(req, 403, 139, "You have already favorited this status.");
			} else {
				if (endpoint.equals("favorites/create")) {
					tweet.favoritedBy.add(me);
				} else {
					tweet.favoritedBy.remove(me);
				}
				req.json(200, render(tweet, me));
			}
		} else if (endpoint.equals("statuses/retweet") && !get) {
			Tweet tweet = byId.containsKey(pathId) ? original(byId.get(pathId)) : null;
			if (tweet == null) {
				error(req, 404, 144, "No status found with that ID.");
			} else if (retweetBy(tweet, me) != null) {
				error(req, 403, 327, "You have already retweeted this Tweet.");
			} else {
				req.json(200, render(retweet(me, tweet, StandIn.now()), me));
			}
		} else if (endpoint.equals("statuses/destroy") && !get) {
			Tweet tweet = byId.get(pathId);
			if (tweet == null) {
				error(req, 404, 144, "No status found with that ID.");
			} else if (tweet.user != me) {
				error(req, 403, 183, "You may not delete another user's status.");
			} else {
				JsonObject answer = render(tweet, me);
				for (Tweet gone : tweet.retweetOf == null ? retweetsOf(tweet) : new ArrayList<Tweet>()) {
					tweets.remove(gone);
					byId.remove(gone.id);
				}
				tweets.remove(tweet);
				byId.remove(tweet.id);
				req.json(200, answer);
			}
		} else {
			error(req, 404, 144, "No status found with that ID.");
		}
	}

	/** Tweets whose text holds every word of q, newest first; search_metadata.next_results while more are left. */
	private void search(StandIn.Req req, User me) throws IOException {
		// Twitter answers a search without q with an error, but here a missing or blank q becomes
		// the single word "", which every text contains, so every tweet matches.
		String q = req.param("q") == null ? "" : req.param("q");
		List<Tweet> found = new ArrayList<Tweet>();
		for (Tweet tweet : tweets) {
			boolean all = true;
			// Each word is a plain case-insensitive substring test on the text, so "cat" also
			// matches "concatenate". Twitter matches whole tokens and understands operators such
			// as OR, quotes and from:, which this stub treats as literal text.
			for (String word : q.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
				all &= tweet.text.toLowerCase(Locale.ROOT).contains(word);
			}
			if (all) {
				found.add(tweet);
			}
		}
		found = newestFirst(found, req);
		int count = Math.min(100, number(req, "count", StandIn.pageSize()));
		List<Tweet> page = StandIn.slice(found, 0, count);
		// completed_in is a fixed 0.001 rather than a measured time, and since_id is always 0,
		// even when the request sent one.
		JsonObject metadata = StandIn.obj("completed_in", 0.001, "max_id", page.isEmpty() ? 0 : page.get(0).id,
				"max_id_str", String.valueOf(page.isEmpty() ? 0 : page.get(0).id), "query", StandIn.enc(q),
				"refresh_url", "?since_id=" + (page.isEmpty() ? 0 : page.get(0).id) + "&q=" + StandIn.enc(q)
						+ "&include_entities=1",
				"count", count, "since_id", 0, "since_id_str", "0");
		if (found.size() > count) {
			metadata.addProperty("next_results", "?max_id=" + (page.get(page.size() - 1).id - 1) + "&q="
					+ StandIn.enc(q) + "&count=" + count + "&include_entities=1");
		}
		req.json(200, StandIn.obj("statuses", render(page, me), "search_metadata", metadata));
	}

	private void update(StandIn.Req req, User me, boolean withMedia) throws IOException {
		String text = req.param("status");
		String part = req.files.containsKey("media[]") ? "media[]" : req.firstFile();
		if (withMedia && part == null) {
			error(req, 403, 189, "Error creating status.");
			return;
		}
		// Twitter rejects a status that is too long or that repeats the user's last one. Here any
		// length and any duplicate is stored, and with media the status may be empty.
		if ((text == null || text.trim().isEmpty()) && !withMedia) {
			error(req, 403, 170, "Missing required parameter: status.");
			return;
		}
		Tweet tweet = add(me, text == null ? "" : text, StandIn.now());
		Tweet replied = byId.get(number(req.param("in_reply_to_status_id")));
		if (replied != null) {
			replyTo(tweet, replied);
		}
		if (withMedia) {
			tweet.media.add(StandIn.storeUpload(HOST, req.fileNames.get(part), req.files.get(part)));
		}
		req.json(200, render(tweet, me));
	}

	// ---------------------------------------------------------------- rendering

	private JsonArray render(List<Tweet> list, User me) {
		JsonArray array = new JsonArray();
		for (Tweet tweet : list) {
			array.add(render(tweet, me));
		}
		return array;
	}

	private JsonObject render(Tweet tweet, User me) {
		Tweet original = original(tweet);
		JsonArray media = new JsonArray();
		for (int i = 0; i < original.media.size(); i++) {
			media.add(mediaEntity(original, i));
		}
		// Hashtags, symbols, mentions and links are always empty arrays here, even when the text
		// has #tags, @names or URLs. Twitter fills these from the text.
		JsonObject entities = StandIn.obj("hashtags", new JsonArray(), "symbols", new JsonArray(), "user_mentions",
				new JsonArray(), "urls", new JsonArray());
		if (media.size() > 0) {
			entities.add("media", media);
		}
		boolean reply = tweet.replyToId != -1;
		// "lang" is always "en" and "truncated" always false, whatever the text. Twitter detects
		// the language.
		JsonObject object = StandIn.obj("created_at", StandIn.format(DATE, tweet.time), "id", tweet.id, "id_str",
				String.valueOf(tweet.id), "text", tweet.text, "truncated", false, "entities", entities, "source",
				"<a href=\"https://" + HOST + "\" rel=\"nofollow\">Twitter stand-in</a>",
				"in_reply_to_status_id", reply ? tweet.replyToId : null,
				"in_reply_to_status_id_str", reply ? String.valueOf(tweet.replyToId) : null,
				"in_reply_to_user_id", reply ? tweet.replyToUser.id : null,
				"in_reply_to_user_id_str", reply ? String.valueOf(tweet.replyToUser.id) : null,
				"in_reply_to_screen_name", reply ? tweet.replyToUser.screenName : null,
				"user", render(tweet.user), "geo", null, "coordinates", null, "place", null, "contributors", null,
				"is_quote_status", false, "retweet_count", retweetsOf(original).size(), "favorite_count",
				original.favoritedBy.size(), "favorited", original.favoritedBy.contains(me), "retweeted",
				retweetBy(original, me) != null, "lang", "en");
		if (media.size() > 0) {
			object.add("extended_entities", StandIn.obj("media", media));
			object.addProperty("possibly_sensitive", false);
		}
		if (tweet.retweetOf != null) {
			object.add("retweeted_status", render(tweet.retweetOf, me));
		}
		Tweet mine = retweetBy(original, me);
		if (mine != null) {
			object.add("current_user_retweet", StandIn.obj("id", mine.id, "id_str", String.valueOf(mine.id)));
		}
		return object;
	}

	private JsonObject render(User user) {
		int statuses = 0;
		int favourites = 0;
		for (Tweet tweet : tweets) {
			statuses += tweet.user == user ? 1 : 0;
			favourites += tweet.favoritedBy.contains(user) ? 1 : 0;
		}
		String picture = StandIn.mediaUrl(HOST, user.picture);
		if (!user.picture.contains("/")) {
			picture = picture.replaceFirst("(\\.\\w+)$", "_normal$1");
		}
		// Follower and friend counts are both the number of other users, and "following",
		// "protected" and "verified" are always false. Twitter reports each account's real values.
		return StandIn.obj("id", user.id, "id_str", String.valueOf(user.id), "name", user.name, "screen_name",
				user.screenName, "location", "", "description", "", "url", null, "entities",
				StandIn.obj("description", StandIn.obj("urls", new JsonArray())), "protected", false,
				"followers_count", users.size() - 1, "friends_count", users.size() - 1, "listed_count", 0,
				"created_at", StandIn.format(DATE, user.created), "favourites_count", favourites, "utc_offset", null,
				"time_zone", null, "geo_enabled", false, "verified", false, "statuses_count", statuses, "lang", "en",
				"profile_image_url", picture, "profile_image_url_https", picture, "default_profile", true,
				"default_profile_image", false, "following", false, "follow_request_sent", false);
	}

	private JsonObject mediaEntity(Tweet tweet, int index) {
		String url = tweet.media.get(index);
		int[] size = StandIn.imageSize(url);
		// Each picture's id is the tweet id times ten plus its index, so a tweet with ten or more
		// pictures would share ids with the next tweet's. Twitter gives media ids of their own.
		long id = tweet.id * 10 + index;
		double small = Math.min(1.0, 680.0 / Math.max(1, Math.max(size[0], size[1])));
		JsonObject sizes = StandIn.obj("thumb", StandIn.obj("w", 150, "h", 150, "resize", "crop"), "small",
				StandIn.obj("w", (int) (size[0] * small), "h", (int) (size[1] * small), "resize", "fit"), "medium",
				StandIn.obj("w", size[0], "h", size[1], "resize", "fit"), "large",
				StandIn.obj("w", size[0], "h", size[1], "resize", "fit"));
		JsonArray indices = new JsonArray();
		// Both indices point at the end of the text, an empty span, and the text gets no link.
		// Twitter appends a short link to the text and points the indices at it.
		indices.add(tweet.text.length());
		indices.add(tweet.text.length());
		return StandIn.obj("id", id, "id_str", String.valueOf(id), "indices", indices, "media_url", url,
				"media_url_https", url, "url", "https://" + HOST + "/m/" + id, "display_url", "pic/" + id,
				"expanded_url", "https://" + HOST + "/" + tweet.user.screenName + "/status/" + tweet.id + "/photo/"
						+ (index + 1),
				"type", "photo", "sizes", sizes);
	}

	// ---------------------------------------------------------------- helpers

	private Tweet add(User user, String text, long time) {
		Tweet tweet = new Tweet();
		tweet.id = nextTweetId++;
		tweet.user = user;
		tweet.text = text;
		tweet.time = time;
		tweets.add(tweet);
		byId.put(tweet.id, tweet);
		return tweet;
	}

	private Tweet retweet(User user, Tweet tweet, long time) {
		Tweet original = original(tweet);
		Tweet retweet = add(user, "RT @" + original.user.screenName + ": " + original.text, time);
		retweet.retweetOf = original;
		return retweet;
	}

	private static void replyTo(Tweet tweet, Tweet replied) {
		tweet.replyToId = replied.id;
		tweet.replyToUser = replied.user;
	}

	private static Tweet original(Tweet tweet) {
		return tweet.retweetOf != null ? tweet.retweetOf : tweet;
	}

	private List<Tweet> retweetsOf(Tweet tweet) {
		List<Tweet> list = new ArrayList<Tweet>();
		for (Tweet candidate : tweets) {
			if (candidate.retweetOf == tweet) {
				list.add(candidate);
			}
		}
		return list;
	}

	private Tweet retweetBy(Tweet tweet, User user) {
		for (Tweet candidate : retweetsOf(tweet)) {
			if (candidate.user == user) {
				return candidate;
			}
		}
		return null;
	}

	/** Newest first, within since_id (exclusive) and max_id (inclusive) when given. */
	private static List<Tweet> newestFirst(List<Tweet> list, StandIn.Req req) {
		long since = req.param("since_id") != null ? number(req.param("since_id")) : Long.MIN_VALUE;
		long max = req.param("max_id") != null ? number(req.param("max_id")) : Long.MAX_VALUE;
		List<Tweet> sorted = new ArrayList<Tweet>();
		for (Tweet tweet : list) {
			if (tweet.id > since && tweet.id <= max) {
				sorted.add(tweet);
			}
		}
		Collections.sort(sorted, (a, b) -> a.time != b.time ? Long.compare(b.time, a.time) : Long.compare(b.id, a.id));
		return sorted;
	}

	/** Counts a call; false when the endpoint's window is used up. Sets the x-rate-limit-* headers. */
	private boolean count(StandIn.Req req, String endpoint) {
		Limit limit = limits.get(endpoint);
		if (limit == null) {
			setRateLimit(endpoint, endpoint.equals("statuses/home_timeline") ? 15
					: endpoint.equals("statuses/retweets") ? 75 : endpoint.equals("search/tweets") ? 180 : 300, 900);
			limit = limits.get(endpoint);
		}
		long now = System.currentTimeMillis();
		if (now >= limit.resetAt) {
			limit.used = 0;
			limit.resetAt = now + limit.window * 1000L;
		}
		boolean allowed = limit.used < limit.limit;
		if (allowed) {
			limit.used++;
		}
		req.addHeader("x-rate-limit-limit", String.valueOf(limit.limit));
		req.addHeader("x-rate-limit-remaining", String.valueOf(limit.limit - limit.used));
		req.addHeader("x-rate-limit-reset", String.valueOf((limit.resetAt + 999) / 1000));
		return allowed;
	}

	/** oauth_* values from the Authorization header, then from the query or body. */
	private static Map<String, String> oauthParams(StandIn.Req req) {
		Map<String, String> oauth = new HashMap<String, String>();
		for (Map.Entry<String, String> param : req.params.entrySet()) {
			if (param.getKey().startsWith("oauth_")) {
				oauth.put(param.getKey(), param.getValue());
			}
		}
		String header = req.header("Authorization");
		if (header != null && header.startsWith("OAuth ")) {
			Matcher matcher = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header);
			while (matcher.find()) {
				try {
					oauth.put(matcher.group(1), URLDecoder.decode(matcher.group(2), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					oauth.put(matcher.group(1), matcher.group(2));
				}
			}
		}
		return oauth;
	}

	synchronized String addToken(long userId, String token) {
		String full = token.startsWith(userId + "-") ? token : userId + "-" + token;
		tokens.put(full, user(userId));
		return full;
	}

	private User user(long userId) {
		return StandIn.find(users, userId, "Twitter user");
	}

	private Tweet tweet(long tweetId) {
		return StandIn.find(byId, tweetId, "tweet");
	}

	private static long number(String value) {
		try {
			return value == null ? -1 : Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** A positive number parameter, or the default. */
	private static int number(StandIn.Req req, String name, int otherwise) {
		long value = number(req.param(name));
		return value > 0 ? (int) Math.min(Integer.MAX_VALUE, value) : otherwise;
	}

	private static void error(StandIn.Req req, int status, int code, String message) throws IOException {
		JsonArray errors = new JsonArray();
		errors.add(StandIn.obj("code", code, "message", message));
		req.json(status, StandIn.obj("errors", errors));
	}
}
