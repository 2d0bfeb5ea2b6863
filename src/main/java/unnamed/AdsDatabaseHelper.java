/*
 * Keeps one text value in an SQLite table named AdsData, in a database named AdsManager, with an
 * integer id column and a server_data column. saveServerData drops and recreates the table before
 * it inserts, so after any save the table holds exactly one row. getAllServerData then returns
 * that value in a one-element list, or an empty list before the first save.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class AdsDatabaseHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "AdsManager";
    private static final String TABLE_NAME = "AdsData";
    private static final String COLUMN_SERVER_DATA = "server_data";


    public AdsDatabaseHelper(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

   @Override
    public void onCreate(final SQLiteDatabase db) {
       db.execSQL("CREATE TABLE " + TABLE_NAME + "(id INTEGER PRIMARY KEY," + COLUMN_SERVER_DATA + " TEXT)");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Upgrading discards all stored data. With the version fixed at 1, this runs only if
        // DATABASE_VERSION is raised.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public List<String> getAllServerData() {
        final List<String> adsConfigData = new ArrayList<>();

        // Select All Query
        final String selectQuery = "SELECT  * FROM " + TABLE_NAME;

        final SQLiteDatabase db = this.getWritableDatabase();
        final Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                // Index 1 is server_data because the star query returns id first.
                adsConfigData.add(cursor.getString(1));
            } while (cursor.moveToNext());
        }
        cursor.close();

        // return config list
        return adsConfigData;
    }

    public void saveServerData(final String adsConfig) {
        final SQLiteDatabase db = this.getWritableDatabase();

        final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
        // Dropping and recreating the table, rather than deleting its rows, leaves it empty, so
        // the inserted row always gets id 1.
        db.execSQL(DROP_TABLE);

        final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(id INTEGER PRIMARY KEY," + COLUMN_SERVER_DATA + " TEXT)";
        db.execSQL(CREATE_TABLE);

        final ContentValues values = new ContentValues();
        values.put(COLUMN_SERVER_DATA, adsConfig);

        db.insert(TABLE_NAME, null, values);
        // Because the database is closed here, the next call reopens it through
        // getWritableDatabase.
        db.close();
    }

}
