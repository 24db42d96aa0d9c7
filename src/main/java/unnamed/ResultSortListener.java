package unnamed;

import android.content.DialogInterface;

import java.util.Collections;
import java.util.Comparator;

import ml.vnedu.exscanner.SMajor.BaiDaChamActivity;

/**
 * A button of BaiDaChamActivity's sort dialog: sorts the shown list by the subclass's order and
 * shows it again, like the menu's sort items.
 */
public abstract class ResultSortListener implements DialogInterface.OnClickListener, Comparator<ResultRecord> {
    public final BaiDaChamActivity activity;

    protected ResultSortListener(BaiDaChamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Collections.sort(BaiDaChamActivity.answers, this);
        activity.adapter.items = BaiDaChamActivity.answers;
        activity.adapter.context = activity;
        activity.recyclerView.setAdapter(activity.adapter);
    }
}
