package unnamed;

import android.content.DialogInterface;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import ml.vnedu.exscanner.SMajor.LopActivity;
import ml.vnedu.exscanner.SMajor.MainActivity;

/**
 * OK of the delete-class dialog: removes the class at the position the dialog was opened for, and
 * with it every test of the class, each as ClassDeleteListener deletes a test (its picture folder,
 * graded sheets, answer keys and row).
 */
public class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    public final LopActivity activity;
    public final int position;

    public ConfirmDeleteListener(LopActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LopItem lop = LopActivity.lops.get(position);
        ArrayList<ClassInfo> tests = LopActivity.itemDatabase.getByClassId(lop.id);
        for (int i = 0; i < tests.size(); i++) {
            int testId = tests.get(i).id;
            StringBuilder builder = new StringBuilder();
            TextHelper.appendPath(builder, "/.hinhcuatao/contest");
            MainActivity.deleteRecursive(new File(builder.append(testId).toString()));
            LopActivity.childDatabase.deleteByBkt(testId);
            LopActivity.detailDatabase.deleteByClass(testId);
            LopActivity.itemDatabase.deleteExam(testId);
        }
        LopActivity.lopDao.deleteLop(lop.id);
        // Reload the list as LopActivity does after every change.
        LopActivity.lops = LopActivity.lopDao.getAllLops();
        activity.adapter.items = (ArrayList<LopItem>) LopActivity.lops;
        activity.adapter.notifyDataSetChanged();
        Toast.makeText(activity, "Xoá thành công", Toast.LENGTH_LONG).show();
    }
}
