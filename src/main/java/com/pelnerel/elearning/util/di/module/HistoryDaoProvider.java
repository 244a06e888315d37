package com.pelnerel.elearning.util.di.module;

import com.pelnerel.elearning.util.dao.LessonDao;
import com.pelnerel.elearning.util.data.DatabaseManager;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory for LessonDao, taken through DatabaseModule.provideHistoryDao from the DatabaseManager
 * supplied by the provider.
 */
public final class HistoryDaoProvider implements Factory<LessonDao> {
  private final DatabaseModule module;

  private final Provider<DatabaseManager> databaseManagerProvider;

  public HistoryDaoProvider(DatabaseModule module,
      Provider<DatabaseManager> databaseManagerProvider) {
    this.module = module;
    this.databaseManagerProvider = databaseManagerProvider;
  }

  @Override
  public LessonDao get() {
    return provideHistoryDao(module, databaseManagerProvider.get());
  }

  public static HistoryDaoProvider create(DatabaseModule module,
      Provider<DatabaseManager> databaseManagerProvider) {
    return new HistoryDaoProvider(module, databaseManagerProvider);
  }

  public static LessonDao provideHistoryDao(DatabaseModule instance, DatabaseManager manager) {
    // A null DAO from the module becomes a NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideHistoryDao(manager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
