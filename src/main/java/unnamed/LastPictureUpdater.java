package unnamed;

import android.widget.TextView;

import ml.vnedu.exscanner.SMajor.Cam.WFZ40;

/**
 * Shows a sheet WFZ40 has graded: student number, exam code and score at once, then after 500 ms the saved picture
 * at imagePath in lastPicture.
 */
public class LastPictureUpdater extends ShowResultRunnable {

    public LastPictureUpdater(WFZ40 activity, String imagePath) {
        super(new TextView[]{activity.statusView, activity.detailView, activity.titleView},
                new String[]{activity.studentNumber, activity.maDe, activity.score + ""}, activity.lastPicture, imagePath);
    }
}
