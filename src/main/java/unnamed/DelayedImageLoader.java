/*
 * Fills the three labels on a testview3 screen with its answer code, exam code and score. It then
 * starts a 500 ms CountDownTimer whose finish shows the image view and decodes the file at
 * imagePath into it, stretched with FIT_XY. A file that cannot be opened or decoded leaves the
 * view visible without a new bitmap.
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

import ml.vnedu.exscanner.SMajor.Cam.testview3;

public class DelayedImageLoader implements Runnable {
    public final testview3 screen;
    public final String imagePath;

    public DelayedImageLoader(testview3 screen, String imagePath) {
        this.screen = screen;
        this.imagePath = imagePath;
    }

    @Override
    public void run() {
        // fill in the labels
        TextView tv;
        tv = this.screen.textBottom;
        TextHelper.setText(new StringBuilder(), this.screen.answerCode, "", tv);
        tv = this.screen.textMiddle;
        TextHelper.setText(new StringBuilder(), this.screen.examCode, "", tv);
        tv = this.screen.textTop;
        TextHelper.setText(new StringBuilder(), this.screen.score, "", tv);

        // show image
        try {
            // CountDownTimer delivers its callbacks through a Handler on the creating thread's
            // Looper, so run must execute on such a thread. onTick is empty because the timer only
            // delays the load.
            new CountDownTimer(500, 10) {
                @Override
                public void onTick(long millisUntilFinished) {}

                @Override
                public void onFinish() {
                    screen.imageView.setVisibility(View.VISIBLE);
                    Bitmap bitmap = null;
                    File file = new File(imagePath);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // ARGB_8888 decodes at four bytes per pixel.
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    try (FileInputStream in = new FileInputStream(file)) {
                        bitmap = BitmapFactory.decodeStream(in, null, options);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // decodeStream returns null for unreadable data, and the view then keeps
                    // whatever image it already showed.
                    if (bitmap != null) {
                        screen.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        screen.imageView.setImageBitmap(bitmap);
                    }
                }

            }.start();
        }
        catch (Exception e){
            // Only errors thrown while creating or starting the timer reach this handler, because
            // the decode runs later in onFinish.
            Log.e("image","Lỗi load ảnh");
        }
    }
}
