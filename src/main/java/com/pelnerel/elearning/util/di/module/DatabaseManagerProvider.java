/*
 * Exposes the DatabaseManager held by DatabaseModule as a Factory. Every get reads it from the
 * module again, and it throws NullPointerException with the message below when the module returns
 * null. AppComponent does not wrap this factory, so each dependent calls it directly.
 */
package com.pelnerel.elearning.util.di.module;

import com.pelnerel.elearning.util.data.DatabaseManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory for the DatabaseManager that DatabaseModule opened in its constructor.
 */
public final class DatabaseManagerProvider implements Factory<DatabaseManager> {
  private final DatabaseModule module;

  public DatabaseManagerProvider(DatabaseModule module) {
    this.module = module;
  }

  @Override
  public DatabaseManager get() {
    return provideDatabaseManager(module);
  }

  /**
   * Same as the constructor; kept as the static entry AppComponent calls.
   */
  public static DatabaseManagerProvider create(DatabaseModule module) {
    return new DatabaseManagerProvider(module);
  }

  public static DatabaseManager provideDatabaseManager(DatabaseModule instance) {
    // getDatabaseManager is package-private, so this factory lives in the module's package.
    return Preconditions.checkNotNull(instance.getDatabaseManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
