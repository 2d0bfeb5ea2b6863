package com.lanbetix.formalmansuitframe;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import mediastore.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CropJobsTest.FrameworkGetBitmap.class)
public class CropJobsTest {

    @Implements(MediaStore.Images.Media.class)
    public static class FrameworkGetBitmap {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver cr, Uri url) {
            return reflector(MediaReflector.class).getBitmap(cr, url);
        }
    }

    @ForType(MediaStore.Images.Media.class)
    interface MediaReflector {
        @Static
        @Direct
        Bitmap getBitmap(ContentResolver cr, Uri url);
    }

    @Test
    public void probe() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Context c = RuntimeEnvironment.getApplication();
        Bitmap b = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        File f = new File(c.getCacheDir(), "p.jpg");
        try (FileOutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.JPEG, 95, o); }
        ContentResolver cr = c.getContentResolver();
        try {
            Bitmap g = MediaStore.Images.Media.getBitmap(cr, Uri.fromFile(f));
            System.out.println("PROBE getBitmap file " + g.getWidth() + "x" + g.getHeight() + " " + Integer.toHexString(g.getPixel(5, 5)));
        } catch (Throwable t) { System.out.println("PROBE getBitmap file fail " + t); t.printStackTrace(System.out);}
        try {
            String s = MediaStore.Images.Media.insertImage(cr, b, "Title", null);
            System.out.println("PROBE insert " + s);
            InputStream in = cr.openInputStream(Uri.parse(s));
            Bitmap g = BitmapFactory.decodeStream(in);
            System.out.println("PROBE read ms " + g.getWidth() + "x" + g.getHeight() + " " + Integer.toHexString(g.getPixel(5, 5)));
            g = MediaStore.Images.Media.getBitmap(cr, Uri.parse(s));
            System.out.println("PROBE getBitmap ms " + g.getWidth() + "x" + g.getHeight() + " " + Integer.toHexString(g.getPixel(5, 5)));
        } catch (Throwable t) { System.out.println("PROBE insert fail " + t); t.printStackTrace(System.out); }
    }
}
