/*
 * Each get pulls a DatabaseManager from the provider, asks DatabaseModule.provideJobDao for the
 * DAO and throws NullPointerException with the message below if the module returns null;
 * FileDaoProvider reaches the same jobDao call through another module method.
 */
package com.pelnerel.elearning.util.di.module;

import com.pelnerel.elearning.util.dao.JobDao;
import com.pelnerel.elearning.util.data.DatabaseManager;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory for JobDao, taken through DatabaseModule.provideJobDao from the DatabaseManager
 * supplied by the provider.
 */
public final class JobDaoProvider implements Factory<JobDao> {
  private final DatabaseModule module;

  /**
   * Read on every get and never stored, so this factory keeps no DAO or manager of its own.
   */
  private final Provider<DatabaseManager> databaseManagerProvider;

  public JobDaoProvider(DatabaseModule module, Provider<DatabaseManager> databaseManagerProvider) {
    this.module = module;
    this.databaseManagerProvider = databaseManagerProvider;
  }

  @Override
  public JobDao get() {
    return provideJobDao(module, databaseManagerProvider.get());
  }

  public static JobDaoProvider create(DatabaseModule module,
      Provider<DatabaseManager> databaseManagerProvider) {
    return new JobDaoProvider(module, databaseManagerProvider);
  }

  /**
   * Callable directly with a manager in hand, bypassing the provider but keeping the null check.
   */
  public static JobDao provideJobDao(DatabaseModule instance, DatabaseManager manager) {
    return Preconditions.checkNotNull(instance.provideJobDao(manager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
