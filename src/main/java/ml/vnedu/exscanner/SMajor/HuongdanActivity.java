/*
 * Shows the static guide layout under the title HƯỚNG DẪN.
 */
package ml.vnedu.exscanner.SMajor;

import android.os.Bundle;

import ml.vnedu.exscanner.R;

import unnamed.BaseActivity;

public class HuongdanActivity extends BaseActivity {
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_huongdan);
        this.setTitle("HƯỚNG DẪN");
    }
}
