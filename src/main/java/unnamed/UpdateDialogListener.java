package unnamed;

import android.content.DialogInterface;

import ml.vnedu.exscanner.SMajor.HomeActivity;

/**
 * OK on Home's update dialog: opens the app's store listing to get the new version.
 */
public class UpdateDialogListener implements DialogInterface.OnClickListener {
    public final HomeActivity activity;

    public UpdateDialogListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        HomeActivity.openStoreListing(activity);
    }
}
