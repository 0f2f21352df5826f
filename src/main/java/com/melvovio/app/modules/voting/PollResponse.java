/*
 * Wraps a server reply for a list of polls: a numeric status, an error text and the PollObject
 * list found under "data". Gson fills it, and it can be passed between components as a Parcelable.
 * The Creator builds an instance with the no-args constructor and sets the fields directly,
 * reading them in the same order writeToParcel writes them.
 */
package com.melvovio.app.modules.voting;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PollResponse implements Parcelable {

    @SerializedName("status")
    @Expose
    private int status;
    @SerializedName("error")
    @Expose
    private String error;
    /**
     * This starts as an empty list, and the Creator relies on that list as the target of readList.
     */
    @SerializedName("data")
    @Expose
    private List<PollObject> data = new ArrayList<>();

    /**
     * @return The status
     */
    public int getStatus() {
        return status;
    }

    /**
     * @param status The status
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * @return The error
     */
    public String getError() {
        return error;
    }

    /**
     * @param error The error
     */
    public void setError(String error) {
        this.error = error;
    }

    /**
     * @return The data
     */
    public List<PollObject> getData() {
        return data;
    }

    /**
     * @param data The data
     */
    public void setData(List<PollObject> data) {
        this.data = data;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue boxes the status, so the Creator reads it back as an Integer and unboxes it.
        dest.writeValue(status);
        dest.writeValue(error);
        dest.writeList(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PollResponse> CREATOR = new Parcelable.Creator<PollResponse>() {


        @SuppressWarnings({
                "unchecked"
        })
        public PollResponse createFromParcel(Parcel in) {
            PollResponse instance = new PollResponse();
            instance.status = ((Integer) in.readValue((int.class.getClassLoader())));
            instance.error = ((String) in.readValue((String.class.getClassLoader())));
            // readList appends to the existing data list. PollObject's class loader is passed so
            // the elements can be recreated.
            in.readList(instance.data, (com.melvovio.app.modules.voting.PollObject.class.getClassLoader()));
            return instance;
        }

        public PollResponse[] newArray(int size) {
            return (new PollResponse[size]);
        }

    };

}
