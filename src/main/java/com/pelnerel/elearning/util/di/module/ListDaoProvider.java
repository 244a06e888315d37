/*
 * Dagger factory for ListDao: get resolves the DatabaseManager provider, hands the manager to
 * DatabaseModule.provideListDao and turns a null result into a NullPointerException.
 */
package com.pelnerel.elearning.util.di.module;

import com.pelnerel.elearning.util.dao.ListDao;
import com.pelnerel.elearning.util.data.DatabaseManager;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ListDaoProvider implements Factory<ListDao> {
  private final DatabaseModule module;

  /**
   * Queried on every get; the factory holds no instance, so repeated gets reuse a manager only if
   * this provider does.
   */
  private final Provider<DatabaseManager> databaseManagerProvider;

  public ListDaoProvider(DatabaseModule module, Provider<DatabaseManager> databaseManagerProvider) {
    this.module = module;
    this.databaseManagerProvider = databaseManagerProvider;
  }

  @Override
  public ListDao get() {
    return provideListDao(module, databaseManagerProvider.get());
  }

  public static ListDaoProvider create(DatabaseModule module,
      Provider<DatabaseManager> databaseManagerProvider) {
    return new ListDaoProvider(module, databaseManagerProvider);
  }

  /**
   * Shared by get and by any caller that already has a manager.
   */
  public static ListDao provideListDao(DatabaseModule instance, DatabaseManager manager) {
    return Preconditions.checkNotNull(instance.provideListDao(manager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
