package unnamed;

import android.view.View;

import ml.vnedu.exscanner.SMajor.MainActivity;

/**
 * Long press on a test row: does what a tap does (TestClickListener: selects the row and opens the
 * test actions, the activity's context menu) and consumes the press.
 */
public class TestLongClickListener extends TestClickListener implements TestAdapter.OnItemLongClickListener {

    public TestLongClickListener(MainActivity activity) {
        super(activity);
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        onItemClick(view, position);
        return true;
    }
}
