package com.melvovio.app.modules.activityfeed.util;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.Parser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Requests of the old activity feed (module 94). Each runs off the main thread, stores the posts
 * the server answers in table posts and then tells the listener, on the main thread.
 */
public class ActivityFeedRequest {

    /** Lists the posts of an event or a session, or the comments of a post: envelope status "200" with data, posts with their author. */
    public static final String API_POSTS = "activityfeed/list";
    /** Lists the event's posts from its social feeds, as API_POSTS. */
    public static final String API_SOCIAL_MEDIA = "activityfeed/social";
    /** Likes or unlikes a post: envelope status "200". */
    public static final String API_LIKE = "activityfeed/like";

    public interface ActivityFeedListener {
        void onSucces();

        void onFail();
    }

    /** The event's posts, the session's when sessionid is set, or the comments of parentpostid when that is set. */
    public static void getPosts(FragmentActivity act, ActivityFeedListener listener, String eventid, String sessionid, String parentpostid) {
        List<NameValuePair> params = params(eventid);
        if (sessionid != null) {
            params.add(new BasicNameValuePair("sessionid", sessionid));
        }
        if (parentpostid != null) {
            params.add(new BasicNameValuePair("parentpostid", parentpostid));
        }
        request(act, listener, API_POSTS, params);
    }

    public static void getSocialMedia(FragmentActivity act, ActivityFeedListener listener, String eventid) {
        request(act, listener, API_SOCIAL_MEDIA, params(eventid));
    }

    /** Likes the post, or unlikes it when like is false. */
    public static void like(FragmentActivity act, ActivityFeedListener listener, String eventid, String postid, boolean like) {
        List<NameValuePair> params = params(eventid);
        params.add(new BasicNameValuePair("postid", postid));
        params.add(new BasicNameValuePair("like", like ? "1" : "0"));
        request(act, listener, API_LIKE, params);
    }

    private static List<NameValuePair> params(String eventid) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("appid", App.id));
        params.add(new BasicNameValuePair("eventid", eventid));
        return params;
    }

    /** Posts the parameters to the path; the posts in an array of data are stored. */
    private static void request(FragmentActivity act, final ActivityFeedListener listener, final String path, final List<NameValuePair> params) {
        final Context context = act.getApplicationContext();
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    JSONObject json = new JSONObject(Internet.request(path, params, context));
                    JSONArray data = json.optJSONArray("data");
                    for (int i = 0; data != null && i < data.length(); i++) {
                        Parser.activityPostJSONToDB(data.getJSONObject(i));
                    }
                    return "200".equals(json.optString("status"));
                } catch (Exception e) {
                    App.Dev.log("TC : ActivityFeed", "Error while requesting " + path + " : " + e.getMessage());
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean success) {
                if (success) {
                    listener.onSucces();
                } else {
                    listener.onFail();
                }
            }
        }.execute();
    }
}
