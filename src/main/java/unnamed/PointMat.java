/*
 * Builds an OpenCV point matrix from Point objects by packing each x and y as floats, one row per
 * point. A null or empty argument leaves the matrix unallocated.
 */
package unnamed;

import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;

public class PointMat extends MatOfPoint2f {

    public PointMat(Point... pointDArr) {
        if (pointDArr != null && pointDArr.length != 0) {
            int length = pointDArr.length;
            if (length > 0) {
                // one row per point, two float channels (x, y)
                create(length, 1, MatType.makeType(5, 2));
            }
            // The values are interleaved, so point i fills indices 2i and 2i+1; three points give
            // a 6-float array. The doubles are narrowed to float.
            float[] fArr = new float[(length * 2)];
            for (int i = 0; i < length; i++) {
                Point pointD = pointDArr[i];
                int i2 = i * 2;
                fArr[i2 + 0] = (float) pointD.x;
                fArr[i2 + 1] = (float) pointD.y;
            }
            int c = type();
            // The low three bits of the type hold the depth, which must match the depth passed to
            // create.
            if (fArr.length % MatType.channels(c) != 0) {
                throw new UnsupportedOperationException("Provided data element number (" + fArr.length + ") should be multiple of the Mat channels count (" + MatType.channels(c) + ")");
            } else if ((c & 7) == 5) {
                // Writing from row 0, column 0 fills every row in order from the array.
                put(0, 0, fArr);
            } else {
                throw new UnsupportedOperationException(StringUtils.concat("Mat data type is not compatible: ", c));
            }
        }
    }
}
