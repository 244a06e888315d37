/*
 * Each get resolves the DatabaseManager provider and calls provideFileDao, which returns the
 * manager's jobDao. A null from the module becomes a NullPointerException. This factory and
 * JobDaoProvider both end in the same DatabaseManager.jobDao call.
 */
package com.pelnerel.elearning.util.di.module;

import com.pelnerel.elearning.util.dao.JobDao;
import com.pelnerel.elearning.util.data.DatabaseManager;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory for JobDao, taken through DatabaseModule.provideFileDao from the supplied
 * DatabaseManager.
 */
public final class FileDaoProvider implements Factory<JobDao> {
  private final DatabaseModule module;

  /**
   * Not cached here: get calls it every time, so the manager's lifetime is set by whoever built
   * this provider.
   */
  private final Provider<DatabaseManager> databaseManagerProvider;

  public FileDaoProvider(DatabaseModule module, Provider<DatabaseManager> databaseManagerProvider) {
    this.module = module;
    this.databaseManagerProvider = databaseManagerProvider;
  }

  @Override
  public JobDao get() {
    return provideFileDao(module, databaseManagerProvider.get());
  }

  public static FileDaoProvider create(DatabaseModule module,
      Provider<DatabaseManager> databaseManagerProvider) {
    return new FileDaoProvider(module, databaseManagerProvider);
  }

  public static JobDao provideFileDao(DatabaseModule instance, DatabaseManager manager) {
    return Preconditions.checkNotNull(instance.provideFileDao(manager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
