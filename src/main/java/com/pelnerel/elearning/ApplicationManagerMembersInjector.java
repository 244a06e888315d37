package com.pelnerel.elearning;

import com.pelnerel.elearning.downloadexecution.DownloadingManager;
import com.pelnerel.elearning.network.NetworkCallManager;
import com.pelnerel.elearning.util.StorageUtil;
import com.pelnerel.elearning.util.data.AppPreferences;
import com.pelnerel.elearning.util.data.DatabaseManager;
import com.pelnerel.elearning.util.dao.CourseDao;

import e.b;

public final class ApplicationManagerMembersInjector implements b<ApplicationManager> {
  public static void injectDatabaseManager(ApplicationManager instance, DatabaseManager databaseManager) {
    instance.databaseManager = databaseManager;
  }

  public static void injectConfigStore(ApplicationManager instance, StorageUtil configStore) {
    instance.configStore = configStore;
  }

  public static void injectPreferences(ApplicationManager instance, AppPreferences preferences) {
    instance.preferences = preferences;
  }

  public static void injectDownloadManager(ApplicationManager instance,
      DownloadingManager downloadManager) {
    instance.downloadManager = downloadManager;
  }

  public static void injectNetworkCallManager(ApplicationManager instance,
      NetworkCallManager networkCallManager) {
    instance.networkManager = networkCallManager;
  }

  public static void injectAppResources(ApplicationManager instance,
      CourseDao appResources) {
    instance.appResources = appResources;
  }
}
