package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * DAO of table Lop (classes). Like the other DAOs, each method fetches the database from the
 * helper again and keeps the last handle in database.
 */
public class LopDao {
    public ScanDatabase dbHelper;
    public SQLiteDatabase database;

    public LopDao(Context context) {
        dbHelper = new ScanDatabase(context);
        database = dbHelper.getWritableDatabase();
    }

    /** Every class, in CID order. */
    public ArrayList<LopItem> getAllLops() {
        ArrayList<LopItem> list = new ArrayList<>();
        database = dbHelper.getReadableDatabase();
        Cursor c = database.rawQuery("SELECT CID, tenlop FROM Lop ORDER BY CID", null);
        try {
            while (c.moveToNext()) {
                list.add(new LopItem(c.getInt(0), c.getString(1)));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** Deletes the class row; returns the number of rows removed. */
    public int deleteLop(int cid) {
        database = dbHelper.getWritableDatabase();
        return database.delete("Lop", "CID=?", new String[]{String.valueOf(cid)});
    }
}
