package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ml.vnedu.exscanner.SMajor.Cam.EHZ32;
import ml.vnedu.exscanner.SMajor.Cam.SheetCameraActivity;

/**
 * Shows a graded sheet on the scan screen that posts it: the screen's result texts (student number, exam code,
 * score) at once, then after 500 ms the saved picture at imagePath. One constructor per screen type names that
 * screen's own views and values.
 */
public class ShowResultRunnable implements Runnable {
    public final TextView[] textViews;
    public final String[] texts;
    public final ImageView imageView;
    public final String imagePath;

    /** SheetCameraActivity: student number, exam code and score. */
    public ShowResultRunnable(SheetCameraActivity activity, String imagePath) {
        this(new TextView[]{activity.txtThoigian, activity.txtThongbao, activity.txtResult},
                new String[]{activity.stuCode, activity.examCode, activity.score + ""}, activity.imgResult, imagePath);
    }

    /** EHZ32: student number, exam code (always "Default" there) and score. */
    public ShowResultRunnable(EHZ32 activity, String imagePath) {
        this(new TextView[]{activity.alertTv, activity.khungtb, activity.status},
                new String[]{activity.studentNumber, activity.madeTrue, activity.score + ""}, activity.iv, imagePath);
    }

    /** ZPH60: student number, exam code (always "Default" there) and score. */
    public ShowResultRunnable(ml.vnedu.exscanner.SMajor.Cam.ZPH60 activity, String imagePath) {
        this(new TextView[]{activity.cameStateTxt, activity.detailInfo, activity.echoInfo},
                new String[]{activity.studentCode, activity.exaCode, activity.score + ""}, activity.showCapture, imagePath);
    }

    // -- more members above --

    public ShowResultRunnable(TextView[] textViews, String[] texts, ImageView imageView, String imagePath) {
        this.textViews = textViews;
        this.texts = texts;
        this.imageView = imageView;
        this.imagePath = imagePath;
    }

    @Override
    public void run() {
        for (int i = 0; i < textViews.length; i++) {
            textViews[i].setText(texts[i]);
        }
        try {
            new CountDownTimer(500, 10) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    imageView.setVisibility(View.VISIBLE);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    // null when the file is missing or undecodable: the view keeps its picture
                    Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
                    if (bitmap != null) {
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }.start();
        } catch (Exception e) {
            Log.e("image", "Lỗi load ảnh");
        }
    }
}
