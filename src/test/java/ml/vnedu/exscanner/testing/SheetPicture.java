package ml.vnedu.exscanner.testing;

import java.io.File;
import java.util.function.IntFunction;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

/**
 * Draws the camera frame of an answer sheet for the scan-screen tests, from the screen's own geometry.
 *
 * Two coordinate systems:
 * - FRAME pixels (the camera picture): where the four corner marks stand. Put each at the centre of the region the
 *   screen searches it in ({@link #centres}).
 * - SHEET pixels (the straightened picture the screen reads): a screen warps the four mark centres to the corners
 *   of its straightened picture (after its resize, e.g. Size(1054.552, 1411.78) gives 1054 x 1411). Bubbles are
 *   given there, with the same origin and cell size the screen computes, so they land where it reads.
 *
 * A grid is (left, top, cell) in sheet pixels: cell (row r, column c) is the square
 * [left + c*cell, left + (c+1)*cell] x [top + r*cell, top + (r+1)*cell]. AnswerSheetScanner takes its origin as
 * new PointD(top, left): x is the row origin, y the column origin.
 *
 * <pre>
 *   Point[] marks = SheetPicture.centres(tlRegion, trRegion, blRegion, brRegion); // frame pixels
 *   File png = new SheetPicture(1920, 1080, marks, 1054, 1411)
 *           .digits(864.6, 36.3, 27.93, "0427")           // column j filled at the row of digit j
 *           .answers(75.6, 388.8, 27.93, 0, "ABCD DCBA")  // row i filled at column letter-'A'; others blank
 *           .camera(tempDir);                             // writes sheet.png, points the camera at it
 * </pre>
 * markSize(0) leaves the marks out (a frame with no sheet the screen can find).
 */
public class SheetPicture {
    /** System property the camera stand-in reads its picture from. */
    public static final String CAMERA_PROPERTY = "exscanner.camera.picture";

    private final int frameWidth;
    private final int frameHeight;
    private final Point[] marks;
    private final Mat sheet;
    private int markSize = 24;

    /**
     * @param marks the four mark centres in frame pixels: top-left, top-right, bottom-left, bottom-right
     * @param sheetWidth width of the straightened picture the screen reads
     * @param sheetHeight its height
     */
    public SheetPicture(int frameWidth, int frameHeight, Point[] marks, int sheetWidth, int sheetHeight) {
        OpenCVLoader.initDebug();
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.marks = marks;
        this.sheet = new Mat(sheetHeight, sheetWidth, CvType.CV_8UC1, new Scalar(255));
    }

    /** The centres of the regions (frame pixels) a screen searches its four corner marks in. */
    public static Point[] centres(Rect... regions) {
        Point[] points = new Point[regions.length];
        for (int i = 0; i < regions.length; i++) {
            points[i] = new Point(regions[i].x + regions[i].width / 2.0, regions[i].y + regions[i].height / 2.0);
        }
        return points;
    }

    /**
     * The centres of the 270 px corner squares the screens search a 1920 x 1080 frame in: the right ones from x 1215
     * (1080 * 9 / 8), the lower ones from y bottom (810, or 405 on the half-height form A).
     */
    public static Point[] corners(int bottom) {
        return centres(new Rect(0, 0, 270, 270), new Rect(1215, 0, 270, 270), new Rect(0, bottom, 270, 270),
                new Rect(1215, bottom, 270, 270));
    }

    /** Marks near the inner edges of those squares, spaced as the sheet: the lower ones at y bottom (905; 581 on A). */
    public static Point[] inner(int bottom) {
        return new Point[]{new Point(255, 255), new Point(1230, 255), new Point(255, bottom), new Point(1230, bottom)};
    }

    /** The marks of a sheet turned a quarter clockwise: its top-left mark stands where marks[2] (bottom-left) is. */
    public static Point[] turned(Point[] marks) {
        return new Point[]{marks[2], marks[0], marks[3], marks[1]};
    }

    /** A grid of 4 columns by 10 rows centred in the part (x, y, w, h), cell w * 14 / div: {left, top, cell}. */
    public static double[] grid(double x, double y, double w, double h, double div) {
        double cell = w * 14 / div;
        return new double[]{x + (w - 4 * cell) / 2, y + (h - 10 * cell) / 2, cell};
    }

    public static double[] grid(Rect part, double div) {
        return grid(part.x, part.y, part.width, part.height, div);
    }

    /** Side of the solid square corner marks in frame pixels (default 24; 0 draws none). */
    public SheetPicture markSize(int size) {
        markSize = size;
        return this;
    }

    /** Fills the bubble of cell (row, col) of the grid (left, top, cell). */
    public SheetPicture cell(double left, double top, double cell, int row, int col) {
        Point centre = new Point(left + (col + 0.5) * cell, top + (row + 0.5) * cell);
        Imgproc.circle(sheet, centre, (int) Math.round(cell * 0.4), new Scalar(0), -1, Imgproc.LINE_AA);
        return this;
    }

    /** A number written in bubbles: column j filled at the row of digit j; a non-digit leaves its column blank. */
    public SheetPicture digits(double left, double top, double cell, String number) {
        for (int j = 0; j < number.length(); j++) {
            char c = number.charAt(j);
            if (c >= '0' && c <= '9') {
                cell(left, top, cell, c - '0', j);
            }
        }
        return this;
    }

    /** A number written in the bubbles of grid {left, top, cell} moved shift cells right. */
    public SheetPicture digits(double[] grid, double shift, String number) {
        return digits(grid[0] + shift * grid[2], grid[1], grid[2], number);
    }

    /**
     * Answers from row firstRow on: row firstRow + i filled at column letters[i] - 'A'; any other character
     * (e.g. ' ') leaves the row blank.
     */
    public SheetPicture answers(double left, double top, double cell, int firstRow, String letters) {
        for (int i = 0; i < letters.length(); i++) {
            char c = letters.charAt(i);
            if (c >= 'A' && c <= 'E') {
                cell(left, top, cell, firstRow + i, c - 'A');
            }
        }
        return this;
    }

    /** Answers in blocks of size: block k (from 0) from the first row of grid.apply(k) = {left, top, cell}. */
    public SheetPicture blocks(String answers, int size, IntFunction<double[]> grid) {
        for (int k = 0; k * size < answers.length(); k++) {
            double[] g = grid.apply(k);
            answers(g[0], g[1], g[2], 0, answers.substring(k * size, Math.min(answers.length(), (k + 1) * size)));
        }
        return this;
    }

    /** The camera frame: white, the sheet's bubbles straightened into place between the marks, the marks. */
    public Mat frame() {
        int w = sheet.cols() - 1, h = sheet.rows() - 1;
        Mat toFrame = Imgproc.getPerspectiveTransform(
                new MatOfPoint2f(new Point(0, 0), new Point(w, 0), new Point(0, h), new Point(w, h)),
                new MatOfPoint2f(marks));
        Mat frame = new Mat();
        Imgproc.warpPerspective(sheet, frame, toFrame, new Size(frameWidth, frameHeight), Imgproc.INTER_LINEAR,
                Core.BORDER_CONSTANT, new Scalar(255));
        if (markSize > 0) {
            for (Point m : marks) {
                Imgproc.rectangle(frame, new Point(Math.round(m.x - markSize / 2.0), Math.round(m.y - markSize / 2.0)),
                        new Point(Math.round(m.x + markSize / 2.0) - 1, Math.round(m.y + markSize / 2.0) - 1), new Scalar(0), -1);
            }
        }
        return frame;
    }

    /** Writes the frame as dir/sheet.png and returns that file. */
    public File save(File dir) {
        File file = new File(dir, "sheet.png");
        Imgcodecs.imwrite(file.getPath(), frame());
        return file;
    }

    /** Saves the frame in dir and points the camera stand-in at it (system property {@value #CAMERA_PROPERTY}). */
    public File camera(File dir) {
        File file = save(dir);
        System.setProperty(CAMERA_PROPERTY, file.getPath());
        return file;
    }
}
