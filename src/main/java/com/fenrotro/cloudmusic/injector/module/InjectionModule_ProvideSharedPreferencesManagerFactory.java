/*
 * Wraps InjectionModule.provideSharedPreferencesManager as a Factory, calling the module on every
 * get() and throwing NullPointerException if it returns null. create() is a static shortcut to the
 * constructor.
 */
package com.fenrotro.cloudmusic.injector.module;

import com.fenrotro.cloudmusic.utils.SharedPreferencesManager;

import dagger.internal.Factory;

public final class InjectionModule_ProvideSharedPreferencesManagerFactory implements Factory<SharedPreferencesManager> {
  private final InjectionModule module;

  public InjectionModule_ProvideSharedPreferencesManagerFactory(InjectionModule module) {
    this.module = module;
  }

  @Override
  public SharedPreferencesManager get() {
    // Each call builds a new manager from the application context; single-instance behaviour
    // depends on whoever caches this factory's result.
    SharedPreferencesManager result = module.provideSharedPreferencesManager();
    if (result == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return result;
  }

  public static Factory<SharedPreferencesManager> create(InjectionModule module) {
    return new InjectionModule_ProvideSharedPreferencesManagerFactory(module);
  }
}
