package unnamed;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

import com.lanbetix.formalmansuitframe.SplashScreenActivity;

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
    final Bitmap bitmap = ((BitmapDrawable) SplashScreenActivity.appContext.getResources().getDrawable(id)).getBitmap();
    return bitmap;
  }

}
