package com.melvovio.app.modules.activityFeed1;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.JsonReader;
import android.util.JsonToken;

import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Check;
import com.melvovio.app.utils.Constants;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.StringUtil;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.database.VersionHelper;
import com.melvovio.app.utils.usermodule.UserModule;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Data work of the activity feed (module 103).
 */
public class ActivityFeedController {

    /** Lists a page of posts: envelope status "200" with data, an array of posts. */
    public static final String API_POSTS = "activityfeed/posts";
    /** Likes or unlikes a post: envelope status "200" with data, the post's PostId, Like and LikeCount. */
    public static final String API_LIKE_POST = "activityfeed/like";
    /** Writes a post or a comment: envelope status "200" with data, the stored post. */
    public static final String API_ADD_POST = "activityfeed/add";
    /** Lists a post's comments: envelope status "200" with data, an array of comments, oldest first. */
    public static final String API_COMMENTS = "activityfeed/comments";

    /**
     * Key of the record getPost puts first in a non-empty page: the number of posts in the page
     * that are not social (facebook, twitter, instagram), which is what the offset counts.
     */
    public static final String KEY_POST_COUNT = "KEY_POST_COUNT";

    /**
     * Answer of a request made off the main thread, delivered on the main thread. request is what
     * was asked about (e.g. the post), result the server's answer, null when the request failed.
     */
    public interface IResponseCallBack {
        void onResponse(Object request, Object result);
    }

    public ActivityFeedController() {
    }

    /**
     * Fetches a page of the topic's posts (all topics when topicId is empty), starting at offset,
     * sorted "mostrecent" or "mostpopular", with the kinds of authors and social sources chosen.
     * The posts are stored in table ActivityFeed and returned after a KEY_POST_COUNT record. Null
     * when offline or when the request fails; an empty list when there are no posts.
     */
    public List<TCObject> getPost(Context context, String topicId, String sort, String offset, boolean includeOrganizer, boolean includeSpeaker, boolean includeAttendee, boolean includeTwitter, boolean includeFacebook, boolean isOnlyActivityFeedPost) {
        List<NameValuePair> params = new ArrayList<>();
        if (!StringUtil.isNullOREmpty(topicId)) {
            params.add(new BasicNameValuePair("topicid", topicId));
        }
        params.add(new BasicNameValuePair("sort", sort));
        params.add(new BasicNameValuePair("offset", offset));
        params.add(new BasicNameValuePair("includeorganizer", flag(includeOrganizer)));
        params.add(new BasicNameValuePair("includespeaker", flag(includeSpeaker)));
        params.add(new BasicNameValuePair("includeattendee", flag(includeAttendee)));
        params.add(new BasicNameValuePair("includetwitter", flag(includeTwitter)));
        params.add(new BasicNameValuePair("includefacebook", flag(includeFacebook)));
        params.add(new BasicNameValuePair("isonlyactivityfeedpost", flag(isOnlyActivityFeedPost)));
        return requestPosts(context, params);
    }

    /** Like the topic form of getPost, for the posts carrying the hashtag. */
    public List<TCObject> getPost(Context context, String sort, String offset, String hashtag, boolean isOnlyActivityFeedPost) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("sort", sort));
        params.add(new BasicNameValuePair("offset", offset));
        params.add(new BasicNameValuePair("hashtag", hashtag));
        params.add(new BasicNameValuePair("isonlyactivityfeedpost", flag(isOnlyActivityFeedPost)));
        return requestPosts(context, params);
    }

    private List<TCObject> requestPosts(Context context, List<NameValuePair> params) {
        List<TCObject> posts = request(context, API_POSTS, params);
        if (posts != null && !posts.isEmpty()) {
            int postCount = 0;
            for (TCObject post : posts) {
                if (!isSocialPost(post)) {
                    postCount++;
                }
            }
            TCObject info = new TCObject();
            info.vars.put(KEY_POST_COUNT, String.valueOf(postCount));
            posts.add(0, info);
        }
        return posts;
    }

    /**
     * Writes the logged-in user's post to the topic (the general feed when topicId is empty) or
     * the session, or a comment on parentPostId when that is set, and stores the post the server
     * answers in table ActivityFeed. Makes a network call. Null when offline or when the request
     * fails.
     */
    public TCObject addPost(Context context, String topicId, String parentPostId, String sessionId, String text) {
        List<NameValuePair> params = new ArrayList<>();
        if (!StringUtil.isNullOREmpty(topicId)) {
            params.add(new BasicNameValuePair("topicid", topicId));
        }
        if (!StringUtil.isNullOREmpty(parentPostId)) {
            params.add(new BasicNameValuePair("parentpostid", parentPostId));
        }
        if (!StringUtil.isNullOREmpty(sessionId)) {
            params.add(new BasicNameValuePair("sessionid", sessionId));
        }
        params.add(new BasicNameValuePair("text", text));
        List<TCObject> posts = request(context, API_ADD_POST, params);
        return posts == null || posts.isEmpty() ? null : posts.get(0);
    }

    /** The post's comments from the server, oldest first, stored in table ActivityFeed; null as getPost. */
    public List<TCObject> getComments(Context context, String postId) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("postid", postId));
        return request(context, API_COMMENTS, params);
    }

    /**
     * Posts the parameters with the app and event to the path and stores the posts of the answer's
     * data, an array or one post, in table ActivityFeed. Null when offline or when the request
     * fails.
     */
    private List<TCObject> request(Context context, String path, List<NameValuePair> params) {
        if (context == null || !Check.isConnectedToInternet(context)) {
            return null;
        }
        String eventId = Event.getInstance().getId();
        params.add(new BasicNameValuePair("appid", App.id));
        params.add(new BasicNameValuePair("eventid", eventId));

        String result = Internet.request(path, params, context);
        App.Dev.log("TC : ActivityFeed", path + " response : " + result);
        if (StringUtil.isNullOREmpty(result)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(result);
            if (!"200".equals(json.optString("status"))) {
                return null;
            }
            JSONArray data = json.optJSONObject("data") != null ? new JSONArray().put(json.getJSONObject("data")) : json.optJSONArray("data");
            List<TCObject> posts = new ArrayList<>();
            if (data == null || data.length() == 0) {
                return posts;
            }
            DB.beginTransaction();
            try {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject item = data.optJSONObject(i);
                    TCObject post = item == null ? null : storePost(item, eventId);
                    if (post != null) {
                        posts.add(post);
                    }
                }
                DB.setTransactionSuccessful();
            } finally {
                DB.endTransaction();
            }
            return posts;
        } catch (Exception e) {
            App.Dev.log("TC : ActivityFeed", "Error while requesting " + path + " : " + e.getMessage());
            return null;
        }
    }

    /**
     * Stores one post in table ActivityFeed under its PostId, keys matched to the columns as in
     * parseTopicData (arrays such as Mentions kept as JSON text), and returns it with the column
     * names as keys. Null for a post without PostId.
     */
    private TCObject storePost(JSONObject item, String eventId) {
        String table = Constants.ActivityFeed.TABLE_ACTIVITY_FEED;
        String[] columns = VersionHelper.tables.get(table);
        TCObject post = new TCObject();
        Iterator<String> keys = item.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String column = column(columns, key);
            Object value = item.opt(key);
            if (column == null || value == null || value == JSONObject.NULL) {
                continue;
            }
            if (value instanceof Boolean) {
                post.vars.put(column, (Boolean) value ? "1" : "0");
            } else {
                post.vars.put(column, String.valueOf(value));
            }
        }
        String postId = post.vars.get(Constants.ActivityFeed.COLUMN_POST_ID);
        if (StringUtil.isNullOREmpty(postId)) {
            return null;
        }
        post.vars.put(Constants.ActivityFeed.COLUMN_ID, postId);
        post.vars.put(Constants.ActivityFeed.COLUMN_EVENT_ID, eventId);
        DB.insert(table, values(post));
        return post;
    }

    /** The vars as ContentValues. */
    private static ContentValues values(TCObject object) {
        ContentValues cv = new ContentValues();
        for (String key : object.vars.keySet()) {
            cv.put(key, object.vars.get(key));
        }
        return cv;
    }

    private static boolean isSocialPost(TCObject post) {
        String sourceType = post.vars.get(Constants.ActivityFeed.COLUMN_SOURCE_TYPE);
        return "facebook".equals(sourceType) || "twitter".equals(sourceType) || "instagram".equals(sourceType);
    }

    private static String flag(boolean value) {
        return value ? "1" : "0";
    }

    /** The stored post with that PostId; an empty TCObject when there is none. */
    public TCObject getPostDetailsFromDB(String postId) {
        return DB.getFirstObject(Constants.ActivityFeed.TABLE_ACTIVITY_FEED, Constants.ActivityFeed.COLUMN_POST_ID, String.valueOf(postId));
    }

    /** The logged-in user's registrant row; null when nobody is logged in or the row is missing. */
    public TCObject getRegistrantDetails(Context context) {
        if (context == null || !UserModule.isLoggedIn(context) || StringUtil.isNullOREmpty(UserModule.getUserRegistrantId(context))) {
            return null;
        }
        TCObject registrant = UserModule.getRegistrant(context);
        return registrant.has("id") ? registrant : null;
    }

    /**
     * Likes the post, or unlikes it when its Like is "1", and stores the server's Like and
     * LikeCount in its ActivityFeed row. Makes a network call, so it must run off the main thread;
     * the callback gets the post and a TCObject with PostId, Like and LikeCount (null on failure)
     * on the main thread.
     */
    public void likePost(Context context, final TCObject post, final IResponseCallBack callBack) {
        TCObject result = null;
        String postId = post == null ? null : post.vars.get(Constants.ActivityFeed.COLUMN_POST_ID);
        if (context != null && !StringUtil.isNullOREmpty(postId)) {
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("appid", App.id));
            params.add(new BasicNameValuePair("eventid", Event.getInstance().getId()));
            params.add(new BasicNameValuePair("postid", postId));
            params.add(new BasicNameValuePair("like", "1".equals(post.vars.get(Constants.ActivityFeed.COLUMN_POST_LIKE)) ? "0" : "1"));

            String response = Internet.request(API_LIKE_POST, params, context);
            App.Dev.log("TC : ActivityFeed", "Like response : " + response);
            try {
                JSONObject json = new JSONObject(response);
                JSONObject data = json.optJSONObject("data");
                if ("200".equals(json.optString("status")) && data != null) {
                    result = new TCObject();
                    result.vars.put(Constants.ActivityFeed.COLUMN_POST_ID, postId);
                    result.vars.put(Constants.ActivityFeed.COLUMN_POST_LIKE, data.optString(Constants.ActivityFeed.COLUMN_POST_LIKE, "0"));
                    result.vars.put(Constants.ActivityFeed.COLUMN_LIKE_COUNT, data.optString(Constants.ActivityFeed.COLUMN_LIKE_COUNT, "0"));

                    ContentValues cv = new ContentValues();
                    cv.put(Constants.ActivityFeed.COLUMN_POST_LIKE, result.vars.get(Constants.ActivityFeed.COLUMN_POST_LIKE));
                    cv.put(Constants.ActivityFeed.COLUMN_LIKE_COUNT, result.vars.get(Constants.ActivityFeed.COLUMN_LIKE_COUNT));
                    DB.update(Constants.ActivityFeed.TABLE_ACTIVITY_FEED, cv, Constants.ActivityFeed.COLUMN_POST_ID + " = ?", new String[]{postId});
                }
            } catch (Exception e) {
                App.Dev.log("TC : ActivityFeed", "Error while liking post : " + e.getMessage());
            }
        }
        if (callBack != null) {
            final TCObject answer = result;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callBack.onResponse(post, answer);
                }
            });
        }
    }

    /**
     * Reads getEvent's "activityfeedchannels" array (one object per topic) and stores the topics
     * in table Topics, in place of the event's earlier ones. Keys are matched to the table's
     * columns without regard to case (e.g. "pubnubchannelid" to PubNubChannelID); other keys are
     * dropped, booleans are stored as "1"/"0" and the eventid is the given one.
     */
    public void parseTopicData(JsonReader reader, String eventId) throws IOException {
        String table = Constants.ActivityFeed.TABLE_TOPICS;
        String[] columns = VersionHelper.tables.get(table);
        if (reader.peek() != JsonToken.BEGIN_ARRAY || columns == null || DB.getDatabase() == null) {
            App.Dev.log("TOPICS", "activityfeedchannels not stored");
            reader.skipValue();
            return;
        }

        List<ContentValues> topics = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            if (reader.peek() != JsonToken.BEGIN_OBJECT) {
                reader.skipValue();
                continue;
            }
            ContentValues cv = new ContentValues();
            reader.beginObject();
            while (reader.hasNext()) {
                String column = column(columns, reader.nextName());
                JsonToken token = reader.peek();
                if (column == null || token == JsonToken.NULL || token == JsonToken.BEGIN_OBJECT || token == JsonToken.BEGIN_ARRAY) {
                    reader.skipValue();
                } else if (token == JsonToken.BOOLEAN) {
                    cv.put(column, reader.nextBoolean() ? "1" : "0");
                } else {
                    cv.put(column, reader.nextString());
                }
            }
            reader.endObject();
            cv.put(Constants.ActivityFeed.COLUMN_EVENT_ID, eventId);
            if (cv.containsKey(Constants.ActivityFeed.COLUMN_ID)) {
                topics.add(cv);
            }
        }
        reader.endArray();

        DB.beginTransaction();
        try {
            DB.remove(table, Constants.ActivityFeed.COLUMN_EVENT_ID, eventId);
            for (ContentValues cv : topics) {
                DB.insert(table, cv);
            }
            DB.setTransactionSuccessful();
        } finally {
            DB.endTransaction();
        }
    }

    /** The table column named like the key (any case), "id" included; null if none. */
    private static String column(String[] columns, String key) {
        if (key.equalsIgnoreCase(Constants.ActivityFeed.COLUMN_ID)) {
            return Constants.ActivityFeed.COLUMN_ID;
        }
        for (String column : columns) {
            if (column.equalsIgnoreCase(key)) {
                return column;
            }
        }
        return null;
    }
}
