package unnamed;

import android.widget.TextView;

import ml.vnedu.exscanner.SMajor.Cam.AnswerScanActivity;

/**
 * Shows a graded sheet on the scan screen that posts it: the screen's result texts (student number, exam code,
 * score) at once, then after 500 ms the saved picture at imagePath. One constructor per screen type names that
 * screen's own views and values.
 */
public class ScanResultTask extends ShowResultRunnable {

    /** AnswerScanActivity: student number, exam code and score. */
    public ScanResultTask(AnswerScanActivity activity, String imagePath) {
        super(new TextView[]{activity.logoText, activity.statusText, activity.titleText},
                new String[]{activity.sbdCode, activity.examCode, activity.score + ""}, activity.imageView, imagePath);
    }

    /** CameraScanActivity4: student number, exam code and score. */
    public ScanResultTask(ml.vnedu.exscanner.SMajor.Cam.CameraScanActivity4 activity, String imagePath) {
        super(new TextView[]{activity.statusText, activity.hintText, activity.headerText},
                new String[]{activity.candidateId, activity.examCode, activity.score + ""}, activity.previewImage, imagePath);
    }

    // -- more members above --
}
