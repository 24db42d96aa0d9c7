/*
 * Tests the test menu screen opened from a class's test list. It checks that its cards open the
 * key list, the graded sheets and the information screens. It also checks that the scan card
 * chooses the camera screen for the current test's form code, passing Mode 2. Last, it checks that
 * statistics open only once the opened test has both keys and graded sheets. The test setup goes
 * through the shared helpers start, open, addTest and openTest; the scan test instead sets the
 * current test directly through QuizPrefs.
 */
package ml.vnedu.exscanner.SMajor;

import static ml.vnedu.exscanner.testing.Classes.*;
import static ml.vnedu.exscanner.testing.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import ml.vnedu.exscanner.R;
import ml.vnedu.exscanner.KeyDapAn.DapanActivity;
import ml.vnedu.exscanner.SMajor.Cam.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.QuizPrefs;

@RunWith(RobolectricTestRunner.class)
public class KiemTraActivityTest {

    @Test
    public void cardsOpenKeysGradedSheetsAndInformation() {
        // Class 10A1, with one EFZ40 test whose menu is opened below.
        MainActivity main = open(start("10A1"), 0);
        addTest(main, "EFZ40", "Toan");
        KiemTraActivity menu = openTest(main, 0);
        // Each click is followed by started, which checks the class of the screen that the card
        // launched.
        click(menu, R.id.dapan_card);
        started(menu, DapanActivity.class);
        click(menu, R.id.checked_card);
        started(menu, BaiDaChamActivity.class);
        click(menu, R.id.info_card);
        started(menu, ThongTinActivity.class);
    }

    @Test
    public void scanOpensTheScreenOfTheTestsFormToGrade() {
        start();
        // Pairs each form code with the scan screen expected for it; several codes share a general
        // camera class, while others have their own.
        Object[][] screens = {
                {"EFX120", EFX120.class}, {"EHX120", EHX120.class}, {"EFZ40", SheetCameraActivity.class},
                {"EFZ50", EFZ50.class}, {"EHZ120", CameraScanActivity4.class}, {"EFZ120", EFZ120.class},
                {"EFZ32", EFZ32.class}, {"EHZ40", EHZ40.class}, {"EHZ32", EHZ32.class}, {"EHZ50", EHZ50.class},
                {"EHZ60", EHZ60.class}, {"WSZ40", CameraActivity.class}, {"WFZ40", WFZ40.class},
                {"ESZ40", ESZ40.class}, {"WFZ50", WFZ50.class}, {"WFZ60", WFZ60.class}, {"WSZ50", WSZ50.class},
                {"EFZ60", AnswerScanActivity.class}, {"ZPH50", ZPH50.class}, {"ZPH60", ZPH60.class},
                {"ZPH30", ZPH30.class}, {"ZPH40", ZPH40.class}, {"XYZ40", testview3.class}};
        for (Object[] screen : screens) {
            // Each pass overwrites the current test so that only the form code changes. A fresh
            // menu is then built, because the menu reads the current test when it is created.
            new QuizPrefs(RuntimeEnvironment.getApplication())
                    .setCurrentTest("Toan", (String) screen[0], 1, 30, 40, 1, 10f, 0);
            KiemTraActivity menu = Robolectric.buildActivity(KiemTraActivity.class).setup().get();
            click(menu, R.id.test_card);
            // The code in the failure message points to the failing row; every scan screen must
            // get Mode 2.
            assertEquals(screen[0] + " Mode", 2, started(menu, (Class<?>) screen[1]).getIntExtra("Mode", 0));
        }
    }

    @Test
    public void statisticsAreRefusedUntilTheTestHasResultsAndKeys() {
        MainActivity main = open(start("10A1"), 0);
        addTest(main, "EFZ40", "Toan");
        addTest(main, "EFZ40", "Ly");
        // Opens the second test (Ly). The inserts below with test number 2 belong to it, and those
        // with number 1 belong to Toan.
        KiemTraActivity menu = openTest(main, 1);
        // Clears the menu's own launch so the null check further down sees only what the
        // statistics card starts.
        shadowOf(menu).clearNextStartedActivities();
        LopActivity.detailDatabase.insert(1, "101", "ABCD", "HAND", 1);
        // A key and a graded sheet for the other test only, so the opened test has neither.
        LopActivity.childDatabase.insertRecord(1, "7.5", "001", "101", "ABCD", "p", "n", 1, 1, 1);

        click(menu, R.id.stats_card);
        // With no key for the opened test, the card shows this toast and opens nothing.
        assertEquals("No answer found", lastToast());
        LopActivity.detailDatabase.insert(2, "201", "ABCD", "HAND", 2);
        click(menu, R.id.stats_card);
        // A key alone is still not enough: without a graded sheet nothing opens.
        assertNull(shadowOf(menu).peekNextStartedActivity());

        LopActivity.childDatabase.insertRecord(2, "8", "002", "201", "ABCD", "p", "n", 2, 1, 1);
        click(menu, R.id.stats_card);
        // With both a key and a sheet for the opened test, statistics open.
        started(menu, ThongKe.class);
    }
}
