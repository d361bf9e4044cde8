// Stands in for the Instagram API v1 (api.instagram.com: users/self, users/self/feed, media comments
// and likes) and its sign-in page (api.instagram.com/oauth/authorize, oauth/access_token), answering
// from in-memory users, tokens, media, comments and likes.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Instagram's part of the stand-in. Media ids look like MEDIANUMBER_USERID, created_time is a
 * string of epoch seconds, as in the real API.
 */
public final class InstagramStandIn {

	private static final String HOST = "api.instagram.com";

	private static final class User {
		String id;
		String username;
		String fullName;
		String picture;
	}

	private static final class Comment {
		String id;
		User from;
		String text;
		long time;
	}

	private static final class Media {
		String id;
		User user;
		String type;
		String caption;
		String image;
		String video;
		long time;
		List<Comment> comments = new ArrayList<Comment>();
		List<User> likes = new ArrayList<User>();
	}

	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, User> tokens = new HashMap<String, User>();
	private final Map<String, User> codes = new HashMap<String, User>();
	private final List<Media> media = new ArrayList<Media>();
	private final Map<String, Media> byId = new HashMap<String, Media>();
	private User signInUser;
	private long nextId = 1001;

	InstagramStandIn() {
	}

	// ---------------------------------------------------------------- seeding

	/** A user; picture is a file name in stubs/media (or a URL). Returns the user id. */
	public synchronized String addUser(String username, String fullName, String picture) {
		User user = new User();
		user.id = String.valueOf(nextId++);
		user.username = username;
		user.fullName = fullName;
		user.picture = StandIn.mediaUrl(HOST, picture == null ? "avatar1.png" : picture);
		users.put(user.id, user);
		return user.id;
	}

	/** A new access token of the user. */
	public synchronized String token(String userId) {
		return addToken(userId, userId + "." + StandIn.newToken("ig"));
	}

	/** The user the sign-in page hands its tokens to (default: the first user). */
	public synchronized void signInAs(String userId) {
		signInUser = user(userId);
	}

	/** An image post (file name in stubs/media or URL); returns the media id. */
	public synchronized String addImage(String userId, String caption, String image) {
		return add(userId, "image", caption, image, null, StandIn.seedTime()).id;
	}

	/** A video post with its cover image; returns the media id. */
	public synchronized String addVideo(String userId, String caption, String image, String video) {
		return add(userId, "video", caption, image, video, StandIn.seedTime()).id;
	}

	/** A comment on a media; returns the comment id. */
	public synchronized String addComment(String mediaId, String userId, String text) {
		Media item = media(mediaId);
		long earliest = item.time;
		for (Comment comment : item.comments) {
			earliest = Math.max(earliest, comment.time);
		}
		return comment(item, user(userId), text, StandIn.seedTimeAfter(earliest)).id;
	}

	public synchronized void addLike(String mediaId, String userId) {
		Media item = media(mediaId);
		User user = user(userId);
		if (!item.likes.contains(user)) {
			item.likes.add(user);
		}
	}

	synchronized void load(JsonObject section) {
		Map<String, String> keys = new HashMap<String, String>();
		for (JsonObject item : StandIn.items(section, "users")) {
			String id = addUser(StandIn.string(item, "username"), StandIn.string(item, "full_name"),
					StandIn.string(item, "picture"));
			keys.put(StandIn.string(item, "key"), id);
			if (item.has("token")) {
				addToken(id, StandIn.string(item, "token"));
			}
		}
		if (section.has("sign_in_as")) {
			signInAs(keys.get(StandIn.string(section, "sign_in_as")));
		}
		for (JsonObject item : StandIn.items(section, "media")) {
			String user = keys.get(StandIn.string(item, "user"));
			StandIn.seedTimeOf(item);
			String id = "video".equals(StandIn.string(item, "type"))
					? addVideo(user, StandIn.string(item, "caption"), StandIn.string(item, "image"),
							StandIn.string(item, "video"))
					: addImage(user, StandIn.string(item, "caption"), StandIn.string(item, "image"));
			for (JsonObject comment : StandIn.items(item, "comments")) {
				StandIn.seedTimeOf(comment);
				addComment(id, keys.get(StandIn.string(comment, "from")), StandIn.string(comment, "text"));
			}
			for (String liker : StandIn.strings(item, "likes")) {
				addLike(id, keys.get(liker));
			}
		}
	}

	// ---------------------------------------------------------------- requests

	synchronized void handle(StandIn.Req req) throws IOException {
		if (req.path.matches("/oauth/authorize/?") && req.method.equals("GET")) {
			authorizePage(req);
			return;
		}
		if (req.path.matches("/oauth/access_token/?") && req.method.equals("POST")) {
			exchangeCode(req);
			return;
		}
		if (!req.path.startsWith("/v1/")) {
			return;
		}
		String token = req.param("access_token");
		User me = token == null ? null : tokens.get(token);
		if (me == null) {
			error(req, "OAuthAccessTokenException", token == null ? "Missing client_id or access_token URL parameter."
					: "The access_token provided is invalid.");
			return;
		}
		String[] parts = req.path.substring("/v1/".length()).split("/");
		if (req.path.matches("/v1/users/self/?") && req.method.equals("GET")) {
			req.json(200, StandIn.obj("meta", meta(), "data", profile(me)));
		} else if (req.path.matches("/v1/users/self/feed/?") && req.method.equals("GET")) {
			feed(req, me, token);
		} else if (parts.length == 3 && parts[0].equals("media")) {
			Media item = byId.get(parts[1]);
			if (item == null) {
				error(req, "APINotFoundError", "invalid media id");
			} else if (parts[2].equals("comments") && req.method.equals("GET")) {
				JsonArray data = new JsonArray();
				for (Comment comment : item.comments) {
					data.add(render(comment));
				}
				req.json(200, StandIn.obj("meta", meta(), "data", data));
			} else if (parts[2].equals("comments") && req.method.equals("POST")) {
				String text = req.param("text");
				if (text == null || text.trim().isEmpty()) {
					error(req, "APIInvalidParametersError", "Missing 'text'");
				} else {
					req.json(200, StandIn.obj("meta", meta(), "data", render(comment(item, me, text, StandIn.now()))));
				}
			} else if (parts[2].equals("likes") && req.method.equals("GET")) {
				JsonArray data = new JsonArray();
				for (User user : item.likes) {
					data.add(StandIn.obj("username", user.username, "profile_picture", user.picture, "id", user.id,
							"full_name", user.fullName));
				}
				req.json(200, StandIn.obj("meta", meta(), "data", data));
			} else if (parts[2].equals("likes") && req.method.equals("POST")) {
				if (!item.likes.contains(me)) {
					item.likes.add(me);
				}
				req.json(200, StandIn.obj("meta", meta(), "data", null));
			} else if (parts[2].equals("likes") && req.method.equals("DELETE")) {
				item.likes.remove(me);
				req.json(200, StandIn.obj("meta", meta(), "data", null));
			}
		}
	}

	/** response_type=token: #access_token=...; response_type=code: ?code=... (then oauth/access_token). */
	private void authorizePage(StandIn.Req req) throws IOException {
		// The sign-in page redirects at once with no login or consent screen and ignores client_id
		// and scope, which Instagram checks.
		String redirect = req.param("redirect_uri");
		User user = signInUser != null ? signInUser : users.isEmpty() ? null : users.values().iterator().next();
		String type = req.param("response_type");
		if (redirect == null || user == null || !("token".equals(type) || "code".equals(type))) {
			req.html(400, "<html><body>Sign-in needs redirect_uri, response_type token or code and a seeded user.</body></html>");
		} else if (type.equals("token")) {
			req.redirect(redirect + "#access_token=" + token(user.id));
		} else {
			String code = StandIn.newToken("igcode");
			codes.put(code, user);
			req.redirect(redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code);
		}
	}

	private void exchangeCode(StandIn.Req req) throws IOException {
		// Only the code is checked; client_id, client_secret, grant_type and redirect_uri, which
		// Instagram requires at this endpoint, are ignored.
		User user = req.param("code") == null ? null : codes.remove(req.param("code"));
		if (user == null) {
			req.json(400, StandIn.obj("error_type", "OAuthException", "code", 400, "error_message",
					"No matching code found."));
			return;
		}
		req.json(200, StandIn.obj("access_token", token(user.id), "user", profile(user)));
	}

	/** Newest first, pagination.next_max_id while more are left; max_id is exclusive. */
	private void feed(StandIn.Req req, User me, String token) throws IOException {
		// The feed holds the media of every user, not only of followed accounts, and min_id is
		// ignored, unlike Instagram, which takes it as a lower bound.
		List<Media> sorted = new ArrayList<Media>(media);
		Collections.sort(sorted, (a, b) -> Long.compare(b.time, a.time));
		int from = 0;
		if (req.param("max_id") != null) {
			from = sorted.indexOf(byId.get(req.param("max_id"))) + 1;
			if (from == 0) {
				from = sorted.size();
			}
		}
		int count = StandIn.pageSize();
		try {
			count = req.param("count") != null ? Integer.parseInt(req.param("count")) : count;
		} catch (NumberFormatException e) {
			count = StandIn.pageSize();
		}
		List<Media> page = StandIn.slice(sorted, from, count);
		JsonArray data = new JsonArray();
		for (Media item : page) {
			data.add(render(item, me));
		}
		JsonObject pagination = new JsonObject();
		if (from + count < sorted.size()) {
			String last = page.get(page.size() - 1).id;
			pagination.addProperty("next_url", "https://" + HOST + "/v1/users/self/feed?access_token="
					+ StandIn.enc(token) + "&max_id=" + last);
			pagination.addProperty("next_max_id", last);
		}
		req.json(200, StandIn.obj("pagination", pagination, "meta", meta(), "data", data));
	}

	private JsonObject render(Media item, User me) {
		JsonObject image = resolution(item.image);
		// filter is always Normal, tags and users_in_photo always empty and location always null,
		// unlike Instagram, which reports each post's own values.
		JsonObject object = StandIn.obj("attribution", null, "tags", new JsonArray(), "type", item.type,
				"location", null, "filter", "Normal", "created_time", String.valueOf(item.time / 1000), "link",
				"https://" + HOST + "/p/" + item.id + "/", "id", item.id, "user_has_liked", item.likes.contains(me),
				"user", StandIn.obj("username", item.user.username, "profile_picture", item.user.picture, "id",
						item.user.id, "full_name", item.user.fullName),
				"images", StandIn.obj("low_resolution", image, "thumbnail", image, "standard_resolution", image),
				"users_in_photo", new JsonArray(),
				"comments", StandIn.obj("count", item.comments.size(), "data", new JsonArray()),
				"likes", StandIn.obj("count", item.likes.size(), "data", new JsonArray()));
		JsonElement caption = JsonNull.INSTANCE;
		if (item.caption != null) {
			caption = StandIn.obj("created_time", String.valueOf(item.time / 1000), "text", item.caption, "from",
					StandIn.obj("username", item.user.username, "profile_picture", item.user.picture, "id",
							item.user.id, "full_name", item.user.fullName),
					"id", item.id.substring(0, item.id.indexOf('_')));
		}
		object.add("caption", caption);
		if (item.video != null) {
			JsonObject video = StandIn.obj("url", item.video, "width", image.get("width"), "height",
					image.get("height"));
			object.add("videos", StandIn.obj("low_resolution", video, "standard_resolution", video));
		}
		return object;
	}

	private static JsonObject resolution(String url) {
		int[] size = StandIn.imageSize(url);
		return StandIn.obj("url", url, "width", size[0], "height", size[1]);
	}

	private static JsonObject render(Comment comment) {
		return StandIn.obj("created_time", String.valueOf(comment.time / 1000), "text", comment.text, "from",
				StandIn.obj("username", comment.from.username, "profile_picture", comment.from.picture, "id",
						comment.from.id, "full_name", comment.from.fullName),
				"id", comment.id);
	}

	private JsonObject profile(User user) {
		int count = 0;
		for (Media item : media) {
			if (item.user == user) {
				count++;
			}
		}
		// followed_by and follows are each the number of other users, not counts of actual follow
		// relationships as Instagram gives; bio and website are always empty.
		return StandIn.obj("username", user.username, "bio", "", "website", "", "profile_picture", user.picture,
				"full_name", user.fullName, "counts", StandIn.obj("media", count, "followed_by", users.size() - 1,
						"follows", users.size() - 1),
				"id", user.id);
	}

	// ---------------------------------------------------------------- helpers

	private Media add(String userId, String type, String caption, String image, String video, long time) {
		Media item = new Media();
		item.user = user(userId);
		item.id = (nextId++) + "_" + item.user.id;
		item.type = type;
		item.caption = caption;
		item.image = StandIn.mediaUrl(HOST, image);
		item.video = StandIn.mediaUrl(HOST, video);
		item.time = time;
		media.add(item);
		byId.put(item.id, item);
		return item;
	}

	private Comment comment(Media item, User from, String text, long time) {
		Comment comment = new Comment();
		comment.id = String.valueOf(nextId++);
		comment.from = from;
		comment.text = text;
		comment.time = time;
		item.comments.add(comment);
		return comment;
	}

	synchronized String addToken(String userId, String token) {
		tokens.put(token, user(userId));
		return token;
	}

	private User user(String userId) {
		return StandIn.find(users, userId, "Instagram user");
	}

	private Media media(String mediaId) {
		return StandIn.find(byId, mediaId, "Instagram media");
	}

	private static JsonObject meta() {
		return StandIn.obj("code", 200);
	}

	private static void error(StandIn.Req req, String type, String message) throws IOException {
		req.json(400, StandIn.obj("meta", StandIn.obj("error_type", type, "code", 400, "error_message", message)));
	}
}
