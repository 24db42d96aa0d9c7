package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ml.vnedu.exscanner.SMajor.Cam.EHX120;

/**
 * Shows a graded sheet on the scan screen that posts it: the screen's result texts (student number, exam code,
 * score) at once, then after 500 ms the saved picture at imagePath. One constructor per screen type names that
 * screen's own views and values.
 */
public class ScanResultRunnable implements Runnable {
    public final TextView[] textViews;
    public final String[] texts;
    public final ImageView imageView;
    public final String imagePath;

    /** EHX120: student number, exam code and grade. */
    public ScanResultRunnable(EHX120 activity, String imagePath) {
        this(new TextView[]{activity.mText2, activity.mText3, activity.mText},
                new String[]{activity.candidateId, activity.examCode, activity.grade + ""}, activity.loadingImage, imagePath);
    }

    /** WFZ50: candidate number, exam code and score. */
    public ScanResultRunnable(ml.vnedu.exscanner.SMajor.Cam.WFZ50 activity, String imagePath) {
        this(new TextView[]{activity.infoText, activity.subtitleText, activity.titleText},
                new String[]{activity.candidateCode, activity.examCode, activity.score + ""}, activity.previewImage, imagePath);
    }

    // -- more members above --

    public ScanResultRunnable(TextView[] textViews, String[] texts, ImageView imageView, String imagePath) {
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
