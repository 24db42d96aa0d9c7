package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * SQLiteOpenHelper of table Lop (the classes: CID, tenlop), database "Lop" version 6. LopDao reads
 * and writes through it; onUpgrade rebuilds the table keeping the columns both schemas share.
 */
public class ScanDatabase extends SQLiteOpenHelper {
    private static final String TABLE_NAME = "Lop";

    public String createSql = TABLE_NAME + " (CID INTEGER PRIMARY KEY,tenlop TEXT)";

    public ScanDatabase(Context context) {
        super(context, TABLE_NAME, null, 6);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + createSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + createSql);
        List<String> columns = getTableColumns(db, TABLE_NAME);
        db.execSQL("ALTER TABLE " + TABLE_NAME + " RENAME TO temp_" + TABLE_NAME);
        db.execSQL("CREATE TABLE " + createSql);
        columns.retainAll(getTableColumns(db, TABLE_NAME));
        StringBuilder builder = new StringBuilder();
        for (int j = 0; j < columns.size(); j++) {
            if (j != 0) {
                builder.append(",");
            }
            builder.append(columns.get(j));
        }
        String join = builder.toString();
        db.execSQL(String.format("INSERT INTO %s (%s) SELECT %s from temp_%s", TABLE_NAME, join, join, TABLE_NAME));
        db.execSQL("DROP TABLE temp_" + TABLE_NAME);
    }

    public final List<String> getTableColumns(SQLiteDatabase db, String table) {
        List<String> columns = null;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 1", null);
            columns = new ArrayList<>(Arrays.asList(cursor.getColumnNames()));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return columns;
    }
}
