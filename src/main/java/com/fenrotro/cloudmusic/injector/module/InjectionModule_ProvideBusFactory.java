/*
 * Wraps InjectionModule.provideBus as a Factory<Bus>, calling the module on every get() and
 * throwing NullPointerException if it returns null. create() is a static shortcut to the
 * constructor.
 */
package com.fenrotro.cloudmusic.injector.module;

import com.squareup.otto.Bus;

import dagger.internal.Factory;

public final class InjectionModule_ProvideBusFactory implements Factory<Bus> {
  private final InjectionModule module;

  public InjectionModule_ProvideBusFactory(InjectionModule module) {
    this.module = module;
  }

  @Override
  public Bus get() {
    Bus result = module.provideBus();
    if (result == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return result;
  }

  public static Factory<Bus> create(InjectionModule module) {
    return new InjectionModule_ProvideBusFactory(module);
  }
}
