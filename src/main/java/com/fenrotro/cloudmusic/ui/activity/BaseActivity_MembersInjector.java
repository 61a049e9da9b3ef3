/*
 * Fills the injected fields of a BaseActivity. injectMembers first lets the AppCompatActivity
 * injector run, then takes one value from each provider for the API manager, the event bus and the
 * preferences. The static create method builds the same injector as the constructor.
 */
package com.fenrotro.cloudmusic.ui.activity;

import android.support.v7.app.AppCompatActivity;

import com.squareup.otto.Bus;
import com.fenrotro.cloudmusic.network.ApiManager;
import com.fenrotro.cloudmusic.utils.SharedPreferencesManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseActivity_MembersInjector implements MembersInjector<BaseActivity> {
  private final MembersInjector<AppCompatActivity> supertypeInjector;
  private final Provider<ApiManager> mApiManagerProvider;
  private final Provider<Bus> mBusProvider;
  private final Provider<SharedPreferencesManager> mSharedPreferencesManagerProvider;

  public BaseActivity_MembersInjector(
      MembersInjector<AppCompatActivity> supertypeInjector,
      Provider<ApiManager> mApiManagerProvider,
      Provider<Bus> mBusProvider,
      Provider<SharedPreferencesManager> mSharedPreferencesManagerProvider) {  
    this.supertypeInjector = supertypeInjector;
    this.mApiManagerProvider = mApiManagerProvider;
    this.mBusProvider = mBusProvider;
    this.mSharedPreferencesManagerProvider = mSharedPreferencesManagerProvider;
  }

  @Override
  public void injectMembers(BaseActivity instance) {  
    // A null instance is rejected before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    // Each injection calls get() again, so whether screens share one instance depends on how each
    // provider is scoped.
    instance.mApiManager = mApiManagerProvider.get();
    instance.mBus = mBusProvider.get();
    instance.mSharedPreferencesManager = mSharedPreferencesManagerProvider.get();
  }

  public static MembersInjector<BaseActivity> create(
      MembersInjector<AppCompatActivity> supertypeInjector,
      Provider<ApiManager> mApiManagerProvider,
      Provider<Bus> mBusProvider,
      Provider<SharedPreferencesManager> mSharedPreferencesManagerProvider) {  
      return new BaseActivity_MembersInjector(
      supertypeInjector, mApiManagerProvider, mBusProvider, mSharedPreferencesManagerProvider);
  }
}
