package unnamed;

import android.content.DialogInterface;

import ml.vnedu.exscanner.SMajor.HomeActivity;

/**
 * OK on Home's expired dialog: opens the store listing for a current version and closes Home with
 * every screen under it in the task, so the expired app cannot be used past this dialog.
 */
public class ExpiryDialogListener implements DialogInterface.OnClickListener {
    public final HomeActivity activity;

    public ExpiryDialogListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        HomeActivity.openStoreListing(activity);
        activity.finishAffinity();
    }
}
