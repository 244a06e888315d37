/*
 * Gson fills the three fields from the server's JSON by their SerializedName keys. The same keys
 * are used again when the object crosses a Parcel, so the parcel form and the wire form stay
 * identical.
 */
package com.pelnerel.elearning.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.pelnerel.elearning.model.mappingresponse.InnerData;

/**
 * The reply of GetAllCoursesWithDetails: courses, lessons, chapters and how they map onto each
 * other. Handed to the sync service as an extra, written as one JSON string.
 */
public class MasterDataResponse implements Parcelable {

    @SerializedName("ResponseType")
    private int responseType;

    @SerializedName("Message")
    private String message;

    @SerializedName("InnerData")
    public InnerData mInnerData;

    public int getResponseType() {
        return responseType;
    }

    public String getMessage() {
        return message;
    }

    public InnerData getInnerData() {
        return mInnerData;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes exactly one string, and createFromParcel reads exactly one back; anything else
        // written here would break that read order.
        dest.writeString(new Gson().toJson(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MasterDataResponse> CREATOR = new Creator<MasterDataResponse>() {
        @Override
        public MasterDataResponse createFromParcel(Parcel in) {
            // A fresh Gson is built for each read, and a null string read from the parcel makes
            // fromJson return null.
            return new Gson().fromJson(in.readString(), MasterDataResponse.class);
        }

        @Override
        public MasterDataResponse[] newArray(int size) {
            return new MasterDataResponse[size];
        }
    };
}
