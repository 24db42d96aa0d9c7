/*
 * Imports answer keys from a user-chosen .xls file into DetailDatabase for the current class.
 * onCreate loads the class's stored keys and starts FilePickerActivity with request code 1991 and
 * an .xls filter; onActivityResult then reads the first sheet, where column B holds the exam code,
 * column C the question number and column D the answer. It builds one answer string per distinct
 * code and inserts or updates one record per code, matching stored keys by code and class id. The
 * screen closes through finish, which always reports RESULT_OK.
 */
package ml.vnedu.exscanner.SMajor;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.nbsp.materialfilepicker.ui.FilePickerActivity;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Pattern;

import ml.vnedu.exscanner.R;

import android.support.v7.app.AppCompatActivity;
import jxl.read.biff.BiffException;
import jxl.Cell;
import com.nbsp.materialfilepicker.filter.CompositeFilter;
import unnamed.ContestItem;
import unnamed.DetailDatabase;
import com.nbsp.materialfilepicker.filter.HiddenFilter;
import com.nbsp.materialfilepicker.filter.PatternFilter;
import unnamed.QuizPrefs;
import jxl.Sheet;
import jxl.Workbook;

public class ExcelThemDapAn extends AppCompatActivity {
    public QuizPrefs settings;
    /**
     * Keys stored for this class when the screen opened; the import checks them to choose update
     * over insert, so keys added elsewhere in the meantime aren't seen.
     */
    public ArrayList<ContestItem> answerRecords;
    /**
     * Id of the stored key matched for the current code; set only on a match and read only in the
     * update branch.
     */
    public int recordId;
    public int questionCount;
    public int classId;
    public DetailDatabase database;
    public Sheet sheet;
    public Workbook workbook;

    /**
     * Any close through finish, including the one after an import, reports RESULT_OK to the caller
     * whether or not anything was saved.
     */
    @Override
    public void finish() {
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_excel_them_dap_an);
        settings = new QuizPrefs(this);
        classId = settings.getId();
        questionCount = settings.getQuestionCount();
        try {
            // Uses the database shared by LopActivity, or opens one of its own when that is null
            // or reading it throws.
            database = LopActivity.detailDatabase;
            if (database == null) {
                database = new DetailDatabase(this);
            }
        } catch (Exception e) {
            database = new DetailDatabase(this);
        }
        answerRecords = database.getAnswers(settings.getId());

        // Open the file picker for .xls files
        Boolean closeable = true;
        Integer requestCode = 1991;
        // Matches names ending in lower-case ".xls"; ".XLS" and ".xlsx" files don't match.
        Pattern fileFilter = Pattern.compile(".*\\.xls$");
        Boolean directoriesFilter = false;
        Boolean showHidden = true;
        if (requestCode == null) {
            throw new RuntimeException("You must pass request code by calling withRequestCode method");
        }
        ArrayList<FileFilter> filters = new ArrayList<>();
        // showHidden is true, so no HiddenFilter is added and hidden files are listed.
        if (!showHidden) {
            filters.add(new HiddenFilter());
        }
        if (fileFilter != null) {
            filters.add(new PatternFilter(fileFilter, directoriesFilter.booleanValue()));
        }
        CompositeFilter filter = new CompositeFilter(filters);
        Intent intent = new Intent(this, FilePickerActivity.class);
        intent.putExtra("arg_filter", filter);
        intent.putExtra("arg_closeable", closeable);
        startActivityForResult(intent, requestCode.intValue());
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or any other request code does nothing, leaving this screen open.
        if (resultCode == RESULT_OK && requestCode == 1991) {
            String filePath = data.getStringExtra("result_file_path");
            String irs = "";
            ArrayList<String> arr = new ArrayList<String>();
            ArrayList<String> eachCode = new ArrayList<String>();

            // On a read or format error the method logs and returns without calling finish, so the
            // screen stays open and nothing is saved.
            try {
                workbook = Workbook.getWorkbook(new File(filePath));
            } catch (IOException e) {
                Log.e("EXCELTHEMDAPAN_IO", e.toString());
                return;
            } catch (BiffException e) {
                Log.e("EXCELTHEMDAPAN_Biff", e.toString());
                return;
            }

            sheet = workbook.getSheet(0);
            int rows = sheet.getRows();   // lines of the file
            int cols = sheet.getColumns();

            // Get code from the spreadsheet
            Cell cell;
            // The "00" seed makes the contains check reject code "00", and the seed is removed
            // after the scan, so rows with that code are never imported. Codes are collected from
            // row index 1 on, skipping the header row and empty cells, in order of first
            // appearance; the inner loop adds a code at most once because the check fails right
            // after the add.
            eachCode.add("00");
            for (int i = 1; i < rows; i++) {
                cell = sheet.getCell(1, i);
                for (int j = 0; j < 50; j++) {
                    if (!eachCode.contains(cell.getContents()) && !cell.getContents().equals("") && cell.getContents() != null) {
                        eachCode.add(cell.getContents());
                        irs = cell.getContents();
                    } else
                        break;
                }
            }
            eachCode.remove(0);

            // A template of questionCount "Z" letters, e.g. "ZZZZ" for four questions, so
            // questions with no row in the sheet stay "Z".
            String eachAnswer = "";
            for (int k = 0; k < questionCount; k++) {
                eachAnswer = eachAnswer + "Z";
            }

            // arr holds one template per code, at the same index as the code in eachCode.
            for (int i = 0; i < eachCode.size(); i++) {
                arr.add(eachAnswer);
                String test = arr.get(i);
            }

            // For each code, every matching row writes its answer at question - 1. A row with
            // question "3" and answer "B" turns "ZZZZ" into "ZZBZ". Numbers outside 1 to
            // questionCount are ignored, and a later row for the same question overwrites an
            // earlier one. Rows with a non-numeric question or an empty answer cell are skipped.
            for (int g = 0; g < eachCode.size(); g++) {
                for (int i = 1; i < rows; i++) {
                    cell = sheet.getCell(1, i);
                    if (cell.getContents().equals(eachCode.get(g))) {
                        Cell cellb = sheet.getCell(2, i);
                        Cell cella = sheet.getCell(3, i);
                        String a = cellb.getContents();
                        String b1 = cella.getContents();
                        if (cell.getContents() != null && cell.getContents() != "" && !cell.getContents().equals("")) {
                            String str = arr.get(g);
                            int n;
                            try {
                                n = Integer.parseInt(cellb.getContents()) - 1;
                            } catch (NumberFormatException e) {
                                n = -1;
                            }
                            if (str != null && n >= 0 && n < str.length() && !b1.isEmpty()) {
                                char ch = b1.charAt(0);
                                char[] chars = str.toCharArray();
                                chars[n] = ch;
                                str = String.valueOf(chars);
                            }
                            arr.set(g, str);
                        } else
                            break;
                    }
                }
            }
            // A code that matches a stored key for this class updates the first such key;
            // otherwise a new record gets id getLastId() + 1, and both kinds are labelled "Excel".
            for (int i = 0; i < eachCode.size(); i++)
            {
                String s = eachCode.get(i);
                boolean old = false;

                for (int j = 0 ; j < answerRecords.size() ; j++){
                    if(answerRecords.get(j).code.equals(s) &&
                            answerRecords.get(j).classId == classId)
                    {
                        old = true;
                        recordId = answerRecords.get(j).id;
                        break;
                    }
                }

                if(!old) {
                    database.insertAnswer(database.getLastId() + 1, eachCode.get(i), arr.get(i), "Excel", classId);
                }
                else
                {
                    database.updateAnswer(recordId,eachCode.get(i), arr.get(i), "Excel", classId);
                }
            }
            // Close the workbook
            if (workbook != null) {
                // The workbook is closed only after every code is saved; the toast and finish
                // follow.
                workbook.close();
            }
            Toast.makeText(this, "DONE", Toast.LENGTH_LONG).show();
            finish();
        }
    }
}
