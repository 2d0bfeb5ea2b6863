/*
 * Tests the feather screen under Robolectric. Each test first writes a fixed 40x20 cut-out into
 * the file store under the name the screen loads, then builds the activity and drives it with
 * clicks or by setting its tool field and calling prepareFeather directly. A tool's result is read
 * only after the helper has pumped the main looper until the progress dialog exists and has
 * closed. Pixels are compared either exactly against a fresh cut-out or by alpha along row 10,
 * which crosses the edge between the opaque columns 0..19 and the transparent columns 20..39.
 */
package com.ixdator.android.eraser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;

import com.lanbetix.formalmansuitframe.R;
import com.lanbetix.formalmansuitframe.SaveActivity;
import com.lanbetix.formalmansuitframe.Screens;

import java.io.File;
import java.time.Duration;

import mediastore.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.SaveToGalleryTask;
import unnamed.FileStore;

@RunWith(RobolectricTestRunner.class)
public class FeatherActivityTest {

    /**
     * Opaque red fills the kept area. GLASS at alpha 77 sits at (5, 5), seven columns inside the
     * widest band (12 columns, x 8..19), so it must come out of every tool unchanged.
     */
    private static final int RED = Color.rgb(200, 10, 30);
    private static final int GLASS = Color.argb(77, 10, 200, 30);

    /** 40x20 cut-out: columns 0..19 opaque red with one half-transparent pixel at (5, 5), the rest erased. */
    private static Bitmap cutOut() {
        // A fresh bitmap on each call gives tests an untouched reference even after the screen has
        // modified the one it loaded.
        Bitmap b = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        // Columns 20..39 stay at alpha 0, which makes them the erased side of the edge that
        // feathering reacts to.
        b.eraseColor(Color.TRANSPARENT);
        for (int y = 0; y < 20; y++) {
            for (int x = 0; x < 20; x++) {
                b.setPixel(x, y, RED);
            }
        }
        b.setPixel(5, 5, GLASS);
        return b;
    }

    /** Stores the cut-out as the eraser's done (SaveAndOpenFeatherTask) does and opens the feather screen. */
    private static FeatherActivity start() {
        Context c = RuntimeEnvironment.getApplication();
        // Deleting first means a file left by an earlier test can never be loaded. Asserting the
        // save makes a failed write stop the test here rather than surface later as wrong pixels.
        FileStore.deleteFile(c, "erased.bitmapbytes");
        assertTrue(FileStore.saveBytes(c, "erased.bitmapbytes", FileStore.bitmapToBytes(cutOut())));
        // visible() attaches the window, so the views are laid out and performClick reaches their
        // handlers.
        return Robolectric.buildActivity(FeatherActivity.class).setup().visible().get();
    }

    private static void assertSamePixels(Bitmap expected, Bitmap actual) {
        for (int y = 0; y < expected.getHeight(); y++) {
            for (int x = 0; x < expected.getWidth(); x++) {
                // The "x,y" message names the first pixel that differs.
                assertEquals(x + "," + y, expected.getPixel(x, y), actual.getPixel(x, y));
            }
        }
    }

    private static void clickTool(FeatherActivity a, int id) throws Exception {
        a.findViewById(id).performClick();
        // This stops once the dialog has been created and is no longer showing, or after 200
        // rounds of 20 ms (about 4 s). A timeout is then reported by the caller's own assertions.
        // Each round sleeps so that work off the main thread can progress, then idles the looper
        // so that posted results run.
        for (int i = 0; i < 200 && (a.progressDialog == null || a.progressDialog.isShowing()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void loadFadesInThenBackAndSaveBecomeClickable() {
        FeatherActivity a = start();
        // One second of looper time lets the fade-in reach alpha 1 before the buttons are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSamePixels(cutOut(), a.featherView.getBitmap());
        assertEquals(1f, a.featherView.getAlpha(), 0f);
        assertTrue(a.findViewById(R.id.featherBackButton).isClickable());
        assertTrue(a.findViewById(R.id.featherSaveButton).isClickable());
        // Tool 0 is selected after loading. In featherRule it leaves every pixel as it was, which
        // matches the unchanged bitmap compared above.
        assertTrue(a.findViewById(R.id.featherTool0).isSelected());
    }

    @Test
    public void toolFeathersShownImageAndToggleShowsOriginal() throws Exception {
        FeatherActivity a = start();
        clickTool(a, R.id.featherTool3);
        assertTrue(a.findViewById(R.id.featherTool3).isSelected());
        assertFalse(a.findViewById(R.id.featherTool0).isSelected());
        assertSame(a.bitmap, a.featherView.getBitmap());
        // Tool 3 feathers 12 columns, so (19, 10), the last opaque column before the erased side,
        // drops below alpha 40 out of 255.
        assertTrue(Color.alpha(a.featherView.getBitmap().getPixel(19, 10)) < 40);

        a.findViewById(R.id.featherToggleButton).performClick();
        assertTrue(a.findViewById(R.id.featherToggleButton).isSelected());
        // The toggle shows the unmodified cut-out. A second click puts back the very same
        // feathered bitmap object, not a copy.
        assertSamePixels(cutOut(), a.featherView.getBitmap());
        a.findViewById(R.id.featherToggleButton).performClick();
        assertSame(a.bitmap, a.featherView.getBitmap());
    }

    @Test
    public void helpOpensFeatherPageAndBackFinishes() {
        FeatherActivity a = start();
        a.findViewById(R.id.featherHelpButton).performClick();
        Intent help = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("feather", help.getData().getLastPathSegment());
        assertFalse(a.isFinishing());
        a.findViewById(R.id.featherBackButton).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void saveWritesFeatheredPngRegistersItAndOpensSaveActivity() throws Exception {
        // This registers the test's media-store provider under the "media" authority, so the row
        // inserted on save can be queried below.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        FeatherActivity a = start();
        clickTool(a, R.id.featherTool1);
        a.findViewById(R.id.featherSaveButton).performClick();
        // The next screen is not started at once, so the helper waits up to 10000 ms for it.
        Intent next = Screens.waitForStartedActivity(a, 10000);

        assertEquals(SaveActivity.class.getName(), next.getComponent().getClassName());
        // The intent data is a plain file path, not a content URI, so toString gives a usable
        // path.
        File file = new File(next.getData().toString());
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                a.getString(R.string.app_name)), file.getParentFile());
        assertTrue(file.getName().matches("\\d{13}\\.png"));
        assertEquals(file.getName(), SaveToGalleryTask.lastSavedName);
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        // Columns 15..24 span tool 1's three-column band (17..19) on both sides. Matching alpha
        // there shows that the PNG keeps the computed transparency exactly.
        for (int x = 15; x < 25; x++) {
            assertEquals(Color.alpha(a.bitmap.getPixel(x, 10)), Color.alpha(saved.getPixel(x, 10)));
        }
        assertTrue(a.isFinishing());
        // One save counts as one rating event in the default shared preferences.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(a).getInt("KEY_OF_RATING_EVENT_COUNT", 0));

        ContentResolver cr = a.getContentResolver();
        // The test reads column 0 as the row id and column 1 as the file name.
        try (Cursor row = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(file.getName(), row.getString(1));
            assertEquals("image/png", cr.getType(ContentUris.withAppendedId(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getLong(0))));
        }
    }

    /** Alpha falls off towards erased pixels over the tool's width; the rest, and index 0, stay as they are. */
    @Test
    public void featherRule() {
        FeatherActivity a = start();
        Bitmap original = cutOut();
        int[] widths = {0, 3, 6, 12};
        // The tools run in the order 3, 1, 2, 0, each starting from the previous tool's state. The
        // final whole-image match after tool 0 shows that prepareFeather works from the loaded
        // cut-out, not from the last result.
        for (int tool : new int[] {3, 1, 2, 0}) {
            a.selectedTool = tool;
            a.prepareFeather();
            int w = widths[tool];
            for (int x = 0; x < 40; x++) {
                int p = a.bitmap.getPixel(x, 10);
                // Erased columns (20 and up) and columns out of reach stay exact. For tool 2, with
                // width 6, only x 14..19 may change.
                if (x >= 20 || x < 20 - w) {
                    assertEquals(tool + ":" + x, original.getPixel(x, 10), p);
                } else {
                    // Alpha falls strictly across the band but never reaches 0. The first band
                    // column compares against an unchanged opaque neighbour, for example x 8
                    // against x 7 for tool 3.
                    assertTrue(tool + ":" + x, Color.alpha(p) > 0 && Color.alpha(p) < Color.alpha(a.bitmap.getPixel(x - 1, 10)));
                    // Red and blue may drift by 8 levels as alpha changes.
                    assertEquals(Color.red(RED), Color.red(p), 8);
                    assertEquals(Color.blue(RED), Color.blue(p), 8);
                }
            }
            assertEquals(original.getPixel(5, 5), a.bitmap.getPixel(5, 5));
        }
        assertSamePixels(original, a.bitmap);
    }
}
