/*
 * A fluent helper for starting an activity from either an Activity or a support Fragment. The call
 * order is from, then to, which creates the Intent, then any add calls for extras, then start or
 * startForResult. A fragment source builds the Intent with its host activity as the context but
 * launches through the fragment, so the fragment receives any result.
 */
package com.fenrotro.cloudmusic.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import java.io.Serializable;

public class ActivityTransitionHelper {

  public static IntentBuilder from(Activity sourceActivity) {
    return new IntentBuilder(sourceActivity);
  }

  public static IntentBuilder from(Fragment sourceFragment) {
    return new IntentBuilder(sourceFragment);
  }

  public static final class IntentParams {
  }

  public static class IntentBuilder {
    private Intent mIntent;
    private Activity mSourceActivity;
    private Fragment mSourceFragment;
    /**
     * Chooses which source field is used; only the matching one is set, and the other stays null.
     */
    private SourceType mSourceType;

    public IntentBuilder(Activity sourceActivity) {
      this.mSourceActivity = sourceActivity;
      mSourceType = SourceType.ACTIVITY;
    }

    public IntentBuilder(Fragment sourceFragment) {
      this.mSourceFragment = sourceFragment;
      mSourceType = SourceType.FRAGMENT;
    }

    /**
     * Must come before add or start, since mIntent is null until now; calling it again replaces
     * the Intent and drops extras added earlier.
     */
    public IntentBuilder to(Class destinationClass) {
      if (mSourceType == SourceType.ACTIVITY) {
        mIntent = new Intent(mSourceActivity, destinationClass);
      } else {
        // getActivity returns null for a detached fragment, so the fragment must be attached.
        mIntent = new Intent(mSourceFragment.getActivity(), destinationClass);
      }
      return this;
    }

    public void start() {
      if (mSourceType == SourceType.ACTIVITY) {
        mSourceActivity.startActivity(mIntent);
      } else {
        mSourceFragment.startActivity(mIntent);
      }
    }

    public void startForResult(int requestCode) {
      if (mSourceType == SourceType.ACTIVITY) {
        mSourceActivity.startActivityForResult(mIntent, requestCode);
      } else {
        mSourceFragment.startActivityForResult(mIntent, requestCode);
      }
    }

    public IntentBuilder add(String key, String value) {
      mIntent.putExtra(key, value);
      return this;
    }

    public IntentBuilder add(String key, int value) {
      mIntent.putExtra(key, value);
      return this;
    }

    public IntentBuilder add(String key, Serializable object) {
      mIntent.putExtra(key, object);
      return this;
    }

    /**
     * Overload choice follows the static type: a String argument picks the String version, and a
     * type that is both Serializable and Parcelable needs a cast.
     */
    public IntentBuilder add(String key, Parcelable value) {
      mIntent.putExtra(key, value);
      return this;
    }

    public enum SourceType {
      ACTIVITY,
      FRAGMENT
    }
  }

}
