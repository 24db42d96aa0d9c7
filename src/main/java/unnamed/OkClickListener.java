package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * OK button of the scan screens' "no answer key for this exam code" dialog (testview3, WFZ60, WSZ50, ZPH30):
 * it only cancels the dialog, so scanning goes on. The activity argument is not kept.
 */
public class OkClickListener implements DialogInterface.OnClickListener {

    public OkClickListener(Activity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
