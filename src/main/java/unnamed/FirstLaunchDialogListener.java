package unnamed;

import android.content.DialogInterface;

import ml.vnedu.exscanner.SMajor.HomeActivity;

/**
 * OK on Home's first-run notice: closes the notice.
 */
public class FirstLaunchDialogListener implements DialogInterface.OnClickListener {
    public final HomeActivity activity;

    public FirstLaunchDialogListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
