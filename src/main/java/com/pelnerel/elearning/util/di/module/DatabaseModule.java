/*
 * Builds the app's Room database once, when the module is constructed, and exposes it and its DAOs
 * for injection. The constructor picks the file location, registers the schema migrations and sets
 * the journal mode; each provide method then takes a DatabaseManager as a parameter and returns
 * one of its DAO accessors. The migrations run raw SQL and must leave the tables exactly as
 * DatabaseManager's entities describe, since Room checks the schema after migrating and throws on
 * a mismatch.
 */
package com.pelnerel.elearning.util.di.module;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.pelnerel.elearning.ApplicationManager;
import com.pelnerel.elearning.util.dao.AppConfig;
import com.pelnerel.elearning.util.dao.ChapterDao;
import com.pelnerel.elearning.util.dao.CourseDao;
import com.pelnerel.elearning.util.dao.JobDao;
import com.pelnerel.elearning.util.dao.LessonDao;
import com.pelnerel.elearning.util.dao.ListDao;
import com.pelnerel.elearning.util.dao.NoteDao;
import com.pelnerel.elearning.util.dao.PageDao;
import com.pelnerel.elearning.util.dao.ResourceDao;
import com.pelnerel.elearning.util.dao.TaskDao;
import com.pelnerel.elearning.util.dao.version.VersionDao;
import com.pelnerel.elearning.util.data.DatabaseManager;

import java.io.File;

import javax.inject.Singleton;

public class DatabaseModule {

    /**
     * Brings a version-1 file to version 2 by creating the quiz, question, option, quiz-result and
     * stage tables; it leaves existing tables alone, and CREATE TABLE without IF NOT EXISTS fails
     * if any of them already exists.
     */
    private static final Migration MIGRATION_1_2 = new Migration(1,2) {

        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            Log.e("migrations 1_2","Migration");

database.execSQL("CREATE TABLE `QuizTable` (`typeID` TEXT NOT NULL, `type` TEXT, `name` TEXT, `version` TEXT, `passGrade` TEXT, PRIMARY KEY(`typeID`))");
database.execSQL("CREATE TABLE `QuestionTable` (`questionID` TEXT NOT NULL, `quizID` TEXT NOT NULL, `questionName` TEXT, `isMandotory` INTEGER NOT NULL, `isActive` INTEGER NOT NULL, `isDeleted` INTEGER NOT NULL, `created_on` TEXT, `created_by` TEXT, `modified_on` TEXT, `modified_by` TEXT, PRIMARY KEY(`questionID`))");
database.execSQL("CREATE TABLE `OptionTable` (`optionID` TEXT NOT NULL, `quizID` TEXT NOT NULL, `questionID` TEXT NOT NULL, `optionName` TEXT, `isCorrect` INTEGER NOT NULL, `explanation` TEXT, PRIMARY KEY(`optionID`))");
database.execSQL("CREATE TABLE `QuizResultTable` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `courseID` TEXT NOT NULL, `courseVersion` TEXT NOT NULL, `lessonID` TEXT NOT NULL, `lessonVersion` TEXT, `quizID` TEXT NOT NULL, `quizVersion` TEXT NOT NULL, `questionID` TEXT NOT NULL, `optionID` TEXT NOT NULL, `userID` TEXT NOT NULL, `createdOn` TEXT NOT NULL, `status` TEXT NOT NULL)");
database.execSQL("CREATE TABLE `StageTable` (`courseID` TEXT, `courseVersion` TEXT, `lessonID` TEXT, `lessonVersion` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `libraryID` TEXT, `libraryVersion` TEXT, `type` TEXT, `userID` TEXT, `createdOn` TEXT, `modifiedOn` TEXT, `status` TEXT, `isWebSend` INTEGER NOT NULL, `lastResume` INTEGER NOT NULL)");
        }
    };


    /**
     * Adds sequence columns to LessonTable and stage-tracking columns to StageTable; SQLite fills
     * added columns with NULL in existing rows, so a StageTable row written at version 2 reads
     * isOpen, result and marks as NULL afterwards.
     */
    private static final Migration MIGRATION_2_3 = new Migration(2,3) {

        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            Log.e("migrations 2_3","Migration");

database.execSQL("ALTER TABLE `LessonTable` ADD COLUMN `lessonSequence` TEXT ");
database.execSQL("ALTER TABLE `LessonTable` ADD COLUMN `testSequence` TEXT");
database.execSQL("ALTER TABLE `StageTable` ADD COLUMN `isOpen` INTEGER ");
database.execSQL("ALTER TABLE `StageTable` ADD COLUMN `testAction` TEXT ");
database.execSQL("ALTER TABLE `StageTable` ADD COLUMN `lessonSequence` TEXT ");
database.execSQL("ALTER TABLE `StageTable` ADD COLUMN `result` TEXT ");
database.execSQL("ALTER TABLE `StageTable` ADD COLUMN `marks` TEXT ");
        }
    };


    /**
     * Adds the instruction text and two integer sequence columns to StageTable; as with 2_3, rows
     * already present get NULL in each.
     */
    private static final Migration MIGRATION_3_4 = new Migration(3,4) {

        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            Log.e("migrations 3_4","Migration");

            database.execSQL("ALTER TABLE `StageTable` ADD COLUMN `instruction` TEXT");
            database.execSQL("ALTER TABLE `StageTable` ADD COLUMN `chapterSequence` INTEGER ");
            database.execSQL("ALTER TABLE `StageTable` ADD COLUMN `lessonOrderSequence` INTEGER ");
        }
    };

    // Direct path from version 1 to the current schema
    private static final Migration MIGRATION_1_4 = new Migration(1,4) {

        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            Log.e("migrations 1_4","Migration");
            // Dropping and recreating DocumentStatus discards its rows, and it requires the table
            // to exist in the version-1 file, since this DROP TABLE has no IF EXISTS.
            database.execSQL("DROP TABLE `DocumentStatus`");
            database.execSQL("ALTER TABLE `LessonTable` ADD COLUMN `lessonSequence` TEXT ");
            database.execSQL("ALTER TABLE `LessonTable` ADD COLUMN `testSequence` TEXT");
            database.execSQL("CREATE TABLE `DocumentStatus` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `libraryID` TEXT, `libraryVersion` TEXT, `userID` TEXT, `lastResume` INTEGER NOT NULL, `courseID` TEXT, `courseVersion` TEXT, `lessonID` TEXT, `lessonVersion` TEXT)");
            database.execSQL("CREATE TABLE `QuizTable` (`typeID` TEXT NOT NULL, `type` TEXT, `name` TEXT, `version` TEXT, `passGrade` TEXT, PRIMARY KEY(`typeID`))");
            database.execSQL("CREATE TABLE `QuestionTable` (`questionID` TEXT NOT NULL, `quizID` TEXT NOT NULL, `questionName` TEXT, `isMandotory` INTEGER NOT NULL, `isActive` INTEGER NOT NULL, `isDeleted` INTEGER NOT NULL, `created_on` TEXT, `created_by` TEXT, `modified_on` TEXT, `modified_by` TEXT, PRIMARY KEY(`questionID`))");
            // Unlike the stepwise path, this one also creates unique indexes, so each quizID and
            // questionID pair, and each quizID, questionID and optionID triple, must be unique.
            database.execSQL("CREATE UNIQUE INDEX `index_QuestionTable_quizID_questionID` ON `QuestionTable` (`quizID`,`questionID`)");
            database.execSQL("CREATE TABLE `OptionTable` (`optionID` TEXT NOT NULL, `quizID` TEXT NOT NULL, `questionID` TEXT NOT NULL, `optionName` TEXT, `isCorrect` INTEGER NOT NULL, `explanation` TEXT, PRIMARY KEY(`optionID`))");
            database.execSQL("CREATE UNIQUE INDEX `index_OptionTable_quizID_questionID_optionID` ON `OptionTable` (`quizID`, `questionID`, `optionID`)");
            database.execSQL("CREATE TABLE `QuizResultTable` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `courseID` TEXT NOT NULL, `courseVersion` TEXT NOT NULL, `lessonID` TEXT NOT NULL, `lessonVersion` TEXT, `quizID` TEXT NOT NULL, `quizVersion` TEXT NOT NULL, `questionID` TEXT NOT NULL, `optionID` TEXT NOT NULL, `userID` TEXT NOT NULL, `createdOn` TEXT NOT NULL, `status` TEXT NOT NULL)");
            // StageTable is created with every column the three stepwise migrations add, in the
            // same order and types, so both paths end with the same StageTable columns.
            database.execSQL("CREATE TABLE `StageTable` (`courseID` TEXT, `courseVersion` TEXT, `lessonID` TEXT, `lessonVersion` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `libraryID` TEXT, `libraryVersion` TEXT, `type` TEXT, `userID` TEXT, `createdOn` TEXT, `modifiedOn` TEXT, `status` TEXT, `isWebSend` INTEGER NOT NULL, `lastResume` INTEGER NOT NULL, `isOpen` INTEGER, `testAction` TEXT, `lessonSequence` TEXT, `result` TEXT, `marks` TEXT, `instruction` TEXT, `chapterSequence` INTEGER, `lessonOrderSequence` INTEGER)");
        }
    };

    /**
     * The single Room database built in the constructor; getDatabaseManager hands out this
     * instance.
     */
    private final DatabaseManager database;

    /**
     * When upgrading, Room picks from the current version the registered migration that reaches
     * furthest without passing the target. So a version-1 file headed for version 4 runs
     * MIGRATION_1_4 alone, while files at 2 or 3 step through 2_3 and 3_4. Migrations run when the
     * database is first opened, at the first DAO query, not when build returns.
     */
    public DatabaseModule(ApplicationManager app) {

        // The database file lives in the first external files directory of the app, or in the
        // internal files directory while that storage is unavailable (its entry is then null).
        File externalDir = ContextCompat.getExternalFilesDirs(app.getApplicationContext(), null)[0];
        // With external storage mounted, the file is the external files directory followed by a
        // separator and AppConfig.appName; otherwise it is the same name under getFilesDir, so
        // data saved in one location is not seen after a switch to the other.
        String path = (externalDir != null ? externalDir : app.getFilesDir()).getAbsolutePath() + File.separator + AppConfig.appName;

        // Because an absolute path is passed as the name, Room opens the file there rather than
        // in the app's databases folder. TRUNCATE keeps a rollback journal instead of a WAL file. Without allowMainThreadQueries, Room throws on queries from the
        // main thread.
        database = Room.databaseBuilder(app , DatabaseManager.class,path)
                .addMigrations(MIGRATION_1_2, MIGRATION_2_3,MIGRATION_3_4,MIGRATION_1_4)
                .setJournalMode(RoomDatabase.JournalMode.TRUNCATE)

                .allowMainThreadQueries()

                .build();
    }


    /**
     * Returns the instance built in the constructor, so every call on this module yields the same
     * DatabaseManager.
     */
    @Singleton
    DatabaseManager getDatabaseManager(){
        return database;
    }

    @Singleton
    public VersionDao provideVersionDao(DatabaseManager manager) {
        // Each provider below forwards to an accessor on the manager it is given, not on the held
        // field, so the manager passed in by the caller decides which database the DAO reads.
        return manager.versionDao();
    }


    @Singleton
    public CourseDao provideCourseDao(DatabaseManager manager) {
        return manager.courseDao();
    }


    /**
     * Returns JobDao, the same DAO provideJobDao gives.
     */
    @Singleton
    public JobDao provideFileDao(DatabaseManager manager) {
        return manager.jobDao();
    }

     @Singleton
    public LessonDao provideLessonDao(DatabaseManager manager) {
        return manager.lessonDao();
    }

    @Singleton
    public JobDao provideJobDao(DatabaseManager manager) {
        return manager.jobDao();
    }

    @Singleton
    public ListDao provideListDao(DatabaseManager manager) {
        return manager.listDao();
    }

    @Singleton
    public NoteDao provideNoteDao(DatabaseManager manager) {
        return manager.noteDao();
    }

    @Singleton
    public PageDao providePageDao(DatabaseManager manager) {
        return manager.pageDao();
    }

    @Singleton
    public ResourceDao provideResourceDao(DatabaseManager manager) {
        return manager.resourceDao();
    }

    @Singleton
    public TaskDao provideTaskDao(DatabaseManager manager) {
        return manager.taskDao();
    }


    @Singleton
    public ChapterDao provideChapterDao(DatabaseManager manager) {
        return manager.chapterDao();
    }

}
