/*
 * Adapts DatabaseModule.provideChapterDao to Dagger's Factory. get reads the DatabaseManager from
 * its provider and asks the module for the DAO on every call. AppComponent wraps this factory in
 * DoubleCheck, so that happens once per component. The static create and provide methods let
 * callers use the module logic with or without a factory instance.
 */
package com.pelnerel.elearning.util.di.module;

import com.pelnerel.elearning.util.dao.ChapterDao;
import com.pelnerel.elearning.util.data.DatabaseManager;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory for ChapterDao, taken through DatabaseModule.provideChapterDao from the DatabaseManager
 * supplied by the provider.
 */
public final class ChapterDaoProvider implements Factory<ChapterDao> {
  private final DatabaseModule module;

  private final Provider<DatabaseManager> databaseManagerProvider;

  public ChapterDaoProvider(DatabaseModule module, Provider<DatabaseManager> databaseManagerProvider) {
    this.module = module;
    this.databaseManagerProvider = databaseManagerProvider;
  }

  @Override
  public ChapterDao get() {
    // The DatabaseManager is fetched again on each call; nothing is cached at this level.
    return provideChapterDao(module, databaseManagerProvider.get());
  }

  public static ChapterDaoProvider create(DatabaseModule module,
      Provider<DatabaseManager> databaseManagerProvider) {
    return new ChapterDaoProvider(module, databaseManagerProvider);
  }

  public static ChapterDao provideChapterDao(DatabaseModule instance,
      DatabaseManager manager) {
    // A null DAO from the module becomes a NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideChapterDao(manager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
