/*
 * Dagger factory for PageDao: get fetches a DatabaseManager from its provider, passes it to
 * DatabaseModule.providePageDao and rejects a null DAO with NullPointerException.
 */
package com.pelnerel.elearning.util.di.module;

import com.pelnerel.elearning.util.dao.PageDao;
import com.pelnerel.elearning.util.data.DatabaseManager;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PageDaoProvider implements Factory<PageDao> {
  private final DatabaseModule module;

  /**
   * Resolved on every get, so whether each call sees one manager depends on this provider's scope.
   */
  private final Provider<DatabaseManager> databaseManagerProvider;

  public PageDaoProvider(DatabaseModule module, Provider<DatabaseManager> databaseManagerProvider) {
    this.module = module;
    this.databaseManagerProvider = databaseManagerProvider;
  }

  @Override
  public PageDao get() {
    return providePageDao(module, databaseManagerProvider.get());
  }

  public static PageDaoProvider create(DatabaseModule module,
      Provider<DatabaseManager> databaseManagerProvider) {
    return new PageDaoProvider(module, databaseManagerProvider);
  }

  /**
   * Also usable directly with a manager; get routes through it so the null check lives in one
   * place.
   */
  public static PageDao providePageDao(DatabaseModule instance, DatabaseManager manager) {
    return Preconditions.checkNotNull(instance.providePageDao(manager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
