/*
 * Shows the activity_loi_nhap_made layout. Its back2 image button closes the screen by calling
 * finish directly. The txtDeleteMade view is looked up and given no behaviour.
 */
package ml.vnedu.exscanner.SMajor;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import ml.vnedu.exscanner.R;
import unnamed.BaseActivity;

public class activity_loi_nhap_made extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_loi_nhap_made);
        ImageButton nut_thoat = (ImageButton) findViewById(R.id.back2);
        nut_thoat.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                 // finish closes this activity without going through onBackPressed.
                 finish();
             }
         }
         );

        TextView textb = (TextView) findViewById(R.id.txtDeleteMade);

    }
}
