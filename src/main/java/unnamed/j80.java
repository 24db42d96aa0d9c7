package unnamed;

import android.content.Context;
import android.util.AttributeSet;

import org.opencv.android.CameraBridgeViewBase;
import org.opencv.core.Mat;

/**
 * OpenCV's camera view base under the short name WFZ40 and CameraActivity use: d() is enableView, b() disableView,
 * j and i the maximum frame width and height; b is the frame listener and a the frame.
 */
public class j80 extends CameraView {
    /** Maximum frame width (mMaxWidth); unset until a screen sets it. */
    public int j = MAX_UNSPECIFIED;
    /** Maximum frame height (mMaxHeight); unset until a screen sets it. */
    public int i = MAX_UNSPECIFIED;

    public j80(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean connectCamera(int width, int height) {
        if (j != MAX_UNSPECIFIED || i != MAX_UNSPECIFIED) {
            setMaxFrameSize(j, i);
        }
        return super.connectCamera(width, height);
    }

    public void d() {
        enableView();
    }

    public void b() {
        disableView();
    }

    /** One camera frame (CvCameraViewFrame). */
    public interface a extends CameraBridgeViewBase.CvCameraViewFrame {
    }

    /**
     * The camera listener (CvCameraViewListener2) under its short names: a(int, int) started, a() stopped,
     * a(frame) one frame.
     */
    public interface b extends CameraBridgeViewBase.CvCameraViewListener2 {
        void a(int width, int height);

        void a();

        Mat a(a inputFrame);

        @Override
        default void onCameraViewStarted(int width, int height) {
            a(width, height);
        }

        @Override
        default void onCameraViewStopped() {
            a();
        }

        @Override
        default Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame) {
            return a(new m80.c(inputFrame));
        }
    }
}
