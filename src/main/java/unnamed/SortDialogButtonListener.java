package unnamed;

import android.content.DialogInterface;

import java.util.Collections;
import java.util.Comparator;

import ml.vnedu.exscanner.SMajor.BaiDaChamActivity;

/**
 * The sort dialog's student-number button: sorts the shown list by student number (as text) and
 * shows it again, like the menu's atoz item.
 */
public class SortDialogButtonListener implements DialogInterface.OnClickListener {
    public final BaiDaChamActivity activity;

    public SortDialogButtonListener(BaiDaChamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Collections.sort(BaiDaChamActivity.answers, new Comparator<ResultRecord>() {
            @Override
            public int compare(ResultRecord r1, ResultRecord r2) {
                return r1.studentNumber.compareTo(r2.studentNumber);
            }
        });
        activity.adapter.items = BaiDaChamActivity.answers;
        activity.adapter.context = activity;
        activity.recyclerView.setAdapter(activity.adapter);
    }
}
