/*
 * Adapts DatabaseModule.provideLessonDao to Dagger's Factory. get reads the DatabaseManager from
 * its provider and asks the module for the DAO on every call. AppComponent wraps this factory in
 * DoubleCheck, so the DAO is made once per component. The static provideLessonDao can also be
 * called without a factory instance.
 */
package com.pelnerel.elearning.util.di.module;

import com.pelnerel.elearning.util.dao.LessonDao;
import com.pelnerel.elearning.util.data.DatabaseManager;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory for LessonDao, taken through DatabaseModule.provideLessonDao from the DatabaseManager
 * supplied by the provider.
 */
public final class LessonDaoProvider implements Factory<LessonDao> {
  private final DatabaseModule module;

  private final Provider<DatabaseManager> databaseManagerProvider;

  public LessonDaoProvider(DatabaseModule module,
      Provider<DatabaseManager> databaseManagerProvider) {
    this.module = module;
    this.databaseManagerProvider = databaseManagerProvider;
  }

  @Override
  public LessonDao get() {
    // The DatabaseManager is fetched again on each call; nothing is cached at this level.
    return provideLessonDao(module, databaseManagerProvider.get());
  }

  public static LessonDaoProvider create(DatabaseModule module,
      Provider<DatabaseManager> databaseManagerProvider) {
    return new LessonDaoProvider(module, databaseManagerProvider);
  }

  public static LessonDao provideLessonDao(DatabaseModule instance, DatabaseManager manager) {
    // A null DAO from the module becomes a NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideLessonDao(manager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
