/*
 * Activity dialog that collects a class name and returns it trimmed under "tenlop". When launched
 * with a "name" extra, it prefills the field and relabels the save button for editing. finish()
 * always returns resultIntent with RESULT_OK.
 */
package ml.vnedu.exscanner.Dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import ml.vnedu.exscanner.R;

import android.support.v7.app.AlertDialog;
import unnamed.BaseActivity;

public class Custom_Dialog_lop extends BaseActivity {
    public Button saveButton, cancelButton;
    public EditText classNameField;
    /**
     * Launching intent; a "name" extra switches the screen to edit mode.
     */
    public Intent inputIntent;

    public Intent resultIntent = new Intent();

    @Override
    public void finish() {
        setResult(RESULT_OK, resultIntent);
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_dialog_class);
        inputIntent = getIntent();
        classNameField = (EditText) findViewById(R.id.tenlop);
        saveButton = (Button) findViewById(R.id.m_btn_lop);
        cancelButton = (Button) findViewById(R.id.k_btn_lop);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input counts as empty: "   " trims to length 0 and opens the
                // error dialog.
                boolean isNotEmpty = classNameField.getText().toString().trim().length() != 0;
                if ((isNotEmpty ? 1 : 0) != 0) {
                    // The trimmed text is returned, so " 10A " comes back as "10A".
                    resultIntent.putExtra("tenlop", classNameField.getText().toString().trim());
                    finish();
                } else {
                    // Dismissing this dialog keeps the activity open with the field unchanged.
                    AlertDialog.Builder builder = new AlertDialog.Builder(Custom_Dialog_lop.this);
                    builder.setTitle("LỖI");
                    builder.setIcon(R.drawable.ic_info_black_24dp);
                    builder.setMessage(getResources().getString(R.string.sv));
                    builder.setCancelable(true);
                    builder.setNegativeButton("Sửa lại",
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    builder.create();
                    builder.show();
                }
            }
        });
        cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(android.view.View v) {
                onBackPressed();
            }
        });

        // Edit mode only changes the button label and the starting text; save still returns the
        // key "tenlop", not "name".
        if (inputIntent.hasExtra("name")) {
            saveButton.setText(getResources().getString(R.string.sua));
            classNameField.setText(inputIntent.getStringExtra("name"));
        }
    }

}
