package com.pelnerel.elearning.util.di.module;

import com.pelnerel.elearning.util.dao.ChapterDao;
import com.pelnerel.elearning.util.data.DatabaseManager;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory for ChapterDao, taken through DatabaseModule.provideGeneralDao from the DatabaseManager
 * supplied by the provider.
 */
public final class GeneralDaoProvider implements Factory<ChapterDao> {
  private final DatabaseModule module;

  private final Provider<DatabaseManager> databaseManagerProvider;

  public GeneralDaoProvider(DatabaseModule module, Provider<DatabaseManager> databaseManagerProvider) {
    this.module = module;
    this.databaseManagerProvider = databaseManagerProvider;
  }

  @Override
  public ChapterDao get() {
    return provideGeneralDao(module, databaseManagerProvider.get());
  }

  public static GeneralDaoProvider create(DatabaseModule module,
      Provider<DatabaseManager> databaseManagerProvider) {
    return new GeneralDaoProvider(module, databaseManagerProvider);
  }

  public static ChapterDao provideGeneralDao(DatabaseModule instance,
      DatabaseManager manager) {
    // A null DAO from the module becomes a NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideGeneralDao(manager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
