/*
 * Supplies an ApiManager by pulling a Bus, a Gson and a SharedPreferencesManager from their
 * providers and passing them to InjectionModule.provideApiManager. This class keeps no instance of
 * its own, so each get() resolves all three providers and calls the module again.
 */
package com.fenrotro.cloudmusic.injector.module;

import com.google.gson.Gson;
import com.squareup.otto.Bus;
import com.fenrotro.cloudmusic.network.ApiManager;
import com.fenrotro.cloudmusic.utils.SharedPreferencesManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InjectionModule_ProvideApiManagerFactory implements Factory<ApiManager> {
  private final InjectionModule module;

  private final Provider<Bus> busProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<SharedPreferencesManager> sharedPreferencesManagerProvider;

  public InjectionModule_ProvideApiManagerFactory(
      InjectionModule module,
      Provider<Bus> busProvider,
      Provider<Gson> gsonProvider,
      Provider<SharedPreferencesManager> sharedPreferencesManagerProvider) {
    this.module = module;
    this.busProvider = busProvider;
    this.gsonProvider = gsonProvider;
    this.sharedPreferencesManagerProvider = sharedPreferencesManagerProvider;
  }

  @Override
  public ApiManager get() {
    // The providers are resolved in parameter order: bus, then gson, then preferences.
    ApiManager result = module.provideApiManager(busProvider.get(), gsonProvider.get(), sharedPreferencesManagerProvider.get());
    // provideApiManager is not marked @Nullable, so a null result fails here instead of reaching
    // an injection site.
    if (result == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return result;
  }

  /**
   * Static shortcut to the constructor that returns the Factory interface type.
   */
  public static Factory<ApiManager> create(
      InjectionModule module,
      Provider<Bus> busProvider,
      Provider<Gson> gsonProvider,
      Provider<SharedPreferencesManager> sharedPreferencesManagerProvider) {
    return new InjectionModule_ProvideApiManagerFactory(module, busProvider, gsonProvider, sharedPreferencesManagerProvider);
  }
}
