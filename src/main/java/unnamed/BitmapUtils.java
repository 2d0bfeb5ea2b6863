package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.lanbetix.formalmansuitframe.SplashScreenActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Set of methods deal with {@link android.graphics.Bitmap}.
 */
public class BitmapUtils {
  private static final Paint paint = new Paint();


  static {
    paint.setStyle(Paint.Style.FILL);
  }

  /**
   * Keeps the order of ids; an empty array gives an empty list.
   */
  public static List<Bitmap> loadBitmaps(int[] ids, int size) {
    final List<Bitmap> list = new ArrayList<>();
    for (int id : ids) {
      list.add(loadBitmap(id, size));
    }
    return list;
  }

  public static Bitmap loadBitmap(final int id, final int size) {
    // Requires SplashScreenActivity.appContext to be set; a resource that is not a bitmap drawable
    // makes the cast throw.
    return ((BitmapDrawable) SplashScreenActivity.appContext.getResources().getDrawable(id)).getBitmap();
  }

  /**
   * Copies the content behind uri into a file of that name in the app's private storage and returns
   * its path, or null when it can't be read or written.
   */
  public static String copyUriToFile(Context context, Uri uri, String fileName) {
    File file = new File(context.getFilesDir(), fileName);
    try {
      InputStream in = context.getContentResolver().openInputStream(uri);
      OutputStream out = new FileOutputStream(file);
      byte[] buffer = new byte[8192];
      int count;
      while ((count = in.read(buffer)) != -1) {
        out.write(buffer, 0, count);
      }
      out.close();
      in.close();
      return file.getAbsolutePath();
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Turns the bitmap clockwise by degrees into a new bitmap; null when there is no memory for it.
   */
  public static Bitmap rotate(Bitmap bitmap, int degrees) {
    Matrix matrix = new Matrix();
    matrix.postRotate(degrees);
    try {
      return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    } catch (OutOfMemoryError e) {
      return null;
    }
  }

}
