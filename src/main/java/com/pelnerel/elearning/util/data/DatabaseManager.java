/*
 * Declares the app's Room database: its twelve entity classes, its schema version, and the
 * abstract DAO accessors through which reads and writes go. Room implements each accessor and ties
 * it to this database instance.
 */
package com.pelnerel.elearning.util.data;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.pelnerel.elearning.model.ChapterViewModel;
import com.pelnerel.elearning.model.CourseGroup;
import com.pelnerel.elearning.model.CourseViewModel;
import com.pelnerel.elearning.model.DocumentStatus;
import com.pelnerel.elearning.model.JobData;
import com.pelnerel.elearning.model.LessonDetailViewModel;
import com.pelnerel.elearning.model.MappingData;
import com.pelnerel.elearning.model.OptionData;
import com.pelnerel.elearning.model.QuestionData;
import com.pelnerel.elearning.model.QuizData;
import com.pelnerel.elearning.model.QuizResultData;
import com.pelnerel.elearning.model.StagesData;
import com.pelnerel.elearning.util.dao.ChapterDao;
import com.pelnerel.elearning.util.dao.CourseDao;
import com.pelnerel.elearning.util.dao.JobDao;
import com.pelnerel.elearning.util.dao.LessonDao;
import com.pelnerel.elearning.util.dao.ListDao;
import com.pelnerel.elearning.util.dao.MappingDao;
import com.pelnerel.elearning.util.dao.NoteDao;
import com.pelnerel.elearning.util.dao.OptionDao;
import com.pelnerel.elearning.util.dao.PageDao;
import com.pelnerel.elearning.util.dao.QuestionDao;
import com.pelnerel.elearning.util.dao.QuizDao;
import com.pelnerel.elearning.util.dao.QuizResultDao;
import com.pelnerel.elearning.util.dao.ResourceDao;
import com.pelnerel.elearning.util.dao.StagesDao;
import com.pelnerel.elearning.util.dao.TaskDao;
import com.pelnerel.elearning.util.dao.version.VersionDao;

import javax.inject.Singleton;

/**
 * Room compares the stored schema with these entities at version 4 when opening, so any entity
 * schema change needs a higher version number.
 */
@Singleton
@Database(entities =
        {
                CourseGroup.class,
                CourseViewModel.class,
                LessonDetailViewModel.class,
                ChapterViewModel.class,
                MappingData.class,
                DocumentStatus.class,
                JobData.class,
                QuizData.class,
                QuestionData.class,
                OptionData.class,
                QuizResultData.class,
                StagesData.class

        }, version = 4)
public abstract class DatabaseManager extends RoomDatabase {

    // Each accessor returns a DAO bound to this database, whose queries run against its tables.
    public abstract ChapterDao chapterDao();

    public abstract VersionDao versionDao();

    public abstract CourseDao courseDao();

    // JobDaoImpl implements this interface and is built from a RoomDatabase, so an instance of
    // this class can back it.
    public abstract JobDao jobDao();

    public abstract LessonDao lessonDao();


    public abstract ListDao listDao();

    public abstract NoteDao noteDao();

    public abstract PageDao pageDao();


    public abstract ResourceDao resourceDao();

    public abstract TaskDao taskDao();


    public abstract StagesDao stagesDao();

    public abstract MappingDao mappingDao();

    public abstract QuizDao quizDao();

    public abstract QuestionDao questionDao();

    public abstract OptionDao optionDao();

    public abstract QuizResultDao quizResultDao();


}
