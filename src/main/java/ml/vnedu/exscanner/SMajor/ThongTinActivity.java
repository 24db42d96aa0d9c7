/*
 * Fills a statistics screen for the subject id stored in QuizPrefs. It shows the question count,
 * form, maximum score and test name from those preferences. It counts the KeyDapAn rows whose
 * second column equals that id. From the ScoreStore results it shows the count, maximum, minimum
 * and average. The stores come from LopActivity's static fields when available.
 */
package ml.vnedu.exscanner.SMajor;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.TextView;

import ml.vnedu.exscanner.R;
import unnamed.BaseActivity;
import unnamed.DetailDatabase;
import unnamed.QuizPrefs;
import unnamed.ResultRecord;
import unnamed.ScoreStore;
import unnamed.StringUtils;

public class ThongTinActivity extends BaseActivity {
    public TextView maxScoreView,minScoreView,infoView,averageView, correctCountView, questionCountView, answerCountView, scoreView, totalView;
    public float score;
    public int questionCount, answerCount, subjectId;
    public QuizPrefs prefs;
    public ScoreStore scoreManager;
    public DetailDatabase database;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_thong_tin);

        prefs = new QuizPrefs(ThongTinActivity.this);
        subjectId = prefs.getId();

        score = prefs.getMaxScore();
        questionCount = prefs.getSocau();
        // The "made" view shows the form value from getForm.
        answerCount = prefs.getForm();
        prefs.getHeso();
        // New stores are opened if reading the LopActivity fields throws or a field is null.
        try{
            scoreManager = LopActivity.scoreDatabase;
            database = LopActivity.detailDatabase;
            if (scoreManager == null || database == null) {
                scoreManager = new ScoreStore(this);
                database = new DetailDatabase(this);
            }
        }catch (Exception ex){
            scoreManager = new ScoreStore(this);
            database = new DetailDatabase(this);
        }
        questionCountView = (TextView) findViewById(R.id.txtSoCau);
        answerCountView = (TextView) findViewById(R.id.txtMade);
        scoreView = (TextView) findViewById(R.id.txtThang10);
        maxScoreView=(TextView) findViewById(R.id.txtMAX);
        minScoreView=(TextView) findViewById(R.id.txtMin);
        infoView=(TextView) findViewById(R.id.txtTenBai);
        averageView=(TextView) findViewById(R.id.txtTB);
        correctCountView = (TextView) findViewById(R.id.txtTotalCorrect);
        totalView = (TextView) findViewById(R.id.txtTotal);
        questionCountView.setText("" + questionCount);
        answerCountView.setText("" + answerCount);
        scoreView.setText("" + score);
        infoView.setText(prefs.getTenBai());

        // count the answer keys stored for this test
        Cursor cursor = (database.db = database.helper.getReadableDatabase()).rawQuery("SELECT  * FROM KeyDapAn", null);
        int correctCount = 0;
        if (cursor.moveToFirst()) {
            do {
                // A row counts when column 1 (BKT_ID) parses to subjectId; a non-numeric value there throws
                // NumberFormatException.
                if (Integer.parseInt(cursor.getString(1)) == subjectId) {
                    correctCount++;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        correctCountView.setText("" + correctCount + "");
        // The total comes from countScores, separate from the list that getScores returns below.
        totalView.setText("" + scoreManager.countScores(subjectId) + "");



        // Starting at 0 means an empty list shows 0, and no result below 0 is ever shown as the
        // maximum.
        double maxScore=0;
        // getScores is called again on every iteration, and each record's score is converted with
        // Double.valueOf.
        if (scoreManager.getScores(subjectId).size()!=0)
            for (int i = 0; i < scoreManager.getScores(subjectId).size(); i++)
                if (Double.valueOf(((ResultRecord) scoreManager.getScores(subjectId).get(i)).score)>maxScore)
                    maxScore=Double.valueOf(((ResultRecord) scoreManager.getScores(subjectId).get(i)).score);
        StringUtils.appendToView(new StringBuilder(), maxScore, "",maxScoreView);


        // Starts above every score, so the first score read sets it; with no scores it is set to
        // 0.
        double minScore=Double.MAX_VALUE;
        if (scoreManager.getScores(subjectId).size()!=0) {
            for (int i = 0; i < scoreManager.getScores(subjectId).size(); i++)
                if (Double.valueOf(((ResultRecord) scoreManager.getScores(subjectId).get(i)).score)<minScore)
                    minScore=Double.valueOf(((ResultRecord) scoreManager.getScores(subjectId).get(i)).score);
        }
        else  minScore=0;
        StringUtils.appendToView(new StringBuilder(), minScore, "",minScoreView);


        // Stays 0 when there are no results, so no division by zero occurs.
        double averageScore=0;
        if (scoreManager.getScores(subjectId).size()!=0)
        {
            for (int i = 0; i < scoreManager.getScores(subjectId).size(); i++)
                averageScore+=Double.valueOf(((ResultRecord) scoreManager.getScores(subjectId).get(i)).score);
            averageScore/=scoreManager.getScores(subjectId).size();
            // Holds the average in tenths: scores 7, 8 and 6.5 average 7.1667, which becomes
            // 71.667 and rounds to 72.
            double rounded = Math.round(averageScore * 10.0);
            averageScore = StringUtils.divide(rounded, rounded, rounded, 10.0);
        }
        StringUtils.appendToView(new StringBuilder(), averageScore, "",averageView);

    }
}
