package unnamed;

/**
 * The support library's ItemTouchHelper under the name BaiDaChamActivity uses.
 */
public class ItemTouchHelper extends android.support.v7.widget.helper.ItemTouchHelper {

    public ItemTouchHelper(Callback callback) {
        super(callback);
    }
}
