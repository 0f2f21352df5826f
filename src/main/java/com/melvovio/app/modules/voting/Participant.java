package com.melvovio.app.modules.voting;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Someone who took part in a poll, as listed with the poll and cached in the participants table.
 * The poll id is not part of the server's participant data; it is set from the enclosing poll.
 */
public class Participant implements Parcelable {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("firstname")
    @Expose
    private String firstname;
    @SerializedName("imageurl")
    @Expose
    private String imageurl;
    @SerializedName("votingpollid")
    @Expose
    private String mVotingPollId;

    public Participant() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public void setmVotingPollId(String mVotingPollId) {
        this.mVotingPollId = mVotingPollId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor exactly.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(firstname);
        dest.writeString(imageurl);
        dest.writeString(mVotingPollId);
    }

    protected Participant(Parcel in) {
        id = in.readString();
        name = in.readString();
        firstname = in.readString();
        imageurl = in.readString();
        mVotingPollId = in.readString();
    }

    public static final Parcelable.Creator<Participant> CREATOR = new Parcelable.Creator<Participant>() {
        @Override
        public Participant createFromParcel(Parcel source) {
            return new Participant(source);
        }

        @Override
        public Participant[] newArray(int size) {
            return new Participant[size];
        }
    };
}
