/*
 * Lets the user enter an address, confirms it in a dialog and mails the graded-sheet list.
 * onCreate fills the field with the saved address and hooks the send button to confirmSend. Only
 * the dialog's send button reaches send. send saves the trimmed address, builds the body and
 * subject from BaiDaChamActivity's static answers and title, starts MailCredentials and closes the
 * screen.
 */
package ml.vnedu.exscanner.YanMail;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import java.util.List;

import ml.vnedu.exscanner.R;
import ml.vnedu.exscanner.SMajor.BaiDaChamActivity;
import unnamed.BaseActivity;
import unnamed.CancelDialogListener;
import unnamed.MailCredentials;
import unnamed.ResultRecord;

/**
 * Emails the graded-sheet list shown in BaiDaChamActivity to the teacher. The address is kept as
 * "ClientEmail" in the "Email" preferences, which also names the sender of ReviewAnswer's error
 * reports. Send asks for confirmation first; an empty address only shows a notice.
 */
public class SentEmail extends BaseActivity {
    public EditText emailView;
    public SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sent_email);
        prefs = getSharedPreferences("Email", MODE_PRIVATE);
        emailView = (EditText) findViewById(R.id.email_address);
        // Falls back to an empty string when no address has been saved yet, so the field starts
        // blank.
        emailView.setText(prefs.getString("ClientEmail", ""));
        findViewById(R.id.send_results).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSend();
            }
        });
    }

    public void confirmSend() {
        // Trimmed so that an address of only spaces counts as empty. This same trimmed string is
        // what send saves and mails to.
        final String email = emailView.getText().toString().trim();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.sent_email_title);
        // With no address the dialog offers only OK, so send can never run with an empty address.
        if (email.isEmpty()) {
            builder.setMessage(R.string.sent_email_empty);
            builder.setNegativeButton("OK", new CancelDialogListener(this));
        } else {
            // The confirmation text takes the address as its format argument, so the user sees
            // exactly where the list will go.
            builder.setMessage(getString(R.string.sent_email_confirm, email));
            builder.setPositiveButton(R.string.sent_email_send, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    send(email);
                }
            });
            builder.setNegativeButton(R.string.action_cancel, new CancelDialogListener(this));
        }
        builder.show();
    }

    /**
     * Keeps the address and mails one line per graded sheet: student number, exam code, score.
     */
    public void send(String email) {
        // commit writes synchronously, so the address is on disk before finish and the next
        // onCreate pre-fills it.
        prefs.edit().putString("ClientEmail", email).commit();
        StringBuilder body = new StringBuilder();
        List<ResultRecord> results = BaiDaChamActivity.answers;
        // Numbering starts at 1, so the third record's line begins "3. SBD: ". An empty list gives
        // an empty body, but the mail is still started.
        for (int i = 0; i < results.size(); i++) {
            ResultRecord r = results.get(i);
            body.append(i + 1).append(". SBD: ").append(r.studentNumber)
                    .append(" - MÃ ĐỀ: ").append(r.examCode)
                    .append(" - ĐIỂM: ").append(r.score).append('\n');
        }
        // When BaiDaChamActivity has no title set, the subject falls back to the ds string
        // resource.
        String subject = BaiDaChamActivity.title != null ? BaiDaChamActivity.title : getString(R.string.ds);
        new MailCredentials(this, email, subject, body.toString(), null, null).execute();
        // The screen closes as soon as the mail has been started.
        finish();
    }
}
