/*
 * Shows the menu for the currently selected test, with cards for the answer key, scanning, checked
 * papers, statistics and info. onCreate loads the current selection from QuizPrefs into mostly
 * static fields, takes the score and detail stores from LopActivity, and wires each card. The scan
 * card maps the stored test code to a camera activity in two steps, a string-to-index switch
 * followed by an index-to-class switch, and passes Mode 2. The stats card opens only when both
 * stores hold entries for the current level.
 */
package ml.vnedu.exscanner.SMajor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Toast;

import ml.vnedu.exscanner.R;
import ml.vnedu.exscanner.KeyDapAn.DapanActivity;
import ml.vnedu.exscanner.SMajor.Cam.EFX120;
import ml.vnedu.exscanner.SMajor.Cam.EFZ120;
import ml.vnedu.exscanner.SMajor.Cam.EFZ32;
import ml.vnedu.exscanner.SMajor.Cam.SheetCameraActivity;
import ml.vnedu.exscanner.SMajor.Cam.EFZ50;
import ml.vnedu.exscanner.SMajor.Cam.AnswerScanActivity;
import ml.vnedu.exscanner.SMajor.Cam.EHX120;
import ml.vnedu.exscanner.SMajor.Cam.CameraScanActivity4;
import ml.vnedu.exscanner.SMajor.Cam.EHZ32;
import ml.vnedu.exscanner.SMajor.Cam.EHZ40;
import ml.vnedu.exscanner.SMajor.Cam.EHZ50;
import ml.vnedu.exscanner.SMajor.Cam.EHZ60;
import ml.vnedu.exscanner.SMajor.Cam.ESZ40;
import ml.vnedu.exscanner.SMajor.Cam.WFZ40;
import ml.vnedu.exscanner.SMajor.Cam.WFZ50;
import ml.vnedu.exscanner.SMajor.Cam.WFZ60;
import ml.vnedu.exscanner.SMajor.Cam.CameraActivity;
import ml.vnedu.exscanner.SMajor.Cam.WSZ50;
import ml.vnedu.exscanner.SMajor.Cam.ZPH30;
import ml.vnedu.exscanner.SMajor.Cam.ZPH40;
import ml.vnedu.exscanner.SMajor.Cam.ZPH50;
import ml.vnedu.exscanner.SMajor.Cam.ZPH60;
import ml.vnedu.exscanner.SMajor.Cam.testview3;

import unnamed.DetailDatabase;
import unnamed.QuizPrefs;
import unnamed.BaseActivity;
import unnamed.ScoreStore;

public class KiemTraActivity extends BaseActivity {
    /**
     * Static so that other screens can read the current selection; each onCreate overwrites these
     * from QuizPrefs.
     */
    public static int levelId;
    public static int gradeId;
    public static int sessionId;
    public ScoreStore resultStore;
    public DetailDatabase answerStore;
    public String testCode;
    public static String subjectName;
    public static QuizPrefs database;
    public CardView answerKeyCard, testCard, checkedCard, infoCard, statsCard;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.database = new QuizPrefs(this);

        // If any read from QuizPrefs throws, this screen finishes and SplashScreenActivity is
        // started.
        try {
            subjectName = this.database.getSubjectName();
            levelId = this.database.getLevelId();
            this.database.getLevelName();
            gradeId = this.database.getGradeId();
            this.database.getSize();
            this.database.getCamMode();
            this.testCode = this.database.getTestCode();
            sessionId = this.database.getSessionId();
        } catch (Exception e) {
            this.finish();
            this.startActivity(new Intent(this, SplashScreenActivity.class));
        }
// Reuses the stores that LopActivity keeps in static fields; new ones are built for this context
// only when that access throws.
try {
    resultStore = LopActivity.childDatabase;
    answerStore = LopActivity.detailDatabase;
} catch (Exception e) {
    resultStore = new ScoreStore(this);
    answerStore =new DetailDatabase(this);
}
        // A null subject name becomes a single space before it is set as the title.
        if (subjectName == null) {
            subjectName =" ";
        }
        this.setTitle(subjectName);
        this.setContentView(R.layout.activity_kiem_tra);
        this.answerKeyCard = this.findViewById(R.id.dapan_card);
        this.answerKeyCard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(KiemTraActivity.this, DapanActivity.class);
                KiemTraActivity.this.startActivity(intent);
            }
        });
        this.testCard = this.findViewById(R.id.test_card);
        this.testCard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Starting value, replaced in every branch of the second switch.
                Intent intent = new Intent();
                String code = KiemTraActivity.this.testCode;
                // Stays -1 for a code not listed below, which leads to the default branch of the
                // second switch.
                byte index = -1;

                // Translates the test code into an index. Most codes lead to an activity of the
                // same name, but EFZ40, EHZ120, WSZ40 and EFZ60 lead to SheetCameraActivity,
                // CameraScanActivity4, CameraActivity and AnswerScanActivity. The ZPH indices are
                // not in code order: ZPH50 is 18, ZPH60 19, ZPH30 20 and ZPH40 21.
                switch(code) {

                    case "EFX120":
                        index = 0;
                        break;
                    case "EHX120":
                        index = 1;
                        break;
                    case "EFZ40":
                        index = 2;
                        break;
                    case "EFZ50":
                        index = 3;
                        break;
                    case "EHZ120":
                        index = 4;
                        break;
                    case "EFZ120":
                        index = 5;
                        break;
                    case "EFZ32":
                        index = 6;
                        break;
                    case "EHZ40":
                        index = 7;
                        break;
                    case "EHZ32":
                        index = 8;
                        break;
                    case "EHZ50":
                        index = 9;
                        break;
                    case "EHZ60":
                        index = 10;
                        break;
                    case "WSZ40":
                        index = 11;
                        break;
                    case "WFZ40":
                        index = 12;
                        break;
                    case "ESZ40":
                        index = 13;
                        break;
                    case "WFZ50":
                        index = 14;
                        break;
                    case "WFZ60":
                        index = 15;
                        break;
                    case "WSZ50":
                        index = 16;
                        break;
                    case "EFZ60":
                        index = 17;
                        break;
                    case "ZPH50":
                        index = 18;
                        break;
                    case "ZPH30":
                        index = 20;
                        break;
                    case "ZPH40":
                        index = 21;
                        break;
                    case "ZPH60":
                        index = 19;
                        break;
                }

                // Each index starts one camera activity, and any other index, including -1, opens
                // testview3. For example, "WSZ40" gives 11 and opens CameraActivity, while "ZPH30"
                // gives 20 and opens ZPH30.
                switch(index) {
                    case 0:
                        intent = new Intent(KiemTraActivity.this, EFX120.class);
                        break;
                    case 1:
                        intent = new Intent(KiemTraActivity.this, EHX120.class);
                        break;
                    case 2:
                        intent = new Intent(KiemTraActivity.this, SheetCameraActivity.class);
                        break;
                    case 3:
                        intent = new Intent(KiemTraActivity.this, EFZ50.class);
                        break;
                    case 4:
                        intent = new Intent(KiemTraActivity.this, CameraScanActivity4.class);
                        break;
                    case 5:
                        intent = new Intent(KiemTraActivity.this, EFZ120.class);
                        break;
                    case 6:
                        intent = new Intent(KiemTraActivity.this, EFZ32.class);
                        break;
                    case 7:
                        intent = new Intent(KiemTraActivity.this, EHZ40.class);
                        break;
                    case 8:
                        intent = new Intent(KiemTraActivity.this, EHZ32.class);
                        break;
                    case 9:
                        intent = new Intent(KiemTraActivity.this, EHZ50.class);
                        break;
                    case 10:
                        intent = new Intent(KiemTraActivity.this, EHZ60.class);
                        break;
                    case 11:
                        intent = new Intent(KiemTraActivity.this, CameraActivity.class);
                        break;
                    case 12:
                        intent = new Intent(KiemTraActivity.this, WFZ40.class);
                        break;
                    case 13:
                        intent = new Intent(KiemTraActivity.this, ESZ40.class);
                        break;
                    case 14:
                        intent = new Intent(KiemTraActivity.this, WFZ50.class);
                        break;
                    case 15:
                        intent = new Intent(KiemTraActivity.this, WFZ60.class);
                        break;
                    case 16:
                        intent = new Intent(KiemTraActivity.this, WSZ50.class);
                        break;
                    case 17:
                        intent = new Intent(KiemTraActivity.this, AnswerScanActivity.class);
                        break;
                    case 18:
                        intent = new Intent(KiemTraActivity.this, ZPH50.class);
                        break;
                    case 19:
                        intent = new Intent(KiemTraActivity.this, ZPH60.class);
                        break;
                    case 20:
                        intent = new Intent(KiemTraActivity.this, ZPH30.class);
                        break;
                    case 21:
                        intent = new Intent(KiemTraActivity.this, ZPH40.class);
                        break;
                    default:
                        intent = new Intent(KiemTraActivity.this, testview3.class);
                }

                // Every scan screen started from here receives Mode 2 in its extras.
                intent.putExtra("Mode", 2);
                KiemTraActivity.this.startActivity(intent);
            }
        });
        this.checkedCard = this.findViewById(R.id.checked_card);
        this.checkedCard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(KiemTraActivity.this, BaiDaChamActivity.class);
                KiemTraActivity.this.startActivity(intent);
            }
        });
        this.statsCard = this.findViewById(R.id.stats_card);
        this.statsCard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both the score list and the detail list for levelId must be non-empty. Otherwise
                // a long toast is shown and the statistics screen is not opened.
                if (resultStore.getScores(levelId).isEmpty() || answerStore.getDetails(levelId).isEmpty()) {
                    Toast.makeText(KiemTraActivity.this, "No answer found", Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(KiemTraActivity.this, ThongKe.class);
                    KiemTraActivity.this.startActivity(intent);
                }

            }
        });
        this.infoCard = this.findViewById(R.id.info_card);
        this.infoCard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(KiemTraActivity.this, ThongTinActivity.class);
                KiemTraActivity.this.startActivity(intent);
            }
        });
    }
}
