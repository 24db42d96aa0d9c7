/*
 * Error screen showing which question to recheck, taken from the "cau" string extra; its image
 * button goes back through onBackPressed.
 */
package ml.vnedu.exscanner.SMajor;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import ml.vnedu.exscanner.R;

import android.support.v7.app.AppCompatActivity;

public class ErrorNhapDapAn extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error_nhap_dap_an);
        ImageButton imb = (ImageButton) findViewById(R.id.imb2);
        imb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView err = (TextView) findViewById(R.id.errcau);
        // Needs the starting intent to carry extras; with none, getExtras() returns null and this
        // line throws.
        err.setText("Xem lại câu: " + this.getIntent().getExtras().getString("cau"));
    }
}
