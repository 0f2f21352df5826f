/*
 * Carries a question request in one of two forms: a list of post parameters with a credential
 * flag, or an SQL-style query with its arguments. mResponse is a slot for the result. Each
 * constructor sets only its own form's fields, and the rest keep their defaults. writeToParcel
 * writes the parameters, the credential byte, the query, the arguments and the response, in that
 * order. The Parcel constructor reads them back in the same order, so any change to one side must
 * be mirrored on the other. mResponse must be Parcelable or null when the object is parcelled.
 */
package com.melvovio.app.modules.askaquestion;

import android.os.Parcel;
import android.os.Parcelable;

import com.melvovio.app.utils.network.ParcelableNameValuePair;

import java.util.List;

public class QuestionRequestObject implements Parcelable {

    private List<ParcelableNameValuePair> mPostParams;
    private boolean mHasCredential;
    private String mQuery;
    private String[] mQueryArgs;
    private Object mResponse;

    public Object getmResponse() {
        return mResponse;
    }

    public void setmResponse(Object mResponse) {
        this.mResponse = mResponse;
    }

    /**
     * Only the parameters and the flag are set here; mQuery and mQueryArgs stay null.
     */
    public QuestionRequestObject(List<ParcelableNameValuePair> postParams, boolean hasCredential){
        this.mPostParams = postParams;
        this.mHasCredential = hasCredential;
    }

    /**
     * Only the query and its arguments are set. The parameters stay null and mHasCredential stays false.
     */
    public QuestionRequestObject(String query, String... queryArgs){
        this.mQuery = query;
        this.mQueryArgs = queryArgs;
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

    public String[] getmQueryArgs() {
        return mQueryArgs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.mPostParams);
        // The boolean travels as byte 1 or 0, and reading treats any non-zero byte as true.
        dest.writeByte(this.mHasCredential ? (byte) 1 : (byte) 0);
        dest.writeString(this.mQuery);
        dest.writeStringArray(this.mQueryArgs);
        dest.writeParcelable((Parcelable)this.mResponse, flags);
    }

    protected QuestionRequestObject(Parcel in) {
        // A null list or array written by writeTypedList or writeStringArray reads back as null,
        // so either constructor's unset fields survive a round trip.
        this.mPostParams = in.createTypedArrayList(ParcelableNameValuePair.CREATOR);
        this.mHasCredential = in.readByte() != 0;
        this.mQuery = in.readString();
        this.mQueryArgs = in.createStringArray();
        this.mResponse = in.readParcelable(QuestionRequestObject.class.getClassLoader());
    }

    public static final Creator<QuestionRequestObject> CREATOR = new Creator<QuestionRequestObject>() {
        @Override
        public QuestionRequestObject createFromParcel(Parcel source) {
            return new QuestionRequestObject(source);
        }

        @Override
        public QuestionRequestObject[] newArray(int size) {
            return new QuestionRequestObject[size];
        }
    };
}
