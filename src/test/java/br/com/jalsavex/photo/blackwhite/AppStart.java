/*
 * Drives one launch of the app under Robolectric. It asks the package manager for the launcher
 * intent and builds that activity. It then lets three seconds of main-looper time pass and builds
 * the activity the first one started. open resolves the activity class from the intent's component
 * name, runs it through setup, drains the main looper, and draws the window's decor view into a
 * PNG named after the screen.
 */
package br.com.jalsavex.photo.blackwhite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The start (README): Robolectric as the phone. It sends the launcher intent, follows each
 * activity the app starts, and writes a PNG of each screen to target/screens.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.registerStandIns();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = open(intent, "splash");
        // The looper clock moves on three seconds, so delayed work queued by the splash runs
        // before its next started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        open(shadowOf(splash).getNextStartedActivity(), "main");
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent, String screen) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Draining the looper first lets work posted during setup appear in the drawing.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screens/" + screen + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Start reached " + type.getSimpleName() + ", screen written to " + png);
        return activity;
    }
}
