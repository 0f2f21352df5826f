/*
 * Fetches voting polls, single polls with their questions and poll results from the server, and
 * answers poll questions, keeping the local SQLite tables in step with what the server returns.
 * When the device is offline, reads come instead from SQL run against that cache. The class has
 * two roles: as loader callbacks it starts the list request and sends finished results to its host
 * fragment, and as the background implementation a fresh instance is handed to a JSONAsyncLoader,
 * where performBackground picks the work from the operation identifier. Results always travel
 * inside a VotingResponseObject whose status is the server's code or "dbsuccess"/"dberror".
 */
package com.melvovio.app.modules.voting;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melvovio.app.modules.activityFeed1.ActivityFeedFragment;
import com.melvovio.app.modules.sessions.SessionDetailFragment;
import com.melvovio.app.utils.Check;
import com.melvovio.app.utils.Constants;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.network.AsyncInputOperations;
import com.melvovio.app.utils.network.AsyncLoaderBackgroundImpl;
import com.melvovio.app.utils.network.JSONAsyncLoader;
import com.melvovio.app.utils.network.ParcelableNameValuePair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PollsController implements AsyncLoaderBackgroundImpl, LoaderManager.LoaderCallbacks<Object> {

    /**
     * Host fragment. onLoadFinished checks its runtime type to decide whom to notify, and
     * onCreateLoader passes it to the controller that does the background work.
     */
    Fragment mFragment;
    /**
     * Taken from the fragment when the controller is built. It is used for connectivity checks,
     * network requests, localized error text and the ANDROID_ID lookup, so the fragment must be
     * attached when the constructor runs.
     */
    private Context mContext;
    /**
     * Activity whose support LoaderManager owns the loaders started by requestPolls.
     */
    private FragmentActivity mFragmentActivity;
    /**
     * Starts empty and is replaced by the response list each time a list load finishes with status
     * "200" or "dbsuccess".
     */
    private List<PollObject> pollObjects = new ArrayList<>();


    /**
     * Context and activity are captured once here and never refreshed, so a controller built
     * before attachment, or kept after detachment, holds whatever the fragment returned at that
     * moment.
     */
    public PollsController(Fragment fragment) {
        mContext = fragment.getContext();
        mFragmentActivity = fragment.getActivity();
        mFragment = fragment;
    }

    /**
     * Runs the work for an operation identifier: GET_LIST_POLL_REQUEST lists polls,
     * GET_POLL_REQUEST loads one poll with its questions, SEND_POLL_QUESTION_ANSWER_REQUEST submits
     * an answer and GET_POLL_RESULT loads results. Unknown identifiers yield null; every known one
     * yields a VotingResponseObject.
     */
    @Override
    public Object performBackground(AsyncInputOperations mAsyncInputOperations) {
        // Stays null only for identifiers that no case handles.
        Object obj = null;
        switch (mAsyncInputOperations.getmIdentifier()) {
            case Constants.GET_LIST_POLL_REQUEST:
                // Offline: fall back to the network request only when nothing is cached
                if (!Check.isConnectedToInternet(mContext)) {
                    obj = getDbListPollObject();
                    if (obj == null) {
                        obj = getListPollObject(mAsyncInputOperations);
                    }
                } else {
                    // When online, the network path always runs, and it also rewrites the cached
                    // polls and participants.
                    obj = getListPollObject(mAsyncInputOperations);
                }
                break;
            case Constants.GET_POLL_REQUEST:
                // When offline, a single poll comes only from the SQL carried in the operation,
                // with no network fallback. When online, the network result is also written to the
                // cache.
                if (!Check.isConnectedToInternet(mContext)) {
                    obj = getDbPollObject(mAsyncInputOperations);
                } else {
                    obj = getPollObject(mAsyncInputOperations);
                }
                break;

            // Answers always go to the network whatever the connectivity, because nothing here
            // queues them locally.
            case Constants.SEND_POLL_QUESTION_ANSWER_REQUEST:
                obj = sendPollQuestionAnswer(mAsyncInputOperations);
                break;
            case Constants.GET_POLL_RESULT:
                // Results follow the same rule as single polls: cached tables when offline, the
                // server otherwise.
                if (!Check.isConnectedToInternet(mContext)) {
                    obj = getDBPollResult(mAsyncInputOperations);
                } else {
                    obj = getPollResult(mAsyncInputOperations);
                }
                break;
            default:
                obj = null;
                break;
        }
        return obj;
    }

    /**
     * Runs the caller's SQL from getQuery with no bind arguments. The query must return question
     * rows with id, votingpollid, name and questionvotecount columns. For each question a second
     * query loads its options. On success the status is "dbsuccess" and the response is the list,
     * which may be empty. Any exception gives "dberror" with no response set.
     */
    private Object getDBPollResult(AsyncInputOperations mAsyncInputOperations) {
        List<PollResultObject> pollResultObjectList = new ArrayList<>();
        VotingResponseObject votingResponseObject = new VotingResponseObject();

        try {
            String query = mAsyncInputOperations.getQuery();
            Cursor cursor = DB.getDatabase().rawQuery(query, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    PollResultObject pollResultObject = new PollResultObject();
                    // The question id is read once and used both as the result's question id and
                    // as the argument of the option query below.
                    String id = cursor.getString(cursor.getColumnIndex("id"));
                    pollResultObject.setVotingpollid(cursor.getString(cursor.getColumnIndex("votingpollid")));
                    pollResultObject.setQuestion(cursor.getString(cursor.getColumnIndex("name")));
                    pollResultObject.setQuestionid(id);

                    pollResultObject.setQuestionvotecount(cursor.getString(cursor.getColumnIndex("questionvotecount")));

                    // Options come back in sortorder, so their display order matches the order the
                    // server sent when they were cached.
                    String innerQuery = "Select  * from votingpollquestionoptions where votingpollquestionoptions.votingpollquestionid = ? order by sortorder ";

                    Cursor cursorQuestionOption = DB.getDatabase().rawQuery(innerQuery, new String[]{String.valueOf(id)});

                    List<Option> questionOptions = new ArrayList<>();
                    if (cursorQuestionOption != null) {
                        while (cursorQuestionOption.moveToNext()) {
                            Option option = new Option();
                            option.setId(cursorQuestionOption.getString(cursorQuestionOption.getColumnIndex("id")));
                            option.setVotingpollquestionid(cursorQuestionOption.getString(cursorQuestionOption.getColumnIndex("votingpollquestionid")));
                            option.setOptiontype(cursorQuestionOption.getString(cursorQuestionOption.getColumnIndex("optiontype")));
                            option.setName(cursorQuestionOption.getString(cursorQuestionOption.getColumnIndex("name")));
                            option.setImageurl(cursorQuestionOption.getString(cursorQuestionOption.getColumnIndex("imageurl")));
                            option.setColor(cursorQuestionOption.getString(cursorQuestionOption.getColumnIndex("color")));
                            option.setSortorder(cursorQuestionOption.getString(cursorQuestionOption.getColumnIndex("sortorder")));
                            // Percentage and answervotecount are read only on this results path.
                            // getPollResult writes them, while getPollObject's option writes leave
                            // them as they were.
                            option.setPercentage(cursorQuestionOption.getString(cursorQuestionOption.getColumnIndex("percentage")));
                            option.setAnswervotecount(cursorQuestionOption.getString(cursorQuestionOption.getColumnIndex("answervotecount")));
                            questionOptions.add(option);
                        }
                    }
                    cursorQuestionOption.close();
                    pollResultObject.setOptions(questionOptions);


                    pollResultObjectList.add(pollResultObject);


                }
                // The outer cursor is closed only when the loop finishes normally. An exception
                // thrown inside the loop goes straight to the catch below.
                cursor.close();
            }
            // The response is set only after every question has been read, so "dbsuccess" never
            // comes with a partly built list.
            votingResponseObject.setmResponse(pollResultObjectList);
            votingResponseObject.setmStatus("dbsuccess");

        } catch (Exception e) {
            e.printStackTrace();
            votingResponseObject.setmStatus("dberror");
        }
        return votingResponseObject;

    }

    /**
     * Posts the request's parameters to voting/votingpollresults. On status "200" it parses data
     * as an array of PollResultObject, upserts every option with its counts and percentage, and
     * refreshes questionvotecount on question rows already cached. The response is the parsed
     * list. Any other status sets the status but no error text.
     */
    private Object getPollResult(AsyncInputOperations mAsyncInputOperations) {

        VotingRequestObject votingRequestObject = (VotingRequestObject) mAsyncInputOperations.getmData();
        List<NameValuePair> nameValuePairs;
        // Copies the request's parameters into a new list for the network call.
        nameValuePairs = new ArrayList<NameValuePair>(votingRequestObject.getmPostParams());

        String result = Internet.request("voting/votingpollresults", nameValuePairs, mContext, true);
        JSONObject resultObj = null;
        List<PollResultObject> PollResultObjectList = new ArrayList<PollResultObject>();
        VotingResponseObject votingResponseObject = new VotingResponseObject();
        // Attaches the request so that whoever receives the response can see what was asked.
        votingResponseObject.setmVotingRequestObject(votingRequestObject);

        try {
            // If the body is not JSON, resultObj stays null. The branch below then sets the same
            // generic message again.
            resultObj = new JSONObject(result);
        } catch (JSONException e) {
            votingResponseObject.setmError(Localization.getStringByName(mContext, Constants.VotingLabel.LABEL_GENERAL_ALERT_SOMETHING_WENT_WRONG));
            e.printStackTrace();

        }
        if (resultObj == null) {
            votingResponseObject.setmError(Localization.getStringByName(mContext, Constants.VotingLabel.LABEL_GENERAL_ALERT_SOMETHING_WENT_WRONG));
        } else {
            try {
                String status = resultObj.getString("status");
                votingResponseObject.setmStatus(status);

                // The status is compared as a string, so a body with "status":"200" and one with
                // "status":200 both give "200" through getString.
                if (status.equals("200")) {
                    Object dataObject = resultObj.get("data");
                    Gson gson = new Gson();
                    PollResultObjectList = null;
                    try {
                        // data is turned back into JSON text for Gson. Arrays.asList gives a
                        // fixed-size list backed by the parsed array.
                        PollResultObject[] pollQuestionObjectArray = gson.fromJson(dataObject.toString(), PollResultObject[].class);
                        PollResultObjectList = Arrays.asList(pollQuestionObjectArray);
                    } catch (JsonSyntaxException e) {
                        votingResponseObject.setmError(Localization.getStringByName(mContext, Constants.VotingLabel.LABEL_GENERAL_ALERT_SOMETHING_WENT_WRONG));
                        e.printStackTrace();
                        return votingResponseObject;
                    }
                    // An empty array leaves the response unset while the status stays "200".
                    if (PollResultObjectList != null && PollResultObjectList.size() > 0) {
                        for (PollResultObject pollResultObject : PollResultObjectList) {
                            ContentValues valuesPollQuestion = new ContentValues();
                            // Holds only questionvotecount, so the question update below changes
                            // that one column and leaves name, flags and sortorder as they were.
                            valuesPollQuestion.put("questionvotecount", pollResultObject.getQuestionvotecount());
                            List<Option> optionList = pollResultObject.getOptions();

                            for (Option option : optionList) {
                                ContentValues valuesPollQuestionOption = new ContentValues();
                                valuesPollQuestionOption.put("id", option.getId());
                                // The option's question id is taken from the enclosing result's
                                // questionid, not from the option, so every option is filed under
                                // the question it arrived with.
                                valuesPollQuestionOption.put("votingpollquestionid", pollResultObject.getQuestionid());
                                valuesPollQuestionOption.put("optiontype", option.getOptiontype());
                                valuesPollQuestionOption.put("name", option.getName());
                                valuesPollQuestionOption.put("imageurl", option.getImageurl());
                                valuesPollQuestionOption.put("color", option.getColor());
                                valuesPollQuestionOption.put("sortorder", option.getSortorder());

                                valuesPollQuestionOption.put("answervotecount", option.getAnswervotecount());
                                valuesPollQuestionOption.put("percentage", option.getPercentage());

                                // Upsert by id: getFirstObject gives an object without "id" when
                                // no row matches. In that case the option is inserted; otherwise
                                // the row is updated in place.
                                TCObject mobj = DB.getFirstObject("votingpollquestionoptions", "id", option.getId());
                                if (!mobj.has("id")) {
                                    DB.insert("votingpollquestionoptions", valuesPollQuestionOption);
                                } else {
                                    DB.update("votingpollquestionoptions", valuesPollQuestionOption, "id=?", new String[]{option.getId()});
                                }

                            }

                            // Only questions that are already cached are updated. A result for a
                            // question never fetched through getPollObject adds no question row,
                            // although its options were still stored above.
                            TCObject tcObject = DB.getFirstObject("votingpollquestions", "id", pollResultObject.getQuestionid());
                            if (tcObject.has("id")) {
                                DB.update("votingpollquestions", valuesPollQuestion, "id=?", new String[]{pollResultObject.getQuestionid()});
                            }


                        }
                        // The response is set only after every option and question write has
                        // finished, so a caller that sees it can read the same data back from the
                        // cache.
                        votingResponseObject.setmResponse(PollResultObjectList);
                    }

                }
            } catch (JSONException e) {
                votingResponseObject.setmError(Localization.getStringByName(mContext, Constants.VotingLabel.LABEL_GENERAL_ALERT_SOMETHING_WENT_WRONG));
                e.printStackTrace();
            }

        }

        return votingResponseObject;
    }

    @NonNull
    private Object getDbPollObject(AsyncInputOperations mAsyncInputOperations) {

        List<PollQuestionObject> pollQuestionObjectList = new ArrayList<>();
        VotingResponseObject votingResponseObject = new VotingResponseObject();


        try {
            String query = mAsyncInputOperations.getQuery();
            Cursor cursor = DB.getDatabase().rawQuery(query, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    PollQuestionObject pollQuestionObject = new PollQuestionObject();
                    // Kept separately because it is also the bind argument of the option query for
                    // this question.
                    String id = cursor.getString(cursor.getColumnIndex("id"));

                    pollQuestionObject.setId(cursor.getString(cursor.getColumnIndex("id")));
                    pollQuestionObject.setVotingpollid(cursor.getString(cursor.getColumnIndex("votingpollid")));
                    pollQuestionObject.setName(cursor.getString(cursor.getColumnIndex("name")));
                    pollQuestionObject.setSortorder(cursor.getString(cursor.getColumnIndex("sortorder")));
                    pollQuestionObject.setIsdeleted(cursor.getString(cursor.getColumnIndex("isdeleted")));
                    // isanswered comes from the cache, so offline it shows the state from the last
                    // getPollObject refresh, not any answer sent since.
                    pollQuestionObject.setIsanswered(cursor.getString(cursor.getColumnIndex("isanswered")));

                    String innerQuery = "Select  * from votingpollquestionoptions where votingpollquestionoptions.votingpollquestionid = ? order by sortorder ";

                    Cursor cursorQuestionOption = DB.getDatabase().rawQuery(innerQuery, new String[]{String.valueOf(id)});

                    List<Option> questionOptions = new ArrayList<>();
                    if (cursorQuestionOption != null) {
                        while (cursorQuestionOption.moveToNext()) {
                            Option option = new Option();
                            option.setId(cursorQuestionOption.getString(cursorQuestionOption.getColumnIndex("id")));
                            option.setVotingpollquestionid(cursorQuestionOption.getString(cursorQuestionOption.getColumnIndex("votingpollquestionid")));
                            option.setOptiontype(cursorQuestionOption.getString(cursorQuestionOption.getColumnIndex("optiontype")));
                            option.setName(cursorQuestionOption.getString(cursorQuestionOption.getColumnIndex("name")));
                            option.setImageurl(cursorQuestionOption.getString(cursorQuestionOption.getColumnIndex("imageurl")));
                            option.setColor(cursorQuestionOption.getString(cursorQuestionOption.getColumnIndex("color")));
                            option.setSortorder(cursorQuestionOption.getString(cursorQuestionOption.getColumnIndex("sortorder")));
                            questionOptions.add(option);
                        }
                    }
                    cursorQuestionOption.close();
                    pollQuestionObject.setOptions(questionOptions);


                    // Questions keep the order of the caller's query, since this loop only
                    // appends.
                    pollQuestionObjectList.add(pollQuestionObject);


                }
                cursor.close();
            }
            votingResponseObject.setmResponse(pollQuestionObjectList);
            // Status "dbsuccess" marks cache data, so callers can tell it apart from a server
            // "200".
            votingResponseObject.setmStatus("dbsuccess");

        } catch (Exception e) {
            e.printStackTrace();
            votingResponseObject.setmStatus("dberror");
        }


        return votingResponseObject;
    }

    /**
     * Posts the answer parameters to voting/answerpollquestion. On status "200" the raw data value
     * becomes the response without parsing. Any other status copies the server's "error" string. A
     * body that is not JSON returns early with the generic message and no status.
     */
    private Object sendPollQuestionAnswer(AsyncInputOperations mAsyncInputOperations) {
        VotingRequestObject votingRequestObject = (VotingRequestObject) mAsyncInputOperations.getmData();
        List<NameValuePair> nameValuePairs;
        nameValuePairs = new ArrayList<NameValuePair>(votingRequestObject.getmPostParams());
        String result = Internet.request("voting/answerpollquestion", nameValuePairs, mContext, true);
        JSONObject resultObj = null;
        VotingResponseObject votingResponseObject = new VotingResponseObject();
        votingResponseObject.setmVotingRequestObject(votingRequestObject);
        try {
            resultObj = new JSONObject(result);
        } catch (JSONException e1) {
            votingResponseObject.setmError(Localization.getStringByName(mContext, Constants.VotingLabel.LABEL_GENERAL_ALERT_SOMETHING_WENT_WRONG));
            e1.printStackTrace();
        }
        if (resultObj == null) {
            // With no parsed body there is no status to report, so the response leaves here with
            // only the error set.
            return votingResponseObject;
        }

        try {
            String status = resultObj.getString("status");
            votingResponseObject.setmStatus(status);
            if (status.equals("200")) {
                Object dataObject = resultObj.get("data");
                // Stored exactly as JSONObject.get returns it: a JSONObject, a JSONArray or a
                // plain value, depending on the body.
                votingResponseObject.setmResponse(dataObject);
            } else {
                // If the body has no "error" key, getString throws. The catch below then puts the
                // generic localized message in its place.
                votingResponseObject.setmError(resultObj.getString("error"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            votingResponseObject.setmError(Localization.getStringByName(mContext, Constants.VotingLabel.LABEL_GENERAL_ALERT_SOMETHING_WENT_WRONG));
        }

        return votingResponseObject;
    }

    /**
     * Posts to voting/getpoll and, on status "200", parses data into a poll with its questions. It
     * then updates the cached poll row and upserts every question and option. The response is the
     * question list. A non-200 status copies the server's "error" string.
     */
    private Object getPollObject(AsyncInputOperations mAsyncInputOperations) {
        VotingRequestObject votingRequestObject = (VotingRequestObject) mAsyncInputOperations.getmData();
        List<NameValuePair> nameValuePairs;
        nameValuePairs = new ArrayList<NameValuePair>(votingRequestObject.getmPostParams());

        String result = Internet.request("voting/getpoll", nameValuePairs, mContext, true);
        JSONObject resultObj = null;
        // This starting list is replaced by the parsed question list once a "200" body has been
        // read.
        List<PollQuestionObject> PollQuestionObjectList = new ArrayList<PollQuestionObject>();
        VotingResponseObject votingResponseObject = new VotingResponseObject();
        votingResponseObject.setmVotingRequestObject(votingRequestObject);

        try {
            resultObj = new JSONObject(result);
        } catch (JSONException e) {
            votingResponseObject.setmError(Localization.getStringByName(mContext, Constants.VotingLabel.LABEL_GENERAL_ALERT_SOMETHING_WENT_WRONG));
            e.printStackTrace();

        }
        if (resultObj == null) {
            votingResponseObject.setmError(Localization.getStringByName(mContext, Constants.VotingLabel.LABEL_GENERAL_ALERT_SOMETHING_WENT_WRONG));
        } else {
            try {
                String status = resultObj.getString("status");
                votingResponseObject.setmStatus(status);

                if (status.equals("200")) {
                    Object dataObject = resultObj.get("data");
                    Gson gson = new Gson();
                    PollObjectWithQuestion pollObjectWithQuestion = null;
                    try {
                        // A body that is valid JSON but does not fit PollObjectWithQuestion
                        // returns at once with the generic message, and nothing is written to the
                        // cache.
                        pollObjectWithQuestion = gson.fromJson(dataObject.toString(), PollObjectWithQuestion.class);
                    } catch (JsonSyntaxException e) {
                        votingResponseObject.setmError(Localization.getStringByName(mContext, Constants.VotingLabel.LABEL_GENERAL_ALERT_SOMETHING_WENT_WRONG));
                        e.printStackTrace();
                        return votingResponseObject;
                    }
                    PollQuestionObjectList = pollObjectWithQuestion.getmPollQuestionObjectList();
                    PollObject pollObject = pollObjectWithQuestion.getmPollObject();
                    /**
                     *Update poll table
                     */
                    ContentValues valuesPolls = new ContentValues();
                    // These columns match the ones the list request writes, except pollcount and
                    // isvotesubmitted. Those two are left untouched by this update.
                    valuesPolls.put("id", pollObject.getId());
                    valuesPolls.put("eventid", pollObject.getEventid());
                    valuesPolls.put("launcherid", pollObject.getLauncherid());
                    valuesPolls.put("sessionid", pollObject.getSessionid());
                    valuesPolls.put("name", pollObject.getName());
                    valuesPolls.put("isactive", pollObject.getIsactive());
                    valuesPolls.put("visible", pollObject.getVisible());
                    valuesPolls.put("displayparticipants", pollObject.getDisplayparticipants());
                    valuesPolls.put("votingpollpermission", pollObject.getVotingpollpermission());
                    valuesPolls.put("charttype", pollObject.getCharttype());
                    valuesPolls.put("scheduledfromtimestamp", pollObject.getScheduledfromtimestamp());
                    valuesPolls.put("scheduledtotimestamp", pollObject.getScheduledtotimestamp());
                    valuesPolls.put("showinpolloverviewinapp", pollObject.getShowinpolloverviewinapp());
                    valuesPolls.put("showresultsinapp", pollObject.getShowresultsinapp());
                    valuesPolls.put("showinactivityfeed", pollObject.getShowinactivityfeed());
                    valuesPolls.put("allowmultiplesubmission", pollObject.getAllowmultiplesubmission());
                    valuesPolls.put("confirmationtext", pollObject.getConfirmationtext());
                    valuesPolls.put("timestampcreated", pollObject.getTimestampcreated());
                    valuesPolls.put("sortorder", pollObject.getSortorder());
                    valuesPolls.put("isdeleted", pollObject.getIsdeleted());

                    try {
                        // The poll row is only updated, never inserted, so a poll not cached yet
                        // by the list request gets no poll row here. A failure is logged and
                        // ignored so that the questions below are still saved.
                        DB.update("votingpolls", valuesPolls, "id=?", new String[]{pollObject.getId()});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A null or empty question list leaves the response unset while the status
                    // stays "200".
                    if (PollQuestionObjectList != null && PollQuestionObjectList.size() > 0) {
                        for (PollQuestionObject pollQuestionObject : PollQuestionObjectList) {
                            ContentValues values = new ContentValues();
                            values.put("id", pollQuestionObject.getId());
                            values.put("votingpollid", pollQuestionObject.getVotingpollid());
                            values.put("name", pollQuestionObject.getName());
                            values.put("sortorder", pollQuestionObject.getSortorder());
                            values.put("isdeleted", pollQuestionObject.getIsdeleted());
                            values.put("isanswered", pollQuestionObject.getIsanswered());


                            List<Option> optionList = pollQuestionObject.getOptions();

                            for (Option option : optionList) {
                                ContentValues valuesPollQuestionOption = new ContentValues();
                                valuesPollQuestionOption.put("id", option.getId());
                                // Here the option keeps its own question id from the payload,
                                // unlike the results path, which uses the enclosing question's id.
                                valuesPollQuestionOption.put("votingpollquestionid", option.getVotingpollquestionid());
                                valuesPollQuestionOption.put("optiontype", option.getOptiontype());
                                valuesPollQuestionOption.put("name", option.getName());
                                valuesPollQuestionOption.put("imageurl", option.getImageurl());
                                valuesPollQuestionOption.put("color", option.getColor());
                                valuesPollQuestionOption.put("sortorder", option.getSortorder());

                                // Options are upserted by id before their question, and each
                                // option row is written in its own call, outside any transaction.
                                TCObject mobj = DB.getFirstObject("votingpollquestionoptions", "id", option.getId());
                                if (!mobj.has("id")) {
                                    DB.insert("votingpollquestionoptions", valuesPollQuestionOption);
                                } else {
                                    DB.update("votingpollquestionoptions", valuesPollQuestionOption, "id=?", new String[]{option.getId()});
                                }

                            }

                            //Insert into question table
                            TCObject tcObject = DB.getFirstObject("votingpollquestions", "id", pollQuestionObject.getId());
                            // Same upsert rule as for options: insert when no row with this id
                            // exists, update otherwise.
                            if (!tcObject.has("id")) {
                                DB.insert("votingpollquestions", values);
                            } else {
                                DB.update("votingpollquestions", values, "id=?", new String[]{pollQuestionObject.getId()});
                            }

                        }
                        // Set only after all writes, so the returned questions are also in the
                        // cache.
                        votingResponseObject.setmResponse(PollQuestionObjectList);
                    }
                } else {
                    // Non-200 replies carry their message in "error". A missing key falls through
                    // to the generic message below.
                    votingResponseObject.setmError(resultObj.getString("error"));
                }
            } catch (JSONException e) {
                votingResponseObject.setmError(Localization.getStringByName(mContext, Constants.VotingLabel.LABEL_GENERAL_ALERT_SOMETHING_WENT_WRONG));
                e.printStackTrace();
            }

        }
        return votingResponseObject;
    }

    /**
     * Reads the current event's cached polls, ordered by sortorder, each with its cached
     * participants.
     */
    @Nullable
    private Object getDbListPollObject() {
        List<PollObject> pollsObjectList = new ArrayList<>();

        VotingResponseObject votingResponseObject = new VotingResponseObject();
        String query;
        try {
            // The id of the current Event singleton is the bind argument, so only polls cached for
            // that event are read, in the same sortorder the list screen uses.
            query = "Select * from votingpolls where eventid = ? order by sortorder";

            Cursor cursor = DB.getDatabase().rawQuery(query, new String[]{String.valueOf(Event.getInstance().getId())});
            // This instance is used only to call fromCursor, which builds the list from the whole
            // cursor.
            PollObject pollObject = new PollObject();

            pollsObjectList = pollObject.fromCursor(cursor);
            cursor.close();
            votingResponseObject.setmResponse(pollsObjectList);
            // "dbsuccess" is set even when no rows match. onLoadFinished then accepts the empty
            // list as a successful load.
            votingResponseObject.setmStatus("dbsuccess");
        } catch (JsonSyntaxException e) {
            // A JsonSyntaxException thrown while building the list marks the result "dberror" with
            // no response set.
            votingResponseObject.setmStatus("dberror");
            e.printStackTrace();
        }
        return votingResponseObject;
    }

    @NonNull
    private Object getListPollObject(AsyncInputOperations mAsyncInputOperations) {
        VotingRequestObject votingRequestObject = (VotingRequestObject) mAsyncInputOperations.getmData();
        List<NameValuePair> nameValuePairs;
        nameValuePairs = new ArrayList<NameValuePair>(votingRequestObject.getmPostParams());

        List<PollObject> pollsObjectList = new ArrayList<PollObject>();
        VotingResponseObject votingResponseObject = new VotingResponseObject();
        votingResponseObject.setmVotingRequestObject(votingRequestObject);
        // The request runs on the loader's background thread, because this method is reached only
        // through performBackground.
        String result = Internet.request("voting/listpolls", nameValuePairs, mContext, true);

        JSONObject resultObj;
        try {
            resultObj = new JSONObject(result);


            if (resultObj == null) {
                //no data
                votingResponseObject.setmError(Localization.getStringByName(mContext, Constants.VotingLabel.LABEL_GENERAL_ALERT_SOMETHING_WENT_WRONG));
            } else {
                // The status is stored before it is checked, so onLoadFinished can read the code
                // even when the request failed.
                String status = resultObj.getString("status");
                votingResponseObject.setmStatus(status);
                if (status.equals("200")) {
                    Object dataObject = resultObj.get("data");
                    Gson gson = new Gson();
                    List<PollObject> PollObjectList = null;
                    try {
                        // Gson fills PollObject fields, including each poll's participant list,
                        // straight from data's JSON text.
                        PollObject[] pollObjectArray = gson.fromJson(dataObject.toString(), PollObject[].class);
                        PollObjectList = Arrays.asList(pollObjectArray);
                    } catch (JsonSyntaxException e) {
                        votingResponseObject.setmError(Localization.getStringByName(mContext, Constants.VotingLabel.LABEL_GENERAL_ALERT_SOMETHING_WENT_WRONG));
                        e.printStackTrace();
                        // A payload that does not parse leaves the cache untouched, since no rows
                        // have been written yet.
                        return votingResponseObject;
                    }

                    if (PollObjectList != null) {
                        if (PollObjectList.size() > 0) {
                            // Each poll commits on its own, so when a later poll fails the earlier
                            // polls stay stored.
                            for (PollObject pollObject : PollObjectList) {
                                ContentValues values = new ContentValues();
                                values.put("id", pollObject.getId());
                                values.put("eventid", pollObject.getEventid());
                                values.put("launcherid", pollObject.getLauncherid());
                                values.put("sessionid", pollObject.getSessionid());
                                values.put("name", pollObject.getName());
                                values.put("isactive", pollObject.getIsactive());
                                values.put("visible", pollObject.getVisible());
                                values.put("displayparticipants", pollObject.getDisplayparticipants());
                                values.put("votingpollpermission", pollObject.getVotingpollpermission());
                                values.put("charttype", pollObject.getCharttype());
                                values.put("scheduledfromtimestamp", pollObject.getScheduledfromtimestamp());
                                values.put("scheduledtotimestamp", pollObject.getScheduledtotimestamp());
                                values.put("showinpolloverviewinapp", pollObject.getShowinpolloverviewinapp());
                                values.put("showresultsinapp", pollObject.getShowresultsinapp());
                                values.put("showinactivityfeed", pollObject.getShowinactivityfeed());
                                values.put("allowmultiplesubmission", pollObject.getAllowmultiplesubmission());
                                values.put("confirmationtext", pollObject.getConfirmationtext());
                                values.put("timestampcreated", pollObject.getTimestampcreated());
                                values.put("sortorder", pollObject.getSortorder());
                                values.put("isdeleted", pollObject.getIsdeleted());
                                // pollcount and isvotesubmitted are written only on this path.
                                values.put("pollcount", pollObject.getPollcount());
                                values.put("isvotesubmitted", pollObject.getIsvotesubmitted());

                                // Every participant row for this poll is deleted before the loop,
                                // so the cached list ends up matching the server's list exactly.
                                // The existence check below then finds a row only when the same
                                // participant id appears twice in one payload; the second copy
                                // updates the first instead of adding a duplicate row. A list
                                // loading at the same time (onResume requests it again) waits for
                                // this poll's transaction, so neither adds its rows twice.
                                DB.beginTransaction();
                                try {
                                DB.remove("participants", "votingpollid", pollObject.getId());
                                for (Participant participant : pollObject.getParticipants()) {
                                    ContentValues participantValues = new ContentValues();
                                    participantValues.put("participantid", participant.getId());
                                    participantValues.put("eventid", pollObject.getEventid());
                                    participantValues.put("name", participant.getName());
                                    participantValues.put("firstname", participant.getFirstname());
                                    participantValues.put("imageurl", participant.getImageurl());
                                    participantValues.put("votingpollid", pollObject.getId());

                                    boolean isDataExist = isDataExist(participant.getId(), pollObject.getId());
                                    if (!isDataExist) {
                                        DB.insert("participants", participantValues);
                                    } else {
                                        DB.update("participants", participantValues, "participantid=? and votingpollid=?", new String[]{participant.getId(), pollObject.getId()});
                                    }
                                }

                                // The poll row is upserted inside the same transaction as its
                                // participants, so the two are committed together.
                                TCObject tcObject = DB.getFirstObject("votingpolls", "id", pollObject.getId());
                                if (!tcObject.has("id")) {
                                    DB.insert("votingpolls", values);
                                } else {
                                    DB.update("votingpolls", values, "id=?", new String[]{pollObject.getId()});
                                }
                                // Reached only when every write above finished without throwing.
                                // endTransaction in the finally block runs in every case and
                                // closes the transaction.
                                DB.setTransactionSuccessful();
                                } finally {
                                    DB.endTransaction();
                                }
                            }
                            // Polls are added only after all of them have been stored. The order
                            // is the server's, not the sortorder used by the cached query.
                            pollsObjectList.addAll(PollObjectList);
                        }
                        // Unlike the other network methods, this sets the response even for an
                        // empty array. An event with no polls therefore gives "200" with an empty
                        // list, and the host is still notified.
                        votingResponseObject.setmResponse(pollsObjectList);
                    }

                } else {
                    votingResponseObject.setmError(resultObj.getString("error"));
                }


            }
        } catch (JSONException e) {
            // Parse failures of the body and missing "status" or "error" keys all end here with
            // the generic localized message.
            votingResponseObject.setmError(Localization.getStringByName(mContext, Constants.VotingLabel.LABEL_GENERAL_ALERT_SOMETHING_WENT_WRONG));
            e.printStackTrace();
        }
        return votingResponseObject;
    }

    /**
     * Returns true when at least one participants row matches both ids, and checks only the first
     * row. String.valueOf turns a null id into the text "null", so a null id matches only rows
     * that hold that exact text.
     */
    private boolean isDataExist(String participantsId, String votingPollId) {
        boolean isDataExists = false;

        String query = "Select * from participants where participantid = ? and votingpollid = ?";

        Cursor cursor = DB.getDatabase().rawQuery(query, new String[]{String.valueOf(participantsId), String.valueOf(votingPollId)});
        if (cursor != null) {
            if (cursor.moveToNext()) {
                isDataExists = true;

            }
            cursor.close();
        }

        return isDataExists;
    }

    /**
     * Starts the list request for the current event, sending eventid and the device's ANDROID_ID
     * as "udid". The loader id and the operation identifier are both GET_LIST_POLL_REQUEST, the
     * value onLoadFinished switches on.
     */
    public void requestPolls() {
        List<ParcelableNameValuePair> mPostParams = new ArrayList<ParcelableNameValuePair>();
        ParcelableNameValuePair eventID = new ParcelableNameValuePair("eventid", Event.getInstance().getId());
        mPostParams.add(eventID);
        // Sent as "udid" to identify the device to the server alongside the event id.
        String android_id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        mPostParams.add(new ParcelableNameValuePair("udid", android_id));
        VotingRequestObject mWTCRequestObject = new VotingRequestObject(mPostParams, true);
        AsyncInputOperations mAsyncInputOperations = new AsyncInputOperations(Constants.GET_LIST_POLL_REQUEST, mWTCRequestObject);
        Bundle params = new Bundle();
        params.putParcelable("votingRequestObject", mAsyncInputOperations);
        // When the loader already exists, restartLoader replaces its arguments with these.
        // forceLoad then starts the load at once on either path instead of reusing a result that
        // was already delivered.
        if (mFragmentActivity.getSupportLoaderManager().getLoader(Constants.GET_LIST_POLL_REQUEST) != null) {
            mFragmentActivity.getSupportLoaderManager().restartLoader(Constants.GET_LIST_POLL_REQUEST, params, this).forceLoad();
        } else {
            mFragmentActivity.getSupportLoaderManager().initLoader(Constants.GET_LIST_POLL_REQUEST, params, this).forceLoad();
        }
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        AsyncInputOperations mAsyncInputOperations = null;
        if (args != null) {
            mAsyncInputOperations = (AsyncInputOperations) args.getParcelable("votingRequestObject");
        }
        return new JSONAsyncLoader<Object>(mFragmentActivity, new PollsController(mFragment), mAsyncInputOperations);
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        int id = loader.getId();
        switch (id) {
            case Constants.GET_LIST_POLL_REQUEST:
                if (data != null) {
                    VotingResponseObject mWTCResponsePOJO = (VotingResponseObject) data;
                    if (mWTCResponsePOJO != null) {

                        // Example: an offline read that throws gives "dberror", and a server reply
                        // with "status":"500" gives "500". Neither matches here, so pollObjects
                        // keeps its previous list and no fragment is called.
                        if (mWTCResponsePOJO.getmStatus() != null && (mWTCResponsePOJO.getmStatus().equalsIgnoreCase("200") || mWTCResponsePOJO.getmStatus().equalsIgnoreCase("dbsuccess"))) {
                            pollObjects = (List<PollObject>) mWTCResponsePOJO.getmResponse();

                            if (mFragment instanceof PollsFragment) {
                                PollsFragment fragment = (PollsFragment) mFragment;
                                // PollsFragment receives the loader and the full response object.
                                // The other hosts get only a refresh call.
                                fragment.onLoadFinished(loader, data);
                            } else if (mFragment instanceof ActivityFeedFragment) {
                                ActivityFeedFragment mActivityFeedFragment = (ActivityFeedFragment) mFragment;
                                mActivityFeedFragment.updateVotingPoll();
                            } else if (mFragment instanceof SessionDetailFragment) {
                                SessionDetailFragment fragment = (SessionDetailFragment) mFragment;
                                fragment.updateVotingPoll();
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {

    }
}
