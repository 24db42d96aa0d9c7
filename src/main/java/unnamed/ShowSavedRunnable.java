package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import ml.vnedu.exscanner.SMajor.Cam.EFZ120;

/**
 * Shows a graded sheet on EFZ120: the student number, exam code and score at once, then after
 * 500 ms the saved picture at imagePath.
 */
public class ShowSavedRunnable implements Runnable {
    public final EFZ120 activity;
    public final String imagePath;

    public ShowSavedRunnable(EFZ120 activity, String imagePath) {
        this.activity = activity;
        this.imagePath = imagePath;
    }

    @Override
    public void run() {
        activity.statusSBD.setText(activity.SBD + "");
        activity.hint.setText(activity.mMade + "");
        activity.statusScore.setText(activity.diem + "");
        try {
            new CountDownTimer(500, 10) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    activity.img.setVisibility(View.VISIBLE);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    // null when the file is missing or undecodable: the view keeps its picture
                    Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
                    if (bitmap != null) {
                        activity.img.setScaleType(ImageView.ScaleType.FIT_XY);
                        activity.img.setImageBitmap(bitmap);
                    }
                }
            }.start();
        } catch (Exception e) {
            Log.e("image", "Lỗi load ảnh");
        }
    }
}
