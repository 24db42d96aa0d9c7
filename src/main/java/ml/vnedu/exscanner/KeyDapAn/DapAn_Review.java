/*
 * Full-screen screen that shows a stored answer-sheet image together with its key text, both taken
 * from the intent extras "path" and "textKey". onCreate hides the title bar, reads the extras,
 * calls loadImage and then sets the text only when the path is non-empty, and wires the back
 * button if the layout has one.
 */
package ml.vnedu.exscanner.KeyDapAn;

import ml.vnedu.exscanner.R;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import unnamed.BaseActivity;

public class DapAn_Review extends BaseActivity {
    public ImageView imageView;
    public TextView textView;
    public ImageButton backButton;
    public String imagePath, textKey;

    /**
     * Decodes the file at path into an ARGB_8888 bitmap and shows it stretched to fill the view. A
     * missing file or a read error is only printed, and when decoding gives null the view keeps
     * its old image.
     */
    public void loadImage(String path) {
        File file = new File(path);

        Bitmap myBitmap = null;
        BitmapFactory.Options options = new BitmapFactory
                .Options();
        options.inPreferredConfig = Bitmap
                .Config
                .ARGB_8888;

        try {
            FileInputStream stream = new FileInputStream(file);
            try {
                myBitmap = BitmapFactory.
                        decodeStream(stream,
                                null, options);
            } finally {
                // The inner finally closes the stream even when decoding throws.
                stream.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (myBitmap != null) {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageBitmap(myBitmap);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dap_an_review);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        imageView = (ImageView) findViewById(R.id.key_image);
        textView = (TextView) findViewById(R.id.key_text);

        Intent mIntent = getIntent();
        imagePath = mIntent.getExtras().getString("path");
        textKey = mIntent.getExtras().getString("textKey");
        // A null path throws in new File, and the empty catch then leaves the image and the text
        // unset; an empty path skips both as well.
        try {
            if (!"".equals(imagePath)) {
                loadImage(imagePath);
                textView.setText(textKey);
            }
        } catch (Exception e) {

        }
        backButton = (ImageButton) findViewById(R.id.back_button_review);
        if(backButton != null){
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
    }
}
