/*
 * Dagger factory for NetworkCallManager. On each get it resolves three providers, the
 * Retrofit.Builder, the Application and AppPreferences, in that order, and passes the results to
 * AppModule.provideNetworkCallManager, which casts the application to ApplicationManager. A null
 * from the module becomes a NullPointerException carrying the message shown. The factory keeps no
 * built manager between calls.
 */
package com.pelnerel.elearning.util.di.module;

import android.app.Application;

import com.pelnerel.elearning.network.NetworkCallManager;
import com.pelnerel.elearning.util.data.AppPreferences;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import retrofit2.Retrofit;

public final class NetworkCallManagerProvider implements Factory<NetworkCallManager> {
  private final AppModule module;

  /**
   * Supplies the builder whose base URL and HTTP client the manager receives.
   */
  private final Provider<Retrofit.Builder> retrofitProvider;

  /**
   * Must yield an ApplicationManager, or the module's cast throws ClassCastException.
   */
  private final Provider<Application> applicationProvider;

  private final Provider<AppPreferences> appPreferencesProvider;

  public NetworkCallManagerProvider(AppModule module, Provider<Retrofit.Builder> retrofitProvider,
      Provider<Application> applicationProvider,
      Provider<AppPreferences> appPreferencesProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
    this.applicationProvider = applicationProvider;
    this.appPreferencesProvider = appPreferencesProvider;
  }

  @Override
  public NetworkCallManager get() {
    return provideNetworkCallManager(module, retrofitProvider.get(), applicationProvider.get(), appPreferencesProvider.get());
  }

  public static NetworkCallManagerProvider create(AppModule module,
      Provider<Retrofit.Builder> retrofitProvider,
      Provider<Application> applicationProvider,
      Provider<AppPreferences> appPreferencesProvider) {
    return new NetworkCallManagerProvider(module, retrofitProvider, applicationProvider, appPreferencesProvider);
  }

  public static NetworkCallManager provideNetworkCallManager(AppModule instance,
      Retrofit.Builder retrofit, Application application, AppPreferences appPreferences) {
    return Preconditions.checkNotNull(instance.provideNetworkCallManager(retrofit, application, appPreferences), "Cannot return null from a non-@Nullable @Provides method");
  }
}
