package unnamed;

import android.widget.TextView;

import ml.vnedu.exscanner.SMajor.Cam.ESZ40;

/**
 * Posted by ESZ40 once a graded sheet is stored: shows the student number, exam code and score at once, then
 * after 500 ms the picture at imagePath (the student's name crop) in the preview.
 */
public class ScoreSavedRunnable extends ShowResultRunnable {

    public ScoreSavedRunnable(ESZ40 activity, String imagePath) {
        super(new TextView[]{activity.sbdText, activity.maDeText, activity.statusText},
                new String[]{activity.sbdCode + "", activity.maDe + "", activity.score + ""}, activity.imageView, imagePath);
    }
}
