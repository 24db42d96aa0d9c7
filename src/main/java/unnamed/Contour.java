package unnamed;

import org.opencv.core.MatOfPoint;

/**
 * OpenCV's MatOfPoint under the name the code uses.
 */
public class Contour extends MatOfPoint {

    public Contour() {
        super();
    }
}
