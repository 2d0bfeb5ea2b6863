/*
 * Robolectric tests of the promo apps on the home slider and the gift screen. Home is built from
 * the intent Screens.runSplash returns, and the tests expect the promo names, descriptions and
 * images under IMAGES. After each setCurrentItem the main looper is idled so the slider lays out
 * its page views. Helpers find a slider page by its text, read a text or a bitmap from it, take
 * the last tracked event, and measure how sharp a bitmap is along its middle row.
 */
package com.lanbetix.formalmansuitframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppSettings;
import unnamed.EventTracker;
import unnamed.TrackedEvent;

/** The promo apps on the home slider and the gift screen, with the server stand-in's data. */
@RunWith(RobolectricTestRunner.class)
public class PromoJobsTest {

    /**
     * A relative path, resolved against the working directory of the test run.
     */
    private static final String IMAGES = "stubs/appserver/data/images/";

    @Test
    public void homeSlideTapLogsClickAndOpensListing() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, Screens.runSplash()).setup().visible().get();
        SliderLayout slider = home.findViewById(R.id.slider);
        // Moves to page 1 without animation, and idling the looper then lays out that page's
        // views.
        slider.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();

        page(slider, R.id.slider_app_name, "Blend Collage Maker").performClick();

        // The tap logs an event whose contentId is the app's name.
        TrackedEvent event = last(EventTracker.getInstance());
        assertEquals("Blend Collage Maker", event.contentId);
        Intent listing = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, listing.getAction());
        // The home slider opens the https form of the listing.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.blendcollage",
                listing.getDataString());
    }

    @Test
    public void giftScreenShowsEachPromoAppWithInstallButton() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, Screens.runSplash()).setup().get();
        home.findViewById(R.id.btn_gitft).performClick();
        Intent giftIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityMainGift.class.getName(), giftIntent.getComponent().getClassName());

        ActivityMainGift gift = Robolectric.buildActivity(ActivityMainGift.class, giftIntent).setup().visible().get();
        SliderLayout slider = gift.findViewById(R.id.gift_slider);
        int count = slider.getAdapter().getCount();
        // At least two pages, so that page index 1 used below exists.
        assertTrue(count >= 2);
        // One page for each promo name in AppSettings.
        assertEquals(AppSettings.promoAppNames.size(), count);
        for (int i = 0; i < count; i++) {
            slider.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
            // Page i must show name i and description i, so pages follow the order of the
            // AppSettings lists.
            View page = page(slider, R.id.textView1, AppSettings.promoAppNames.get(i));
            assertEquals(AppSettings.promoDescriptions.get(i), text(page, R.id.textView2));
        }

        slider.setCurrentItem(1, false);
        Screens.waitForImages();
        View page = page(slider, R.id.textView1, "Blend Collage Maker");
        assertEquals("Blend two photos into one picture.", text(page, R.id.textView2));
        // The icon must match the file pixel for pixel.
        assertTrue(BitmapFactory.decodeFile(IMAGES + "collage_icon.png").sameAs(bitmap(page, R.id.imageView1)));
        Bitmap banner = BitmapFactory.decodeFile(IMAGES + "collage_banner.png");
        Bitmap background = bitmap(page, R.id.mainbg);
        // The background has the banner's width but no step over 10 along its middle row, while
        // the banner has a step over 60. So the page shows a much smoother copy of the banner.
        assertEquals(banner.getWidth(), background.getWidth());
        assertTrue(largestStep(banner) > 60);
        assertTrue(largestStep(background) < 10);

        // The gift page's install button opens the market: form of the listing.
        page.findViewById(R.id.btn_spotify).performClick();
        Intent listing = shadowOf(gift).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, listing.getAction());
        assertEquals("market://details?id=com.example.blendcollage", listing.getDataString());
    }

    /** The slider's page whose text view shows the text. */
    private static View page(ViewGroup slider, int textId, String text) {
        // Returns the first child, in child order, whose view with textId shows the text, and
        // throws AssertionError when none does. Every child must contain that view, or text()
        // throws.
        for (int i = 0; i < slider.getChildCount(); i++) {
            if (text.equals(text(slider.getChildAt(i), textId))) {
                return slider.getChildAt(i);
            }
        }
        throw new AssertionError("no page shows " + text);
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static Bitmap bitmap(View page, int id) {
        return ((BitmapDrawable) ((ImageView) page.findViewById(id)).getDrawable()).getBitmap();
    }

    private static TrackedEvent last(EventTracker tracker) {
        // Throws IndexOutOfBoundsException when no event has been logged.
        return tracker.events.get(tracker.events.size() - 1);
    }

    /** The largest change of the green channel between neighbouring pixels along the middle row. */
    private static int largestStep(Bitmap bitmap) {
        // Green is bits 8 to 15 of each pixel. For example, neighbours 0xFF00FF00 and 0xFF008000
        // give 255 - 128 = 127. A bitmap one pixel wide returns 0.
        int largest = 0;
        int y = bitmap.getHeight() / 2;
        for (int x = 1; x < bitmap.getWidth(); x++) {
            int step = Math.abs(((bitmap.getPixel(x, y) >> 8) & 0xff) - ((bitmap.getPixel(x - 1, y) >> 8) & 0xff));
            largest = Math.max(largest, step);
        }
        return largest;
    }
}
