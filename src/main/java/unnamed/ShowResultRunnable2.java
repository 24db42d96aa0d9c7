package unnamed;

import android.widget.TextView;

import ml.vnedu.exscanner.SMajor.Cam.EFZ50;

/**
 * Shows a graded sheet on EFZ50: the student number, exam code and score at once, then after
 * 500 ms the saved picture at imagePath.
 */
public class ShowResultRunnable2 extends ShowResultRunnable {

    public ShowResultRunnable2(EFZ50 activity, String imagePath) {
        super(new TextView[]{activity.txtStudent, activity.tvCorrectCount, activity.tvScore},
                new String[]{activity.ma_hs + "", activity.ma_de + "", activity.score + ""}, activity.previewImage, imagePath);
    }
}
