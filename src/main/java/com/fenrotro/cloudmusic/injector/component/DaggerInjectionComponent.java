/*
 * Implements InjectionComponent by turning InjectionModule factories into providers and using them
 * to fill BaseActivity's injected members. A Builder must be given a module before build; the
 * constructor then runs initialize once, which creates each provider in dependency order. inject
 * hands an activity to the members injector that initialize builds last.
 */
package com.fenrotro.cloudmusic.injector.component;

import android.support.v7.app.AppCompatActivity;

import com.google.gson.Gson;
import com.squareup.otto.Bus;
import com.fenrotro.cloudmusic.injector.module.InjectionModule;
import com.fenrotro.cloudmusic.injector.module.InjectionModule_ProvideApiManagerFactory;
import com.fenrotro.cloudmusic.injector.module.InjectionModule_ProvideBusFactory;
import com.fenrotro.cloudmusic.injector.module.InjectionModule_ProvideGsonFactory;
import com.fenrotro.cloudmusic.injector.module.InjectionModule_ProvideSharedPreferencesManagerFactory;
import com.fenrotro.cloudmusic.network.ApiManager;
import com.fenrotro.cloudmusic.ui.activity.BaseActivity;
import com.fenrotro.cloudmusic.ui.activity.BaseActivity_MembersInjector;
import com.fenrotro.cloudmusic.utils.SharedPreferencesManager;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

public final class DaggerInjectionComponent implements InjectionComponent {
  private MembersInjector<BaseActivity> baseActivityMembersInjector;

  private Provider<Bus> provideBusProvider;

  private Provider<Gson> provideGsonProvider;

  private Provider<SharedPreferencesManager> provideSharedPreferencesManagerProvider;

  private Provider<ApiManager> provideApiManagerProvider;

  private DaggerInjectionComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {

    // ScopedProvider caches the first value it obtains, so each of these services is created once
    // per component and shared by every later injection.
    this.provideBusProvider =
        ScopedProvider.create(InjectionModule_ProvideBusFactory.create(builder.injectionModule));

    this.provideGsonProvider =
        ScopedProvider.create(InjectionModule_ProvideGsonFactory.create(builder.injectionModule));

    this.provideSharedPreferencesManagerProvider =
        ScopedProvider.create(
            InjectionModule_ProvideSharedPreferencesManagerFactory.create(
                builder.injectionModule));

    // The ApiManager factory takes the Bus, Gson and SharedPreferencesManager providers, so those
    // three must be assigned above this line or it would receive null providers.
    this.provideApiManagerProvider =
        ScopedProvider.create(
            InjectionModule_ProvideApiManagerFactory.create(
                builder.injectionModule,
                provideBusProvider,
                provideGsonProvider,
                provideSharedPreferencesManagerProvider));

    // Built last because it needs the ApiManager, Bus and SharedPreferencesManager providers; the
    // no-op injector stands in for the AppCompatActivity superclass, which has no members to
    // inject.
    this.baseActivityMembersInjector =
        BaseActivity_MembersInjector.create(
            MembersInjectors.<AppCompatActivity>noOp(),
            provideApiManagerProvider,
            provideBusProvider,
            provideSharedPreferencesManagerProvider);
  }

  @Override
  public void inject(BaseActivity activity) {
    baseActivityMembersInjector.injectMembers(activity);
  }

  public static final class Builder {
    private InjectionModule injectionModule;

    private Builder() {}

    public InjectionComponent build() {
      // Failing here keeps initialize from passing a null module to every factory.
      if (injectionModule == null) {
        throw new IllegalStateException("injectionModule must be set");
      }
      return new DaggerInjectionComponent(this);
    }

    public Builder injectionModule(InjectionModule injectionModule) {
      if (injectionModule == null) {
        throw new NullPointerException("injectionModule");
      }
      this.injectionModule = injectionModule;
      return this;
    }
  }
}
