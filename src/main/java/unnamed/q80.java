package unnamed;

import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;

/**
 * OpenCV's MatOfPoint2f under the short name WFZ40 and CameraActivity use.
 */
public class q80 extends MatOfPoint2f {

    public q80(Point... points) {
        super(points);
    }
}
