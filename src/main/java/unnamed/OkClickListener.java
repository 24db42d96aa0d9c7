package unnamed;

import android.app.Activity;

/**
 * OK button of the scan screens' "no answer key for this exam code" dialog (testview3, WFZ60, WSZ50, ZPH30):
 * it only cancels the dialog, so scanning goes on. The activity argument is not kept.
 */
public class OkClickListener extends DialogOkListener {

    public OkClickListener(Activity activity) {
        super(activity);
    }
}
