/*
 * Implements JobDao directly against a RoomDatabase. Inserts and updates each run in their own
 * transaction through Room entity adapters, which hold the SQL and bind a JobData's five columns
 * by position. getJob binds both filter values to a pooled query, maps the first matching row back
 * into a JobData, and returns null when nothing matches. All three methods first assert they are
 * not inside a suspending transaction.
 */
package com.pelnerel.elearning.util.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.pelnerel.elearning.model.JobData;

@SuppressWarnings({"unchecked", "deprecation"})
public final class JobDaoImpl implements JobDao {
    // Database that every statement and transaction here runs against, passed in by the caller and
    // shared with both adapters.
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<JobData> __insertionAdapterOfJobData;

    private final EntityDeletionOrUpdateAdapter<JobData> __updateAdapterOfJobData;

    public JobDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // The column order in the SQL fixes the bind positions below: status 1, jobID 2,
        // scheduleTime 3, serviceStartTime 4, difference 5.
        this.__insertionAdapterOfJobData = new EntityInsertionAdapter<JobData>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `JobDataTable` (`status`,`jobID`,`scheduleTime`,`serviceStartTime`,`difference`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, JobData value) {
                // status is read as a field and the rest through getters; bindLong stores each as
                // a SQLite integer.
                stmt.bindLong(1, value.status);
                stmt.bindLong(2, value.getJobID());
                stmt.bindLong(3, value.getScheduleTime());
                stmt.bindLong(4, value.getServiceStartTime());
                stmt.bindLong(5, value.getDifference());
            }
        };
        this.__updateAdapterOfJobData = new EntityDeletionOrUpdateAdapter<JobData>(__db) {
            @Override
            public String createQuery() {
                // jobID is both set and used in WHERE, so position 6 binds it again and the row
                // keeps its id.
                return "UPDATE OR REPLACE `JobDataTable` SET `status` = ?,`jobID` = ?,`scheduleTime` = ?,`serviceStartTime` = ?,`difference` = ? WHERE `jobID` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, JobData value) {
                stmt.bindLong(1, value.status);
                stmt.bindLong(2, value.getJobID());
                stmt.bindLong(3, value.getScheduleTime());
                stmt.bindLong(4, value.getServiceStartTime());
                stmt.bindLong(5, value.getDifference());
                stmt.bindLong(6, value.getJobID());
            }
        };
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "Update JobDataTable SET status =? where jobID = ?";
                return _query;
            }
        };
    }

    @Override
    public void insertJob(JobData job) {
        // Throws if called from within a suspending transaction instead of running there.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfJobData.insert(job);
            // Commit happens only if this line is reached; if insert throws, endTransaction rolls
            // the write back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateJob(JobData job) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle binds the entity and runs the update; a job whose id is absent changes no
            // rows.
            __updateAdapterOfJobData.handle(job);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public JobData getJob(long jobID, int status) {
        final String _sql = "SELECT * FROM jobdatatable where jobID=? AND status=?";
        // Pooled statement sized for two arguments; it must be released in finally so it returns
        // to the pool.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // Bind indexes are 1-based and follow the two placeholders in order: jobID, then status.
        _statement.bindLong(_argIndex, jobID);
        _argIndex = 2;
        _statement.bindLong(_argIndex, status);
        __db.assertNotSuspendingTransaction();
        // The false flag tells DBUtil not to copy the cursor into memory, and no cancellation
        // signal is passed.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Indexes are looked up by name, so mapping does not depend on the table's column
            // order; a missing column throws.
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfJobID = CursorUtil.getColumnIndexOrThrow(_cursor, "jobID");
            final int _cursorIndexOfScheduleTime = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleTime");
            final int _cursorIndexOfServiceStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "serviceStartTime");
            final int _cursorIndexOfDifference = CursorUtil.getColumnIndexOrThrow(_cursor, "difference");
            final JobData _result;
            // Only the first row is read; further rows matching the same jobID and status are
            // ignored.
            if (_cursor.moveToFirst()) {
                _result = new JobData();
                _result.status = _cursor.getInt(_cursorIndexOfStatus);
                _result.setJobID(_cursor.getLong(_cursorIndexOfJobID));
                _result.setScheduleTime(_cursor.getLong(_cursorIndexOfScheduleTime));
                _result.setServiceStartTime(_cursor.getLong(_cursorIndexOfServiceStartTime));
                _result.setDifference(_cursor.getLong(_cursorIndexOfDifference));
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor closes before the statement returns to the pool, on both normal return
            // and exception.
            _cursor.close();
            _statement.release();
        }
    }
}
