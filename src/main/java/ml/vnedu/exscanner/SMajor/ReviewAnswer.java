/*
 * Shows one graded answer-sheet image passed in by intent, and lets the user send a report built
 * from the made, sbd, caukhoanh and diem fields plus two image paths through MailCredentials. With
 * mode 1 from the intent, horizontal swipes walk the shared BaiDaChamActivity.answers list. Each
 * swipe copies the neighbouring ResultRecord into the fields and reloads the image, and
 * findCurrentIndex locates the current record by id. With any other mode the screen closes itself
 * after the TOCDO delay from SpeedPreferences. loadImage plays a short progress animation before
 * decoding whatever imagePath holds at that moment.
 */
package ml.vnedu.exscanner.SMajor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.FloatingActionButton;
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

import ml.vnedu.exscanner.R;

import unnamed.BaiDaChamDbHelper;
import unnamed.MailCredentials;
import unnamed.QuizPrefs;
import unnamed.ResultRecord;
import unnamed.RungSettings;
import unnamed.ScoreStore;
import unnamed.SpeedPreferences;
import unnamed.StringUtils;
import unnamed.SwipeTouchListener;
import android.support.v7.app.AppCompatActivity;

public class ReviewAnswer extends AppCompatActivity {
    public ProgressBar progressBar;
    /**
     * Read by loadImage only when its timer finishes and by the report button at click time, so
     * both follow whichever record a swipe last copied in.
     */
    public String imagePath;
    public ConstraintLayout constraintLayout;
    public int id;
    public String made;
    public String sbd;
    public ImageView imageView;
    public String diem;
    public String caukhoanh;
    public int mode;
    public ImageButton topMenuBackBtn;
    public FloatingActionButton sendbao;
    public int form;
    public SpeedPreferences preferenceManager;
    public RungSettings rungSettings;
    public QuizPrefs sessionManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_answer);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        topMenuBackBtn = findViewById(R.id.topMenuBackBtn);
        sessionManager = new QuizPrefs(this);
        // An intent without "id" falls back to the id stored in QuizPrefs, which then decides the
        // starting position for swipe navigation.
        id = getIntent().getIntExtra("id", sessionManager.getId());
        sessionManager.getMaxScore();
        sessionManager.getSocau();
        form = sessionManager.getForm();
        sessionManager.getHeso();
        sendbao = findViewById(R.id.sendbao);
        constraintLayout = findViewById(R.id.cnchan);
        // The listener reads the fields when clicked, not when registered, so after swipes the
        // report describes the record on screen.
        sendbao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri.fromFile(new File(imagePath));
                String s = imagePath;

                SharedPreferences prefs = getSharedPreferences("Email", MODE_PRIVATE);
                prefs.edit();
                // An absent ClientEmail entry yields an empty string, leaving the sender part of
                // the report text empty.
                String name = prefs.getString("ClientEmail", "");

                // Each step prefixes the previous string, giving one line with labelled segments
                // for made, sbd, caukhoanh and diem separated by "*****"; a field the intent left
                // null appears as the text "null".
                String ssm = "Báo lỗi từ: " + name;
                String ten = ssm + " ***** MÃ ĐỀ: " + made;
                String sbd1 = ten + "***** SBD: " + sbd;
                String cau = sbd1 + "***** Câu Khoanh: " + caukhoanh;
                String diem1 = cau + "***** Điểm: " + diem;

                StringBuilder sb = new StringBuilder();
                // The clone path is assembled through StringUtils from a fixed folder segment, the
                // QuizPrefs id rather than the id field, "/HS", sbd and "/cloneOG.jpeg", in that
                // order.
                StringUtils.append(sb, "/.hinhcuatao/contest");
                sb.append(sessionManager.getId());
                sb.append("/HS");
                String clonePath = StringUtils.appendAll(sb, sbd, "/cloneOG.jpeg");
                // The task is given a second copy of the sender prefix built from the stored
                // email, the report text, the displayed image path and the clone path, and is
                // executed right away from the click.
                new MailCredentials(ReviewAnswer.this, "reports@grading.example", StringUtils.builderOf("Báo lỗi từ: ").append(prefs.getString("ClientEmail", "")).toString(), diem1, s, clonePath).execute();
            }
        });
        // Opens the database helper directly when the shared instance is unavailable
        try {
            ScoreStore childDatabase = LopActivity.childDatabase;
        } catch (Exception e) {
            new BaiDaChamDbHelper(this).getWritableDatabase();
        }
        topMenuBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        imageView = (ImageView) findViewById(R.id.imgReviewAns);
        rungSettings = new RungSettings(this);
        preferenceManager = new SpeedPreferences(this);
        // Delay in milliseconds before the screen closes on its own, 3000 when SettingActivity
        // never saved one; SettingActivity edits it in seconds and stores seconds × 1000.
        int kop = preferenceManager.preferences.getInt("TOCDO", 3000);
        Intent i = getIntent();
        imagePath = i.getExtras().getString("path");
        // Prefixing "" turns a missing extra into the text "null" instead of a null reference;
        // made and caukhoanh are kept as returned.
        diem = "" + i.getExtras().getString("diem");
        sbd = "" + i.getExtras().getString("sbd");
        i.getExtras().getString("pathten");
        made = i.getExtras().getString("made");
        caukhoanh = i.getExtras().getString("caukhoanh");
        // Only mode 1 enables swiping; any other value, including the default 2, enables the timed
        // close instead.
        mode = i.getIntExtra("mode", 2);
        if (mode == 1) {
            // Vertical swipes do nothing; a left swipe moves to the next record and a right swipe
            // to the previous one in BaiDaChamActivity.answers.
            constraintLayout.setOnTouchListener(new SwipeTouchListener(ReviewAnswer.this) {
                @Override
                public void onSwipeTop() {

                }

                @Override
                public void onSwipeLeft() {
                    // When the current id is not in the list findCurrentIndex returns -1, so a
                    // left swipe opens index 0, while a right swipe computes -2 and shows the
                    // first-test message.
                    int iter = findCurrentIndex();
                    int newInd = iter + 1;
                    if (newInd < BaiDaChamActivity.answers.size()) {
                        ResultRecord nowData = BaiDaChamActivity.answers.get(newInd);
                        // Every displayed field is overwritten from the record before loadImage,
                        // since the report button and the timer both read these fields later.
                        ReviewAnswer.this.id = nowData.id;
                        ReviewAnswer.this.imagePath = nowData.imagePath;
                        ReviewAnswer.this.mode = 1;
                        ReviewAnswer.this.made = nowData.made;
                        ReviewAnswer.this.caukhoanh = nowData.caukhoanh;
                        ReviewAnswer.this.diem = nowData.diem;
                        ReviewAnswer.this.sbd = nowData.sbd;
                        // The image is hidden and the progress bar shown again so the reload
                        // replays the same animation as the first load.
                        imageView.setVisibility(View.INVISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                        loadImage();
                    } else {
                        Toast.makeText(ReviewAnswer.this, "Last graded test.", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onSwipeRight() {
                    int iter = findCurrentIndex();
                    int newInd = iter - 1;
                    if (newInd >= 0) {
                        ResultRecord nowData = BaiDaChamActivity.answers.get(newInd);
                        ReviewAnswer.this.id = nowData.id;
                        ReviewAnswer.this.imagePath = nowData.imagePath;
                        ReviewAnswer.this.mode = 1;
                        ReviewAnswer.this.made = nowData.made;
                        ReviewAnswer.this.caukhoanh = nowData.caukhoanh;
                        ReviewAnswer.this.diem = nowData.diem;
                        ReviewAnswer.this.sbd = nowData.sbd;
                        imageView.setVisibility(View.INVISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                        loadImage();
                    } else {
                        Toast.makeText(ReviewAnswer.this, "First Graded test.", Toast.LENGTH_LONG).show();
                    }

                }

                @Override
                public void onSwipeBottom() {

                }
            });
            // The image view gets identical handlers, so swipes that start on the image navigate
            // the same way.
            imageView.setOnTouchListener(new SwipeTouchListener(ReviewAnswer.this) {
                @Override
                public void onSwipeTop() {

                }

                @Override
                public void onSwipeLeft() {
                    int iter = findCurrentIndex();
                    int newInd = iter + 1;
                    if (newInd < BaiDaChamActivity.answers.size()) {
                        ResultRecord nowData = BaiDaChamActivity.answers.get(newInd);
                        ReviewAnswer.this.id = nowData.id;
                        ReviewAnswer.this.imagePath = nowData.imagePath;
                        ReviewAnswer.this.mode = 1;
                        ReviewAnswer.this.made = nowData.made;
                        ReviewAnswer.this.caukhoanh = nowData.caukhoanh;
                        ReviewAnswer.this.diem = nowData.diem;
                        ReviewAnswer.this.sbd = nowData.sbd;
                        imageView.setVisibility(View.INVISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                        loadImage();
                    } else {
                        Toast.makeText(ReviewAnswer.this, "Last graded test.", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onSwipeRight() {
                    int iter = findCurrentIndex();
                    int newInd = iter - 1;
                    if (newInd >= 0) {
                        ResultRecord nowData = BaiDaChamActivity.answers.get(newInd);
                        ReviewAnswer.this.id = nowData.id;
                        ReviewAnswer.this.imagePath = nowData.imagePath;
                        ReviewAnswer.this.mode = 1;
                        ReviewAnswer.this.made = nowData.made;
                        ReviewAnswer.this.caukhoanh = nowData.caukhoanh;
                        ReviewAnswer.this.diem = nowData.diem;
                        ReviewAnswer.this.sbd = nowData.sbd;
                        imageView.setVisibility(View.INVISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                        loadImage();
                    } else {
                        Toast.makeText(ReviewAnswer.this, "First Graded test.", Toast.LENGTH_LONG).show();
                    }

                }

                @Override
                public void onSwipeBottom() {

                }
            });
        }
        // When form is 120 the orientation is locked to portrait; other values keep the default
        // behaviour.
        if (form == 120) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // progressBar must be found before the first loadImage call, whose timer ticks use it; the
        // swipe handlers above also use it but only run after a touch, by which time it is set.
        progressBar = (ProgressBar) findViewById(R.id.pbHeaderprogress);
        loadImage();
        // Vibrates for one second on open when the RUNG setting saved by SettingActivity is on.
        if (rungSettings.isRung()) {
            Vibrator v = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(1000);
        }
        // Outside browsing mode the screen closes itself after the configured delay
        if (mode != 1) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, kop);
        }
    }

    /**
     * Starts an animation and decodes the image only when it ends, reading imagePath at that
     * point; errors while starting the timer are only logged.
     */
    public void loadImage() {
        try {
            // Runs for 500 ms with a tick every 10 ms, adding 5 to the progress bar on each tick.
            new CountDownTimer(500, 10) {
                @Override
                public void onTick(long millisUntilFinished) {
                    progressBar.incrementProgressBy(5);
                }

                @Override
                public void onFinish() {
                    // The bar disappears and the view appears before decoding, so a failed decode
                    // leaves the view showing whatever bitmap it had before.
                    progressBar.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);

                    String path = imagePath;
                    File imgFile = new File(path);

                    Bitmap bitmap = null;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                    try (FileInputStream fis = new FileInputStream(imgFile)) {
                        bitmap = BitmapFactory.decodeStream(fis, null, options);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // A missing file raises an IOException that is only printed, and an
                    // undecodable one makes decodeStream return null; either way the view keeps
                    // its previous image.
                    if (bitmap != null) {
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }.start();
        } catch (Exception e) {
            Log.e("image", "Lỗi load ảnh");
        }
    }

    /**
     * Linear scan of BaiDaChamActivity.answers for the first record whose id equals the id field,
     * returning its index, or -1 when none matches or the list is empty.
     */
    public int findCurrentIndex() {
        for (int i = 0; i < BaiDaChamActivity.answers.size(); i++) {
            if (BaiDaChamActivity.answers.get(i).id == id) return i;
        }
        return -1;
    }
}
