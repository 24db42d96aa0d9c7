/*
 * Shows the classes stored in table Lop in a RecyclerView and lets the user add, rename, delete,
 * copy or open one. onCreate opens the stores into static fields that other screens read, loads
 * the shared static list lops, wires the adapter with its callbacks, swipe helper and animator,
 * and then runs a one-time upgrade of exam codes guarded by a preference. The add button and the
 * rename action start Custom_Dialog_lop for a result with request codes 15 and 1999, and
 * onActivityResult turns each result into an insert or replace on Lop followed by a reload.
 * Context menu actions work on the row at selectedPosition, and in copy mode choosing a row hands
 * its CID back to the caller through finish.
 */
package ml.vnedu.exscanner.SMajor;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ml.vnedu.exscanner.R;
import ml.vnedu.exscanner.Dialog.Custom_Dialog_lop;

import android.support.v7.app.AlertDialog;
import unnamed.CancelDeleteListener;
import unnamed.ClassDbHelper;
import unnamed.ClassInfo;
import unnamed.ConfirmDeleteListener;
import unnamed.ContestItem;
import unnamed.DetailDatabase;
import unnamed.ListDialogCallback;
import unnamed.ListTouchCallback;
import unnamed.LopActivityCallback;
import unnamed.LopActivityHolder;
import unnamed.LopDao;
import unnamed.LopItem;
import unnamed.BaseActivity;
import unnamed.QuizDao;
import unnamed.ScanDatabase;
import unnamed.ScoreStore;
import unnamed.SmoothItemAnimator;
import unnamed.StringUtils;
import unnamed.TouchHelper;

public class LopActivity extends BaseActivity {
    public RecyclerView recyclerView;
    public RecyclerView.LayoutManager layoutManager;
    public ListDialogCallback adapter;
    /**
     * Sent back by finish on every exit; in copy mode it also carries the chosen class CID.
     */
    public Intent resultIntent = new Intent();
    /**
     * Static, so other screens can reach the same store instances once this activity has created
     * them.
     */
    public static QuizDao itemDatabase;
    public static DetailDatabase detailDatabase;
    public static ScoreStore childDatabase;
    public static LopDao lopDao;
    // The same stores under the names other screens read them by.
    public static ScoreStore classDb, scoreStore, scoreDatabase, DbProfiles;
    public static DetailDatabase questionDb, m, SPdb, examStore, examData;
    public static QuizDao testDb, quizDao;

    /**
     * Index into lops used by the context menu handlers and by the rename result (request 1999);
     * it defaults to the first row.
     */
    public int selectedPosition = 0;

    public Intent launchIntent;

    /**
     * Replaced as a whole on each reload, and adapter.items is then pointed at the new list; the
     * casts to ArrayList rely on getAllLops returning one.
     */
    public static List<LopItem> lops = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_list);

        Button add_button = findViewById(R.id.btn_add_lop);

        add_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LopActivity.this, Custom_Dialog_lop.class);
                // Request code 15 is matched in onActivityResult to insert a new class named by
                // the dialog.
                startActivityForResult(intent, 15);
            }

        });


        launchIntent = getIntent();
        // Copy mode hides the add button, and choosing a row then returns its CID instead of
        // opening MainActivity.
        if (launchIntent.hasExtra("copyState")) {
            setTitle(getResources().getString(R.string.task_copy_class));
            add_button.setVisibility(View.GONE);
        }
        try {
            itemDatabase = new QuizDao(this.getApplicationContext());
            childDatabase = new ScoreStore(this.getApplicationContext());
            detailDatabase = new DetailDatabase(getApplicationContext());
            classDb = scoreStore = scoreDatabase = DbProfiles = childDatabase;
            questionDb = m = SPdb = examStore = examData = detailDatabase;
            testDb = quizDao = itemDatabase;
            ClassDbHelper dbh = new ClassDbHelper(getApplicationContext());
            // Called only to open the database; the returned handle is discarded. scanDatabase
            // below is opened the same way.
            dbh.getWritableDatabase();

            lopDao = new LopDao(this.getApplicationContext());
            ScanDatabase scanDatabase = new ScanDatabase(this.getApplicationContext());
            scanDatabase.getWritableDatabase();
        } catch (Exception ef) {
            Toast.makeText(getApplicationContext(), "Lỗi khởi tạo Database", Toast.LENGTH_LONG).show();
            Log.e("CRUD", "XXXXXXXXXXXXXX Lỗi khởi tạo Database");
        }
        try {
            // Get all Classes from database
            lops = lopDao.getAllLops();
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), "Lỗi nhập BaikiemtraDatabase", Toast.LENGTH_LONG).show();
            Log.e("CRUD", "XXXXXXXXXXXXXX Lỗi nhập BaikiemtraDatabase");
        }
        // Without a DAO or a loaded list, the RecyclerView gets no adapter.
        if (lopDao != null && lops != null) {
            adapter = new ListDialogCallback(lops, this);
            lops = lopDao.getAllLops();
            recyclerView = (RecyclerView) findViewById(R.id.lop_list);
            recyclerView.setHasFixedSize(true);
            layoutManager = new LinearLayoutManager(this.getParent());
            adapter = new ListDialogCallback(lops, this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            // Both callbacks receive this activity, so row events can reach selectedPosition and
            // the handlers below.
            adapter.lopCallback = new LopActivityCallback(this);
            adapter.holderCallback = new LopActivityHolder(this);

            ListTouchCallback callback = new ListTouchCallback(
                    adapter);
            TouchHelper helper = new TouchHelper(callback);
            helper.attachToRecyclerView(recyclerView);

            SmoothItemAnimator animator = new SmoothItemAnimator();
            // 10 ms add and remove animations make list changes appear almost at once.
            animator.setAddDuration(10L);
            animator.setRemoveDuration(10L);
            recyclerView.setItemAnimator(animator);
        }

        SharedPreferences settings = getSharedPreferences("UPgrade", 0);
        SharedPreferences.Editor editor = settings.edit();
        int versionNumber = settings.getInt("VERSION", 0);
        // The VERSION key in prefs "UPgrade" defaults to 0, so the upgrade runs once on any store
        // below 6. The new version is committed before the loop, so the loop does not run again
        // even if it stops partway.
        if (versionNumber < 6) {
            editor.putInt("VERSION", 6);
            editor.commit();
            ArrayList<ClassInfo> allExams = itemDatabase.getAllExams();
            for (int i = 0; i < allExams.size(); i++) {
                ClassInfo ci = allExams.get(i);
                // Only exams with an empty code are rewritten. A form other than
                // 40, 50 or 60 leaves the code empty, and the last argument is always written as
                // 0.
                if (ci.code.length() < 1) {
                    String lopCode = "";
                    // Example: an exam with form 50 and an empty code is written back with code
                    // "WFZ50" and its other fields unchanged.
                    switch (allExams.get(i).form) {
                        case 40:
                            lopCode = "WFZ40";
                            break;
                        case 50:
                            lopCode = "WFZ50";
                            break;
                        case 60:
                            lopCode = "WFZ60";
                            break;
                    }
                    itemDatabase.replaceExam(ci.id, lopCode, ci.name, ci.form, ci.questionCount, ci.maxScore,
                            ci.logo, ci.categoryId, ci.coefficient, 0);
                }
            }
        }
    }

    @Override
    public void finish() {
        // Every exit, including back, reports RESULT_OK, so the caller must check for the CID
        // extra to know whether a class was picked.
        setResult(RESULT_OK, resultIntent);
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // New class from the add dialog: the name arrives in extra "tenlop".
        if (resultCode == RESULT_OK && requestCode == 15 && data.hasExtra("tenlop")) {
            String tenlop = data.getExtras().getString("tenlop");
            try {
                // The next CID is the largest existing CID plus one. For example, rows with CIDs
                // 1, 2 and 5 give 6. The DAO's database field is reassigned to the readable handle
                // used.
                int cid = (int) DatabaseUtils.longForQuery(lopDao.database = lopDao.dbHelper.getReadableDatabase(),
                        "SELECT MAX(CID) FROM Lop", null) + 1;
                // Insert the new class.
                ContentValues values = new ContentValues();
                values.put("CID", cid);
                values.put("tenlop", tenlop);
                (lopDao.database = lopDao.dbHelper.getWritableDatabase()).insert("Lop", null, values);
                lops = lopDao.getAllLops();
                // The adapter is set again after swapping its items so the RecyclerView rebinds
                // all rows from the reloaded list.
                adapter.items = (ArrayList<LopItem>) lops;
                adapter.activity = this;
                recyclerView.setAdapter(adapter);
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), "Lỗi tạo lớP", Toast.LENGTH_LONG).show();
            }
        }
        // Rename result: it writes to the row at selectedPosition, so that index must still point
        // at the row whose name was sent to the dialog.
        if (resultCode == RESULT_OK && requestCode == 1999 && data.hasExtra("tenlop")) {
            String tenlop = data.getExtras().getString("tenlop");
            LopItem selectedLop = lops.get(selectedPosition);
            try {
                ContentValues values = new ContentValues();
                values.put("CID", selectedLop.id);
                values.put("tenlop", tenlop);
                (lopDao.database = lopDao.dbHelper.getWritableDatabase()).replace("Lop", null, values);
                lops = lopDao.getAllLops();
                adapter.items = (ArrayList<LopItem>) lops;
                adapter.activity = this;
                recyclerView.setAdapter(adapter);
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), "Lỗi tạo lớP", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.list_drop_option, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_drop) {
            // Asks for confirmation before erasing every class and the data in the other stores.
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Bạn có muốn xoá hết các lớP?");
            builder.setIcon(R.drawable.alert);
            builder.setMessage("");
            builder.setCancelable(true);
            builder.setNegativeButton("Huỷ",
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.setPositiveButton("Xoá hết",
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Deletes each Lop row one at a time through deleteLop, using the first column
                    // parsed as an int as the id.
                    if (lopDao != null) {
                        SQLiteDatabase db = lopDao.database = lopDao.dbHelper.getReadableDatabase();
                        String selectQuery = "SELECT  * FROM Lop";
                        Cursor cursor = db.rawQuery(selectQuery, null);
                        if (cursor.moveToFirst()) {
                            do {
                                lopDao.deleteLop(Integer.parseInt(cursor.getString(0)));
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                    }
                    // The other stores, the in-memory list and the image directory are only
                    // cleared when itemDatabase exists; lops is emptied in place rather than
                    // replaced.
                    if (itemDatabase != null) {
                        itemDatabase.deleteAll();
                        if (detailDatabase != null) {
                            detailDatabase.deleteAll();
                        }
                        if (childDatabase != null) {
                            childDatabase.deleteAll();
                        }
                        lops.clear();
                        // Delete the .saved_images directory.
                        String imagePath = StringUtils.buildPath(new StringBuilder(), "/.saved_images");
                        File savedImageDir = new File(imagePath);
                        // Removes the whole directory tree at the built path, children first.
                        deleteRecursive(savedImageDir);
                        // Tells the adapter's observers that the data changed so the now empty
                        // list is redrawn.
                        adapter.mObservable.notifyChanged();
                        recyclerView.invalidate();
                        Toast.makeText(getApplicationContext(), "Xoá thành công", Toast.LENGTH_LONG).show();
                    }
                }
            });
            builder.create();
            builder.show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Depth first: children are deleted before their parent because File.delete does not remove a
     * directory that still has entries. For a plain file, or a directory whose listing returns
     * null, only the path itself is deleted. Failed deletes are ignored, since the boolean result
     * is dropped.
     */
    public void deleteRecursive(File fileOrDirectory) {
        File[] children = fileOrDirectory.isDirectory() ? fileOrDirectory.listFiles() : null;
        if (children != null)
            for (File child : children)
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        super.onContextItemSelected(item);
        // Read before the switch, so an out-of-range selectedPosition throws for every menu item.
        LopItem selectedItem = lops.get(selectedPosition);
        switch (item.getItemId()) {
            case R.id.tasklist_ctx_edit:
                Toast.makeText(this, "Edit selected", Toast.LENGTH_SHORT).show();
                // 1999 is sent both as the request code and as the dialog's "editState" extra, and
                // the result is handled by the 1999 branch of onActivityResult.
                int modifyingType = 1999;
                Intent modifyINTENT = new Intent(this, Custom_Dialog_lop.class);
                modifyINTENT.putExtra("editState", modifyingType);
                //Passing data regarding to editing Item.
                modifyINTENT.putExtra("name", selectedItem.name);
                startActivityForResult(modifyINTENT, modifyingType);
                return true;
            case R.id.tasklist_ctx_delete:
                Toast.makeText(this, "Delete selected", Toast.LENGTH_SHORT).show();
                // A list position, not a CID; both dialog listeners receive it.
                final int deletingId = selectedPosition;
                LopItem deletingItem = lops.get(deletingId);
                final AlertDialog.Builder deleteDialogBuilder =
                        new AlertDialog.Builder(LopActivity.this);
                deleteDialogBuilder.setTitle("Delete Permanently");
                deleteDialogBuilder.setIcon(R.drawable.alert);
                String deleteMessage = getResources().getString(R.string.task_delete_confirm_message)
                        + " " + deletingItem.name + "?";
                deleteDialogBuilder.setMessage(deleteMessage);
                deleteDialogBuilder.setCancelable(false);
                deleteDialogBuilder.setNegativeButton(
                        getResources().getString(R.string.lblCancel),
                        new CancelDeleteListener(LopActivity.this, deletingId));
                deleteDialogBuilder.setPositiveButton("OKAY",
                        new ConfirmDeleteListener(LopActivity.this, deletingId));
                deleteDialogBuilder.create();
                deleteDialogBuilder.show();
                return true;
            case R.id.tasklist_ctx_copy:
                Toast.makeText(this, "Copy selected", Toast.LENGTH_SHORT).show();
                // Get the exams of the selected class
                ArrayList<ClassInfo> allExams = itemDatabase.getExamsByCategory(lops.get(selectedPosition).id);
                for (int i = 0; i < allExams.size(); i++) {
                    ClassInfo ci = allExams.get(i);
                    int newid = itemDatabase.getMaxId() + 1;
                    itemDatabase.insertExam(
                            newid,
                            ci.code,
                            ci.name,
                            ci.form,
                            ci.questionCount,
                            ci.maxScore,
                            ci.logo,
                            ci.categoryId,
                            ci.coefficient,
                            ci.multi);
                    // Copy all details from the source exam.
                    ArrayList<ContestItem> examDetail = detailDatabase.getDetailsByExam(ci.id);
                    // Each answer detail is copied with its own max-plus-one id and linked to the
                    // new exam id.
                    for (int j = 0; j < examDetail.size(); j++) {
                        ContestItem copyItem = examDetail.get(j);
                        detailDatabase.insertDetail(
                                detailDatabase.getMaxId() + 1,
                                copyItem.questionNumber,
                                copyItem.answer,
                                copyItem.score,
                                newid);
                    }
                }
                // Reloads the classes and rebinds the adapter, as after an insert.
                lops = lopDao.getAllLops();
                adapter.items = (ArrayList<LopItem>) lops;
                adapter.activity = this;
                recyclerView.setAdapter(adapter);

                return true;
            default:
                // Select the class.
                if (launchIntent.hasExtra("copyState")) {
                    // Copy mode, do not directly enter here. Return result immediatly.
                    resultIntent.putExtra("CID", lops.get(selectedPosition).id);
                    finish();
                } else {
                    // Store the selected class and open MainActivity.
                    LopItem selL = lops.get(selectedPosition);
                    if (selL != null) {
                        Intent myIntent = new Intent(getApplicationContext(), MainActivity.class);
                        // The chosen class name and id are committed under keys LOP and CID in
                        // prefs "STATE" before MainActivity starts.
                        SharedPreferences stateSettings = getSharedPreferences("STATE", 0);
                        SharedPreferences.Editor editor = stateSettings.edit();
                        editor.putString("LOP", selL.name);
                        editor.putInt("CID",selL.id);
                        editor.commit();
                        startActivity(myIntent);
                    }
                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
                    Toast.makeText(this, "Bạn đã chọn: ID: " + selL.id + ", " + selL.name, Toast.LENGTH_LONG).show();
                    return true;
                }
        }
        // Reached only on the copy-mode path, which has already called finish.
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("Choose your option");
        View rootView = v.getRootView();
        // Sends a back key-down event to the root view before the menu items are added.
        rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        MenuInflater inflater = getMenuInflater();
        // The ids in this menu are the cases handled in onContextItemSelected.
        inflater.inflate(R.menu.tasklist_ctx, menu);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
