/*
 * Tests importing answer keys from an .xls workbook through the key list screen. importPicking
 * drives the whole chain: it starts the key list, taps its import link, and waits for the importer
 * to open the file picker. It then checks that the picker offers exactly one file, picks it, and
 * returns the importer so each test can check the toast, whether the importer is finishing and the
 * stored keys. One test builds a real workbook plus a plain text file that the picker must hide.
 * The other picks a file that is not a workbook.
 */
package ml.vnedu.exscanner.SMajor;

import static ml.vnedu.exscanner.testing.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ListView;

import com.nbsp.materialfilepicker.ui.FilePickerActivity;

import java.io.File;
import java.nio.file.Files;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import ml.vnedu.exscanner.KeyDapAn.DapanActivity;
import ml.vnedu.exscanner.R;
import ml.vnedu.exscanner.testing.Classes;
import ml.vnedu.exscanner.testing.CurrentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.ContestItem;
import unnamed.DetailDatabase;

/** Importing keys from an .xls file: key list → importer → file picker → back. */
@RunWith(RobolectricTestRunner.class)
public class ExcelThemDapAnTest {
    /**
     * Key list screen from the latest importPicking call; the first test reads its rows after the
     * import to see the refreshed list.
     */
    private DapanActivity list;

    /**
     * Taps the key list's import link; the importer opens the picker at once, which must offer only
     * `offered` (a path under external storage); taps it and hands each result back.
     */
    private ExcelThemDapAn importPicking(String offered) {
        list = Robolectric.setupActivity(DapanActivity.class);
        // The importer is expected to open the picker by itself, so the nested answer calls below
        // wait for each screen in turn and reply to it.
        click(list, R.id.import_key_button);
        return answer(list, ExcelThemDapAn.class, importer -> answer(importer, FilePickerActivity.class, picker -> {
            // The picker's list is taken as the first child of its content view; the count check
            // then proves that files it should hide (notes.txt) are not listed.
            ListView files = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(1, files.getCount());
            assertEquals(offered, files.getAdapter().getItem(0));
            // Clicks position 0 with no view, which is enough for the picker to return the chosen
            // path to the importer.
            files.performItemClick(null, 0, 0);
        }));
    }

    /**
     * Creates the parent directories of the Classes.ext file, so the workbook and Files.write
     * calls that follow can create it.
     */
    private static File file(String name) {
        File file = Classes.ext(name);
        file.getParentFile().mkdirs();
        return file;
    }

    @Test
    public void keysAreImportedPerExamCodeAndAnExistingCodeIsUpdated() throws Exception {
        // getKeys(7) below reads back only keys stored under the 7 given here, including the two
        // rows seeded next.
        DetailDatabase keys = CurrentTest.open("EFZ40", 7, 4, 0);
        keys.insert(6, "202", "DDDD", "HAND", 7);
        keys.insert(8, "101", "AAAA", "HAND", 3);
        WritableWorkbook workbook = Workbook.createWorkbook(file("keys/dapan.xls"));
        WritableSheet sheet = workbook.createSheet("Keys", 0);
        // Header row, then one row per answer: number, exam code, question, answer letter.
        // Question 4 of code 101 is left blank.
        Object[][] rows = {{"STT", "Mã đề", "Câu", "Đáp án"}, {1, "101", 1, "A"}, {2, "202", 2, "B"}, {3, "101", 3, "C"}, {4, "101", 4, ""}};
        for (int r = 0; r < rows.length; r++) {
            for (int c = 0; c < 4; c++) {
                Object v = rows[r][c];
                // Integer values become numeric cells and strings become text cells, so question
                // numbers are read as numbers and codes as text.
                sheet.addCell(v instanceof Integer ? new Number(c, r, (Integer) v) : new Label(c, r, (String) v));
            }
        }
        // The workbook must be written and closed before the importer opens the file, or the file
        // is incomplete.
        workbook.write();
        workbook.close();
        // A second file that the picker must not offer.
        Files.write(file("keys/notes.txt").toPath(), "101 A".getBytes());

        ExcelThemDapAn importer = importPicking("/keys/dapan.xls");
        assertEquals("DONE", lastToast());
        assertTrue(importer.isFinishing());
        StringBuilder saved = new StringBuilder();
        for (ContestItem key : keys.getKeys(7)) {
            saved.append(key.id).append(' ').append(key.made).append(' ').append(key.key).append(' ').append(key.path).append(';');
        }
        // Code 202 keeps id 6, but its stored key DDDD is replaced by ZBZZ (only question 2 = B).
        // Code 101 is stored as id 9 with AZCZ: A, C, and Z for the empty cell and for question 2.
        // The old id 8 row no longer appears. Both rows have path Excel.
        assertEquals("6 202 ZBZZ Excel;9 101 AZCZ Excel;", saved.toString());
        // The key list shows the exam codes in the same order as the stored keys.
        assertEquals("[202, 101]", rows(list.recyclerView, R.id.key_row_made).toString());
    }

    /** An unreadable workbook is only logged (no toast): the importer stays open and saves nothing. */
    @Test
    public void aFileThatIsNotAWorkbookImportsNothing() throws Exception {
        DetailDatabase keys = CurrentTest.open("EFZ40", 7, 4, 0);
        // A text file with an .xls name, so the picker offers it but the workbook reader cannot
        // parse it.
        Files.write(file("bad.xls").toPath(), "101;1;A\n".getBytes());

        ExcelThemDapAn importer = importPicking("/bad.xls");
        assertNull(lastToast());
        assertFalse(importer.isFinishing());
        assertEquals(0, keys.getKeys(7).size());
    }
}
