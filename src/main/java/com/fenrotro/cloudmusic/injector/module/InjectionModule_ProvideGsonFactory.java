/*
 * Wraps InjectionModule.provideGson as a Factory<Gson>, calling the module on every get() and
 * throwing NullPointerException if it returns null. create() is a static shortcut to the
 * constructor.
 */
package com.fenrotro.cloudmusic.injector.module;

import com.google.gson.Gson;

import dagger.internal.Factory;

public final class InjectionModule_ProvideGsonFactory implements Factory<Gson> {
  private final InjectionModule module;

  public InjectionModule_ProvideGsonFactory(InjectionModule module) {
    this.module = module;
  }

  @Override
  public Gson get() {
    Gson result = module.provideGson();
    if (result == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return result;
  }

  public static Factory<Gson> create(InjectionModule module) {
    return new InjectionModule_ProvideGsonFactory(module);
  }
}
