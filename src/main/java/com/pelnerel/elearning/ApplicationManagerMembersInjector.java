/*
 * Assigns six dependencies into fields of an ApplicationManager instance, acting as a Dagger
 * MembersInjector. The providers are stored when the injector is built, and each one is asked for
 * a value only when injectMembers runs. That call pulls one get() from each provider in a fixed
 * order: database manager, storage util, preferences, download manager, network call manager,
 * course DAO. Each static inject method writes exactly one field and can also be called on its
 * own, and injectMembers applies them through those same methods.
 */
package com.pelnerel.elearning;

import com.pelnerel.elearning.downloadexecution.DownloadingManager;
import com.pelnerel.elearning.network.NetworkCallManager;
import com.pelnerel.elearning.util.StorageUtil;
import com.pelnerel.elearning.util.data.AppPreferences;
import com.pelnerel.elearning.util.data.DatabaseManager;
import com.pelnerel.elearning.util.dao.CourseDao;

import javax.inject.Provider;

import dagger.MembersInjector;

/**
 * Holds no state besides the six providers, so one injector can serve many instances and resolves
 * the providers again for each.
 */
public final class ApplicationManagerMembersInjector implements MembersInjector<ApplicationManager> {
  private final Provider<DatabaseManager> databaseManagerProvider;

  private final Provider<StorageUtil> storageUtilProvider;

  private final Provider<AppPreferences> preferencesProvider;

  private final Provider<DownloadingManager> downloadManagerProvider;

  private final Provider<NetworkCallManager> networkCallManagerProvider;

  private final Provider<CourseDao> courseDaoProvider;

  public ApplicationManagerMembersInjector(Provider<DatabaseManager> databaseManagerProvider,
      Provider<StorageUtil> storageUtilProvider, Provider<AppPreferences> preferencesProvider,
      Provider<DownloadingManager> downloadManagerProvider,
      Provider<NetworkCallManager> networkCallManagerProvider,
      Provider<CourseDao> courseDaoProvider) {
    this.databaseManagerProvider = databaseManagerProvider;
    this.storageUtilProvider = storageUtilProvider;
    this.preferencesProvider = preferencesProvider;
    this.downloadManagerProvider = downloadManagerProvider;
    this.networkCallManagerProvider = networkCallManagerProvider;
    this.courseDaoProvider = courseDaoProvider;
  }

  /**
   * Static factory that does the same as the constructor, returned as the MembersInjector
   * interface.
   */
  public static MembersInjector<ApplicationManager> create(
      Provider<DatabaseManager> databaseManagerProvider, Provider<StorageUtil> storageUtilProvider,
      Provider<AppPreferences> preferencesProvider,
      Provider<DownloadingManager> downloadManagerProvider,
      Provider<NetworkCallManager> networkCallManagerProvider,
      Provider<CourseDao> courseDaoProvider) {
    return new ApplicationManagerMembersInjector(databaseManagerProvider, storageUtilProvider, preferencesProvider, downloadManagerProvider, networkCallManagerProvider, courseDaoProvider);
  }

  /**
   * Nothing here checks the provider results, so a provider that returns null leaves the matching
   * field null.
   */
  @Override
  public void injectMembers(ApplicationManager instance) {
    injectDatabaseManager(instance, databaseManagerProvider.get());
    injectStorageUtil(instance, storageUtilProvider.get());
    injectPreferences(instance, preferencesProvider.get());
    injectDownloadManager(instance, downloadManagerProvider.get());
    injectNetworkCallManager(instance, networkCallManagerProvider.get());
    injectCourseDao(instance, courseDaoProvider.get());
  }

  public static void injectDatabaseManager(ApplicationManager instance, DatabaseManager databaseManager) {
    instance.databaseManager = databaseManager;
  }

  public static void injectStorageUtil(ApplicationManager instance, StorageUtil storageUtil) {
    instance.storageUtil = storageUtil;
  }

  public static void injectPreferences(ApplicationManager instance, AppPreferences preferences) {
    instance.preferences = preferences;
  }

  public static void injectDownloadManager(ApplicationManager instance,
      DownloadingManager downloadManager) {
    instance.downloadManager = downloadManager;
  }

  /**
   * The target field is named networkManager, not networkCallManager, so renaming either side must
   * keep this assignment in step.
   */
  public static void injectNetworkCallManager(ApplicationManager instance,
      NetworkCallManager networkCallManager) {
    instance.networkManager = networkCallManager;
  }

  public static void injectCourseDao(ApplicationManager instance,
      CourseDao courseDao) {
    instance.courseDao = courseDao;
  }
}
