/*
 * Holds the result of a voting load: a response payload, the request that produced it, a status
 * text and an error text, and moves them through a Parcel. PollsResultFragment treats a null error
 * with status "200" or "dbsuccess" as success and casts the payload to its result list.
 */
package com.melvovio.app.modules.voting;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The no-argument constructor leaves every field null, so readers must check mStatus and mError
 * before use.
 */
public class VotingResponseObject implements Parcelable {

    private Object mResponse;
    private VotingRequestObject mVotingRequestObject;
    /**
     * Compared without case against "200" and "dbsuccess" by the fragment.
     */
    private String mStatus;
    private String mError;

    public String getmStatus() {
        return mStatus;
    }

    public void setmStatus(String mStatus) {
        this.mStatus = mStatus;
    }

    public String getmError() {
        return mError;
    }

    public void setmError(String mError) {
        this.mError = mError;
    }

    public Object getmResponse() {
        return mResponse;
    }

    public void setmResponse(Object mResponse) {
        this.mResponse = mResponse;
    }

    public VotingRequestObject getmVotingRequestObject() {
        return mVotingRequestObject;
    }

    public void setmVotingRequestObject(VotingRequestObject mVotingRequestObject) {
        this.mVotingRequestObject = mVotingRequestObject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The payload must be null or Parcelable, because the cast here fails for any other
        // object. Fields are written as payload, request, status, error, the same order the Parcel
        // constructor reads them.
        dest.writeParcelable((Parcelable) this.mResponse, flags);
        dest.writeParcelable(this.mVotingRequestObject, flags);
        dest.writeString(this.mStatus);
        dest.writeString(this.mError);
    }

    public VotingResponseObject() {
    }

    /**
     * Reads the fields back in the order writeToParcel wrote them; the request is read with its
     * own class loader.
     */
    protected VotingResponseObject(Parcel in) {
        this.mResponse = in.readParcelable(VotingResponseObject.class.getClassLoader());
        this.mVotingRequestObject = in.readParcelable(VotingRequestObject.class.getClassLoader());
        this.mStatus = in.readString();
        this.mError = in.readString();
    }

    public static final Parcelable.Creator<VotingResponseObject> CREATOR = new Parcelable.Creator<VotingResponseObject>() {
        @Override
        public VotingResponseObject createFromParcel(Parcel source) {
            return new VotingResponseObject(source);
        }

        @Override
        public VotingResponseObject[] newArray(int size) {
            return new VotingResponseObject[size];
        }
    };
}
