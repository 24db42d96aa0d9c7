/*
 * SQLite helper for one table, DSLop, with columns SID (primary key), CID, stt, sbd, hoHS and
 * tenHS. The database file has the same name and schema version 6. onCreate builds the table
 * directly. onUpgrade rebuilds it from createSql and keeps the data of the columns shared by the
 * old and new schema, using getTableColumns to read the column names.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ClassDbHelper extends SQLiteOpenHelper {
    private static final String TABLE_NAME = "DSLop";

    /**
     * No CREATE prefix, so onUpgrade can put either CREATE TABLE IF NOT EXISTS or plain CREATE
     * TABLE in front; keep it in step with the column list in onCreate.
     */
    public String createSql = TABLE_NAME
            + " (SID INTEGER PRIMARY KEY,CID INTEGER,stt INTEGER,sbd TEXT,hoHS TEXT,tenHS TEXT)";

    public ClassDbHelper(Context context) {
        super(context, TABLE_NAME, null, 6);
    }

    /**
     * A one-row SELECT is enough, since the cursor reports column names even for an empty table.
     * The result is null if the query throws, for example on a missing table, and the cursor is
     * closed either way.
     */
    public final List<String> getTableColumns(SQLiteDatabase db, String str) {
        ArrayList<String> arrayList = null;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM " + str + " LIMIT 1", null);
            if (cursor != null) {
                arrayList = new ArrayList<>(Arrays.asList(cursor.getColumnNames()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return arrayList;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME
                + " (SID INTEGER PRIMARY KEY,CID INTEGER,stt INTEGER,sbd TEXT,hoHS TEXT,tenHS TEXT)");
    }

    /**
     * Recreates the table and copies over the data of the columns that exist in both the old and the new table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i2) {
        // Makes sure the old table exists, so the column read and the rename below have a table to
        // work on.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + createSql);
        List<String> tableColumns = getTableColumns(db, TABLE_NAME);
        db.execSQL("ALTER TABLE " + TABLE_NAME + " RENAME TO temp_" + TABLE_NAME);
        db.execSQL("CREATE TABLE " + createSql);
        // Keeps only the columns found in both schemas. For example, an old (SID,CID,x) and the
        // new full schema leave SID,CID: x is dropped, and the columns found only in the new
        // schema stay NULL in the copied rows.
        tableColumns.retainAll(getTableColumns(db, TABLE_NAME));
        StringBuilder builder = new StringBuilder();
        int size = tableColumns.size();
        for (int j = 0; j < size; j++) {
            if (j != 0) {
                builder.append(",");
            }
            builder.append(tableColumns.get(j));
        }
        String join = builder.toString();
        // Copies the rows through the same column list on both sides, then the renamed old table
        // is dropped.
        db.execSQL(String.format("INSERT INTO %s (%s) SELECT %s from temp_%s", new Object[]{TABLE_NAME, join, join, TABLE_NAME}));
        db.execSQL("DROP TABLE temp_" + TABLE_NAME);
    }
}
