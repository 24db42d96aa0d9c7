package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import ml.vnedu.exscanner.SMajor.Cam.ESZ40;

/**
 * Posted by ESZ40 once a graded sheet is stored: shows the student number, exam code and score at once, then
 * after 500 ms the picture at imagePath (the student's name crop) in the preview.
 */
public class ScoreSavedRunnable implements Runnable {
    public final ESZ40 activity;
    public final String imagePath;

    public ScoreSavedRunnable(ESZ40 activity, String imagePath) {
        this.activity = activity;
        this.imagePath = imagePath;
    }

    @Override
    public void run() {
        activity.sbdText.setText(activity.sbdCode + "");
        activity.maDeText.setText(activity.maDe + "");
        activity.statusText.setText(activity.score + "");
        try {
            new CountDownTimer(500, 10) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    activity.imageView.setVisibility(View.VISIBLE);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    // null when the file is missing or undecodable: the preview keeps its picture
                    Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
                    if (bitmap != null) {
                        activity.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        activity.imageView.setImageBitmap(bitmap);
                    }
                }
            }.start();
        } catch (Exception e) {
            Log.e("image", "Lỗi load ảnh");
        }
    }
}
