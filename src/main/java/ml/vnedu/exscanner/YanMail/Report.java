/*
 * Displays the activity_report layout and adds nothing beyond what BaseActivity supplies.
 */
package ml.vnedu.exscanner.YanMail;

import android.os.Bundle;

import ml.vnedu.exscanner.R;
import unnamed.BaseActivity;

public class Report extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

    }
}
