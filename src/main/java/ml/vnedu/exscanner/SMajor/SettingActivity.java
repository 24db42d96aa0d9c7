/*
 * Edits two preferences shared with ReviewAnswer: the RUNG vibration flag through RungSettings and
 * the TOCDO close delay through SpeedPreferences. The delay is stored in milliseconds but shown
 * and entered in whole seconds. Save writes both values and closes the screen, while cancel closes
 * it without writing.
 */
package ml.vnedu.exscanner.SMajor;

import android.os.Bundle;
import ml.vnedu.exscanner.R;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import unnamed.RungSettings;
import unnamed.SettingDialogListener;
import unnamed.SpeedPreferences;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

public class SettingActivity extends AppCompatActivity {
    public RungSettings rungSettings;
    public Switch swrung;
    public ImageButton save, cancel;
    public TextView tocdo;
    public int bbbb;
    public boolean rung;
    public SpeedPreferences preferenceManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        rungSettings = new RungSettings(this);
        preferenceManager = new SpeedPreferences(this);
        rung = rungSettings.isRung();
        // Integer division drops the remainder, so a stored 2500 shows as 2 and saving it
        // unchanged then writes 2000.
        bbbb = preferenceManager.preferences.getInt("TOCDO", 3000) / 1000;
        swrung = (Switch) findViewById(R.id.toggle_rung);
        tocdo = (TextView) findViewById(R.id.toc_do);
        save = (ImageButton) findViewById(R.id.savebutt);
        cancel = (ImageButton) findViewById(R.id.cancelbutt);
        swrung.setChecked(rung);
        tocdo.setText("" + bbbb);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only input writes nothing and shows the blank_delay message
                // instead; otherwise both values are committed synchronously before the screen
                // closes.
                if (!tocdo.getText().toString().trim().isEmpty()) {
                    // RUNG is written from the switch even when unchanged, so a save always
                    // persists both settings together.
                    rungSettings.editor.putBoolean("RUNG", swrung.isChecked());
                    rungSettings.editor.commit();
                    // The entered seconds are scaled back to milliseconds, so 5 is stored as 5000
                    // for ReviewAnswer's postDelayed.
                    preferenceManager.editor.putInt("TOCDO", Integer.parseInt(tocdo.getText().toString()) * 1000);
                    preferenceManager.editor.commit();
                    Toast.makeText(SettingActivity.this, "Saved", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(SettingActivity.this);
                    alertDialog.setTitle(getResources().getString(R.string.infomation));
                    alertDialog.setIcon(R.drawable.ic_clear_black_24dp);
                    alertDialog.setMessage(getResources().getString(R.string.blank_delay));
                    alertDialog.setCancelable(true);
                    alertDialog.setNegativeButton("OK", new SettingDialogListener(SettingActivity.this));
                    alertDialog.create();
                    alertDialog.show();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
