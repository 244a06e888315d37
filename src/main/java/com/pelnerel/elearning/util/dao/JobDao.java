/*
 * Room access to JobDataTable: inserts or replaces a job, updates it by key, and fetches one job
 * only when both its id and its status match.
 */
package com.pelnerel.elearning.util.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.pelnerel.elearning.model.JobData;

@Dao
public interface JobDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertJob(JobData job);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    void updateJob(JobData job);

    @Query("SELECT * FROM jobdatatable where jobID=:jobID AND status=:status")
    JobData getJob(long jobID, int status);
}
