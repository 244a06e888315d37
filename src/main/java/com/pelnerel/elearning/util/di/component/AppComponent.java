/*
 * Keeps one Provider per app-wide type, created in initialize so that each factory gets the
 * providers it reads from. Providers wrapped in DoubleCheck build their object on the first get
 * and return that same object afterwards. That makes AppPreferences, NetworkCallManager, the four
 * DAOs, StorageUtil and DownloadingManager single per component. The Builder must get both modules
 * before build. inject then fills an ApplicationManager's fields from these providers.
 */
package com.pelnerel.elearning.util.di.component;

import android.app.Application;
import android.content.SharedPreferences;

import com.pelnerel.elearning.ApplicationManager;
import com.pelnerel.elearning.ApplicationManagerMembersInjector;
import com.pelnerel.elearning.downloadexecution.DownloadingManager;
import com.pelnerel.elearning.network.NetworkCallManager;
import com.pelnerel.elearning.util.StorageUtil;
import com.pelnerel.elearning.util.dao.ChapterDao;
import com.pelnerel.elearning.util.dao.CourseDao;
import com.pelnerel.elearning.util.dao.JobDao;
import com.pelnerel.elearning.util.dao.LessonDao;
import com.pelnerel.elearning.util.data.AppPreferences;
import com.pelnerel.elearning.util.data.AppPreferencesFactory;
import com.pelnerel.elearning.util.data.DatabaseManager;
import com.pelnerel.elearning.util.di.module.AppModule;
import com.pelnerel.elearning.util.di.module.ApplicationProvider;
import com.pelnerel.elearning.util.di.module.CourseDaoProvider;
import com.pelnerel.elearning.util.di.module.DatabaseManagerProvider;
import com.pelnerel.elearning.util.di.module.DatabaseModule;
import com.pelnerel.elearning.util.di.module.ChapterDaoProvider;
import com.pelnerel.elearning.util.di.module.LessonDaoProvider;
import com.pelnerel.elearning.util.di.module.JobDaoProvider;
import com.pelnerel.elearning.util.di.module.NetworkCallManagerProvider;
import com.pelnerel.elearning.util.di.module.RetrofitProvider;
import com.pelnerel.elearning.util.di.module.SharedPreferencesProvider;

import javax.inject.Provider;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import retrofit2.Retrofit;

/**
 * The application component, written by hand in the shape of a generated one: it wires the module
 * factories, keeps one instance of each app-wide object and injects the ApplicationManager.
 */
public final class AppComponent {
  private Provider<Application> applicationProvider;

  private Provider<SharedPreferences> sharedPreferencesProvider;

  private Provider<AppPreferences> appPreferencesProvider;

  private Provider<Retrofit.Builder> retrofitProvider;

  private Provider<NetworkCallManager> networkCallManagerProvider;

  private Provider<DatabaseManager> databaseManagerProvider;

  private Provider<CourseDao> courseDaoProvider;

  private Provider<ChapterDao> chapterDaoProvider;

  private Provider<LessonDao> lessonDaoProvider;

  private Provider<JobDao> jobDaoProvider;

  private Provider<StorageUtil> storageUtilProvider;

  private Provider<DownloadingManager> downloadingManagerProvider;

  private MembersInjector<ApplicationManager> applicationManagerMembersInjector;

  /**
   * The constructor is private, so the Builder, with its module checks, is the only way to get a
   * component.
   */
  private AppComponent(AppModule appModule, DatabaseModule databaseModule) {
    initialize(appModule, databaseModule);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Each line reads only fields assigned above it. Moving a line earlier hands a null provider to
   * a factory, which then fails with NullPointerException when get is first called on it.
   */
  private void initialize(AppModule appModule, DatabaseModule databaseModule) {
    this.applicationProvider = ApplicationProvider.create(appModule);
    this.sharedPreferencesProvider = SharedPreferencesProvider.create(appModule);
    // sharedPreferencesProvider is not wrapped, but AppPreferences is the only object built from
    // it, and that happens once.
    this.appPreferencesProvider = DoubleCheck.provider(AppPreferencesFactory.create(sharedPreferencesProvider));
    this.retrofitProvider = RetrofitProvider.create(appModule);
    // retrofitProvider, applicationProvider and appPreferencesProvider are read only when the
    // single NetworkCallManager is first built.
    this.networkCallManagerProvider = DoubleCheck.provider(NetworkCallManagerProvider.create(appModule, retrofitProvider, applicationProvider, appPreferencesProvider));
    // Left unwrapped, so every get goes back to DatabaseModule. The DAO providers below read it
    // once each, inside their DoubleCheck.
    this.databaseManagerProvider = DatabaseManagerProvider.create(databaseModule);
    this.courseDaoProvider = DoubleCheck.provider(CourseDaoProvider.create(databaseModule, databaseManagerProvider));
    this.chapterDaoProvider = DoubleCheck.provider(ChapterDaoProvider.create(databaseModule, databaseManagerProvider));
    this.lessonDaoProvider = DoubleCheck.provider(LessonDaoProvider.create(databaseModule, databaseManagerProvider));
    this.jobDaoProvider = DoubleCheck.provider(JobDaoProvider.create(databaseModule, databaseManagerProvider));
    // One StorageUtil, shared by DownloadingManager and the ApplicationManager injection.
    this.storageUtilProvider = DoubleCheck.provider(new StorageUtilFactory(applicationProvider));
    // DownloadingManager gets the same DAO, preference, network and storage singletons that the
    // members injector below hands to ApplicationManager, so both work on one instance of each.
    this.downloadingManagerProvider = DoubleCheck.provider(new DownloadingManagerFactory(applicationProvider, databaseManagerProvider, chapterDaoProvider, courseDaoProvider, lessonDaoProvider, jobDaoProvider, networkCallManagerProvider, appPreferencesProvider, storageUtilProvider));
    // Holds the providers; nothing is read from them until inject runs.
    this.applicationManagerMembersInjector = ApplicationManagerMembersInjector.create(databaseManagerProvider, storageUtilProvider, appPreferencesProvider, downloadingManagerProvider, networkCallManagerProvider, courseDaoProvider);
  }

  /**
   * Each call fills the fields again. Because the injected types are memoized, a second call gives
   * the same instances, except the unwrapped DatabaseManager, which is fetched from the module
   * again.
   */
  public void inject(ApplicationManager application) {
    applicationManagerMembersInjector.injectMembers(application);
  }

  public static final class Builder {
    private AppModule appModule;

    private DatabaseModule databaseModule;

    private Builder() {
    }

    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder databaseModule(DatabaseModule databaseModule) {
      this.databaseModule = Preconditions.checkNotNull(databaseModule);
      return this;
    }

    /**
     * Both modules are required; a missing one throws IllegalStateException naming its class.
     */
    public AppComponent build() {
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      Preconditions.checkBuilderRequirement(databaseModule, DatabaseModule.class);
      return new AppComponent(appModule, databaseModule);
    }
  }

  /**
   * Makes a new StorageUtil on each get; it is single only because initialize wraps this factory
   * in DoubleCheck.
   */
  private static final class StorageUtilFactory implements Factory<StorageUtil> {
    private final Provider<Application> applicationProvider;

    StorageUtilFactory(Provider<Application> applicationProvider) {
      this.applicationProvider = applicationProvider;
    }

    @Override
    public StorageUtil get() {
      return new StorageUtil(applicationProvider.get());
    }
  }

  /**
   * Keeps the nine providers and reads them only in get, so none of those objects is built before
   * a DownloadingManager is first asked for.
   */
  private static final class DownloadingManagerFactory implements Factory<DownloadingManager> {
    private final Provider<Application> applicationProvider;

    private final Provider<DatabaseManager> databaseManagerProvider;

    private final Provider<ChapterDao> chapterDaoProvider;

    private final Provider<CourseDao> courseDaoProvider;

    private final Provider<LessonDao> lessonDaoProvider;

    private final Provider<JobDao> jobDaoProvider;

    private final Provider<NetworkCallManager> networkCallManagerProvider;

    private final Provider<AppPreferences> appPreferencesProvider;

    private final Provider<StorageUtil> storageUtilProvider;

    DownloadingManagerFactory(Provider<Application> applicationProvider,
        Provider<DatabaseManager> databaseManagerProvider, Provider<ChapterDao> chapterDaoProvider,
        Provider<CourseDao> courseDaoProvider, Provider<LessonDao> lessonDaoProvider,
        Provider<JobDao> jobDaoProvider, Provider<NetworkCallManager> networkCallManagerProvider,
        Provider<AppPreferences> appPreferencesProvider, Provider<StorageUtil> storageUtilProvider) {
      this.applicationProvider = applicationProvider;
      this.databaseManagerProvider = databaseManagerProvider;
      this.chapterDaoProvider = chapterDaoProvider;
      this.courseDaoProvider = courseDaoProvider;
      this.lessonDaoProvider = lessonDaoProvider;
      this.jobDaoProvider = jobDaoProvider;
      this.networkCallManagerProvider = networkCallManagerProvider;
      this.appPreferencesProvider = appPreferencesProvider;
      this.storageUtilProvider = storageUtilProvider;
    }

    /**
     * Calling get builds any memoized dependency that does not exist yet. The cast throws
     * ClassCastException if the bound Application is of another class.
     */
    @Override
    public DownloadingManager get() {
      // The bound Application is the ApplicationManager (AppModule casts it the same way).
      return new DownloadingManager((ApplicationManager) applicationProvider.get(), databaseManagerProvider.get(), chapterDaoProvider.get(), courseDaoProvider.get(), lessonDaoProvider.get(), jobDaoProvider.get(), networkCallManagerProvider.get(), appPreferencesProvider.get(), storageUtilProvider.get());
    }
  }
}
