/*
 * Wraps the KeyDapAn table, the answer-key rows with columns ID, made, key, path and BKT_ID.
 * Writes go through insert, update and the delete methods, and reads go through getMaxId and
 * getByBkt. Every later public method forwards to one of these. Each call fetches a database from
 * the helper again and stores it in db before use. values builds the row that insert and update
 * share.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Reads and writes the KeyDapAn table (the answer keys, one row per exam code of a test) through
 * KeyDapAnDbHelper. The callers use several names for the same operation; each is a member here.
 */
public class DetailDatabase {

    /**
     * Set in the constructor and replaced by every call, so it holds whichever handle, readable or
     * writable, was opened last.
     */
    public SQLiteDatabase db;
    public KeyDapAnDbHelper helper;

    public DetailDatabase(Context context) {
        helper = new KeyDapAnDbHelper(context);
        db = helper.getWritableDatabase();
    }

    /**
     * Adds a key. The id is written as given, not generated.
     */
    public void insert(int id, String made, String key, String path, int bktId) {
        db = helper.getWritableDatabase();
        db.insert("KeyDapAn", null, values(id, made, key, path, bktId));
    }

    /**
     * Rewrites the key with this id.
     */
    public void update(int id, String made, String key, String path, int bktId) {
        db = helper.getWritableDatabase();
        // values also writes ID back with the same id, so the row keeps its identity. BKT_ID,
        // made, key and path are all replaced, so a caller must pass every column, not only the
        // changed one.
        db.update("KeyDapAn", values(id, made, key, path, bktId), "ID=?", new String[]{String.valueOf(id)});
    }

    public void delete(int id) {
        db = helper.getWritableDatabase();
        db.delete("KeyDapAn", "ID=?", new String[]{String.valueOf(id)});
    }

    public void deleteAll() {
        db = helper.getWritableDatabase();
        // A null where clause removes every row of the table, for every test.
        db.delete("KeyDapAn", null, null);
    }

    /**
     * Deletes every key of the test bktId.
     */
    public void deleteByClass(int bktId) {
        db = helper.getWritableDatabase();
        db.delete("KeyDapAn", "BKT_ID=?", new String[]{String.valueOf(bktId)});
    }

    /**
     * The highest ID, 0 when the table is empty; callers use it plus one as the next id.
     */
    public int getMaxId() {
        db = helper.getReadableDatabase();
        // The long is narrowed to int. For example, with IDs 3, 7 and 12 it returns 12, and the
        // caller's next id is 13.
        return (int) DatabaseUtils.longForQuery(db, "SELECT MAX(ID) FROM KeyDapAn", null);
    }

    /**
     * The keys of the test bktId, in ID order.
     */
    public ArrayList<ContestItem> getByBkt(int bktId) {
        ArrayList<ContestItem> list = new ArrayList<>();
        db = helper.getReadableDatabase();
        // The five columns are selected in constructor order, so positions 0 to 4 map straight
        // onto ContestItem(id, made, key, path, bktId). bktId is bound as a string argument.
        Cursor cursor = db.rawQuery("SELECT ID, made, key, path, BKT_ID FROM KeyDapAn WHERE BKT_ID=? ORDER BY ID",
                new String[]{String.valueOf(bktId)});
        try {
            while (cursor.moveToNext()) {
                list.add(new ContestItem(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                        cursor.getInt(4)));
            }
        } finally {
            // Closed in finally so the cursor is freed even if a read throws. A bktId with no keys
            // just yields an empty list.
            cursor.close();
        }
        return list;
    }

    /**
     * Shared by insert and update so both write the same five columns under the same names.
     */
    private ContentValues values(int id, String made, String key, String path, int bktId) {
        ContentValues values = new ContentValues();
        values.put("ID", id);
        values.put("BKT_ID", bktId);
        values.put("made", made);
        values.put("key", key);
        values.put("path", path);
        return values;
    }

    /**
     * From here on each method forwards unchanged to insert, update, getMaxId or getByBkt, so
     * changing behaviour means changing those methods.
     */
    public void insertAnswer(int id, String made, String key, String path, int bktId) {
        insert(id, made, key, path, bktId);
    }

    public void addAnswerKey(int id, String made, String key, String path, int bktId) {
        insert(id, made, key, path, bktId);
    }

    public void insertDetail(int id, String made, String key, String path, int bktId) {
        insert(id, made, key, path, bktId);
    }

    public void updateAnswer(int id, String made, String key, String path, int bktId) {
        update(id, made, key, path, bktId);
    }

    public int getLastId() {
        return getMaxId();
    }

    public ArrayList<ContestItem> getKeys(int bktId) {
        return getByBkt(bktId);
    }

    public ArrayList<ContestItem> getContestItems(int bktId) {
        return getByBkt(bktId);
    }

    public ArrayList<ContestItem> getByContest(int bktId) {
        return getByBkt(bktId);
    }

    public ArrayList<ContestItem> getAnswerKeys(int bktId) {
        return getByBkt(bktId);
    }

    public ArrayList<ContestItem> getByTestId(int bktId) {
        return getByBkt(bktId);
    }

    public ArrayList<ContestItem> getItems(int bktId) {
        return getByBkt(bktId);
    }

    public ArrayList<ContestItem> getItemsByContest(int bktId) {
        return getByBkt(bktId);
    }

    public ArrayList<ContestItem> getDetails(int bktId) {
        return getByBkt(bktId);
    }

    public ArrayList<ContestItem> getDetailsByExam(int bktId) {
        return getByBkt(bktId);
    }

    public ArrayList<ContestItem> getAnswers(int bktId) {
        return getByBkt(bktId);
    }

    public ArrayList<ContestItem> getItemsByBkt(int bktId) {
        return getByBkt(bktId);
    }

    public ArrayList<ContestItem> getContestsByClass(int bktId) {
        return getByBkt(bktId);
    }

    public ArrayList<ContestItem> getExams(int bktId) {
        return getByBkt(bktId);
    }

    public ArrayList<ContestItem> getExamItems(int bktId) {
        return getByBkt(bktId);
    }

    // -- more members above --
}
