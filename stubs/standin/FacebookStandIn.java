// Stands in for the Facebook Graph API v2.2 (graph.facebook.com, graph-video.facebook.com) and the
// Facebook sign-in dialog (www.facebook.com/dialog/oauth), answering from in-memory users, tokens,
// posts, comments and likes.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Facebook's part of the stand-in. Ids are numeric strings; a post is addressed by its object id
 * (the app's object_id), its "id" is USERID_OBJECTID.
 */
public final class FacebookStandIn {

	private static final String GRAPH = "graph.facebook.com";
	private static final String DATE = "yyyy-MM-dd'T'HH:mm:ssZ";

	private static final class User {
		String id;
		String name;
		String picture;
	}

	private static final class Comment {
		String id;
		User from;
		String message;
		long time;
	}

	private static final class Post {
		String objectId;
		User from;
		String type;
		String message;
		String link;
		String title;
		String description;
		String source;
		List<String> pictures = new ArrayList<String>();
		int shares;
		long time;
		List<Comment> comments = new ArrayList<Comment>();
		List<User> likes = new ArrayList<User>();
	}

	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, User> tokens = new HashMap<String, User>();
	private final List<Post> posts = new ArrayList<Post>();
	private final Map<String, Post> byObjectId = new HashMap<String, Post>();
	private User signInUser;
	private long nextId = 100000000001L;

	FacebookStandIn() {
	}

	// ---------------------------------------------------------------- seeding

	/** A user; picture is a file name in stubs/media (or a URL). Returns the user id. */
	public synchronized String addUser(String name, String picture) {
		User user = new User();
		user.id = String.valueOf(nextId++);
		user.name = name;
		user.picture = picture == null ? "avatar1.png" : picture;
		users.put(user.id, user);
		return user.id;
	}

	/** A new access token of the user. */
	public synchronized String token(String userId) {
		return addToken(userId, StandIn.newToken("EAAfb"));
	}

	/** The user the sign-in dialog hands its tokens to (default: the first user). */
	public synchronized void signInAs(String userId) {
		signInUser = user(userId);
	}

	/** A status update; returns its object id. */
	public synchronized String addPost(String fromUserId, String message) {
		return add(fromUserId, "status", message, StandIn.seedTime()).objectId;
	}

	/** A photo post with one or more pictures (file names in stubs/media or URLs); returns its object id. */
	public synchronized String addPhotoPost(String fromUserId, String message, String... pictures) {
		Post post = add(fromUserId, "photo", message, StandIn.seedTime());
		for (String picture : pictures) {
			post.pictures.add(StandIn.mediaUrl(GRAPH, picture));
		}
		return post.objectId;
	}

	/** A video post (video and its thumbnail: file names in stubs/media or URLs); returns its object id. */
	public synchronized String addVideoPost(String fromUserId, String message, String video, String thumbnail) {
		Post post = add(fromUserId, "video", message, StandIn.seedTime());
		post.source = StandIn.mediaUrl(GRAPH, video);
		post.pictures.add(StandIn.mediaUrl(GRAPH, thumbnail));
		return post.objectId;
	}

	/** A shared link with title, description and an optional picture; returns its object id. */
	public synchronized String addLinkPost(String fromUserId, String message, String link, String title, String description,
			String picture) {
		Post post = add(fromUserId, "link", message, StandIn.seedTime());
		post.link = link;
		post.title = title;
		post.description = description;
		if (picture != null) {
			post.pictures.add(StandIn.mediaUrl(GRAPH, picture));
		}
		return post.objectId;
	}

	public synchronized void setShares(String objectId, int count) {
		post(objectId).shares = count;
	}

	/** A comment on a post; returns the comment id. */
	public synchronized String addComment(String objectId, String fromUserId, String message) {
		Post post = post(objectId);
		return comment(post, user(fromUserId), message, StandIn.seedTimeAfter(lastUpdate(post))).id;
	}

	public synchronized void addLike(String objectId, String userId) {
		Post post = post(objectId);
		User user = user(userId);
		if (!post.likes.contains(user)) {
			post.likes.add(user);
		}
	}

	synchronized void load(JsonObject section) {
		Map<String, String> keys = new HashMap<String, String>();
		for (JsonObject item : StandIn.items(section, "users")) {
			String id = addUser(StandIn.string(item, "name"), StandIn.string(item, "picture"));
			keys.put(StandIn.string(item, "key"), id);
			if (item.has("token")) {
				addToken(id, StandIn.string(item, "token"));
			}
		}
		if (section.has("sign_in_as")) {
			signInAs(keys.get(StandIn.string(section, "sign_in_as")));
		}
		for (JsonObject item : StandIn.items(section, "posts")) {
			String from = keys.get(StandIn.string(item, "from"));
			String type = item.has("type") ? StandIn.string(item, "type") : "status";
			String message = StandIn.string(item, "message");
			StandIn.seedTimeOf(item);
			String id;
			if (type.equals("photo")) {
				id = addPhotoPost(from, message, StandIn.strings(item, "pictures").toArray(new String[0]));
			} else if (type.equals("video")) {
				id = addVideoPost(from, message, StandIn.string(item, "video"), StandIn.string(item, "picture"));
			} else if (type.equals("link")) {
				id = addLinkPost(from, message, StandIn.string(item, "link"), StandIn.string(item, "title"),
						StandIn.string(item, "description"), StandIn.string(item, "picture"));
			} else {
				id = addPost(from, message);
			}
			if (item.has("shares")) {
				setShares(id, item.get("shares").getAsInt());
			}
			for (JsonObject comment : StandIn.items(item, "comments")) {
				StandIn.seedTimeOf(comment);
				addComment(id, keys.get(StandIn.string(comment, "from")), StandIn.string(comment, "message"));
			}
			for (String liker : StandIn.strings(item, "likes")) {
				addLike(id, keys.get(liker));
			}
		}
	}

	// ---------------------------------------------------------------- requests

	synchronized void handle(StandIn.Req req) throws IOException {
		if (req.host.equals("www.facebook.com")) {
			if (req.path.matches("(/v\\d+\\.\\d+)?/dialog/oauth/?")) {
				dialog(req);
			} else if (req.path.equals("/connect/login_success.html")) {
				req.html(200, "<html><head><title>Success</title></head><body>Success</body></html>");
			}
			return;
		}
		String path = req.path.replaceFirst("^/v\\d+\\.\\d+", "");
		String[] parts = path.length() > 1 ? path.substring(1).split("/") : new String[0];
		if (parts.length == 2 && parts[1].equals("picture") && req.method.equals("GET")) {
			picture(req, parts[0]);
			return;
		}
		if (parts.length == 0) {
			return;
		}
		User me = authorize(req);
		if (me == null) {
			return;
		}
		String first = parts[0].equals("me") ? me.id : parts[0];
		String edge = parts.length > 1 ? parts[1] : "";
		if (parts.length > 2) {
			return;
		}
		if (req.host.equals("graph-video.facebook.com")) {
			if (edge.equals("videos") && first.equals(me.id) && req.method.equals("POST")) {
				uploadVideo(req, me);
			}
			return;
		}
		if (first.equals(me.id) || users.containsKey(first)) {
			User user = first.equals(me.id) ? me : users.get(first);
			if (edge.isEmpty() && req.method.equals("GET")) {
				req.json(200, filter(StandIn.obj("id", user.id, "name", user.name), req.param("fields")));
			} else if (edge.equals("feed") && req.method.equals("GET")) {
				feed(req);
			} else if (edge.equals("feed") && req.method.equals("POST") && user == me) {
				postStatus(req, me);
			} else if (edge.equals("photos") && req.method.equals("POST") && user == me) {
				uploadPhoto(req, me);
			} else if (edge.equals("videos") && req.method.equals("POST") && user == me) {
				uploadVideo(req, me);
			}
			return;
		}
		Post post = byObjectId.get(first.contains("_") ? first.substring(first.indexOf('_') + 1) : first);
		if (post == null) {
			error(req, 404, 803, "(#803) Some of the aliases you requested do not exist: " + first);
		} else if (edge.equals("comments") && req.method.equals("GET")) {
			req.json(200, comments(post, req.param("order"), req.param("after"), limit(req), token(req)));
		} else if (edge.equals("comments") && req.method.equals("POST")) {
			String message = req.param("message");
			if (message == null || message.trim().isEmpty()) {
				error(req, 400, 100, "(#100) Missing message or attachment");
			} else {
				req.json(200, StandIn.obj("id", comment(post, me, message, StandIn.now()).id));
			}
		} else if (edge.equals("likes") && req.method.equals("GET")) {
			req.json(200, likes(post, req.param("order"), req.param("after"), limit(req), token(req)));
		} else if (edge.equals("likes") && req.method.equals("POST")) {
			if (!post.likes.contains(me)) {
				post.likes.add(me);
			}
			req.json(200, StandIn.obj("success", true));
		} else if (edge.equals("likes") && req.method.equals("DELETE")) {
			post.likes.remove(me);
			req.json(200, StandIn.obj("success", true));
		}
	}

	/** response_type=token: back to redirect_uri with #access_token=... of the sign-in user. */
	private void dialog(StandIn.Req req) throws IOException {
		String redirect = req.param("redirect_uri");
		User user = signInUser != null ? signInUser : users.isEmpty() ? null : users.values().iterator().next();
		// Facebook's dialog first shows a sign-in page and also offers response_type=code; here
		// only the token flow is served, and the redirect goes out at once with a fresh token of
		// the sign-in user and a fixed expires_in.
		if (redirect == null || user == null || !"token".equals(req.param("response_type"))) {
			req.html(400, "<html><body>Sign-in needs redirect_uri, response_type=token and a seeded user.</body></html>");
			return;
		}
		String state = req.param("state") == null ? "" : "&state=" + StandIn.enc(req.param("state"));
		req.redirect(redirect + "#access_token=" + token(user.id) + "&expires_in=5183999" + state);
	}

	/** Like Graph's {id}/picture: a redirect to the user's picture, which the media route serves. */
	private void picture(StandIn.Req req, String userId) throws IOException {
		User user = users.get(userId);
		if (user == null) {
			error(req, 404, 803, "(#803) Some of the aliases you requested do not exist: " + userId);
		} else {
			req.redirect(StandIn.mediaUrl(GRAPH, user.picture));
		}
	}

	private void feed(StandIn.Req req) throws IOException {
		List<Post> sorted = new ArrayList<Post>(posts);
		Collections.sort(sorted, (a, b) -> Long.compare(b.time, a.time));
		int from = 0;
		if (req.param("after") != null) {
			from = sorted.indexOf(byObjectId.get(req.param("after"))) + 1;
			if (from == 0) {
				from = sorted.size();
			}
		}
		int limit = limit(req);
		List<Post> page = StandIn.slice(sorted, from, limit);
		String token = token(req);
		User me = tokens.get(token);
		JsonArray data = new JsonArray();
		for (Post post : page) {
			data.add(filter(render(post, me, token), req.param("fields")));
		}
		JsonObject answer = StandIn.obj("data", data);
		// Graph pages a feed by time, with until and a paging token, and also gives
		// paging.previous; here only next is given, always for me/feed whichever user was asked,
		// with the last post's object id as after.
		if (from + limit < sorted.size()) {
			String next = "https://" + GRAPH + "/v2.2/me/feed?"
					+ (req.param("fields") != null ? "fields=" + StandIn.enc(req.param("fields")) + "&" : "")
					+ "access_token=" + StandIn.enc(token) + "&limit=" + limit + "&after="
					+ page.get(page.size() - 1).objectId;
			answer.add("paging", StandIn.obj("next", next));
		}
		req.json(200, answer);
	}

	private JsonObject render(Post post, User me, String token) {
		String permalink = "https://www.facebook.com/" + post.from.id + "/posts/" + post.objectId;
		JsonArray actions = new JsonArray();
		actions.add(StandIn.obj("name", "Comment", "link", permalink));
		actions.add(StandIn.obj("name", "Like", "link", permalink));
		JsonObject object = StandIn.obj("id", post.from.id + "_" + post.objectId, "from",
				StandIn.obj("id", post.from.id, "name", post.from.name), "created_time",
				StandIn.format(DATE, post.time), "updated_time", StandIn.format(DATE, lastUpdate(post)), "type",
				post.type, "status_type", statusType(post.type), "object_id", post.objectId, "actions", actions);
		if (post.message != null) {
			object.addProperty("message", post.message);
		}
		if (post.description != null) {
			object.addProperty("description", post.description);
		}
		if (post.type.equals("photo") && post.message == null) {
			object.addProperty("story", post.from.name + " added " + (post.pictures.size() == 1 ? "a new photo."
					: post.pictures.size() + " new photos."));
		}
		if (post.link != null) {
			object.addProperty("link", post.link);
		} else if (post.type.equals("photo")) {
			object.addProperty("link", "https://www.facebook.com/photo.php?fbid=" + post.objectId);
		} else if (post.type.equals("video")) {
			object.addProperty("link", "https://www.facebook.com/" + post.from.id + "/videos/" + post.objectId + "/");
		}
		if (!post.pictures.isEmpty()) {
			object.addProperty("picture", post.pictures.get(0));
			object.add("attachments", StandIn.obj("data", attachments(post)));
		}
		if (post.source != null) {
			object.addProperty("source", post.source);
		}
		if (post.shares > 0) {
			object.add("shares", StandIn.obj("count", post.shares));
		}
		// Graph embeds only a first page of likes and adds summary counts only when asked with
		// summary=true; here every liker is listed, and each embedded comments and likes block
		// always carries summary.total_count.
		object.add("comments", comments(post, "chronological", null, StandIn.pageSize(), token));
		object.add("likes", likes(post, null, null, Integer.MAX_VALUE, token));
		return object;
	}

	private JsonArray attachments(Post post) {
		JsonArray data = new JsonArray();
		if (post.pictures.size() > 1) {
			JsonArray sub = new JsonArray();
			for (String picture : post.pictures) {
				sub.add(StandIn.obj("media", media(picture), "type", "photo", "url", picture));
			}
			data.add(StandIn.obj("media", media(post.pictures.get(0)), "title", post.message, "type", "album",
					"subattachments", StandIn.obj("data", sub)));
		} else {
			String type = post.type.equals("video") ? "video_inline" : post.type.equals("link") ? "share" : "photo";
			JsonObject attachment = StandIn.obj("media", media(post.pictures.get(0)), "type", type);
			if (post.title != null) {
				attachment.addProperty("title", post.title);
			}
			if (post.description != null) {
				attachment.addProperty("description", post.description);
			}
			data.add(attachment);
		}
		return data;
	}

	private static JsonObject media(String picture) {
		int[] size = StandIn.imageSize(picture);
		return StandIn.obj("image", StandIn.obj("height", size[1], "src", picture, "width", size[0]));
	}

	/** A page of comments with paging.next (full URL) while more are left, and summary.total_count. */
	private JsonObject comments(Post post, String order, String after, int limit, String token) {
		String sort = "reverse_chronological".equals(order) ? order : "chronological";
		List<Comment> ordered = new ArrayList<Comment>(post.comments);
		if (sort.equals("reverse_chronological")) {
			Collections.reverse(ordered);
		}
		int from = 0;
		if (after != null) {
			from = ordered.size();
			for (int i = 0; i < ordered.size(); i++) {
				if (ordered.get(i).id.equals(after)) {
					from = i + 1;
				}
			}
		}
		List<Comment> page = StandIn.slice(ordered, from, limit);
		User me = tokens.get(token);
		JsonArray data = new JsonArray();
		for (Comment comment : page) {
			// like_count and user_likes are always 0 and false because likes on comments are not
			// kept, unlike Graph, which reports them.
			data.add(StandIn.obj("id", comment.id, "from", StandIn.obj("id", comment.from.id, "name", comment.from.name),
					"message", comment.message, "can_remove", me == comment.from || me == post.from, "created_time",
					StandIn.format(DATE, comment.time), "like_count", 0, "user_likes", false));
		}
		JsonObject answer = StandIn.obj("data", data);
		if (!page.isEmpty()) {
			JsonObject paging = StandIn.obj("cursors",
					StandIn.obj("before", page.get(0).id, "after", page.get(page.size() - 1).id));
			if (from + limit < ordered.size()) {
				paging.addProperty("next", "https://" + GRAPH + "/v2.2/" + post.objectId + "/comments?access_token="
						+ StandIn.enc(token) + "&order=" + sort + "&limit=" + limit
						+ "&after=" + page.get(page.size() - 1).id);
			}
			answer.add("paging", paging);
		}
		answer.add("summary", StandIn.obj("order", sort, "total_count",
				post.comments.size()));
		return answer;
	}

	/** A page of likers (newest first unless order=chronological) with paging.next and summary.total_count. */
	private JsonObject likes(Post post, String order, String after, int limit, String token) {
		List<User> ordered = new ArrayList<User>(post.likes);
		if (!"chronological".equals(order)) {
			Collections.reverse(ordered);
		}
		int from = 0;
		if (after != null) {
			from = ordered.size();
			for (int i = 0; i < ordered.size(); i++) {
				if (ordered.get(i).id.equals(after)) {
					from = i + 1;
				}
			}
		}
		List<User> page = StandIn.slice(ordered, from, limit);
		JsonArray data = new JsonArray();
		for (User user : page) {
			data.add(StandIn.obj("id", user.id, "name", user.name));
		}
		JsonObject answer = StandIn.obj("data", data);
		if (!page.isEmpty()) {
			JsonObject paging = StandIn.obj("cursors",
					StandIn.obj("before", page.get(0).id, "after", page.get(page.size() - 1).id));
			if (from + limit < ordered.size()) {
				paging.addProperty("next", "https://" + GRAPH + "/v2.2/" + post.objectId + "/likes?access_token="
						+ StandIn.enc(token) + (order == null ? "" : "&order=" + order) + "&limit=" + limit
						+ "&after=" + page.get(page.size() - 1).id);
			}
			answer.add("paging", paging);
		}
		answer.add("summary", StandIn.obj("total_count", post.likes.size()));
		return answer;
	}

	private void postStatus(StandIn.Req req, User me) throws IOException {
		String message = req.param("message");
		// Graph also accepts a feed post with only a link and no message; here a non-blank message
		// is required.
		if (message == null || message.trim().isEmpty()) {
			error(req, 400, 100, "(#100) Missing message or attachment");
			return;
		}
		Post post = add(me.id, "status", message, StandIn.now());
		req.json(200, StandIn.obj("id", me.id + "_" + post.objectId));
	}

	private void uploadPhoto(StandIn.Req req, User me) throws IOException {
		// Graph can also take the picture from a url parameter; here it must come as an uploaded
		// file, under source or else the first file part of any name.
		String part = req.files.containsKey("source") ? "source" : req.firstFile();
		if (part == null) {
			error(req, 400, 324, "(#324) Requires upload file");
			return;
		}
		String message = req.param("message");
		Post post = add(me.id, "photo", message == null || message.isEmpty() ? null : message, StandIn.now());
		post.pictures.add(StandIn.storeUpload(GRAPH, req.fileNames.get(part), req.files.get(part)));
		req.json(200, StandIn.obj("id", post.objectId, "post_id", me.id + "_" + post.objectId));
	}

	private void uploadVideo(StandIn.Req req, User me) throws IOException {
		if (!req.files.containsKey("source")) {
			error(req, 400, 352, "(#352) Sorry, the video file you selected is in a format that we don't support.");
			return;
		}
		String description = req.param("description");
		Post post = add(me.id, "video", description == null || description.isEmpty() ? null : description,
				StandIn.now());
		post.title = req.param("title");
		post.source = StandIn.storeUpload("graph-video.facebook.com", req.fileNames.get("source"),
				req.files.get("source"));
		// Every uploaded video gets the same fixed thumbnail, not one taken from the video as
		// Facebook makes.
		post.pictures.add(StandIn.mediaUrl(GRAPH, "video_thumb.png"));
		req.json(200, StandIn.obj("id", post.objectId));
	}

	// ---------------------------------------------------------------- helpers

	private Post add(String fromUserId, String type, String message, long time) {
		Post post = new Post();
		post.objectId = String.valueOf(nextId++);
		post.from = user(fromUserId);
		post.type = type;
		post.message = message;
		post.time = time;
		posts.add(post);
		byObjectId.put(post.objectId, post);
		return post;
	}

	private Comment comment(Post post, User from, String message, long time) {
		Comment comment = new Comment();
		comment.id = post.objectId + "_" + (nextId++);
		comment.from = from;
		comment.message = message;
		comment.time = time;
		post.comments.add(comment);
		return comment;
	}

	synchronized String addToken(String userId, String token) {
		tokens.put(token, user(userId));
		return token;
	}

	private User user(String userId) {
		return StandIn.find(users, userId, "Facebook user");
	}

	private Post post(String objectId) {
		return StandIn.find(byObjectId, objectId, "Facebook post");
	}

	private static long lastUpdate(Post post) {
		long time = post.time;
		for (Comment comment : post.comments) {
			time = Math.max(time, comment.time);
		}
		return time;
	}

	private static String statusType(String type) {
		switch (type) {
		case "photo":
			return "added_photos";
		case "video":
			return "added_video";
		case "link":
			return "shared_story";
		default:
			return "mobile_status_update";
		}
	}

	private static int limit(StandIn.Req req) {
		try {
			return req.param("limit") != null ? Integer.parseInt(req.param("limit")) : StandIn.pageSize();
		} catch (NumberFormatException e) {
			return StandIn.pageSize();
		}
	}

	private static String token(StandIn.Req req) {
		String token = req.param("access_token");
		String header = req.header("Authorization");
		if (token == null && header != null && header.matches("(?i)(Bearer|OAuth) .+")) {
			token = header.substring(header.indexOf(' ') + 1).trim();
		}
		return token;
	}

	/** The token's user, or null after answering 400 (Graph API v2.2 answers bad tokens with 400). */
	private User authorize(StandIn.Req req) throws IOException {
		String token = token(req);
		if (token == null || token.isEmpty()) {
			error(req, 400, 2500, "An active access token must be used to query information about the current user.");
			return null;
		}
		User user = tokens.get(token);
		if (user == null) {
			error(req, 400, 190, "Invalid OAuth access token.");
		}
		return user;
	}

	private static void error(StandIn.Req req, int status, int code, String message) throws IOException {
		req.json(status, StandIn.obj("error", StandIn.obj("message", message, "type",
				code == 190 || code == 2500 ? "OAuthException" : "GraphMethodException", "code", code)));
	}

	/** Keeps only the top-level fields named in a Graph "fields" list (all when there is none). */
	private static JsonObject filter(JsonObject object, String fields) {
		if (fields == null || fields.isEmpty()) {
			return object;
		}
		Set<String> names = new HashSet<String>();
		int depth = 0;
		StringBuilder name = new StringBuilder();
		boolean inName = true;
		// Nested selections and modifiers such as likes{name} or comments.limit(5) are only
		// skipped over, so embedded edges keep their default shape here, unlike Graph, which
		// applies them.
		for (char c : (fields + ",").toCharArray()) {
			if (c == '{' || c == '(') {
				depth++;
				inName = false;
			} else if (c == '}' || c == ')') {
				depth--;
			} else if (c == ',' && depth == 0) {
				names.add(name.toString().trim());
				name.setLength(0);
				inName = true;
			} else if (c == '.' && depth == 0) {
				inName = false;
			} else if (inName && depth == 0) {
				name.append(c);
			}
		}
		JsonObject filtered = new JsonObject();
		for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
			if (names.contains(entry.getKey()) || entry.getKey().equals("id")) {
				filtered.add(entry.getKey(), entry.getValue());
			}
		}
		return filtered;
	}
}
