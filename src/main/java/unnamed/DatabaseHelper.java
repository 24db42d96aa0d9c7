package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * SQLiteOpenHelper of table BaiKiemTra (the tests), database "BaiKiemTra" version 6. QuizDao reads
 * the columns by position, so their order is ID, tenbai, form, socau, maxscore, logo, CID, heso,
 * CODE, multi. CODE and multi default to empty text: rows carried over from a schema without them
 * come out empty, which LopActivity's one-time upgrade and QuizDao.getAllExams expect.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public final String TABLE_NAME;
    public final String createSql;

    public DatabaseHelper(Context context) {
        this(context, "BaiKiemTra", "BaiKiemTra (ID INTEGER PRIMARY KEY,tenbai TEXT,form INTEGER,socau INTEGER,"
                + "maxscore REAL,logo INTEGER,CID INTEGER,heso INTEGER,CODE TEXT DEFAULT '',multi INTEGER DEFAULT '')");
    }

    /** A helper of another one-table database of version 6, named as its table. */
    public DatabaseHelper(Context context, String table, String createSql) {
        super(context, table, null, 6);
        this.TABLE_NAME = table;
        this.createSql = createSql;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + createSql);
    }

    /**
     * Recreates the table and copies the columns present in both the old and the new schema.
     */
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
