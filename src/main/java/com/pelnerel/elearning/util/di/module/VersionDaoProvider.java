/*
 * Dagger factory for VersionDao: each get resolves the DatabaseManager provider, passes the
 * manager to DatabaseModule.provideVersionDao and turns a null result into a NullPointerException
 * with the message below.
 */
package com.pelnerel.elearning.util.di.module;

import com.pelnerel.elearning.util.dao.version.VersionDao;
import com.pelnerel.elearning.util.data.DatabaseManager;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class VersionDaoProvider implements Factory<VersionDao> {
  private final DatabaseModule module;

  /**
   * Not stored between calls; get consults it every time.
   */
  private final Provider<DatabaseManager> databaseManagerProvider;

  public VersionDaoProvider(DatabaseModule module, Provider<DatabaseManager> databaseManagerProvider) {
    this.module = module;
    this.databaseManagerProvider = databaseManagerProvider;
  }

  @Override
  public VersionDao get() {
    return provideVersionDao(module, databaseManagerProvider.get());
  }

  public static VersionDaoProvider create(DatabaseModule module,
      Provider<DatabaseManager> databaseManagerProvider) {
    return new VersionDaoProvider(module, databaseManagerProvider);
  }

  /**
   * Usable directly when a manager is at hand; the provider is then skipped.
   */
  public static VersionDao provideVersionDao(DatabaseModule instance, DatabaseManager manager) {
    return Preconditions.checkNotNull(instance.provideVersionDao(manager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
