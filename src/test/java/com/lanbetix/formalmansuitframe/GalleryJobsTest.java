/*
 * Robolectric tests that write small single-colour image files into the folders the gallery
 * screens read, then open those screens and check what each one lists, draws, shares, deletes and
 * where its buttons lead. Helpers write a 30x20 image, read the centre pixel an ImageView shows,
 * compare colours within a tolerance, and open the grid or the viewer through a grid tap.
 * ImageStore.images is a static path list that the My Work grid fills and the tests read after a
 * scan, so setUp empties it first. The Wallpaper shadow keeps the bitmap handed to
 * WallpaperManager so a test can read it back.
 */
package com.lanbetix.formalmansuitframe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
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
import org.robolectric.shadows.ShadowEnvironment;

import unnamed.ImageStore;
import unnamed.ImageViewerActivity;

/** My Work grid, the full-screen viewer and the Mycreation gallery, on images written where each screen looks. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GalleryJobsTest.Wallpaper.class)
public class GalleryJobsTest {

    /** Keeps the wallpaper set (Robolectric's own wallpaper shadow needs a newer SDK's classes than sdk 35's). */
    @Implements(WallpaperManager.class)
    public static class Wallpaper {
        /**
         * The bitmap from the latest setBitmap call. It is static and never cleared between tests,
         * so a test sets it to null before the click it checks.
         */
        static Bitmap set;

        @Implementation
        protected int setBitmap(Bitmap bitmap, Rect visibleCropHint, boolean allowBackup, int which) {
            set = bitmap;
            return 1;
        }
    }

    /**
     * The test application, used for permissions, strings and system services.
     */
    private Application app;
    /**
     * The Pictures/<app_name> folder made in setUp, where most tests write the images the grid and
     * viewer should find.
     */
    private File work;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Paths left from an earlier test would otherwise add to the counts and indexes checked
        // below.
        ImageStore.images.clear();
        // Where the app saves; MyWorkActivity scans <external storage>/Pictures/<app_name>/.
        work = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                app.getString(R.string.app_name));
        // The result is ignored because the folder may already exist.
        work.mkdirs();
    }

    /**
     * Writes a 30x20 bitmap filled with one colour to dir/name at quality 100, and returns the
     * file. It writes PNG when the name ends in ".png" and JPEG otherwise. So "notes.txt" holds
     * JPEG bytes, and only its name marks it as not an image.
     */
    private static File image(File dir, String name, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // endsWith is case-sensitive, so "c.JPEG" is also written as JPEG.
            b.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        }
        return f;
    }

    /**
     * Returns the centre pixel of the bitmap behind the view's drawable, which is (15, 10) for a
     * 30x20 image. It throws if the drawable is missing or is not a BitmapDrawable.
     */
    private static int shown(ImageView view) {
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /**
     * Passes when red, green and blue each differ by less than 8, and ignores alpha, because JPEG
     * encoding shifts colours slightly. For example, an expected 0xFF red against an actual 0xF9
     * passes (difference 6), while 0xF7 fails (difference 8). On failure the message is the actual
     * colour in hex.
     */
    private static void assertColor(int expected, int actual) {
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 8
                && Math.abs(Color.green(expected) - Color.green(actual)) < 8
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 8);
    }

    /**
     * Grants read access before building the grid, so the first setup already scans the folder.
     */
    private MyWorkActivity myWork() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(MyWorkActivity.class).setup().visible().get();
    }

    /** Opens the viewer the way My Work does: a tap on the grid item. */
    private FullScreenImageActivity viewer(int position) {
        // getChildAt indexes only laid-out children, so position must be a cell the visible grid
        // has drawn.
        MyWorkActivity grid = myWork();
        GridView g = grid.galleryGrid;
        g.performItemClick(g.getChildAt(position), position, position);
        // The viewer is built from the grid's own intent, so it gets whatever extras the tap put
        // in, such as "position".
        Intent open = shadowOf(grid).getNextStartedActivity();
        return Robolectric.buildActivity(FullScreenImageActivity.class, open).setup().visible().get();
    }

    /**
     * Clicks the view with the given id and returns the next started intent, or null when the
     * click started nothing.
     */
    private static Intent clickAndNext(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void myWorkShowsTheSavedImagesAndOpensTheTappedOne() throws Exception {
        image(work, "a.jpg", Color.RED);
        image(work, "b.png", Color.BLUE);
        // Home without a network builds no promo slider (PromoJobsTest covers it); My Work then finds no
        // mobile network info, as on a Wi-Fi-only tablet, and hides its banner.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the mobile network info so it can be put back after the no-network part.
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent toMyWork = clickAndNext(home, R.id.btn_mywork);
        assertEquals(MyWorkActivity.class.getName(), toMyWork.getComponent().getClassName());
        // This screen is built without read permission and is not made visible. Only its banner is
        // checked here.
        View ad = Robolectric.buildActivity(MyWorkActivity.class, toMyWork).setup().get().findViewById(R.id.adView);
        assertEquals(View.GONE, ad.getVisibility());
        // Restores the mobile network info for the grid and viewer built next.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MyWorkActivity grid = Robolectric.buildActivity(MyWorkActivity.class, toMyWork).setup().visible().get();
        // The thumbnail pixel checks below need the grid's images in place, so this waits first.
        Screens.waitForImages();
        GridView g = grid.galleryGrid;
        // Files a.jpg and b.png: child 0 shows red and child 1 blue, so the grid lists them in
        // that order.
        assertEquals(2, g.getCount());
        assertColor(Color.RED, shown((ImageView) g.getChildAt(0).findViewById(R.id.imgSaved)));
        assertColor(Color.BLUE, shown((ImageView) g.getChildAt(1).findViewById(R.id.imgSaved)));

        // The third argument is the item id, passed equal to the position as in viewer().
        g.performItemClick(g.getChildAt(1), 1, 1);
        Intent open = shadowOf(grid).getNextStartedActivity();
        assertEquals(FullScreenImageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("position", -1));
        // The grid finishes itself after opening the viewer.
        assertTrue(grid.isFinishing());

        // Each back route (both buttons and the system back) is tried on a fresh grid, because
        // each one starts MainActivity.
        MyWorkActivity again = myWork();
        assertEquals(MainActivity.class.getName(), clickAndNext(again, R.id.btn_back1).getComponent().getClassName());
        again = myWork();
        assertEquals(MainActivity.class.getName(), clickAndNext(again, R.id.home).getComponent().getClassName());
        again = myWork();
        again.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void myWorkAsksForStorageAndListsOnlyImagesOnceGranted() throws Exception {
        File a = image(work, "a.jpg", Color.RED);
        // A file with image bytes but a .txt name, and below a directory with a .png name. Neither
        // is listed, so the scan goes by extension and by file type.
        image(work, "notes.txt", Color.RED);
        new File(work, "folder.png").mkdirs();
        // With the upper-case extension it is still listed, which shows the extension match
        // ignores case.
        File c = image(work, "c.JPEG", Color.GREEN);
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<MyWorkActivity> screen = Robolectric.buildActivity(MyWorkActivity.class).setup();
        MyWorkActivity grid = screen.get();
        ShadowActivity.PermissionsRequest asked = shadowOf(grid).getLastRequestedPermission();
        // The request code 5 is checked as the grid sends it.
        assertEquals(5, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, asked.requestedPermissions);
        assertEquals(0, grid.galleryGrid.getCount());
        screen.pause().resume(); // denied: not asked again on this opening
        // The same request object means no new request was made on resume.
        assertSame(asked, shadowOf(grid).getLastRequestedPermission());

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        screen.pause().resume(); // as when the permission dialog closes
        // Resuming with permission granted makes the grid scan: it finds a.jpg and c.JPEG and
        // nothing else.
        assertEquals(2, grid.galleryGrid.getCount());
        assertEquals(a.getAbsolutePath(), ImageStore.images.get(0));
        assertEquals(c.getAbsolutePath(), ImageStore.images.get(1));
    }

    @Test
    public void viewerPagesSharesSetsWallpaperAndNavigates() throws Exception {
        image(work, "a.jpg", Color.RED);
        File b = image(work, "b.png", Color.BLUE);
        image(work, "c.jpg", Color.GREEN);
        // Position 1 is b.png, the blue image.
        FullScreenImageActivity view = viewer(1);
        Screens.waitForImages();
        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        // The pager holds every scanned image, not only the tapped one.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        View root = view.getWindow().getDecorView();
        // The decor view is drawn into a bitmap so the centre of the screen can be sampled. Blue
        // there means page 1 is on screen.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        assertColor(Color.BLUE, screen.getPixel(screen.getWidth() / 2, screen.getHeight() / 2));
        assertEquals(View.VISIBLE, view.findViewById(R.id.adView).getVisibility());

        Intent share = clickAndNext(view, R.id.ivShare);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        // The shared stream is the file Uri of the current image, b.png.
        assertEquals(Uri.fromFile(b), share.getParcelableExtra(Intent.EXTRA_STREAM));

        Wallpaper.set = null;
        view.findViewById(R.id.ivSetAs).performClick();
        // Pixel (10, 10) lies inside the 30x20 image, and blue shows the current page's image was
        // the one set.
        assertColor(Color.BLUE, Wallpaper.set.getPixel(10, 10));

        assertEquals(MainActivity.class.getName(), clickAndNext(view, R.id.iv_Home).getComponent().getClassName());
        // Each back route needs a fresh viewer, because each click's intent is read off the
        // started list.
        view = viewer(1);
        assertEquals(MyWorkActivity.class.getName(), clickAndNext(view, R.id.ivBack).getComponent().getClassName());
        view = viewer(1);
        view.onBackPressed();
        assertEquals(MyWorkActivity.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // Built with no intent, so no position extra. Only the banner is checked, with no active
        // network.
        view = Robolectric.buildActivity(FullScreenImageActivity.class).setup().get();
        assertEquals(View.GONE, view.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void viewerArrowsHideAtTheEnds() throws Exception {
        image(work, "a.jpg", Color.RED);
        image(work, "b.jpg", Color.GREEN);
        image(work, "c.jpg", Color.BLUE);
        FullScreenImageActivity view = viewer(0);
        View prev = view.findViewById(R.id.ivImageBack);
        View next = view.findViewById(R.id.ivImageNext);
        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        assertEquals(View.GONE, prev.getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());
        // Each arrow click moves the pager one page. The arrows hide at page 0 and at the last
        // page.
        next.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, prev.getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.GONE, next.getVisibility());
        prev.performClick();
        // Two clicks go from page 2 back to page 0.
        prev.performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.GONE, prev.getVisibility());

        // Deletes the files at indexes 1 and 2. viewer() rebuilds the grid, which rescans and
        // finds only a.jpg, and with one page both arrows hide.
        new File(ImageStore.images.get(1)).delete();
        new File(ImageStore.images.get(2)).delete();
        view = viewer(0);
        assertEquals(View.GONE, view.findViewById(R.id.ivImageBack).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.ivImageNext).getVisibility());
    }

    @Test
    public void deleteRemovesTheFileAndItsListEntry() throws Exception {
        File a = image(work, "a.jpg", Color.RED);
        File b = image(work, "b.jpg", Color.GREEN);
        File c = image(work, "c.jpg", Color.BLUE);
        FullScreenImageActivity view = viewer(1);
        // Deleting the middle image removes its file and its list entry, and the entries after it
        // move down one index.
        view.findViewById(R.id.ivDelete).performClick();
        assertFalse(b.exists());
        assertEquals(2, ImageStore.images.size());
        assertEquals(a.getAbsolutePath(), ImageStore.images.get(0));
        assertEquals(c.getAbsolutePath(), ImageStore.images.get(1));
        // The viewer reports RESULT_OK and finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(view).getResultCode());
        assertTrue(view.isFinishing());
        // A fresh grid rescans the folder and finds the two files left.
        assertEquals(2, myWork().galleryGrid.getCount());
    }

    @Test
    public void mycreationListsItsFolderAndOpensTheTappedFile() throws Exception {
        // Mycreation reads the external storage root only while storage is mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // This screen reads its own folder under the storage root, not the Pictures folder.
        File dir = new File(Environment.getExternalStorageDirectory(), "SDImageTutorial");
        dir.mkdirs();
        image(dir, "one.jpg", Color.RED);
        image(dir, "two.png", Color.BLUE);
        Mycreation gallery = Robolectric.buildActivity(Mycreation.class).setup().visible().get();
        Screens.waitForImages();
        GridView g = gallery.galleryGrid;
        assertEquals(2, g.getCount());
        // The adapter's items are file names whose order is not fixed here, so the blue file's
        // position is found by name.
        int two = "two.png".equals(g.getAdapter().getItem(0)) ? 0 : 1;
        assertColor(Color.BLUE, shown((ImageView) g.getChildAt(two).findViewById(R.id.imgSaved)));

        g.performItemClick(g.getChildAt(two), two, two);
        Intent open = shadowOf(gallery).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), open.getComponent().getClassName());
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, open).setup().get();
        // The viewer shows the tapped file's name and its picture.
        assertEquals("two.png", ((TextView) viewer.findViewById(R.id.imagetext)).getText().toString());
        assertColor(Color.BLUE, shown((ImageView) viewer.findViewById(R.id.full_image_view)));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // When unmounted the grid is empty, even though the files are still there.
        assertEquals(0, Robolectric.buildActivity(Mycreation.class).setup().get().galleryGrid.getCount());
    }
}
