package unnamed;

import android.widget.TextView;

import ml.vnedu.exscanner.SMajor.Cam.CameraActivity;

/**
 * Shows a sheet CameraActivity has graded: student number, exam code and score at once, then after 500 ms the saved
 * picture at imagePath in ivImage.
 */
public class ShowResultTask extends ShowResultRunnable {

    public ShowResultTask(CameraActivity activity, String imagePath) {
        super(new TextView[]{activity.textCount, activity.textStatus, activity.textResult},
                new String[]{activity.sbd, activity.mcd, activity.score + ""}, activity.ivImage, imagePath);
    }
}
