package unnamed;

import android.content.DialogInterface;

import ml.vnedu.exscanner.SMajor.Cam.EFX120;

/**
 * OK button of EFX120's "no answer key" dialog: it only cancels the dialog. The activity argument
 * is not kept.
 */
public class DialogOkListener2 implements DialogInterface.OnClickListener {

    public DialogOkListener2(EFX120 activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
