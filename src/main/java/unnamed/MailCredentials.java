/*
 * Built on the UI thread, where the constructor reads every setting once. doInBackground then
 * builds and sends the message off that thread, and onPostExecute reports the outcome with a
 * toast. Any failure while building or sending is logged and becomes a false result rather than an
 * exception. The fields are final, so settings changed after construction do not affect a task
 * already created.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import ml.vnedu.exscanner.R;

/**
 * Sends one mail in the background through JavaMail (SMTP, authenticated by MailAuthenticator),
 * with the text as body and the two files (the sheet's pictures) attached when they exist.
 * The SMTP host, port, account, sender and an optional recipient override are settings in the
 * SharedPreferences file "MailSettings" (keys host, port, username, password, from, recipient);
 * unset keys fall back to the system properties exscanner.smtp.* and then to this machine
 * (localhost:3025).
 */
public class MailCredentials extends AsyncTask<Void, Void, Boolean> {
    public static final String PREFS = "MailSettings";

    public final Context context;
    public final String recipient;
    public final String subject;
    public final String body;
    public final String attachment1;
    public final String attachment2;
    public final String host;
    public final int port;
    public final String username;
    public final String password;
    public final String sender;

    public MailCredentials(Context context, String recipient, String subject, String body, String attachment1,
                           String attachment2) {
        // Keeps the application context, so the task does not hold the calling activity until the
        // toast after sending.
        this.context = context.getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        this.host = prefs.getString("host", System.getProperty("exscanner.smtp.host", "localhost"));
        this.port = prefs.getInt("port", Integer.getInteger("exscanner.smtp.port", 3025));
        this.username = prefs.getString("username", System.getProperty("exscanner.smtp.username", "exscanner"));
        this.password = prefs.getString("password", System.getProperty("exscanner.smtp.password", "exscanner"));
        // The default sender is built from the username resolved on the line above, so these two
        // lines must stay in this order.
        this.sender = prefs.getString("from", System.getProperty("exscanner.smtp.from", username + "@localhost"));
        // A stored recipient overrides the caller's. The caller's address is used only when
        // neither the preference nor the system property is set.
        this.recipient = prefs.getString("recipient", System.getProperty("exscanner.smtp.recipient", recipient));
        this.subject = subject;
        this.body = body;
        this.attachment1 = attachment1;
        this.attachment2 = attachment2;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Properties props = new Properties();
        props.put("mail.smtp.host", host);
        props.put("mail.smtp.port", String.valueOf(port));
        props.put("mail.smtp.auth", "true");
        // Both values are in milliseconds: ten seconds to connect and ten for each read, so an
        // unreachable server fails instead of stalling the background thread.
        props.put("mail.smtp.connectiontimeout", "10000");
        props.put("mail.smtp.timeout", "10000");
        // MailAuthenticator is given this task, whose fields hold the resolved username and
        // password.
        Session session = Session.getInstance(props, new MailAuthenticator(this));
        try {
            MimeMessage message = new MimeMessage(session);
            message.setFrom(new InternetAddress(sender));
            // InternetAddress.parse accepts a comma-separated list, so the recipient setting may
            // name several addresses.
            message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipient));
            message.setSubject(subject, "UTF-8");
            Multipart multipart = new MimeMultipart();
            MimeBodyPart text = new MimeBodyPart();
            text.setText(body, "UTF-8");
            multipart.addBodyPart(text);
            for (String path : new String[]{attachment1, attachment2}) {
                // Null or missing paths are skipped, so the mail still goes out with fewer
                // attachments or none.
                if (path != null && new File(path).isFile()) {
                    MimeBodyPart attachment = new MimeBodyPart();
                    attachment.attachFile(path);
                    multipart.addBodyPart(attachment);
                }
            }
            message.setContent(multipart);
            Transport.send(message);
            return true;
        } catch (Exception e) {
            Log.e("MailCredentials", "sending failed", e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean sent) {
        // Runs on the UI thread after doInBackground, and the result picks the sent or the failed
        // message.
        Toast.makeText(context, sent ? R.string.mail_sent : R.string.mail_failed, Toast.LENGTH_LONG).show();
    }
}
