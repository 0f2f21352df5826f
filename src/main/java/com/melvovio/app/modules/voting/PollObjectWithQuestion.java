/*
 * Pairs one poll with its list of question objects under the JSON keys polldetails and
 * questiondata, and carries both across a Parcel. writeToParcel and the Parcel constructor use the
 * same order, poll first and questions second, and must stay in step.
 */
package com.melvovio.app.modules.voting;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PollObjectWithQuestion implements Parcelable {

    @SerializedName("questiondata")
    private List<PollQuestionObject> mPollQuestionObjectList;

    @SerializedName("polldetails")
    private PollObject mPollObject;

    public PollObject getmPollObject() {
        return mPollObject;
    }

    public void setmPollObject(PollObject polldetails) {
        this.mPollObject = polldetails;
    }

    public List<PollQuestionObject> getmPollQuestionObjectList() {
        return mPollQuestionObjectList;
    }

    public void setPollQuestionObjectList(List<PollQuestionObject> pollQuestionObjectList) {
        this.mPollQuestionObjectList = pollQuestionObjectList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable stores the poll's class name before its data, so readParcelable can
        // locate PollObject's CREATOR through the given loader. A null poll reads back as null.
        dest.writeParcelable(this.mPollObject, flags);
        dest.writeTypedList(this.mPollQuestionObjectList);
    }

    public PollObjectWithQuestion() {
    }

    protected PollObjectWithQuestion(Parcel in) {
        this.mPollObject = in.readParcelable(PollObject.class.getClassLoader());
        // createTypedArrayList rebuilds each question through PollQuestionObject.CREATOR, and a
        // list written as null comes back as null.
        this.mPollQuestionObjectList = in.createTypedArrayList(PollQuestionObject.CREATOR);
    }

    public static final Parcelable.Creator<PollObjectWithQuestion> CREATOR = new Parcelable.Creator<PollObjectWithQuestion>() {
        @Override
        public PollObjectWithQuestion createFromParcel(Parcel source) {
            return new PollObjectWithQuestion(source);
        }

        @Override
        public PollObjectWithQuestion[] newArray(int size) {
            return new PollObjectWithQuestion[size];
        }
    };
}
