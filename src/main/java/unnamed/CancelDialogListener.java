/*
 * Cancels the dialog whenever one of its buttons is clicked; the SentEmail given to the
 * constructor is not kept.
 */
package unnamed;

import android.content.DialogInterface;

import ml.vnedu.exscanner.YanMail.SentEmail;

public class CancelDialogListener implements DialogInterface.OnClickListener{
    public CancelDialogListener(SentEmail sentEmail) { }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        dialog.cancel();
    }
}
