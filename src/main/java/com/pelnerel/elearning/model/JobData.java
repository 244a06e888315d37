/*
 * Room entity for one scheduled update run, together with the bookkeeping numbers saved when it
 * was scheduled. The Status enum maps each state to the int code kept in the status column.
 */
package com.pelnerel.elearning.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A scheduled update run in JobDataTable. jobID is the time in milliseconds the run is set for;
 * status holds a Status code.
 */
@Entity(tableName = "JobDataTable")
public class JobData {

    /**
     * The codes are fixed ints and not ordinals, so reordering the enum constants does not change
     * what stored rows mean.
     */
    public enum Status {
        SCHEDULED(0),
        COMPLETED(1);

        private final int code;

        Status(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Holds a Status code (0 scheduled, 1 completed); it is an int, so any other value can be
     * stored too.
     */
    @ColumnInfo(name = "status")
    public int status;

    @PrimaryKey
    @ColumnInfo(name = "jobID")
    private long jobID;

    @ColumnInfo(name = "scheduleTime")
    private long scheduleTime;

    /**
     * Millisecond time at which the schedule was made.
     */
    @ColumnInfo(name = "serviceStartTime")
    private long serviceStartTime;

    /**
     * Milliseconds from serviceStartTime to scheduleTime; for example a job made at 18:00 for
     * 19:30 stores 5,400,000.
     */
    @ColumnInfo(name = "difference")
    private long difference;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getJobID() {
        return jobID;
    }

    public void setJobID(long jobID) {
        this.jobID = jobID;
    }

    public long getScheduleTime() {
        return scheduleTime;
    }

    public void setScheduleTime(long scheduleTime) {
        this.scheduleTime = scheduleTime;
    }

    public long getServiceStartTime() {
        return serviceStartTime;
    }

    public void setServiceStartTime(long serviceStartTime) {
        this.serviceStartTime = serviceStartTime;
    }

    public long getDifference() {
        return difference;
    }

    public void setDifference(long difference) {
        this.difference = difference;
    }
}
