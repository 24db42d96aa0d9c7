/*
 * Opens the SQLite database named KeyDapAn at version 6, holding one table of the same name with
 * columns ID, BKT_ID, made, key and path. onCreate makes the table. onUpgrade rebuilds it: it
 * makes sure the table exists, records its columns, renames it to temp_KeyDapAn and recreates it
 * with the current layout. It then copies the columns the two layouts share and drops the temp
 * table. getColumnNames supplies both column lists.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KeyDapAnDbHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 6;
    private static final String TABLE_NAME = "KeyDapAn";
    /**
     * Table name and column list without the CREATE keyword, so onUpgrade can put either CREATE
     * TABLE or CREATE TABLE IF NOT EXISTS in front.
     */
    public String createTableSql = TABLE_NAME+" (ID INTEGER PRIMARY KEY,BKT_ID INTEGER ,made TEXT,key TEXT,path TEXT)";

    public KeyDapAnDbHelper(Context context) {
        super(context, TABLE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (ID INTEGER PRIMARY KEY,BKT_ID INTEGER ,made TEXT,key TEXT,path TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Ensures a table exists so the rename below has something to rename.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + createTableSql);
        List<String> columnsSqlite = getColumnNames(db, TABLE_NAME);
        db.execSQL("ALTER TABLE " + TABLE_NAME + " RENAME TO temp_" + TABLE_NAME);
        db.execSQL("CREATE TABLE " + this.createTableSql);
        // Keeps only the columns found in both the old and the new layout, in the old order, so
        // the INSERT names no column either side lacks; e.g. old ID,made,key,extra copies just
        // ID,made,key.
        columnsSqlite.retainAll(getColumnNames(db, TABLE_NAME));
        StringBuilder cols = new StringBuilder();
        int size = columnsSqlite.size();
        for (int i = 0; i < size; i++) {
            if (i != 0) {
                cols.append(",");
            }
            cols.append(columnsSqlite.get(i));
        }
        String columnsSeparatedByComma = cols.toString();
        db.execSQL(String.format("INSERT INTO %s (%s) SELECT %s from temp_%s", TABLE_NAME, columnsSeparatedByComma, columnsSeparatedByComma, TABLE_NAME));
        db.execSQL("DROP TABLE temp_" + TABLE_NAME);
    }

    /**
     * Reads column names from a LIMIT 1 query, whose cursor reports them even when the table is
     * empty. Returns null if the query throws; the cursor is closed either way.
     */
    public final List<String> getColumnNames(SQLiteDatabase db, String tableName) {
        Cursor cursor = null;
        List<String> list = null;
        try {
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 1", null);
            if (cursor != null) {
                list = new ArrayList<>(Arrays.asList(cursor.getColumnNames()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
}
