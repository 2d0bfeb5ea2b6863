/*
 * The test drives the Choreographer by hand. It pauses it with a 40 ms frame delay and moves the
 * main looper 40 ms at a time, so the never-ending confetti animator gets one frame per step. It
 * checks progress by drawing the ConfettiView into a bitmap and counting opaque pixels and the
 * lowest drawn row. Particles must appear after a second, and after another second there must be
 * more of them and they must reach lower rows.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.FrameLayout;

import com.lanbetix.formalmansuitframe.R;
import com.lanbetix.formalmansuitframe.SplashScreenActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/** ConfettiBuilder.launch(parent, drawables).animate(): particles made from the drawables fall over the parent. */
@RunWith(RobolectricTestRunner.class)
public class ConfettiTest {

    /** Lets the clock run frame by frame (the animator never ends, so frames can't all run at once). */
    private static void runFrames(int millis) {
        // Steps of 40 ms, rounded up. For 1000 ms, t = 0, 40, …, 960 gives 25 frames. For 40 ms it
        // gives one frame.
        for (int t = 0; t < millis; t += 40) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        }
    }

    /** Draws the confetti view and returns {number of drawn pixels, lowest drawn row}. */
    private static int[] drawn(ConfettiView view) {
        // The view must already be laid out; a zero width or height makes createBitmap throw.
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        int count = 0;
        int lowest = -1;
        for (int y = 0; y < shot.getHeight(); y++) {
            for (int x = 0; x < shot.getWidth(); x++) {
                // The unsigned shift leaves the alpha byte (0–255); any non-zero alpha counts as
                // drawn.
                if ((shot.getPixel(x, y) >>> 24) != 0) {
                    count++;
                    // Rows are scanned top down, so the last hit is the largest y, the lowest on
                    // screen. The value stays -1 when nothing is drawn.
                    lowest = y;
                }
            }
        }
        return new int[] {count, lowest};
    }

    @Test
    public void particlesAreEmittedAndFallOverTheParent() {
        // the splash keeps the app context the drawables are loaded through
        SplashScreenActivity.appContext = RuntimeEnvironment.getApplication();
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(40));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        // One frame lays out the parent, so it has a width before the confetti view copies it.
        runFrames(40);

        ConfettiBuilder.launch(parent, new int[] {R.drawable.gift_small_1, R.drawable.gift_small_2}).animate();
        runFrames(40);
        // The launch adds exactly one ConfettiView, as wide as the parent, with nothing drawn yet.
        assertEquals(1, parent.getChildCount());
        ConfettiView view = (ConfettiView) parent.getChildAt(0);
        assertEquals(parent.getWidth(), view.getWidth());
        assertEquals(0, drawn(view)[0]);

        runFrames(1000);
        int[] early = drawn(view);
        assertTrue("particles drawn", early[0] > 0);

        runFrames(1000);
        int[] later = drawn(view);
        assertTrue("more particles", later[0] > early[0]);
        // A larger lowest row means the particles moved down between the two shots.
        assertTrue("particles fall", later[1] > early[1]);
    }
}
