/*
 * Dialog button listener that cancels the dialog, then passes the index stored at construction,
 * not the clicked button's which value, to the callback's onItemSelected.
 */
package unnamed;

import android.content.DialogInterface;

public class CancelAndNotifyListener implements DialogInterface.OnClickListener {
    public final ListDialogCallback callback;
    public final int index;

    public CancelAndNotifyListener(ListDialogCallback callback, int index) {
        this.callback = callback;
        this.index = index;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        this.callback.onItemSelected(this.index);
    }
}
