package com.melvovio.app.utils.network;

import android.os.Parcel;
import android.os.Parcelable;

import org.apache.http.NameValuePair;

/**
 * A request parameter that can travel inside a Parcel, so request objects holding lists of them
 * can be put in a loader's argument Bundle. It is also a NameValuePair, so the same list can be
 * handed to Internet.request.
 */
public class ParcelableNameValuePair implements NameValuePair, Parcelable {

    private String mName;
    private String mValue;

    public ParcelableNameValuePair(String name, String value) {
        this.mName = name;
        this.mValue = value;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getValue() {
        return mValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor: name, then value.
        dest.writeString(this.mName);
        dest.writeString(this.mValue);
    }

    protected ParcelableNameValuePair(Parcel in) {
        this.mName = in.readString();
        this.mValue = in.readString();
    }

    public static final Parcelable.Creator<ParcelableNameValuePair> CREATOR = new Parcelable.Creator<ParcelableNameValuePair>() {
        @Override
        public ParcelableNameValuePair createFromParcel(Parcel source) {
            return new ParcelableNameValuePair(source);
        }

        @Override
        public ParcelableNameValuePair[] newArray(int size) {
            return new ParcelableNameValuePair[size];
        }
    };
}
