/*
 * Pairs an int identifier with a data object, as the input that JSONAsyncLoader passes to
 * AsyncLoaderBackgroundImpl.performBackground. It can be parcelled: writeToParcel writes the
 * identifier and then the data, and the Parcel constructor reads them back in that same order. The
 * data must be Parcelable or null when parcelled, because of the cast in writeToParcel.
 */
package com.melvovio.app.modules.askaquestion;

import android.os.Parcel;
import android.os.Parcelable;

public class AsyncInputOperations implements Parcelable {

    private int mIdentifier;

    /**
     * Being volatile, a value set on one thread is visible when the loader reads it on its
     * background thread.
     */
    private volatile Object mData;

    public AsyncInputOperations(int identifier, Object data) {
        mIdentifier = identifier;
        mData = data;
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
        // Throws ClassCastException if mData is set to a non-Parcelable object.
        dest.writeParcelable((Parcelable)this.mData, flags);
    }

    protected AsyncInputOperations(Parcel in) {
        this.mIdentifier = in.readInt();
        // The class's own class loader is used to resolve the stored Parcelable type.
        this.mData = in.readParcelable(AsyncInputOperations.class.getClassLoader());
    }

    public static final Creator<AsyncInputOperations> CREATOR = new Creator<AsyncInputOperations>() {
        @Override
        public AsyncInputOperations createFromParcel(Parcel source) {
            return new AsyncInputOperations(source);
        }

        @Override
        public AsyncInputOperations[] newArray(int size) {
            return new AsyncInputOperations[size];
        }
    };
}
