/*
 * Room stores the persistent fields in CourseTable, and Gson fills the same fields from server
 * JSON using their SerializedName keys. The device-side flags newArrived, download and
 * downloadPercentage have no server key and keep their defaults when JSON without them is parsed.
 * Parcelling writes the object as one Gson JSON string. Gson and Room both skip the transient view
 * references and the Disposable, so an unparcelled copy has none of them.
 */
package com.pelnerel.elearning.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import io.reactivex.disposables.Disposable;

/**
 * A course row of CourseTable, also read from the master data. The view references are set while
 * the course is bound to a list item and are neither stored nor parcelled.
 */
@Entity(tableName = "CourseTable")
public class CourseViewModel implements Parcelable {

    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "courseId")
    @SerializedName("CourseId")
    private String courseId;

    @ColumnInfo(name = "courseName")
    @SerializedName("CourseName")
    private String courseName;

    @ColumnInfo(name = "courseVersion")
    @SerializedName("CourseVersion")
    private String courseVersion;

    /**
     * The class has a no-argument constructor, so Gson keeps this initializer; a course whose JSON
     * lacks IsActive stays active.
     */
    @ColumnInfo(name = "isActive")
    @SerializedName("IsActive")
    private boolean active = true;

    @ColumnInfo(name = "fkCourseGroupId")
    @SerializedName("FkCourseGroupId")
    private String fkCourseGroupId;

    // A course read from the server counts as new until it is opened.
    @ColumnInfo(name = "isNewArrived")
    private boolean newArrived = true;

    // True once every chapter file of the course is downloaded.
    @ColumnInfo(name = "isDownload")
    private boolean download;

    /**
     * A primitive int, so it reads 0 until progress is stored.
     */
    @ColumnInfo(name = "downloadPercentage")
    private int downloadPercentage;

    /**
     * Not stored or parcelled, and tied to one bound list item; a recycled view can end up held by
     * more than one course object unless the binder clears it.
     */
    @Ignore
    private transient ProgressBar progressBar;

    @Ignore
    private transient TextView downloadingFileStatusTextView;

    @Ignore
    private transient TextView formNameTextView;

    @Ignore
    private transient View newArrivedChip;

    /**
     * In-memory handle to an RxJava subscription tied to this course object; it is lost when the
     * object is parcelled.
     */
    @Ignore
    private transient Disposable mDisposable;

    @NonNull
    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(@NonNull String courseId) {
        this.courseId = courseId;
    }

    /**
     * Returns the same value as getCourseId, as an extra accessor name.
     */
    public String getCourse_ID() {
        return getCourseId();
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    /**
     * Returns the same value as getCourseName.
     */
    public String getCourse_Name() {
        return getCourseName();
    }

    public String getCourseVersion() {
        return courseVersion;
    }

    public void setCourseVersion(String courseVersion) {
        this.courseVersion = courseVersion;
    }

    /**
     * Returns the course version under the shorter name getVersion.
     */
    public String getVersion() {
        return getCourseVersion();
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getFkCourseGroupId() {
        return fkCourseGroupId;
    }

    public void setFkCourseGroupId(String fkCourseGroupId) {
        this.fkCourseGroupId = fkCourseGroupId;
    }

    public boolean isNewArrived() {
        return newArrived;
    }

    public void setNewArrived(boolean newArrived) {
        this.newArrived = newArrived;
    }

    public boolean isDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }

    public int getDownloadPercentage() {
        return downloadPercentage;
    }

    public void setDownloadPercentage(int downloadPercentage) {
        this.downloadPercentage = downloadPercentage;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public TextView getDownloadingFileStatusTextView() {
        return downloadingFileStatusTextView;
    }

    public void setDownloadingFileStatusTextView(TextView downloadingFileStatusTextView) {
        this.downloadingFileStatusTextView = downloadingFileStatusTextView;
    }

    public TextView getFormNameTextView() {
        return formNameTextView;
    }

    public void setFormNameTextView(TextView formNameTextView) {
        this.formNameTextView = formNameTextView;
    }

    public View getNewArrivedChip() {
        return newArrivedChip;
    }

    public void setNewArrivedChip(View newArrivedChip) {
        this.newArrivedChip = newArrivedChip;
    }

    /**
     * Getter for mDisposable; its odd name comes from the field's m prefix.
     */
    public Disposable getmDisposable() {
        return mDisposable;
    }

    public void setmDisposable(Disposable mDisposable) {
        this.mDisposable = mDisposable;
    }

    // The stored fields travel as one JSON string; the transient view references stay behind.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CourseViewModel> CREATOR = new Creator<CourseViewModel>() {
        @Override
        public CourseViewModel createFromParcel(Parcel in) {
            // A new object is built from the JSON, so view references and the Disposable are null
            // on the receiving side and must be set again when it is bound.
            return new Gson().fromJson(in.readString(), CourseViewModel.class);
        }

        @Override
        public CourseViewModel[] newArray(int size) {
            return new CourseViewModel[size];
        }
    };
}
