package unnamed;

import org.opencv.core.Point;

/**
 * OpenCV's Point under the short name WFZ40 and CameraActivity use.
 */
public class s80 extends Point {

    public s80(double x, double y) {
        super(x, y);
    }
}
