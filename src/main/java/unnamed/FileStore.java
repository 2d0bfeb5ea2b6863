/*
 * Bitmaps are written with bitmapToBytes and read back with bytesToBitmap, its inverse. The header
 * is two ints in ByteBuffer's default big-endian order, followed by width*height*4 pixel bytes.
 * The file helpers don't throw: loadBytes returns null on failure and saveBytes returns false.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Small file store in the app's private storage (getFilesDir()). Bitmaps are kept as raw
 * ARGB_8888 pixels behind an 8-byte header (width, height), so a stored layer reads back exactly.
 */
public class FileStore {

    /**
     * The array is sized from file.length(). The loop repeats because one read may return fewer
     * bytes than asked. It returns null when the file is missing or unreadable, or when it ends
     * before that length.
     */
    public static byte[] loadBytes(Context context, String name) {
        File file = new File(context.getFilesDir(), name);
        try {
            FileInputStream in = new FileInputStream(file);
            try {
                byte[] bytes = new byte[(int) file.length()];
                int read = 0;
                while (read < bytes.length) {
                    int n = in.read(bytes, read, bytes.length - read);
                    if (n < 0) {
                        return null;
                    }
                    read += n;
                }
                return bytes;
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writing replaces any existing file of that name; any exception gives false.
     */
    public static boolean saveBytes(Context context, String name, byte[] bytes) {
        try {
            FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), name));
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean deleteFile(Context context, String name) {
        return new File(context.getFilesDir(), name).delete();
    }

    public static Bitmap bytesToBitmap(byte[] bytes) {
        // Example: a 2x3 bitmap is 8 + 24 = 32 bytes, with width 2 and height 3 in the header.
        // Input shorter than the 8-byte header gives null.
        if (bytes == null || bytes.length < 8) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        int width = buffer.getInt();
        int height = buffer.getInt();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The buffer's position is 8 after the two getInt calls, so the pixels are copied from
        // just past the header.
        bitmap.copyPixelsFromBuffer(buffer);
        return bitmap;
    }

    public static byte[] bitmapToBytes(Bitmap bitmap) {
        // Other configs are converted first, so each pixel takes exactly the 4 bytes the size
        // below assumes.
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
        ByteBuffer buffer = ByteBuffer.allocate(8 + bitmap.getWidth() * bitmap.getHeight() * 4);
        buffer.putInt(bitmap.getWidth());
        buffer.putInt(bitmap.getHeight());
        bitmap.copyPixelsToBuffer(buffer);
        return buffer.array();
    }

    /** A new unique file name for one undo/redo snapshot. */
    public static String createUndoRedoFileName() {
        return "undoredo_" + UUID.randomUUID() + ".bitmapbytes";
    }

    /** Free space of the internal storage that holds the app's files, in KB. */
    public static long getAvailableKiloBytes(Context context) {
        StatFs statFs = new StatFs(context.getFilesDir().getPath());
        // Bytes are divided down to KB, and the remainder is dropped.
        return statFs.getAvailableBytes() / 1024L;
    }

    /** True when path names an existing file. */
    public static boolean isValid(String path) {
        return path != null && path.length() > 0 && new File(path).isFile();
    }
}
