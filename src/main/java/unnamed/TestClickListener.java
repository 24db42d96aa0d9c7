package unnamed;

import android.view.View;

import ml.vnedu.exscanner.SMajor.MainActivity;

/**
 * Tap on a test row: selects it (MainActivity.selectedIndex) and opens the test actions, the
 * activity's context menu.
 */
public class TestClickListener implements TestAdapter.OnItemClickListener {
    public final MainActivity activity;

    public TestClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view, int position) {
        activity.selectedIndex = position;
        activity.registerForContextMenu(view);
        activity.openContextMenu(view);
    }
}
