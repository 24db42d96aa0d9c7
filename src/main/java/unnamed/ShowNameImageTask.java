package unnamed;

import android.widget.TextView;

import ml.vnedu.exscanner.SMajor.Cam.ZPH50;

/**
 * Shows ZPH50's graded sheet: the student number, exam code (always "Default" there) and score at once, then
 * after 500 ms the saved picture at imagePath in the screen's image view.
 */
public class ShowNameImageTask extends ShowResultRunnable {

    public ShowNameImageTask(ZPH50 activity, String imagePath) {
        super(new TextView[]{activity.settingText, activity.reviewText, activity.sizeImageText},
                new String[]{activity.studentCode, activity.variant, activity.score + ""}, activity.errorImage, imagePath);
    }
}
