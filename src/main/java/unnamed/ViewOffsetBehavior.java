/*
 * Coordinator layout behaviour that lets the parent lay out the child and then shifts it by stored
 * offsets through a ViewOffsetHelper created at first layout. Offsets set before that layout are
 * held as pending and applied once the helper exists.
 */
package unnamed;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

public class ViewOffsetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {
    public ViewOffsetHelper offsetHelper;
    public int pendingOffset = 0;
    public int pendingLeftOffset = 0;

    public ViewOffsetBehavior() {
    }

    public ViewOffsetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        layoutChild(parent, child, layoutDirection);
        // The helper is bound to the first child laid out and reused afterwards.
        if (this.offsetHelper == null) {
            this.offsetHelper = new ViewOffsetHelper(child);
        }
        ViewOffsetHelper helper = this.offsetHelper;
        // Records the fresh layout position as the base the offsets build on, then refreshes.
        helper.layoutTop = helper.view.getTop();
        helper.layoutLeft = helper.view.getLeft();
        helper.updateOffsets();
        // Zero doubles as "nothing pending", so a pending offset of 0 is not applied explicitly;
        // e.g. setTopAndBottomOffset(-50) before layout becomes offsetTop -50 here, and
        // pendingOffset is then reset.
        if (this.pendingOffset != 0) {
            if (helper.offsetTop != this.pendingOffset) {
                helper.offsetTop = this.pendingOffset;
                helper.updateOffsets();
            }
            this.pendingOffset = 0;
        }
        if (this.pendingLeftOffset == 0) {
            return true;
        }
        if (helper.offsetLeft != this.pendingLeftOffset) {
            helper.offsetLeft = this.pendingLeftOffset;
            helper.updateOffsets();
        }
        this.pendingLeftOffset = 0;
        return true;
    }

    public void layoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        parent.onLayoutChild(child, layoutDirection);
    }

    /**
     * Returns true only when the helper exists and the offset actually changed; before first
     * layout, it stores the value and returns false.
     */
    public boolean setTopAndBottomOffset(int offset) {
        if (this.offsetHelper != null) {
            if (this.offsetHelper.offsetTop != offset) {
                this.offsetHelper.offsetTop = offset;
                this.offsetHelper.updateOffsets();
                return true;
            }
            return false;
        }
        this.pendingOffset = offset;
        return false;
    }

    public int getTopAndBottomOffset() {
        if (this.offsetHelper != null) {
            return this.offsetHelper.offsetTop;
        }
        // Before first layout, returns 0 even if an offset is pending.
        return 0;
    }
}
