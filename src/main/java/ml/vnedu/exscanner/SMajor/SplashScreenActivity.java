/*
 * Shows the splash layout and hands control to a SplashTimer started with this activity, 1000 and
 * 10.
 */
package ml.vnedu.exscanner.SMajor;

import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import ml.vnedu.exscanner.R;

import unnamed.SplashTimer;
import android.support.v7.app.AppCompatActivity;

public class SplashScreenActivity extends AppCompatActivity {

    public TextView progressText;
    public ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        // Both views are assigned before the timer starts, so they are already set when it first
        // runs.
        progressBar=(ProgressBar)findViewById(R.id.pbbb);
        progressText=(TextView) findViewById(R.id.textView12);
        new SplashTimer(SplashScreenActivity.this, 1000, 10).start();
    }
}
