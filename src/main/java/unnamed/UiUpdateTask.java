package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import ml.vnedu.exscanner.SMajor.Cam.EHZ50;

/**
 * Shows a graded sheet on EHZ50: student number, exam code and score at once, then after 500 ms
 * the saved picture at imagePath.
 */
public class UiUpdateTask implements Runnable {
    public final EHZ50 activity;
    public final String imagePath;

    public UiUpdateTask(EHZ50 activity, String imagePath) {
        this.activity = activity;
        this.imagePath = imagePath;
    }

    @Override
    public void run() {
        activity.hintView.setText(activity.studentId + "");
        activity.timerView.setText(activity.testCode + "");
        activity.titleView.setText(activity.score + "");
        try {
            new CountDownTimer(500, 10) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    activity.previewImage.setVisibility(View.VISIBLE);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    // null when the file is missing or undecodable: the view keeps its picture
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
