/*
 * Activity dialog that asks for an exam code. The code's required length is set by the first
 * character of the sheet code stored in QuizPrefs. On confirm it returns that code together with a
 * placeholder answer key sized by the stored question count, and finish() always returns
 * resultIntent with RESULT_OK.
 */
package ml.vnedu.exscanner.Dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import ml.vnedu.exscanner.R;

import android.support.v7.app.AlertDialog;
import unnamed.BaseActivity;
import unnamed.QuizPrefs;
import unnamed.StringUtils;

public class Custom_Dialog_Key extends BaseActivity {


    /**
     * Exact number of characters the exam code must have; it both caps the input and is checked on
     * confirm.
     */
    public int keyLength;

    public EditText keyField;
    public Button confirmButton, cancelButton;
    public Intent resultIntent = new Intent();
    public AlertDialog.Builder alertBuilder;

    @Override
    public void finish() {
        setResult(RESULT_OK, resultIntent);
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_answer_key);
        QuizPrefs quizPrefs = new QuizPrefs(Custom_Dialog_Key.this);
        keyField = (EditText) findViewById(R.id.made);
        // Số ký tự của mã đề tùy theo ký tự đầu của mã phiếu
        keyLength = 2;
        // Only 'Q', 'W' and 'E' are mapped, and any other first character keeps the default of 2;
        // e.g. a stored code "EFZ40" requires 3 characters.
        switch (quizPrefs.getCode().charAt(0)) {
            case 'Q':
                keyLength = 1;
                break;
            case 'W':
                keyLength = 2;
                break;
            case 'E':
                keyLength = 3;
                break;
        }
        keyField.setEms(keyLength);
        // The length filter stops typing past keyLength, so the check on confirm can only reject
        // input that is too short.
        keyField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(keyLength)});
        cancelButton = (Button) findViewById(R.id.k_btn_key);
        confirmButton = (Button) findViewById(R.id.m_btn_key);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The ternary comparison below is the same as testing valid directly.
                boolean valid = keyField.length() == keyLength;
                if ((valid ? 1 : 0) != 0) {
                    // Starts empty, so when getSocau() returns zero or less the returned key is an
                    // empty string.
                    String answerKey = "";

                    // Đáp án mặc định: mỗi câu là "Z"
                    for (int i = 0; i < quizPrefs.getSocau(); i++) {
                        answerKey = StringUtils.append(answerKey, "Z");
                    }
                    // The typed code goes back under "made" and the placeholder answers under
                    // "key".
                    resultIntent.putExtra("made", keyField.getText().toString());
                    resultIntent.putExtra("key", answerKey);
                    finish();
                } else {
                    // Shown when the length is wrong; its button only dismisses the dialog, and
                    // the typed text stays in place.
                    alertBuilder = new AlertDialog.Builder(Custom_Dialog_Key.this);
                    alertBuilder.setTitle(getResources().getString(R.string.Error_title));
                    alertBuilder.setIcon(R.drawable.ic_info_black_24dp);

                    alertBuilder.setMessage(getResources().getString(R.string.key));
                    alertBuilder.setCancelable(true);
                    alertBuilder.setNegativeButton("Sửa lại",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    alertBuilder.create();
                    alertBuilder.show();
                }
            }
        });
        cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(android.view.View v) {
                onBackPressed();
            }
        });

    }
}
