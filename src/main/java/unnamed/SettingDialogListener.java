package unnamed;

import ml.vnedu.exscanner.SMajor.SettingActivity;

/**
 * OK on the settings screen's blank-delay dialog: closes the dialog and leaves the screen open.
 * The activity argument is not kept.
 */
public class SettingDialogListener extends DialogOkListener {

    public SettingDialogListener(SettingActivity activity) {
        super(activity);
    }
}
