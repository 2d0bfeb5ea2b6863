/*
 * Exercises the compose screen, SaveActivity, under Robolectric. start() writes a 60×90 blue PNG
 * where the feather step saves, records its name in the static SaveToGalleryTask.lastSavedName,
 * launches the activity with the file path as intent data, and idles until the done button becomes
 * clickable. Helpers synthesise touches (drag, pinch, double tap, canvas tap), pick from the
 * grids, and drive the text editor round trip through request 908. The tests check panel
 * visibility, selection, the colour and alpha applied to selected items, and the JPEG that done
 * writes over the cut-out. The cutOut field carries that file from start() to the save assertions.
 */
package com.lanbetix.formalmansuitframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.customtexteditor.TextActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.SaveToGalleryTask;
import unnamed.StickerView;
import unnamed.TextStickerView;

@RunWith(RobolectricTestRunner.class)
public class SaveActivityTest {

    /**
     * Set by start(); the done tests read back and replace this file.
     */
    private File cutOut;

    /** Saves a cut-out as the feather step does and opens the compose screen on it. */
    private SaveActivity start() throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Suit Photo Frame");
        dir.mkdirs();
        cutOut = new File(dir, "1700000000000.png");
        Bitmap b = Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(cutOut)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The name the save task would have recorded; the restart test sets it to null to check
        // that saving still works without it.
        SaveToGalleryTask.lastSavedName = cutOut.getName();
        SaveActivity a = Robolectric.buildActivity(SaveActivity.class,
                new Intent().setData(Uri.parse(cutOut.getAbsolutePath()))).setup().visible().get();
        // Up to 200 rounds of idle plus 10 ms sleep, about 2 s plus idle time, while background
        // loading finishes; if the button never becomes clickable, this returns anyway and later
        // assertions fail.
        for (int i = 0; i < 200 && !a.findViewById(R.id.saveDoneButton).isClickable(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return a;
    }

    private static void layout() {
        // Advancing the looper clock by 100 ms runs posted layout passes and short delayed
        // runnables.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static MotionEvent touch(long t, int action, float x, float y) {
        // Down time 0, event time t, meta state 0: a single pointer at (x, y).
        return MotionEvent.obtain(0, t, action, x, y, 0);
    }

    /** A two-finger event with the fingers at (x0, y) and (x1, y). */
    private static MotionEvent pinch(long t, int action, float x0, float x1, float y) {
        MotionEvent.PointerProperties[] p = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // The second pointer gets id 1; the first keeps the default id 0.
        p[1].id = 1;
        MotionEvent.PointerCoords[] c = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        c[0].x = x0;
        c[0].y = y;
        c[1].x = x1;
        c[1].y = y;
        // Two pointers, meta and button state 0, x and y precision 1, device id, edge flags,
        // source and flags 0.
        return MotionEvent.obtain(0, t, action, 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static void drag(View v, float dx, float dy) {
        v.dispatchTouchEvent(touch(0, MotionEvent.ACTION_DOWN, 20, 20));
        v.dispatchTouchEvent(touch(10, MotionEvent.ACTION_MOVE, 20 + dx / 2, 20 + dy / 2));
        v.dispatchTouchEvent(touch(20, MotionEvent.ACTION_MOVE, 20 + dx, 20 + dy));
        // Two moves from (20, 20), half then all of the offset: dx 30 goes to 35, then 50.
        v.dispatchTouchEvent(touch(30, MotionEvent.ACTION_UP, 20 + dx, 20 + dy));
    }

    /** Text button → editor (request 908) → the editor's result with the given text. */
    private static Intent editorResult(SaveActivity a, String text) {
        // Consumes the started editor intent; the result copies its extras and then overrides
        // "text".
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(TextActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(908, started.requestCode);
        return new Intent().putExtras(started.intent.getExtras()).putExtra("text", text);
    }

    private static TextStickerView addText(SaveActivity a, String text) {
        a.findViewById(R.id.add_text).performClick();
        // Arguments run left to right, so the started intent is peeked before editorResult
        // consumes it.
        shadowOf(a).receiveResult(shadowOf(a).peekNextStartedActivity(), Activity.RESULT_OK, editorResult(a, text));
        ViewGroup texts = (ViewGroup) a.findViewById(R.id.txt_text_rel);
        // A new text is appended, so it is the last child.
        return (TextStickerView) texts.getChildAt(texts.getChildCount() - 1);
    }

    /** A tap on the canvas's top left, away from the items. */
    private static void tapCanvas(SaveActivity a) {
        View root = a.getWindow().getDecorView();
        root.dispatchTouchEvent(touch(0, MotionEvent.ACTION_DOWN, 10, 150));
        root.dispatchTouchEvent(touch(10, MotionEvent.ACTION_UP, 10, 150));
    }

    private static StickerView pickSticker(SaveActivity a, int position) {
        a.findViewById(R.id.addBackground).performClick();
        layout();
        GridView grid = (GridView) a.findViewById(R.id.hlvSimpSticker);
        // The position doubles as the item id.
        grid.performItemClick(grid.getChildAt(position), position, position);
        layout();
        ViewGroup stickers = (ViewGroup) a.findViewById(R.id.txt_stkr_rel);
        return (StickerView) stickers.getChildAt(stickers.getChildCount() - 1);
    }

    @Test
    public void loadsCutOutThatMovesAndZooms() throws Exception {
        SaveActivity a = start();
        assertFalse(a.isFinishing());
        EraserImageView view = (EraserImageView) a.findViewById(R.id.saveImageView);
        assertEquals(60, view.getBitmap().getWidth());
        assertEquals(90, view.getBitmap().getHeight());
        assertTrue(a.findViewById(R.id.saveTitleAndBackButton).isClickable());
        drag(view, 30, 10);
        assertEquals(30, view.getOffsetX(), 0.01);
        assertEquals(10, view.getOffsetY(), 0.01);
        view.dispatchTouchEvent(touch(0, MotionEvent.ACTION_DOWN, 100, 100));
        // Pointer index 1 goes in the bits from ACTION_POINTER_INDEX_SHIFT (8) upward.
        view.dispatchTouchEvent(pinch(10, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 100, 140, 100));
        view.dispatchTouchEvent(pinch(20, MotionEvent.ACTION_MOVE, 100, 140, 100));
        // The first move sets the baseline 40 px apart; spreading to 80 px apart doubles the scale
        // to 2.0.
        view.dispatchTouchEvent(pinch(30, MotionEvent.ACTION_MOVE, 80, 160, 100));
        assertEquals(2.0, view.getScale(), 0.01);

        // Without data, or with a path to no file, the screen finishes at once.
        for (String data : new String[] {null, "/no/such/file.png"}) {
            Intent intent = new Intent();
            if (data != null) {
                intent.setData(Uri.parse(data));
            }
            assertTrue(Robolectric.buildActivity(SaveActivity.class, intent).setup().get().isFinishing());
        }
    }

    @Test
    public void panelButtonsToggleGridsAndPicksSetBackgroundAndSuit() throws Exception {
        SaveActivity a = start();
        View suits = a.findViewById(R.id.suit_layout_main);
        View backgrounds = a.findViewById(R.id.rl_background);
        View stickers = a.findViewById(R.id.rl);
        View[] panels = {suits, backgrounds, stickers};
        // addSuitbt → suit grid, addSticker → background grid, addBackground → sticker grid.
        int[] buttons = {R.id.addSuitbt, R.id.addSticker, R.id.addBackground};
        // Each button shows only its own panel and hides the other two.
        for (int i = 0; i < 3; i++) {
            a.findViewById(buttons[i]).performClick();
            for (int j = 0; j < 3; j++) {
                assertEquals(i == j ? View.VISIBLE : View.GONE, panels[j].getVisibility());
            }
        }
        a.findViewById(R.id.addBackground).performClick();
        // A second press on the same button hides its panel again.
        assertEquals(View.GONE, stickers.getVisibility());

        a.findViewById(R.id.addSticker).performClick();
        layout();
        GridView grid = (GridView) a.findViewById(R.id.hlvSimpleList);
        assertEquals(3, grid.getCount());
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals(View.GONE, backgrounds.getVisibility());
        // Position 1 picks background2.png; picking also closes the panel.
        assertSameImage("background_image/background2.png", (ImageView) a.findViewById(R.id.img_background));

        a.findViewById(R.id.addSuitbt).performClick();
        layout();
        grid = (GridView) a.findViewById(R.id.suit_grid);
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertEquals(View.GONE, suits.getVisibility());
        // Position 2 picks suit3.png.
        assertSameImage("suit_data/suit3.png", (ImageView) a.findViewById(R.id.suit));
    }

    private static void assertSameImage(String asset, ImageView view) throws Exception {
        try (InputStream in = view.getContext().getAssets().open(asset)) {
            // sameAs compares size, config and every pixel.
            assertTrue(((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeStream(in)));
        }
    }

    @Test
    public void stickerPickAddsMovableSelectedSticker() throws Exception {
        SaveActivity a = start();
        StickerView sticker = pickSticker(a, 14);
        String name = sticker.getComponentInfo().getDrawableName();
        // Position 14 gives stick15: drawable names count from 1.
        assertEquals("stick15", name);
        View cell = ((GridView) a.findViewById(R.id.hlvSimpSticker)).getChildAt(14);
        Bitmap shown = ((BitmapDrawable) ((ImageView) cell.findViewById(R.id.imageView3)).getDrawable()).getBitmap();
        int id = a.getResources().getIdentifier(name, "drawable", a.getPackageName());
        // The grid cell shows the same bitmap as the drawable the sticker was built from.
        assertTrue(shown.sameAs(((BitmapDrawable) a.getDrawable(id)).getBitmap()));
        assertTrue(sticker.isBorderVisible());
        assertEquals(View.GONE, a.findViewById(R.id.rl).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.bottom).getVisibility());
        float x = sticker.getX();
        drag(sticker, 25, 15);
        // A drag of 25 px moves the sticker's stored x by 25.
        assertEquals(x + 25, sticker.getComponentInfo().getX(), 0.01);
    }

    @Test
    public void coloursAndSeekBarChangeOnlySelectedItems() throws Exception {
        SaveActivity a = start();
        StickerView other = pickSticker(a, 0);
        // Deselects the first sticker, so only the second sticker and the new text stay selected.
        tapCanvas(a);
        StickerView sticker = pickSticker(a, 1);
        TextStickerView text = addText(a, "Hi");
        layout();

        View picker = a.findViewById(R.id.picker);
        // 27.5/30 of the picker's width, e.g. 275 px on a 300 px strip, 5 px down.
        float x = picker.getWidth() * 27.5f / 30;
        picker.dispatchTouchEvent(touch(0, MotionEvent.ACTION_DOWN, x, 5));
        picker.dispatchTouchEvent(touch(10, MotionEvent.ACTION_UP, x, 5));
        int line = Color.parseColor("#ff3333");
        assertEquals(line, sticker.getComponentInfo().getColor());
        assertEquals(line, text.getTextInfo().getTextColor());
        // The unselected sticker keeps colour 0.
        assertEquals(0, other.getComponentInfo().getColor());

        a.findViewById(R.id.btn_color).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A non-null token shows the dialog's window is attached to the activity's window.
        assertNotNull(dialog.getWindow().getAttributes().token);
        // findSwatch returns null when no swatch has exactly Color.RED.
        findSwatch(dialog.getWindow().getDecorView(), Color.RED).performClick();
        assertEquals(Color.RED, sticker.getComponentInfo().getColor());
        assertEquals(Color.RED, text.getTextInfo().getTextColor());
        assertEquals(0, other.getComponentInfo().getColor());

        a.findViewById(R.id.btn_cancel).performClick();
        assertEquals(0, sticker.getComponentInfo().getColor());
        // Cancel resets sticker colour to 0 and text colour to white.
        assertEquals(Color.WHITE, text.getTextInfo().getTextColor());

        SeekBar seekBar = (SeekBar) a.findViewById(R.id.seekBar2);
        seekBar.setProgress(40);
        assertEquals(40, sticker.getComponentInfo().getAlpha());
        assertEquals(40, text.getTextInfo().getTextAlpha());
        // The progress value becomes the alpha of selected items; the unselected sticker keeps
        // 100.
        assertEquals(100, other.getComponentInfo().getAlpha());
        tapCanvas(a);
        seekBar.setProgress(90);
        assertEquals(40, sticker.getComponentInfo().getAlpha());
        a.syncSeekBarProgress();
        // The bar moved to 90 while nothing was selected; syncing puts it back at 40, the
        // sticker's alpha.
        assertEquals(40, seekBar.getProgress());
    }

    /**
     * Sums the per-channel RGB differences and ignores alpha, to absorb JPEG loss: 255 vs 245 blue
     * plus 0 vs 6 green is 16 and passes. The failure message is the actual colour in hex.
     */
    private static void assertNear(int expected, int actual) {
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual))
                + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual)) < 24);
    }

    /**
     * Depth-first; the first view whose background is a ColorDrawable of exactly this colour wins.
     */
    private static View findSwatch(View v, int color) {
        if (v.getBackground() instanceof ColorDrawable && ((ColorDrawable) v.getBackground()).getColor() == color) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = findSwatch(((ViewGroup) v).getChildAt(i), color);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void doubleTap(View v) {
        // Real uptime keeps the gesture timing consistent; the taps are 150 ms apart, within the
        // platform's double-tap timeout.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 30, 30));
        v.dispatchTouchEvent(touch(t + 50, MotionEvent.ACTION_UP, 30, 30));
        v.dispatchTouchEvent(touch(t + 150, MotionEvent.ACTION_DOWN, 30, 30));
        v.dispatchTouchEvent(touch(t + 200, MotionEvent.ACTION_UP, 30, 30));
    }

    @Test
    public void textEditorAddsMovableTextAndDoubleTapEditReplacesIt() throws Exception {
        SaveActivity a = start();
        ViewGroup texts = (ViewGroup) a.findViewById(R.id.txt_text_rel);
        TextStickerView first = addText(a, "Hello");
        assertEquals("Hello", first.getText().toString());
        assertTrue(first.isBorderVisible());
        assertEquals(View.VISIBLE, a.findViewById(R.id.bottom).getVisibility());
        float x = first.getX();
        drag(first, 20, 0);
        assertEquals(x + 20, first.getTextInfo().getX(), 0.01);

        TextStickerView second = addText(a, "Second");
        assertEquals(2, texts.getChildCount());
        // The double-tapped text is edited (it comes to the front), and the result replaces it.
        doubleTap(first);
        // A double tap opens the editor with the tapped text.
        assertEquals("Hello", shadowOf(a).peekNextStartedActivityForResult().intent.getStringExtra("text"));
        // The intent is built first, then editorResult consumes the editor start; the result
        // replaces the first text, so the count stays 2.
        shadowOf(a).receiveResult(new Intent(a, TextActivity.class), Activity.RESULT_OK, editorResult(a, "World"));
        assertEquals(2, texts.getChildCount());
        assertEquals("World", first.getText().toString());
        assertEquals("Second", second.getText().toString());

        // A cancelled edit clears the editing flag: the next result adds a text.
        doubleTap(first);
        // Called only to consume the editor start, so addText's check sees its own start.
        editorResult(a, "");
        // A cancelled result carries no data.
        shadowOf(a).receiveResult(new Intent(a, TextActivity.class), Activity.RESULT_CANCELED, null);
        assertEquals("World", first.getText().toString());
        addText(a, "Third");
        assertEquals(3, texts.getChildCount());
        assertEquals("World", first.getText().toString());
    }

    @Test
    public void canvasTapClearsSelectionAndBackHidesPanelsThenLeaves() throws Exception {
        SaveActivity a = start();
        StickerView sticker = pickSticker(a, 0);
        tapCanvas(a);
        assertFalse(sticker.isBorderVisible());
        // Clearing the selection also hides the bottom bar.
        assertEquals(View.GONE, a.findViewById(R.id.bottom).getVisibility());

        a.findViewById(R.id.addSuitbt).performClick();
        a.onBackPressed();
        assertEquals(View.GONE, a.findViewById(R.id.suit_layout_main).getVisibility());
        assertFalse(a.isFinishing());
        // The first back press closed the open panel; the second, with none open, finishes the
        // activity.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void doneWritesCompositionOverTheFeatherFileAndOpensHome() throws Exception {
        SaveActivity a = start();
        a.findViewById(R.id.addSticker).performClick();
        layout();
        GridView grid = (GridView) a.findViewById(R.id.hlvSimpleList);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        StickerView sticker = pickSticker(a, 2);
        a.findViewById(R.id.saveDoneButton).performClick();
        // Waits up to 5 s for the save to finish and start the next screen.
        Intent next = Screens.waitForStartedActivity(a, 5000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The sticker is deselected before capture, so its border is not drawn into the image.
        assertFalse(sticker.isBorderVisible());
        // One file in the folder: the composition replaced the cut-out instead of adding a file.
        assertEquals(1, cutOut.getParentFile().list().length);
        BitmapFactory.Options info = new BitmapFactory.Options();
        Bitmap saved = BitmapFactory.decodeFile(cutOut.getPath(), info);
        // JPEG content, although the file name still ends in .png.
        assertEquals("image/jpeg", info.outMimeType);
        View main = a.findViewById(R.id.main_rel);
        assertEquals(main.getWidth(), saved.getWidth());
        assertEquals(main.getHeight(), saved.getHeight());
        // The composition: the picked background at the corner, the cut-out beside the sticker.
        ImageView background = (ImageView) a.findViewById(R.id.img_background);
        assertNear(((BitmapDrawable) background.getDrawable()).getBitmap().getPixel(0, 0), saved.getPixel(3, 3));
        // 80 px left of the centre is expected to show the blue cut-out.
        assertNear(Color.BLUE, saved.getPixel(saved.getWidth() / 2 - 80, saved.getHeight() / 2));
    }

    @Test
    public void doneSavesAfterARestartAndStaysWhenTheWriteFails() throws Exception {
        SaveActivity a = start();
        SaveToGalleryTask.lastSavedName = null; // as when Android restarted the app's process on this screen
        a.findViewById(R.id.saveDoneButton).performClick();
        assertEquals(MainActivity.class.getName(), Screens.waitForStartedActivity(a, 5000).getComponent().getClassName());
        // 0xFF is the first byte of a JPEG's start marker; a PNG starts otherwise.
        assertEquals((byte) 0xFF, Files.readAllBytes(cutOut.toPath())[0]); // a JPEG over the PNG
        cutOut.delete();
        new File(cutOut, "x").mkdirs(); // the file's place is taken: the write fails
        a.findViewById(R.id.saveDoneButton).performClick();
        // Lets the save task post its failure before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("Image not saved", ShadowToast.getTextOfLatestToast());
    }
}
