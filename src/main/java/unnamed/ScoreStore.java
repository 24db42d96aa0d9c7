/*
 * Stores graded sheet results in the BaiDaCham SQLite table and reads them back grouped by the
 * BKTID column. Every read query loads the whole table and filters rows in Java by column position
 * 7. The five grade-band counters call getRecordsByBkt again for the loop size and for each score
 * they test, so the table is re-read several times per row. Many methods are one-line aliases that
 * forward to insertRecord, replaceRecord, getRecordsByBkt, countByBkt, getMaxId or deleteByBkt.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class ScoreStore	{

    /**
     * Reassigned from the helper at the start of most methods, so it holds the handle the helper
     * returned most recently.
     */
    public SQLiteDatabase db;
    public BaiDaChamDbHelper helper;

    public ScoreStore(Context context){
        helper = new BaiDaChamDbHelper(context);
        // Opening the database here makes the helper create or upgrade it during construction, so
        // a storage or schema failure throws from the constructor.
        db = helper.getWritableDatabase();
    }
    /**
     * The id is written as given, not generated. Column names must match the table;
     * getRecordsByBkt reads the columns back by their position in the table.
     */
    public void insertRecord	(int id, String points, String candidateNumber, String examCode, String score, String bktPath, String namePath, int bktId, int classId, int weight) {

        ContentValues values = new ContentValues();

        values.put("ID",id);
        values.put("diem",points);
        values.put("sbd",candidateNumber);
        values.put("made",examCode);
        values.put("caukhoanh",score);
        values.put("pathBKT",bktPath);
        values.put("pathTen",namePath);
        values.put("BKTID",bktId);
        values.put("CID",classId);
        values.put("heso",weight);
        
        db = helper.getWritableDatabase();
        
        // On a constraint conflict, insert returns -1 instead of throwing, so this method returns
        // normally and no row is added.
        db.insert("BaiDaCham", null, values);
    }

    public void replaceRecord(int id, String points, String candidateNumber, String examCode, String score, String bktPath, String namePath, int bktId, int classId, int weight) {

        ContentValues values = new ContentValues();

        values.put("ID",id);
        values.put("diem",points);
        values.put("sbd",candidateNumber);
        values.put("made",examCode);
        values.put("caukhoanh",score);
        values.put("pathBKT",bktPath);
        values.put("pathTen",namePath);
        values.put("BKTID",bktId);
        values.put("CID",classId);
        values.put("heso",weight);

        db = helper.getWritableDatabase();

        // replace deletes any row that conflicts on a unique or primary key and then inserts this
        // one; if ID is such a key, this rewrites row id or adds it when absent.
        db.replace("BaiDaCham", null, values);
    }
    /**
     * Reads every row and filters in Java, so an empty table gives an empty list. Positions 0 to 9
     * assume the column order ID, sbd, made, caukhoanh, diem, pathBKT, pathTen, BKTID, CID, heso.
     * A null or non-numeric value in any of the four int columns throws NumberFormatException.
     */
    public ArrayList<ResultRecord> getRecordsByBkt(int bktId){

        ArrayList<ResultRecord> list = new ArrayList<>();
        db = helper.getReadableDatabase();

        String selectQuery = "SELECT  * FROM BaiDaCham";

        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                ResultRecord record = new ResultRecord();

                record.id				= Integer.parseInt	(cursor.getString(0));
                record.candidateNumber	= cursor.getString(1);
                record.examCode			= cursor.getString(2);
                record.answers			= cursor.getString(3);
                record.score			= cursor.getString(4);
                record.bktPath			= cursor.getString(5);
                record.namePath			= cursor.getString(6);
                record.bktId			= Integer.parseInt	(cursor.getString(7));
                record.classId			= Integer.parseInt	(cursor.getString(8));
                record.weight			= Integer.parseInt	(cursor.getString(9));
                record.fillAliases();
                
                // Filtering happens only after a record is built, so rows of other BKTIDs are
                // still parsed and can throw.
                if (record.bktId == bktId){
                	list.add(record);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }
    public int countByBkt(int bktId){
        int value=0;
        db = helper.getReadableDatabase();

        String selectQuery = "SELECT  * FROM BaiDaCham";

        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                // Scans the whole table but parses only column 7, where a bad value throws
                // NumberFormatException; an empty table returns 0.
                if (	Integer.parseInt(cursor.getString(7))	==	bktId	){
                	value++;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return value;
    }
    /**
     * Counts rows of the BKT whose score parses to 8 or more. Float.valueOf throws on a null or
     * non-numeric score.
     */
    public int countExcellent(int bktId){
        int value=0;

            for(int i=0;i<getRecordsByBkt(bktId).size();i++)
                if(Float.valueOf(getRecordsByBkt(bktId).get(i).score)>=8)
                {
                    value ++;
                }
        return value;
    }
    /**
     * Covers the band [0, 3), and a negative score falls in no band. Example: 2.9 counts here,
     * while 3.0 counts in countPoor.
     */
    public int countWeak(int bktId){
        int value=0;
        for(int i=0;i<getRecordsByBkt(bktId).size();i++)
            if(Float.valueOf(getRecordsByBkt(bktId).get(i).score)>=0&&Float.valueOf(getRecordsByBkt(bktId).get(i).score)<3)
            {
                value ++;
            }
        return value;
    }
    /**
     * Covers the band [6.5, 8). 6.5 is exact in both float and double, so a score of 6.5 counts
     * here and not in countAverage.
     */
    public int countGood(int bktId) {
        int value = 0;

        for (int i = 0; i < getRecordsByBkt(bktId).size(); i++)
            if (Float.valueOf(getRecordsByBkt(bktId).get(i).score) >= 6.5 && Float.valueOf(getRecordsByBkt(bktId).get(i).score) < 8) {
                value++;
            }

        return value;
    }
    /**
     * Covers the band [5, 6.5). Example: 6.4 counts here, while 6.5 counts in countGood.
     */
    public int countAverage(int bktId){
        int value=0;

        for(int i=0;i<getRecordsByBkt(bktId).size();i++)
            if(Float.valueOf(getRecordsByBkt(bktId).get(i).score)>=5&&Float.valueOf(getRecordsByBkt(bktId).get(i).score)<6.5)
            {
                value++;
            }

        return value;
    }
    /**
     * Covers the band [3, 5). With the other four counters, every score from 0 upward falls in
     * exactly one band.
     */
    public int countPoor(int bktId){
        int value=0;

            for(int i=0;i<getRecordsByBkt(bktId).size();i++)
                if(Float.valueOf(getRecordsByBkt(bktId).get(i).score)>=3&&Float.valueOf(getRecordsByBkt(bktId).get(i).score)<5)
                {
                    value++;
                }

        return value;
    }
    /**
     * Deletes row by row through deleteById, which runs its own lookup for each row while this
     * cursor stays open; an empty table deletes nothing.
     */
    public void deleteAll(){
    	db = helper.getReadableDatabase();	
    	String selectQuery = "SELECT  * FROM BaiDaCham";

        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                deleteById(Integer.parseInt(cursor.getString(0)));
            } while (cursor.moveToNext());
        }
        cursor.close();
    }
    public void deleteByBkt(int bktId){
    	db = helper.getReadableDatabase();	
    	String selectQuery = "SELECT  * FROM BaiDaCham";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
            	int id = Integer.parseInt(cursor.getString(0));
                // Matches on column 7 (BKTID). The ID is parsed first, so a bad ID throws even on
                // rows of other BKTs.
                if(Integer.parseInt(cursor.getString(7)) == bktId){
                	deleteById(id);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
    }
    /**
     * Returns -1 when no row has this id, otherwise the number of rows delete removed. The id is
     * bound as a string argument in both the lookup and the delete.
     */
    public long deleteById(int id){
        db = helper.getReadableDatabase();
        Cursor cursor = db.query(true, "BaiDaCham", new String[]{"ID"}, "ID=?", new String[]{""+id}, null, null, null, null, null);
        db = helper.getWritableDatabase();
        int found = cursor.getCount();
        cursor.close();
        if(found == 0) return -1;
        return db.delete("BaiDaCham", "ID=?", new String[]{"" + id});
    }
    public int getMaxId(){
    	db = helper.getReadableDatabase();
        // longForQuery reads the first column of the first row. On an empty table MAX gives NULL,
        // which reads as 0, and the long is then cast to int.
        return (int)DatabaseUtils.longForQuery(db, "SELECT MAX(ID) FROM BaiDaCham", null);
    }

    public ArrayList<ResultRecord> getResults(int bktId) {
        // getResults, getScores, getRecords and getResultsBySession all return exactly what
        // getRecordsByBkt returns.
        return getRecordsByBkt(bktId);
    }

    public ArrayList<ResultRecord> getScores(int bktId) {
        return getRecordsByBkt(bktId);
    }

    public ArrayList<ResultRecord> getRecords(int bktId) {
        return getRecordsByBkt(bktId);
    }

    public ArrayList<ResultRecord> getResultsBySession(int bktId) {
        return getRecordsByBkt(bktId);
    }

    public void insertResult(int id, String points, String candidateNumber, String examCode, String score, String bktPath, String namePath, int bktId, int classId, int weight) {
        // insertResult and insert pass every argument unchanged to insertRecord.
        insertRecord(id, points, candidateNumber, examCode, score, bktPath, namePath, bktId, classId, weight);
    }

    public void insert(int id, String points, String candidateNumber, String examCode, String score, String bktPath, String namePath, int bktId, int classId, int weight) {
        insertRecord(id, points, candidateNumber, examCode, score, bktPath, namePath, bktId, classId, weight);
    }

    public void updateResult(int id, String points, String candidateNumber, String examCode, String score, String bktPath, String namePath, int bktId, int classId, int weight) {
        // updateResult, update and updateRecord forward to replaceRecord, so each one rewrites
        // every column of the row rather than patching some of them.
        replaceRecord(id, points, candidateNumber, examCode, score, bktPath, namePath, bktId, classId, weight);
    }

    public void update(int id, String points, String candidateNumber, String examCode, String score, String bktPath, String namePath, int bktId, int classId, int weight) {
        replaceRecord(id, points, candidateNumber, examCode, score, bktPath, namePath, bktId, classId, weight);
    }

    public void updateRecord(int id, String points, String candidateNumber, String examCode, String score, String bktPath, String namePath, int bktId, int classId, int weight) {
        replaceRecord(id, points, candidateNumber, examCode, score, bktPath, namePath, bktId, classId, weight);
    }

    public int getCount() {
        // getCount, getLastId and count return the largest ID, not a row count, and the two differ
        // when ids have gaps. Example: ids 1, 2 and 5 give 5 for three rows.
        return getMaxId();
    }

    public int getLastId() {
        return getMaxId();
    }

    public int count() {
        return getMaxId();
    }

    public int countResults(int bktId) {
        // countResults and countScores return the same value as countByBkt.
        return countByBkt(bktId);
    }

    public int countScores(int bktId) {
        return countByBkt(bktId);
    }

    public void deleteClass(int bktId) {
        // Matches rows on BKTID through deleteByBkt; the CID column is not consulted.
        deleteByBkt(bktId);
    }

    // -- more members above --
}
