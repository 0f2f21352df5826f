/*
 * Carries the input for one background operation: an integer identifier, an arbitrary data object
 * and an optional query string. It can be written to a Parcel and rebuilt from one, which means
 * both sides must use the same field order.
 */
package com.melvovio.app.utils.network;

import android.os.Parcel;
import android.os.Parcelable;

public class AsyncInputOperations implements Parcelable {

    /**
     * volatile, so a value set on one thread is seen by any other thread that reads it.
     */
    private volatile Object mData;
    private int mIdentifier;
    private String query;

    public AsyncInputOperations(int mIdentifier, Object mData) {
        this.mIdentifier = mIdentifier;
        this.mData = mData;
    }

    public int getmIdentifier() {
        return mIdentifier;
    }

    public void setmIdentifier(int mIdentifier) {
        this.mIdentifier = mIdentifier;
    }

    public Object getmData() {
        return mData;
    }

    public void setmData(Object mData) {
        this.mData = mData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mIdentifier);
        // The data is cast to Parcelable, so a non-null value of any other type throws
        // ClassCastException during parceling.
        dest.writeParcelable((Parcelable) this.mData, flags);
        dest.writeString(this.query);
    }

    /**
     * Reads in the same order writeToParcel writes: int, Parcelable, string. The Parcelable is
     * loaded with this class's class loader.
     */
    protected AsyncInputOperations(Parcel in) {
        this.mIdentifier = in.readInt();
        this.mData = in.readParcelable(AsyncInputOperations.class.getClassLoader());
        this.query = in.readString();
    }

    public static final Parcelable.Creator<AsyncInputOperations> CREATOR = new Parcelable.Creator<AsyncInputOperations>() {
        @Override
        public AsyncInputOperations createFromParcel(Parcel source) {
            return new AsyncInputOperations(source);
        }

        @Override
        public AsyncInputOperations[] newArray(int size) {
            return new AsyncInputOperations[size];
        }
    };

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }
}
