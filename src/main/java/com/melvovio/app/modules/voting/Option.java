/*
 * Holds one poll option as Gson reads it from the server and carries it between Android components
 * as a Parcelable. @Expose matters only if the Gson instance excludes unannotated fields; all nine
 * server fields carry it, so either Gson setup reads them. Parcelling writes the nine string
 * fields in declaration order, and the Parcel constructor, reached through CREATOR, reads them
 * back in that same order.
 */
package com.melvovio.app.modules.voting;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One answer option of a poll question. Values are kept as the raw Strings the server sends.
 * Percentage and vote count are only filled in for results. The selected flag is local UI state of
 * the question screen and is neither sent nor parcelled.
 */
public class Option implements Parcelable {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("votingpollquestionid")
    @Expose
    private String votingpollquestionid;
    @SerializedName("optiontype")
    @Expose
    private String optiontype;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("imageurl")
    @Expose
    private String imageurl;
    @SerializedName("color")
    @Expose
    private String color;
    @SerializedName("sortorder")
    @Expose
    private String sortorder;
    @SerializedName("percentage")
    @Expose
    private String percentage;
    @SerializedName("answervotecount")
    @Expose
    private String answervotecount;

    private transient boolean mSelected;

    /**
     * Gson and the setters fill a blank instance, and every field stays null until something sets
     * it.
     */
    public Option() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVotingpollquestionid() {
        return votingpollquestionid;
    }

    public void setVotingpollquestionid(String votingpollquestionid) {
        this.votingpollquestionid = votingpollquestionid;
    }

    public String getOptiontype() {
        return optiontype;
    }

    public void setOptiontype(String optiontype) {
        this.optiontype = optiontype;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getSortorder() {
        return sortorder;
    }

    public void setSortorder(String sortorder) {
        this.sortorder = sortorder;
    }

    public String getPercentage() {
        return percentage;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }

    public String getAnswervotecount() {
        return answervotecount;
    }

    public void setAnswervotecount(String answervotecount) {
        this.answervotecount = answervotecount;
    }

    public boolean ismSelected() {
        return mSelected;
    }

    public void setmSelected(boolean mSelected) {
        this.mSelected = mSelected;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * The flags argument is ignored; every call writes the same nine strings.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor exactly.
        dest.writeString(id);
        dest.writeString(votingpollquestionid);
        dest.writeString(optiontype);
        dest.writeString(name);
        dest.writeString(imageurl);
        dest.writeString(color);
        dest.writeString(sortorder);
        dest.writeString(percentage);
        dest.writeString(answervotecount);
    }

    /**
     * readString returns null for a field that was written as null, so unset values survive the
     * round trip.
     */
    protected Option(Parcel in) {
        id = in.readString();
        votingpollquestionid = in.readString();
        optiontype = in.readString();
        name = in.readString();
        imageurl = in.readString();
        color = in.readString();
        sortorder = in.readString();
        percentage = in.readString();
        answervotecount = in.readString();
    }

    /**
     * Android's Parcel machinery finds this static field by name to rebuild Option objects,
     * including arrays through newArray.
     */
    public static final Parcelable.Creator<Option> CREATOR = new Parcelable.Creator<Option>() {
        @Override
        public Option createFromParcel(Parcel source) {
            return new Option(source);
        }

        @Override
        public Option[] newArray(int size) {
            return new Option[size];
        }
    };
}
