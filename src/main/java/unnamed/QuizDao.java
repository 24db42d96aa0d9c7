/*
 * Reads and writes rows of the BaiKiemTra table through a DatabaseHelper and maps each row to a
 * ClassInfo. Writes go through insertExam or replaceExam. Reads go through getAllExams, whose
 * result getExamsByCategory filters in memory. Deletions go through deleteExam, which deleteAll
 * calls once per row. Each method first reassigns the shared database field to the handle it asks
 * the helper for, and the trailing methods only forward to these under other names.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

public class QuizDao {
    public DatabaseHelper helper;
    /**
     * The constructor sets this to a writable handle; after that it holds whichever handle the
     * most recently called method requested.
     */
    public SQLiteDatabase database;

    public QuizDao(Context context){
        helper=new DatabaseHelper(context);
        database=helper.getWritableDatabase();
    }

    /**
     * getAllExams reads these columns by position in this order, so the table's column order must
     * match it.
     */
    public void insertExam(int id, String code, String name, int form, int socau, float maxscore, int logo, int category_id, int coefficient,int multi) {
        ContentValues values = new ContentValues();
        values.put("ID", id);
        values.put("tenbai", name);
        values.put("form", form);
        values.put("socau", socau);
        values.put("maxscore", maxscore);
        values.put("logo", logo);
        values.put("CID", category_id);
        values.put("heso", coefficient);
        values.put("CODE", code);
        values.put("multi", multi);
        database=helper.getWritableDatabase();
        database.insert("BaiKiemTra", null, values);
    }
    public void replaceExam(int id, String code, String name, int form, int socau, float maxscore, int logo, int category_id, int coefficient,int multi) {
        ContentValues values = new ContentValues();
        values.put("ID", id);
        values.put("tenbai", name);
        values.put("form", form);
        values.put("socau", socau);
        values.put("maxscore", maxscore);
        values.put("logo", logo);
        values.put("CID", category_id);
        values.put("heso", coefficient);
        values.put("CODE", code);
        values.put("multi", multi);
        database=helper.getWritableDatabase();
        // replace inserts the row, first removing any existing row that conflicts with it on a
        // unique or primary key.
        database.replace("BaiKiemTra", null, values);
    }

    public int getMaxId() {
        database=helper.getReadableDatabase();
        SQLiteStatement statement = database.compileStatement( "SELECT MAX(ID) FROM BaiKiemTra" );
        // MAX over an empty table yields NULL, which simpleQueryForLong reads as 0; the cast then
        // narrows the long to int.
        long count = statement.simpleQueryForLong();
        statement.close();
        return (int) count;
    }

    public void deleteAll() {
        database=helper.getReadableDatabase();
        String selectQuery = "SELECT  * FROM BaiKiemTra";
        Cursor c = database.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                // Column 0 is taken as the ID, as in getAllExams, and each row is removed through
                // deleteExam while this cursor is still open.
                int id = Integer.parseInt(c.getString(0));
                deleteExam(id);
            } while (c.moveToNext());
        }
        c.close();
    }

    public ArrayList<ClassInfo> getAllExams() { //get All
        ArrayList<ClassInfo> mlist = new ArrayList<ClassInfo>();
        database=helper.getReadableDatabase();
        String selectQuery = "SELECT  * FROM BaiKiemTra";
        Cursor c = database.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                ClassInfo m = new ClassInfo();
                // Every column is read as a string and then parsed, so a non-numeric value in a
                // numeric column throws NumberFormatException.
                m.id = Integer.parseInt(c.getString(0));
                m.name = c.getString(1);
                m.form = Integer.parseInt(c.getString(2));
                m.questionCount = Integer.parseInt(c.getString(3));
                m.maxScore = Float.parseFloat(c.getString(4));
                m.logo = Integer.parseInt(c.getString(5));
                m.categoryId = Integer.parseInt(c.getString(6));
                m.coefficient = Integer.parseInt(c.getString(7));
                m.code = c.getString(8);
                // An empty multi value maps to 0; any other value is parsed, e.g. "2" gives 2.
                if (c.getString(9).length() < 1)	//Multi Code!
                    m.multi = 0;
                else
                    m.multi = Integer.parseInt(c.getString(9));
                mlist.add(m);
            } while (c.moveToNext());
        }
        c.close();
        return mlist;
    }


    public long deleteExam(int id) {
        // This distinct query on ID, with the ID bound as a string such as "7", checks that the
        // row exists before anything is deleted.
        Cursor c = (database=helper.getReadableDatabase()).query(true, "BaiKiemTra", new String[] {
                        "ID",
                },
                "ID=?", new String[] { "" + id }, null,
                null, null, null, null);
        database=helper.getWritableDatabase();
        int count = c.getCount();
        c.close();
        // Returns -1 when no row has the ID; otherwise it returns delete's count of removed rows,
        // e.g. 1 for a single match.
        if (count == 0)
            return -1;
        return database.delete("BaiKiemTra",
                "ID=?", new String[] { StringUtils.concat("", id) });
    }

    public ArrayList<ClassInfo> getExamsByCategory(int category) {
        ArrayList<ClassInfo> mlist0 = getAllExams();
        ArrayList<ClassInfo> mlist = new ArrayList<ClassInfo>();
        // Filters the full list in memory and keeps cursor order; the result is an empty list when
        // no exam has the category.
        for (int i = 0; i < mlist0.size(); i++) {
            if (mlist0.get(i).categoryId==category)
                mlist.add(mlist0.get(i));
        }
        return mlist;
    }

    /** MainActivity's name for insertExam. */
    public void addTest(int id, String code, String name, int form, int socau, float maxscore, int logo, int category_id, int coefficient, int multi) {
        insertExam(id, code, name, form, socau, maxscore, logo, category_id, coefficient, multi);
    }

    /** MainActivity's name for replaceExam. */
    public void updateTest(int id, String code, String name, int form, int socau, float maxscore, int logo, int category_id, int coefficient, int multi) {
        replaceExam(id, code, name, form, socau, maxscore, logo, category_id, coefficient, multi);
    }

    /** The largest test ID (0 when there is none), read as the next id minus one. */
    public int getLastId() {
        return getMaxId();
    }

    /** The tests of one class (CID). */
    public ArrayList<ClassInfo> getByClassId(int classId) {
        return getExamsByCategory(classId);
    }

    /** Deletes the test with this ID (ClassDeleteListener's name for deleteExam). */
    public long deleteByClass(int id) {
        return deleteExam(id);
    }
}
