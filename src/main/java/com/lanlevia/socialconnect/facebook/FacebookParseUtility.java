package com.lanlevia.socialconnect.facebook;

import com.lanlevia.socialconnect.api.Feed;
import com.lanlevia.socialconnect.api.FeedType;
import com.lanlevia.socialconnect.utility.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts Graph-style JSON response strings into the FB model objects. Nested objects are passed
 * between methods as strings and parsed again at each level.
 */
public class FacebookParseUtility {

    private static FacebookParseUtility facebookParseUtility = null;

    private FacebookParseUtility() {
        //private constructor
    }

    /**
     * The instance is created lazily on first use. The parser has no instance fields, so every
     * call depends only on its argument.
     */
    public static FacebookParseUtility getInstance() {
        if (facebookParseUtility == null) {
            facebookParseUtility = new FacebookParseUtility();
        }
        return facebookParseUtility;
    }

    /**
     * parse the response string :- "paging" -> <br></>
     * "next":"...",<br></>
     * "previous":"..."
     *
     * @param pagingObjectString :- the response string which may contain the paging object
     * @return FBPaging object
     * @throws JSONException
     */
    public FBPaging parsePaging(final String pagingObjectString) throws JSONException {
        // check the null and empty string
        if (pagingObjectString != null && !pagingObjectString.isEmpty()) {
            // A non-empty string that is not a JSON object throws JSONException instead of
            // returning null.
            final JSONObject pagingJSONObject = new JSONObject(pagingObjectString);
            if (pagingJSONObject.has("paging")) {
                final FBPaging fbPaging = new FBPaging();
                final JSONObject pagingObject = pagingJSONObject.getJSONObject("paging");
                if (pagingObject.has("previous")) {
                    fbPaging.setPrevious(pagingObject.getString("previous"));
                }
                if (pagingObject.has("next")) {
                    fbPaging.setNext(pagingObject.getString("next"));
                }
                // If paging has neither next nor previous, an FBPaging with no links set is still
                // returned. Null means the input was empty or the paging key was absent.
                return fbPaging;
            }
        }
        return null;
    }

    /**
     * parseFeed :- It will return the list of the feeds parsed from the "data" array of the
     * response string
     *
     * @param dataArrayObjectString :- It will contain the array of the feed objects
     * @return List<Feed>
     *
     * @throws org.json.JSONException
     */
    public List<Feed> parseFeed(final String dataArrayObjectString) throws JSONException {

        // check the null and empty string

        if (dataArrayObjectString != null && !dataArrayObjectString.isEmpty()) {
            final JSONObject dataJsonObject = new JSONObject(dataArrayObjectString);
            if(dataJsonObject.has("data")) {
                final JSONArray dataJsonArray = dataJsonObject.getJSONArray("data");
                // check that the data array contains any object
                if (dataJsonArray != null && dataJsonArray.length() >= 1) {
                    // if yes then create the list to contain the feed objects
                    final List<Feed> socialFeedList = new ArrayList<Feed>();


                    // now get the feed objects from the array one - by - one
                    for (int i = 0; i < dataJsonArray.length(); i++) {

                        final Feed feed = new Feed();
                        feed.setFeedType(FeedType.FACEBOOK);
                        final FBFeed facebookFeed = new FBFeed();

                        // A non-object element, or any nested getter that fails, throws out of the
                        // whole method, so no partial list is returned for the feeds already
                        // parsed.
                        final JSONObject facebookFeedJSONObject = dataJsonArray.getJSONObject(i);

                        // now we check each object of the feed
                        // first of all we check the actions object
                        if (facebookFeedJSONObject.has("actions")) {
                            final JSONArray actionJSONArray = facebookFeedJSONObject
                                    .getJSONArray("actions");
                            final List<FBAction> actionList = new ArrayList<FBAction>();
                            // if actions object is available then just make the list of the actions
                            // one - by -one
                            for (int j = 0; j < actionJSONArray.length(); j++) {
                                final FBAction facebookAction = new FBAction();
                                final JSONObject actionJSONObject = actionJSONArray.getJSONObject(j);
                                // Both name and link are required for every action; if either is
                                // missing, the whole parseFeed call fails.
                                facebookAction.setName(actionJSONObject.getString("name"));
                                facebookAction.setLink(actionJSONObject.getString("link"));
                                // add each action to the actionList
                                actionList.add(facebookAction);
                            }
                            // now set the actionList to the facebookFeed. If the actions are
                            // not available, the list is not set and stays null
                            facebookFeed.setActions(actionList);
                        }
                        if (facebookFeedJSONObject.has("created_time")) {
                            // now we get the created time of the feed
                            // create time is come in ISO format string. We need to convert it
                            // in the form of Date.
                            facebookFeed.setCreated_time(Utility
                                    .getDateLongFromFacebookDateString(facebookFeedJSONObject
                                            .getString("created_time")));
                            // The feed time is set only when created_time is present; otherwise
                            // Feed keeps its default time.
                            feed.setTime(facebookFeed.getCreated_time());
                        }
                        // now we get the object_id
                        if (facebookFeedJSONObject.has("object_id")) {
                            facebookFeed.setObject_id(facebookFeedJSONObject.getString("object_id"));
                        }
                        // now get the modified time of the feed
                        if (facebookFeedJSONObject.has("updated_time")) {
                            facebookFeed.setUpdated_time(Utility
                                    .getDateLongFromFacebookDateString(facebookFeedJSONObject
                                            .getString("updated_time")));
                        }
                        // now get the status type of the feed
                        if (facebookFeedJSONObject.has("status_type")) {
                            facebookFeed.setStatus_type(facebookFeedJSONObject
                                    .getString("status_type"));
                        }
                        // now get the type of the feed
                        if (facebookFeedJSONObject.has("type")) {
                            facebookFeed.setType(facebookFeedJSONObject.getString("type"));
                        }
                        // now get the link of the feed
                        if (facebookFeedJSONObject.has("link")) {
                            facebookFeed.setLink(facebookFeedJSONObject.getString("link"));
                        }
                        // now get the picture of the feed
                        if (facebookFeedJSONObject.has("picture")) {
                            facebookFeed.setPicture(facebookFeedJSONObject.getString("picture"));
                        }
                        // now get the message of the feed
                        if (facebookFeedJSONObject.has("message")) {
                            facebookFeed.setMessage(facebookFeedJSONObject.getString("message"));
                        }
                        // now get the id of the feed
                        if (facebookFeedJSONObject.has("id")) {
                            facebookFeed.setId(facebookFeedJSONObject.getString("id"));
                        }
                        // now get the description of the feed
                        if (facebookFeedJSONObject.has("description")) {
                            facebookFeed.setDescription(facebookFeedJSONObject
                                    .getString("description"));
                        }
                        // now get the story of the feed
                        if (facebookFeedJSONObject.has("story")) {
                            facebookFeed.setStory(facebookFeedJSONObject.getString("story"));
                        }
                        // now get the source of the feed
                        if (facebookFeedJSONObject.has("source")) {
                            facebookFeed.setSource(facebookFeedJSONObject.getString("source"));
                        }
                        // now get the from of the feed
                        if (facebookFeedJSONObject.has("from")) {

                            // The same parseFrom is reused for comment authors in parseComment, so
                            // a change here affects both feeds and comments.
                            facebookFeed.setFrom(parseFrom(facebookFeedJSONObject
                                    .getString("from")));
                        }
                        // now get the shares of the feed
                        if (facebookFeedJSONObject.has("shares")) {
                            // parseShare returns null when count is absent, so shares may be null
                            // even when the key is present.
                            facebookFeed.setShares(parseShare(facebookFeedJSONObject
                                    .getString("shares")));
                        }
                        // now get the attachments
                        if (facebookFeedJSONObject.has("attachments")) {
                            // first of all catch the attachment array object
                            final JSONObject attachmentsJSONObject = facebookFeedJSONObject
                                    .getJSONObject("attachments");

                            if (attachmentsJSONObject.has("data")) {
                                final JSONArray attachemtnsDataJSONArray = attachmentsJSONObject
                                        .getJSONArray("data");

                                if (attachemtnsDataJSONArray != null
                                        && attachemtnsDataJSONArray.length() >= 1) {
                                    final List<FBAttachment> attachmentList = new ArrayList<FBAttachment>();

                                    for (int k = 0; k < attachemtnsDataJSONArray.length(); k++) {
                                        // Each element is serialized back to a string and parsed
                                        // again by parseAttachment, because every sub-parser here
                                        // takes a JSON string rather than a JSONObject.
                                        parseAttachment(attachmentList, attachemtnsDataJSONArray
                                                .get(k).toString());
                                    }
                                    // The list is set whenever data is non-empty, so it can be
                                    // empty if none of the attachments carried an image.
                                    facebookFeed.setAttachments(attachmentList);
                                }

                            }
                        }
                        // now get the comments
                        if (facebookFeedJSONObject.has("comments")) {
                            // pass the comments
                            facebookFeed.setComments(parseComments(facebookFeedJSONObject
                                    .getString("comments")));
                        } else {
                            // there is no comment, get the empty comment
                            final FBComments fbComments = new FBComments();
                            final List<FBComment> fbCommentList = new ArrayList<FBComment>();
                            fbComments.setComments(fbCommentList);
                            // Feeds without a comments key still get a comments object with an
                            // empty list and a count of "0", so on this path getComments never
                            // returns null.
                            fbComments.setTotal_count("0");

                            // now set the empty comment
                            facebookFeed.setComments(fbComments);
                        }
                        // now get the like of the feed
                        if (facebookFeedJSONObject.has("likes")) {
                            // Likes are left unset when the key is absent, unlike comments, which
                            // always receive an object.
                            facebookFeed.setLikes(parseLikes(facebookFeedJSONObject
                                    .getString("likes")));
                        }

                        feed.setObject(facebookFeed);

                        // at last add the feed to the socialFeedList
                        socialFeedList.add(feed);

                    }
                    return socialFeedList;
                }
            }
        }

        // Null is returned for a null or empty input, for a missing data key, and for an empty
        // data array. None of these cases gives an empty list.
        return null;
    }

    /**
     * parseFrom :- It will handle the response string which return from "from" parameter
     * Ex:- from Object :- "from": {
     * "category": "Non-governmental organization (NGO)",
     * "name": "Greenpeace",
     * "id": "90683988072"
     * }
     *
     * @param fromObject :- It is the from object string
     * @return FBFrom object
     * @throws JSONException
     */
    public FBFrom parseFrom(final String fromObject) throws JSONException {

        // create the global json object
        final JSONObject fromJSONObject = new JSONObject(fromObject);
        // Missing fields stay unset rather than failing, so a from object without an id is
        // accepted.
        final FBFrom fbFrom = new FBFrom();
        // now set the id, name and category
        if (fromJSONObject.has("id")) {
            fbFrom.setId(fromJSONObject.getString("id"));
        }
        if (fromJSONObject.has("name")) {
            fbFrom.setName(fromJSONObject.getString("name"));
        }
        if (fromJSONObject.has("category")) {
            fbFrom.setCategory(fromJSONObject.getString("category"));
        }
        return fbFrom;
    }

    /**
     * parseShare :- It is the count object of the share. It is handling the response string which
     * return from count parameter <br></>
     * "shares": {
     * "count": 3
     * }
     *
     * @param shareObject :- Its is the share object. This object contain single object i.e., count
     * @return FBShare object, or null if there is no count
     * @throws JSONException
     */
    public FBShare parseShare(final String shareObject) throws JSONException {
        FBShare fbShare = null;
        final JSONObject shareJSONObject = new JSONObject(shareObject);
        if (shareJSONObject.has("count")) {
            fbShare = new FBShare();
            // Count is read as an int; a value that is not numeric throws JSONException.
            fbShare.setCount(shareJSONObject.getInt("count"));

        }
        return fbShare;
    }

    /**
     * parseAttachment :- attachmentObject :- It is a single attachment object Ex:-
     * {
     * "media":{
     * "image":{
     * "height":440,
     * "width":585,
     * "src":"https:\/\/cdn.example\/image.jpg"
     * }
     * },
     * "title":"Sample title",
     * "type":"photo"
     * }
     * Sub attachments are parsed recursively.
     *
     * @param attachmentList :- the list the parsed attachments are added to
     * @param attachmentObject :- It is the attachment object string
     * @throws JSONException
     */
    public void parseAttachment(final List<FBAttachment> attachmentList,
                                final String attachmentObject) throws JSONException {

        final JSONObject attachmentJSONObject = new JSONObject(attachmentObject);

        // first we check media object
        if (attachmentJSONObject.has("media")) {
            // check that media object contain image or not
            final JSONObject mediaJSONObject = attachmentJSONObject.getJSONObject("media");
            // Only attachments with media.image.src are kept; video-only or text attachments
            // without an image are not added.
            if (mediaJSONObject.has("image")) {
                final JSONObject imageJSONObject = mediaJSONObject.getJSONObject("image");
                if (imageJSONObject.has("src")) {
                    final FBAttachment fbAttachment = new FBAttachment();
                    // now get the description of the attachment object
                    if (attachmentJSONObject.has("description")) {
                        fbAttachment.setDescription(attachmentJSONObject.getString("description"));
                    }

                    // now get the title of the object
                    if (attachmentJSONObject.has("title")) {
                        fbAttachment.setTitle(attachmentJSONObject.getString("title"));
                    }
                    // now get the type of the object
                    if (attachmentJSONObject.has("type")) {
                        fbAttachment.setType(attachmentJSONObject.getString("type"));
                    }
                    // now create the media object
                    final FBMedia fbMedia = new FBMedia();
                    fbMedia.setSrc(imageJSONObject.getString("src"));
                    // Height and width are required once src is present; if either one is missing,
                    // getInt throws and the whole feed parse fails.
                    fbMedia.setHeight(imageJSONObject.getInt("height"));
                    fbMedia.setWidth(imageJSONObject.getInt("width"));
                    // add the media object to the attachment
                    fbAttachment.setMedia(fbMedia);

                    // now check that attachment already exist in the attachmentList or not, if
                    // attachment already exist then we don't need to add it to the attachmentList.
                    if (attachmentList.indexOf(fbAttachment) == -1) {
                        // no attachment things is exist then we add it to the list
                        attachmentList.add(fbAttachment);
                    }

                }

            }
        }

        // now check the sub attachments
        if (attachmentJSONObject.has("subattachments")) {
            final JSONObject subAttachmentJSONObject = attachmentJSONObject
                    .getJSONObject("subattachments");
            // A subattachments object without a data array throws here. An attachment that is
            // skipped for lacking an image still has its subattachments walked.
            final JSONArray subAttachmentArrayJSONObject = subAttachmentJSONObject
                    .getJSONArray("data");
            // now get each object one - by one
            for (int i = 0; i < subAttachmentArrayJSONObject.length(); i++) {
                // now pass each object in the recursive way
                parseAttachment(attachmentList, subAttachmentArrayJSONObject.getJSONObject(i)
                        .toString());
            }
        }
    }

    /**
     * It will handle the response string which return from likes parameter<br></>
     * "likes": {
     * "data": [
     * {
     * "id": "1000000000001",
     * "name": "Sample User"
     * }
     * ]
     * }
     *
     * @param likeObject :- Its is the likeObject
     * @return FBLikes
     * @throws JSONException
     */
    public FBLikes parseLikes(final String likeObject) throws JSONException {
        // Every section here is optional; an empty object gives an FBLikes with nothing set.
        final JSONObject likesJSONObject = new JSONObject(likeObject);
        final FBLikes fbLikes = new FBLikes();

        // now we check the data object
        if (likesJSONObject.has("data")) {
            // The like list is set only when data is present; if it is absent, getLikes returns
            // whatever FBLikes holds by default.
            final JSONArray dataJSONArray = likesJSONObject.getJSONArray("data");
            final List<FBLike> likeList = new ArrayList<FBLike>();

            // now one - by - on get the like object
            for (int i = 0; i < dataJSONArray.length(); i++) {
                // now add the object to the array
                likeList.add(parseLike(dataJSONArray.getJSONObject(i).toString()));
            }
            // now set the like List to the likes object
            fbLikes.setLikes(likeList);
        }
        // now we check the paging object
        if (likesJSONObject.has("paging")) {
            // Only the next link is kept for likes; previous is not read.
            final JSONObject pagingJSONObject = likesJSONObject.getJSONObject("paging");
            if (pagingJSONObject.has("next")) {
                fbLikes.setNext(pagingJSONObject.getString("next"));
            }
        }
        // now we get the summary
        if (likesJSONObject.has("summary")) {
            final JSONObject summaryJSONObject = likesJSONObject.getJSONObject("summary");
            if (summaryJSONObject.has("total_count")) {
                fbLikes.setTotal_count(summaryJSONObject.getString("total_count"));
            }
            // now we check that any disturbance are available in total count
            if (fbLikes.getLikes() != null && !fbLikes.getLikes().isEmpty()) {
                // This count repair runs only when a summary object is present; without a summary,
                // total_count keeps whatever FBLikes holds by default. For example, a summary with
                // total_count "0" and two entries in data gives "2".
                if (fbLikes.getTotal_count() == null || fbLikes.getTotal_count().isEmpty()) {
                    fbLikes.setTotal_count(String.valueOf(fbLikes.getLikes().size()));
                } else if (Integer.parseInt(fbLikes.getTotal_count()) == 0) {
                    fbLikes.setTotal_count(String.valueOf(fbLikes.getLikes().size()));
                }
            }
        }
        return fbLikes;
    }

    /**
     * It will handle a single like object of the likes "data" array<br></>
     * {
     * "id": "1000000000001",
     * "name": "Sample User"
     * }
     *
     * @param likeObject :- Its is the likeObject
     * @return FBLike
     * @throws JSONException
     */
    public FBLike parseLike(final String likeObject) throws JSONException {
        final JSONObject likeJSONObject = new JSONObject(likeObject);
        final FBLike fbLike = new FBLike();
        // now we check the id and name
        if (likeJSONObject.has("id")) {
            fbLike.setId(likeJSONObject.getString("id"));
        }
        if (likeJSONObject.has("name")) {
            fbLike.setName(likeJSONObject.getString("name"));
        }
        // now we check that likeObject contain the pic_square or not
        if (likeJSONObject.has("pic_square")) {
            fbLike.setPic_square(likeJSONObject.getString("pic_square"));

        }
        return fbLike;
    }

    /**
     * parseComments It will handle the response string which return from comments parameter
     *
     * @param commentObject :- the comments object string
     * @return FBComments object
     * @throws JSONException
     */
    public FBComments parseComments(final String commentObject) throws JSONException {
        // The input must be a JSON object string; it is not checked for null here, unlike the
        // inputs of parseFeed and parsePaging.
        final JSONObject commentsJSONObject = new JSONObject(commentObject);
        final FBComments fbComments = new FBComments();
        final List<FBComment> fbCommentList = new ArrayList<FBComment>();

        // now we check the data object
        if (commentsJSONObject.has("data")) {
            final JSONArray commentJSONArray = commentsJSONObject.getJSONArray("data");
            // now get the object one _ by - one
            for (int i = 0; i < commentJSONArray.length(); i++) {
                // now add each comment json object to the fbCommentList
                fbCommentList.add(parseComment(commentJSONArray.getJSONObject(i).toString()));
            }

        }
        // The list is always set, even when there is no data key, so callers of parseComments get
        // an empty list rather than null.
        fbComments.setComments(fbCommentList);

        // now we check the paging object
        if (commentsJSONObject.has("paging")) {
            final JSONObject pagingJSONObject = commentsJSONObject.getJSONObject("paging");
            if (pagingJSONObject.has("next")) {
                fbComments.setNext(pagingJSONObject.getString("next"));
            }
        }

        // now we check the summary object
        if (commentsJSONObject.has("summary")) {
            final JSONObject summaryJSONObject = commentsJSONObject.getJSONObject("summary");
            if (summaryJSONObject.has("total_count")) {
                fbComments.setTotal_count(summaryJSONObject.getString("total_count"));
                // A summary count of "0" is replaced by the size of the parsed list when the list
                // is not empty; for example, "0" with three comments in data becomes "3". Any
                // other summary value is kept as it is, even if it differs from the list size.
                if (fbComments.getTotal_count().equalsIgnoreCase("0")) {
                    if (fbComments.getComments() != null && !fbComments.getComments().isEmpty()) {
                        fbComments.setTotal_count(String.valueOf(fbComments.getComments().size()));
                    }
                }
            } else {
                // With no total_count in the summary, the count falls back to the list size, or
                // "0" when the list is empty.
                if (fbComments.getComments() != null && !fbComments.getComments().isEmpty()) {
                    fbComments.setTotal_count(String.valueOf(fbComments.getComments().size()));
                } else {
                    fbComments.setTotal_count("0");
                }
            }

        } else {
            // The same fallback applies when there is no summary at all, so total_count is always
            // set by the time the method returns.
            if (fbComments.getComments() != null && !fbComments.getComments().isEmpty()) {
                fbComments.setTotal_count(String.valueOf(fbComments.getComments().size()));
            } else {
                fbComments.setTotal_count("0");
            }
        }

        return fbComments;
    }

    /**
     * parseComment : It will be called by parseComments()
     *
     * @param commentObject :- its the individual comment object
     * @return FBComment
     * @throws JSONException
     */
    public FBComment parseComment(final String commentObject) throws JSONException {
        final JSONObject commentJSONObject = new JSONObject(commentObject);
        final FBComment fbComment = new FBComment();

        // get can_comment
        if (commentJSONObject.has("can_comment")) {
            // Each flag is set only when present, so a missing flag keeps FBComment's default
            // value.
            fbComment.setCan_comment(commentJSONObject.getBoolean("can_comment"));
        }
        if (commentJSONObject.has("can_like")) {
            fbComment.setCan_like(commentJSONObject.getBoolean("can_like"));
        }
        if (commentJSONObject.has("can_remove")) {
            fbComment.setCan_remove(commentJSONObject.getBoolean("can_remove"));
        }
        if (commentJSONObject.has("comment_count")) {
            // comment_count and like_count must be numeric when present, or the enclosing feed
            // parse fails.
            fbComment.setComment_count(commentJSONObject.getInt("comment_count"));
        }
        if (commentJSONObject.has("created_time")) {
            fbComment.setCreated_time(Utility.getDateLongFromFacebookDateString(commentJSONObject
                    .getString("created_time")));
        }
        if (commentJSONObject.has("id")) {
            fbComment.setId(commentJSONObject.getString("id"));
        }
        if (commentJSONObject.has("like_count")) {
            fbComment.setLike_count(commentJSONObject.getInt("like_count"));
        }
        if (commentJSONObject.has("message")) {
            fbComment.setMessage(commentJSONObject.getString("message"));
        }
        if (commentJSONObject.has("user_likes")) {
            fbComment.setUser_likes(commentJSONObject.getBoolean("user_likes"));
        }
        if (commentJSONObject.has("from")) {
            fbComment.setFrom(parseFrom(commentJSONObject.getString("from")));
        }

        return fbComment;
    }

    /**
     * parsePostCommentResponse Response String :- {"id":"100000000000001_200000000000002"}
     *
     * @param postCommentResponse
     * @return the id of the posted comment, or null if not available
     */
    public String parsePostCommentResponse(final String postCommentResponse) throws JSONException {
        if (postCommentResponse != null && !postCommentResponse.isEmpty()) {
            // A non-empty string that is not valid JSON throws; null is returned only for empty
            // input or a missing id.
            final JSONObject jsonObject = new JSONObject(postCommentResponse);
            if (jsonObject != null && jsonObject.has("id")) {
                return jsonObject.getString("id");
            }
        }
        return null;
    }
}
