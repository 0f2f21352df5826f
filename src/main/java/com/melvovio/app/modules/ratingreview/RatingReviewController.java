/*
 * Fetches the ratings and reviews of a session or speaker from the remote API and caches them in
 * the local "ratings" and "reviews" tables. When the device is offline, the response is empty, the
 * status is not "200" or parsing fails, it reads those tables instead. It also submits a new
 * rating or review and then updates the cached rows locally, and it opens the rating screens with
 * intent extras. Every request and every stored row is scoped by the current event id from
 * Event.getInstance() and by the type constant, which picks the sessionid or speakerid parameter.
 */
package com.melvovio.app.modules.ratingreview;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.app.FragmentActivity;

import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Check;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.Navigation;
import com.melvovio.app.utils.StringUtil;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.User;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.usermodule.UserModule;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state: each method works only through its arguments, the Event singleton and
 * the static helpers DB, Internet and UserModule, so one instance can be reused freely.
 */
public class RatingReviewController {

    /**
     * Intent extra key that both show-screen methods use to pass the type to the opened screen.
     */
    public static final String KEY_TYPE = "KEY_TYPE";
    /**
     * Values accepted as `type`. The request methods send "speakerid" or "sessionid" for them and
     * return null for any other value. The same string is stored in the type column of both
     * tables.
     */
    public static final String TYPE_SPEAKER = "1";
    public static final String TYPE_SESSION = "2";

    /**
     * Keys read from the TCObject that addRatingReview returns; a null return means no usable
     * answer rather than a failure status.
     */
    public static final String KEY_ERROR = "KEY_ERROR";

    public static final String KEY_STATUS = "KEY_STATUS";
    public static final String STATUS_FAILED = "STATUS_FAILED";
    public static final String STATUS_SUCCESS = "STATUS_SUCCESS";

    /**
     * Set under KEY_ERROR when the server replies with status "400" and the error text "Already
     * rated.".
     */
    public static final String ERROR_ALREADY_RATED = "ERROR_ALREADY_RATED";

    @SuppressWarnings("unused")
    public static final String TYPE_RATING = "1";
    @SuppressWarnings("unused")
    public static final String TYPE_REVIEW = "2";

    /**
     * Returns the aggregate rating of one item. It returns null for an empty id or an unknown type
     * before any network call. Otherwise it posts to rating/results and parses the data object on
     * status "200". On no connection, an empty body, another status or any exception it falls back
     * to the cached row.
     */
    public TCObject getRating(@NonNull Context context, String type, @NonNull String id) {

        App.Dev.log("TC : RatingReview", "Getting rating for : " + type + " : " + id);

        if (StringUtil.isNullOREmpty(id)) {
            return null;
        }

        final List<NameValuePair> postData = new ArrayList<>();
        switch (type) {
            case TYPE_SESSION:
                postData.add(new BasicNameValuePair("sessionid", id));
                break;

            case TYPE_SPEAKER:
                postData.add(new BasicNameValuePair("speakerid", id));
                break;

            default:
                return null;
        }

        // The registrant id is sent only for a logged-in user, while udid is always sent, so
        // anonymous users can still get their own rating back.
        String registrantId = UserModule.getUserRegistrantId(context);
        if (!StringUtil.isNullOREmpty(registrantId)) {
            postData.add(new BasicNameValuePair("registrantid", registrantId));
        }
        postData.add(new BasicNameValuePair("udid", User.getDeviceId(context.getApplicationContext())));
        postData.add(new BasicNameValuePair("eventid", Event.getInstance().getId()));

        // sends the request to api.
        String result = null;
        // When offline, result stays null, which takes the branch below that reads the cache.
        if (Check.isConnectedToInternet(context)) {
            result = Internet.request("rating/results", postData, context);
        }

        App.Dev.log("TC : RatingReview", "Rating response : " + result);

        try {
            if (StringUtil.isNullOREmpty(result)) {
                return getRatingFromDB(Event.getInstance().getId(), type, id);
            } else {
                JSONObject json = new JSONObject(result);

                // The status is compared as a string, so a numeric 200 in the JSON also matches
                // through optString.
                if (json.optString("status").equals("200")) {
                    // When data is missing or the database write does not succeed, parseRating
                    // returns null and that null is returned here instead of the cached row.
                    return parseRating(json.optJSONObject("data"), type, Event.getInstance().getId(), id);
                } else {
                    return getRatingFromDB(Event.getInstance().getId(), type, id);
                }
            }
        } catch (Exception e) {
            App.Dev.log("TC : RatingReview", "Error while getting rating data : " + e.getMessage());
            return getRatingFromDB(Event.getInstance().getId(), type, id);
        }
    }

    /**
     * The condition ends on the ratingid column and the id is handed to DB.getFirstObject as a
     * separate argument; updateRatingIntoDB and updateData use the same lookup.
     */
    public TCObject getRatingFromDB(String eventId, String type, String id) {
        return DB.getFirstObject("ratings", "eventid = " + eventId + " AND type = " + type + " AND ratingid", id);
    }

    /**
     * Stores the server's aggregate as one row per event, type and item, then returns the same
     * values as a TCObject. optString turns missing keys into empty strings, so absent counts are
     * stored as "". The result is null when data is null or the write returns zero or less.
     */
    private TCObject parseRating(JSONObject data, String type, String eventId, String id) {

        TCObject ratingObject = null;
        if (data != null) {

            ContentValues values = new ContentValues();

            values.put("ratingid", id);
            values.put("type", type);
            values.put("eventid", eventId);
            values.put("averagerating", data.optString("averagerating"));
            values.put("numberofrates", data.optString("numberofrates"));
            values.put("ownrating", data.optString("ownrating"));
            values.put("rated_1", data.optString("rated_1"));
            values.put("rated_2", data.optString("rated_2"));
            values.put("rated_3", data.optString("rated_3"));
            values.put("rated_4", data.optString("rated_4"));
            values.put("rated_5", data.optString("rated_5"));
            values.put("ratingstatus", data.optString("ratingstatus"));

            long replaceId = updateRatingIntoDB(eventId, type, id, values);
            if (0 < replaceId) {
                ratingObject = new TCObject();
                for (String key : values.keySet()) {
                    ratingObject.vars.put(key, values.getAsString(key));
                }

                // deviceid is not in the server data. It is read back from the stored row, where
                // updateDBForRating puts it after a submission, so callers can tell this device
                // already rated.
                TCObject deviceIdObject = getRatingFromDB(eventId, type, id);
                if (deviceIdObject != null && deviceIdObject.has("deviceid")) {
                    ratingObject.vars.put("deviceid", deviceIdObject.get("deviceid"));
                }
            }
        }
        return ratingObject;
    }

    /**
     * Upserts a ratings row. The row is updated when a row with a ratingid already exists for this
     * event, type and id, and inserted otherwise. The DB result is returned unchanged so that
     * callers can test it against zero.
     */
    private long updateRatingIntoDB(String eventId, String type, String id, ContentValues values) {

        TCObject existingObject = DB.getFirstObject("ratings", "eventid = " + eventId + " AND type = " + type + " AND ratingid", id);

        long replaceId;
        if (existingObject.has("ratingid")) {
            // The update uses bound arguments for the same three keys that the lookup above
            // matched.
            String whereClause = "eventid=? AND ratingid=? AND type=?";
            String[] whereArgs = new String[]{eventId, id, type};
            replaceId = DB.update("ratings", values, whereClause, whereArgs);
        } else {
            replaceId = DB.insert("ratings", values);
        }

        return replaceId;
    }

    /**
     * Returns the approved public reviews of an item. Empty registrant and device ids mean no
     * identity parameter is sent, so the request is not limited to one user. On any failure it
     * returns the cached approved reviews.
     */
    public List<TCObject> getReviews(@NonNull Context context, String type, @NonNull String id) {

        App.Dev.log("TC : RatingReview", "Getting review for : " + type + " : " + id);

        // getReviewFromServer returns null for an empty id, an unknown type or no connection, and
        // all three end in the cache branch below.
        String result = getReviewFromServer(context, type, id, "", "");

        App.Dev.log("TC : RatingReview", "Review response : " + result);

        try {

            if (StringUtil.isNullOREmpty(result)) {
                return getReviewFromDB(Event.getInstance().getId(), type, id);
            } else {

                JSONObject json = new JSONObject(result);

                if (json.optString("status").equals("200")) {
                    return parseReview(json.optJSONArray("data"), Event.getInstance().getId(), type, id);
                } else {
                    return getReviewFromDB(Event.getInstance().getId(), type, id);
                }
            }
        } catch (Exception e) {
            App.Dev.log("TC : RatingReview", "Error while getting review data : " + e.getMessage());
            return getReviewFromDB(Event.getInstance().getId(), type, id);
        }
    }

    /**
     * Returns the current user's own review of an item. A device id is used only when no
     * registrant id exists, so both the request and the cache lookup identify the user by exactly
     * one of the two.
     */
    public TCObject getReview(@NonNull Context context, String type, @NonNull String id) {

        String registrantId = UserModule.getUserRegistrantId(context);
        String deviceId = "";
        if (StringUtil.isNullOREmpty(registrantId)) {
            deviceId = User.getDeviceId(context);
        }

        App.Dev.log("TC : RatingReview", "Getting review for particular : " + type + " : " + id + registrantId + " : " + deviceId);

        String result = getReviewFromServer(context, type, id, registrantId, deviceId);

        App.Dev.log("TC : RatingReview", "Review response : " + result);

        try {

            if (!StringUtil.isNullOREmpty(result)) {
                JSONObject json = new JSONObject(result);

                if (json.optString("status").equals("200")) {
                    JSONArray reviewDataJsonArray = json.optJSONArray("data");

                    // Only the first element of the data array is used; an empty or missing array
                    // falls through to the cache.
                    if (!(reviewDataJsonArray == null || reviewDataJsonArray.length() == 0)) {
                        JSONObject reviewDataJson = reviewDataJsonArray.optJSONObject(0);
                        if (reviewDataJson != null) {
                            JSONObject reviewJson = reviewDataJson.optJSONObject("ratings");
                            JSONObject registrantJson = reviewDataJson.optJSONObject("registrant");
                            ContentValues values = parseReviewJson(type, reviewJson, registrantJson);

                            // The row is stored under the current user's identity. An anonymous
                            // user is matched by the device id together with the rr_id kept in
                            // reviewidentifier.
                            long replaceId = updateReviewIntoDB(Event.getInstance().getId(), type, registrantId, deviceId, id, values);
                            if (0 < replaceId) {
                                TCObject reviewObject = new TCObject();
                                for (String key : values.keySet()) {
                                    reviewObject.vars.put(key, values.getAsString(key));
                                }
                                return reviewObject;
                            }
                        }
                    }
                }
            }

            // Reached for a non-200 status, an empty array, a null first element or a write result
            // of zero or less.
            return getReviewFromDB(Event.getInstance().getId(), type, id, registrantId, deviceId);

        } catch (Exception e) {
            App.Dev.log("TC : RatingReview", "Error while getting review data : " + e.getMessage());
            return getReviewFromDB(Event.getInstance().getId(), type, id, registrantId, deviceId);
        }
    }

    /**
     * Looks up one cached review row. It returns null when both ids are empty. A registrant id
     * takes precedence over the device id, so a logged-in user never matches rows stored for the
     * device alone.
     */
    public TCObject getReviewFromDB(String eventId, String type, String id, String registrantId, String deviceId) {

        if (StringUtil.isNullOREmpty(registrantId) && StringUtil.isNullOREmpty(deviceId)) {
            App.Dev.log("TC : RatingReview", "Error while getting review : " + "RegistrantId & DeviceId is empty");
            return null;
        }

        StringBuilder whereClause = new StringBuilder();
        whereClause.append("eventid=? AND type=? AND reviewid=?");
        String[] whereClauseArgs = null;
        if (!StringUtil.isNullOREmpty(registrantId)) {
            whereClause.append(" AND registrantid=?");
            whereClauseArgs = new String[]{eventId, type, id, registrantId};
        } else if (!StringUtil.isNullOREmpty(deviceId)) {
            whereClause.append(" AND deviceid=?");
            whereClauseArgs = new String[]{eventId, type, id, deviceId};
        }

        return DB.getFirstObject("reviews", whereClause.toString(), whereClauseArgs);
    }

    /**
     * Posts to rating/reviews and returns the raw body, or null. The identity parameter is
     * registrantid when given, udid when only a device id is given, and nothing when both are
     * empty, which is how getReviews asks for every review.
     */
    @WorkerThread
    @Nullable
    private String getReviewFromServer(@NonNull Context context, String type, @NonNull String id, @Nullable String registrantId, @Nullable String deviceId) {

        if (StringUtil.isNullOREmpty(id)) {
            return null;
        }

        final List<NameValuePair> postData = new ArrayList<>();
        switch (type) {
            case TYPE_SESSION:
                postData.add(new BasicNameValuePair("sessionid", id));
                break;

            case TYPE_SPEAKER:
                postData.add(new BasicNameValuePair("speakerid", id));
                break;

            default:
                return null;
        }

        if (!StringUtil.isNullOREmpty(registrantId)) {
            postData.add(new BasicNameValuePair("registrantid", registrantId));
        } else if (!StringUtil.isNullOREmpty(deviceId)) {
            postData.add(new BasicNameValuePair("udid", deviceId));
        }

        postData.add(new BasicNameValuePair("eventid", Event.getInstance().getId()));

        // sends the request to api.
        String result = null;
        if (Check.isConnectedToInternet(context)) {
            result = Internet.request("rating/reviews", postData, context);
        }
        return result;
    }

    /**
     * Only rows with reviewstatus 'approved' are returned, which matches what parseReview returns
     * from the server.
     */
    private List<TCObject> getReviewFromDB(String eventId, String type, String id) {
        return DB.getListFromDb("reviews", "eventid = " + eventId + " AND type = " + type + " AND reviewstatus = 'approved' AND reviewid", id);
    }

    /**
     * Caches every element of the server array under its own rr_registrantid or rr_udid, but
     * returns only the approved ones. An element that throws is logged and skipped, and the rest
     * are still processed. A null or empty array deletes every cached review of the item and
     * returns an immutable empty list.
     */
    private List<TCObject> parseReview(JSONArray data, String eventId, String type, String id) {

        int sizeOfReviewList = 0;
        if (data != null) {
            sizeOfReviewList = data.length();
        }

        List<TCObject> reviewObjectList;
        if (0 < sizeOfReviewList) {
            reviewObjectList = new ArrayList<>(sizeOfReviewList);

            TCObject ratingObject;
            JSONObject jsonObject;
            for (int i = 0; i < sizeOfReviewList; i++) {
                try {
                    jsonObject = data.optJSONObject(i);
                    if (jsonObject != null) {
                        JSONObject reviewJson = jsonObject.optJSONObject("ratings");
                        JSONObject registrantJson = jsonObject.optJSONObject("registrant");

                        ContentValues values = parseReviewJson(type, reviewJson, registrantJson);

                        String registrantId = reviewJson.optString("rr_registrantid");
                        String deviceId = reviewJson.optString("rr_udid");
                        // Each element is upserted with the reviewer's identity taken from the
                        // JSON, not the current user's, so reviews from different people stay in
                        // separate rows.
                        long replaceId = updateReviewIntoDB(eventId, type, registrantId, deviceId, id, values);
                        if (0 < replaceId) {
                            ratingObject = new TCObject();
                            for (String key : values.keySet()) {
                                ratingObject.vars.put(key, values.getAsString(key));
                            }


                            // Rows are stored whatever their status, so a pending review is kept
                            // for getReview but left out of the public list.
                            if (ratingObject.get("reviewstatus").equalsIgnoreCase("approved")) {
                                reviewObjectList.add(ratingObject);

                            }

                        }
                    }
                } catch (Exception e) {
                    App.Dev.log("TC : RatingReview", "Error while parsing review data : " + e.getMessage());
                }
            }
        } else {

            // The removal uses the singleton's event id, which is the same value that getReviews
            // passes in as eventId.
            removeReviewFromDB(Event.getInstance().getId(), type, id);

            reviewObjectList = Collections.emptyList();
        }
        return reviewObjectList;
    }

    /**
     * Deletes every cached review row of one item whatever its registrant or device.
     */
    private void removeReviewFromDB(String eventId, String type, String id) {

        String whereClause = "eventid=? AND type=? AND reviewid=?";
        String[] whereClauseArgs = new String[]{eventId, type, id};
        DB.removeFromDB("reviews", whereClause, whereClauseArgs);
    }

    /**
     * Upserts one review row and returns -1 when there is no identity. A registrant id matches on
     * event, type, registrant and item. Without one, the device id and reviewidentifier are
     * matched as well. For example, two anonymous reviews with rr_id "7" and "9" from one device
     * become two rows.
     */
    private long updateReviewIntoDB(String eventId, String type, String registrantId, String deviceId, String id, ContentValues values) {

        if (StringUtil.isNullOREmpty(registrantId) && StringUtil.isNullOREmpty(deviceId)) {
            return -1;
        }

        TCObject existingObject;
        if (StringUtil.isNullOREmpty(registrantId)) {
            String whereClause = "eventid=? AND type=? AND deviceid=? AND reviewid=? AND reviewidentifier=?";
            String[] whereClauseArgs = new String[]{eventId, type, deviceId, id, values.getAsString("reviewidentifier")};
            existingObject = DB.getFirstObject("reviews", whereClause, whereClauseArgs);
        } else {
            String whereClause = "eventid=? AND type=? AND registrantid=? AND reviewid=?";
            String[] whereClauseArgs = new String[]{eventId, type, registrantId, id};
            existingObject = DB.getFirstObject("reviews", whereClause, whereClauseArgs);
        }

        long replaceId;
        // The update uses the same keys as the lookup above, in a different order, so it changes
        // exactly the row just found.
        if (existingObject.has("reviewid")) {
            if (StringUtil.isNullOREmpty(registrantId)) {
                String whereClause = "eventid=? AND reviewid=? AND type=? AND deviceid=? AND reviewidentifier=?";
                String[] whereClauseArgs = new String[]{eventId, id, type, deviceId, values.getAsString("reviewidentifier")};
                replaceId = DB.update("reviews", values, whereClause, whereClauseArgs);
            } else {
                String whereClause = "eventid=? AND reviewid=? AND type=? AND registrantid=?";
                String[] whereClauseArgs = new String[]{eventId, id, type, registrantId};
                replaceId = DB.update("reviews", values, whereClause, whereClauseArgs);
            }
        } else {
            replaceId = DB.insert("reviews", values);
        }

        return replaceId;
    }

    /**
     * Maps the server's rr_ and reg_ fields to column names. Absent fields become empty strings.
     * reviewid comes from rr_speakerid when that key exists and from rr_sessionid otherwise. type
     * is always set, even when both objects are null.
     */
    private ContentValues parseReviewJson(String type, JSONObject reviewJson, JSONObject registrantJson) throws JSONException {
        ContentValues values = new ContentValues();

        if (reviewJson != null) {

            values.put("reviewidentifier", reviewJson.optString("rr_id"));
            values.put("eventid", reviewJson.optString("rr_eventid"));
            values.put("reviewstatus", reviewJson.optString("rr_ratingreviewstatus"));
            values.put("registrantid", reviewJson.optString("rr_registrantid"));
            values.put("review", reviewJson.optString("rr_review"));
            values.put("score", reviewJson.optString("rr_score"));

            if (reviewJson.has("rr_speakerid")) {
                values.put("reviewid", reviewJson.optString("rr_speakerid"));
            } else {
                values.put("reviewid", reviewJson.optString("rr_sessionid"));
            }

            values.put("deviceid", reviewJson.optString("rr_udid"));
            values.put("rr_timestampcreated", reviewJson.optString("rr_timestampcreated"));
        }

        if (registrantJson != null) {
            values.put("registrantbarcode", registrantJson.optString("reg_barcode"));
            values.put("registrantcompany", registrantJson.optString("reg_company"));
            values.put("registrantcountry", registrantJson.optString("reg_country"));
            values.put("registrantemail", registrantJson.optString("reg_email"));
            values.put("registrantexternalid", registrantJson.optString("reg_external_id"));
            values.put("registrantfirstname", registrantJson.optString("reg_firstname"));
            values.put("registrantname", registrantJson.optString("reg_name"));
            values.put("registrantphonenum", registrantJson.optString("reg_phonenr"));
            values.put("registrantstatus", registrantJson.optString("reg_registrationstatus"));
            values.put("registrantscancode", registrantJson.optString("reg_scancode"));
            values.put("registrantimageurl", registrantJson.optString("reg_imageurl"));
        }

        values.put("type", type);

        return values;
    }

    /**
     * Submits a rating and/or review and returns STATUS_SUCCESS, or STATUS_FAILED with
     * ERROR_ALREADY_RATED. It returns null for an empty id, an unknown type, no connection, an
     * empty or unparsable body, or any other status.
     */
    public TCObject addRatingReview(Context context, String type, String id, boolean allowRating, boolean allowReview, boolean allowAnonymous, float rating, String review, boolean anonymous) {

        App.Dev.log("TC : RatingReview", "Adding rating/review for : " + type + " : " + id);

        if (StringUtil.isNullOREmpty(id)) {
            return null;
        }

        final List<NameValuePair> postData = new ArrayList<>();

        switch (type) {
            case TYPE_SESSION:
                postData.add(new BasicNameValuePair("sessionid", id));
                break;

            case TYPE_SPEAKER:
                postData.add(new BasicNameValuePair("speakerid", id));
                break;

            default:
                return null;
        }

        postData.add(new BasicNameValuePair("eventid", Event.getInstance().getId()));

        String registrantId = UserModule.getUserRegistrantId(context);
        // A user without a registrant id is always sent as anonymous, whatever allowAnonymous and
        // anonymous say.
        if (StringUtil.isNullOREmpty(registrantId)) {
            postData.add(new BasicNameValuePair("anonymous", "1"));
        } else {
            postData.add(new BasicNameValuePair("registrantid", registrantId));

            // anonymous is "1" only when the feature allows it and the user chose it; otherwise
            // the registrant is named.
            if (allowAnonymous) {
                if (anonymous) {
                    postData.add(new BasicNameValuePair("anonymous", "1"));
                } else {
                    postData.add(new BasicNameValuePair("anonymous", "0"));
                }
            } else {
                postData.add(new BasicNameValuePair("anonymous", "0"));
            }
        }

        // A rating of zero or less is treated as no rating and the score is omitted.
        if (allowRating && 0 < rating) {
            postData.add(new BasicNameValuePair("score", String.valueOf(rating)));
        }

        if (allowReview && !StringUtil.isNullOREmpty(review)) {

            String reviewString;
            try {
                // URLEncoder writes spaces as "+", so "great talk" becomes "great+talk" and then
                // "great%20talk". If encoding throws, the raw text is sent.
                reviewString = URLEncoder.encode(review, "UTF-8");
                reviewString = reviewString.replace("+", "%20");
            } catch (Exception e) {
                reviewString = review;
            }
            postData.add(new BasicNameValuePair("review", reviewString));
        }

        String udid = User.getDeviceId(context.getApplicationContext());
        postData.add(new BasicNameValuePair("udid", udid));

        // sends the request to api.
        String result = null;
        if (Check.isConnectedToInternet(context)) {
            result = Internet.request("rating/add", postData, context);
        }

        App.Dev.log("TC : RatingReview", "Adding rating/review response : " + result);

        try {
            if (StringUtil.isNullOREmpty(result)) {
                return null;
            } else {
                JSONObject json = new JSONObject(result);

                String status = json.optString("status", "");
                String error = json.optString("error", "");

                // Both a success and an "Already rated." reply store this device's udid in the
                // ratings row, which parseRating later copies out as deviceid.
                if (status.equals("200")) {
                    updateDBForRating(id, type, Event.getInstance().getId(), udid);

                    TCObject object = new TCObject();
                    object.vars.put(KEY_STATUS, STATUS_SUCCESS);
                    return object;
                } else if (status.equals("400") && ("Already rated.".equals(error))) {

                    updateDBForRating(id, type, Event.getInstance().getId(), udid);

                    TCObject object = new TCObject();
                    object.vars.put(KEY_STATUS, STATUS_FAILED);
                    object.vars.put(KEY_ERROR, ERROR_ALREADY_RATED);
                    return object;
                }
            }
        } catch (Exception e) {
            App.Dev.log("TC : RatingReview", "Error while getting add rating/review data : " + e.getMessage());
            return null;
        }

        return null;
    }

    /**
     * Writes only the key columns and deviceid through the same upsert as the server data, marking
     * that this device submitted a rating for the item.
     */
    private void updateDBForRating(String id, String type, String eventId, String udid) {
        ContentValues values = new ContentValues();

        values.put("ratingid", id);
        values.put("type", type);
        values.put("eventid", eventId);
        values.put("deviceid", udid);

        updateRatingIntoDB(eventId, type, id, values);
    }

    /**
     * Opens the results screen with its title taken from the "rating_label_results" string. A
     * section is shown only when it is both requested and allowed: showRating true and allowRating
     * false gives KEY_SHOW_RATING false.
     */
    public void showRatingReviewResultScreen(FragmentActivity activity, String type, String id,
                                             String name,
                                             final boolean showRating, final boolean showReview,
                                             String imageUrl, String company, String function,
                                             boolean allowRating, boolean allowReview) {

        Intent intent = new Intent();
        intent.putExtra(RatingReviewController.KEY_TYPE, type);
        intent.putExtra("KEY_ID", id);
        intent.putExtra("KEY_IMAGE_URL", imageUrl);
        intent.putExtra("KEY_NAME", name);
        intent.putExtra("KEY_COMPANY", company);
        intent.putExtra("KEY_FUNCTION", function);
        intent.putExtra("KEY_SHOW_RATING", showRating && allowRating);
        intent.putExtra("KEY_SHOW_REVIEW", showReview && allowReview);

        Navigation.open(activity, intent,
                Navigation.RATING_REVIEW_DETAIL,
                Localization.getStringByName(activity.getApplicationContext(), "rating_label_results"),
                Navigation.OpenType.Activity, true);
    }

    /**
     * Opens the input screen and passes every flag as given. showResult travels under
     * KEY_SHOW_DETAIL.
     */
    public void showRatingReviewScreen(FragmentActivity activity, String title, String type, String id,
                                       String imageUrl, String name, String company, String function,
                                       boolean allowRating, boolean allowReview, boolean allowAnonymous, boolean moderation,
                                       boolean showResult, boolean showReview, boolean showRating) {

        Intent intent = new Intent();
        intent.putExtra(RatingReviewController.KEY_TYPE, type);
        intent.putExtra("KEY_ID", id);
        intent.putExtra("KEY_IMAGE_URL", imageUrl);
        intent.putExtra("KEY_NAME", name);
        intent.putExtra("KEY_COMPANY", company);
        intent.putExtra("KEY_FUNCTION", function);
        intent.putExtra("KEY_ALLOW_RATING", allowRating);
        intent.putExtra("KEY_ALLOW_REVIEW", allowReview);
        intent.putExtra("KEY_ALLOW_ANONYMOUS", allowAnonymous);
        intent.putExtra("KEY_MODERATION", moderation);
        intent.putExtra("KEY_SHOW_DETAIL", showResult);
        intent.putExtra("KEY_SHOW_REVIEW", showReview);
        intent.putExtra("KEY_SHOW_RATING", showRating);

        Navigation.open(activity, intent, Navigation.AAD_RATING_REVIEW, title, Navigation.OpenType.Activity, true);
    }

    /**
     * Applies a just-submitted rating and review to the cache without a server round trip. It
     * first updates the aggregate row and then the user's own review row.
     */
    public void updateData(Context context, String type, String id, String eventId, float rating, String review) {
        ContentValues values = new ContentValues();

        values.put("ratingid", id);
        values.put("type", type);
        values.put("eventid", eventId);
        values.put("ownrating", rating);

        TCObject existingObject = DB.getFirstObject("ratings", "eventid = " + eventId + " AND type = " + type + " AND ratingid", id);

        if (existingObject.has("ratingid")) {
            // Missing counts default to "0", and the values are parsed with Integer.valueOf and
            // Float.valueOf.
            int numberOfRates = Integer.valueOf(existingObject.get("numberofrates", "0"));
            values.put("numberofrates", numberOfRates + 1);

            // The average is extended incrementally. With 4 rates averaging 3.5 and a new rating
            // of 5, the result is (3.5*4+5)/5 = 3.8. A count of 0 forces the old average to 0, so
            // the result is the new rating.
            float averageRating = numberOfRates == 0 ? 0 : Float.valueOf(existingObject.get("averagerating", "0"));
            values.put("averagerating", (averageRating * numberOfRates + rating) / (numberOfRates + 1));

            // The star bucket is the rounded rating: 4.5 goes to rated_5, while 0.4 rounds to 0,
            // matches no case and leaves every bucket unchanged.
            switch (Math.round(rating)) {
                case 1:
                    int oneStar = Integer.valueOf(existingObject.get("rated_1", "0"));
                    values.put("rated_1", oneStar + 1);
                    break;
                case 2:
                    int twoStar = Integer.valueOf(existingObject.get("rated_2", "0"));
                    values.put("rated_2", twoStar + 1);
                    break;
                case 3:
                    int threeStar = Integer.valueOf(existingObject.get("rated_3", "0"));
                    values.put("rated_3", threeStar + 1);
                    break;
                case 4:
                    int fourStar = Integer.valueOf(existingObject.get("rated_4", "0"));
                    values.put("rated_4", fourStar + 1);
                    break;
                case 5:
                    int fiveStar = Integer.valueOf(existingObject.get("rated_5", "0"));
                    values.put("rated_5", fiveStar + 1);
                    break;
            }

        } else {
            // First rating for the item: all five buckets start at zero and then one of them is
            // set to 1 below.
            values.put("numberofrates", 1);
            values.put("averagerating", rating);

            values.put("rated_1", 0);
            values.put("rated_2", 0);
            values.put("rated_3", 0);
            values.put("rated_4", 0);
            values.put("rated_5", 0);

            switch (Math.round(rating)) {
                case 1:
                    values.put("rated_1", 1);
                    break;
                case 2:
                    values.put("rated_2", 1);
                    break;
                case 3:
                    values.put("rated_3", 1);
                    break;
                case 4:
                    values.put("rated_4", 1);
                    break;
                case 5:
                    values.put("rated_5", 1);
                    break;
            }

        }

        // The aggregate row is written first; the code below reuses the variable for a new set of
        // review columns.
        updateRatingIntoDB(eventId, type, id, values);

        values = new ContentValues();

        values.put("eventid", eventId);
        String registrantId = UserModule.getUserRegistrantId(context);
        String deviceId = User.getDeviceId(context);

        // deviceid is always stored and registrantid only for a logged-in user, so
        // updateReviewIntoDB picks the registrant match when it can.
        if (!StringUtil.isNullOREmpty(registrantId)) {
            values.put("registrantid", registrantId);
        }

        values.put("review", review);
        values.put("reviewid", id);
        values.put("deviceid", deviceId);
        values.put("type", type);

        // Without either identity, no review row can be matched, so only the rating update above
        // takes effect.
        if (StringUtil.isNullOREmpty(registrantId) && StringUtil.isNullOREmpty(deviceId)) {
            return;
        }

        TCObject existingObject2;
        if (StringUtil.isNullOREmpty(registrantId)) {
            String whereClause = "eventid=? AND type=? AND deviceid=? AND reviewid=?";
            String[] whereClauseArgs = new String[]{eventId, type, deviceId, id};
            existingObject2 = DB.getFirstObject("reviews", whereClause, whereClauseArgs);
        } else {
            String whereClause = "eventid=? AND type=? AND registrantid=? AND reviewid=?";
            String[] whereClauseArgs = new String[]{eventId, type, registrantId, id};
            existingObject2 = DB.getFirstObject("reviews", whereClause, whereClauseArgs);
        }

        // score is set only when the user has no review row yet, so an existing row keeps its
        // stored score.
        if (!existingObject2.has("reviewid")) {
            values.put("score", rating);
        }
        // A device-only row is found again by its reviewidentifier: the row's own, or none yet.
        values.put("reviewidentifier", existingObject2.get("reviewidentifier", ""));

        // With a registrant id, reviewidentifier takes no part in the match; it is only written
        // into the row.
        updateReviewIntoDB(eventId, type, registrantId, deviceId, id, values);
    }
}
