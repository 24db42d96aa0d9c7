package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import ml.vnedu.exscanner.SMajor.Cam.ZPH30;

/**
 * Posted by ZPH30 once a graded sheet is stored: shows the student number, exam code and score at once, then
 * after 500 ms the picture at imagePath (the student's name crop) in the preview.
 */
public class SaveCompleteRunnable implements Runnable {
    public final ZPH30 activity;
    public final String imagePath;

    public SaveCompleteRunnable(ZPH30 activity, String imagePath) {
        this.activity = activity;
        this.imagePath = imagePath;
    }

    @Override
    public void run() {
        activity.statusView.setText(activity.candidateNumber + "");
        activity.scoreView.setText(activity.examCode + "");
        activity.titleView.setText(activity.score + "");
        try {
            new CountDownTimer(500, 10) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    activity.previewImage.setVisibility(View.VISIBLE);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    // null when the file is missing or undecodable: the preview keeps its picture
                    Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
                    if (bitmap != null) {
                        activity.previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
                        activity.previewImage.setImageBitmap(bitmap);
                    }
                }
            }.start();
        } catch (Exception e) {
            Log.e("image", "Lỗi load ảnh");
        }
    }
}
