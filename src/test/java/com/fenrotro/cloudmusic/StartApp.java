/*
 * Starts the cloud server under Robolectric and launches the app the way a device launcher would.
 * The launcher activity is looked up from this package's manifest, built through setup and
 * visible, and laid out at 1080 by 1920; the test then prints the visible texts and saves a PNG of
 * the drawn window.
 */
package com.fenrotro.cloudmusic;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;


import cloudserver.CloudServer;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Robolectric hosts it: the cloud server stand-in, then the activity the
 * manifest names as MAIN/LAUNCHER. Prints what the screen shows and writes target/start.png.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        CloudServer server = Host.startCloudServer(100);
        Host.givePlayerMediaInfo();
        // setPackage limits resolution to this application, so a launcher activity from another
        // installed package can never be chosen.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // resolveActivity returns null when the manifest declares no MAIN/LAUNCHER activity, and
        // the next line then fails with a NullPointerException.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        // The launch intent is handed over so the activity sees the same action and category as a
        // launcher start; setup drives it to resumed and visible attaches its window.
        Activity activity = Robolectric.buildActivity(activityClass, launch).setup().visible().get();

        View screen = activity.getWindow().getDecorView();
        // EXACTLY specs fix the decor view at 1080 by 1920 whatever display is emulated, so the
        // text dump and the bitmap below cover the same area.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        System.out.println("Started " + activityClass.getName() + " with the cloud server at " + server.url());
        System.out.println("The screen shows: " + Host.texts(screen));
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // The class's NATIVE graphics mode is what makes this draw real pixels into the bitmap.
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and opening the stream fails if target
        // does not exist; PNG is lossless, so the quality of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
        server.stop();
    }
}
