/*
 * Holds one voting poll as plain strings and fills it in three ways: Gson maps the JSON keys named
 * in the annotations onto the fields, fromCursor builds polls from local database cursors, and the
 * Parcelable methods flatten a poll into a Parcel and rebuild it. writeToParcel and CREATOR share
 * a fixed order of 23 string values followed by the participant list, so the two must always
 * change together. fromCursor runs one extra participant query for each poll row and attaches at
 * most five participants to that poll. No flag, count or timestamp is parsed or checked here, and
 * each string field keeps the text it arrived as.
 */
package com.melvovio.app.modules.voting;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.melvovio.app.utils.database.DB;

import java.util.ArrayList;
import java.util.List;

public class PollObject implements Parcelable {

    /**
     * Every scalar field is a String holding the raw value found under the JSON key in its
     * SerializedName, so flags, counts and timestamps are never turned into numbers or booleans
     * inside this class.
     */
    @SerializedName("allowmultiplesubmission")
    @Expose
    private String allowmultiplesubmission;
    @SerializedName("isvotesubmitted")
    @Expose
    private String isvotesubmitted;
    @SerializedName("charttype")
    @Expose
    private String charttype;
    @SerializedName("confirmationtext")
    @Expose
    private String confirmationtext;
    @SerializedName("displayparticipants")
    @Expose
    private String displayparticipants;
    @SerializedName("eventid")
    @Expose
    private String eventid;
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("isactive")
    @Expose
    private String isactive;
    @SerializedName("isdeleted")
    @Expose
    private String isdeleted;
    @SerializedName("launcherid")
    @Expose
    private String launcherid;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("pollcount")
    @Expose
    private String pollcount;
    @SerializedName("scheduledfromtimestamp")
    @Expose
    private String scheduledfromtimestamp;
    @SerializedName("scheduledtotimestamp")
    @Expose
    private String scheduledtotimestamp;
    @SerializedName("sessionid")
    @Expose
    private String sessionid;
    @SerializedName("showinactivityfeed")
    @Expose
    private String showinactivityfeed;
    @SerializedName("showinpolloverviewinapp")
    @Expose
    private String showinpolloverviewinapp;
    @SerializedName("showresultsinapp")
    @Expose
    private String showresultsinapp;
    @SerializedName("sortorder")
    @Expose
    private String sortorder;
    @SerializedName("timestampcreated")
    @Expose
    private String timestampcreated;
    @SerializedName("visible")
    @Expose
    private String visible;
    @SerializedName("votingpollid")
    @Expose
    private String votingpollid;
    @SerializedName("votingpollpermission")
    @Expose
    private String votingpollpermission;
    /**
     * Starts as an empty list rather than null. createFromParcel relies on this because readList
     * appends into the existing list. setParticipants can still replace the list, including with
     * null.
     */
    @SerializedName("participants")
    @Expose
    private List<Participant> participants = new ArrayList<>();

    /**
     * @return The id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id The id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return The eventid
     */
    public String getEventid() {
        return eventid;
    }

    /**
     * @param eventid The eventid
     */
    public void setEventid(String eventid) {
        this.eventid = eventid;
    }

    /**
     * @return The launcherid
     */
    public String getLauncherid() {
        return launcherid;
    }

    /**
     * @param launcherid The launcherid
     */
    public void setLauncherid(String launcherid) {
        this.launcherid = launcherid;
    }

    /**
     * @return The sessionid
     */
    public String getSessionid() {
        return sessionid;
    }

    /**
     * @param sessionid The sessionid
     */
    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    /**
     * @return The name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name The name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return The isactive
     */
    public String getIsactive() {
        return isactive;
    }

    /**
     * @param isactive The isactive
     */
    public void setIsactive(String isactive) {
        this.isactive = isactive;
    }

    /**
     * @return The visible
     */
    public String getVisible() {
        return visible;
    }

    /**
     * @param visible The visible
     */
    public void setVisible(String visible) {
        this.visible = visible;
    }

    /**
     * @return The displayparticipants
     */
    public String getDisplayparticipants() {
        return displayparticipants;
    }

    /**
     * @param displayparticipants The displayparticipants
     */
    public void setDisplayparticipants(String displayparticipants) {
        this.displayparticipants = displayparticipants;
    }

    /**
     * @return The votingpollpermission
     */
    public String getVotingpollpermission() {
        return votingpollpermission;
    }

    /**
     * @param votingpollpermission The votingpollpermission
     */
    public void setVotingpollpermission(String votingpollpermission) {
        this.votingpollpermission = votingpollpermission;
    }

    /**
     * @return The charttype
     */
    public String getCharttype() {
        return charttype;
    }

    /**
     * @param charttype The charttype
     */
    public void setCharttype(String charttype) {
        this.charttype = charttype;
    }

    /**
     * @return The scheduledfromtimestamp
     */
    public String getScheduledfromtimestamp() {
        return scheduledfromtimestamp;
    }

    /**
     * @param scheduledfromtimestamp The scheduledfromtimestamp
     */
    public void setScheduledfromtimestamp(String scheduledfromtimestamp) {
        this.scheduledfromtimestamp = scheduledfromtimestamp;
    }

    /**
     * @return The scheduledtotimestamp
     */
    public String getScheduledtotimestamp() {
        return scheduledtotimestamp;
    }

    /**
     * @param scheduledtotimestamp The scheduledtotimestamp
     */
    public void setScheduledtotimestamp(String scheduledtotimestamp) {
        this.scheduledtotimestamp = scheduledtotimestamp;
    }

    /**
     * @return The showinpolloverviewinapp
     */
    public String getShowinpolloverviewinapp() {
        return showinpolloverviewinapp;
    }

    /**
     * @param showinpolloverviewinapp The showinpolloverviewinapp
     */
    public void setShowinpolloverviewinapp(String showinpolloverviewinapp) {
        this.showinpolloverviewinapp = showinpolloverviewinapp;
    }

    /**
     * @return The showresultsinapp
     */
    public String getShowresultsinapp() {
        return showresultsinapp;
    }

    /**
     * @param showresultsinapp The showresultsinapp
     */
    public void setShowresultsinapp(String showresultsinapp) {
        this.showresultsinapp = showresultsinapp;
    }

    /**
     * @return The showinactivityfeed
     */
    public String getShowinactivityfeed() {
        return showinactivityfeed;
    }

    /**
     * @param showinactivityfeed The showinactivityfeed
     */
    public void setShowinactivityfeed(String showinactivityfeed) {
        this.showinactivityfeed = showinactivityfeed;
    }

    /**
     * @return The allowmultiplesubmission
     */
    public String getAllowmultiplesubmission() {
        return allowmultiplesubmission;
    }

    /**
     * @param allowmultiplesubmission The allowmultiplesubmission
     */
    public void setAllowmultiplesubmission(String allowmultiplesubmission) {
        this.allowmultiplesubmission = allowmultiplesubmission;
    }

    /**
     * @return The confirmationtext
     */
    public String getConfirmationtext() {
        return confirmationtext;
    }

    /**
     * @param confirmationtext The confirmationtext
     */
    public void setConfirmationtext(String confirmationtext) {
        this.confirmationtext = confirmationtext;
    }

    /**
     * @return The timestampcreated
     */
    public String getTimestampcreated() {
        return timestampcreated;
    }

    /**
     * @param timestampcreated The timestampcreated
     */
    public void setTimestampcreated(String timestampcreated) {
        this.timestampcreated = timestampcreated;
    }

    /**
     * @return The sortorder
     */
    public String getSortorder() {
        return sortorder;
    }

    /**
     * @param sortorder The sortorder
     */
    public void setSortorder(String sortorder) {
        this.sortorder = sortorder;
    }

    /**
     * @return The isdeleted
     */
    public String getIsdeleted() {
        return isdeleted;
    }

    /**
     * @param isdeleted The isdeleted
     */
    public void setIsdeleted(String isdeleted) {
        this.isdeleted = isdeleted;
    }

    /**
     * @return The votingpollid
     */
    public String getVotingpollid() {
        return votingpollid;
    }

    /**
     * @param votingpollid The votingpollid
     */
    public void setVotingpollid(String votingpollid) {
        this.votingpollid = votingpollid;
    }

    /**
     * @return The pollcount
     */
    public String getPollcount() {
        return pollcount;
    }

    /**
     * @param pollcount The pollcount
     */
    public void setPollcount(String pollcount) {
        this.pollcount = pollcount;
    }

    /**
     * @return The isvotesubmitted
     */
    public String getIsvotesubmitted() {
        return isvotesubmitted;
    }

    /**
     * @param isvotesubmitted The isvotesubmitted
     */
    public void setIsvotesubmitted(String isvotesubmitted) {
        this.isvotesubmitted = isvotesubmitted;
    }


    /**
     * @return The participants
     */
    public List<Participant> getParticipants() {
        // Returns the stored list itself, not a copy, so changes the caller makes show up in this
        // poll and in anything later written to a Parcel.
        return participants;
    }

    /**
     * @param participants The participants
     */
    public void setParticipants(List<Participant> participants) {
        // Keeps the caller's list reference as is. A null passed here stays null until it is
        // replaced.
        this.participants = participants;
    }

    /**
     * Zero means the flattened form holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each value goes through writeValue, which records a type tag before the value, so null
     * strings survive the round trip. The order here runs from id first to isvotesubmitted last
     * and is not the declaration order. createFromParcel reads by position, so any field that is
     * added or moved must be added or moved at the same point in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.id);
        dest.writeValue(this.eventid);
        dest.writeValue(this.launcherid);
        dest.writeValue(this.sessionid);
        dest.writeValue(this.name);
        dest.writeValue(this.isactive);
        dest.writeValue(this.visible);
        dest.writeValue(this.displayparticipants);
        dest.writeValue(this.votingpollpermission);
        dest.writeValue(this.charttype);
        dest.writeValue(this.scheduledfromtimestamp);
        dest.writeValue(this.scheduledtotimestamp);
        dest.writeValue(this.showinpolloverviewinapp);
        dest.writeValue(this.showresultsinapp);
        dest.writeValue(this.showinactivityfeed);
        dest.writeValue(this.allowmultiplesubmission);
        dest.writeValue(this.confirmationtext);
        dest.writeValue(this.timestampcreated);
        dest.writeValue(this.sortorder);
        dest.writeValue(this.isdeleted);
        dest.writeValue(this.votingpollid);
        dest.writeValue(this.pollcount);
        dest.writeValue(this.isvotesubmitted);
        // The list goes last. writeList writes its size and then each element through writeValue,
        // so every Participant must be a type a Parcel can write.
        dest.writeList(this.participants);
    }

    // Builds a poll for each cursor row, each with at most five of its participants.
    public List<PollObject> fromCursor(Cursor pollCursor) {
        // The result list stays empty when pollCursor is null or has no rows left to visit.
        List<PollObject> pollObjectList = new ArrayList<>();
        if (pollCursor != null) {
            // moveToNext advances from wherever the cursor currently sits, so rows the caller has
            // already stepped past are skipped. The method does not close pollCursor; that is left
            // to the caller.
            while (pollCursor.moveToNext()) {
                // fromCursor never reads or changes the fields of the object it is called on. Each
                // row becomes a fresh PollObject.
                PollObject pollObject = new PollObject();

                // The row's id column is kept aside because it also serves as the key that links
                // participant rows to this poll in the query below.
                String votingPollId = pollCursor.getString(pollCursor.getColumnIndex("id"));
                // Each column is looked up by name with getColumnIndex, so the cursor must carry
                // every name used here. Values are copied through getString exactly as the cursor
                // returns them.
                pollObject.setId(pollCursor.getString(pollCursor.getColumnIndex("id")));
                pollObject.setEventid(pollCursor.getString(pollCursor.getColumnIndex("eventid")));
                pollObject.setLauncherid(pollCursor.getString(pollCursor.getColumnIndex("launcherid")));
                pollObject.setSessionid(pollCursor.getString(pollCursor.getColumnIndex("sessionid")));
                pollObject.setName(pollCursor.getString(pollCursor.getColumnIndex("name")));
                pollObject.setIsactive(pollCursor.getString(pollCursor.getColumnIndex("isactive")));
                pollObject.setVisible(pollCursor.getString(pollCursor.getColumnIndex("visible")));
                pollObject.setDisplayparticipants(pollCursor.getString(pollCursor.getColumnIndex("displayparticipants")));
                pollObject.setVotingpollpermission(pollCursor.getString(pollCursor.getColumnIndex("votingpollpermission")));
                pollObject.setCharttype(pollCursor.getString(pollCursor.getColumnIndex("charttype")));
                pollObject.setScheduledfromtimestamp(pollCursor.getString(pollCursor.getColumnIndex("scheduledfromtimestamp")));
                pollObject.setScheduledtotimestamp(pollCursor.getString(pollCursor.getColumnIndex("scheduledtotimestamp")));
                pollObject.setShowinpolloverviewinapp(pollCursor.getString(pollCursor.getColumnIndex("showinpolloverviewinapp")));
                pollObject.setShowresultsinapp(pollCursor.getString(pollCursor.getColumnIndex("showresultsinapp")));
                pollObject.setShowinactivityfeed(pollCursor.getString(pollCursor.getColumnIndex("showinactivityfeed")));
                pollObject.setAllowmultiplesubmission(pollCursor.getString(pollCursor.getColumnIndex("allowmultiplesubmission")));
                pollObject.setConfirmationtext(pollCursor.getString(pollCursor.getColumnIndex("confirmationtext")));
                pollObject.setTimestampcreated(pollCursor.getString(pollCursor.getColumnIndex("timestampcreated")));
                pollObject.setSortorder(pollCursor.getString(pollCursor.getColumnIndex("sortorder")));
                pollObject.setIsdeleted(pollCursor.getString(pollCursor.getColumnIndex("isdeleted")));
                pollObject.setPollcount(pollCursor.getString(pollCursor.getColumnIndex("pollcount")));
                pollObject.setIsvotesubmitted(pollCursor.getString(pollCursor.getColumnIndex("isvotesubmitted")));

                // Selects participant rows whose votingpollid equals this poll's id, capped at
                // five by LIMIT. The query has no ORDER BY, so it does not fix which five come
                // back when there are more. For example, a poll row with id 42 and eight matching
                // participant rows yields five Participant objects.
                String innerQuery = "Select  * from participants" + " where " + "participants" + "." + "votingpollid" + " = ? LIMIT 5";
                // The id is bound as a query argument rather than joined into the SQL text.
                // String.valueOf turns a null id into the text "null", so such a row matches only
                // participants stored with that exact value.
                Cursor innerCursor = DB.getDatabase().rawQuery(innerQuery, new String[]{String.valueOf(votingPollId)});
                // A new list is made for each poll, so a poll with no matching participant rows
                // gets an empty list, not null.
                List<Participant> participants = new ArrayList<>();
                if (innerCursor != null) {
                    while (innerCursor.moveToNext()) {
                        Participant participant = new Participant();
                        // Four columns are copied for each participant: participantid becomes its
                        // id, followed by name, firstname and imageurl.
                        participant.setId(innerCursor.getString(innerCursor.getColumnIndex("participantid")));
                        participant.setName(innerCursor.getString(innerCursor.getColumnIndex("name")));
                        participant.setFirstname(innerCursor.getString(innerCursor.getColumnIndex("firstname")));
                        participant.setImageurl(innerCursor.getString(innerCursor.getColumnIndex("imageurl")));
                        // Each participant is tagged with the id of the poll row it was fetched
                        // for, which is the same value bound into the query.
                        participant.setmVotingPollId(votingPollId);
                        participants.add(participant);
                    }
                }
                // The inner cursor is closed once for each poll row, before the next row opens a
                // new one.
                innerCursor.close();
                // Replaces the empty list the new poll started with.
                pollObject.setParticipants(participants);
                pollObjectList.add(pollObject);
            }
        }

        return pollObjectList;

    }

    /**
     * Rebuilds a poll from a Parcel written by writeToParcel. The class has no constructor that
     * takes a Parcel, so the fields are assigned directly on a new instance.
     */
    public static final Creator<PollObject> CREATOR = new Creator<PollObject>() {
        @Override
        public PollObject createFromParcel(Parcel source) {
            final PollObject instance = new PollObject();
            // Each readValue must match the write at the same position: id is read first and
            // isvotesubmitted last, in the same order writeToParcel used. A null written with
            // writeValue reads back as null, and the cast to String accepts it.
            instance.id = (String) source.readValue(String.class.getClassLoader());
            instance.eventid = (String) source.readValue(String.class.getClassLoader());
            instance.launcherid = (String) source.readValue(String.class.getClassLoader());
            instance.sessionid = (String) source.readValue(String.class.getClassLoader());
            instance.name = (String) source.readValue(String.class.getClassLoader());
            instance.isactive = (String) source.readValue(String.class.getClassLoader());
            instance.visible = (String) source.readValue(String.class.getClassLoader());
            instance.displayparticipants = (String) source.readValue(String.class.getClassLoader());
            instance.votingpollpermission = (String) source.readValue(String.class.getClassLoader());
            instance.charttype = (String) source.readValue(String.class.getClassLoader());
            instance.scheduledfromtimestamp = (String) source.readValue(String.class.getClassLoader());
            instance.scheduledtotimestamp = (String) source.readValue(String.class.getClassLoader());
            instance.showinpolloverviewinapp = (String) source.readValue(String.class.getClassLoader());
            instance.showresultsinapp = (String) source.readValue(String.class.getClassLoader());
            instance.showinactivityfeed = (String) source.readValue(String.class.getClassLoader());
            instance.allowmultiplesubmission = (String) source.readValue(String.class.getClassLoader());
            instance.confirmationtext = (String) source.readValue(String.class.getClassLoader());
            instance.timestampcreated = (String) source.readValue(String.class.getClassLoader());
            instance.sortorder = (String) source.readValue(String.class.getClassLoader());
            instance.isdeleted = (String) source.readValue(String.class.getClassLoader());
            instance.votingpollid = (String) source.readValue(String.class.getClassLoader());
            instance.pollcount = (String) source.readValue(String.class.getClassLoader());
            instance.isvotesubmitted = (String) source.readValue(String.class.getClassLoader());
            // readList appends into the empty list the new instance already holds and uses
            // Participant's class loader to recreate each element.
            source.readList(instance.participants, Participant.class.getClassLoader());
            return instance;
        }

        // Lets Parcel allocate typed arrays of polls; every entry starts out null.
        @Override
        public PollObject[] newArray(int size) {
            return new PollObject[size];
        }
    };
}
