package unnamed;

import org.opencv.core.CvType;

/**
 * OpenCV's CvType constants under the short names WFZ40 and CameraActivity use.
 */
public final class o80 {
    /** One 8-bit channel: gray and binary pictures. */
    public static final int a = CvType.CV_8UC1;
    /** Four 8-bit channels: the RGBA camera frame. */
    public static final int b = CvType.CV_8UC4;

    private o80() {
    }
}
