package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * A list row is swiped left or right to ask before deleting it, and never dragged; the subclass
 * asks in onSwiped (ListTouchCallback, TouchCallback, SwipeDeleteCallback).
 */
public abstract class ConfirmSwipeCallback extends ItemTouchHelper.SimpleCallback {

    protected ConfirmSwipeCallback() {
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    /**
     * Shows the "Delete Permanently" question with icon and message, which cannot be dismissed but
     * by its buttons: cancelText runs cancel, "OKAY" runs ok.
     */
    public static void confirmDelete(Context context, int icon, String message, String cancelText,
                                     DialogInterface.OnClickListener cancel, DialogInterface.OnClickListener ok) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Delete Permanently");
        builder.setIcon(icon);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setNegativeButton(cancelText, cancel);
        builder.setPositiveButton("OKAY", ok);
        builder.show();
    }
}
