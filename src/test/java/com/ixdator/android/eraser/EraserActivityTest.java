/*
 * Drives EraserActivity under Robolectric with synthetic touches on its EraserImageView and checks
 * the result through pixel alpha of the erased layer, the undo and redo lists, files in the app's
 * files dir, dialogs and started activities. Most tests go through open, which fakes free storage,
 * seeds MainActivity.croppedBitmap with a striped picture and waits for loading to end. Work the
 * activity finishes later is awaited with until, which idles the main looper and polls, and stroke
 * and at turn image pixel coordinates into view touches.
 */
package com.ixdator.android.eraser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanbetix.formalmansuitframe.EraserImageView;
import com.lanbetix.formalmansuitframe.MainActivity;
import com.lanbetix.formalmansuitframe.R;
import com.lanbetix.formalmansuitframe.Screens;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import unnamed.FileStore;

/** Every tool of the eraser screen, driven by touches on its image view. */
@RunWith(RobolectricTestRunner.class)
public class EraserActivityTest {

    /**
     * Tests compare whole pixels against it, so it must be the exact colour start paints.
     */
    static final int RED = Color.rgb(220, 20, 20);

    /**
     * Kept so tests can save state or recreate the activity; a is reassigned after a recreate.
     */
    ActivityController<EraserActivity> controller;
    EraserActivity a;

    static void until(BooleanSupplier done) throws Exception {
        // At most 500 rounds, each running the main looper's pending tasks and then sleeping 10
        // ms, so about 5 s of sleep before giving up.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A timeout fails here instead of letting the test go on with a half-finished state.
        assertTrue(done.getAsBoolean());
    }

    /** 60x40 picture: red x<20, dark blue band 20..29, blue from 30; opened as MainActivity's crop does. */
    Intent start(int freeBlocks) {
        // Total, free and available blocks are all set to the same count; the activity sizes its
        // undo history from the free space.
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), freeBlocks, freeBlocks, freeBlocks);
        Bitmap b = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 60; x++) {
            for (int y = 0; y < 40; y++) {
                // The dark band parts the two blues, so an auto fill on the right blue stops at x
                // 30 at a low threshold and crosses the band at a higher one.
                b.setPixel(x, y, x < 20 ? RED : x < 30 ? Color.rgb(20, 20, 150) : Color.rgb(20, 20, 220));
            }
        }
        // Static hand-off the activity reads on load; tests set it to null to force loading from
        // stored files.
        MainActivity.croppedBitmap = b;
        Activity host = Robolectric.buildActivity(Activity.class).get();
        EraserActivity.start(host, Uri.parse("file:///cropped.jpg"));
        // The intent is the one start builds, captured from the host without launching anything.
        return shadowOf(host).getNextStartedActivity();
    }

    void open(int freeBlocks) throws Exception {
        // visible attaches the window so the views are laid out before touches are mapped.
        controller = Robolectric.buildActivity(EraserActivity.class, start(freeBlocks)).setup().visible();
        a = controller.get();
        // The done button becomes clickable only when loading has ended.
        until(() -> a.doneButton.isClickable());
        // Zero offset keeps the cursor on the pixel the finger point from at was computed for.
        bar(R.id.eraserOffsetSeekBar).setProgress(0);
    }

    SeekBar bar(int id) {
        return (SeekBar) a.findViewById(id);
    }

    void click(int id) {
        a.findViewById(id).performClick();
    }

    int alpha(int x, int y) {
        // 0 means erased, 255 untouched.
        return Color.alpha(a.eraserBitmap.getPixel(x, y));
    }

    /** The finger point on the view that puts the cursor on image pixel (ix, iy). */
    float[] at(double ix, double iy) {
        EraserImageView v = a.imageView;
        // The view-to-image mapping is taken as linear per axis: two cursor samples give its
        // origin and slope, which are inverted.
        v.setCursorPosition(0, 0);
        double x0 = v.getCursorPointXOnImage(), y0 = v.getCursorPointYOnImage();
        v.setCursorPosition(100, 100);
        // E.g. view 0 giving image -10 and view 100 giving 40 makes kx 0.5, so image x 30 maps
        // back to view (30 + 10) / 0.5 = 80.
        double kx = (v.getCursorPointXOnImage() - x0) / 100, ky = (v.getCursorPointYOnImage() - y0) / 100;
        return new float[] {(float) ((ix - x0) / kx), (float) ((iy - y0) / ky)};
    }

    void touch(int action, float[]... p) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[p.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[p.length];
        for (int i = 0; i < p.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Pointer ids equal their index; callers of a pointer-down action encode the index in
            // the action themselves.
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = p[i][0];
            coords[i].y = p[i][1];
        }
        // Sent straight to the image view, bypassing the activity's window.
        a.imageView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, p.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** One stroke in image pixels; waits until its undo step is stored and the history trimmed. */
    void stroke(double x0, double y0, double x1, double y1, List<?> undo) throws Exception {
        touch(MotionEvent.ACTION_DOWN, at(x0, y0));
        // One move at the midpoint, then one at the end, so the stroke has two segments.
        touch(MotionEvent.ACTION_MOVE, at((x0 + x1) / 2, (y0 + y1) / 2));
        touch(MotionEvent.ACTION_MOVE, at(x1, y1));
        touch(MotionEvent.ACTION_UP, at(x1, y1));
        // A new step is put at index 0, so the newest name existing as a file and the size within
        // the limit mean saving and trimming are both done.
        until(() -> stored(undo.get(0)) && undo.size() <= a.maxUndoRedoCount);
    }

    boolean stored(Object name) {
        // Names are relative to the files dir; the cast is needed because the list is List<?>.
        return new File(a.getFilesDir(), (String) name).exists();
    }

    @Test
    public void loadBuildsLayersEnablesControlsAndRestoresFromUndoFiles() throws Exception {
        // Only onCreate has run, so loading has not finished and the controls must still be off.
        controller = Robolectric.buildActivity(EraserActivity.class, start(1000)).create();
        a = controller.get();
        assertFalse(a.titleBackButton.isClickable() || a.doneButton.isClickable());
        assertFalse(bar(R.id.eraserSeekBar).isEnabled());
        controller.start().postCreate(null).resume().visible();
        until(() -> a.doneButton.isClickable());
        assertTrue(a.titleBackButton.isClickable());
        assertTrue(bar(R.id.eraserSeekBar).isEnabled() && bar(R.id.eraserOffsetSeekBar).isEnabled());
        assertTrue(a.findViewById(R.id.eraserManualButton).isSelected());
        // The view shows the very layer object, whose pixels equal the crop.
        assertTrue(a.imageView.getBitmap() == a.eraserBitmap && a.eraserBitmap.sameAs(MainActivity.croppedBitmap));
        assertTrue(a.tempBitmap.getWidth() == 60 && a.extractorBitmap.getHeight() == 40);
        // Loading stores the extractor's first layer and a copy of the crop as files.
        assertTrue(stored(a.extractorUndoList.get(0)) && stored("cropped.bitmapbytes"));

        stroke(5, 10, 5, 30, a.eraserUndoList);
        // With the crop gone, the recreated activity can only rebuild from the saved lists and
        // stored files.
        MainActivity.croppedBitmap = null;
        controller.recreate();
        a = controller.get();
        until(() -> a.doneButton.isClickable());
        assertTrue(a.undoButton.isEnabled());
        assertEquals(0, alpha(5, 20));
        // The stroke erased only the working layer; the original keeps its red.
        assertEquals(RED, a.originalBitmap.getPixel(5, 20));
        click(R.id.eraserUndoButton);
        until(() -> alpha(5, 20) == 255);
    }

    /** No crop and no history, or a stored layer gone: the editor finishes instead of drawing nothing. */
    @Test
    public void missingCropOrStoredLayerFinishesTheEditor() throws Exception {
        open(1000);
        stroke(5, 10, 5, 30, a.eraserUndoList);
        Bundle state = new Bundle();
        // State after one stroke, reused below for each restore.
        controller.saveInstanceState(state);
        Intent intent = a.getIntent();
        MainActivity.croppedBitmap = null;
        // No crop and no saved state.
        EraserActivity empty = Robolectric.buildActivity(EraserActivity.class, intent).setup().get();
        until(empty::isFinishing);
        // Each file in turn is removed, a restore from the saved state must finish, and the file
        // is put back so the next round misses only one.
        for (String name : new String[] {a.eraserUndoList.get(0).toString(), "cropped.bitmapbytes", a.extractorUndoList.get(0)}) {
            byte[] kept = FileStore.loadBytes(a, name);
            FileStore.deleteFile(a, name);
            EraserActivity restored = Robolectric.buildActivity(EraserActivity.class, intent).setup(state).get();
            until(restored::isFinishing);
            FileStore.saveBytes(a, name, kept);
        }
    }

    @Test
    public void manualStrokeClearsAndRepairStrokeBringsBackOriginal() throws Exception {
        open(1000);
        bar(R.id.eraserSeekBar).setProgress(10);
        stroke(5, 20, 45, 20, a.eraserUndoList);
        // Both alphas are non-negative, so a zero sum means both are erased.
        assertEquals(0, alpha(10, 20) + alpha(40, 20));
        click(R.id.eraserRepairButton);
        // Repair paints the original back only along its own path, x 5..15.
        stroke(5, 20, 15, 20, a.eraserUndoList);
        assertEquals(RED, a.eraserBitmap.getPixel(10, 20));
        assertEquals(0, alpha(40, 20));
        // The first entry plus the two strokes.
        assertEquals(3, a.eraserUndoList.size());
    }

    @Test
    public void autoTapFillsByColourAndThresholdReleaseRedoesTheFill() throws Exception {
        open(1000);
        click(R.id.eraserAutoButton);
        // The auto tool puts the bar at its threshold, 25.
        assertEquals(25, bar(R.id.eraserSeekBar).getProgress());
        touch(MotionEvent.ACTION_DOWN, at(45, 20));
        touch(MotionEvent.ACTION_UP, at(45, 20));
        until(() -> a.eraserUndoList.size() == 2);
        // The tap clears the whole right blue, corners included, but not the dark band.
        assertEquals(0, alpha(45, 20) + alpha(30, 0) + alpha(59, 39));
        assertEquals(255, alpha(25, 20));

        SeekBar bar = bar(R.id.eraserSeekBar);
        bar.setProgress(30);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // Releasing the bar redoes the last fill at the new threshold in place: the band goes, the
        // list keeps its size and red stays.
        until(() -> alpha(25, 20) == 0 && a.eraserUndoList.size() == 2);
        assertEquals(255, alpha(10, 20));

        // After a fill and Undo, the bar re-runs the fill at the cursor and keeps the earlier fill.
        touch(MotionEvent.ACTION_DOWN, at(10, 20));
        touch(MotionEvent.ACTION_UP, at(10, 20));
        // Tapping red adds a third step.
        until(() -> a.eraserUndoList.size() == 3);
        click(R.id.eraserUndoButton);
        until(() -> alpha(10, 20) == 255);
        bar.setProgress(35);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        until(() -> alpha(10, 20) == 0 && a.eraserUndoList.size() == 3);
        // The earlier blue fill survives the redone one.
        assertEquals(0, alpha(45, 20));
    }

    @Test
    public void extractorMarksSeparateWithOwnUndoRedoAndExitDialog() throws Exception {
        open(1000);
        click(R.id.eraserExtractorButton);
        // The main undo and redo are off while the extractor is open.
        assertFalse(a.undoButton.isEnabled() || a.redoButton.isEnabled());
        assertEquals(View.VISIBLE, a.findViewById(R.id.eraserExtractorPanel).getVisibility());
        stroke(45, 10, 50, 30, a.extractorUndoList);
        click(R.id.eraserExtractorRemoveButton);
        stroke(5, 10, 10, 30, a.extractorUndoList);
        Button undo = (Button) a.findViewById(R.id.eraserExtractorUndoButton);
        Button redo = (Button) a.findViewById(R.id.eraserExtractorRedoButton);
        // A keep mark in the blue and a remove mark in the red split the picture: red (15,5) is
        // cleared, blue (40,5) kept.
        until(() -> alpha(15, 5) == 0 && undo.isEnabled());
        assertEquals(255, alpha(40, 5));
        // The extractor's undo button shows its step count.
        assertEquals("2", undo.getText().toString());

        // An empty cache makes undo and redo read layers from stored files.
        a.bitmapCache.evictAll();
        undo.performClick();
        until(() -> alpha(15, 5) == 255 && redo.isEnabled());
        assertEquals("1 1", undo.getText() + " " + redo.getText());
        a.bitmapCache.evictAll();
        redo.performClick();
        until(() -> alpha(15, 5) == 0 && undo.isEnabled());

        // Unselect with a wide brush over the remove mark wipes it, so the red comes back.
        click(R.id.eraserExtractorUnselectButton);
        bar(R.id.eraserSeekBar).setProgress(50);
        stroke(5, 10, 10, 30, a.extractorUndoList);
        until(() -> alpha(15, 5) == 255);
        undo.performClick();
        until(() -> alpha(15, 5) == 0);

        int steps = a.eraserUndoList.size();
        click(R.id.eraserManualButton);
        // Changing tool while the extractor holds unapplied marks asks first; the tool stays
        // extractor until answered.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(a.findViewById(R.id.eraserExtractorButton).isSelected());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Accepting applies the split as a single main step and resets the extractor's history to
        // its first entry.
        until(() -> a.eraserSnapshot == null && a.extractorUndoList.size() == 1 && a.undoButton.isEnabled());
        assertTrue(a.findViewById(R.id.eraserManualButton).isSelected() && a.extractorRedoList.isEmpty());
        assertEquals(steps + 1, a.eraserUndoList.size());
        assertEquals(0, alpha(15, 5));
    }

    @Test
    public void zoomToolPansAndTwoFingersZoomWithoutErasing() throws Exception {
        open(1000);
        touch(MotionEvent.ACTION_DOWN, at(30, 20));
        // The second finger, index 1, joins 40 px from the first.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), new float[] {140, 100}, new float[] {180, 100});
        touch(MotionEvent.ACTION_MOVE, new float[] {140, 100}, new float[] {180, 100});
        touch(MotionEvent.ACTION_MOVE, new float[] {120, 100}, new float[] {200, 100});
        touch(MotionEvent.ACTION_UP, new float[] {120, 100});
        // The fingers move from 40 to 80 px apart: 80 / 40 = 2.
        assertEquals(2.0, a.imageView.getScale(), 0.01);
        assertEquals(255, alpha(30, 20));
        // Even in manual mode, two fingers add no step.
        assertEquals(1, a.eraserUndoList.size());

        click(R.id.eraserZoomButton);
        assertFalse(bar(R.id.eraserSeekBar).isEnabled());
        double x = a.imageView.getOffsetX();
        touch(MotionEvent.ACTION_DOWN, new float[] {100, 100});
        touch(MotionEvent.ACTION_MOVE, new float[] {130, 110});
        // With the zoom tool, a 30 px drag along x pans the image by 30 px and erases nothing.
        assertEquals(x + 30, a.imageView.getOffsetX(), 0.01);
        touch(MotionEvent.ACTION_UP, new float[] {130, 110});
        assertEquals(255, alpha(30, 20));
    }

    @Test
    public void barsSetSizeThresholdLabelAndCursorOffset() throws Exception {
        open(1000);
        TextView label = (TextView) a.findViewById(R.id.eraserSeekBarValueTextView);
        bar(R.id.eraserSeekBar).setProgress(7);
        // The label is padded to two characters, and the manual bar's value 7 is the cursor
        // diameter, radius 3.5 dip.
        assertEquals(" 7", label.getText().toString());
        assertEquals(3.5, a.imageView.getCursorRadiusDip(), 0);
        click(R.id.eraserAutoButton);
        bar(R.id.eraserSeekBar).setProgress(12);
        assertEquals("12", label.getText().toString());
        // The auto threshold and the manual width are separate values.
        assertTrue(a.autoThreshold == 12 && a.eraserWidthDip == 7);

        click(R.id.eraserManualButton);
        bar(R.id.eraserSeekBar).setProgress(20);
        float[] finger = at(15.5, 30.5);
        bar(R.id.eraserOffsetSeekBar).setProgress(28); // 28 dip above the finger: 6 image pixels
        touch(MotionEvent.ACTION_DOWN, finger);
        touch(MotionEvent.ACTION_UP, finger);
        assertEquals(255, alpha(15, 30));
        // The tap erases at the cursor, above the finger, and leaves the pixel under the finger.
        assertEquals(0, alpha(15, 24));
    }

    @Test
    public void backgroundToggleSwitchesBrightAndDark() throws Exception {
        open(1000);
        View frame = a.findViewById(R.id.eraserFrameLayout);
        int bright = backgroundPixel(frame);
        click(R.id.eraserBackgroundColorButton);
        assertFalse(a.isBright);
        assertTrue(backgroundPixel(frame) != bright);
        click(R.id.eraserBackgroundColorButton);
        // Two toggles bring back the same colour.
        assertEquals(bright, backgroundPixel(frame));
    }

    static int backgroundPixel(View view) {
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        // Pixel (1,1) is sampled from the frame drawn into a bitmap.
        return b.getPixel(1, 1);
    }

    @Test
    public void undoRedoFromCacheAndFromStoredFiles() throws Exception {
        open(1000);
        stroke(5, 5, 5, 35, a.eraserUndoList);
        stroke(45, 5, 45, 35, a.eraserUndoList);
        click(R.id.eraserUndoButton);
        // From the cache, undo and redo act at once, with no waiting.
        assertEquals(255, alpha(45, 20));
        click(R.id.eraserRedoButton);
        assertEquals(0, alpha(45, 20));

        a.bitmapCache.evictAll();
        click(R.id.eraserUndoButton);
        // Reading a stored layer runs later, so both buttons stay off meanwhile.
        assertFalse(a.undoButton.isEnabled() || a.redoButton.isEnabled());
        until(() -> alpha(45, 20) == 255 && a.eraserRedoList.size() == 1);
        click(R.id.eraserUndoButton);
        until(() -> alpha(5, 20) == 255 && a.eraserUndoList.size() == 1);
        // Only the first entry is left, so undo is off.
        assertFalse(a.undoButton.isEnabled());
        a.bitmapCache.evictAll();
        click(R.id.eraserRedoButton);
        until(() -> alpha(5, 20) == 0 && a.eraserUndoList.size() == 2);
        assertEquals(255, alpha(45, 20));
    }

    @Test
    public void undoHistoryIsTrimmedToLimitAndNewStrokeDropsRedo() throws Exception {
        // The picture is 60 * 40 * 4 = 9600 bytes.
        open(45); // 180 KB free, a 9 KB picture: 180 / 9 / 3 = 6 steps
        assertEquals(6, a.maxUndoRedoCount);
        for (int i = 0; i < 8; i++) {
            // Eight vertical strokes at x 5, 11, ..., 47.
            stroke(5 + 6 * i, 5, 5 + 6 * i, 35, a.eraserUndoList);
        }
        assertEquals(6, a.eraserUndoList.size());
        // Trimming keeps the oldest entry, the crop's copy, at the end.
        assertEquals("cropped.bitmapbytes", a.eraserUndoList.get(5));
        // the five newest strokes and the blank marker layer
        assertEquals(6, a.getFilesDir().list((dir, name) -> name.startsWith("undoredo_")).length);

        click(R.id.eraserUndoButton);
        Object dropped = a.eraserRedoList.get(0);
        assertTrue(stored(dropped));
        stroke(50, 5, 50, 35, a.eraserUndoList);
        // A new stroke empties the redo list and deletes its stored files.
        until(() -> a.eraserRedoList.isEmpty() && !stored(dropped));
    }

    @Test
    public void helpPageAndBackAskBeforeFinishing() throws Exception {
        open(1000);
        click(R.id.eraserHelpButton);
        Intent help = shadowOf(a).getNextStartedActivity();
        // The help button opens the browser on the eraser topic.
        assertTrue(Intent.ACTION_VIEW.equals(help.getAction()) && help.getDataString().endsWith("/eraser"));

        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Answering no keeps the activity open.
        assertFalse(dialog.isShowing() || a.isFinishing());
        a.titleBackButton.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void doneSavesTheErasedLayerAndOpensFeather() throws Exception {
        open(1000);
        stroke(5, 5, 5, 35, a.eraserUndoList);
        a.doneButton.performClick();
        // Waits up to 5000 ms for done to start the next screen.
        Intent feather = Screens.waitForStartedActivity(a, 5000);
        assertEquals(FeatherActivity.class.getName(), feather.getComponent().getClassName());
        Bitmap erased = FileStore.bytesToBitmap(FileStore.loadBytes(a, "erased.bitmapbytes"));
        assertTrue(erased.sameAs(a.eraserBitmap));
        // The stored layer keeps the stroke's transparency.
        assertEquals(0, Color.alpha(erased.getPixel(5, 20)));
    }
}
