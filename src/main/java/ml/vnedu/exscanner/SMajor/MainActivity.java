/*
 * Shows the tests of the currently selected class in a RecyclerView and lets the user create,
 * edit, copy, delete or open them. onCreate reads the class name and id from QuizPrefs, takes the
 * three database objects from LopActivity's static fields, loads the class's tests into the static
 * items list and wires up the adapter. Context-menu actions act on items.get(selectedIndex). Some
 * of them start Custom_Dialog or LopActivity for a result, and onActivityResult dispatches on
 * request codes 15 (new test), 99 (copy to another class) and 1999 (edit). After each change the
 * list is re-read from testDb and set on the adapter again, so selectedIndex must still point at
 * the row chosen before the dialog opened.
 */
package ml.vnedu.exscanner.SMajor;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ContextMenu;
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
import ml.vnedu.exscanner.Dialog.Custom_Dialog;

import android.support.v7.app.AlertDialog;
import unnamed.ArrowDrawable;
import unnamed.BaseActivity;
import unnamed.ClassDeleteListener;
import unnamed.ClassInfo;
import unnamed.ContestItem;
import unnamed.DeleteCancelListener;
import unnamed.DetailDatabase;
import unnamed.DrawerToggle;
import unnamed.ListItemAnimator;
import unnamed.QuizDao;
import unnamed.QuizPrefs;
import unnamed.ScoreStore;
import unnamed.TestAdapter;
import unnamed.TestClickListener;
import unnamed.TestLongClickListener;
import unnamed.TouchCallback;
import unnamed.TouchHelper;

public class MainActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Handles for the class, test and answer-key tables; onCreate takes them from LopActivity or
     * creates new ones if reading those fields throws.
     */
    public ScoreStore classDb;
    public QuizDao testDb;
    public QuizPrefs appState;
    public DetailDatabase questionDb;
    /**
     * Both are read from appState in onCreate; classId decides which tests are listed and which
     * class a new test is filed under.
     */
    public String title; public int classId;
    public RecyclerView.LayoutManager layoutManager ;
    /**
     * Static, so it outlives a single activity instance and keeps its last contents if a later
     * load fails; each reload replaces it and hands the same list to adapter.items.
     */
    public static List<ClassInfo> items = new ArrayList<ClassInfo>();
    public RecyclerView recyclerView;
    public TestAdapter adapter;
    /**
     * Index into items used by every context-menu action and result handler; this class only gives
     * it its initial 0, so with an empty list items.get(0) would throw.
     */
    public int selectedIndex = 0;


    /**
     * Each of the three known ids starts its screen; any other id only closes the drawer, and
     * returning true marks the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_home) {
            Intent intent6=new Intent(MainActivity.this,HomeActivity.class);
            startActivity(intent6);
        } else if (id == R.id.nav_denlop) {
            Intent intent9=new Intent(MainActivity.this,SettingActivity.class);
            startActivity(intent9);

        } else if (id == R.id.nav_manual) {
            Intent intent9=new Intent(MainActivity.this,HuongdanActivity.class);
            startActivity(intent9);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * A resultCode of -1 is Activity.RESULT_OK; each branch also checks for its own extra, so a
     * result without that extra is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == -1 && requestCode == 15 && data.hasExtra("ten")) {
            String ten = data.getExtras().getString("ten");
            String code = data.getExtras().getString("CODE");
            int length = data.getExtras().getInt("form");
            int socau = data.getExtras().getInt("socau");
            int logo = data.getExtras().getInt("logo");
            // Both class_id and lop_id come from classId, so a new test is always filed under the
            // class currently shown.
            int class_id = classId;
            int mahoa = data.getExtras().getInt("heso");
            float score = data.getExtras().getFloat("maxscore");
            int lop_id = class_id;
            int multi = data.getExtras().getInt("multi");
            try {
                // The new id is one more than the last stored id, for example a last id of 7 gives
                // 8.
                testDb.addTest(
                        testDb.getLastId() + 1, code, ten, length, socau, score, logo, lop_id, mahoa, multi);
                items = testDb.getByClassId(class_id);
                adapter.items = (ArrayList) items;
                adapter.context = this;
                recyclerView.setAdapter(adapter);
                // For codes containing "ZPH" a default answer key of socau 'Z' characters is
                // stored, for example socau 3 gives "ZZZ". It is linked by a fresh
                // testDb.getLastId() call made after the insert.
                if (code.contains("ZPH")) {
                    String keys = "";
                    for (int i = 0; i < socau; i++) {
                        keys += "Z";
                    }
                    questionDb.addAnswerKey(
                            questionDb.getLastId() + 1, "Default", keys, "Default key", testDb.getLastId());
                }
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), "Lỗi tạo bài", Toast.LENGTH_LONG).show();
            }
        }
        // The source test is read from items before the list is reloaded, and its fields are
        // inserted under the class id that LopActivity returned in "CID".
        if (resultCode == -1 && requestCode == 99 && data.hasExtra("CID")) {
            ClassInfo baits = items.get(selectedIndex);
            int cidn = data.getExtras().getInt("CID");
            // The id is computed once, outside the try, so the copied test and all of its copied
            // answer keys share it.
            int ids = testDb.getLastId() + 1;
            try {
                testDb.addTest(
                        ids, baits.code, baits.name, baits.form, baits.questionCount, baits.maxScore
                        , baits.logo, cidn, baits.coefficient, baits.multi);
                // The reload uses classId, not cidn, so the copy appears in this list only when
                // the target class is the current one.
                items = testDb.getByClassId(classId);
                adapter.items = (ArrayList) items;
                adapter.context = this;
                recyclerView.setAdapter(adapter);
                // Each answer key of the source test is copied to the new test, and each one gets
                // its own getLastId() + 1 id.
                ArrayList<ContestItem> listTest = questionDb.getByTestId(baits.id);
                for (int i = 0; i < listTest.size(); i++) {
                    ContestItem boquestion = listTest.get(i);
                    questionDb.addAnswerKey(
                            questionDb.getLastId() + 1,
                            boquestion.title,
                            boquestion.answers,
                            boquestion.description,
                            ids);
                }

            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), "Lỗi tạo bài", Toast.LENGTH_LONG).show();
            }
        }
        // Only the name, max score and logo come from the dialog; every other field keeps its
        // in-memory value, and updateTest writes all of them back.
        if (resultCode == -1 && requestCode == 1999 && data.hasExtra("name")) {
            ClassInfo baits = items.get(selectedIndex);
            baits.name = data.getExtras().getString("name");
            baits.maxScore = data.getExtras().getFloat("maxscore");
            baits.logo = data.getExtras().getInt("logo");
            try {
                testDb.updateTest(baits.id, baits.code, baits.name,
                        baits.form, baits.questionCount, baits.maxScore, baits.logo, baits.categoryId
                        , baits.coefficient, baits.multi);
                items = testDb.getByClassId(classId);
                adapter.items = (ArrayList) items;
                adapter.context = this;
                recyclerView.setAdapter(adapter);
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), "Lỗi sửa bài", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * A first back press closes an open drawer; only a press with the drawer closed leaves the
     * activity.
     */
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {

            super.onBackPressed();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The row is fixed at the start, so every branch works on the same test.
        final ClassInfo classInfo = items.get(selectedIndex);
        switch (item.getItemId()) {
            case R.id.editName: {
                Toast.makeText(this, "Edit selected", Toast.LENGTH_SHORT).show();
                // The current values are sent as extras, and the reply comes back under request
                // code 1999 to the edit branch of onActivityResult.
                Intent i2 = new Intent(this, ml.vnedu.exscanner.Dialog.Custom_Dialog.class);
                i2.putExtra("editState", 1999);
                i2.putExtra("name", classInfo.name);
                i2.putExtra("maxscore", classInfo.maxScore);
                i2.putExtra("logo", classInfo.logo);
                startActivityForResult(i2, 1999);
                return true;
            }
            case R.id.run_Test: {
                Toast.makeText(this, "Copy selected", Toast.LENGTH_SHORT).show();
                // Duplicates the test within its own categoryId under a new id, then copies each
                // answer key of the original to that id.
                int version = testDb.getLastId() + 1;
                testDb.addTest(
                        version, classInfo.code, classInfo.name, classInfo.form
                        , classInfo.questionCount, classInfo.maxScore, classInfo.logo
                        , classInfo.categoryId, classInfo.coefficient, classInfo.multi);
                ArrayList<ContestItem> test = questionDb.getByTestId(classInfo.id);
                for (int j = 0; j < test.size(); j++) {
                    ContestItem question = test.get(j);
                    questionDb.addAnswerKey(
                            questionDb.getLastId() + 1,
                            question.title,
                            question.answers,
                            question.description,
                            version);
                }
                // The list is reloaded so that the duplicate shows up right away.
                items = testDb.getByClassId(classId);
                adapter.items = (ArrayList) items;
                adapter.context = this;
                recyclerView.setAdapter(adapter);
                return true;

            }
            case R.id.copyClass: {
                Toast.makeText(this, "Copy To Another Class selected", Toast.LENGTH_SHORT).show();
                // LopActivity is opened to choose a target class, and its "CID" reply is handled
                // by the request-99 branch of onActivityResult.
                Intent i2 = new Intent(MainActivity.this, LopActivity.class);
                i2.putExtra("copyState", 99);
                startActivityForResult(i2, 99);
                return true;
            }
            // position is captured now, so both dialog listeners act on this row even if
            // selectedIndex changes later. The negative button carries the "no" text with
            // DeleteCancelListener, while "OKAY" carries ClassDeleteListener.
            case R.id.deleteTest: {
                Toast.makeText(this, "Delete selected", Toast.LENGTH_SHORT).show();
                final int position = selectedIndex;
                final ClassInfo lop = items.get(position);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Delete Permanently");
                builder.setIcon(R.drawable.ic_help);
                builder.setNegativeButton(getResources().getString(R.string.exit_dialog_text_no),
                        new DeleteCancelListener(this, position));
                builder.setPositiveButton("OKAY",
                        new ClassDeleteListener(this, position));
                // The confirmation message ends with the test's name and a question mark.
                builder.setMessage(getResources().getString(R.string.exit_dailog_message) + " " + lop.name + "?");
                builder.setCancelable(false);
                builder.create();
                builder.show();
                return true;
            }
            // Any other menu id opens the test: its fields are stored in appState first, and then
            // KiemTraActivity is started.
            default:
                ClassInfo test = items.get(selectedIndex);
                if (test != null) {
                    Intent baibai = new Intent(getApplicationContext(), KiemTraActivity.class);
                    appState.setCurrentTest(test.name, test.code, test.id, test.questionCount, test.form,
                            test.coefficient, test.maxScore, test.multi);
                    startActivity(baibai);

                }
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
                Toast.makeText(this, "Bạn đã chọn: ID: " + test.id + ", " + test.name, Toast.LENGTH_LONG).show();
                return true;


        }
    }

    /**
     * After any context menu closes, the list is re-read from testDb and set on the adapter again,
     * so it reflects what the chosen action changed.
     */
    @Override
    public void onContextMenuClosed(Menu menu) {
        super.onContextMenuClosed(menu);
        items = testDb.getByClassId(classId);
        adapter.items = (ArrayList) items;
        adapter.context = this;
        recyclerView.setAdapter(adapter);
        adapter.a.a();
        recyclerView.invalidate();
    }

    /**
     * appState must exist before the class name and id are read, and testDb must be set before the
     * list is loaded.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        appState = new QuizPrefs(this);
        // If reading LopActivity's fields throws, new database objects are built; if those fields
        // are merely null, testDb stays null and the list setup further down is skipped.
        try {
            classDb = LopActivity.classDb;
            questionDb = LopActivity.questionDb;
            testDb = LopActivity.testDb;
        } catch (Exception e) {
            classDb = new ScoreStore(this);
            questionDb = new DetailDatabase(this);
            testDb = new QuizDao(this);
        }

        title = appState.getClassName();
        classId = appState.getClassId();
        setTitle(title);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        DrawerToggle toggle = new DrawerToggle(
                this,
                drawer,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Sync the toggle with the drawer's current state
        toggle.syncState();
        NavigationView navigationView = (NavigationView)
                findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The add button opens Custom_Dialog with request code 15, which the new-test branch of
        // onActivityResult handles.
        Button taoBaitest = (Button) findViewById(R.id.themBaitest);
        taoBaitest.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent j = new Intent(
                        MainActivity.this,
                        Custom_Dialog.class);
                startActivityForResult(j, 15);
            }
        });

        // If loading fails, items keeps whatever list it held before, which may come from an
        // earlier instance because the field is static.
        try {
            items = testDb.getByClassId(classId);
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), "Lỗi nhập BaikiemtraDatabase", Toast.LENGTH_LONG).show();
            Log.e("CRUD", "XXXXXXXXXXXXXX Lỗi nhập BaikiemtraDatabase");
        }

        // The list is wired only when both testDb and items are non-null; otherwise recyclerView
        // and adapter stay null.
        if (testDb != null && items != null) {
            adapter = new TestAdapter(items, this);
            recyclerView = findViewById(R.id.my_test_list);
            recyclerView.setHasFixedSize(true);
            layoutManager = new LinearLayoutManager(getParent());
            adapter = new TestAdapter(items, this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            // Click and long-click listeners receive this activity, and a TouchHelper driven by
            // TouchCallback is attached for gestures on the rows.
            adapter.onItemClickListener = new TestClickListener(this);
            adapter.onItemLongClickListener = new TestLongClickListener(this);
            new TouchHelper(new TouchCallback(adapter)).attachToRecyclerView(recyclerView);
            RecyclerView.ItemAnimator animator = new ListItemAnimator();
            // Add and remove animations last 10 ms, so they are almost instant.
            animator.setAddDuration(10L);
            animator.setRemoveDuration(10L);
            recyclerView.setItemAnimator(animator);
        }

    }

    /**
     * Builds the menu whose items onContextItemSelected handles, under a fixed header.
     */
    public void onCreateContextMenu(ContextMenu menu,
                                    View v, ContextMenu.ContextMenuInfo mcmi) {
        super.onCreateContextMenu(menu, v, mcmi);
        menu.setHeaderTitle("Choose your option");
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.my_list_menu, menu);

    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Works depth-first: a directory's children are deleted before the directory, because
     * File.delete fails on a non-empty directory. A plain file, or a directory whose listFiles
     * returns null, is deleted directly, and failed deletes are ignored.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        File[] children = fileOrDirectory.isDirectory() ? fileOrDirectory.listFiles() : null;
        if (children != null)
            for (File child : children)
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // "remove_all" asks for confirmation; any other id goes to the superclass.
        if (id == R.id.remove_all) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

            // Setting Dialog Title
            alertDialog.setTitle("Bạn có muốn xoá hết?");
            alertDialog.setIcon(R.drawable.ic_help);

            // Setting Dialog Message
            alertDialog.setMessage("");
            alertDialog.setCancelable(true);


            // On pressing delete-all button
            alertDialog.setPositiveButton("Xoá hết",
                    new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The wipe runs only when testDb exists. It clears all three tables, empties
                    // items and deletes the ".hinhcuatao" folder under external storage before
                    // refreshing the list.
                    if (testDb != null) {
                        testDb.deleteAll();
                        if (questionDb != null) {
                            questionDb.deleteAll();
                        }
                        if (classDb != null) {
                            classDb.deleteAll();
                        }
                        items.clear();
                        // Delete the stored images
                        final File dir = new File(Environment.getExternalStorageDirectory() + "/.hinhcuatao/");
                        deleteRecursive(dir);
                        adapter.a.a();
                        recyclerView.invalidate();
                        Toast.makeText(getApplicationContext(), "Xoá thành công", Toast.LENGTH_LONG).show();
                    }
                }
            });
            // on pressing cancel button
            alertDialog.setNegativeButton("Huỷ",
                    new DialogInterface.OnClickListener() {
                        // Cancelling only dismisses the dialog and leaves all data unchanged.
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

            alertDialog.create();
            alertDialog.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
