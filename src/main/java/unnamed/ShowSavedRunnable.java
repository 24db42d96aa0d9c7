package unnamed;

import android.widget.TextView;

import ml.vnedu.exscanner.SMajor.Cam.EFZ120;

/**
 * Shows a graded sheet on EFZ120: the student number, exam code and score at once, then after
 * 500 ms the saved picture at imagePath.
 */
public class ShowSavedRunnable extends ShowResultRunnable {

    public ShowSavedRunnable(EFZ120 activity, String imagePath) {
        super(new TextView[]{activity.statusSBD, activity.hint, activity.statusScore},
                new String[]{activity.SBD + "", activity.mMade + "", activity.diem + ""}, activity.img, imagePath);
    }
}
