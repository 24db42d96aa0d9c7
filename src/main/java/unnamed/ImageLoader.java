/*
 * Puts an EFZ32 activity's studentCode, examCode and score into its info, hint and title views.
 * After a 500 ms CountDownTimer it shows previewImage and loads into it the bitmap that
 * decodeBitmapFile reads from imagePath. The texts are set at once in run; the image is handled
 * only in onFinish. The timer's Handler binds to the creating thread, so run must run on a thread
 * with a Looper.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import ml.vnedu.exscanner.SMajor.Cam.EFZ32;

public class ImageLoader implements Runnable {
    public final EFZ32 activity;
    public final String imagePath;

    public ImageLoader(EFZ32 activity, String imagePath) {
        this.activity = activity;
        this.imagePath = imagePath;
    }

    @Override
    public void run() {
        TextHelper.appendAndSetText(new StringBuilder(), activity.studentCode, "", activity.infoView);
        TextHelper.appendAndSetText(new StringBuilder(), activity.examCode, "", activity.hintView);
        TextHelper.appendAndSetText(new StringBuilder(), activity.score, "", activity.titleView);

        try {

            // The timer is used only as a 500 ms delay; the 10 ms ticks are ignored.
            new CountDownTimer(500, 10) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    // Visibility is set before decoding, so a failed decode still shows the view
                    // with its earlier content.
                    activity.previewImage.setVisibility(View.VISIBLE);
                    Bitmap bitmap;
                    bitmap = decodeBitmapFile(imagePath);
                    if (null != bitmap) {
                        // FIT_XY fills the view exactly, which distorts images whose aspect ratio
                        // differs from the view's.
                        activity.previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
                        activity.previewImage.setImageBitmap(bitmap);
                    }
                }
            }.start();

        } catch (Exception e) {
            Log.e("image", "Lỗi load ảnh");
        }
    }

    /**
     * Full-size ARGB_8888 decode at 4 bytes per pixel. A missing or unreadable file goes through
     * the single IOException catch and gives null, as does a file BitmapFactory cannot decode.
     */
    private Bitmap decodeBitmapFile(String path) {
        File file = new File(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = null;
        try (FileInputStream in = new FileInputStream(file)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
