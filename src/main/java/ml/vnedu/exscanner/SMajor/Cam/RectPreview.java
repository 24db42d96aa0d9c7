/*
 * Draws a guide overlay of four green square outlines where the camera preview expects the sheet's
 * marker squares. The constructor sizes a 16:9 box from the display and the static aspectRatio,
 * storing it in static fields. onDraw centres that box on the display and draws the squares inside
 * it. Whether the squares sit at the corners or at the top and middle depends on the stored form
 * and code from QuizPrefs.
 */
package ml.vnedu.exscanner.SMajor.Cam;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import ml.vnedu.exscanner.R;
import unnamed.QuizPrefs;

public class RectPreview extends View {
    /**
     * Written by every constructor call, so the most recently built instance sets the size that
     * all instances, and onDraw, read.
     */
    public static int previewHeight, previewWidth;
    /**
     * Read by the constructor but never assigned in this class, so it must already hold the wanted
     * width-to-height ratio when a RectPreview is inflated.
     */
    public static float aspectRatio;
    public RectPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        Point p = getResolution();
        previewWidth = p.x;
        previewHeight = p.y;
        // A display narrower than aspectRatio keeps its full width; otherwise the width is cut to
        // height × aspectRatio. Both paths force height to width × 9/16. For example, 1920×1080
        // with aspectRatio 2.0 stays 1920 wide and gives height 1080; 2400×1080 gives width 2160
        // and height 1215.
        if ((float) previewWidth / previewHeight < aspectRatio) previewHeight = previewWidth * 9/16;
        else
        {
            previewWidth = (int) ((float)previewHeight * aspectRatio);
            previewHeight = previewWidth * 9/16;
        }
        Log.e("resolution", previewWidth + " " + previewHeight);
    }

    /**
     * Returns the default display's size as reported by Display.getSize; onDraw calls it twice on
     * every draw.
     */
    public Point getResolution()
    {
        // get window manager
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        // get default display
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return new Point ( size.x, size.y);
    }
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int a=4;

        Paint myPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        myPaint.setStyle(Paint.Style.STROKE);
        myPaint.setAlpha(150);
        myPaint.setColor(getResources().getColor(R.color.green));
        myPaint.setStrokeWidth(5);

        // Offsets that centre the previewWidth × previewHeight box on the display.
        int y = (getResolution().y - previewHeight) / 2;
        int x = (getResolution().x - previewWidth) / 2;

        Context context = getContext();
        QuizPrefs prefs = new QuizPrefs(context);
        int form = prefs.getForm();
        String code = prefs.getCode();
        // getCode must not return null, because equals is called on its result.
        boolean isFormA = ( form==32 || code.equals("WSZ40") || code.equals("ESZ40") || code.equals("ZPH30") || code.equals("ZPH40")) ? true : false;
        int end = previewHeight;
        // With previewHeight 1080, each square is 270 px and the right-hand column starts 1215 px
        // from x, ending at 1485.
        int node_len = end / a;  //độ dài đơn vị đánh dấu
        int nhay = end * 9 / 8; // vị trí tọa độ của đơn vị 8

        if (isFormA == false) {
            //móc
            canvas.drawRect(new Rect(x, y, node_len + x, node_len + y), myPaint);
            canvas.drawRect(new Rect(nhay+x, y, node_len+ nhay+x, node_len+y), myPaint);
            canvas.drawRect(new Rect(x, end+y-node_len, node_len+x, end+y), myPaint);
            canvas.drawRect(new Rect(nhay+x, end+y-node_len, node_len+nhay+x, end+y), myPaint);
        }
        if (isFormA == true){
            //móc
            canvas.drawRect(new Rect(x, y, node_len + x, node_len + y), myPaint);
            canvas.drawRect(new Rect( nhay + x, y, node_len+nhay+x, node_len+y), myPaint);
            // Vertically centres the lower pair, so at height 1080 they span y+405 to y+675.
            canvas.drawRect(new Rect(x, y+(end-node_len)/2, node_len+x, end+y-(end-node_len)/2), myPaint);
            canvas.drawRect(new Rect(nhay+x, y+(end-node_len)/2, node_len+nhay+x, end+y-(end-node_len)/2), myPaint);
        }
    }
}
