/*
 * Holds one poll question as Gson parses it from the keys in its @SerializedName annotations,
 * together with its answer options, and carries it between Android components as a Parcelable.
 * Every scalar field is kept as a string, the flags included. writeToParcel and the Parcel
 * constructor must keep the same field order, with the option list between name and sortorder;
 * otherwise each later field reads the wrong value.
 */
package com.melvovio.app.modules.voting;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PollQuestionObject implements Parcelable {

    @SerializedName("id")
    private String mId;
    @SerializedName("isanswered")
    private String mIsanswered;
    @SerializedName("isdeleted")
    private String mIsdeleted;
    @SerializedName("name")
    private String mName;
    @SerializedName("sortorder")
    private String mSortorder;
    @SerializedName("votingpollid")
    private String mVotingpollid;
    /**
     * Options go into the parcel through writeList, so each Option must be a type that Parcel can
     * write as a list value.
     */
    @SerializedName("options")
    private List<Option> mOptions;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getIsanswered() {
        return mIsanswered;
    }

    public void setIsanswered(String isanswered) {
        this.mIsanswered = isanswered;
    }

    public String getIsdeleted() {
        return mIsdeleted;
    }

    public void setIsdeleted(String isdeleted) {
        this.mIsdeleted = isdeleted;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }


    public List<Option> getOptions() {
        return mOptions;
    }

    public void setOptions(List<Option> options) {
        this.mOptions = options;
    }

    public String getSortorder() {
        return mSortorder;
    }

    public void setSortorder(String sortorder) {
        this.mSortorder = sortorder;
    }

    public String getVotingpollid() {
        return mVotingpollid;
    }

    public void setVotingpollid(String votingpollid) {
        this.mVotingpollid = votingpollid;
    }

    /**
     * Gson uses this no-args constructor when it builds a question from JSON.
     */
    public PollQuestionObject() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mIsanswered);
        dest.writeString(mIsdeleted);
        dest.writeString(mName);
        dest.writeList(mOptions);
        dest.writeString(mSortorder);
        dest.writeString(mVotingpollid);
    }


    protected PollQuestionObject(Parcel in) {
        mId = in.readString();
        mIsanswered = in.readString();
        mIsdeleted = in.readString();
        mName = in.readString();
        // readList appends into the list it is given, so a fresh ArrayList is made first. The
        // unparcelled question therefore always has a list instance, which may be empty.
        mOptions = new ArrayList<Option>();
        in.readList(mOptions, Option.class.getClassLoader());
        mSortorder = in.readString();
        mVotingpollid = in.readString();
    }

    /**
     * Android looks up this static CREATOR field to rebuild questions from a Parcel, and it hands
     * the work to the protected constructor.
     */
    public static final Parcelable.Creator<PollQuestionObject> CREATOR = new Parcelable.Creator<PollQuestionObject>() {
        @Override
        public PollQuestionObject createFromParcel(Parcel source) {
            return new PollQuestionObject(source);
        }

        @Override
        public PollQuestionObject[] newArray(int size) {
            return new PollQuestionObject[size];
        }
    };
}
