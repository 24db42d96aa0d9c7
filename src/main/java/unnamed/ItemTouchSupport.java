/*
 * Nests an abstract subclass of the support library's SimpleCallback for swipe handlers to extend;
 * the private constructor stops instantiation of the holder itself.
 */
package unnamed;

/**
 * Holds ItemTouchHelper.SimpleCallback under the name SwipeToDeleteCallback extends.
 */
public class ItemTouchSupport {

    private ItemTouchSupport() {
    }

    public abstract static class SwipeCallback extends android.support.v7.widget.helper.ItemTouchHelper.SimpleCallback {

        public SwipeCallback(int dragDirs, int swipeDirs) {
            super(dragDirs, swipeDirs);
        }
    }
}
