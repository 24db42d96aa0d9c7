package unnamed;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * The support library's ItemTouchHelper under the name DapanActivity uses; attachTo is
 * attachToRecyclerView.
 */
public class SwipeHelper extends ItemTouchHelper {
    public SwipeHelper(ItemTouchHelper.Callback callback) {
        super(callback);
    }

    public void attachTo(RecyclerView recyclerView) {
        attachToRecyclerView(recyclerView);
    }
}
