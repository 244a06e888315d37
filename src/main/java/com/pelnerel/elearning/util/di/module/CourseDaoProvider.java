/*
 * Dagger factory for CourseDao: each get fetches the DatabaseManager from its provider, passes it
 * to DatabaseModule.provideCourseDao and rejects a null result with NullPointerException.
 */
package com.pelnerel.elearning.util.di.module;

import com.pelnerel.elearning.util.dao.CourseDao;
import com.pelnerel.elearning.util.data.DatabaseManager;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CourseDaoProvider implements Factory<CourseDao> {
  private final DatabaseModule module;

  /**
   * Resolved afresh on each get, so any reuse of one manager comes from this provider, not from
   * the factory.
   */
  private final Provider<DatabaseManager> databaseManagerProvider;

  public CourseDaoProvider(DatabaseModule module, Provider<DatabaseManager> databaseManagerProvider) {
    this.module = module;
    this.databaseManagerProvider = databaseManagerProvider;
  }

  @Override
  public CourseDao get() {
    return provideCourseDao(module, databaseManagerProvider.get());
  }

  public static CourseDaoProvider create(DatabaseModule module,
      Provider<DatabaseManager> databaseManagerProvider) {
    return new CourseDaoProvider(module, databaseManagerProvider);
  }

  /**
   * Static form for callers that already have a manager; it skips the provider but keeps the null
   * check.
   */
  public static CourseDao provideCourseDao(DatabaseModule instance, DatabaseManager manager) {
    return Preconditions.checkNotNull(instance.provideCourseDao(manager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
