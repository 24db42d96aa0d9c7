package unnamed;

import org.opencv.core.CvType;

/**
 * OpenCV's CvType constants under the names the code uses: colour names are CV_8UC4 (RGBA frames), gray and
 * one-channel names are CV_8UC1.
 */
public final class MatType {
    public static final int CV_8UC1 = CvType.CV_8UC1;
    public static final int CV_8UC4 = CvType.CV_8UC4;

    public static final int COLOR = CvType.CV_8UC4;
    public static final int RGBA = CvType.CV_8UC4;
    public static final int DEFAULT = CvType.CV_8UC4;
    public static final int TYPE_COLOR = CvType.CV_8UC4;
    public static final int MULTI_CHANNEL = CvType.CV_8UC4;
    public static final int u16CV2 = CvType.CV_8UC4;

    public static final int GRAY = CvType.CV_8UC1;
    public static final int TYPE_GRAY = CvType.CV_8UC1;
    public static final int SINGLE_CHANNEL = CvType.CV_8UC1;
    public static final int u8CV1 = CvType.CV_8UC1;

    private MatType() {
    }

    public static int makeType(int depth, int channels) {
        return CvType.makeType(depth, channels);
    }

    public static int channels(int type) {
        return CvType.channels(type);
    }
}
