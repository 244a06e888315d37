/*
 * Builds AppPreferences for Dagger from a Provider of SharedPreferences.
 */
package com.pelnerel.elearning.util.data;

import android.content.SharedPreferences;

import javax.inject.Provider;

import dagger.internal.Factory;

/**
 * Dagger factory creating AppPreferences from the provided SharedPreferences.
 */
public final class AppPreferencesFactory implements Factory<AppPreferences> {
    private final Provider<SharedPreferences> preferencesProvider;

    public AppPreferencesFactory(Provider<SharedPreferences> preferencesProvider) {
        this.preferencesProvider = preferencesProvider;
    }

    /**
     * Each call builds a new AppPreferences from whatever the provider returns at that moment.
     */
    @Override
    public AppPreferences get() {
        return new AppPreferences(preferencesProvider.get());
    }

    /**
     * Static helper equivalent to calling the constructor.
     */
    public static AppPreferencesFactory create(Provider<SharedPreferences> preferencesProvider) {
        return new AppPreferencesFactory(preferencesProvider);
    }
}
