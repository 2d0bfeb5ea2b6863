package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * Reads image files: the EXIF rotation, the bounds, and a subsampled decode.
 */
public class ImageDecoder {

    /**
     * Clockwise degrees (0, 90, 180 or 270) the stored image must turn to stand upright; 0 when the
     * file has no EXIF orientation or can't be read.
     */
    public static int getRotation(String path) {
        try {
            // A file without the tag reads as normal, so it gives 0.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Mirrored and transposed orientations also give 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (IOException e) {
        }
        return 0;
    }

    /**
     * Decodes only the header: outWidth, outHeight and outMimeType (-1, -1, null when not an image).
     */
    public static BitmapFactory.Options readBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    /**
     * Decodes the whole image, halved as often as needed for both sides to fit maxSize; null when
     * it can't be decoded.
     */
    public static Bitmap decodeSampled(String path, int maxSize) {
        BitmapFactory.Options bounds = readBounds(path);
        int sampleSize = 1;
        // Integer division: 4000x3000 with maxSize 2896 gives 2000x1500 at sample size 2. A file
        // that isn't an image has -1 bounds and keeps 1.
        while (bounds.outWidth / sampleSize > maxSize || bounds.outHeight / sampleSize > maxSize) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

}
