/*
 * Previews an answer-key image and saves it, with its made code and key, into DetailDatabase for
 * the QuizPrefs contest id. The made, path and key values come from intent extras. When a "loi"
 * extra is present an error dialog is shown and the save button hidden; otherwise save inserts a
 * new row or, after confirmation, updates the row with the same made code. The preview plays a
 * timed progress animation before decoding the image at path.
 */
package ml.vnedu.exscanner.SMajor;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import ml.vnedu.exscanner.R;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import unnamed.ContestItem;
import unnamed.DetailDatabase;
import unnamed.QuizPrefs;
import unnamed.ReviewMadeDialogListener;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

public class ReviewMade extends AppCompatActivity {

    public ImageButton backBtn, savebtn;
    public ImageView preImageView;
    public String made, key, urls;
    public QuizPrefs sessionManager;
    public int id, form, ev;
    public ArrayList<ContestItem> ktmld;
    public DetailDatabase detailDatabase;
    public ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_made);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        sessionManager = new QuizPrefs(this);
        id = sessionManager.getId();
        form = sessionManager.getForm();
        // Reuses the database held by LopActivity, and creates a new DetailDatabase when that is
        // null or reading it throws.
        try {
            detailDatabase = LopActivity.detailDatabase;
            if (detailDatabase == null) {
                detailDatabase = new DetailDatabase(this);
            }
        } catch (Exception e) {
            detailDatabase = new DetailDatabase(this);
        }
        backBtn = findViewById(R.id.ktmldBackBtn);
        savebtn = findViewById(R.id.ktmldSaveBtn);
        preImageView = (ImageView) findViewById(R.id.img_exampre_matrix);
        Intent i = getIntent();
        made = i.getExtras().getString("made");
        Log.i("intent", "" + made);
        urls = i.getExtras().getString("path");
        Log.i("intent", "" + urls);
        key = i.getExtras().getString("key");
        Log.i("intent", "" + key);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Snapshot of this contest's rows taken once; the save button searches this list, so rows
        // added after creation are not seen by it.
        ktmld = detailDatabase.getByContest(id);
        progressBar = (ProgressBar) findViewById(R.id.review_made_progress);
        // Index of the existing entry for this exam code, 0 when none matches
        ev = 0;
        // getByContest is called again on every check; if the second row has the same made and
        // contest id, ev becomes 1. The save handler later replaces ev with a rowId before update
        // reads it.
        for (int locate = 0; locate < detailDatabase.getByContest(id).size(); locate++) {
            if (detailDatabase.getByContest(id).get(locate).made.equals(made) && detailDatabase.getByContest(id).get(locate).contestId == id) {
                ev = locate;
                break;
            }
        }

        if (form == 120) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // With a "loi" extra the preview is only for inspection: the dialog cannot be dismissed by
        // tapping outside, its OK button goes to ReviewMadeDialogListener, and the save button is
        // hidden so nothing is written.
        if (i.hasExtra("loi")) {
            final String loi = i.getExtras().getString("loi");
            AlertDialog.Builder DisplayElert = new AlertDialog.Builder(this);
            DisplayElert.setTitle(getResources().getString(R.string.infomation));
            DisplayElert.setIcon(R.drawable.ic_clear_black_24dp);
            DisplayElert.setMessage(getResources().getString(R.string.thongbaoloiquet) + " " + loi);
            DisplayElert.setCancelable(false);
            DisplayElert.setNegativeButton("OK", new ReviewMadeDialogListener(ReviewMade.this));
            DisplayElert.create();
            DisplayElert.show();
            savebtn.setVisibility(View.INVISIBLE);
        } else {
            savebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // evev acts as a found flag: 0 means no row in ktmld has this made code and
                    // contest id.
                    int evev = 0;
                    String caxon = made;
                    // Stops at the first match and takes its rowId as the row to update.
                    for (int z = 0; z < ktmld.size(); z++) {
                        if (ktmld.get(z).made.equals(caxon) && ktmld.get(z).contestId == id) {
                            ev = ktmld.get(z).rowId;
                            evev = 1;
                            break;
                        }
                    }

                    if (evev == 0) {
                        // The new id is one above the current maximum, computed at click time; for
                        // example 5 when the largest id is 4.
                        detailDatabase.insert(detailDatabase.getMaxId() + 1, made, key, urls, id);
                        Toast.makeText(ReviewMade.this, "Tao thanh cong", Toast.LENGTH_LONG).show();
                        onBackPressed();
                    } else {
                        // An existing made code is only replaced after the user confirms;
                        // cancelling leaves the row and the screen as they are.
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ReviewMade.this);
                        alertDialog.setTitle("Mã đề đã tồn tại");
                        alertDialog.setIcon(R.drawable.ic_clear_black_24dp);
                        alertDialog.setMessage("Bạn có muốn thay thế?");
                        alertDialog.setCancelable(true);
                        alertDialog.setNegativeButton("Huỷ",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        alertDialog.setPositiveButton("Thay thế",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Updates the row whose id is the rowId found above with the
                                // current made, key, path and contest id.
                                detailDatabase.update(ev, made, key, urls, id);
                                Toast.makeText(ReviewMade.this, "Thay thế thành công", Toast.LENGTH_LONG).show();
                                onBackPressed();
                            }
                        });
                        alertDialog.show();
                    }
                }
            });
        }

        try {
            // Same preview sequence as in ReviewAnswer: a 500 ms timer adds 5 per 10 ms tick, then
            // hides the bar, shows the view and decodes the file at urls.
            new CountDownTimer(500, 10) {
                @Override
                public void onTick(long millisUntilFinished) {
                    progressBar.incrementProgressBy(5);
                }

                @Override
                public void onFinish() {
                    progressBar.setVisibility(View.GONE);
                    preImageView.setVisibility(View.VISIBLE);

                    String path = urls;
                    File imgFile = new File(path);


                    Bitmap bitmap = null;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                    try (FileInputStream fis = new FileInputStream(imgFile)) {
                        bitmap = BitmapFactory.decodeStream(fis, null, options);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // A missing or undecodable file leaves the preview empty; the IOException is
                    // only printed.
                    if (bitmap != null) {
                        preImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        preImageView.setImageBitmap(bitmap);
                    }
                }
            }.start();
        } catch (Exception e) {
            Log.e("image", "Lỗi load ảnh");
        }

    }

    /**
     * Every exit through finish, whether after saving or from the back button, reports RESULT_OK,
     * so the result code alone does not show whether anything was saved.
     */
    @Override
    public void finish() {
        setResult(RESULT_OK);
        super.finish();
    }
}
