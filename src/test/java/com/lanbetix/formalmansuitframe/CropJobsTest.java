/*
 * Tests the route from picking or shooting a picture to the eraser, under Robolectric. The home
 * screen gets the gallery chooser (request 2), the camera (request 3) and the external cropper
 * (request 69) answered through its shadow. CropActivity is driven by real touch events on its
 * crop view. The routes that succeed end by sampling MainActivity.croppedBitmap, the static bitmap
 * the eraser opens with, at the centre of each coloured quarter. Test pictures are JPEGs of four
 * quarters written to the cache dir, stored turned back against an EXIF orientation. Work done in
 * the background is awaited by polling the main looper.
 */
package com.lanbetix.formalmansuitframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.ixdator.android.eraser.EraserActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import mediastore.MediaStoreProvider;
import unnamed.FileStore;
import unnamed.ImageCropperActivity;

/** Pick, shoot and crop into the eraser; the host's gallery, camera and cropper results are handed back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CropJobsTest.FrameworkGetBitmap.class)
public class CropJobsTest {

    /** Robolectric's getBitmap returns a blank 100x100 bitmap; this lets the framework's own decode run. */
    @Implements(MediaStore.Images.Media.class)
    public static class FrameworkGetBitmap {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver cr, Uri url) {
            // The @Direct reflector call skips this shadow and reaches the real framework method,
            // so it cannot recurse back here.
            return reflector(MediaReflector.class).getBitmap(cr, url);
        }
    }

    @ForType(MediaStore.Images.Media.class)
    interface MediaReflector {
        @Static
        @Direct
        Bitmap getBitmap(ContentResolver cr, Uri url);
    }

    /**
     * The order is top-left, top-right, bottom-left, bottom-right: quarters() takes i % 2 as the
     * column and i / 2 as the row.
     */
    private static final int[] QUARTERS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void homeStartPicksCropsAndOpensEraser() throws Exception {
        MainActivity home = home().get();
        home.startButton.performClick();
        // The start button opens the chooser only after a delay, hence the wait. The chooser is
        // then answered with an upright 60x80 picture.
        pick(home, Screens.waitForStartedActivity(home, 10000), picture(60, 80, 0));
        runCropper(home);
        Intent eraser = shadowOf(home).getNextStartedActivity();
        assertEquals(EraserActivity.class.getName(), eraser.getComponent().getClassName());
        // The eraser gets a file URI in the cache dir named abc.jpg, not the picked picture's URI.
        assertEquals(Uri.fromFile(new File(home.getCacheDir(), "abc.jpg")), eraser.getData());
        assertQuarters(MainActivity.croppedBitmap, 60, 80, QUARTERS);
    }

    @Test
    public void homeCameraPhotoGoesThroughMediaStoreAndCropToEraser() throws Exception {
        // With the provider registered, storing the camera bitmap yields a content URI; the first
        // row gets id 1, as the next check shows.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        MainActivity home = home().get();
        home.findViewById(R.id.btn_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(3, camera.requestCode);
        // The camera answers with a bitmap in the "data" extra. The home screen stores it and
        // hands its URI to the cropper.
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", quarters(48, 64)));

        // peek leaves the request queued so that runCropper can still take it.
        Uri source = shadowOf(home).peekNextStartedActivityForResult().intent.getParcelableExtra("unnamed.ImageCropper.InputUri");
        assertEquals("content://media/external/images/media/1", source.toString());
        runCropper(home);
        assertEquals(EraserActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertQuarters(MainActivity.croppedBitmap, 48, 64, QUARTERS);
    }

    /** The menu's pick opens CropActivity on a 90° EXIF JPEG; the frame's top half goes to the eraser, scaled to the screen's pixels. */
    @Test
    public void menuLoadCropsFrameOfRotatedJpegIntoEraser() throws Exception {
        Intent start = new Intent(app, MainActivity2.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MainActivity2 menu = Robolectric.buildActivity(MainActivity2.class, start).setup().get();
        menu.findViewById(R.id.mainLoadButton).performClick();
        // The 540x720 picture is stored turned by -90 degrees, so on disk it is 720x540.
        pick(menu, shadowOf(menu).getNextStartedActivity(), picture(540, 720, 90));
        Intent cropIntent = shadowOf(menu).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), cropIntent.getComponent().getClassName());

        CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropIntent).setup().visible().get();
        // The top half of a 540x720 frame is 540x360. Its 1.5 aspect ratio must survive scaling to
        // the screen's pixel count.
        Bitmap result = cropTopHalf(crop, 540, 720);
        assertScaledTo(result, CropActivity.getImagePixelCount(crop));
        assertEquals(1.5, result.getWidth() / (double) result.getHeight(), 0.01);
        // The crop is also saved as bytes under "cropped.bitmapbytes" with the same pixels.
        assertTrue(result.sameAs(FileStore.bytesToBitmap(FileStore.loadBytes(crop, "cropped.bitmapbytes"))));
    }

    @Test
    public void resetPutsFrameAroundWholePictureAndHelpOpensCropPage() throws Exception {
        CropActivity crop = cropScreen(picture(60, 80, 0)).visible().get();
        waitFor(() -> crop.cropImageView.isEnabled());
        dragBottomEdgeToMiddle(crop, 60, 80);
        // Reset after the drag restores the frame around the whole picture, so confirming yields
        // all four quarters at 60x80.
        crop.findViewById(R.id.cropResetButton).performClick();
        crop.findViewById(R.id.cropHelpButton).performClick();
        assertEquals("https://support.example/help/crop", shadowOf(crop).getNextStartedActivity().getDataString());
        crop.findViewById(R.id.cropConfirmButton).performClick();
        Screens.waitForStartedActivity(crop, 10000);
        assertQuarters(MainActivity.croppedBitmap, 60, 80, QUARTERS);
    }

    @Test
    public void cropFrameFollowsEveryExifRotation() throws Exception {
        // Orientations 0, 180 and 270 use EXIF tags 1, 3 and 8; 90 is covered by the menu test. A
        // red/green top half proves that the rotation is undone before the frame applies.
        for (int degrees : new int[]{0, 180, 270}) {
            assertQuarters(cropTopHalf(cropScreen(picture(60, 80, degrees)).visible().get(), 60, 80), 60, 80, Color.RED, Color.GREEN);
        }
    }

    /** Above the memory limit the frame is region decoded; the crop still reaches the target pixel count. */
    @Test
    public void largePictureIsRegionDecodedAndScaledToTarget() throws Exception {
        // A memory class of 1 MB pushes the 540x720 picture over the limit. The crop is then
        // measured against getMaxPixelCount, not getImagePixelCount.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryClass(1);
        CropActivity crop = cropScreen(picture(540, 720, 0)).visible().get();
        assertScaledTo(cropTopHalf(crop, 540, 720), CropActivity.getMaxPixelCount(crop));
    }

    /** Free storage below 16 screen-sized images shows the low-storage dialog; at 16 the pick opens. */
    @Test
    public void lowStorageDialogOpensSettingsAndThresholdIsSixteenImages() throws Exception {
        ActivityController<MainActivity> controller = home();
        MainActivity home = controller.get();
        // The threshold is the screen's pixel count times 4 bytes, in KB, times 16 images. Integer
        // division truncates before the multiply: with 1,000,000 pixels, 4,000,000 / 1024 = 3906,
        // and 3906 * 16 = 62496 KB.
        long thresholdKB = CropActivity.getImagePixelCount(home) * 4L / 1024L * 16L;
        // This rounds up to whole blocks, so blocks - 1 free blocks is always below the threshold
        // and blocks free is at or above it.
        int blocks = (int) ((thresholdKB * 1024 + ShadowStatFs.BLOCK_SIZE - 1) / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(home.getFilesDir(), blocks, blocks - 1, blocks - 1);
        home.startButton.performClick();
        AlertDialog dialog = waitForDialog();
        assertEquals(home.getText(R.string.internal_storage_is_low_title), shadowOf(dialog).getTitle());
        // The message shows max pixel count times 64 bytes in whole megabytes. The spaces make the
        // match a whole number, not part of a longer one.
        long megaBytes = CropActivity.getMaxPixelCount(home) * 64L / 1024 / 1024;
        assertTrue(shadowOf(dialog).getMessage().toString().contains(" " + megaBytes + " "));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("android.settings.INTERNAL_STORAGE_SETTINGS", shadowOf(home).getNextStartedActivity().getAction());

        ShadowStatFs.registerStats(home.getFilesDir(), blocks, blocks, blocks);
        // Pausing and resuming makes the screen check storage again, now exactly at the threshold.
        controller.pause().resume();
        assertTrue(home.startButton.isEnabled());
        home.startButton.performClick();
        Screens.waitForStartedActivity(home, 10000);
        assertEquals(2, shadowOf(home).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void cropperErrorAndMissingOutputShowToasts() throws Exception {
        MainActivity home = home().get();
        home.startButton.performClick();
        pick(home, Screens.waitForStartedActivity(home, 10000), Uri.fromFile(new File(app.getCacheDir(), "gone.jpg")));
        Intent request = shadowOf(home).peekNextStartedActivityForResult().intent;
        runCropper(home);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("gone.jpg"));
        // RESULT_OK with no output URI is the missing-output case.
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, new Intent());
        assertEquals(home.getString(R.string.toast_cannot_retrieve_cropped_image), ShadowToast.getTextOfLatestToast());
        assertEquals(ImageCropperActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** An undecodable or missing picture offers the load-error dialog: its store button opens a listing, both close the screen. */
    @Test
    public void undecodablePictureShowsLoadErrorDialog() throws Exception {
        File text = new File(app.getCacheDir(), "note.jpg");
        try (FileOutputStream out = new FileOutputStream(text)) {
            // The .jpg name carries text bytes, so decoding fails.
            out.write("not a picture".getBytes());
        }
        for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            CropActivity crop = cropScreen(Uri.fromFile(text)).get();
            AlertDialog dialog = waitForDialog();
            assertEquals(crop.getText(R.string.dialog_load_error_title), shadowOf(dialog).getTitle());
            click(dialog, button);
            assertTrue(crop.isFinishing());
            Intent store = shadowOf(crop).getNextStartedActivity();
            // Only the positive button starts an intent, and its data contains "store".
            assertEquals(button == DialogInterface.BUTTON_POSITIVE, store != null && store.getDataString().contains("store"));
            // The reset keeps the next waitForDialog from returning the dialog that was just
            // handled.
            ShadowAlertDialog.reset();
        }
        CropActivity gone = cropScreen(Uri.fromFile(new File(app.getCacheDir(), "gone.jpg"))).get();
        assertEquals(gone.getText(R.string.dialog_load_error_title), shadowOf(waitForDialog()).getTitle());
    }

    private ActivityController<MainActivity> home() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // This gives the files dir 1 << 20 total, free and available blocks. The low-storage test
        // overwrites these stats to go below its threshold.
        ShadowStatFs.registerStats(app.getFilesDir(), 1 << 20, 1 << 20, 1 << 20);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private ActivityController<CropActivity> cropScreen(Uri picture) {
        return Robolectric.buildActivity(CropActivity.class, new Intent(app, CropActivity.class).setData(picture)).setup();
    }

    /** The gallery chooser (request 2) answers with the picture. */
    private static void pick(Activity activity, Intent chooser, Uri picture) {
        Intent get = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Joining action and type lets one assertion report both.
        assertEquals(Intent.ACTION_GET_CONTENT + " image/*", get.getAction() + " " + get.getType());
        assertEquals(2, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // The chooser intent itself is answered, because receiveResult matches the intent that was
        // passed to startActivityForResult.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture));
    }

    /** Runs the cropper stand-in on home's request 69 and hands its result back. */
    private static void runCropper(MainActivity home) {
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(69, request.requestCode);
        // The cropper is only created, and its result is read straight away, so the result is in
        // place once creation is done.
        Activity cropper = Robolectric.buildActivity(ImageCropperActivity.class, request.intent).create().get();
        shadowOf(home).receiveResult(request.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // Idling runs the work the home screen posted on receiving the result, such as starting
        // the eraser, before the test reads started activities.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags the frame's bottom edge to the middle, confirms, and returns the crop the eraser is opened with. */
    private static Bitmap cropTopHalf(CropActivity crop, int width, int height) throws Exception {
        waitFor(() -> crop.cropImageView.isEnabled());
        dragBottomEdgeToMiddle(crop, width, height);
        crop.findViewById(R.id.cropConfirmButton).performClick();
        assertEquals(EraserActivity.class.getName(), Screens.waitForStartedActivity(crop, 10000).getComponent().getClassName());
        return MainActivity.croppedBitmap;
    }

    private static void dragBottomEdgeToMiddle(CropActivity crop, int width, int height) {
        View view = crop.cropImageView;
        // This assumes the picture is drawn scaled to fit and centred. For a 1080x1920 view and a
        // 60x80 picture, the scale is min(18, 24) = 18, so the bottom edge lies at (1920 + 1440) /
        // 2 = 1680 and the middle at 960.
        float scale = Math.min(view.getWidth() / (float) width, view.getHeight() / (float) height);
        float bottom = (view.getHeight() + height * scale) / 2;
        float middle = view.getHeight() / 2f;
        float x = view.getWidth() / 2f;
        // Down, move and up at times 0, 10 and 20 ms form a single drag gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, bottom, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, middle, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, middle, 0));
    }

    private static Bitmap quarters(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        for (int i = 0; i < 4; i++) {
            paint.setColor(QUARTERS[i]);
            // Quarter i spans from (i % 2 * w/2, i / 2 * h/2) by half the width and half the
            // height. For 60x80, i = 3 is yellow from (30, 40) to (60, 80).
            new Canvas(bitmap).drawRect(i % 2 * width / 2f, i / 2 * height / 2f, (i % 2 + 1) * width / 2f, (i / 2 + 1) * height / 2f, paint);
        }
        return bitmap;
    }

    /** The upright quarters picture, stored turned back by degrees with that EXIF orientation. */
    private Uri picture(int width, int height, int degrees) throws Exception {
        Matrix turn = new Matrix();
        // Turning by -degrees means that applying the EXIF rotation restores the upright picture.
        turn.postRotate(-degrees);
        File file = new File(app.getCacheDir(), "picture" + degrees + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 keeps the JPEG colours close enough for the 90-level tolerance.
            Bitmap.createBitmap(quarters(width, height), 0, 0, width, height, turn, false).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        // The index is degrees / 90, giving EXIF orientations 1, 6, 3 and 8 for 0, 90, 180 and 270
        // degrees.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(new int[]{1, 6, 3, 8}[degrees / 90]));
        exif.saveAttributes();
        return Uri.fromFile(file);
    }

    /** The bitmap is the width x height quarters picture, or its top half when two colours are given. */
    private static void assertQuarters(Bitmap bitmap, int width, int height, int... colors) {
        // With two colours the expected height is halved, for example 80 * 2 / 4 = 40.
        assertEquals(width + "x" + height * colors.length / 4, bitmap.getWidth() + "x" + bitmap.getHeight());
        for (int i = 0; i < colors.length; i++) {
            // This samples the centre of quarter i: x is w/4 or 3w/4 and y is h/4 or 3h/4, for
            // example 15 or 45 across a width of 60.
            int pixel = bitmap.getPixel((2 * (i % 2) + 1) * width / 4, (2 * (i / 2) + 1) * height / 4);
            // A summed channel difference below 90 allows for JPEG and scaling error.
            assertTrue("quarter " + i + ": " + Integer.toHexString(pixel), Math.abs(Color.red(pixel) - Color.red(colors[i]))
                    + Math.abs(Color.green(pixel) - Color.green(colors[i])) + Math.abs(Color.blue(pixel) - Color.blue(colors[i])) < 90);
        }
    }

    /** The crop of the top half, scaled to just under target pixels, red left and green right. */
    private static void assertScaledTo(Bitmap result, int target) {
        int pixels = result.getWidth() * result.getHeight();
        // The pixel count must land within 3 percent below the target.
        assertTrue(pixels + " of " + target, pixels <= target && pixels > target * 0.97);
        // The height is doubled because the result is only the top half, and assertQuarters halves
        // it again for two colours.
        assertQuarters(result, result.getWidth(), result.getHeight() * 2, Color.RED, Color.GREEN);
    }

    /** A dialog button's click reaches its listener through the main looper. */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling lets the dialog's listener run before the caller checks its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog waitForDialog() throws InterruptedException {
        // ProgressDialog is an AlertDialog shown while loading, so it is skipped.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // This allows up to 300 rounds of 100 ms of looper time plus a 20 ms real sleep. The
        // assertion that follows fails the test if the condition never holds.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }
}
