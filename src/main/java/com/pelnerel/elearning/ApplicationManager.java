package com.pelnerel.elearning;

import android.app.Application;
import android.content.Context;

import com.pelnerel.elearning.download.DownloadScheduler;
import com.pelnerel.elearning.downloadexecution.DownloadingManager;
import com.pelnerel.elearning.network.NetworkCallManager;
import com.pelnerel.elearning.util.AppUtils;
import com.pelnerel.elearning.util.StorageUtil;
import com.pelnerel.elearning.util.dao.CourseDao;
import com.pelnerel.elearning.util.data.AppPreferences;
import com.pelnerel.elearning.util.data.DatabaseManager;
import com.pelnerel.elearning.util.di.component.AppComponent;
import com.pelnerel.elearning.util.di.module.AppModule;
import com.pelnerel.elearning.util.di.module.DatabaseModule;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;

import javax.inject.Inject;

/**
 * The Application: builds the app component, receives the app-wide objects from it, creates the
 * notification channels and hands the managers out to the rest of the app.
 */
public class ApplicationManager extends Application {

    @Inject
    DatabaseManager databaseManager;

    @Inject
    StorageUtil storageUtil;

    // Public so that Kotlin's `preferences` resolves to it as well as to getPreferences().
    @Inject
    public AppPreferences preferences;

    @Inject
    DownloadingManager downloadManager;

    @Inject
    NetworkCallManager networkManager;

    @Inject
    CourseDao courseDao;

    private AppComponent appComponent;

    private Fetch fetch;

    public static ApplicationManager get(Context context) {
        return (ApplicationManager) context.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appComponent = AppComponent.builder()
                .appModule(new AppModule(this))
                .databaseModule(new DatabaseModule(this))
                .build();
        appComponent.inject(this);
        AppUtils.createNotificationChannels(this);
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }

    public DatabaseManager getDatabaseManager() {
        return databaseManager;
    }

    public AppPreferences getPreferences() {
        return preferences;
    }

    public NetworkCallManager networkManager() {
        return networkManager;
    }

    public DownloadingManager getDownloadingManager() {
        return downloadManager;
    }

    public StorageUtil getStorageUtil() {
        return storageUtil;
    }

    public DownloadScheduler getDownloadScheduler() {
        return DownloadScheduler.getInstance(this);
    }

    /**
     * Creates the download manager unless an open one exists. A closed one (after a sync or a
     * cancel) is replaced.
     */
    public synchronized void initFetch() {
        if (fetch == null || fetch.isClosed()) {
            fetch = Fetch.Impl.getInstance(new FetchConfiguration.Builder(this).build());
        }
    }

    /**
     * The current download manager, which may be closed; one is created if none exists yet.
     */
    public synchronized Fetch getFetch() {
        if (fetch == null) {
            initFetch();
        }
        return fetch;
    }
}
