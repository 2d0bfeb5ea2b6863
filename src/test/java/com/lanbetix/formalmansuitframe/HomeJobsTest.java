/*
 * Robolectric tests of the home screen's buttons and exit page, the alternate menu screen, the GPS
 * check screen and application start. Before each test the active network is removed.
 * answerExitPage drives a full round trip: back on home, the exit page, one answer, and the result
 * handed back to home. Most checks read Robolectric's list of started intents, which returns each
 * intent once and in order, so a test can assert that nothing further was started.
 */
package com.lanbetix.formalmansuitframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.support.exitpage.ExitActivity;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import mediastore.MediaStoreProvider;
import unnamed.AnalyticsHelper;
import unnamed.ImageCropperActivity;

/** Home (MainActivity) buttons and exit page, the alternate menu (MainActivity2) and the small screens. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * The listing path shared by the market: form and the https form checked below.
     */
    private static final String LISTING = "details?id=com.lanbetix.formalmansuitframe";

    @Before
    public void noNetwork() {
        // Without a network home builds no promo slider (PromoJobsTest covers it), so it needs no stored promo data.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    private static MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class).setup().visible().get();
    }

    @Test
    public void rateUsShowsTheInterstitialThenOpensTheStoreListing() {
        MainActivity home = home();
        // The ad loaded at setup is kept, so the test can check it was closed and replaced.
        InterstitialAd shown = home.interstitialAd;
        assertTrue(shown.isLoaded());

        home.findViewById(R.id.btn_rateus).performClick();

        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://" + LISTING, store.getDataString());
        // the ad closed first, and a fresh one was loaded for the next button
        assertFalse(shown.isLoaded());
        assertNotSame(shown, home.interstitialAd);
        assertTrue(home.interstitialAd.isLoaded());
    }

    @Test
    public void privacyPolicyOpensItsAddress() {
        MainActivity home = home();
        // The page's address comes from the PRIVACYPOLICY string resource.
        home.findViewById(R.id.lay_privacy_policy).performClick();
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(home.getString(R.string.PRIVACYPOLICY), page.getDataString());
    }

    /** Presses back on home, answers the exit page with one of its buttons and hands the result back. */
    private static MainActivity answerExitPage(String button) {
        MainActivity home = home();
        home.onBackPressed();
        // The exit page is started for a result with request code 19999.
        ShadowActivity.IntentForResult exitIntent = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(19999, exitIntent.requestCode);
        // The same intent also appears in the plain started list, which is emptied here so later
        // checks see only what the answer starts.
        assertEquals(exitIntent.intent, shadowOf(home).getNextStartedActivity());
        assertEquals(ExitActivity.class.getName(), exitIntent.intent.getComponent().getClassName());
        // Back alone does not close home; home waits for the exit page's answer.
        assertFalse(home.isFinishing());

        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class, exitIntent.intent).setup().get();
        // A null button stands for pressing back on the exit page instead of choosing an answer.
        if (button == null) {
            exit.onBackPressed();
        } else {
            assertTrue(clickButton(exit.getWindow().getDecorView(), button));
        }
        assertTrue(exit.isFinishing());
        // Delivers the exit page's result code with no data, as the system would once that page
        // finishes.
        shadowOf(home).receiveResult(exitIntent.intent, shadowOf(exit).getResultCode(), null);
        return home;
    }

    /**
     * Depth-first search of the view tree for a Button whose text equals the label. The first
     * match is clicked, and its performClick result is returned, which is true only when a click
     * listener ran. For a view that is not a ViewGroup the loop ends at once.
     */
    private static boolean clickButton(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (clickButton(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void exitPageResults() {
        // 29999: exit closes home
        MainActivity home = answerExitPage("Exit");
        assertTrue(home.isFinishing());
        assertNull(shadowOf(home).getNextStartedActivity());

        // back on the exit page: home stays and opens nothing
        home = answerExitPage(null);
        assertFalse(home.isFinishing());
        assertNull(shadowOf(home).getNextStartedActivity());

        // 39999: rate opens the market: listing and keeps home
        home = answerExitPage("Rate");
        assertFalse(home.isFinishing());
        assertEquals("market://" + LISTING, shadowOf(home).getNextStartedActivity().getDataString());

        // with no store app answering market:, the https listing is opened instead
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // A browser activity that accepts https VIEW intents, so only the https fallback can be
        // answered.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter https = new IntentFilter(Intent.ACTION_VIEW);
        https.addCategory(Intent.CATEGORY_DEFAULT);
        https.addDataScheme("https");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, https);
        home = answerExitPage("Rate");
        assertEquals("https://play.google.com/store/apps/" + LISTING,
                shadowOf(home).getNextStartedActivity().getDataString());
        // Only the https listing was started; the failed market: attempt left nothing in the list.
        assertNull(shadowOf(home).getNextStartedActivity());
        // the rate-us button falls back the same way
        home.findViewById(R.id.btn_rateus).performClick();
        assertEquals("https://play.google.com/store/apps/" + LISTING,
                shadowOf(home).getNextStartedActivity().getDataString());
    }

    /** A cancelled pick or crop, or a camera photo that can't be saved, crops and opens nothing from before. */
    @Test
    public void failedResultsReuseNoEarlierPicture() throws Exception {
        MainActivity home = home();
        // A pick result carrying a Uri starts the cropper. This and the crop below set up earlier
        // pictures that the failed results must not reuse.
        home.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/a.jpg")));
        assertEquals(ImageCropperActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // A crop result carrying an output Uri opens that Uri.
        home.onActivityResult(69, Activity.RESULT_OK, new Intent()
                .putExtra("unnamed.ImageCropper.OutputUri", Uri.parse("file:///sdcard/crop.jpg")));
        assertEquals("file:///sdcard/crop.jpg", shadowOf(home).getNextStartedActivity().getDataString());

        home.onActivityResult(69, Activity.RESULT_CANCELED, null);
        assertEquals(home.getString(R.string.toast_cannot_retrieve_cropped_image), ShadowToast.getTextOfLatestToast());
        // A cancelled pick must start nothing, which the final null check also covers.
        home.onActivityResult(2, Activity.RESULT_CANCELED, null);
        // the media store's Pictures folder can't be made, so the photo can't be saved
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.getParentFile().mkdirs();
        // A plain file where the Pictures folder should be, so that folder can't be created.
        assertTrue(pictures.createNewFile());
        // A camera result with its bitmap in "data".
        home.onActivityResult(3, Activity.RESULT_OK, new Intent().putExtra("data",
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        assertEquals(home.getString(R.string.toast_unexpected_error), ShadowToast.getTextOfLatestToast());
        // Nothing is started, so neither the earlier picked Uri nor the cropped Uri is reused.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void menuButtonsOpenTheirPagesAndStayOffUntilResume() {
        // The NEW_TASK flag keeps the menu open. The next test shows the menu relaunching itself
        // when it is started without this flag.
        ActivityController<MainActivity2> controller = Robolectric.buildActivity(MainActivity2.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity2.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        MainActivity2 menu = controller.setup().get();
        assertFalse(menu.isFinishing());

        menu.mainHelpButton.performClick();
        assertEquals("https://support.example/help/main", shadowOf(menu).getNextStartedActivity().getDataString());
        menu.mainTroubleButton.performClick();
        assertEquals("https://support.example/help/trouble", shadowOf(menu).getNextStartedActivity().getDataString());

        menu.mainMailButton.performClick();
        Intent mail = shadowOf(menu).getNextStartedActivity();
        assertEquals(SupportMailActivity.class.getName(), mail.getComponent().getClassName());
        // The mail screen gets the extra naming which button sent it.
        assertEquals("FirstScreen-mailButton", mail.getStringExtra("INTENT_EXTRA_SUPPORT_MAIL_MESSAGE"));

        menu.mainShareButton.performClick();
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the https listing, wrapped in a chooser.
        assertEquals("https://play.google.com/store/apps/" + LISTING, share.getStringExtra(Intent.EXTRA_TEXT));

        // Every button clicked above is now disabled, and a pause and resume turns all four on
        // again.
        Button[] buttons = {menu.mainHelpButton, menu.mainTroubleButton, menu.mainMailButton, menu.mainShareButton};
        for (Button b : buttons) {
            assertFalse(b.isEnabled());
        }
        controller.pause().resume();
        for (Button b : buttons) {
            assertTrue(b.isEnabled());
        }
    }

    @Test
    public void menuStartedWithoutATaskRelaunchesAsNewTask() {
        // Built with no intent flags, the menu finishes and starts itself again.
        MainActivity2 menu = Robolectric.buildActivity(MainActivity2.class).setup().get();
        assertTrue(menu.isFinishing());
        Intent relaunch = shadowOf(menu).getNextStartedActivity();
        assertEquals(MainActivity2.class.getName(), relaunch.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, relaunch.getAction());
        assertTrue(relaunch.hasCategory(Intent.CATEGORY_LAUNCHER));
        // The flags must equal exactly these two, with no others set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED, relaunch.getFlags());
    }

    @Test
    public void gpsCheckScreenIsBlackAndFinishesOnResume() {
        // The screen finishes during setup, and the check then draws its window.
        Activity check = Robolectric.buildActivity(PLsGPSCheckActivity.class).setup().visible().get();
        assertTrue(check.isFinishing());
        View root = check.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The centre pixel must be exactly black, not just near it.
        assertEquals(Color.BLACK, shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 2));
    }

    @Test
    public void applicationStartsTheTrackerBeforeAnyScreen() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof PLsApplication);
        // the tracker is kept in a static field: clear it and start the application again, as a new process would
        Field tracker = AnalyticsHelper.class.getDeclaredField("tracker");
        tracker.setAccessible(true);
        tracker.set(null, null);
        // Calling onCreate again on the same application object, with the field cleared, must set
        // the tracker again.
        RuntimeEnvironment.getApplication().onCreate();
        assertTrue(tracker.get(null) != null);
    }
}
