/*
 * Builds the home screen, where each card or button opens another screen, a web page, a share
 * chooser or a dialog. On create it makes sure the "sec" preference holds a deadline 72 hours
 * ahead, shows a one-time dialog keyed by the "NEWFORM" preferences, then starts ExpiryFetchTask.
 * That task reads the text at the messageUrl resource off the main thread and, on success, moves
 * "sec" to 72 hours past the current time. Back on the main thread it shows the update dialog when
 * the text differs from the message resource, and the expired dialog when "sec" lies in the past.
 * The static helpers build the update dialog and open the store listing.
 */
package ml.vnedu.exscanner.SMajor;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageButton;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;

import ml.vnedu.exscanner.R;

import android.support.v7.app.AlertDialog;
import unnamed.AppPreferences;
import unnamed.BaseActivity;
import unnamed.ExpiryDialogListener;
import unnamed.FirstLaunchDialogListener;
import unnamed.UpdateDialogListener;

public class HomeActivity extends BaseActivity {
    public AppPreferences prefs;
    public CardView lopCard, websiteCard, shareCard, sheetCard;
    public ImageButton settingsButton, guideButton;
    public FloatingActionButton contactButton;
    /**
     * Background fetch that refreshes the stored deadline; it uses the outer activity's prefs
     * field, so onCreate must assign prefs before execute is called.
     */
    public class ExpiryFetchTask extends AsyncTask {
        /**
         * Reads the whole stream as UTF-8, appending each line followed by the letter n rather
         * than a line break, and closes the stream in the finally block. A read error is printed
         * and whatever was read before it is returned, so the result can be partial.
         */
        public final String readStream(InputStream is) throws UnsupportedEncodingException {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            StringBuilder sb = new StringBuilder();

            String line;
            try {
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "n");
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    is.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }

            }

            return sb.toString();
        }

        @Override
        public Object doInBackground(Object[] params) {
            URL u = null;
            String expiry="";
            String result="";
            String messageUrl = getResources().getString(R.string.messageUrl);

            try {
                u = new URL(messageUrl);
                result = readStream(u.openConnection().getInputStream());
                Calendar c = Calendar.getInstance();
                Date d = c.getTime();
                long time = d.getTime();
                // 259200000 ms is 72 hours, so a fetch at time T stores T + 259200000 as the new
                // deadline.
                time+= 259200000;

                expiry= time+"";
                AppPreferences prefs = HomeActivity.this.prefs;
                // Stored as a decimal string because both onCreate and onPostExecute read "sec"
                // with getString and onPostExecute parses it back to a long.
                prefs.editor.putString("sec", expiry);
                prefs.editor.commit();
                return result;
            } catch (MalformedURLException e) {
                // an invalid address is ignored
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public void onPostExecute(Object o) {
            // Runs on the main thread; o is either the fetched String or null.
            String result = (String)o;
            super.onPostExecute(result);
            String message = getResources().getString(R.string.message);
            // The comparison adds the trailing n that readStream appends to each line, so a
            // one-line reply equal to the message resource shows nothing. A null result from a
            // failed fetch never shows the update dialog.
            if (result != null && !result.equals(message + "n")) {
                HomeActivity.showMessageDialog(HomeActivity.this);
            }

            AppPreferences prefs = HomeActivity.this.prefs;
            // onCreate writes "sec" before starting this task, so a number of epoch milliseconds
            // is expected here rather than the JOHNDOE default. After a successful fetch the
            // deadline was just set about 72 hours ahead, so the check below can only pass when
            // the fetch failed and an older deadline has already gone by.
            long t = Long.parseLong(prefs.preferences.getString("sec", "JOHNDOE"));
            Date date = new Date(t);
            Calendar c = Calendar.getInstance();
            Date d = c.getTime();
            c.getTime().toString();
            date.toString();
            // True once the current time is later than the stored deadline; the resulting dialog
            // cannot be cancelled and its OK is handled by ExpiryDialogListener.
            if (d.after(date)) {
                d.toString();
                date.toString();
                HomeActivity act = HomeActivity.this;
                AlertDialog.Builder builder = new AlertDialog.Builder(act);
                builder.setTitle(act.getResources().getString(R.string.title));
                builder.setIcon(R.drawable.ic_confirm);
                String thongbao2 = act.getResources().getString(R.string.expired);
                builder.setMessage(thongbao2);
                builder.setCancelable(false);
                DialogInterface.OnClickListener listener = new ExpiryDialogListener(act);
                builder.setNegativeButton("OK", listener);
                builder.create();
                builder.show();
            }

        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        this.getWindow().setFlags(1024, 1024);
        this.prefs = new AppPreferences(this);
        Calendar c = Calendar.getInstance();
        Date d = c.getTime();
        long time = d.getTime();
        // Candidate deadline 72 hours ahead, written only when "sec" has never been set. An
        // existing deadline is kept, so reopening the screen does not extend it.
        time+= 259200000;
        String expiry= time+"";
        AppPreferences prefs = this.prefs;
        // JOHNDOE is the marker for an unset value.
        String seri = prefs.preferences.getString("sec", "JOHNDOE");
        if (seri.equals("JOHNDOE")) {
            prefs = this.prefs;
            prefs.editor.putString("sec", expiry);
            prefs.editor.commit();
        }

        this.lopCard = this.findViewById(R.id.lopCard);
        this.websiteCard = this.findViewById(R.id.web_card);
        this.shareCard = this.findViewById(R.id.share_card);
        this.sheetCard = this.findViewById(R.id.sheet_card);
        this.settingsButton = this.findViewById(R.id.settings_button);
        this.guideButton = this.findViewById(R.id.guide_button);
        this.contactButton = this.findViewById(R.id.fab_contact);
        // Shows a cancelable notice whose OK button only dismisses it.
        this.contactButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                builder.setTitle("New Letter");
                builder.setIcon(R.drawable.ic_confirm);
                String thongbao = "We are looking for a Volunteer Translater. If you can help, please contact me at Email: contact@exscanner.example Thanks";
                builder.setMessage(thongbao);
                builder.setCancelable(true);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                };
                builder.setNegativeButton("OK", listener);
                builder.create();
                builder.show();
            }
        });
        this.guideButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, HuongdanActivity.class);
                HomeActivity.this.startActivity(intent);
            }
        });
        this.settingsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, SettingActivity.class);
                HomeActivity.this.startActivity(intent);
            }
        });
        this.lopCard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, LopActivity.class);
                HomeActivity.this.startActivity(intent);
            }
        });
        // This card and the website card hand a fixed URL to whatever app handles the VIEW action.
        this.sheetCard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("https://exscanner.example/sheet-2/"));
                HomeActivity.this.startActivity(intent);
            }
        });
        this.websiteCard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("https://exscanner.example/"));
                HomeActivity.this.startActivity(intent);
            }
        });
        // Sends plain text with a subject through a chooser, so the user picks the target app.
        this.shareCard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String message = "Mình vừa sử dụng ứng dụng chấm rất tốt, bạn hãy thử ngay tại Website http://exscanner.example/";
                String title = "Ứng dụng chấm trắc nghiệm bằng điện thoại ExScanner";
                Intent sendIntent = new Intent();
                sendIntent.setAction("android.intent.action.SEND");
                sendIntent.putExtra("android.intent.extra.TEXT", message);
                sendIntent.putExtra("android.intent.extra.SUBJECT", title);
                sendIntent.setType("text/plain");
                HomeActivity.this.startActivity(Intent.createChooser(sendIntent, "Share with..."));
            }
        });
        // Uses its own "NEWFORM" preference file. The flag defaults to false, so the
        // non-cancelable dialog appears on the first run, and the flag is committed as true right
        // after, which suppresses the dialog on later runs. The dialog's OK is handled by
        // FirstLaunchDialogListener.
        SharedPreferences preferences = this.getSharedPreferences("NEWFORM", 0);
        SharedPreferences.Editor editor = preferences.edit();
        if (!preferences.getBoolean("IsFirstTimeLaunch", false)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("ERROR");
            builder.setIcon(R.drawable.ic_confirm);
            String thongbao = this.getResources().getString(R.string.cam);
            builder.setMessage(thongbao);
            builder.setCancelable(false);
            DialogInterface.OnClickListener listener = new FirstLaunchDialogListener(this);
            builder.setNegativeButton("OK", listener);
            builder.create();
            builder.show();
            editor.putBoolean("IsFirstTimeLaunch", true);
            editor.commit();
        }

        (new ExpiryFetchTask()).execute(new Context[]{this.getApplicationContext()});
    }

    /**
     * Builds the non-cancelable update dialog on act, with its OK handled by UpdateDialogListener;
     * ExpiryFetchTask calls this when the fetched text differs from the message resource.
     */
    public static void showMessageDialog(HomeActivity act) {
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle(act.getResources().getString(R.string.title));
        builder.setIcon(R.drawable.ic_confirm);
        String thongbao2 = act.getResources().getString(R.string.update);
        builder.setMessage(thongbao2);
        builder.setCancelable(false);
        DialogInterface.OnClickListener listener = new UpdateDialogListener(act);
        builder.setNegativeButton("OK", listener);
        builder.create();
        builder.show();
    }

    /**
     * Opens this app's own listing by package name, first through a market: URI. When no app
     * handles that URI, the ActivityNotFoundException falls back to the Play Store web page.
     */
    public static void openStoreListing(HomeActivity act) {
        String appPackageName = act.getPackageName();

        try {
            act.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException e) {
            act.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }
}
