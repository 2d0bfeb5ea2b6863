/*
 * Each test starts SupportMailActivity with some intent and takes the chooser the screen started.
 * It then reads the mail intent inside the chooser and checks the body's sections. The body's
 * header, footer and Language line depend on the default Locale, so the tests set it, and the
 * saved locale is restored after every test.
 */
package com.lanbetix.formalmansuitframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The support mail: a device-information body handed to a mail chooser. */
@RunWith(RobolectricTestRunner.class)
public class SupportMailActivityTest {

    /**
     * Sixty dashes and a newline, the separator between the body's sections. Counting it counts
     * the sections.
     */
    private static final String LINE = "------------------------------------------------------------\n";
    /**
     * JUnit makes a new instance for each test method, so this holds the default locale from
     * before that test.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /** Runs the screen with the intent and returns the mail intent it handed to the chooser. */
    private static Intent mail(Intent start) {
        // setup runs create, start and resume. The screen must have finished itself after starting
        // the chooser.
        Activity screen = Robolectric.buildActivity(SupportMailActivity.class, start).setup().get();
        assertTrue(screen.isFinishing());
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(screen.getString(R.string.report_a_problem_ask), chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser carries the actual mail as its EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static Intent start() {
        return new Intent(RuntimeEnvironment.getApplication(), SupportMailActivity.class);
    }

    @Test
    public void mailHoldsTheDeviceInformationAndTheNote() {
        Locale.setDefault(Locale.US);
        // The extra's text is the note placed between separators ahead of the footer.
        Intent mail = mail(start().putExtra("INTENT_EXTRA_SUPPORT_MAIL_MESSAGE", "FirstScreen-mailButton"));

        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // NEW_TASK must be set on the mail intent.
        assertTrue((mail.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body.startsWith(LINE + "Please don't delete this information.\n"));
        assertTrue(body.contains("Ver : 1.0 ( 1 )\n"));
        assertTrue(body.contains("OS : Android " + Build.VERSION.RELEASE + " ( " + Build.VERSION.SDK_INT + " )\n"));
        assertTrue(body.contains("VM : " + System.getProperty("java.vm.version") + "\n"));
        assertTrue(body.contains("ABI : " + Build.CPU_ABI + ", "));
        assertTrue(body.contains("Model : " + Build.MANUFACTURER + ", " + Build.MODEL + "\n"));
        android.util.DisplayMetrics dm = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        assertTrue(body.contains("Display : " + dm.widthPixels + " x " + dm.heightPixels + "\n"));
        // en_US follows from Locale.US set above, not from the device.
        assertTrue(body.contains("Language : en_US\n"));
        assertTrue(body.contains("ExternalStorageState : " + Environment.getExternalStorageState() + "\n"
                + "ExternalStorageEmulated : " + Environment.isExternalStorageEmulated() + "\n"));
        // The note sits alone between two separators, and the footer follows.
        assertTrue(body.contains(LINE + "FirstScreen-mailButton\n" + LINE + "Could you please inform us"));
    }

    @Test
    public void bodySectionsFollowLocaleAndIntent() {
        // no note: the footer follows the device lines directly
        Locale.setDefault(Locale.US);
        String plain = mail(start()).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(plain.contains("ExternalStorageEmulated : "));
        // A limit of -1 keeps trailing empty pieces, so pieces minus one is the number of
        // separators. For example, "a" + LINE + "b" + LINE splits into 3 pieces, which means 2
        // separators. Without a note there are four.
        assertEquals(4, plain.split(LINE, -1).length - 1);

        // a VIEW intent's msg parameter comes first, then the extra's note
        Intent view = start().setAction(Intent.ACTION_VIEW)
                .setData(Uri.parse("app://support/mail?msg=from%20link"))
                .putExtra("INTENT_EXTRA_SUPPORT_MAIL_MESSAGE", "from extra");
        // The link's msg comes before the extra's note, each in its own section.
        String both = mail(view).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(both.contains(LINE + "from link\n" + LINE + "from extra\n" + LINE));
        // the msg parameter is read only from a VIEW intent
        String notView = mail(start().setData(Uri.parse("app://support/mail?msg=from%20link")))
                .getStringExtra(Intent.EXTRA_TEXT);
        assertFalse(notView.contains("from link"));

        // Japanese header and footer for a Japanese locale
        Locale.setDefault(Locale.JAPAN);
        // Header and footer switch to Japanese, and the Language line becomes ja_JP.
        String japanese = mail(start()).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(japanese.startsWith(LINE + "この情報は削除しないで下さい。\n"));
        assertTrue(japanese.contains("問題について、詳しく教えて頂けますでしょうか？"));
        assertFalse(japanese.contains("Please don't delete"));
        assertTrue(japanese.contains("Language : ja_JP\n"));
    }
}
