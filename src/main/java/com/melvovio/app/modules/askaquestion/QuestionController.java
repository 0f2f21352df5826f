/*
 * Runs the background work of the ask-a-question screens. performBackground maps an operation
 * identifier to one handler, and each handler either sends the request's parameters to a question
 * endpoint or queries the local database. Most remote handlers read the reply through
 * getJsonObject and check for status "200" with an empty error. They then mirror the returned
 * fields into the local question table and hand back a TCObject; a refused request yields the
 * error string, and a missing stream or unreadable JSON yields null. Fetching questions also
 * clears and refills cached rows and upserts registrants through parseQuestionData and
 * parseRegistrantData, while local handlers run the raw query carried by the request and return a
 * list of row objects.
 */
package com.melvovio.app.modules.askaquestion;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Constants;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.network.AsyncInputOperations;
import com.melvovio.app.utils.network.AsyncLoaderBackgroundImpl;
import com.melvovio.app.utils.network.ParcelableNameValuePair;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no per-request state, so each call to performBackground depends only on the operation
 * passed in and on the shared static DB helper.
 */
public class QuestionController implements AsyncLoaderBackgroundImpl {
    /**
     * Passed to every Internet.requestInputstream call; no handler uses it for anything else.
     */
    private Context mContext;

    public QuestionController(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Retrieves the JSON response from the JSON InputStream.
     *
     * @param data The JSON InputStream from the connection to the server.
     * @return Returns a JSONObject with the response from the API.
     */
    private JSONObject getJsonObject(InputStream data) {

        // Stays null unless the whole body parses, so callers see null both for a read failure and
        // for invalid JSON and cannot tell the two apart.
        JSONObject question_json = null;
        try {
            // Decodes the bytes as UTF-8 explicitly instead of relying on the platform default
            // charset.
            BufferedReader reader = new BufferedReader(new InputStreamReader(data, "UTF-8"));
            StringBuilder responseStrBuilder = new StringBuilder();
            String inputStr;
            // readLine drops line terminators, so a body split over several lines is joined
            // without them; the JSON still parses because newlines between tokens are only
            // whitespace.
            while ((inputStr = reader.readLine()) != null)
                responseStrBuilder.append(inputStr);
            // The body must be a JSON object: a top-level array or an empty body throws
            // JSONException, and the method then returns null.
            question_json = new JSONObject(responseStrBuilder.toString());
        } catch (IOException | JSONException e) {
            // Both failure kinds are only logged, so this method never throws to its caller.
            App.Dev.log(e.getMessage());
        } finally {
            try {
                // Closed in finally on every path, so handlers that call this method never close
                // the stream themselves.
                data.close();
            } catch (IOException e) {
                App.Dev.log(e.getMessage());
            }
        }

        return question_json;
    }

    /**
     * Chooses a handler by the operation identifier, one of the request codes of Constants. An
     * unknown identifier returns null.
     */
    @Override
    public Object performBackground(AsyncInputOperations op) {
        // Stays null for an identifier that matches no case, and that null is what the caller
        // receives.
        Object object_db = null;
        // The cast runs before the switch, so every operation, unknown ones included, must carry a
        // QuestionRequestObject or null as its data; any other type throws ClassCastException
        // here.
        QuestionRequestObject addQuestionRequestObject = (QuestionRequestObject) op.getmData();
        switch (op.getmIdentifier()) {
            // The fetch handler takes the whole operation and casts its data again; on success its
            // result is the request object itself, not a TCObject.
            case Constants.GET_QUESTION_REQUEST: {
                object_db = getTCObjectQuestions(op);
                break;
            }
            // Local read only; no network call is made for this identifier.
            case Constants.GET_SPEAKERS_DB: {
                object_db = getTcObjectSpeakerDb(addQuestionRequestObject);
                break;
            }

            // Returns the parsed response as received, without a status check and without touching
            // the database.
            case Constants.SEND_QUESTION_REQUEST: {
                object_db = getJsonObjectQuestionSend(addQuestionRequestObject);
                break;
            }

            // Local read that runs whatever query the request object carries.
            case Constants.GET_QUESTIONS_DB: {
                object_db = getTCObjectQuestionDb(addQuestionRequestObject);
                break;
            }

            // Like and dislike each replace the stored vote and both counters with the server's
            // values.
            case Constants.QUESTION_LIKE_REQUEST: {
                object_db = getTCObjectLike(addQuestionRequestObject);
                break;
            }

            case Constants.QUESTION_DISLIKE_REQUEST: {
                object_db = getTCObjectDisLike(addQuestionRequestObject);
                break;
            }

            // Removing a like or a dislike clears the stored vote and takes fresh counters from
            // the response.
            case Constants.QUESTION_REMOVE_LIKE_REQUEST: {
                object_db = getTCObjectRemoveLike(addQuestionRequestObject);
                break;
            }
            case Constants.QUESTION_REMOVE_DISLIKE_REQUEST: {
                object_db = getTCObjectRemoveDisLike(addQuestionRequestObject);
                break;
            }
            // Marking answered or unanswered stores whatever isanswered value the server returns.
            case Constants.QUESTION_MARK_ANSWERED_REQUEST: {
                object_db = getTCObjectMarkAsAnswered(addQuestionRequestObject);
                break;
            }
            case Constants.QUESTION_MARK_UNANSWERED_REQUEST: {
                object_db = getTCObjectMarkAsUnAnswered(addQuestionRequestObject);
                break;
            }
            // Speaker, approve and deny handlers all write question_questionstatus, so the last
            // successful one decides the stored status.
            case Constants.QUESTION_SEND_TO_SPEAKER_REQUEST: {
                object_db = getTCObjectSendToSpeaker(addQuestionRequestObject);
                break;
            }
            case Constants.QUESTION_APPROVED_REQUEST: {
                object_db = getTCObjectQuestionApprove(addQuestionRequestObject);
                break;
            }
            case Constants.QUESTION_DENY_REQUEST: {
                object_db = getTCObjectQuestionDeny(addQuestionRequestObject);
                break;
            }
            // The screen flag is set locally to "1" here and to "0" by the removal case below.
            case Constants.QUESTION_SEND_TO_SCREEN_REQUEST: {
                object_db = getTCObjectSendToScreen(addQuestionRequestObject);
                break;
            }
            case Constants.QUESTION_REMOVE_FROM_SCREEN_REQUEST: {
                object_db = getTCObjectRemoveFromScreen(addQuestionRequestObject);
                break;
            }
            // Delete removes the local row instead of updating it.
            case Constants.QUESTION_DELETE_REQUEST: {
                object_db = getTCObjectQuestionDelete(addQuestionRequestObject);
                break;
            }
            // Stores the answer text, the answered flag and the timestamp sent back by the server.
            case Constants.SEND_ANSWER_REQUEST: {
                object_db = getTCObjectAnswerSend(addQuestionRequestObject);
                break;
            }
            // Pull-back also writes question_questionstatus from the server's reply.
            case Constants.QUESTION_PULL_BACK_FROM_SPEAKER_REQUEST: {
                object_db = getTCObjectPullFromSpeaker(addQuestionRequestObject);
                break;
            }


        }

        return object_db;
    }


    /**
     * Sends the request's parameters to question/addlike and mirrors the result into the question
     * row whose id the server returns. It returns a TCObject with id, like_count, dislike_count
     * and like_dislike set to "like" when status is "200" with an empty error. Any other status
     * returns the server's error string, and the result is null when no stream comes back or the
     * body is not a JSON object. Most remote handlers below follow this same shape with other
     * endpoints and fields.
     */
    @Nullable
    private Object getTCObjectLike(QuestionRequestObject addQuestionRequestObject) {
        Object object_db;
        // A List<ParcelableNameValuePair> is not a List<NameValuePair> under Java generics, so
        // copying into a new list typed as NameValuePair is what lets the parameters be passed on.
        List<NameValuePair> queryString = new ArrayList<NameValuePair>(addQuestionRequestObject.getmPostParams());
        // ismHasCredential is forwarded unchanged; a null stream, whatever the network layer's
        // reason, makes this handler return null.
        InputStream data = Internet.requestInputstream("question/addlike", queryString, mContext, addQuestionRequestObject.ismHasCredential());
        if (data != null) {
            JSONObject jsonObject = getJsonObject(data);
            // Null here means the body could not be read or was not a JSON object, and the handler
            // then returns null just as it does for a missing stream.
            if (jsonObject != null) {

                // optString turns a number into its text, so {"status":200} gives "200" just like
                // {"status":"200"}; a missing key gives "", which is why an absent error counts as
                // no error.
                String status = jsonObject.optString("status");
                String error = jsonObject.optString("error");
                TCObject tcObjectLikeQuestion;
                // Created before the status check, so a 200 reply without a data object still
                // returns a TCObject, one with empty vars.
                object_db = tcObjectLikeQuestion = new TCObject();


                ContentValues valuesQuestion = new ContentValues();
                // Stays empty if the data object is missing or fails to parse; the update below
                // still runs with this empty id.
                String id = "";
                // Both conditions are needed. Status "200" with error "" passes, while status
                // "200" with error "Not allowed" takes the else branch and returns "Not allowed".
                if (status.equalsIgnoreCase("200") && error.equalsIgnoreCase("")) {
                    try {
                        // optJSONObject returns null rather than throwing when data is absent or
                        // not an object, so the null check, not the catch, covers that case.
                        JSONObject data_obj = jsonObject.optJSONObject("data");
                        if (data_obj != null) {
                            id = data_obj.optString("questionid");
                            String registrantid = data_obj.optString("registrant");
                            // Counts are kept as the strings sent: likecount 12 in the reply
                            // becomes "12" in both the returned vars and the row.
                            String like_count = data_obj.optString("likecount");
                            String dislike_count = data_obj.optString("dislikecount");

                            // The returned vars use the table's column names, the same keys as the
                            // ContentValues written below.
                            tcObjectLikeQuestion.vars.put("id", id);
                            tcObjectLikeQuestion.vars.put("like_count", like_count);
                            tcObjectLikeQuestion.vars.put("dislike_count", dislike_count);
                            tcObjectLikeQuestion.vars.put("like_dislike", "like");

                            valuesQuestion.put("like_dislike", "like");
                            valuesQuestion.put("like_count", like_count);
                            valuesQuestion.put("dislike_count", dislike_count);
                        }
                    } catch (Exception e) {
                        App.Dev.log("Ask a question", "Error while parsing Question ADD LIKE " + e.getMessage());

                    }
                    try {
                        // This sits outside the parsing try, so it runs even when parsing failed;
                        // its own failure is only logged, and the TCObject is still returned.
                        DB.update("question", valuesQuestion, "id=?", new String[]{id});
                    } catch (Exception e) {
                        App.Dev.log("Ask a question", "Error while updating db Question ADD LIKE " + e.getMessage());
                    }


                } else {
                    App.Dev.log("Ask a question", "Error code question add like api status:" + status + "error: " + error);
                    // Returning the error text lets callers tell a refused request (a String) from
                    // a success (a TCObject) and a transport or parse failure (null) by type
                    // alone.
                    object_db = error;
                }

            } else {
                object_db = null;
            }
        } else {
            object_db = null;
        }
        return object_db;
    }


    /**
     * Same flow as adding a like, against question/removelike. On success the counters come from
     * the server and the stored vote is cleared.
     */
    @Nullable
    private Object getTCObjectRemoveLike(QuestionRequestObject addQuestionRequestObject) {
        Object object_db;
        List<NameValuePair> queryString = new ArrayList<NameValuePair>(addQuestionRequestObject.getmPostParams());
        InputStream data = Internet.requestInputstream("question/removelike", queryString, mContext, addQuestionRequestObject.ismHasCredential());
        if (data != null) {
            JSONObject jsonObject = getJsonObject(data);
            if (jsonObject != null) {

                String status = jsonObject.optString("status");
                String error = jsonObject.optString("error");
                TCObject tcObjectUnLikeQuestion;
                object_db = tcObjectUnLikeQuestion = new TCObject();
                ContentValues valuesQuestion = new ContentValues();
                String id = "";
                if (status.equalsIgnoreCase("200") && error.equalsIgnoreCase("")) {
                    try {
                        JSONObject data_obj = jsonObject.optJSONObject("data");
                        if (data_obj != null) {
                            id = data_obj.optString("questionid");
                            String registrantid = data_obj.optString("registrant");
                            String like_count = data_obj.optString("likecount");
                            String dislike_count = data_obj.optString("dislikecount");

                            tcObjectUnLikeQuestion.vars.put("id", id);
                            tcObjectUnLikeQuestion.vars.put("like_count", like_count);
                            tcObjectUnLikeQuestion.vars.put("dislike_count", dislike_count);
                            // The returned vars hold null for like_dislike while the row below
                            // gets an empty string, so code that reads the vars and code that
                            // reads the table see the cleared vote in different forms.
                            tcObjectUnLikeQuestion.vars.put("like_dislike", null);

                            valuesQuestion.put("like_dislike", "");
                            valuesQuestion.put("like_count", like_count);
                            valuesQuestion.put("dislike_count", dislike_count);
                        }
                    } catch (Exception e) {
                        App.Dev.log("Ask a question", "Error while parsing Question REMOVE LIKE " + e.getMessage());

                    }
                    try {
                        // Runs even when no data was parsed; failures are logged and do not change
                        // the return value.
                        DB.update("question", valuesQuestion, "id=?", new String[]{id});
                    } catch (Exception e) {
                        App.Dev.log("Ask a question", "Error while updating db Question REMOVE LIKE " + e.getMessage());
                    }


                } else {
                    App.Dev.log("Ask a question", "Error code remove like api status:" + status + "error: " + error);
                    object_db = error;
                }

            } else {
                object_db = null;
            }
        } else {
            object_db = null;
        }
        return object_db;
    }

    /**
     * Mirror of removing a like, for question/removedislike. It clears the stored vote the same
     * way and takes both counters from the reply.
     */
    @Nullable
    private Object getTCObjectRemoveDisLike(QuestionRequestObject addQuestionRequestObject) {
        Object object_db;
        List<NameValuePair> queryString = new ArrayList<NameValuePair>(addQuestionRequestObject.getmPostParams());
        InputStream data = Internet.requestInputstream("question/removedislike", queryString, mContext, addQuestionRequestObject.ismHasCredential());
        if (data != null) {
            JSONObject jsonObject = getJsonObject(data);
            if (jsonObject != null) {

                String status = jsonObject.optString("status");
                String error = jsonObject.optString("error");
                TCObject tcObjectUnDisLikeQuestion;
                object_db = tcObjectUnDisLikeQuestion = new TCObject();
                ContentValues valuesQuestion = new ContentValues();
                String id = "";
                if (status.equalsIgnoreCase("200") && error.equalsIgnoreCase("")) {
                    try {
                        JSONObject data_obj = jsonObject.optJSONObject("data");
                        if (data_obj != null) {
                            id = data_obj.optString("questionid");
                            String registrantid = data_obj.optString("registrant");
                            String like_count = data_obj.optString("likecount");
                            String dislike_count = data_obj.optString("dislikecount");

                            tcObjectUnDisLikeQuestion.vars.put("id", id);
                            tcObjectUnDisLikeQuestion.vars.put("like_count", like_count);
                            tcObjectUnDisLikeQuestion.vars.put("dislike_count", dislike_count);
                            // Cleared with null in the vars and an empty string in the row,
                            // exactly as when a like is removed.
                            tcObjectUnDisLikeQuestion.vars.put("like_dislike", null);

                            valuesQuestion.put("like_dislike", "");
                            valuesQuestion.put("like_count", like_count);
                            valuesQuestion.put("dislike_count", dislike_count);
                        }
                    } catch (Exception e) {
                        App.Dev.log("Ask a question", "Error while parsing Question REMOVE DISLIKE " + e.getMessage());

                    }
                    try {
                        DB.update("question", valuesQuestion, "id=?", new String[]{id});
                    } catch (Exception e) {
                        App.Dev.log("Ask a question", "Error while updating db Question REMOVE DISLIKE " + e.getMessage());
                    }


                } else {
                    App.Dev.log("Ask a question", "Error code question remove dislike api status: " + status + "error: " + error);
                    // A refused request returns the server's error text instead of a TCObject.
                    object_db = error;

                }

            } else {
                object_db = null;
            }
        } else {
            object_db = null;
        }
        return object_db;
    }

    /**
     * Sends the request to question/markanswered and copies the server's isanswered value into
     * question_isanswered, both in the returned object and in the row. The value is stored as the
     * server sends it; no fixed flag is forced locally.
     */
    @Nullable
    private Object getTCObjectMarkAsAnswered(QuestionRequestObject addQuestionRequestObject) {
        Object object_db;
        List<NameValuePair> queryString = new ArrayList<NameValuePair>(addQuestionRequestObject.getmPostParams());
        InputStream data = Internet.requestInputstream("question/markanswered", queryString, mContext, addQuestionRequestObject.ismHasCredential());
        if (data != null) {
            JSONObject jsonObject = getJsonObject(data);
            if (jsonObject != null) {

                String status = jsonObject.optString("status");
                String error = jsonObject.optString("error");
                TCObject tcObjectMarkAnswered;
                object_db = tcObjectMarkAnswered = new TCObject();
                ContentValues valuesQuestion = new ContentValues();
                String id = "";
                if (status.equalsIgnoreCase("200") && error.equalsIgnoreCase("")) {
                    try {
                        JSONObject data_obj = jsonObject.optJSONObject("data");
                        if (data_obj != null) {
                            id = data_obj.optString("questionid");
                            // Read as a string, so a boolean or numeric flag in the reply is
                            // stored as its text, for example true becomes "true".
                            String isanswered = data_obj.optString("isanswered");


                            tcObjectMarkAnswered.vars.put("id", id);
                            tcObjectMarkAnswered.vars.put("question_isanswered", isanswered);

                            valuesQuestion.put("question_isanswered", isanswered);
                        }
                    } catch (Exception e) {
                        App.Dev.log("Ask a question", "Error while parsing Question Mark Answered " + e.getMessage());

                    }
                    try {
                        // Updates only the matched row's answered column; other columns of that
                        // row keep their cached values.
                        DB.update("question", valuesQuestion, "id=?", new String[]{id});
                    } catch (Exception e) {
                        App.Dev.log("Ask a question", "Error while updating db Question MARK ANSWERED " + e.getMessage());
                    }


                } else {
                    App.Dev.log("Ask a question", "Error code question mark answered api status:" + status + "error: " + error);
                    object_db = error;
                }

            } else {
                object_db = null;
            }
        } else {
            object_db = null;
        }
        return object_db;
    }

    /**
     * Sends the request to question/approve and stores whatever questionstatus the server returns
     * in question_questionstatus. Approve does not set a status value of its own.
     */
    @Nullable
    private Object getTCObjectQuestionApprove(QuestionRequestObject addQuestionRequestObject) {
        Object object_db;
        List<NameValuePair> queryString = new ArrayList<NameValuePair>(addQuestionRequestObject.getmPostParams());
        InputStream data = Internet.requestInputstream("question/approve", queryString, mContext, addQuestionRequestObject.ismHasCredential());
        if (data != null) {
            JSONObject jsonObject = getJsonObject(data);
            if (jsonObject != null) {

                String status = jsonObject.optString("status");
                String error = jsonObject.optString("error");
                TCObject tcObjectQuestionApprove;
                object_db = tcObjectQuestionApprove = new TCObject();
                ContentValues valuesQuestion = new ContentValues();
                String id = "";
                if (status.equalsIgnoreCase("200") && error.equalsIgnoreCase("")) {
                    try {
                        JSONObject data_obj = jsonObject.optJSONObject("data");
                        if (data_obj != null) {
                            id = data_obj.optString("questionid");
                            String questionstatus = data_obj.optString("questionstatus");


                            tcObjectQuestionApprove.vars.put("id", id);
                            tcObjectQuestionApprove.vars.put("question_questionstatus", questionstatus);

                            valuesQuestion.put("question_questionstatus", questionstatus);
                        }
                    } catch (Exception e) {
                        App.Dev.log("Ask a question", "Error while parsing Question Approved status " + e.getMessage());

                    }
                    try {
                        DB.update("question", valuesQuestion, "id=?", new String[]{id});
                    } catch (Exception e) {
                        App.Dev.log("Ask a question", "Error while updating db Question Approved status " + e.getMessage());
                    }


                } else {
                    App.Dev.log("Ask a question", "Error code question approved api status: " + status + "error: " + error);
                    object_db = error;
                }

            } else {
                object_db = null;
            }
        } else {
            object_db = null;
        }
        return object_db;
    }

    /**
     * Same as approve, against question/deny; the server's questionstatus overwrites the stored
     * one.
     */
    @Nullable
    private Object getTCObjectQuestionDeny(QuestionRequestObject addQuestionRequestObject) {
        Object object_db;
        List<NameValuePair> queryString = new ArrayList<NameValuePair>(addQuestionRequestObject.getmPostParams());
        InputStream data = Internet.requestInputstream("question/deny", queryString, mContext, addQuestionRequestObject.ismHasCredential());
        if (data != null) {
            JSONObject jsonObject = getJsonObject(data);
            if (jsonObject != null) {

                String status = jsonObject.optString("status");
                String error = jsonObject.optString("error");
                TCObject tcObjectQuestionDeny;
                object_db = tcObjectQuestionDeny = new TCObject();
                ContentValues valuesQuestion = new ContentValues();
                String id = "";
                if (status.equalsIgnoreCase("200") && error.equalsIgnoreCase("")) {
                    try {
                        JSONObject data_obj = jsonObject.optJSONObject("data");
                        if (data_obj != null) {
                            id = data_obj.optString("questionid");
                            String questionstatus = data_obj.optString("questionstatus");

                            tcObjectQuestionDeny.vars.put("id", id);
                            tcObjectQuestionDeny.vars.put("question_questionstatus", questionstatus);

                            valuesQuestion.put("question_questionstatus", questionstatus);
                        }
                    } catch (Exception e) {
                        App.Dev.log("Ask a question", "Error while parsing Question deny status " + e.getMessage());

                    }
                    try {
                        DB.update("question", valuesQuestion, "id=?", new String[]{id});
                    } catch (Exception e) {
                        App.Dev.log("Ask a question", "Error while updating db Question deny status " + e.getMessage());
                    }


                } else {
                    App.Dev.log("Ask a question", "Error code question deny api status: " + status + "error: " + error);
                    object_db = error;
                }

            } else {
                object_db = null;
            }
        } else {
            object_db = null;
        }
        return object_db;
    }

    /**
     * Sends the question to question/sendtospeaker and stores the questionstatus returned in the
     * reply, in both the TCObject and the row.
     */
    @Nullable
    private Object getTCObjectSendToSpeaker(QuestionRequestObject addQuestionRequestObject) {
        Object object_db;
        List<NameValuePair> queryString = new ArrayList<NameValuePair>(addQuestionRequestObject.getmPostParams());
        InputStream data = Internet.requestInputstream("question/sendtospeaker", queryString, mContext, addQuestionRequestObject.ismHasCredential());
        if (data != null) {
            JSONObject jsonObject = getJsonObject(data);
            if (jsonObject != null) {

                String status = jsonObject.optString("status");
                String error = jsonObject.optString("error");
                TCObject tcObjectSendToSpeaker;
                object_db = tcObjectSendToSpeaker = new TCObject();
                ContentValues valuesQuestion = new ContentValues();
                String id = "";
                if (status.equalsIgnoreCase("200") && error.equalsIgnoreCase("")) {
                    try {
                        JSONObject data_obj = jsonObject.optJSONObject("data");
                        if (data_obj != null) {
                            id = data_obj.optString("questionid");
                            String questionstatus = data_obj.optString("questionstatus");

                            tcObjectSendToSpeaker.vars.put("id", id);
                            tcObjectSendToSpeaker.vars.put("question_questionstatus", questionstatus);

                            valuesQuestion.put("question_questionstatus", questionstatus);
                        }
                    } catch (Exception e) {
                        App.Dev.log("Ask a question", "Error while parsing response Send to speaker " + e.getMessage());

                    }
                    try {
                        DB.update("question", valuesQuestion, "id=?", new String[]{id});
                    } catch (Exception e) {
                        App.Dev.log("Ask a question", "Error while updating db Question Send to speaker status " + e.getMessage());
                    }


                } else {
                    App.Dev.log("Ask a question", "Error code send to speaker api status: " + status + " error: " + error);
                    object_db = error;

                }

            } else {
                object_db = null;
            }
        } else {
            object_db = null;
        }
        return object_db;
    }

    /**
     * Counterpart of mark answered, against question/markunanswered; the server's isanswered value
     * replaces question_isanswered.
     */
    @Nullable
    private Object getTCObjectMarkAsUnAnswered(QuestionRequestObject addQuestionRequestObject) {
        Object object_db;
        List<NameValuePair> queryString = new ArrayList<NameValuePair>(addQuestionRequestObject.getmPostParams());
        InputStream data = Internet.requestInputstream("question/markunanswered", queryString, mContext, addQuestionRequestObject.ismHasCredential());
        if (data != null) {
            JSONObject jsonObject = getJsonObject(data);
            if (jsonObject != null) {

                String status = jsonObject.optString("status");
                String error = jsonObject.optString("error");
                TCObject tcObjectUnAnswered;
                object_db = tcObjectUnAnswered = new TCObject();
                ContentValues valuesQuestion = new ContentValues();
                String id = "";
                if (status.equalsIgnoreCase("200") && error.equalsIgnoreCase("")) {
                    try {
                        JSONObject data_obj = jsonObject.optJSONObject("data");
                        if (data_obj != null) {
                            id = data_obj.optString("questionid");
                            String isanswered = data_obj.optString("isanswered");

                            tcObjectUnAnswered.vars.put("id", id);
                            tcObjectUnAnswered.vars.put("question_isanswered", isanswered);

                            valuesQuestion.put("question_isanswered", isanswered);
                        }
                    } catch (Exception e) {
                        App.Dev.log("Ask a question", "Error while parsing Question UnAnswered url " + e.getMessage());

                    }
                    try {
                        // Unlike most handlers here, the update is skipped when nothing was
                        // parsed, so a 200 reply without data leaves the table untouched and makes
                        // no call with an empty id.
                        if(valuesQuestion.keySet() != null && valuesQuestion.keySet().size() >0)
                        DB.update("question", valuesQuestion, "id=?", new String[]{id});
                    } catch (Exception e) {
                        App.Dev.log("Ask a question", "Error while updating db Question MARK UnAnswered " + e.getMessage());
                    }


                } else {
                    App.Dev.log("Ask a question", "Error code  question unAnswer api status: " + status + "error: " + error);
                    object_db = error;

                }

            } else {
                object_db = null;
            }
        } else {
            object_db = null;
        }
        return object_db;
    }

    /**
     * Sends the request to question/showonexternalscreen. Only questionid is taken from the reply;
     * the stored flag is set to "1" locally rather than read from the response.
     */
    @Nullable
    private Object getTCObjectSendToScreen(QuestionRequestObject addQuestionRequestObject) {
        // Starts as null and there are no else branches below, so a missing stream or an
        // unreadable body falls through and returns this null, the same result as handlers that
        // assign null explicitly.
        Object object_db = null;
        List<NameValuePair> queryString = new ArrayList<NameValuePair>(addQuestionRequestObject.getmPostParams());
        InputStream data = Internet.requestInputstream("question/showonexternalscreen", queryString, mContext, addQuestionRequestObject.ismHasCredential());
        if (data != null) {
            JSONObject jsonObject = getJsonObject(data);
            if (jsonObject != null) {

                String status = jsonObject.optString("status");
                String error = jsonObject.optString("error");
                TCObject tcObjectQuestionSendToScreen;
                object_db = tcObjectQuestionSendToScreen = new TCObject();
                ContentValues valuesQuestion = new ContentValues();
                String id = "";
                if (status.equalsIgnoreCase("200") && error.equalsIgnoreCase("")) {
                    try {
                        JSONObject data_obj = jsonObject.optJSONObject("data");
                        if (data_obj != null) {
                            id = data_obj.optString("questionid");

                            tcObjectQuestionSendToScreen.vars.put("id", id);
                            tcObjectQuestionSendToScreen.vars.put("question_showonexternalscreen", "1");

                            // A fixed "1" is written on every successful reply, whatever else the
                            // data object holds.
                            valuesQuestion.put("question_showonexternalscreen", "1");
                        }
                    } catch (Exception e) {
                        App.Dev.log("Ask a question", "Error while parsing response Send to screen " + e.getMessage());

                    }
                    try {
                        DB.update("question", valuesQuestion, "id=?", new String[]{id});
                    } catch (Exception e) {
                        App.Dev.log("Ask a question", "Error while updating db Question  Send to screen status " + e.getMessage());
                    }


                } else {
                    App.Dev.log("Ask a question", "Error code Send to screen api status: " + status + "error: " + error);
                    object_db = error;

                }

            }
        }
        return object_db;
    }

    /**
     * Asks question/delete to remove the question and, on success, deletes the matching local row
     * by id instead of updating it. The returned TCObject carries only the id.
     */
    @Nullable
    private Object getTCObjectQuestionDelete(QuestionRequestObject addQuestionRequestObject) {
        Object object_db = null;
        List<NameValuePair> queryString = new ArrayList<NameValuePair>(addQuestionRequestObject.getmPostParams());
        InputStream data = Internet.requestInputstream("question/delete", queryString, mContext, addQuestionRequestObject.ismHasCredential());
        if (data != null) {
            JSONObject jsonObject = getJsonObject(data);
            if (jsonObject != null) {

                String status = jsonObject.optString("status");
                String error = jsonObject.optString("error");
                TCObject tcObjectQuestionDelete;
                object_db = tcObjectQuestionDelete = new TCObject();
                ContentValues valuesQuestion = new ContentValues();
                String id = "";
                if (status.equalsIgnoreCase("200") && error.equalsIgnoreCase("")) {
                    try {
                        // getJSONObject throws when data is missing or not an object, unlike
                        // optJSONObject in the other handlers; the catch logs it, and id stays
                        // empty for the removal below.
                        JSONObject data_obj = jsonObject.getJSONObject("data");
                        if (data_obj != null) {
                            id = data_obj.optString("questionid");

                            tcObjectQuestionDelete.vars.put("id", id);
                        }
                    } catch (Exception e) {
                        App.Dev.log("Ask a question", "Error while parsing  response question delete " + e.getMessage());

                    }
                    try {
                        // Runs even if parsing failed; a failure here is only logged and the
                        // TCObject is still returned.
                        DB.remove("question", "id", id);
                    } catch (Exception e) {
                        App.Dev.log("Ask a question", "Error while updating db Question  delete " + e.getMessage());
                    }


                } else {
                    App.Dev.log("Ask a question", "Error code delete question api status: " + status + "error: " + error);
                    object_db = error;

                }

            }
        }
        return object_db;
    }

    /**
     * Counterpart of send to screen: it sends the request to question/removedfromexternalscreen
     * and, on success, sets question_showonexternalscreen to "0" locally.
     */
    @Nullable
    private Object getTCObjectRemoveFromScreen(QuestionRequestObject addQuestionRequestObject) {
        Object object_db = null;
        List<NameValuePair> queryString = new ArrayList<NameValuePair>(addQuestionRequestObject.getmPostParams());
        InputStream data = Internet.requestInputstream("question/removedfromexternalscreen", queryString, mContext, addQuestionRequestObject.ismHasCredential());
        if (data != null) {
            JSONObject jsonObject = getJsonObject(data);
            if (jsonObject != null) {

                String status = jsonObject.optString("status");
                String error = jsonObject.optString("error");
                TCObject tcObjectQuestionRemove;
                object_db = tcObjectQuestionRemove = new TCObject();
                ContentValues valuesQuestion = new ContentValues();
                String id = "";
                if (status.equalsIgnoreCase("200") && error.equalsIgnoreCase("")) {
                    try {
                        JSONObject data_obj = jsonObject.optJSONObject("data");
                        if (data_obj != null) {
                            id = data_obj.optString("questionid");

                            tcObjectQuestionRemove.vars.put("id", id);
                            tcObjectQuestionRemove.vars.put("question_showonexternalscreen", "0");

                            // As with sending to the screen, the flag value is fixed here rather
                            // than taken from the reply.
                            valuesQuestion.put("question_showonexternalscreen", "0");
                        }
                    } catch (Exception e) {
                        App.Dev.log("Ask a question", "Error while parsing response remove from  screen " + e.getMessage());

                    }
                    try {
                        DB.update("question", valuesQuestion, "id=?", new String[]{id});
                    } catch (Exception e) {
                        App.Dev.log("Ask a question", "Error while updating db Question  remove from  screen status " + e.getMessage());
                    }


                } else {
                    App.Dev.log("Ask a question", "Error code remove question from screen api status: " + status + "error: " + error);
                    object_db = error;

                }

            }
        }
        return object_db;
    }

    /**
     * Sends an answer through question/answer. The answer text, the isanswered flag and the
     * answered timestamp are copied as strings into the returned object and the row.
     */
    @Nullable
    private Object getTCObjectAnswerSend(QuestionRequestObject addQuestionRequestObject) {
        Object object_db;
        List<NameValuePair> queryString = new ArrayList<NameValuePair>(addQuestionRequestObject.getmPostParams());
        InputStream data = Internet.requestInputstream("question/answer", queryString, mContext, addQuestionRequestObject.ismHasCredential());
        if (data != null) {
            JSONObject jsonObject = getJsonObject(data);
            if (jsonObject != null) {

                String status = jsonObject.optString("status");
                String error = jsonObject.optString("error");
                TCObject tcObjectAnswerSent;
                object_db = tcObjectAnswerSent = new TCObject();
                ContentValues valuesQuestion = new ContentValues();
                String id = "";
                if (status.equalsIgnoreCase("200") && error.equalsIgnoreCase("")) {
                    try {
                        JSONObject data_obj = jsonObject.optJSONObject("data");
                        if (data_obj != null) {
                            id = data_obj.optString("questionid");
                            String isanswered = data_obj.optString("isanswered");
                            // Answer and timestamp sit in data like the other fields, or beside it.
                            String answer = data_obj.optString("answer", jsonObject.optString("answer"));
                            // Worked example: data {"questionid":"7"} beside a top-level
                            // "answer":"Yes" gives answer "Yes"; when the key is in neither place,
                            // optString's fallback is itself "", so the value stored is "".
                            String answeredtimestamp = data_obj.optString("answeredtimestamp", jsonObject.optString("answeredtimestamp"));


                            tcObjectAnswerSent.vars.put("id", id);
                            tcObjectAnswerSent.vars.put("question_answer", answer);
                            tcObjectAnswerSent.vars.put("question_isanswered", isanswered);
                            tcObjectAnswerSent.vars.put("question_answeredtimestamp", answeredtimestamp);

                            // The three columns are written together, so a reply that omits one of
                            // them still blanks that column in the row.
                            valuesQuestion.put("question_answer", answer);
                            valuesQuestion.put("question_isanswered", isanswered);
                            valuesQuestion.put("question_answeredtimestamp", answeredtimestamp);
                        }
                    } catch (Exception e) {
                        App.Dev.log("Ask a question", "Error while parsing send answer response " + e.getMessage());
                    }
                    try {
                        DB.update("question", valuesQuestion, "id=?", new String[]{id});
                    } catch (Exception e) {
                        App.Dev.log("Ask a question", "Error while updating db send answer response " + e.getMessage());
                    }


                } else {
                    App.Dev.log("Ask a question", "Error code send answer of question api status: " + status + "error: " + error);
                    object_db = error;
                }

            } else {
                object_db = null;
            }
        } else {
            object_db = null;
        }
        return object_db;

    }


    /**
     * Mirrors adding a like, for question/adddislike: the stored vote becomes "dislike" and both
     * counters are replaced by the server's values.
     */
    @Nullable
    private Object getTCObjectDisLike(QuestionRequestObject addQuestionRequestObject) {
        Object object_db;
        List<NameValuePair> queryString = new ArrayList<NameValuePair>(addQuestionRequestObject.getmPostParams());
        InputStream data = Internet.requestInputstream("question/adddislike", queryString, mContext, addQuestionRequestObject.ismHasCredential());
        if (data != null) {
            JSONObject jsonObject = getJsonObject(data);
            if (jsonObject != null) {

                String status = jsonObject.optString("status");
                String error = jsonObject.optString("error");
                TCObject tcObjectDisLikeQuestion;
                object_db = tcObjectDisLikeQuestion = new TCObject();
                ContentValues valuesQuestion = new ContentValues();
                String id = "";
                if (status.equalsIgnoreCase("200") && error.equalsIgnoreCase("")) {
                    try {
                        JSONObject data_obj = jsonObject.optJSONObject("data");
                        if (data_obj != null) {
                            id = data_obj.optString("questionid");
                            String registrantid = data_obj.optString("registrant");
                            String like_count = data_obj.optString("likecount");
                            String dislike_count = data_obj.optString("dislikecount");

                            tcObjectDisLikeQuestion.vars.put("id", id);
                            tcObjectDisLikeQuestion.vars.put("like_count", like_count);
                            tcObjectDisLikeQuestion.vars.put("dislike_count", dislike_count);
                            tcObjectDisLikeQuestion.vars.put("like_dislike", "dislike");

                            // Written into the same like_dislike column as a like, so the stored
                            // vote holds only the latest choice.
                            valuesQuestion.put("like_dislike", "dislike");
                            valuesQuestion.put("like_count", like_count);
                            valuesQuestion.put("dislike_count", dislike_count);
                        }
                    } catch (Exception e) {
                        App.Dev.log("Ask a question", "Error while parsing Question ADD DISLIKE " + e.getMessage());

                    }
                    try {
                        DB.update("question", valuesQuestion, "id=?", new String[]{id});
                    } catch (Exception e) {
                        App.Dev.log("Ask a question", "Error while updating db Question ADD DISLIKE " + e.getMessage());
                    }


                } else {
                    App.Dev.log("Ask a question", "Error code question dislike api status: " + status + "error: " + error);
                    object_db = error;

                }

            } else {
                object_db = null;
            }
        } else {
            object_db = null;
        }
        return object_db;
    }


    /**
     * Runs the request's raw query with its selection arguments. The result is never null: it is
     * empty when no rows match.
     */
    @NonNull
    private Object getTCObjectQuestionDb(QuestionRequestObject addQuestionRequestObject) {
        Object object_db;
        ArrayList<TCObject> list_question = new ArrayList<>();
        // The SQL and its arguments come from the caller unchanged; this method adds no filtering
        // of its own.
        Cursor cursor_question = DB.getDatabase().rawQuery(addQuestionRequestObject.getmQuery(), addQuestionRequestObject.getmQueryArgs());
        if (cursor_question != null) {
            // On a fresh cursor moveToNext moves to the first row, so the do-while reads each row
            // once, and an empty result skips the loop.
            if (cursor_question != null && cursor_question.moveToNext()) {
                do {
                    // Each TCObject is built from the cursor's current row, so it must be created
                    // before the next moveToNext.
                    TCObject tcObject_question = new TCObject(cursor_question);
                    list_question.add(tcObject_question);
                } while (cursor_question.moveToNext());
            }
            cursor_question.close();
        }
        object_db = list_question;
        return object_db;
    }


    /**
     * Fetches a page of questions from question/get for a session or a speaker, refreshes the
     * local cache and stores the parsed list on the request object through setmResponse. On
     * success it returns that same request object. A refused request returns the error string, and
     * the result is null when nothing readable comes back.
     */
    @Nullable
    private Object getTCObjectQuestions(AsyncInputOperations op) {
        Object object_db;
        // Starts empty and is replaced only once the question array parses, so a parse failure
        // still sets an empty response rather than none.
        List<TCObject> list_question_db_obj = new ArrayList<TCObject>();
        // object_db is set to the request object here, and that is the value returned on success.
        QuestionRequestObject addQuestionRequestObject = (QuestionRequestObject) (object_db = (QuestionRequestObject) op.getmData());
        List<NameValuePair> queryString = new ArrayList<NameValuePair>(addQuestionRequestObject.getmPostParams());
        InputStream data = Internet.requestInputstream("question/get", queryString, mContext, addQuestionRequestObject.ismHasCredential());
        if (data != null) {
            JSONObject jsonObject = getJsonObject(data);
            if (jsonObject != null) {
                String offset = "";
                String sessionid = "";
                String speakerid = "";
                // Reads the paging and filter values back out of the outgoing parameters; names
                // are matched ignoring case.
                for (ParcelableNameValuePair listParams : addQuestionRequestObject.getmPostParams()) {
                    if (listParams.getName().equalsIgnoreCase("sessionid")) {
                        sessionid = listParams.getValue();
                    }
                    if (listParams.getName().equalsIgnoreCase("speakerid")) {
                        speakerid = listParams.getValue();
                    }
                    if (listParams.getName().equalsIgnoreCase("offset")) {
                        offset = listParams.getValue();
                        // The loop stops at offset, so a sessionid or speakerid listed after it is
                        // not read. For example, [sessionid=4, offset=0] gives sessionid "4" and
                        // offset "0", while [offset=0, sessionid=4] leaves sessionid empty.
                        break;
                    }
                }

                // Cached rows are cleared only when offset is exactly "0" and the reply succeeded.
                // A failed first page keeps the old cache, and any other offset adds to the rows
                // already there.
                if (offset.equalsIgnoreCase("0") && jsonObject.optString("status").equalsIgnoreCase("200") && jsonObject.optString("error").equalsIgnoreCase("")) {

                    // A session filter takes precedence; without one, rows are removed by
                    // speakerid, even when that value is empty too.
                    if (sessionid.length() > 0) {
                        try {
                            // Clearing happens before parsing, so if parsing then fails the
                            // filtered rows stay removed.
                            DB.remove("question", "question_sessionid", sessionid);
                        } catch (Exception e) {
                            App.Dev.log("Ask a question remove session id ", e.getMessage());
                        }
                    } else {
                        try {
                            DB.remove("question", "question_speakerid", speakerid);
                        } catch (Exception e) {
                            App.Dev.log("Ask a question remove speaker id ", e.getMessage());
                        }
                    }
                }
                String status = jsonObject.optString("status");
                String error = jsonObject.optString("error");


                if (status.equalsIgnoreCase("200") && error.equalsIgnoreCase("")) {
                    try {
                        JSONObject data_obj = jsonObject.optJSONObject("data");
                        // getJSONArray and getJSONObject throw when a key is missing, and a null
                        // data object throws here as well; the catch logs it and the list stays
                        // empty.
                        JSONArray question_array = data_obj.getJSONArray("question");

                        // Questions are written before registrants, so a missing registrant object
                        // still leaves the questions stored and returned.
                        list_question_db_obj = parseQuestionData(question_array);

                        JSONObject registrant_obj = data_obj.getJSONObject("registrant");
                        parseRegistrantData(registrant_obj);

                    } catch (Exception e) {
                        App.Dev.log("Ask a question", "Error while parsing getQuestion api  data " + e.getMessage());
                    }

                    // Runs after the try, so every successful status sets a response, which may be
                    // an empty list.
                    addQuestionRequestObject.setmResponse(list_question_db_obj);
                    // This early return keeps object_db as the request object; the else branch
                    // below replaces it with the error text.
                    return object_db;

                } else {
                    App.Dev.log("Ask a question", "Error code  get question api status: " + status + "error: " + error);
                    object_db = error;

                }
            } else {
                object_db = null;
            }
        } else {
            object_db = null;
        }
        return object_db;
    }

    /**
     * Sends a new question to question/add and returns the parsed reply as received, or null when
     * no stream or no JSON object comes back. Checking the status is left to the caller, and
     * nothing is written locally.
     */
    private Object getJsonObjectQuestionSend(QuestionRequestObject addQuestionRequestObject) {
        Object object_db;
        List<NameValuePair> queryString = new ArrayList<NameValuePair>(addQuestionRequestObject.getmPostParams());
        InputStream data = Internet.requestInputstream("question/add", queryString, mContext, addQuestionRequestObject.ismHasCredential());
        if (data != null) {
            object_db = getJsonObject(data);
        } else
            object_db = null;
        return object_db;
    }

    /**
     * Returns the speakers matched by the request's query, or an empty list when questions for
     * speakers are switched off for the current event. The result is never null.
     */
    @NonNull
    private Object getTcObjectSpeakerDb(QuestionRequestObject addQuestionRequestObject) {
        Object object_db;
        ArrayList<TCObject> list_db = new ArrayList<>();
        //check if speaker option is enabled
        if (!DB.getFirstObject("questionsettings", "eventid", Event.getInstance().getId()).get("disableaskaquestionforspeakers", "0").equals("1")) {
            // Reached only when the current event's questionsettings row does not hold "1" for
            // disableaskaquestionforspeakers, with "0" passed as the fallback.
            Cursor cursor_speaker_in_session = DB.getDatabase().rawQuery(addQuestionRequestObject.getmQuery(), addQuestionRequestObject.getmQueryArgs());
            if (cursor_speaker_in_session != null) {
                // Same row loop as the question query: the first moveToNext reaches the first row,
                // and an empty result skips the loop.
                if (cursor_speaker_in_session != null && cursor_speaker_in_session.moveToNext()) {
                    do {
                        TCObject tcObject_speaker = new TCObject(cursor_speaker_in_session);
                        list_db.add(tcObject_speaker);
                    } while (cursor_speaker_in_session.moveToNext());
                }
                cursor_speaker_in_session.close();
            }
        }
        object_db = list_db;

        return object_db;
    }


    /**
     * Upserts every registrant in the response object into the registrant table; the object's keys
     * are walked but their text is not used. Each value must itself be an object, and its prefixed
     * fields map to plain column names, for example registrant_firstname to firstname.
     */
    private void parseRegistrantData(JSONObject registrant_obj) {
        for (Iterator<String> iter = registrant_obj.keys(); iter.hasNext(); ) {
            String key = iter.next();
            try {
                // A value that is not a JSON object throws ClassCastException; the catch logs it
                // and the loop moves on to the next key, so one bad entry does not stop the rest.
                JSONObject registrant_json_object = (JSONObject) registrant_obj.get(key);

                ContentValues valuesRegistrant = new ContentValues();

                // optString turns missing fields into empty strings, so every column is written,
                // and columns the reply omits are blanked.
                valuesRegistrant.put("id", registrant_json_object.optString("registrant_id"));

                valuesRegistrant.put("external_id", registrant_json_object.optString("registrant_external_id"));

                valuesRegistrant.put("eventid", registrant_json_object.optString("registrant_eventid"));

                valuesRegistrant.put("scancode", registrant_json_object.optString("registrant_scancode"));

                valuesRegistrant.put("name", registrant_json_object.optString("registrant_name"));

                valuesRegistrant.put("firstname", registrant_json_object.optString("registrant_firstname"));

                valuesRegistrant.put("imageurl", registrant_json_object.optString("registrant_imageurl"));

                valuesRegistrant.put("email", registrant_json_object.optString("registrant_email"));

                valuesRegistrant.put("company", registrant_json_object.optString("registrant_company"));
                // has("id") on the looked-up row decides between update and insert, so a
                // registrant already cached is updated in place rather than inserted again.
                if (DB.getFirstObject("registrant", "id", registrant_json_object.optString("registrant_id")).has("id")) {
                    DB.update("registrant", valuesRegistrant, "id=?", new String[]{registrant_json_object.optString("registrant_id")});
                } else {
                    DB.insert("registrant", valuesRegistrant);
                }

            } catch (Exception e) {
                App.Dev.log("Ask a question", "Error while updating or inserting registrant data " + e.getMessage());
            }
        }
    }

    /**
     * Turns each element of the question array into a row in the question table and a TCObject
     * with the same columns, and returns those objects in array order. A null array gives an empty
     * list.
     */
    private List<TCObject> parseQuestionData(JSONArray question_array) {
        int question_json_array_length = 0;
        if (question_array != null)
            question_json_array_length = question_array.length();
        List<TCObject> list_question_db_obj = new ArrayList<TCObject>();
        for (int i = 0; i < question_json_array_length; i++) {

            try {

                // An element that is not an object throws here and is skipped through the catch;
                // the remaining elements still parse.
                JSONObject question_json_object = question_array.getJSONObject(i);


                TCObject tcObjectSpeakerQuestion = new TCObject();
                ContentValues valuesQuestion = new ContentValues();

                // The server's question_questionid and question_eventid become the id and eventid
                // columns; every other key keeps its name.
                valuesQuestion.put("id", question_json_object.optString("question_questionid"));
                tcObjectSpeakerQuestion.vars.put("id", question_json_object.optString("question_questionid"));

                valuesQuestion.put("eventid", question_json_object.optString("question_eventid"));
                tcObjectSpeakerQuestion.vars.put("eventid", question_json_object.optString("question_eventid"));

                valuesQuestion.put("question_registrantid", question_json_object.optString("question_registrantid"));
                tcObjectSpeakerQuestion.vars.put("question_registrantid", question_json_object.optString("question_registrantid"));

                valuesQuestion.put("question_askedbyname", question_json_object.optString("question_askedbyname"));
                tcObjectSpeakerQuestion.vars.put("question_askedbyname", question_json_object.optString("question_askedbyname"));

                valuesQuestion.put("question_askedbycompany", question_json_object.optString("question_askedbycompany"));
                tcObjectSpeakerQuestion.vars.put("question_askedbycompany", question_json_object.optString("question_askedbycompany"));

                valuesQuestion.put("question_description", question_json_object.optString("question_description"));
                tcObjectSpeakerQuestion.vars.put("question_description", question_json_object.optString("question_description"));

                // Missing keys become "", so a question without an answer stores an empty answer
                // and overwrites any answer cached before.
                valuesQuestion.put("question_answer", question_json_object.optString("question_answer"));
                tcObjectSpeakerQuestion.vars.put("question_answer", question_json_object.optString("question_answer"));

                valuesQuestion.put("question_answeredtimestamp", question_json_object.optString("question_answeredtimestamp"));
                tcObjectSpeakerQuestion.vars.put("question_answeredtimestamp", question_json_object.optString("question_answeredtimestamp"));

                valuesQuestion.put("question_questionstatus", question_json_object.optString("question_questionstatus"));
                tcObjectSpeakerQuestion.vars.put("question_questionstatus", question_json_object.optString("question_questionstatus"));

                valuesQuestion.put("question_sessionid", question_json_object.optString("question_sessionid"));
                tcObjectSpeakerQuestion.vars.put("question_sessionid", question_json_object.optString("question_sessionid"));

                valuesQuestion.put("question_speakerid", question_json_object.optString("question_speakerid"));
                tcObjectSpeakerQuestion.vars.put("question_speakerid", question_json_object.optString("question_speakerid"));

                valuesQuestion.put("question_sortorder", question_json_object.optString("question_sortorder"));
                tcObjectSpeakerQuestion.vars.put("question_sortorder", question_json_object.optString("question_sortorder"));


                valuesQuestion.put("question_anonymous", question_json_object.optString("question_anonymous"));
                tcObjectSpeakerQuestion.vars.put("question_anonymous", question_json_object.optString("question_anonymous"));

                valuesQuestion.put("question_showonexternalscreen", question_json_object.optString("question_showonexternalscreen"));
                tcObjectSpeakerQuestion.vars.put("question_showonexternalscreen", question_json_object.optString("question_showonexternalscreen"));

                valuesQuestion.put("question_isanswered", question_json_object.optString("question_isanswered"));
                tcObjectSpeakerQuestion.vars.put("question_isanswered", question_json_object.optString("question_isanswered"));

                valuesQuestion.put("question_timestampcreated", question_json_object.optString("question_timestampcreated"));
                tcObjectSpeakerQuestion.vars.put("question_timestampcreated", question_json_object.optString("question_timestampcreated"));

                valuesQuestion.put("question_isdeleted", question_json_object.optString("question_isdeleted"));
                tcObjectSpeakerQuestion.vars.put("question_isdeleted", question_json_object.optString("question_isdeleted"));

                valuesQuestion.put("registrant_id", question_json_object.optString("registrant_id"));
                tcObjectSpeakerQuestion.vars.put("registrant_id", question_json_object.optString("registrant_id"));

                // Counts and the user's own vote come from the same element, so a full fetch
                // replaces any vote written earlier by the like handlers.
                valuesQuestion.put("like_count", question_json_object.optString("like_count"));
                tcObjectSpeakerQuestion.vars.put("like_count", question_json_object.optString("like_count"));
                valuesQuestion.put("dislike_count", question_json_object.optString("dislike_count"));
                tcObjectSpeakerQuestion.vars.put("dislike_count", question_json_object.optString("dislike_count"));
                valuesQuestion.put("like_dislike", question_json_object.optString("like_dislike"));
                tcObjectSpeakerQuestion.vars.put("like_dislike", question_json_object.optString("like_dislike"));

                // Added before the database write, so a question whose insert or update fails is
                // still returned to the caller.
                list_question_db_obj.add(tcObjectSpeakerQuestion);


                // Upsert by id, as in the registrant parser, so fetching a page again updates
                // existing rows in place instead of inserting them a second time.
                if (DB.getFirstObject("question", "id", question_json_object.optString("question_questionid")).has("id")) {
                    DB.update("question", valuesQuestion, "id=?", new String[]{question_json_object.optString("question_questionid")});
                } else {
                    DB.insert("question", valuesQuestion);
                }
            } catch (Exception e) {

                App.Dev.log("Ask a question", "Error while updating or inserting question table " + e.getMessage());
            }

        }
        return list_question_db_obj;
    }

    /**
     * Reverses a send to the speaker through question/pullbackfromspeaker and stores the
     * questionstatus the server returns.
     */
    @Nullable
    private Object getTCObjectPullFromSpeaker(QuestionRequestObject addQuestionRequestObject) {
        Object object_db;
        List<NameValuePair> queryString = new ArrayList<NameValuePair>(addQuestionRequestObject.getmPostParams());
        InputStream data = Internet.requestInputstream("question/pullbackfromspeaker", queryString, mContext, addQuestionRequestObject.ismHasCredential());
        if (data != null) {
            JSONObject jsonObject = getJsonObject(data);
            if (jsonObject != null) {

                String status = jsonObject.optString("status");
                String error = jsonObject.optString("error");
                TCObject tcObjectQuestionPullBackFromSpeaker;
                object_db = tcObjectQuestionPullBackFromSpeaker = new TCObject();
                ContentValues valuesQuestion = new ContentValues();
                String id = "";
                if (status.equalsIgnoreCase("200") && error.equalsIgnoreCase("")) {
                    try {
                        JSONObject data_obj = jsonObject.optJSONObject("data");
                        if (data_obj != null) {
                            id = data_obj.optString("questionid");
                            String questionstatus = data_obj.optString("questionstatus");

                            tcObjectQuestionPullBackFromSpeaker.vars.put("id", id);
                            tcObjectQuestionPullBackFromSpeaker.vars.put("question_questionstatus", questionstatus);

                            valuesQuestion.put("question_questionstatus", questionstatus);
                        }
                    } catch (Exception e) {
                        App.Dev.log("Ask a question", "Error while parsing response pull from speaker " + e.getMessage());

                    }
                    try {
                        // As in mark unanswered, the update is skipped when no fields were parsed,
                        // so a reply without data changes no row.
                        if (valuesQuestion.keySet() != null && valuesQuestion.keySet().size() > 0)
                            DB.update("question", valuesQuestion, "id=?", new String[]{id});
                    } catch (Exception e) {
                        App.Dev.log("Ask a question", "Error while updating db Question pull from speaker status " + e.getMessage());
                    }


                } else {
                    App.Dev.log("Ask a question", "Error code Pull from speaker api status: " + status + "error: " + error);
                    object_db = error;

                }

            } else {
                object_db = null;
            }
        } else {
            object_db = null;
        }
        return object_db;

    }
}
