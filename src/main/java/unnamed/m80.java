package unnamed;

import android.content.Context;
import android.util.AttributeSet;

import org.opencv.android.CameraBridgeViewBase;
import org.opencv.core.Mat;

/**
 * OpenCV's JavaCameraView under the short name WFZ40 and CameraActivity use; c is its frame, a() its RGBA picture.
 */
public class m80 extends j80 {

    public m80(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** One camera frame (JavaCameraFrame): a() is rgba(). */
    public static class c implements j80.a {
        private final CameraBridgeViewBase.CvCameraViewFrame frame;

        public c(CameraBridgeViewBase.CvCameraViewFrame frame) {
            this.frame = frame;
        }

        public Mat a() {
            return frame.rgba();
        }

        @Override
        public Mat rgba() {
            return frame.rgba();
        }

        @Override
        public Mat gray() {
            return frame.gray();
        }
    }
}
