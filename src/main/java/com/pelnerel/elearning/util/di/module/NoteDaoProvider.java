/*
 * Dagger factory for NoteDao that, on each get, resolves the DatabaseManager provider and returns
 * DatabaseModule.provideNoteDao for it, throwing NullPointerException instead of returning null.
 */
package com.pelnerel.elearning.util.di.module;

import com.pelnerel.elearning.util.dao.NoteDao;
import com.pelnerel.elearning.util.data.DatabaseManager;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NoteDaoProvider implements Factory<NoteDao> {
  private final DatabaseModule module;

  /**
   * Called each time get runs; nothing is cached in this factory.
   */
  private final Provider<DatabaseManager> databaseManagerProvider;

  public NoteDaoProvider(DatabaseModule module, Provider<DatabaseManager> databaseManagerProvider) {
    this.module = module;
    this.databaseManagerProvider = databaseManagerProvider;
  }

  @Override
  public NoteDao get() {
    return provideNoteDao(module, databaseManagerProvider.get());
  }

  public static NoteDaoProvider create(DatabaseModule module,
      Provider<DatabaseManager> databaseManagerProvider) {
    return new NoteDaoProvider(module, databaseManagerProvider);
  }

  /**
   * Static entry that skips the provider when a manager is already available; both paths share the
   * null check.
   */
  public static NoteDao provideNoteDao(DatabaseModule instance, DatabaseManager manager) {
    return Preconditions.checkNotNull(instance.provideNoteDao(manager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
