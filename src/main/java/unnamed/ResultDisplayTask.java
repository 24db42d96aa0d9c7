package unnamed;

import android.widget.TextView;

import ml.vnedu.exscanner.SMajor.Cam.EHZ40;

/**
 * Shows a graded sheet on EHZ40: student number, exam code and score at once, then after 500 ms
 * the saved picture at imagePath.
 */
public class ResultDisplayTask extends ShowResultRunnable {

    public ResultDisplayTask(EHZ40 activity, String imagePath) {
        super(new TextView[]{activity.errorText, activity.hintText, activity.titleText},
                new String[]{activity.studentId + "", activity.examCode + "", activity.score + ""}, activity.previewImage, imagePath);
    }
}
