/*
 * Reads the bundled 12a9.xls asset and shows its columns C and D as text, then writes the current
 * test's scores to diem.xls in an excelcuatao folder on external storage. Both steps run in
 * onCreate, each in its own try block, so the export still runs when the import fails, and each
 * failure ends in a toast. The export takes the test id from QuizPrefs and reads its results from
 * LopActivity.childDatabase.
 */
package ml.vnedu.exscanner.SMajor;

import android.os.Bundle;
import android.os.Environment;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import ml.vnedu.exscanner.R;

import android.support.v7.app.AppCompatActivity;
import jxl.Cell;
import jxl.format.Colour;
import jxl.write.Label;
import jxl.write.Number;
import unnamed.QuizPrefs;
import jxl.format.ScriptStyle;
import jxl.Sheet;
import jxl.format.UnderlineStyle;
import jxl.Workbook;
import unnamed.WorkbookParser;
import jxl.WorkbookSettings;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.biff.WritableWorkbookImpl;
import jxl.write.WriteException;
import jxl.format.VerticalAlignment;
import jxl.format.Alignment;

public class ExcelTestActivity extends AppCompatActivity {

    public TextView resultView;
    /**
     * Test id from QuizPrefs, used as the key for every childDatabase.getResults call in the
     * export.
     */
    public int selectedIndex;
    public QuizPrefs settings;
    public Sheet sheet;
    public Workbook workbook;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_excel_test);
        Button read = (Button) findViewById(R.id.buttonr);
        resultView = (TextView) findViewById(R.id.result);

        try {
            InputStream myInput = this.getAssets().open("12a9.xls");

            WorkbookSettings ws;
            ws = new WorkbookSettings();

            // The stream is parsed through jxl's low-level File and WorkbookParser; parse() has to
            // finish before getSheet returns data, and the stream is closed only after it.
            jxl.read.biff.File book = new jxl.read.biff.File(myInput, ws);
            WorkbookParser myWorkbook = new WorkbookParser(book, ws);
            myWorkbook.parse();
            myInput.close();
            workbook = myWorkbook;

            sheet = workbook.getSheet(0);
            int rows = sheet.getRows();      // lines of the file
            int cols = sheet.getColumns();
            String item = "";
            // Rows start at index 7, the eighth row, and read column indexes 2 and 3; the loop
            // stops at the first row whose column 2 cell is empty. For example, cells "01" and "A"
            // give the line "01 A".
            for (int i = 7; i < rows; i++) {
                Cell c = sheet.getCell(2, i);
                Cell d = sheet.getCell(3, i);
                if (c.getContents() != null && c.getContents() != "" && !c.getContents().equals("")) {
                    item = item + c.getContents() + " " + d.getContents() + "\n";
                } else
                    break;
            }
            item = "";
            for (int i = 7; i < rows; i++) {
                Cell c = sheet.getCell(2, i);
                Cell d = sheet.getCell(3, i);
                if (c.getContents() != null && c.getContents() != "" && !c.getContents().equals("")) {
                    item = item + c.getContents() + " " + d.getContents() + "\n";
                } else
                    break;
            }
            // item was emptied before the second pass, so the view shows a single copy of the
            // rows.
            resultView.setText(item);
        } catch (Exception e) {
            Toast.makeText(this, "Lỗi nhập Excel", Toast.LENGTH_LONG).show();
        }

        settings = new QuizPrefs(this);
        selectedIndex = settings.getId();

        FileOutputStream os = null;
        try {
            // One bold, centered 14-point Arial format is shared by every cell written below.
            WritableFont wf = new WritableFont(WritableFont.ARIAL, 14, WritableFont.BOLD,
                    false, UnderlineStyle.NO_UNDERLINE, Colour.BLACK,
                    ScriptStyle.NORMAL_SCRIPT);
            WritableCellFormat cf = new WritableCellFormat(wf);
            cf.setAlignment(Alignment.CENTRE);
            cf.setVerticalAlignment(VerticalAlignment.CENTRE);
            final File file;
            // If the folder can't be created, the FileOutputStream constructor throws and the
            // outer catch shows the error toast.
            File dir = new File(Environment.getExternalStorageDirectory().toString() + "/excelcuatao/");
            dir.mkdirs(); //create folders where write files
            file = new File(Environment.getExternalStorageDirectory().toString() + "/excelcuatao/diem.xls");
            WorkbookSettings ws = new WorkbookSettings();
            os = new FileOutputStream(file);
            WritableWorkbook workbook = new WritableWorkbookImpl(os, true, ws);
            WritableSheet sheet = workbook.createSheet("" + settings.getTenBai(), 0);
            // Row 0 holds the title, row 1 the headers, and result i goes in row i + 2 with serial
            // number i + 1, so the third result lands in row 4 numbered 3.
            sheet.addCell(new Label(0, 0, "bảng điểm lớp ".toUpperCase() + "- bài ".toUpperCase() + settings.getLop().toUpperCase() + " bài ".toUpperCase() + settings.getTenBai().toUpperCase(), cf));
            sheet.addCell(new Label(0, 1, "STT", cf));
            sheet.addCell(new Label(1, 1, "SBD", cf));
            sheet.addCell(new Label(2, 1, "Điểm", cf));
            Number number = null;
            Label label1 = null;
            Number label2 = null;
            // A null childDatabase, or a score that Double.valueOf can't parse, throws here, and
            // the outer catch closes the stream and shows the toast.
            for (int i = 0; i < LopActivity.childDatabase.getResults(selectedIndex).size(); i++) {
                number = new Number(0, i + 2, i + 1, cf);
                label1 = new Label(1, i + 2, LopActivity.childDatabase.getResults(selectedIndex).get(i).studentNumber, cf);
                label2 = new Number(2, i + 2, Double.valueOf(LopActivity.childDatabase.getResults(selectedIndex).get(i).score), cf);
                sheet.addCell(number);
                sheet.addCell(label1);
                sheet.addCell(label2);
            }
            // Merges columns 0 to 6 of row 0 so the title spans the table.
            sheet.mergeCells(0, 0, 6, 0);
            // write() must run before close() for the cells to reach the file.
            workbook.write();
            try {
                workbook.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (WriteException ex) {
                ex.printStackTrace();
            }
        } catch (Exception e) {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {
                }
            }
            Toast.makeText(this, "Lỗi tạo file", Toast.LENGTH_SHORT).show();
        }
    }
}
