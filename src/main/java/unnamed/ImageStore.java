package unnamed;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

import ml.vnedu.exscanner.SMajor.KiemTraActivity;

import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

/**
 * The scan screens' picture helper: saves sheet pictures under external storage
 * /.hinhcuatao/contest<test id>/<folder>/<name>.jpeg, orders the four corner marks, checks read codes and gives
 * the threshold settings for reading a straightened sheet. The callers use several names for each operation;
 * each is a member here.
 */
public class ImageStore {

    /** Block size of the adaptive threshold of a straightened sheet: it spans a bubble and the paper around it. */
    public static final int SHEET_BLOCK_SIZE = 31;
    /** Constant of the adaptive threshold: a pixel this much darker than its surroundings counts as ink. */
    public static final double SHEET_THRESHOLD_C = 30.0;
    /** A corner mark is a contour whose area is at least this share dark. */
    public static final double MARK_MIN_FILL = 0.6;

    public ImageStore() {
    }

    /**
     * Writes mat as a JPEG to /.hinhcuatao/contest<test id>/folder/name.jpeg under external storage. RGBA (camera)
     * pictures are written in their own colours; one- and three-channel ones as they are.
     */
    public void saveImage(String folder, String name, Mat mat) {
        File dir = new File(Environment.getExternalStorageDirectory() + "/.hinhcuatao/contest" + KiemTraActivity.levelId, folder);
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e("ImageStore", "Cannot create " + dir);
            return;
        }
        String file = new File(dir, name + ".jpeg").getPath();
        if (mat.channels() == 4) {
            Mat bgr = new Mat();
            Imgproc.cvtColor(mat, bgr, Imgproc.COLOR_RGBA2BGR);
            Imgcodecs.imwrite(file, bgr);
            bgr.release();
        } else {
            Imgcodecs.imwrite(file, mat);
        }
    }

    /**
     * Orders four corner points as top-left, top-right, bottom-left, bottom-right: each corner of the
     * width x height area takes the nearest point not yet taken.
     */
    public ArrayList<PointD> sortCorners(ArrayList<PointD> points, int width, int height) {
        double[][] corners = {{0, 0}, {width, 0}, {0, height}, {width, height}};
        ArrayList<PointD> left = new ArrayList<>(points);
        ArrayList<PointD> sorted = new ArrayList<>();
        for (double[] corner : corners) {
            if (left.isEmpty()) {
                break;
            }
            PointD best = left.get(0);
            for (PointD p : left) {
                if (Math.hypot(p.x - corner[0], p.y - corner[1]) < Math.hypot(best.x - corner[0], best.y - corner[1])) {
                    best = p;
                }
            }
            sorted.add(best);
            left.remove(best);
        }
        return sorted;
    }

    /**
     * The centre of a rectangle.
     */
    public PointD centerOf(Rect rect) {
        return new PointD(rect.x + rect.width / 2.0, rect.y + rect.height / 2.0);
    }

    /**
     * True when the first length slots of a read code all hold a digit: '-' (nothing marked) and 'R' (two marks in
     * one column) make it unreadable.
     */
    public boolean isValidCode(char[] code, int length) {
        for (int i = 0; i < length; i++) {
            if (code[i] < '0' || code[i] > '9') {
                return false;
            }
        }
        return true;
    }

    /**
     * Block size of the adaptive threshold of a straightened sheet. The sheet is straightened to a fixed size, so
     * it does not depend on the frame scale.
     */
    public int blockSize(double scale) {
        return SHEET_BLOCK_SIZE;
    }

    /**
     * Constant of the adaptive threshold of a straightened sheet (the sheet is normalised to 0..255 first, so it
     * does not depend on the frame scale).
     */
    public double thresholdConstant(double scale) {
        return SHEET_THRESHOLD_C;
    }

    /**
     * The least dark share of a contour that is taken for a corner mark. The share does not depend on the frame
     * scale.
     */
    public double minFillRatio(double scale) {
        return MARK_MIN_FILL;
    }

    /**
     * Puts the first count answers of the string, one character each, into slots. A sheet stored
     * without answers leaves the slots as they are.
     */
    public void fillAnswers(String answers, String[] slots, int count) {
        for (int i = 0; answers != null && i < count && i < answers.length(); i++) {
            slots[i] = String.valueOf(answers.charAt(i));
        }
    }

    public void save(String folder, String name, Mat mat) {
        saveImage(folder, name, mat);
    }

    public void saveMat(String folder, String name, Mat mat) {
        saveImage(folder, name, mat);
    }

    public ArrayList<PointD> sortPoints(ArrayList<PointD> points, int width, int height) {
        return sortCorners(points, width, height);
    }

    public ArrayList<PointD> orderCorners(ArrayList<PointD> points, int width, int height) {
        return sortCorners(points, width, height);
    }

    public PointD center(Rect rect) {
        return centerOf(rect);
    }

    public PointD getCenter(Rect rect) {
        return centerOf(rect);
    }

    public PointD cornerPoint(Rect rect) {
        return centerOf(rect);
    }

    public PointD rectCenter(Rect rect) {
        return centerOf(rect);
    }

    public PointD rectToPoint(Rect rect) {
        return centerOf(rect);
    }

    public PointD toCorner(Rect rect) {
        return centerOf(rect);
    }

    public PointD toCornerPoint(Rect rect) {
        return centerOf(rect);
    }

    public PointD toPoint(Rect rect) {
        return centerOf(rect);
    }

    public boolean isComplete(char[] code, int length) {
        return isValidCode(code, length);
    }

    public boolean isValid(char[] code, int length) {
        return isValidCode(code, length);
    }

    public boolean isCodeValid(char[] code, int length) {
        return isValidCode(code, length);
    }

    public boolean isAnswerValid(char[] code, int length) {
        return isValidCode(code, length);
    }

    public boolean isCodeFilled(char[] code, int length) {
        return isValidCode(code, length);
    }

    public boolean checkAnswers(char[] code, int length) {
        return isValidCode(code, length);
    }

    public int getBlockSize(double scale) {
        return blockSize(scale);
    }

    public int thresholdBlockSize(double scale) {
        return blockSize(scale);
    }

    public double thresholdOffset(double scale) {
        return thresholdConstant(scale);
    }

    public double thresholdC(double scale) {
        return thresholdConstant(scale);
    }

    public double getThresholdC(double scale) {
        return thresholdConstant(scale);
    }

    public double getThresholdOffset(double scale) {
        return thresholdConstant(scale);
    }

    public double getThresholdConstant(double scale) {
        return thresholdConstant(scale);
    }

    public double getConstant(double scale) {
        return thresholdConstant(scale);
    }

    public double offsetC(double scale) {
        return thresholdConstant(scale);
    }

    public double constantFor(double scale) {
        return thresholdConstant(scale);
    }

    public double fillThreshold(double scale) {
        return minFillRatio(scale);
    }

    public double getMinFillRatio(double scale) {
        return minFillRatio(scale);
    }

    public double fillRatio(double scale) {
        return minFillRatio(scale);
    }

    public double getFillThreshold(double scale) {
        return minFillRatio(scale);
    }

    public double markerFillThreshold(double scale) {
        return minFillRatio(scale);
    }

    public double minMarkerFill(double scale) {
        return minFillRatio(scale);
    }

    public double minArea(double scale) {
        return minFillRatio(scale);
    }

    public double areaRatioThreshold(double scale) {
        return minFillRatio(scale);
    }

    public double contourThreshold(double scale) {
        return minFillRatio(scale);
    }

    public double cornerThreshold(double scale) {
        return minFillRatio(scale);
    }

    public double getMinMarkerArea(double scale) {
        return minFillRatio(scale);
    }

    public double thresholdFor(double scale) {
        return minFillRatio(scale);
    }

    public double whiteThreshold(double scale) {
        return minFillRatio(scale);
    }
}
