/*
 * Fills three of the activity's text views with its student id, exam code and score, then shows
 * the scanned image after a short delay. run passes each value, an empty string and the target
 * view to StringUtils.appendLabel, then starts a 500 ms CountDownTimer. The timer's onFinish makes
 * the image view visible, decodes the file at imagePath as an ARGB_8888 bitmap and, if decoding
 * succeeded, sets it on the view.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import ml.vnedu.exscanner.SMajor.Cam.EHZ60;

public class ImageLoadTask implements Runnable {
    public final EHZ60 activity;
    public final String imagePath;

    public ImageLoadTask(EHZ60 activity, String imagePath) {
        this.activity = activity;

        this.imagePath = imagePath;
    }

    @Override // java.lang.Runnable

    public void run() {
        StringUtils.appendLabel(new StringBuilder(), this.activity.studentId, "", this.activity.textTop11);
        StringUtils.appendLabel(new StringBuilder(), this.activity.examCode, "", this.activity.textMiddle);
        StringUtils.appendLabel(new StringBuilder(), this.activity.score, "", this.activity.textTop);
        try {
            // The 10 ms ticks do nothing. The surrounding catch covers only creating and starting
            // the timer, not the decode in onFinish, which runs later.
            new CountDownTimer(500, 10) {
        @Override // android.os.CountDownTimer
        public void onTick(long millisUntilFinished) {
        }

        @Override // android.os.CountDownTimer
        public void onFinish() {
            ImageLoadTask.this.activity.imageView.setVisibility(View.VISIBLE);
            EHZ60 activity = ImageLoadTask.this.activity;
            String path = ImageLoadTask.this.imagePath;
            Bitmap bitmap = null;
            if (activity == null) {
                throw null;
            }
            File imgFile = new File(path);
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // try-with-resources closes the stream even if decoding throws; after an IOException,
            // bitmap stays null and the now-visible view keeps its previous content.
            try (FileInputStream in = new FileInputStream(imgFile)) {
                bitmap = BitmapFactory.decodeStream(in, null, bmOptions);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (bitmap != null) {
                // FIT_XY stretches the bitmap to fill the view without keeping its aspect ratio.
                activity.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                activity.imageView.setImageBitmap(bitmap);
            }
        }
    }.start();
        }catch(Exception e)
        {
            Log.e("image","Lỗi load ảnh");
        }
    }
}
