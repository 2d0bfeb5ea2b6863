// Stand-in for the host's media store (authority "media"): MediaStore.Images.Media.insertImage inserts
// a row, writes the JPEG through openFile and publishes it with update; a reader opens the image by
// its content Uri. Each image is a file under the Pictures folder. Registered by the run with
// Robolectric.setupContentProvider(MediaStoreProvider.class, "media"), NEVER in the app's manifest.
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;
import java.util.TreeMap;

public class MediaStoreProvider extends ContentProvider {

    private final Map<Long, ContentValues> rows = new TreeMap<>();
    private long lastId;

    @Override
    public boolean onCreate() {
        return true;
    }

    private File fileOf(long id) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return new File(dir, "media_" + id + ".jpg");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = ++lastId;
        rows.put(id, new ContentValues(values));
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues row = rows.get(ContentUris.parseId(uri));
        if (row == null) {
            return 0;
        }
        row.putAll(values);
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        long id = ContentUris.parseId(uri);
        fileOf(id).delete();
        return rows.remove(id) == null ? 0 : 1;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        long id = ContentUris.parseId(uri);
        if (!rows.containsKey(id)) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(fileOf(id), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        ContentValues row = rows.get(ContentUris.parseId(uri));
        return row == null ? null : row.getAsString("mime_type");
    }

    /**
     * This ignores the projection, selection, arguments and sort order, and any id in the Uri. It
     * always returns every row with these three columns, unlike the platform's media provider,
     * which applies them.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_display_name", "_data"});
        for (Map.Entry<Long, ContentValues> row : rows.entrySet()) {
            cursor.addRow(new Object[]{row.getKey(), row.getValue().getAsString("_display_name"),
                    fileOf(row.getKey()).getPath()});
        }
        return cursor;
    }
}
