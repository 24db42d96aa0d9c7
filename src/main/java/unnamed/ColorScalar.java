package unnamed;

import org.opencv.core.Scalar;

/**
 * OpenCV's Scalar under the name the code uses; values is the same array as val.
 */
public class ColorScalar extends Scalar {
    public final double[] values;

    public ColorScalar(double v0, double v1, double v2, double v3) {
        super(v0, v1, v2, v3);
        this.values = this.val;
    }
}
