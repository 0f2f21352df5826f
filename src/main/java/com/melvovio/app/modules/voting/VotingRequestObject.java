/*
 * Carries a voting request through a Parcel: either the form parameters and credential flag for a
 * POST, or a query string, plus a slot for a response. Its fields are written and read back in one
 * fixed order so the object survives being passed in a Bundle.
 */
package com.melvovio.app.modules.voting;

import android.os.Parcel;
import android.os.Parcelable;

import com.melvovio.app.utils.network.ParcelableNameValuePair;

import java.util.List;

/**
 * The fragment sends the form fields eventid and votingpollid through the list-and-credential
 * constructor.
 */
public class VotingRequestObject implements Parcelable {
    private List<ParcelableNameValuePair> mPostParams;
    private boolean mHasCredential;
    private String mQuery;
    /**
     * Must be null or Parcelable when the object is parcelled, because writeToParcel casts it to
     * Parcelable.
     */
    private Object mResponse;

    public Object getmResponse() {
        return mResponse;
    }

    public void setmResponse(Object mResponse) {
        this.mResponse = mResponse;
    }

    /**
     * Leaves the query null, so this form describes a parameter request.
     */
    public VotingRequestObject(List<ParcelableNameValuePair> postParams, boolean hasCredential) {
        this.mPostParams = postParams;
        this.mHasCredential = hasCredential;
    }

    /**
     * Leaves the parameters null and the credential flag false.
     */
    public VotingRequestObject(String query) {
        this.mQuery = query;
    }

    public List<ParcelableNameValuePair> getmPostParams() {
        return mPostParams;
    }

    public void setmPostParams(List<ParcelableNameValuePair> mPostParams) {
        this.mPostParams = mPostParams;
    }

    public boolean ismHasCredential() {
        return mHasCredential;
    }

    public void setmHasCredential(boolean mHasCredential) {
        this.mHasCredential = mHasCredential;
    }

    public String getmQuery() {
        return mQuery;
    }

    public void setmQuery(String mQuery) {
        this.mQuery = mQuery;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (parameters, flag, query, response) must match the reads in the Parcel
        // constructor; changing one without the other misreads every later field.
        dest.writeTypedList(mPostParams);
        dest.writeByte(mHasCredential ? (byte) 1 : (byte) 0);
        dest.writeString(this.mQuery);
        dest.writeParcelable((Parcelable) this.mResponse, flags);
    }

    /**
     * Rebuilds the object in the order writeToParcel used; the flag is read back as true for any
     * non-zero byte.
     */
    protected VotingRequestObject(Parcel in) {
        this.mPostParams = in.createTypedArrayList(ParcelableNameValuePair.CREATOR);
        this.mHasCredential = in.readByte() != 0;
        this.mQuery = in.readString();
        this.mResponse = in.readParcelable(VotingRequestObject.class.getClassLoader());
    }

    public static final Parcelable.Creator<VotingRequestObject> CREATOR = new Parcelable.Creator<VotingRequestObject>() {
        @Override
        public VotingRequestObject createFromParcel(Parcel source) {
            return new VotingRequestObject(source);
        }

        @Override
        public VotingRequestObject[] newArray(int size) {
            return new VotingRequestObject[size];
        }
    };
}
