/*
 * Exports the graded sheets of the current test to diem.xls from the graded-sheets screen's menu
 * and checks the workbook. The sheet is named after the test, and a merged title holds the class
 * and test name. A header row follows, then one row per sheet.
 */
package ml.vnedu.exscanner.SMajor;

import static ml.vnedu.exscanner.testing.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import jxl.Cell;
import jxl.Range;
import jxl.Sheet;
import jxl.Workbook;

import ml.vnedu.exscanner.R;
import ml.vnedu.exscanner.testing.Classes;
import ml.vnedu.exscanner.testing.CurrentTest;
import ml.vnedu.exscanner.testing.GradedSheets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExcelTestActivityTest {

    /**
     * Joins a row's cell contents with a bar after each one, so the header row reads
     * STT|SBD|Điểm|.
     */
    private static String row(Sheet sheet, int row) {
        StringBuilder text = new StringBuilder();
        for (Cell cell : sheet.getRow(row)) {
            text.append(cell.getContents()).append('|');
        }
        return text.toString();
    }

    @Test
    public void exportsTheScoresOfTheTestToDiemXls() throws Exception {
        CurrentTest.open("WFZ40", 7, 10, 0);
        // The class name stored as 12a9 appears upper-cased in the title.
        RuntimeEnvironment.getApplication().getSharedPreferences("STATE", 0).edit().putString("LOP", "12a9").commit();
        GradedSheets.store(7, "002", "102", "ABCDABCDAB", "6.5", 110);
        // A sheet of test 8 is stored between those of test 7; the export must skip it.
        GradedSheets.store(8, "009", "101", "ABCDABCDAB", "7", 130);
        GradedSheets.store(7, "001", "103", "ABCDABCDAC", "9", 140);

        BaiDaChamActivity sheets = BaiDaChamActivityTest.open(BaiDaChamActivityTest.fromTestMenu());
        shadowOf(sheets).clickMenuItem(R.id.export_excel);
        ExcelTestActivity screen = Robolectric.buildActivity(ExcelTestActivity.class,
                started(sheets, ExcelTestActivity.class)).setup().get();

        assertTrue(screen.resultView.getText().toString().startsWith(
                "Nguyễn Văn An\nTrần Thị Bình\nLê Minh Châu\nPhạm Quốc Dũng\nHoàng Thu Hà\n"));
        Workbook book = Workbook.getWorkbook(Classes.ext("excelcuatao/diem.xls"));
        Sheet sheet = book.getSheet(0);
        assertEquals("Test 7", sheet.getName());
        assertEquals("BẢNG ĐIỂM LỚP - BÀI 12A9 BÀI TEST 7", sheet.getCell(0, 0).getContents());
        Range title = sheet.getMergedCells()[0];
        assertEquals(6, title.getBottomRight().getColumn());
        assertEquals("STT|SBD|Điểm|", row(sheet, 1));
        // Rows follow store order, not student number, and scores stay as stored: 9 is not written
        // as 9.0.
        assertEquals("1|002|6.5|", row(sheet, 2));
        assertEquals("2|001|9|", row(sheet, 3));
        // Title, header and two rows make four in all, so test 8's sheet is absent.
        assertEquals(4, sheet.getRows());
        book.close();
    }
}
