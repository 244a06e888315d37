/*
 * Room maps this class to ChapterTable, and Gson reads the same fields from the server JSON
 * through their SerializedName keys. The device-side fields have no SerializedName, so Gson
 * matches them by field name and they are normally left at their defaults when server data is
 * parsed. The Disposable is kept out of both the database and JSON.
 */
package com.pelnerel.elearning.model;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

import io.reactivex.disposables.Disposable;

/**
 * A chapter row of ChapterTable. Name, version, type and web link come from the master data; the
 * download id, status, percentage and local storage link are filled on this device.
 */
@Entity(tableName = "ChapterTable")
public class ChapterViewModel {

    /**
     * The chapter id is the primary key, so the table holds one row per chapter id; where the
     * chapter appears in courses and lessons is kept in MappedDataTable.
     */
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "chapterId")
    @SerializedName("ChapterId")
    private String chapterId;

    @ColumnInfo(name = "chapterName")
    @SerializedName("ChapterName")
    private String chapterName;

    /**
     * Stored as text exactly as received; no numeric comparison is done here.
     */
    @ColumnInfo(name = "version")
    @SerializedName("Version")
    private String version;

    @ColumnInfo(name = "docType")
    @SerializedName("DocType")
    private String docType;

    // Content-store key of the chapter file; empty for a chapter without a file.
    @ColumnInfo(name = "webLink")
    @SerializedName("WebLink")
    private String webLink;

    /**
     * A primitive long, so it reads 0 until a download id is set.
     */
    @ColumnInfo(name = "downloadID")
    private long downloadID;

    // Download state kept as text: a DownloadManager.STATUS_* code (1 queued, 2 downloading, 4 paused,
    // 8 done, 16 failed).
    @ColumnInfo(name = "downloadingStatus")
    private String downloadingStatus;

    /**
     * Local file location for the downloaded chapter; null until it is set.
     */
    @ColumnInfo(name = "storageLink")
    private String storageLink;

    /**
     * Defaults to 0; nothing in this class limits it to 0 to 100.
     */
    @ColumnInfo(name = "downloadingPercentage")
    private int downloadingPercentage;

    @Ignore
    private transient Disposable disposable;

    @NonNull
    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(@NonNull String chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDocType() {
        return docType;
    }

    public void setDocType(String docType) {
        this.docType = docType;
    }

    public String getWebLink() {
        return webLink;
    }

    public void setWebLink(String webLink) {
        this.webLink = webLink;
    }

    public long getDownloadID() {
        return downloadID;
    }

    public void setDownloadID(long downloadID) {
        this.downloadID = downloadID;
    }

    public String getDownloadingStatus() {
        return downloadingStatus;
    }

    public void setDownloadingStatus(String downloadingStatus) {
        this.downloadingStatus = downloadingStatus;
    }

    public String getStorageLink() {
        return storageLink;
    }

    public void setStorageLink(String storageLink) {
        this.storageLink = storageLink;
    }

    public int getDownloadingPercentage() {
        return downloadingPercentage;
    }

    public void setDownloadingPercentage(int downloadingPercentage) {
        this.downloadingPercentage = downloadingPercentage;
    }

    public Disposable getDisposable() {
        return disposable;
    }

    public void setDisposable(Disposable disposable) {
        this.disposable = disposable;
    }
}
