package unnamed;

import android.widget.TextView;

import ml.vnedu.exscanner.SMajor.Cam.EHX120;

/**
 * Shows a graded sheet on the scan screen that posts it: the screen's result texts (student number, exam code,
 * score) at once, then after 500 ms the saved picture at imagePath. One constructor per screen type names that
 * screen's own views and values.
 */
public class ScanResultRunnable extends ShowResultRunnable {

    /** EHX120: student number, exam code and grade. */
    public ScanResultRunnable(EHX120 activity, String imagePath) {
        super(new TextView[]{activity.mText2, activity.mText3, activity.mText},
                new String[]{activity.candidateId, activity.examCode, activity.grade + ""}, activity.loadingImage, imagePath);
    }

    /** WFZ50: candidate number, exam code and score. */
    public ScanResultRunnable(ml.vnedu.exscanner.SMajor.Cam.WFZ50 activity, String imagePath) {
        super(new TextView[]{activity.infoText, activity.subtitleText, activity.titleText},
                new String[]{activity.candidateCode, activity.examCode, activity.score + ""}, activity.previewImage, imagePath);
    }

    // -- more members above --
}
