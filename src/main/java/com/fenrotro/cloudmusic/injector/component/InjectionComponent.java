/*
 * Declares the singleton-scoped Dagger component, built from InjectionModule, that injects
 * dependencies into a BaseActivity.
 */
package com.fenrotro.cloudmusic.injector.component;

import com.fenrotro.cloudmusic.injector.module.InjectionModule;
import com.fenrotro.cloudmusic.ui.activity.BaseActivity;

import dagger.Component;

import javax.inject.Singleton;

@Singleton @Component(modules = InjectionModule.class) public interface InjectionComponent {
    void inject(BaseActivity activity);
}
