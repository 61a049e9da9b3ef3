package com.fenrotro.cloudmusic;

import android.app.Application;

import com.fenrotro.cloudmusic.injector.component.DaggerInjectionComponent;
import com.fenrotro.cloudmusic.injector.component.InjectionComponent;
import com.fenrotro.cloudmusic.injector.module.InjectionModule;

import io.realm.Realm;

import org.solovyev.android.checkout.Billing;

/**
 * The app's process-wide objects: the Dagger component every screen is injected from, the
 * in-app billing connection and the Realm store.
 */
public class CloudJukeApplication extends Application {

    private static CloudJukeApplication sInstance;

    private InjectionComponent mInjectionComponent;

    private final Billing mBilling = new Billing(this, new Billing.DefaultConfiguration() {
        @Override
        public String getPublicKey() {
            // Update the Play Console licence key here
            return "YOUR_PLAY_BILLING_PUBLIC_KEY";
        }
    });

    public static CloudJukeApplication get() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        Realm.init(this);
        mInjectionComponent = DaggerInjectionComponent.builder()
                .injectionModule(new InjectionModule(this))
                .build();
    }

    public InjectionComponent getInjectionComponent() {
        return mInjectionComponent;
    }

    public Billing getBilling() {
        return mBilling;
    }
}
