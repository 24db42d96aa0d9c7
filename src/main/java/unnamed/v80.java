package unnamed;

import org.opencv.core.Scalar;

/**
 * OpenCV's Scalar under the short name WFZ40 and CameraActivity use; a is the same array as val.
 */
public class v80 extends Scalar {
    public final double[] a;

    public v80(double v0, double v1, double v2, double v3) {
        super(v0, v1, v2, v3);
        this.a = this.val;
    }
}
