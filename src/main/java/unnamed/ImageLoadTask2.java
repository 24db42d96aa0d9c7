/*
 * Writes the examCode, maDeCode and score fields of an EFX120 screen into three text views. After
 * a half-second timer it decodes the image file at imagePath and shows it stretched across the
 * preview view. run touches views, so it must execute on the main thread.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import ml.vnedu.exscanner.SMajor.Cam.EFX120;

public class ImageLoadTask2 implements Runnable {
    public final EFX120 activity;
    public final String imagePath;

    public ImageLoadTask2(EFX120 activity, String imagePath) {
        this.activity = activity;
        this.imagePath = imagePath;
    }

    @Override
    public void run() {
        EFX120 screen = this.activity;
        // Appending to an empty string turns each value into text, and a null object shows as the
        // word null.
        screen.statusText.setText((new StringBuilder()).append(screen.examCode).append("").toString());
        screen = this.activity;
        screen.messageText.setText((new StringBuilder()).append(screen.maDeCode).append("").toString());
        screen = this.activity;
        screen.titleText.setText((new StringBuilder()).append(screen.score).append("").toString());

        try {
            (new CountDownTimer(500L, 10L) {
                @Override
                public void onFinish() {
                    // 0 is View.VISIBLE, so the preview becomes visible before decoding and stays
                    // visible even if decoding fails.
                    activity.previewImage.setVisibility(0);
                    Bitmap bitmap = null;
                    File file = new File(imagePath);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    // A missing or unreadable file throws FileNotFoundException, which is an
                    // IOException; it is only printed, and bitmap stays null.
                    try (FileInputStream in = new FileInputStream(file)) {
                        bitmap = BitmapFactory.decodeStream(in, null, options);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // decodeStream returns null for data it cannot decode, and in that case the
                    // view keeps whatever image it already had.
                    if (bitmap != null) {
                        activity.previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
                        activity.previewImage.setImageBitmap(bitmap);
                    }

                }

                @Override
                public void onTick(long millisUntilFinished) {
                }
            }).start();
        } catch (Exception e) {
            // Only failures while creating or starting the timer land here; errors inside onFinish
            // happen later, when the timer fires.
            Log.e("image", "Lỗi load ảnh");
        }

    }
}
