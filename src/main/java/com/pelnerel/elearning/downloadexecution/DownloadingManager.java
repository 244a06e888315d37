/*
 * Holds the shared data objects for the app: the DAOs, the network call manager, the preferences
 * and a live map of the downloads in flight. Screens read courses, lessons and chapters through
 * its repository methods, which pass straight to CourseDao. The daily update works in a cycle:
 * refreshSchedule stores a JobData row and sets an exact alarm, rescheduleJobs and resetJobState
 * set the next one, and cancelSchedule removes it. Every alarm goes through buildAlarmIntent, so
 * there is only ever one pending alarm. cancelAll closes the Fetch instance and empties the
 * active-download map.
 */
package com.pelnerel.elearning.downloadexecution;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;

import com.pelnerel.elearning.ApplicationManager;
import com.pelnerel.elearning.download.DownloadScheduler;
import com.pelnerel.elearning.model.ChapterEmbedData;
import com.pelnerel.elearning.model.CourseViewModel;
import com.pelnerel.elearning.model.JobData;
import com.pelnerel.elearning.model.LessonDetailViewModel;
import com.pelnerel.elearning.model.MasterDataResponse;
import com.pelnerel.elearning.network.NetworkCallManager;
import com.pelnerel.elearning.network.ResponseObserver;
import com.pelnerel.elearning.util.StorageUtil;
import com.pelnerel.elearning.util.constants.DownloadConstants;
import com.pelnerel.elearning.util.dao.ChapterDao;
import com.pelnerel.elearning.util.dao.CourseDao;
import com.pelnerel.elearning.util.dao.JobDao;
import com.pelnerel.elearning.util.dao.LessonDao;
import com.pelnerel.elearning.util.dao.MappingDao;
import com.pelnerel.elearning.util.dao.OptionDao;
import com.pelnerel.elearning.util.dao.QuestionDao;
import com.pelnerel.elearning.util.dao.QuizDao;
import com.pelnerel.elearning.util.dao.QuizResultDao;
import com.pelnerel.elearning.util.dao.StagesDao;
import com.pelnerel.elearning.util.data.AppPreferences;
import com.pelnerel.elearning.util.data.DatabaseManager;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Fetch;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One place for the data the screens and the sync service work on: the DAOs, the API manager, the
 * downloads in flight and the daily update schedule. It is also the data repository the presenters
 * ask for courses, lessons and chapters.
 */
public class DownloadingManager {

    /**
     * Preference key for the chosen course group ids, stored as one comma-separated string that
     * getCourseGroupIds splits.
     */
    public static final String KEY_COURSE_GROUPS = "KEY_COURSE_GROUPS";
    private static final String ACTION_JOB = "com.pelnerel.elearning.downloadexecution.ACTION_JOB";
    /**
     * Intent extra that carries the scheduled time in milliseconds to SchedularReciever.
     */
    private static final String KEY_MILLISECOND_SCHEDULE = "KEY_MILLISECOND_SCHEDULE";

    /**
     * Public and mutable, so other classes may read the preferences directly or swap them.
     */
    public AppPreferences preferences;

    private final ApplicationManager mApplication;
    private final StorageUtil mStorageUtil;
    private final NetworkCallManager mNetworkCallManager;

    private final ChapterDao mChapterDao;
    private final CourseDao mCourseDao;
    private final LessonDao mLessonDao;
    private final JobDao mJobDao;
    private final StagesDao mStagesDao;
    private final MappingDao mMappingDao;
    private final QuizDao mQuizDao;
    private final QuestionDao mQuestionDao;
    private final OptionDao mOptionDao;
    private final QuizResultDao mQuizResultDao;

    // Downloads the sync service has started and not yet seen finish, by download id.
    private final Map<String, Download> mActiveDownloads = new ConcurrentHashMap<>();

    /**
     * Four DAOs are passed in; the other six come from databaseManager when the object is built.
     * No call is made other than storing references.
     */
    public DownloadingManager(ApplicationManager application, DatabaseManager databaseManager,
                              ChapterDao chapterDao, CourseDao courseDao, LessonDao lessonDao, JobDao jobDao,
                              NetworkCallManager networkCallManager, AppPreferences appPreferences,
                              StorageUtil storageUtil) {
        mApplication = application;
        mChapterDao = chapterDao;
        mCourseDao = courseDao;
        mLessonDao = lessonDao;
        mJobDao = jobDao;
        mStagesDao = databaseManager.stagesDao();
        mMappingDao = databaseManager.mappingDao();
        mQuizDao = databaseManager.quizDao();
        mQuestionDao = databaseManager.questionDao();
        mOptionDao = databaseManager.optionDao();
        mQuizResultDao = databaseManager.quizResultDao();
        mNetworkCallManager = networkCallManager;
        preferences = appPreferences;
        mStorageUtil = storageUtil;
    }

    // ---- DAOs ----

    public StagesDao stagesDao() {
        return mStagesDao;
    }

    public ChapterDao getChapterDao() {
        return mChapterDao;
    }

    public CourseDao getCourseDao() {
        return mCourseDao;
    }

    public LessonDao getLessonDao() {
        return mLessonDao;
    }

    public JobDao getJobDao() {
        return mJobDao;
    }

    public MappingDao getMappingDao() {
        return mMappingDao;
    }

    public QuizDao getQuizDao() {
        return mQuizDao;
    }

    public QuestionDao getQuestionDao() {
        return mQuestionDao;
    }

    public OptionDao getOptionDao() {
        return mOptionDao;
    }

    public QuizResultDao quizResultDao() {
        return mQuizResultDao;
    }

    public NetworkCallManager apiManager() {
        return mNetworkCallManager;
    }

    // ---- Data repository ----

    public LiveData<List<CourseViewModel>> getCourses() {
        // A LiveData query, so observers get the active course list again each time CourseTable
        // changes.
        return mCourseDao.getActiveCoursesLive(true);
    }

    public boolean isDataAvailable() {
        // True as soon as one course row exists, whatever its active or download state.
        return mCourseDao.countCourses() > 0;
    }

    public LiveData<List<LessonDetailViewModel>> getLessonDetails(String courseId) {
        return mCourseDao.getLessonsForCourse(courseId);
    }

    /**
     * Chapters of a course's lesson in their sequence. The rows are shared by every user, so the
     * user id does not narrow them.
     */
    public List<ChapterEmbedData> getChapters(String userId, String courseId, String lessonId) {
        return mCourseDao.getChaptersForLesson(courseId, lessonId);
    }

    /**
     * Asks the server for the master data of the course groups chosen in onboarding.
     */
    public void fetchMasterData(AppCompatActivity activity, ResponseObserver<MasterDataResponse> observer) {
        // The group ids are read again on each call, so a change in onboarding takes effect on the
        // next fetch.
        mNetworkCallManager.fetchAllCourses(activity, observer, getCourseGroupIds());
    }

    /**
     * Stops showing the course's progress; the files keep downloading in the sync service.
     */
    public void cancelCourseDownload(CourseViewModel course) {
        DownloadScheduler.getInstance(mApplication).cancel(course);
    }

    public String[] getCourseGroupIds() {
        List<String> ids = new ArrayList<>();
        // Example: "g1, g2,,g3" splits into "g1", " g2", "" and "g3"; trimming and dropping blank
        // parts gives [g1, g2, g3]. With no stored value the default leaves only a blank part, so
        // the result is an empty array and not null.
        for (String id : preferences.getString(KEY_COURSE_GROUPS, "").split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return ids.toArray(new String[0]);
    }

    // ---- Downloads ----

    public Map<String, Download> getActiveDownloads() {
        // Returns the live map itself, not a copy; callers add and remove entries directly, and it
        // is a ConcurrentHashMap because several threads may touch it.
        return mActiveDownloads;
    }

    /**
     * Cancels every download in the download manager and closes it, so the next sync starts with a
     * fresh one and no listener of a stopped service.
     */
    public void cancelAll() {
        Fetch fetch = mApplication.getFetch();
        // A closed Fetch cannot take calls, so cancel and close happen only if it is still open;
        // either way the map is cleared below.
        if (!fetch.isClosed()) {
            fetch.cancelAll();
            fetch.close();
        }
        mActiveDownloads.clear();
    }

    public Intent getDownloadServiceIntent() {
        // Only builds the intent; starting or stopping the foreground service is up to the caller.
        return new Intent(mApplication, DownloadJobForegroundService.class);
    }

    // ---- Daily update schedule ----

    /**
     * Stores a scheduled job for the next occurrence of the update time and sets an exact alarm
     * that sends SchedularReciever its ACTION_JOB with the job id. A new call replaces the alarm.
     */
    public void refreshSchedule() {
        long now = System.currentTimeMillis();
        // Example: at 18:00 with 7:30 PM set, nextUpdateTime gives 19:30 today and the difference
        // is 5,400,000 ms.
        long scheduleTime = nextUpdateTime(now);

        JobData job = new JobData();
        // The job id equals the scheduled time, so two schedules for the same moment share a
        // primary key; how insertJob handles that clash depends on its conflict strategy.
        job.setJobID(scheduleTime);
        job.setScheduleTime(scheduleTime);
        // When the schedule was made and how long until it runs.
        job.setServiceStartTime(now);
        job.setDifference(scheduleTime - now);
        job.setStatus(JobData.Status.SCHEDULED.getCode());
        mJobDao.insertJob(job);

        AlarmManager alarmManager = (AlarmManager) mApplication.getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarmIntent = buildAlarmIntent(scheduleTime);
        // From API 23 the exact alarm also fires in Doze; older versions only have setExact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, scheduleTime, alarmIntent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, scheduleTime, alarmIntent);
        }
    }

    /**
     * Sets the alarm again after a boot, which clears all alarms. Nothing is set before the user
     * has chosen an update time.
     */
    public void rescheduleJobs() {
        // Without a chosen update time nextUpdateTime would read unset hour and minute values, so
        // nothing is scheduled.
        if (mStorageUtil.isUpdateTimeSet()) {
            refreshSchedule();
        }
    }

    /**
     * Called when a scheduled update has run (or failed): the job that fired is done, so the alarm
     * is set for the next day's update time.
     */
    public void resetJobState() {
        // Schedules from the current time, so once the alarm time has passed it always lands on
        // the next day.
        rescheduleJobs();
    }

    public void cancelSchedule() {
        AlarmManager alarmManager = (AlarmManager) mApplication.getSystemService(Context.ALARM_SERVICE);
        // PendingIntent matching ignores extras, so an intent built with 0L still finds the alarm
        // set with the real time and cancel removes it.
        alarmManager.cancel(buildAlarmIntent(0L));
    }

    /**
     * The next time of day set in StorageUtil (12-hour hour plus the PM flag) after now.
     */
    private long nextUpdateTime(long now) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        // The hour is 12-hour plus 12 when the PM flag is 1; for example hour 7 with PM gives 19
        // and with AM gives 7.
        calendar.set(Calendar.HOUR_OF_DAY, mStorageUtil.getHour() + 12 * mStorageUtil.getAmPm());
        calendar.set(Calendar.MINUTE, mStorageUtil.getMinute());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // An update time equal to now also counts as past, so the alarm is never set for the
        // current instant; it moves to the same time tomorrow.
        if (calendar.getTimeInMillis() <= now) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return calendar.getTimeInMillis();
    }

    /**
     * The same request code and intent each time, so a new alarm replaces the previous one and
     * cancel finds it; only the extra changes.
     */
    private PendingIntent buildAlarmIntent(long scheduleTime) {
        Intent intent = new Intent(mApplication, SchedularReciever.class);
        intent.setAction(ACTION_JOB);
        intent.putExtra(KEY_MILLISECOND_SCHEDULE, scheduleTime);
        // FLAG_UPDATE_CURRENT swaps in the new scheduled-time extra on the existing PendingIntent,
        // and FLAG_IMMUTABLE, which newer Android versions require, keeps other apps from changing
        // it.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getBroadcast(mApplication, DownloadConstants.downloadRequestCode, intent, flags);
    }
}
