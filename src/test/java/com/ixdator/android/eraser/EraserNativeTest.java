package com.ixdator.android.eraser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The two routines of library "eraser", called as FloodFillTask and runWaterShed call them. */
@RunWith(RobolectricTestRunner.class)
public class EraserNativeTest {

    /**
     * Never started; only its native routines are called.
     */
    final EraserActivity activity = new EraserActivity();

    boolean waterShed(int[] img, int[] marker, int width, int height) throws Exception {
        // Reflection, since this method is not visible to the test.
        Method m = EraserActivity.class.getDeclaredMethod("nativeWaterShed", int[].class, int[].class, int.class, int.class);
        m.setAccessible(true);
        return (Boolean) m.invoke(activity, img, marker, width, height);
    }

    @Test
    public void fillClearsConnectedPixelsWithinToleranceOfTheSeed() {
        // Threshold 20 allows 20 * 255 / 100 = 51 per channel. Row 0: seed, 51 off, 52 off.
        // Row 1: in tolerance, but reached only past a transparent pixel or diagonally.
        int seed = Color.rgb(100, 100, 100);
        int[] pixels = {
            seed, Color.rgb(151, 100, 100), Color.rgb(100, 48, 100), seed,
            seed, 0, seed, Color.rgb(100, 100, 149),
        };
        // Seed at index 0; matching pixels become 0 in place.
        activity.nativeFloodFill(pixels, 4, 2, 0, 20);
        assertArrayEquals(new int[] {
            0, 0, Color.rgb(100, 48, 100), seed,
            0, 0, seed, Color.rgb(100, 100, 149),
        }, pixels);

        // Threshold 0 clears only the exact seed colour; seed + 1 is one higher in blue.
        int[] exact = {seed, seed + 1};
        activity.nativeFloodFill(exact, 2, 1, 1, 0);
        assertArrayEquals(new int[] {seed, 0}, exact);
    }

    @Test
    public void waterShedSplitsAtTheColourEdgeBetweenKeepAndRemoveMarks() throws Exception {
        int w = 12, h = 6;
        int[] img = new int[w * h];
        int[] marker = new int[w * h];
        for (int i = 0; i < img.length; i++) {
            int x = i % w;
            // two regions with a little shading each; the edge lies between x 4 and 5
            img[i] = x < 5 ? Color.rgb(200, 30 + 3 * x, 30) : Color.rgb(30, 60 + 2 * x, 200);
        }
        // A transparent corner pixel, which must stay 0.
        img[w * h - 1] = 0;
        // Red marks pixels to remove, blue marks pixels to keep.
        marker[2 * w + 1] = Color.RED;
        marker[3 * w + 10] = Color.BLUE;
        int[] original = img.clone();
        assertTrue(waterShed(img, marker, w, h));
        for (int i = 0; i < img.length; i++) {
            // The left region clears up to the edge; the right region, transparent corner
            // included, is untouched.
            assertEquals(i % w < 5 ? 0 : original[i], img[i]);
        }

        // Keep marks only, or a remove mark only on a transparent pixel: false, image unchanged.
        img = original.clone();
        // With the remove mark gone, only keep marks are left.
        marker[2 * w + 1] = 0;
        assertFalse(waterShed(img, marker, w, h));
        // A remove mark on the transparent corner alone also fails.
        marker[w * h - 1] = Color.RED;
        assertFalse(waterShed(img, marker, w, h));
        assertArrayEquals(original, img);
    }
}
