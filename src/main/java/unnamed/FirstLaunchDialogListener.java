package unnamed;

import ml.vnedu.exscanner.SMajor.HomeActivity;

/**
 * OK on Home's first-run notice: closes the notice. The activity argument is not kept.
 */
public class FirstLaunchDialogListener extends DialogOkListener {

    public FirstLaunchDialogListener(HomeActivity activity) {
        super(activity);
    }
}
