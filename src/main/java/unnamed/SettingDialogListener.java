package unnamed;

import android.content.DialogInterface;

import ml.vnedu.exscanner.SMajor.SettingActivity;

/**
 * OK on the settings screen's blank-delay dialog: closes the dialog and leaves the screen open.
 */
public class SettingDialogListener implements DialogInterface.OnClickListener {
    public SettingActivity activity;

    public SettingDialogListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
