/*
 * Holds one joined query row as two Room-embedded objects and lets it pass between components as a
 * Parcelable. Parcelling turns the whole object into one Gson JSON string and reads it back on the
 * other side.
 */
package com.pelnerel.elearning.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.Embedded;

import com.google.gson.Gson;

/**
 * A row of MappedDataTable joined with ChapterTable: where the chapter sits in the course and
 * lesson, and the chapter itself. The two tables share no column name, so SELECT * fills both.
 */
public class ChapterEmbedData implements Parcelable {

    @Embedded
    private MappingData mappingData;

    @Embedded
    private ChapterViewModel chapter;

    public MappingData getMappingData() {
        return mappingData;
    }

    public void setMappingData(MappingData mappingData) {
        this.mappingData = mappingData;
    }

    public ChapterViewModel getChapter() {
        return chapter;
    }

    public void setChapter(ChapterViewModel chapter) {
        this.chapter = chapter;
    }

    // Both parts travel as one JSON string.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Gson skips transient fields, so the chapter's Disposable is not written and arrives null
        // after unparcelling.
        dest.writeString(new Gson().toJson(this));
    }

    @Override
    public int describeContents() {
        // Zero because only a string is written and no file descriptor travels in the parcel.
        return 0;
    }

    public static final Creator<ChapterEmbedData> CREATOR = new Creator<ChapterEmbedData>() {
        @Override
        public ChapterEmbedData createFromParcel(Parcel in) {
            // Rebuilds both embedded parts from the JSON string written in writeToParcel; this
            // works only because both sides use the same Gson field mapping.
            return new Gson().fromJson(in.readString(), ChapterEmbedData.class);
        }

        @Override
        public ChapterEmbedData[] newArray(int size) {
            return new ChapterEmbedData[size];
        }
    };
}
