/*
 * Tests the class list screen: adding, opening, renaming, deleting and duplicating classes; the
 * copy-picker mode; dropping all data; and a one-time code fill for old tests. Classes are created
 * through the start helper, and rows are read back through rows on the list's recycler view.
 * testWithKeyAndSheet seeds a test, one key and one graded sheet through the shared databases that
 * LopActivity exposes as static fields. The tests then check those databases and the picture
 * folders under external storage.
 */
package ml.vnedu.exscanner.SMajor;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static ml.vnedu.exscanner.testing.Classes.*;
import static ml.vnedu.exscanner.testing.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ml.vnedu.exscanner.R;
import ml.vnedu.exscanner.Dialog.Custom_Dialog_lop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ClassInfo;
import unnamed.ContestItem;
import unnamed.QuizDao;

@RunWith(RobolectricTestRunner.class)
public class LopActivityTest {

    private static List<String> classes(LopActivity lop) {
        // Class names as shown, in list order.
        return rows(lop.recyclerView, R.id.lop_name);
    }

    /** A test of class cid with one key and one graded sheet, all numbered id. */
    private static void testWithKeyAndSheet(int id, int cid) {
        // Test id in class cid with form code EHZ50, form 50, 45 questions, max score 8.5,
        // coefficient 2 and multi 1; the copy test compares against these values.
        LopActivity.itemDatabase.insertExam(id, "EHZ50", "Test " + id, 50, 45, 8.5f, R.drawable.win, cid, 2, 1);
        // Its key has exam code "10" + id, and its sheet uses student number "00" + id. For id 1
        // this gives 101 and 001.
        LopActivity.detailDatabase.insert(id, "10" + id, "ABCD", "HAND", id);
        LopActivity.childDatabase.insertRecord(id, "7.5", "00" + id, "10" + id, "ABCD", "p", "n", id, cid, 1);
    }

    private static List<String> keysOf(int testId) {
        List<String> keys = new ArrayList<>();
        for (ContestItem k : LopActivity.detailDatabase.getByBkt(testId)) {
            // Each key as exam code/key/path, so copied keys can be compared with the originals as
            // lists.
            keys.add(k.made + "/" + k.key + "/" + k.path);
        }
        return keys;
    }

    @Test
    public void addedClassesGetTheNextIdAndShowInTheList() {
        LopActivity lop = start("10A1", "  10A2 ");
        // The second name is saved without its surrounding spaces; ids are given in order,
        // starting at 1.
        assertEquals(Arrays.asList("10A1", "10A2"), classes(lop));
        assertEquals(Arrays.asList("ID: 1", "ID: 2"), rows(lop.recyclerView, R.id.lop_cid));
    }

    @Test
    public void openingAClassStoresItAndOpensItsTests() {
        LopActivity lop = start("10A1", "10A2");
        MainActivity main = open(lop, 1);
        // Opening the second class stores its name and id 2 in the STATE preferences, which other
        // screens read back.
        assertEquals("10A2", lop.getSharedPreferences("STATE", 0).getString("LOP", ""));
        assertEquals(2, lop.getSharedPreferences("STATE", 0).getInt("CID", 0));
        assertEquals("10A2", main.getTitle().toString());
    }

    @Test
    public void renamingAClassKeepsItsId() {
        LopActivity lop = start("10A1", "10A2");
        pick(lop.recyclerView, 0, R.id.tasklist_ctx_edit);
        answer(lop, Custom_Dialog_lop.class, d -> {
            assertEquals("10A1", ((TextView) d.findViewById(R.id.tenlop)).getText().toString());
            // For an edit, the dialog is filled with the current name and its button shows
            // R.string.sua.
            assertEquals(d.getString(R.string.sua), ((TextView) d.findViewById(R.id.m_btn_lop)).getText().toString());
            type(d, R.id.tenlop, "11A1");
            click(d, R.id.m_btn_lop);
        });
        assertEquals(Arrays.asList("11A1", "10A2"), classes(lop));
        // The renamed class keeps id 1 and its place in the list.
        assertEquals(Arrays.asList("ID: 1", "ID: 2"), rows(lop.recyclerView, R.id.lop_cid));
    }

    @Test
    public void deletingAClassRemovesItsTestsKeysSheetsAndPictures() {
        LopActivity lop = start("10A1", "10A2");
        testWithKeyAndSheet(1, 1);
        testWithKeyAndSheet(2, 2);
        // Picture folder for test 1, which belongs to class 1; deleting class 1 must remove it.
        assertTrue(ext("/.hinhcuatao/contest1/HS001").mkdirs());

        pick(lop.recyclerView, 0, R.id.tasklist_ctx_delete);
        // The confirmation names the class after R.string.task_delete_confirm_message.
        assertEquals(lop.getString(R.string.task_delete_confirm_message) + " 10A1?", alertMessage());
        // Cancelling leaves the class and its test in place.
        clickAlert(BUTTON_NEGATIVE);
        assertEquals(2, classes(lop).size());
        assertEquals(1, LopActivity.itemDatabase.getByClassId(1).size());

        pick(lop.recyclerView, 0, R.id.tasklist_ctx_delete);
        clickAlert(BUTTON_POSITIVE);
        assertEquals(Arrays.asList("10A2"), classes(lop));
        assertTrue(LopActivity.itemDatabase.getByClassId(1).isEmpty());
        assertTrue(LopActivity.detailDatabase.getByBkt(1).isEmpty());
        assertTrue(LopActivity.childDatabase.getRecordsByBkt(1).isEmpty());
        // The whole contest1 folder is gone, not only the student subfolder inside it.
        assertFalse(ext("/.hinhcuatao/contest1").exists());
        // Class 2's test, key and sheet are kept.
        assertEquals(1, LopActivity.itemDatabase.getByClassId(2).size());
        assertEquals(1, LopActivity.detailDatabase.getByBkt(2).size());
        assertEquals(1, LopActivity.childDatabase.getRecordsByBkt(2).size());
    }

    @Test
    public void duplicatingAClassCopiesItsTestsWithTheirKeysIntoIt() {
        LopActivity lop = start("10A1", "10A2");
        testWithKeyAndSheet(1, 1);
        // A second key for test 1, so the copy must carry more than one key.
        LopActivity.detailDatabase.insert(5, "202", "DCBA", "Excel", 1);
        testWithKeyAndSheet(2, 2);

        // Copying class 10A1 adds the copy of its test to the same class (id 1) and creates no new
        // class.
        pick(lop.recyclerView, 0, R.id.tasklist_ctx_copy);
        assertEquals(2, classes(lop).size());
        List<ClassInfo> tests = LopActivity.itemDatabase.getByClassId(1);
        assertEquals(2, tests.size());
        ClassInfo copy = tests.get(1);
        // The copy gets id 3, the next id after tests 1 and 2.
        assertEquals(3, copy.id);
        assertEquals("EHZ50/Test 1/50/45/8.5/2/1", copy.code + "/" + copy.name + "/" + copy.form + "/"
                + copy.questionCount + "/" + copy.maxScore + "/" + copy.coefficient + "/" + copy.multi);
        assertEquals(R.drawable.win, copy.logo);
        // The copy's keys equal test 1's keys, in the same order; the size check confirms both
        // keys came across.
        assertEquals(keysOf(1), keysOf(3));
        assertEquals(2, keysOf(3).size());
        assertEquals(1, LopActivity.itemDatabase.getByClassId(2).size());
    }

    @Test
    public void inCopyModeAPickedClassIsReturnedInsteadOfOpened() {
        start("10A1", "10A2");
        // Any copyState extra starts the screen as a class picker.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LopActivity.class).putExtra("copyState", 99);
        LopActivity picker = Robolectric.buildActivity(LopActivity.class, intent).setup().get();
        // In picker mode the add button is hidden and the title becomes R.string.task_copy_class.
        assertEquals(View.GONE, picker.findViewById(R.id.btn_add_lop).getVisibility());
        assertEquals(picker.getString(R.string.task_copy_class), picker.getTitle().toString());

        shadowOf(picker).clearNextStartedActivities();
        pick(picker.recyclerView, 1, R.id.tasklist_ctx_open);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(2, shadowOf(picker).getResultIntent().getIntExtra("CID", 0));
        // Picking the second class returns RESULT_OK with CID 2 and opens nothing.
        assertNull(shadowOf(picker).getNextStartedActivity());
    }

    @Test
    public void deletingAllClassesEmptiesEveryTableAndSavedImages() {
        LopActivity lop = start("10A1", "10A2");
        testWithKeyAndSheet(1, 1);
        testWithKeyAndSheet(2, 2);
        assertTrue(ext("/.saved_images/a").mkdirs());

        // The drop item must clear all classes, tests, keys and sheets, and the saved images
        // folder, after confirmation.
        shadowOf(lop).clickMenuItem(R.id.action_drop);
        clickAlert(BUTTON_POSITIVE);
        assertTrue(classes(lop).isEmpty());
        assertTrue(LopActivity.lopDao.getAllLops().isEmpty());
        assertTrue(LopActivity.itemDatabase.getAllExams().isEmpty());
        // A max id of 0 shows the key and sheet tables are empty.
        assertEquals(0, LopActivity.detailDatabase.getMaxId());
        assertEquals(0, LopActivity.childDatabase.getMaxId());
        assertFalse(ext("/.saved_images").exists());
    }

    @Test
    public void theFirstStartGivesTestsWithoutACodeTheirFormsCodeOnce() {
        // Writes the old tests directly, before the class screen first starts.
        QuizDao old = new QuizDao(RuntimeEnvironment.getApplication());
        // Arguments follow the order id, code, name, form, question count, max score, logo, class,
        // coefficient, multi.
        old.insertExam(1, "", "a", 40, 40, 10f, 0, 1, 1, 1);
        old.insertExam(2, "", "b", 50, 50, 10f, 0, 1, 1, 1);
        old.insertExam(3, "", "c", 60, 30, 10f, 0, 1, 1, 0);
        old.insertExam(4, "", "d", 120, 30, 10f, 0, 1, 1, 1);
        old.insertExam(5, "EHZ40", "e", 40, 40, 10f, 0, 1, 1, 1);

        start();
        List<String> seen = new ArrayList<>();
        for (ClassInfo t : LopActivity.itemDatabase.getAllExams()) {
            seen.add(t.code + "/" + t.multi);
        }
        // Tests with an empty code get a code from their form: 40 becomes WFZ40, 50 becomes WFZ50,
        // 60 becomes WFZ60. Form 120 stays empty. All four get multi 0, even where it was 1. The
        // test that already had EHZ40 keeps multi 1.
        assertEquals(Arrays.asList("WFZ40/0", "WFZ50/0", "WFZ60/0", "/0", "EHZ40/1"), seen);

        // Clears test 1's code again. The second start must not fill it, which shows the fill runs
        // only once.
        old.replaceExam(1, "", "a", 40, 40, 10f, 0, 1, 1, 1);
        start();
        assertEquals("", LopActivity.itemDatabase.getAllExams().get(0).code);
    }
}
