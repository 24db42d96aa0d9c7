package unnamed;

import android.widget.TextView;

import ml.vnedu.exscanner.SMajor.Cam.EHZ50;

/**
 * Shows a graded sheet on EHZ50: student number, exam code and score at once, then after 500 ms
 * the saved picture at imagePath.
 */
public class UiUpdateTask extends ShowResultRunnable {

    public UiUpdateTask(EHZ50 activity, String imagePath) {
        super(new TextView[]{activity.hintView, activity.timerView, activity.titleView},
                new String[]{activity.studentId + "", activity.testCode + "", activity.score + ""}, activity.previewImage, imagePath);
    }
}
