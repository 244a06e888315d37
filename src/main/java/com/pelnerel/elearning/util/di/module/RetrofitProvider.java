/*
 * Dagger factory that returns AppModule.provideRetrofit's builder on each get; since that method
 * builds a new OkHttp client and builder per call, each get yields a fresh builder, and a null
 * becomes NullPointerException.
 */
package com.pelnerel.elearning.util.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import retrofit2.Retrofit;

public final class RetrofitProvider implements Factory<Retrofit.Builder> {
  private final AppModule module;

  public RetrofitProvider(AppModule module) {
    this.module = module;
  }

  @Override
  public Retrofit.Builder get() {
    return provideRetrofit(module);
  }

  public static RetrofitProvider create(AppModule module) {
    return new RetrofitProvider(module);
  }

  public static Retrofit.Builder provideRetrofit(AppModule instance) {
    return Preconditions.checkNotNull(instance.provideRetrofit(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
