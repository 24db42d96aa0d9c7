package unnamed;

import org.opencv.core.Point;

/**
 * OpenCV's Point under the name the code uses.
 */
public class PointD extends Point {

    public PointD(double x, double y) {
        super(x, y);
    }

    public PointD() {
        super();
    }
}
