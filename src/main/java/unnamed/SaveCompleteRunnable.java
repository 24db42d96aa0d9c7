package unnamed;

import android.widget.TextView;

import ml.vnedu.exscanner.SMajor.Cam.ZPH30;

/**
 * Posted by ZPH30 once a graded sheet is stored: shows the student number, exam code and score at once, then
 * after 500 ms the picture at imagePath (the student's name crop) in the preview.
 */
public class SaveCompleteRunnable extends ShowResultRunnable {

    public SaveCompleteRunnable(ZPH30 activity, String imagePath) {
        super(new TextView[]{activity.statusView, activity.scoreView, activity.titleView},
                new String[]{activity.candidateNumber + "", activity.examCode + "", activity.score + ""}, activity.previewImage, imagePath);
    }
}
