/*
 * Keeps an SQLite database holding one table of graded entries. When the version changes, it
 * rebuilds that table and copies across the columns the old and new schemas share. onCreate and
 * onUpgrade both build the table from createTableSql. onUpgrade relies on getColumnNames to read
 * each schema's column list before and after the rebuild.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BaiDaChamDbHelper extends SQLiteOpenHelper {
    /**
     * Holds everything after the words CREATE TABLE, so callers prefix it with either CREATE TABLE
     * or CREATE TABLE IF NOT EXISTS.
     */
    public String createTableSql = "BaiDaCham (" + "ID INTEGER PRIMARY KEY,sbd TEXT,made TEXT,caukhoanh TEXT,diem TEXT,pathBKT TEXT,pathTen TEXT,BKTID INTEGER,CID INTEGER,heso INTEGER)";

    public BaiDaChamDbHelper(Context context) {
        // Raising the version argument makes SQLiteOpenHelper call onUpgrade on databases created
        // with a lower version.
        super(context, "BaiDaCham", null, 6);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE " + this.createTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String cols;
        // Ensures the table exists, so the rename below always has a table to rename.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + this.createTableSql);
        List<String> oldColumns = getColumnNames(db, "BaiDaCham");
        String tableBackupName = "temp_" + "BaiDaCham";
        db.execSQL("ALTER TABLE " + "BaiDaCham" + " RENAME TO " + tableBackupName);
        db.execSQL("CREATE TABLE " + this.createTableSql);
        List<String> newColumns = getColumnNames(db, "BaiDaCham");
        // Keeps only the old columns still present in the new schema, in old table order; e.g. old
        // ID,sbd,x against the new schema gives ID,sbd.
        oldColumns.retainAll(newColumns);
        StringBuilder colsBuilder = new StringBuilder();
        int size = oldColumns.size();
        for (int i = 0; i < size; i++) {
            if (i != 0) {
                colsBuilder.append(",");
            }
            colsBuilder.append(oldColumns.get(i));
        }
        cols = colsBuilder.toString();
        db.execSQL(String.format("INSERT INTO %s (%s) SELECT %s from %s", "BaiDaCham", cols, cols, tableBackupName));
        db.execSQL("DROP TABLE " + tableBackupName);
    }

    public final List<String> getColumnNames(SQLiteDatabase db, String tableName) {
        List<String> columnNames = null;
        Cursor cursor = null;
        try {
            // Column names come from the query itself, so this also works on an empty table.
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 1", null);
            if (cursor != null) {
                // Copied into an ArrayList because onUpgrade calls retainAll, which a fixed-size
                // Arrays.asList list can't do once it has to remove elements.
                columnNames = new ArrayList<>(Arrays.asList(cursor.getColumnNames()));
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            // An ordinary exception is logged and null is returned; other throwables are rethrown
            // after the cursor is closed.
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        return columnNames;
    }
}
