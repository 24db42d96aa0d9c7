package unnamed;

import android.content.DialogInterface;

import java.util.Collections;
import java.util.Comparator;

import ml.vnedu.exscanner.SMajor.BaiDaChamActivity;

/**
 * The sort dialog's exam-code button: sorts the shown list by exam code (as text) and shows it
 * again, like the menu's dateitem2 item.
 */
public class SortDialogOtherButtonListener implements DialogInterface.OnClickListener {
    public final BaiDaChamActivity activity;

    public SortDialogOtherButtonListener(BaiDaChamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Collections.sort(BaiDaChamActivity.answers, new Comparator<ResultRecord>() {
            @Override
            public int compare(ResultRecord r1, ResultRecord r2) {
                return r1.examCode.compareTo(r2.examCode);
            }
        });
        activity.adapter.items = BaiDaChamActivity.answers;
        activity.adapter.context = activity;
        activity.recyclerView.setAdapter(activity.adapter);
    }
}
