/*
 * Tests the screen that lists the tests of an open class: adding, opening, editing, duplicating,
 * copying to another class and deleting tests, clearing all tests, and the drawer items.
 * classWithATest opens class 10A2 (CID 2) and adds one test through the add dialog with every
 * option set; most tests start from it. fields flattens a stored test into one string, and keysOf
 * lists a test's keys, so each check compares a whole record at once. Stored data is read through
 * the static databases on LopActivity.
 */
package ml.vnedu.exscanner.SMajor;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static ml.vnedu.exscanner.testing.Classes.*;
import static ml.vnedu.exscanner.testing.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ml.vnedu.exscanner.R;
import ml.vnedu.exscanner.Dialog.Custom_Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.ClassInfo;
import unnamed.ContestItem;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static List<String> tests(MainActivity main) {
        return rows(main.recyclerView, R.id.test_name);
    }

    private static String fields(ClassInfo t) {
        // Order: code, name, form, question count, max score, coefficient, multi, and the class id
        // stored in categoryId.
        return t.code + "/" + t.name + "/" + t.form + "/" + t.questionCount + "/" + t.maxScore + "/" + t.coefficient
                + "/" + t.multi + "/" + t.categoryId;
    }

    private static List<String> keysOf(int testId) {
        List<String> keys = new ArrayList<>();
        for (ContestItem k : LopActivity.detailDatabase.getByBkt(testId)) {
            keys.add(k.made + "/" + k.key + "/" + k.path);
        }
        return keys;
    }

    /** Class 10A2 (CID 2) opened, with test "Toan": EHZ50, 45 questions, 8.5 points, Windows logo, scoring 2, multi. */
    private static MainActivity classWithATest() {
        MainActivity main = open(start("10A1", "10A2"), 1);
        // The add dialog gets EHZ50, name Toan and 45 questions; the callback then sets score,
        // logo, the rad2 coefficient and multiple answers before saving.
        addTest(main, "EHZ50", "Toan", "45", d -> {
            type(d, R.id.maxscoreB, "8.5");
            choose(d, R.id.logo_choose, d.getString(R.string.windows));
            ((RadioButton) d.findViewById(R.id.rad2)).setChecked(true);
            ((CheckBox) d.findViewById(R.id.isMulti)).setChecked(true);
        });
        return main;
    }

    @Test
    public void addingATestStoresEveryChoiceOfTheDialogInTheOpenClass() {
        MainActivity main = classWithATest();
        assertEquals(Arrays.asList("Toan"), tests(main));
        ClassInfo t = LopActivity.itemDatabase.getByClassId(2).get(0);
        assertEquals(1, t.id);
        // Form 50 is stored along with the EHZ50 code; rad2 gives coefficient 2, the checkbox
        // gives multi 1, and the last field is class id 2.
        assertEquals("EHZ50/Toan/50/45/8.5/2/1/2", fields(t));
        assertEquals(R.drawable.win, t.logo);
        // Adding an EHZ50 test creates no key.
        assertTrue(keysOf(1).isEmpty());
    }

    @Test
    public void aZphTestGetsABlankDefaultKey() {
        MainActivity main = open(start("10A1"), 0);
        addTest(main, "EFZ40", "Toan");
        // A ZPH30 test with 3 questions; the empty callback leaves the other dialog fields at
        // their defaults.
        addTest(main, "ZPH30", "Ly", "3", d -> { });
        assertEquals(Arrays.asList("Toan", "Ly"), tests(main));
        assertTrue(keysOf(1).isEmpty());
        // The ZPH test gets one key with exam code Default, one Z per question (ZZZ) and path
        // "Default key". The EFZ40 test gets none.
        assertEquals(Arrays.asList("Default/ZZZ/Default key"), keysOf(2));
    }

    @Test
    public void openingATestStoresItAsTheCurrentTest() {
        MainActivity main = classWithATest();
        KiemTraActivity menu = openTest(main, 0);
        SharedPreferences state = main.getSharedPreferences("STATE", 0);
        // Opening the test writes its name, code, id, question count, form, coefficient, max score
        // and multi to STATE, where the menu and scan screens read them back.
        assertEquals("Toan/EHZ50/1/45/50/2/8.5/1", state.getString("TENBAI", "") + "/" + state.getString("CODE", "")
                + "/" + state.getInt("ID", 0) + "/" + state.getInt("SOCAU", 0) + "/" + state.getInt("FORM", 0)
                + "/" + state.getInt("HESO", 0) + "/" + state.getFloat("MAXSCORE", 0) + "/"
                + state.getInt("MULTIANSWERS", 0));
        assertEquals("Toan", menu.getTitle().toString());
    }

    @Test
    public void editingChangesOnlyNameMaxScoreAndLogo() {
        MainActivity main = classWithATest();
        pick(main.recyclerView, 0, R.id.editName);
        answer(main, Custom_Dialog.class, d -> {
            assertEquals("Toan", ((TextView) d.findViewById(R.id.tendeB)).getText().toString());
            assertEquals("8.5", ((TextView) d.findViewById(R.id.maxscoreB)).getText().toString());
            assertEquals(d.getString(R.string.windows), ((Spinner) d.findViewById(R.id.logo_choose)).getSelectedItem());
            // The editor hides the contact section and opens with the current name, score and
            // logo.
            assertEquals(View.GONE, d.findViewById(R.id.lienheLayout).getVisibility());
            type(d, R.id.tendeB, "Toan 2");
            type(d, R.id.maxscoreB, "9");
            choose(d, R.id.logo_choose, d.getString(R.string.king));
            click(d, R.id.m_btn);
        });
        assertEquals(Arrays.asList("Toan 2"), tests(main));
        ClassInfo t = LopActivity.itemDatabase.getByClassId(2).get(0);
        // Only the name and max score change; the typed 9 is stored as a float, read back as 9.0.
        // Code, form, questions, coefficient, multi and class stay as they were.
        assertEquals("EHZ50/Toan 2/50/45/9.0/2/1/2", fields(t));
        assertEquals(R.drawable.king, t.logo);
    }

    @Test
    public void duplicatingATestCopiesItAndItsKeys() {
        MainActivity main = classWithATest();
        LopActivity.detailDatabase.insert(1, "101", "ABCD", "HAND", 1);
        // Two keys for test 1, so the duplicate must copy both, in order.
        LopActivity.detailDatabase.insert(2, "102", "DCBA", "Excel", 1);
        pick(main.recyclerView, 0, R.id.run_Test);
        assertEquals(Arrays.asList("Toan", "Toan"), tests(main));
        List<ClassInfo> all = LopActivity.itemDatabase.getByClassId(2);
        // The duplicate gets id 2 in the same class, with every field equal.
        assertEquals(2, all.get(1).id);
        assertEquals(fields(all.get(0)), fields(all.get(1)));
        assertEquals(Arrays.asList("101/ABCD/HAND", "102/DCBA/Excel"), keysOf(2));
        // The original keeps its own two keys.
        assertEquals(2, keysOf(1).size());
    }

    @Test
    public void copyingATestToAnotherClassCopiesItsKeysThere() {
        MainActivity main = classWithATest();
        LopActivity.detailDatabase.insert(1, "101", "ABCD", "HAND", 1);
        pick(main.recyclerView, 0, R.id.copyClass);
        // Copying opens the class list as a picker; choosing the first class (10A1, CID 1) sends
        // that id back.
        answer(main, LopActivity.class, picker -> pick(picker.recyclerView, 0, R.id.tasklist_ctx_open));
        // The copy goes to the other class, so this class's list still shows only Toan.
        assertEquals(Arrays.asList("Toan"), tests(main));
        ClassInfo copy = LopActivity.itemDatabase.getByClassId(1).get(0);
        assertEquals(2, copy.id);
        // The copy matches the original except for the last field, class id 1.
        assertEquals("EHZ50/Toan/50/45/8.5/2/1/1", fields(copy));
        assertEquals(Arrays.asList("101/ABCD/HAND"), keysOf(2));
    }

    @Test
    public void deletingATestRemovesItsPicturesSheetsKeysAndRow() {
        MainActivity main = classWithATest();
        addTest(main, "EFZ40", "Ly");
        // Each test gets its own key and sheet, so deleting test 1 can be checked against test 2's
        // untouched rows.
        for (int id = 1; id <= 2; id++) {
            LopActivity.detailDatabase.insert(id, "10" + id, "ABCD", "HAND", id);
            LopActivity.childDatabase.insertRecord(id, "7.5", "001", "10" + id, "ABCD", "p", "n", id, 1, 1);
        }
        // Picture folder for test 1.
        assertTrue(ext("/.hinhcuatao/contest1/HS001").mkdirs());

        pick(main.recyclerView, 0, R.id.deleteTest);
        // The confirmation names the test after R.string.exit_dailog_message; cancelling keeps
        // both tests.
        assertEquals(main.getString(R.string.exit_dailog_message) + " Toan?", alertMessage());
        clickAlert(BUTTON_NEGATIVE);
        assertEquals(2, LopActivity.itemDatabase.getByClassId(2).size());

        pick(main.recyclerView, 0, R.id.deleteTest);
        clickAlert(BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Ly"), tests(main));
        assertEquals(main.getString(R.string.test_deleted), lastToast());
        assertEquals(1, LopActivity.itemDatabase.getByClassId(2).size());
        assertTrue(keysOf(1).isEmpty());
        assertTrue(LopActivity.childDatabase.getRecordsByBkt(1).isEmpty());
        assertFalse(ext("/.hinhcuatao/contest1").exists());
        // Test 2's key and sheet are kept.
        assertEquals(1, keysOf(2).size());
        assertEquals(1, LopActivity.childDatabase.getRecordsByBkt(2).size());
    }

    @Test
    public void deletingEverythingEmptiesTestsKeysAndSheetsOfEveryClass() {
        MainActivity main = classWithATest();
        // A test in the other class (1) with a key and sheet, so the check proves that clearing
        // reaches every class, not just the open one.
        LopActivity.itemDatabase.insertExam(2, "EFZ40", "Ly", 40, 40, 10f, R.drawable.intel, 1, 1, 0);
        LopActivity.detailDatabase.insert(1, "102", "ABCD", "HAND", 2);
        LopActivity.childDatabase.insertRecord(1, "7.5", "001", "102", "ABCD", "p", "n", 2, 1, 1);
        assertTrue(ext("/.hinhcuatao/contest2/HS001").mkdirs());

        shadowOf(main).clickMenuItem(R.id.remove_all);
        clickAlert(BUTTON_POSITIVE);
        assertTrue(tests(main).isEmpty());
        assertTrue(LopActivity.itemDatabase.getAllExams().isEmpty());
        assertEquals(0, LopActivity.detailDatabase.getMaxId());
        assertEquals(0, LopActivity.childDatabase.getMaxId());
        // The whole picture root is removed.
        assertFalse(ext("/.hinhcuatao").exists());
        // Clearing tests keeps both classes.
        assertEquals(2, LopActivity.lopDao.getAllLops().size());
    }

    @Test
    public void drawerItemsOpenHomeSettingsAndGuide() {
        MainActivity main = open(start("10A1"), 0);
        NavigationView drawer = main.findViewById(R.id.nav_view);
        // Each drawer item is run through the menu directly; started checks the screen each one
        // opens.
        drawer.getMenu().performIdentifierAction(R.id.nav_home, 0);
        started(main, HomeActivity.class);
        drawer.getMenu().performIdentifierAction(R.id.nav_denlop, 0);
        started(main, SettingActivity.class);
        drawer.getMenu().performIdentifierAction(R.id.nav_manual, 0);
        started(main, HuongdanActivity.class);
    }
}
