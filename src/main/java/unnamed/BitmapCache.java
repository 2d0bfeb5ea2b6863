/*
 * Caches bitmaps in an LruCache whose maxSize is counted in bytes, because sizeOf charges each
 * entry its getByteCount. Every stored value must be a Bitmap.
 */
package unnamed;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.ixdator.android.eraser.EraserActivity;

/**
 * Least recently used cache of bitmaps.
 */
public class BitmapCache extends LruCache {
    final EraserActivity activity;

    public BitmapCache(final EraserActivity activity, final int maxSize) {
        super(maxSize);

        this.activity = activity;
    }

    @Override
    protected final int sizeOf(final Object key, final Object value) {
        return ((Bitmap) value).getByteCount();
    }
}
