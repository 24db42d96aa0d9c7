package unnamed;

import android.view.View;

import ml.vnedu.exscanner.SMajor.MainActivity;

/**
 * Long press on a test row: selects it (MainActivity.selectedIndex) and opens the test actions,
 * the activity's context menu.
 */
public class TestLongClickListener implements TestAdapter.OnItemLongClickListener {
    public final MainActivity activity;

    public TestLongClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        activity.selectedIndex = position;
        activity.registerForContextMenu(view);
        activity.openContextMenu(view);
        return true;
    }
}
