/*
 * Base for the Robolectric tests, giving each test a reset app state and helpers that start
 * screens, lay them out at a fixed 1080 by 1920 size, follow the intents they start, tap rows and
 * save songs. Helpers that look up rows lay the screen out first so the list has bound its view
 * holders.
 */
package com.fenrotro.cloudmusic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.box.androidsdk.content.auth.BoxAuthentication;
import com.fenrotro.cloudmusic.database.DBManager;
import com.fenrotro.cloudmusic.network.model.onedrive.ResponseDeltaOneDrive;
import com.fenrotro.cloudmusic.utils.AdUtilities;
import com.fenrotro.cloudmusic.utils.AppManager;
import com.fenrotro.cloudmusic.utils.MessageConstants;
import com.google.gson.Gson;
import com.microsoft.services.msa.LiveAuthClient;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each test starts the app as a fresh process would: the singletons' state cleared, the signed-in
 * clouds signed out, and the player given media info as the host's part.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Runs before every test in the subclasses.
     */
    @Before
    public void freshProcess() throws Exception {
        Host.givePlayerMediaInfo();
        // AppManager and AdUtilities keep their state in single instances that outlive a single
        // test, so their fields are reset here.
        clear(AppManager.getInstance());
        clear(AdUtilities.getInstance());
        new LiveAuthClient(RuntimeEnvironment.getApplication(), "").logout(null);
        BoxAuthentication.getInstance().logoutAllUsers(RuntimeEnvironment.getApplication());
    }

    /** Gives a singleton the instance fields of a newly made one. */
    private static void clear(Object singleton) throws Exception {
        // Needs a no-argument constructor; a private one also works, since setAccessible opens it.
        Constructor<?> constructor = singleton.getClass().getDeclaredConstructor();
        constructor.setAccessible(true);
        Object fresh = constructor.newInstance();
        for (Field field : singleton.getClass().getDeclaredFields()) {
            // Static fields are skipped, so the singleton reference stays the same object while
            // its instance fields take the fresh object's values.
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                field.set(singleton, field.get(fresh));
            }
        }
    }

    protected static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        // setup takes the activity through create, start and resume; layout then gives its views
        // sizes so rows and positions can be read.
        T activity = Robolectric.buildActivity(activityClass, intent).setup().visible().get();
        layout(activity);
        return activity;
    }

    protected static <T extends Activity> T start(Class<T> activityClass) {
        return start(activityClass, new Intent(RuntimeEnvironment.getApplication(), activityClass));
    }

    /** Starts the activity that activity asked for last. */
    protected static Activity follow(Activity activity) throws Exception {
        // Requires that the activity has started something, because the intent's component is read
        // without a null check.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> next = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return start(next, intent);
    }

    /** Waits until activity starts the screen, passing over the other intents it started. */
    protected static Intent waitForStarted(Activity activity, Class<? extends Activity> screen) throws Exception {
        // An array holds the match because the lambda cannot assign a local variable.
        Intent[] found = new Intent[1];
        // Each pass takes started intents off the queue until one names the screen. Intents before
        // the match are dropped, and any after it stay for the next call.
        Host.waitFor(() -> {
            Intent intent;
            while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    protected static Class<?> nextStarted(Activity activity) throws Exception {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Null when the activity has started nothing since the last read.
        return intent == null ? null : Class.forName(intent.getComponent().getClassName());
    }

    protected static void layout(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
    }

    protected static RecyclerView list(Activity activity) {
        layout(activity);
        return (RecyclerView) activity.findViewById(R.id.recyclerView);
    }

    protected static View row(Activity activity, int position) {
        // The row must be on screen after layout, because findViewHolderForAdapterPosition gives
        // null otherwise.
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    protected static void tapRow(Activity activity, int position) {
        row(activity, position).performClick();
        layout(activity);
    }

    /** A tap at the right end of a row: where a swiped row shows its first underlay button. */
    protected static void tapRightEnd(Activity activity, int position) {
        View row = row(activity, position);
        RecyclerView list = list(activity);
        // A point 20 px in from the right edge, at mid-height, lies in buttonRect's rightmost
        // slot, which holds the last button given.
        float x = row.getRight() - 20;
        float y = row.getTop() + row.getHeight() / 2f;
        // A down and then an up at the same point, 10 ms apart, as the list's touch interceptor
        // expects for a button press.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Saves a OneDrive song as the OneDrive list's Add does, artist and album from its tags. */
    protected static void saveSong(String id, String name, String artist, String album, int increment) {
        // A null artist or album is written as JSON null rather than as a quoted string.
        String json = "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"file\":{\"mimeType\":\"audio/mpeg\"},"
                + "\"@content.downloadUrl\":\"https://media.invalid/" + id + "\",\"audio\":{\"artist\":"
                + (artist == null ? "null" : "\"" + artist + "\"") + ",\"album\":"
                + (album == null ? "null" : "\"" + album + "\"") + "}}";
        DBManager.saveOneDriveFilesFromCloud(new Gson().fromJson(json, ResponseDeltaOneDrive.OneDriveDeltaData.class), MessageConstants.TYPE_ONE_DRIVE, increment);
    }
}
