package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import ml.vnedu.exscanner.SMajor.Cam.EFZ50;

/**
 * Shows a graded sheet on EFZ50: the student number, exam code and score at once, then after
 * 500 ms the saved picture at imagePath.
 */
public class ShowResultRunnable2 implements Runnable {
    public final EFZ50 activity;
    public final String imagePath;

    public ShowResultRunnable2(EFZ50 activity, String imagePath) {
        this.activity = activity;
        this.imagePath = imagePath;
    }

    @Override
    public void run() {
        activity.txtStudent.setText(activity.ma_hs + "");
        activity.tvCorrectCount.setText(activity.ma_de + "");
        activity.tvScore.setText(activity.score + "");
        try {
            new CountDownTimer(500, 10) {
                public void onTick(long millisUntilFinished) {
                }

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
