/*
 * Handles the confirm click that deletes one entry of MainActivity.items. It removes the entry
 * from the list, notifies the adapter, deletes the entry's folder under /.hinhcuatao/contest,
 * shows a toast, and removes the entry's rows from three databases held by LopActivity.
 */
package unnamed;

import ml.vnedu.exscanner.R;
import android.content.DialogInterface;
import android.widget.Toast;

import java.io.File;

import ml.vnedu.exscanner.SMajor.LopActivity;
import ml.vnedu.exscanner.SMajor.MainActivity;

public class ClassDeleteListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final int position;

    public ClassDeleteListener(MainActivity mainActivity, int i) {
        this.activity = mainActivity;
        this.position = i;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        MainActivity mainActivity = this.activity;
        int i2 = this.position;
        // The entry is read before removal because its id is still needed for the folder and the
        // database deletions.
        ClassInfo classInfo = MainActivity.items.get(i2);
        MainActivity.items.remove(i2);
        // Reporting a range of one at the old position lets the list update just that row.
        mainActivity.adapter.observable.notifyItemRangeRemoved(i2, 1);
        StringBuilder builder = new StringBuilder();
        TextHelper.appendPath(builder, "/.hinhcuatao/contest");
        // The id is appended right after what appendPath wrote, with no separator added here.
        String sb = builder.append(classInfo.id).toString();
        MainActivity.deleteRecursive(new File(sb));
        Toast.makeText(mainActivity, mainActivity.getResources().getString(R.string.test_deleted), Toast.LENGTH_LONG).show();
        LopActivity.childDatabase.deleteClass(classInfo.id);
        LopActivity.detailDatabase.deleteByClass(classInfo.id);
        LopActivity.itemDatabase.deleteByClass(classInfo.id);
    }
}
