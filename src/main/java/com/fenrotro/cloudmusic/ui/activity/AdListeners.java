/*
 * Callback contract with two notifications: an ad was cancelled, or an ad failed.
 */
package com.fenrotro.cloudmusic.ui.activity;

public interface AdListeners {
    void didAdCancel();
    void didAdFailed();
}
