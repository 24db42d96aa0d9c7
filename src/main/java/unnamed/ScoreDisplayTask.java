package unnamed;

import android.widget.TextView;

import ml.vnedu.exscanner.SMajor.Cam.WFZ60;

/**
 * Shows a sheet WFZ60 has graded: candidate number, exam code and score at once, then after 500 ms the saved
 * picture at imagePath in previewImage.
 */
public class ScoreDisplayTask extends ShowResultRunnable {

    public ScoreDisplayTask(WFZ60 activity, String imagePath) {
        super(new TextView[]{activity.countText, activity.titleText, activity.statusText},
                new String[]{activity.candidateNumber, activity.examCode, activity.score + ""}, activity.previewImage,
                imagePath);
    }
}
