package unnamed;

import org.opencv.core.Mat;

public class PointMat extends Mat {

    public PointMat(PointD... pointDArr) {
        // Null or empty input skips both allocation and the copy.
        if (pointDArr != null && pointDArr.length != 0) {
            int length = pointDArr.length;
            if (length > 0) {
                // one row per point, two float channels (x, y)
                n_create(this.a, length, 1, MatType.makeType(5, 2));
            }
            // Points are interleaved as x, y. For example, 3 points give 6 floats, with x at the
            // even indexes.
            float[] fArr = new float[(length * 2)];
            for (int i = 0; i < length; i++) {
                PointD pointD = pointDArr[i];
                int i2 = i * 2;
                // Doubles are narrowed to float here, so precision beyond float is lost.
                fArr[i2 + 0] = (float) pointD.x;
                fArr[i2 + 1] = (float) pointD.y;
            }
            int c = c();
            if (fArr.length % MatType.channels(c) != 0) {
                throw new UnsupportedOperationException("Provided data element number (" + fArr.length + ") should be multiple of the Mat channels count (" + MatType.channels(c) + ")");
            } else if ((c & 7) == 5) {
                nPutF(this.a, 0, 0, fArr.length, fArr);
            } else {
                throw new UnsupportedOperationException(StringUtils.concat("Mat data type is not compatible: ", c));
            }
        }
    }
}
