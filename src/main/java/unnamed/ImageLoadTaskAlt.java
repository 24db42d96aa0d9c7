/*
 * Writes the candidateId, examCode and score fields of a WSZ50 screen into three text views. After
 * 500 ms it decodes the image at imagePath as ARGB_8888 and shows it stretched to fill the preview
 * view. It must run on the main thread because it sets view contents.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import ml.vnedu.exscanner.SMajor.Cam.WSZ50;

public class ImageLoadTaskAlt implements Runnable {

  public final WSZ50 activity;
  public final String imagePath;

  public ImageLoadTaskAlt(WSZ50 activity, String imagePath) {
    this.activity = activity;
    this.imagePath = imagePath;
  }

  @Override
  public void run() {
    WSZ50 screen = this.activity;
    // Concatenating with an empty string converts any field type to text, and a null reference
    // becomes the text null.
    screen.titleView.setText(screen.candidateId + "");
    screen = this.activity;
    screen.hintView.setText(screen.examCode + "");
    screen = this.activity;
    screen.statusView.setText(screen.score + "");

    try {
      (new CountDownTimer(500L, 10L) {
        @Override
        public void onFinish() {
          activity.previewImage.setVisibility(0);
          Bitmap bitmap = null;
          File file = new File(imagePath);
          BitmapFactory.Options options = new BitmapFactory.Options();
          options.inPreferredConfig = Bitmap.Config.ARGB_8888;
          try (FileInputStream in = new FileInputStream(file)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
          } catch (IOException e) {
            e.printStackTrace();
          }
          // A null bitmap comes from an unreadable file or undecodable data; it leaves the
          // preview's previous image in place, even though the preview was already made visible.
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
      Log.e("image", "Lỗi load ảnh");
    }

  }
}
