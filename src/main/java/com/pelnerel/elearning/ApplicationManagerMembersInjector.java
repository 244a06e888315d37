package com.pelnerel.elearning;

import com.pelnerel.elearning.downloadexecution.DownloadingManager;
import com.pelnerel.elearning.network.NetworkCallManager;
import com.pelnerel.elearning.util.StorageUtil;
import com.pelnerel.elearning.util.data.AppPreferences;
import com.pelnerel.elearning.util.data.DatabaseManager;
import com.pelnerel.elearning.util.dao.CourseDao;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class ApplicationManagerMembersInjector implements MembersInjector<ApplicationManager> {
  private final Provider<DatabaseManager> databaseManagerProvider;

  private final Provider<StorageUtil> configStoreProvider;

  private final Provider<AppPreferences> preferencesProvider;

  private final Provider<DownloadingManager> downloadManagerProvider;

  private final Provider<NetworkCallManager> networkCallManagerProvider;

  private final Provider<CourseDao> appResourcesProvider;

  public ApplicationManagerMembersInjector(Provider<DatabaseManager> databaseManagerProvider,
      Provider<StorageUtil> configStoreProvider, Provider<AppPreferences> preferencesProvider,
      Provider<DownloadingManager> downloadManagerProvider,
      Provider<NetworkCallManager> networkCallManagerProvider,
      Provider<CourseDao> appResourcesProvider) {
    this.databaseManagerProvider = databaseManagerProvider;
    this.configStoreProvider = configStoreProvider;
    this.preferencesProvider = preferencesProvider;
    this.downloadManagerProvider = downloadManagerProvider;
    this.networkCallManagerProvider = networkCallManagerProvider;
    this.appResourcesProvider = appResourcesProvider;
  }

  public static MembersInjector<ApplicationManager> create(
      Provider<DatabaseManager> databaseManagerProvider, Provider<StorageUtil> configStoreProvider,
      Provider<AppPreferences> preferencesProvider,
      Provider<DownloadingManager> downloadManagerProvider,
      Provider<NetworkCallManager> networkCallManagerProvider,
      Provider<CourseDao> appResourcesProvider) {
    return new ApplicationManagerMembersInjector(databaseManagerProvider, configStoreProvider, preferencesProvider, downloadManagerProvider, networkCallManagerProvider, appResourcesProvider);
  }

  @Override
  public void injectMembers(ApplicationManager instance) {
    injectDatabaseManager(instance, databaseManagerProvider.get());
    injectConfigStore(instance, configStoreProvider.get());
    injectPreferences(instance, preferencesProvider.get());
    injectDownloadManager(instance, downloadManagerProvider.get());
    injectNetworkCallManager(instance, networkCallManagerProvider.get());
    injectAppResources(instance, appResourcesProvider.get());
  }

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
