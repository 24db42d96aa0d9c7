/*
 * Swipe handler for a result list that asks for confirmation before a swiped row is deleted. While
 * the row moves, it paints a red background with a delete icon beneath it. onSwiped builds the
 * dialog and hands the row position to the cancel and confirm listeners. onChildDraw lays out the
 * background and icon from the current swipe offset.
 */
package unnamed;

import android.support.v7.app.AlertDialog;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import ml.vnedu.exscanner.R;

public class SwipeToDeleteCallback extends ItemTouchSupport.SwipeCallback {
    public ResultAdapter adapter;
    public Drawable deleteIcon;
    public final ColorDrawable background;

    public SwipeToDeleteCallback(ResultAdapter adapter) {
        super(0, 12);
        this.adapter = adapter;
        this.deleteIcon = ContextHelper.getDrawable(adapter.context, R.drawable.ic_delete_white_24dp);
        // opaque red
        this.background = new ColorDrawable(-65536);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning false means rows can't be dragged to a new position.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The position is read once at swipe time and passed to both listeners.
        final int position = viewHolder.getAdapterPosition();
        final ResultRecord record = this.adapter.items.get(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.adapter.context);
        builder.setTitle("Delete Permanently");
        builder.setIcon(R.drawable.ic_delete_black_24px);
        String mess = this.adapter.context.getResources().getString(R.string.m_sure_to_del);
        String message = (mess + " " + record.title) + "?";
        builder.setMessage(message);
        // Not cancelable, so the dialog closes only through one of its two buttons.
        builder.setCancelable(false);
        builder.setNegativeButton(this.adapter.context.getResources().getString(R.string.action_cancel), new DeleteCancelListener(adapter, position));
        DeleteConfirmListener positiveClickListener = new DeleteConfirmListener(adapter, position);
        builder.setPositiveButton("OKAY", positiveClickListener);
        builder.create();
        builder.show();
    }

    @Override
    public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

        View itemView = viewHolder.itemView;
        int backgroundCornerOffset = 20;
        // The icon is centred vertically and kept the same distance from the side edge: a 100 px
        // row with a 24 px icon gives a 38 px margin.
        int iconMarginVertical = (itemView.getHeight() - this.deleteIcon.getIntrinsicHeight()) / 2;
        int iconTop = itemView.getTop() + ((itemView.getHeight() - this.deleteIcon.getIntrinsicHeight()) / 2);
        int iconBottom = this.deleteIcon.getIntrinsicHeight() + iconTop;
        // Swiping right with a dX of 150 puts the icon from left+38 to left+62 and the background
        // from left to left+170.
        if (dX > 0) {
            int iconLeft = (itemView.getLeft() + iconMarginVertical);
            int iconRight = this.deleteIcon.getIntrinsicWidth() + iconLeft;
            this.deleteIcon.setBounds(iconLeft, iconTop, iconRight, iconBottom);
            // The background extends 20 px past the moved edge of the row.
            this.background.setBounds(itemView.getLeft(), itemView.getTop(), itemView.getLeft() + ((int) dX) + backgroundCornerOffset, itemView.getBottom());
        } else if (dX < 0) {
            // Swiping left mirrors this: a dX of -150 gives the icon from right-62 to right-38 and
            // the background from right-170 to right.
            int iconLeft = itemView.getRight() - iconMarginVertical - this.deleteIcon.getIntrinsicWidth();
            int iconRight = itemView.getRight() - iconMarginVertical;
            this.deleteIcon.setBounds(iconLeft, iconTop, iconRight, iconBottom);
            this.background.setBounds(itemView.getRight() + ((int) dX) - backgroundCornerOffset, itemView.getTop(), itemView.getRight(), itemView.getBottom());
        } else {
            // With no offset, the background gets empty bounds and draws nothing.
            this.background.setBounds(0, 0, 0, 0);
        }
        this.background.draw(canvas);
        this.deleteIcon.draw(canvas);
    }
}
