/*
 * Dagger factory for SharedPreferences: each get asks AppModule.provideSharedPreferences for the
 * application's default preference file and throws NullPointerException if the module returns
 * null.
 */
package com.pelnerel.elearning.util.di.module;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SharedPreferencesProvider implements Factory<SharedPreferences> {
  private final AppModule module;

  public SharedPreferencesProvider(AppModule module) {
    this.module = module;
  }

  @Override
  public SharedPreferences get() {
    return provideSharedPreferences(module);
  }

  public static SharedPreferencesProvider create(AppModule module) {
    return new SharedPreferencesProvider(module);
  }

  /**
   * Static form shared by get and by callers that already hold the module.
   */
  public static SharedPreferences provideSharedPreferences(AppModule instance) {
    return Preconditions.checkNotNull(instance.provideSharedPreferences(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
