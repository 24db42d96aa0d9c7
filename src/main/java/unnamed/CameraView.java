package unnamed;

import android.content.Context;
import android.util.AttributeSet;

import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.JavaCameraView;

/**
 * OpenCV's JavaCameraView under the name the scan screens use.
 */
public class CameraView extends JavaCameraView {

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The camera listener the scan screens implement. */
    public interface CameraViewListener extends CameraBridgeViewBase.CvCameraViewListener2 {
    }

    /** The same listener under the name EHZ40 uses. */
    public interface FrameListener extends CameraBridgeViewBase.CvCameraViewListener2 {
    }
}
