package com.lanbetix.formalmansuitframe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/** Test helpers: wait for the app's background work, and save a PNG of a screen to target/screens/. */
public final class Screens {

    /**
     * Only static helpers, so no instances are made.
     */
    private Screens() {
    }

    /** Runs the main looper until the activity starts another one, or fails after the timeout. */
    public static Intent waitForStartedActivity(Activity activity, long timeoutMillis) throws InterruptedException {
        // The deadline uses the wall clock because background threads run in real time. Each round
        // idles the looper so their posted results can run.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no activity started by " + activity.getClass().getSimpleName());
    }

    /** Lets background loads (images, tasks) finish and post their results. */
    public static void waitForImages() throws InterruptedException {
        // There is no early exit. 50 rounds give 5 s of looper time in about 1 s of real sleep.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * Starts the promo server (once per JVM) and runs the splash screen until it opens the home screen:
     * the promo data and config are stored and the reminder alarm is set. Returns the home intent.
     */
    public static Intent runSplash() throws Exception {
        appserver.AppServer.start();
        Activity splash = org.robolectric.Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        return waitForStartedActivity(splash, 20000);
    }

    public static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The screen must already be laid out, since a bitmap of size 0 can't be created.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // This path is relative to the working directory of the test run.
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
