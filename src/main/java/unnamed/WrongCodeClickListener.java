package unnamed;

import android.content.DialogInterface;

import ml.vnedu.exscanner.SMajor.Cam.EHX120;

/**
 * OK button of EHX120's "wrong exam code" dialog: it only cancels the dialog.
 */
public class WrongCodeClickListener implements DialogInterface.OnClickListener {

    public WrongCodeClickListener(EHX120 activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
