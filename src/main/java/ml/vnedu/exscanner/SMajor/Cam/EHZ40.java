/*
 * Runs a camera screen that looks for one square corner marker in each corner of the preview
 * frame, straightens the page between the four markers, and reads filled bubbles from a
 * thresholded copy. onCreate loads settings and answer keys, and onResume loads OpenCV, whose
 * callback then enables the camera view. onCameraViewStarted sizes the corner cells and work Mats
 * from the delivered frame size, and onCameraFrame does all per-frame work. In mode 1 the sheet's
 * exam code and answers are read and handed to ReviewMade. In mode 2 the student id and exam code
 * are read, answers are counted against the matching key, and a score record is inserted or
 * replaced. Per-frame results pass between onCameraFrame, readExamCode and readAnswerGrid through
 * shared fields such as thresholdMat, warpedMat, errorFlag, studentName, answerText and the static
 * correctCount.
 */
package ml.vnedu.exscanner.SMajor.Cam;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import org.opencv.android.CameraBridgeViewBase;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import ml.vnedu.exscanner.R;
import ml.vnedu.exscanner.SMajor.LopActivity;
import ml.vnedu.exscanner.SMajor.ReviewMade;
import ml.vnedu.exscanner.SMajor.activity_loi_SBD;
import ml.vnedu.exscanner.SMajor.activity_loi_nhap_made;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import org.opencv.android.BaseLoaderCallback;
import unnamed.AnswerSheetScanner;
import unnamed.RungSettings;
import unnamed.CameraView;
import unnamed.ImageStore;
import unnamed.SoundSetting;
import unnamed.ResultRecord;
import unnamed.QuizPrefs;
import unnamed.FrameSource;
import android.support.v7.app.AlertDialog;
import unnamed.BaseActivity;
import unnamed.MatType;
import unnamed.ContestItem;
import unnamed.PointMat;
import unnamed.PointD;
import unnamed.RectI;
import unnamed.StringUtils;
import unnamed.ColorScalar;
import unnamed.ScoreStore;
import unnamed.ScanControllerTask;
import unnamed.ResultDisplayTask;
import unnamed.ExamCodeDialogListener;
import org.opencv.android.OpenCVLoader;

/**
 * The activity is its own frame listener. onCameraViewStarted, onCameraFrame and
 * onCameraViewStopped are called by the camera view set up in onCreate, and that view is only
 * enabled once the OpenCV loader callback reports result 0.
 */
public class EHZ40 extends BaseActivity implements CameraView.FrameListener {
    /**
     * Static, so every instance shares it and it keeps its value between scans. onCameraFrame
     * lowers it to half a marker's shorter side whenever it finds a marker smaller than the
     * current value; for example, an 8-pixel marker takes it from 9 to 4.
     */
    public static int minMarkerSize = 9;
    /**
     * Static running total of correct answers. In mode 2, readAnswerGrid adds drawAnswerMarks'
     * return value for each question. It is reset to 0 when the camera starts and again after each
     * score is computed.
     */
    public static int correctCount;
    /**
     * Four slots, one per answer column, which readAnswerGrid fills with views into thresholdMat.
     */
    public Mat[] answerMats;
    /**
     * 1 reads an exam code and answers for review; 2 reads a student id and grades. It is set from
     * the "Mode" intent extra in onCreate.
     */
    public int scanMode;
    public int questionCount;
    public double score;
    public String studentId;
    public String examCode;
    public String studentName;
    public String answerText;
    public QuizPrefs prefs;
    public int coefficient;
    public int contestId;
    public float maxScore;
    public AnswerSheetScanner answerReader;
    public TextView errorText;
    public TextView hintText;
    public TextView titleText;
    public ImageView previewImage;
    public ScoreStore resultDatabase;
    public MediaPlayer mediaPlayer;
    public RungSettings vibrateSetting;
    public SoundSetting soundSetting;
    /**
     * Frame height divided by frame width, set in onCameraViewStarted and used to derive
     * frameHeight.
     */
    public float frameRatio;
    public ArrayList<PointD> cornerPoints;
    public PointD[] destCorners;
    public PointD[] sourceCorners;
    /**
     * Replaced on every frame by the camera's rgba Mat, which is also the Mat returned for
     * display.
     */
    public Mat frameMat;
    /**
     * A band of frameMat, frameHeight rows tall, starting at row offsetX. It shares pixels with
     * frameMat, so anything drawn on it appears in the preview.
     */
    public Mat roiMat;
    public View previewView;
    public CameraView cameraView;
    public int frameWidth;
    public int frameHeight;
    public RectI[] cellRects;
    /**
     * Side of each square corner cell, a quarter of frameHeight. The warp buffers are frameHeight
     * - cellSize rows tall.
     */
    public int cellSize;
    public int cellWidth;
    public Mat[] cellMats;
    public Mat contourHierarchy;
    /**
     * Number of corner cells that gave a marker in the current frame, from 0 to 4. The local
     * found[] array in onCameraFrame keeps it to one marker per cell.
     */
    public int markerCount;
    public ImageStore imageHelper;
    /**
     * Centres of this frame's markers, at most one per cell. It is cleared at the end of every
     * frame.
     */
    public ArrayList<PointD> detectedPoints;
    /**
     * Colour copy of the straightened page, replaced by a fresh clone on each processed frame.
     * Marks, score text and saved pictures all use this image.
     */
    public Mat warpedMat;
    /**
     * Work buffers for the straightened page: grayMat receives the gray conversion, blurredMat the
     * blur, and thresholdMat the binary image that every bubble read samples.
     */
    public Mat grayMat;
    public Mat blurredMat;
    public Mat thresholdMat;
    /**
     * Used as a row offset: onCameraFrame cuts roiMat from row offsetX to row frameHeight +
     * offsetX.
     */
    public int offsetX;
    /**
     * Answer keys loaded for contestId. In mode 2 the scanned exam code selects one of them.
     */
    public List<ContestItem> answerList;
    /**
     * Set to 1 by a bad student id, by readExamCode in mode 2, or by an exam code with no key. It
     * is checked after each read step so the frame can be abandoned, and the checks that abandon
     * the frame set it back to 0 before leaving.
     */
    public int errorFlag;
    public ColorScalar colorGreen;
    public ColorScalar colorRed;
    /**
     * Stays -1 until an existing record for the scanned student is found; it then holds that
     * record's id for replaceRecord.
     */
    public int recordId;
    /**
     * List of question positions whose read answer is not A to E, built by appendErrorIndex with
     * ", " separators in mode 1. It is reset at the start of each grid read.
     */
    public String errorText2;
    /**
     * In mode 1 it is cleared before each exam-code read and receives "Mã Đề" from readExamCode
     * when the code is invalid.
     */
    public String errorMessage;
    public BaseLoaderCallback loadCallback;
    /**
     * Marked volatile so that the reset in onResume is seen by onCameraFrame, which checks and
     * sets it. It lets at most one ReviewMade screen open per resume.
     */
    private volatile boolean reviewOpened;

    /**
     * Sets per-instance defaults and the OpenCV loader callback. Fields that depend on the frame
     * size stay unset until onCameraViewStarted.
     */
    public EHZ40() {
        super();
        this.offsetX = 0;
        this.answerList = new ArrayList<ContestItem>();
        this.errorFlag = 0;
        this.colorGreen = new ColorScalar(0.000000, 255.000000, 0.000000, 1.000000);
        this.colorRed = new ColorScalar(255.000000, 26.000000, 26.000000, 1.000000);
        this.recordId = -1;
        this.errorText2 = "";
        this.errorMessage = "";
        // Result 0 means the native library is ready, and the camera view is enabled. Any other
        // result goes to BaseLoaderCallback's own handling.
        this.loadCallback = new BaseLoaderCallback(this) {
            @Override
            public void onManagerConnected(final int n) {
                if (n != 0) {
                    super.onManagerConnected(n);
                }
                else {
                    EHZ40.this.cameraView.enableView();
                }
            }
        };
    }

    /**
     * Called with the delivered frame size when the camera starts, and everything allocated here
     * is freed in onCameraViewStopped. Worked at 1920x1080: frameRatio is 0.5625, frameHeight
     * 1080, offsetX 0, cellSize 270 and cellWidth 1215. The right-hand cells therefore sit at x
     * 1215, and the warp buffers are 810 rows by 1215 columns.
     */
    @Override
    public void onCameraViewStarted(final int width, final int height) {
        final float widthF = width;
        final float heightF = height;
        RectPreview.aspectRatio = widthF / heightF;
        (this.previewView = new RectPreview(this.getApplicationContext(), null)).findViewById(R.id.cameraView);
        this.previewView.setVisibility(0);
        this.frameWidth = width;
        // frameHeight is the height recovered as width times (height / width), so it differs from
        // height only by float rounding. offsetX, half that difference, is 0 at 1920x1080.
        final int scaledHeight = (int) (width * (this.frameRatio = heightF / widthF));
        this.frameHeight = scaledHeight;
        this.offsetX = (height - scaledHeight) / 2;
        this.cellSize = scaledHeight / 4;
        // The right-hand cells start at cellWidth, or end at the frame edge when cellWidth +
        // cellSize passes the frame width. At 1920x1080 that is 1485 of 1920 columns.
        this.cellWidth = scaledHeight * 9 / 8;
        (this.cellRects = new RectI[4])[0] = new RectI(0, 0, this.cellSize, this.cellSize);
        // Cells 0 and 1 are the top corners and cells 2 and 3 the bottom corners, each cellSize
        // square. The marker loop indexes cellRects, cellMats and found with the same j, so the
        // three must stay in this order together.
        this.cellRects[1] = new RectI(Math.min(this.cellWidth, this.frameWidth - this.cellSize), 0, this.cellSize, this.cellSize);
        this.cellRects[2] = new RectI(0, this.frameHeight - this.cellSize, this.cellSize, this.cellSize);
        this.cellRects[3] = new RectI(Math.min(this.cellWidth, this.frameWidth - this.cellSize), this.frameHeight - this.cellSize, this.cellSize, this.cellSize);
        this.frameMat = new Mat(height, width, MatType.COLOR);
        this.warpedMat = new Mat(height - this.cellSize, this.cellWidth, MatType.COLOR);
        this.grayMat = new Mat(height - this.cellSize, this.cellWidth, MatType.GRAY);
        this.thresholdMat = new Mat(height - this.cellSize, this.cellWidth, MatType.GRAY);
        this.blurredMat = new Mat(height - this.cellSize, this.cellWidth, MatType.GRAY);
        this.detectedPoints = new ArrayList<PointD>();
        this.cornerPoints = new ArrayList<PointD>();
        // Starts each camera session with no correct answers carried over.
        EHZ40.correctCount = 0;
    }

    /**
     * Every exit, including the back key, reports result -1 (RESULT_OK) to the caller.
     */
    @Override
    public void finish() {
        this.setResult(-1);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

    /**
     * Wires up the views and the camera, loads quiz settings and answer keys, and picks the scan
     * mode. The camera is not enabled here; that happens in the loader callback run from onResume.
     */
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_camera);
        // Adds the full-screen (1024) and keep-screen-on (128) window flags, so the display stays
        // on while scanning.
        this.getWindow().setFlags(1024, 1024);
        this.getWindow().addFlags(128);
        (this.cameraView = (CameraView) this.findViewById(R.id.MauActivity_CameraView)).setVisibility(0);
        this.cameraView.setCvCameraViewListener(this);
        // Caps preview frames at 1920x1080. All cell, warp and buffer sizes are derived from the
        // frame size actually delivered.
        this.cameraView.setMaxFrameSize(1920, 1080);
        this.cameraView.setVisibility(0);
        this.cameraView.setCvCameraViewListener(this);
        this.titleText = (TextView) this.findViewById(R.id.title_text);
        this.hintText = (TextView) this.findViewById(R.id.hint_text);
        this.errorText = (TextView) this.findViewById(R.id.error_text);
        final ProgressBar loadingBar = (ProgressBar) this.findViewById(R.id.loading_progressbar);
        this.previewImage = (ImageView) this.findViewById(R.id.preview);
        this.imageHelper = new ImageStore();
        this.answerReader = new AnswerSheetScanner();
        // questionCount sets how many columns and questions readAnswerGrid reads, and together
        // with maxScore it sets the value of each question in scoring.
        this.questionCount = (this.prefs = new QuizPrefs(this)).getSocau();
        this.contestId = this.prefs.getId();
        this.maxScore = this.prefs.getMaxScore();
        this.coefficient = this.prefs.getHeso();
        // Falls back to a new ScoreStore if reading LopActivity.childDatabase throws or gives null.
        try {
            this.resultDatabase = LopActivity.childDatabase;
            if (this.resultDatabase == null) {
                this.resultDatabase = new ScoreStore(this);
            }
        }
        catch (Exception ex) {
            this.resultDatabase = new ScoreStore(this);
        }
        this.getSharedPreferences("SETTING_TOCDO", 0).edit();
        this.studentName = new String();
        // If loading throws, answerList stays the empty list from the constructor. In mode 2 no
        // exam code can then match, so ScanControllerTask runs instead of grading.
        try {
            this.answerList = LopActivity.detailDatabase.getAnswerKeys(this.contestId);
        }
        catch (Exception ex2) {
            Toast.makeText(this, R.string.no_keys_loaded, 1).show();
        }
        this.vibrateSetting = new RungSettings(this);
        this.soundSetting = new SoundSetting(this);
        this.mediaPlayer = MediaPlayer.create(this, R.raw.beep);
        final Intent intent = this.getIntent();
        // Defaults to mode 2. If the "Mode" extra is missing, an error toast is shown and the
        // screen finishes; getIntExtra's default of 1 applies only when the extra is not an int.
        this.scanMode = 2;
        if (intent.hasExtra("Mode")) {
            this.scanMode = intent.getIntExtra("Mode", 1);
        }
        else {
            Toast.makeText(this, "Lỗi Chế Độ Camera", 0).show();
            this.onBackPressed();
        }
        // Mode 1 reads no student id, so the mode hint strip is made invisible (4) while keeping
        // its layout space.
        if (this.scanMode == 1) {
            ((LinearLayout) this.findViewById(R.id.hintOfScanModeL)).setVisibility(4);
        }
    }

    /**
     * Stops the camera and frees the beep player. Mats are freed separately in
     * onCameraViewStopped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.cameraView != null) {
            this.cameraView.disableView();
        }
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
        }
    }

    /**
     * The camera is disabled on every pause and re-enabled only through the loader callback in
     * onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (this.cameraView != null) {
            this.cameraView.disableView();
        }
    }

    /**
     * Resets reviewOpened so a new ReviewMade can open after returning, then loads OpenCV. If the
     * bundled library loads, the callback is invoked directly with 0; otherwise initAsync reports
     * through the same callback, which enables the camera view on success.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.reviewOpened = false;
        if (OpenCVLoader.initDebug()) {
            Log.i("MainActivity", "Load");
            this.loadCallback.onManagerConnected(0);
        }
        else {
            Log.i("MainActivity", "not load");
            OpenCVLoader.initAsync("3.4.9", this, this.loadCallback);
        }
    }

    /**
     * Frees the buffers allocated in onCameraViewStarted. roiMat and contourHierarchy are only
     * created by onCameraFrame, so they may still be null if no frame ever arrived.
     */
    @Override
    public void onCameraViewStopped() {
        this.thresholdMat.release();
        this.frameMat.release();
        if (this.roiMat != null) {
            this.roiMat.release();
        }
        if (this.contourHierarchy != null) {
            this.contourHierarchy.release();
        }
        this.warpedMat.release();
        this.grayMat.release();
        this.blurredMat.release();
    }

    /**
     * Per-frame pipeline. It finds one square marker in each corner cell; when all four are
     * present and the frame is bright enough, it warps the page, thresholds it, and runs the
     * mode's reads, grading and saving. The returned frameMat is what the view shows, with green
     * boxes on found markers, while the score text goes onto warpedMat. At most one page is
     * processed per frame, because the contour loop ends as soon as the pipeline has run.
     */
    @Override
    public Mat onCameraFrame(final CameraBridgeViewBase.CvCameraViewFrame cameraFrame) {
        this.frameMat = cameraFrame.rgba();
        this.contourHierarchy = new Mat();
        // Same row band as computed in onCameraViewStarted. cellRects are relative to this band,
        // so marker boxes and centres are in roiMat coordinates.
        this.roiMat = this.frameMat.submat(this.offsetX, this.frameHeight + this.offsetX, 0, this.frameWidth);
        // Recomputed from frameHeight on each frame, giving the same values as
        // onCameraViewStarted.
        this.cellSize = this.frameHeight / 4;
        this.cellWidth = this.frameHeight * 9 / 8;
        // Both operands are int, so scale is a whole number: 1280 to 2559 columns give 1, and
        // narrower frames give 0. scale feeds the corner threshold offset, minFillRatio, blockSize
        // and thresholdOffset.
        final float scale = this.frameWidth / 1280;
        // Binarize the four corner cells where the alignment markers are expected
        this.cellMats = new Mat[4];
        // Each cell starts as a view into roiMat. Converting it to one channel makes OpenCV give
        // cellMats[i] a new buffer, so the blur and threshold never alter the preview pixels.
        for (int i = 0; i < 4; ++i) {
            this.cellMats[i] = this.roiMat.submat(this.cellRects[i]);
            Imgproc.cvtColor(this.cellMats[i], this.cellMats[i], 6);
            Imgproc.GaussianBlur(this.cellMats[i], this.cellMats[i], new Size(3.000000, 3.000000), 2.000000);
            // Binary mean adaptive threshold over a 31-pixel block. Its offset of 5 * scale grows
            // with frame width, and at scale 0 it is 0.
            Imgproc.adaptiveThreshold(this.cellMats[i], this.cellMats[i], 255.000000, 0, 0, 31, 5.000000f * scale);
        }
        // found[j] becomes 1 once cell j has given a marker, so later candidates in that cell are
        // not counted.
        final int[] found = new int[4];
        this.markerCount = 0;
        for (int j = 0; j < 4; ++j) {
            // findContours fills this list with one Mat per contour. Each contour is released as
            // it is removed, and whatever remains is released and cleared after the cell.
            final ArrayList contours = new ArrayList<>();
            Imgproc.findContours(this.cellMats[j], contours, this.contourHierarchy, 3, 2, new PointD(0.0, 0.0));
            StringUtils.logListSize(contours, new StringBuilder(), " numberObject", "contours");
            // k is never incremented. Each pass either removes and releases contour k, so the next
            // one slides into position k, or jumps k to the end after the page is processed, or
            // breaks out.
            int k = 0;
            while (k < contours.size()) {
                final RectI boundingRect = new RectI(Imgproc.boundingRect((Mat) contours.get(k)));
                final int area = (int) Imgproc.contourArea((Mat) contours.get(k));
                final float aspect = (float) boundingRect.width / boundingRect.height;
                final Mat boxMat = this.cellMats[j].submat(boundingRect);
                // Contour area minus the number of non-zero pixels in its bounding box; in the
                // thresholded cell the dark pixels are the zeros.
                final double darkPixels = area - Core.countNonZero(boxMat);
                boxMat.release();
                final double areaValue = area;
                // A candidate must pass the fill test against minFillRatio(scale) and have a
                // bounding box close to square. For example, 40x44 gives 0.909 and passes, while
                // 40x48 gives 0.833 and fails.
                if (StringUtils.fillRatio(darkPixels, areaValue, darkPixels, areaValue, darkPixels, areaValue)
                        > this.imageHelper.minFillRatio(scale) && aspect > 0.85F && aspect < 1.15F) {
                    final RectI cellRect = new RectI(
                            this.cellRects[j].x + boundingRect.x,
                            this.cellRects[j].y + boundingRect.y, boundingRect.width,
                            boundingRect.height);
                    // Only the first qualifying contour in a cell counts. Its box, shifted into
                    // roiMat coordinates, is drawn in green, and its centre is recorded.
                    if (found[j] == 0) {
                        ++this.markerCount;
                        StringUtils.rectangle(
                                this.roiMat, cellRect.x, cellRect.y,
                                cellRect.x + cellRect.width,
                                cellRect.y + cellRect.height,
                                this.colorGreen.values[0], this.colorGreen.values[1],
                                this.colorGreen.values[2], this.colorGreen.values[3],
                                2);
                        this.detectedPoints.add(this.imageHelper.centerOf(cellRect));
                        if (Math.min(cellRect.width, cellRect.height) < EHZ40.minMarkerSize) {
                            EHZ40.minMarkerSize = Math.min(cellRect.width, cellRect.height) / 2;
                        }
                        found[j] = 1;
                    }
                }
                StringUtils.logInt(StringUtils.builderOf("count: "), this.markerCount, "count");
                // markerCount can reach 4 only when every cell has given one marker, that is,
                // while scanning cell 3. From then on, every remaining contour in that cell
                // reaches this block until the loop ends.
                if (this.markerCount == 4) {
                    // Skip frames that are too dark to read
                    final Mat mat = this.frameMat;
                    final Mat convertedMat = new Mat();
                    final Mat grayFrame = StringUtils.cvtColorToNewMat(mat, convertedMat, 6);
                    convertedMat.convertTo(grayFrame, MatType.GRAY);
                    final Mat blurredGray = StringUtils.filterToNewMat(convertedMat, grayFrame, 0);
                    grayFrame.convertTo(blurredGray, MatType.GRAY);
                    final Bitmap bitmap = Bitmap.createBitmap(
                            blurredGray.cols(), blurredGray.rows(),
                            Bitmap.Config.ARGB_8888);
                    Utils.matToBitmap(blurredGray, bitmap);
                    final int height = bitmap.getHeight();
                    final int pixelCount = bitmap.getWidth() * height;
                    final int[] pixels = new int[pixelCount];
                    bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0,
                            bitmap.getWidth(), bitmap.getHeight());
                    // Keeps the largest of the packed ARGB ints from getPixels, compared as signed
                    // values. The page is processed only when that maximum exceeds the fixed
                    // cutoff below.
                    int brightest = -16777216;
                    for (int l = 0; l < pixelCount; ++l) {
                        if (pixels[l] > brightest) {
                            brightest = pixels[l];
                        }
                    }
                    convertedMat.release();
                    grayFrame.release();
                    blurredGray.release();
                    // When the frame is too dark, the else branch drops this contour and the loop
                    // moves to the next one, repeating the brightness check until the contours run
                    // out.
                    if (brightest > -6118750) {
                        boolean rejected = true;
                        check:
                        if (this.detectedPoints.size() == 4) {
                            this.detectedPoints = this.imageHelper.sortCorners(
                                    this.detectedPoints, this.frameWidth,
                                    this.frameHeight);
                            this.sourceCorners = new PointD[] {
                                    this.detectedPoints.get(0),
                                    this.detectedPoints.get(1),
                                    this.detectedPoints.get(2),
                                    this.detectedPoints.get(3) };
                            // sortCorners must return the centres in the same order as
                            // destCorners: (0,0), (right,0), (0,bottom), (right,bottom). Otherwise
                            // the warp mirrors or twists the page.
                            final Mat sourceMat = new PointMat(this.sourceCorners);
                            // cornerPoints is cleared at the end of every frame, so these four
                            // adds always land at indexes 0 to 3. At 1920x1080 the targets are
                            // (0,0), (1214,0), (0,809) and (1214,809), filling a 1215x810 output.
                            StringUtils.addPoint(0.0, 0.0, this.cornerPoints);
                            final double right = this.cellWidth - 1;
                            this.cornerPoints.add(new PointD(right, 0.0));
                            this.cornerPoints.add(new PointD(0.0, this.frameHeight - 1 - this.cellSize));
                            this.cornerPoints.add(new PointD(right, this.frameHeight - 1 - this.cellSize));
                            this.destCorners = new PointD[] {
                                    this.cornerPoints.get(0),
                                    this.cornerPoints.get(1),
                                    this.cornerPoints.get(2),
                                    this.cornerPoints.get(3) };
                            final Mat destMat = new PointMat(this.destCorners);
                            final double warpHeight = this.frameHeight - this.cellSize;
                            final Mat transform =
                                    Imgproc.getPerspectiveTransform(sourceMat, destMat);
                            final Mat warpedOutput = new Mat(this.frameHeight - this.cellSize,
                                    this.cellWidth, MatType.COLOR);
                            Imgproc.warpPerspective(
                                    this.roiMat, warpedOutput,
                                    transform, new Size(this.cellWidth, warpHeight));
                            sourceMat.release();
                            destMat.release();
                            transform.release();
                            // Resizing to one fixed size means every later row and column
                            // fraction, and the radius from cols * 14 / 131.819, falls on the same
                            // page layout whatever the camera resolution.
                            Imgproc.resize(warpedOutput, warpedOutput,
                                    new Size(1054.552, 705.89));
                            // NORM_MINMAX (32) stretches the page's values to span 0 to 255 before
                            // the gray conversion.
                            Core.normalize(warpedOutput, warpedOutput,
                                    0.000000, 255.000000,
                                    32);
                            Imgproc.cvtColor(warpedOutput,
                                    this.grayMat, 6);
                            // warpedMat keeps a colour copy for drawing and saving. warpedOutput
                            // is freed right away, except in mode 1, where it is first saved under
                            // the exam code and freed on both of that mode's paths.
                            this.warpedMat.release();
                            this.warpedMat = warpedOutput.clone();
                            if (this.scanMode != 1) {
                                warpedOutput.release();
                            }
                            // A strong 9x9 blur comes before a threshold whose block size and
                            // offset come from imageHelper at this scale.
                            Imgproc.GaussianBlur(this.grayMat,
                                    this.blurredMat, new Size(9.000000,
                                    9.000000), 10.000000);
                            final int blockSize = this.imageHelper.blockSize(scale);
                            final double thresholdOffset = this.imageHelper.thresholdOffset(scale);
                            Imgproc.adaptiveThreshold(this.blurredMat,
                                    this.thresholdMat, 255.000000, 0,
                                    0, blockSize, thresholdOffset);
                            this.answerMats = new Mat[4];
                            // Mode 1 reads the exam code, saves the page, then reads every answer.
                            // In this mode readAnswerGrid also copies the read answers into
                            // studentName.
                            if (this.scanMode == 1) {
                                this.errorMessage = "";
                                this.examCode = this.readExamCode(this.thresholdMat);
                                Log.e("Loi_MaDe", this.examCode);
                                if (this.errorFlag == 1) {
                                    this.errorFlag = 0;
                                    warpedOutput.release();
                                    break check;
                                }
                                StringUtils.saveWithSuffix(StringUtils.builderOf("MaDe"), this.examCode,
                                        this.imageHelper, "cloneOG", warpedOutput);
                                warpedOutput.release();
                                this.readAnswerGrid(this.thresholdMat, this.answerMats);
                            }
                            if (this.scanMode == 2) {
                                final Mat source = this.thresholdMat;
                                // Six id digits, each starting as '-', so any column that
                                // markCells does not set is still '-' when isValidCode checks it.
                                final char[] chars = new char[6];
                                for (byte b3 = 0; b3 < 6; ++b3) {
                                    chars[b3] = '-';
                                }
                                // The id block is the top-right quarter of the page: from 3/4 to
                                // the full width, and the upper half of the rows. quarterCols
                                // comes from an int division; for example, 1054 columns give 263.
                                final double halfRows = source.rows() / 2;
                                final double quarterCols = source.cols() / 4;
                                final PointD pointD = new PointD(quarterCols * 3.0, 0.0);
                                final PointD pointD2 = new PointD(quarterCols * 4.0, halfRows);
                                final RectI idRect = new RectI(pointD, pointD2);
                                final Mat idMat = this.thresholdMat.submat(idRect);
                                // The bubble radius scales with the block width. For a 263-column
                                // block, 263 * 14 = 3682 as an int product, and dividing by
                                // 131.819 gives about 27.93.
                                final double radius = idMat.cols() * 14 / 131.819;
                                final double idCols = idMat.cols();
                                final double cellOffsetX = StringUtils.cellOffsetWide(radius, 4.0,
                                        idCols, idCols, idCols, idCols, 2.0);
                                final double idRows = idMat.rows();
                                final double cellOffsetY = StringUtils.cellOffsetWide(radius, 10.0,
                                        idRows, idRows, idRows, idRows, 2.0);
                                // One markCells call per digit row, 0 to 9, across the six
                                // columns. The start point is the same on every pass, and b4
                                // selects the row.
                                for (byte b4 = 0; b4 < 10; ++b4) {
                                    final double top = idRect.y;
                                    final double row = StringUtils.rowPosition(top, top, top, top, cellOffsetY);
                                    final double left = idRect.x;
                                    this.answerReader.markCells(
                                            new PointD(row, left + cellOffsetX - radius - radius),
                                            6, radius, source,
                                            chars, b4,
                                            this.warpedMat);
                                }
                                String s;
                                // An invalid id opens activity_loi_SBD and leaves studentId empty.
                                // The flag is then cleared at the next check and the frame is
                                // abandoned.
                                if (!this.imageHelper.isValidCode(chars, (byte) 6)) {
                                    this.errorFlag = 1;
                                    this.startActivity(new Intent(this, activity_loi_SBD.class));
                                    s = "";
                                } else {
                                    s = StringUtils.builderOf(StringUtils.builderOf(StringUtils.builderOf(
                                            StringUtils.builderOf(StringUtils.builderOf(StringUtils.builderOf("")
                                            .append(chars[0]).toString()).append(chars[1]).toString())
                                            .append(chars[2]).toString()).append(chars[3]).toString())
                                            .append(chars[4]).toString()).append(chars[5]).toString();
                                }
                                this.studentId = s;
                                if (this.errorFlag == 1) {
                                    this.errorFlag = 0;
                                    break check;
                                }
                                // The exam code block is the quarter just left of the id block. In
                                // mode 2, an invalid code has already opened
                                // activity_loi_nhap_made inside readExamCode before this check.
                                this.examCode = this.readExamCode(this.thresholdMat);
                                if (this.errorFlag == 1) {
                                    this.errorFlag = 0;
                                    break check;
                                }
                                // Saves the colour page twice, under HS plus the id and under
                                // HSloi, both named cloneOG.
                                this.imageHelper.saveImage(
                                        StringUtils.builderOf("HS").append(this.studentId).toString(),
                                        "cloneOG",
                                        this.warpedMat);
                                this.imageHelper.saveImage("HSloi", "cloneOG", this.warpedMat);
                                final Mat cellMat3 = this.warpedMat;
                                // Name strip crop taken from the colour page. For a 1054x705 page,
                                // halfRows is 352 and the quarter is 263, so the crop runs from
                                // about (114.3, 8.8) to (526, 87.7).
                                final double nameHalfRows = cellMat3.rows() / 2;
                                final double nameQuarterCols = cellMat3.cols() / 4;
                                final PointD nameTopLeft = new PointD(
                                        nameQuarterCols / 2.300000,
                                        nameHalfRows / 40.000000);
                                final PointD nameBottomRight = new PointD(
                                        2.000000 * nameQuarterCols,
                                        nameQuarterCols / 3.000000);
                                final RectI nameRect = new RectI(nameTopLeft, nameBottomRight);
                                final Mat nameMat = this.warpedMat.submat(nameRect);
                                final String studentFolder = StringUtils.builderOf("HS").append(this.studentId).toString();
                                StringUtils.saveNamed(StringUtils.builderOf("Name HS"), this.studentId,
                                        this.imageHelper, studentFolder, nameMat);
                                int matched = 0;
                                // Looks up the read exam code among the loaded keys. If several
                                // match, the last one wins, and its answerKey is held in
                                // studentName for readAnswerGrid to grade against.
                                for (int i2 = 0; i2 < this.answerList.size(); ++i2) {
                                    if (this.answerList.get(i2).examCode.equals(this.examCode)) {
                                        this.studentName = this.answerList.get(i2).answerKey;
                                        matched = 1;
                                    }
                                }
                                // No key matches this exam code: the flag skips grading below, and
                                // ScanControllerTask runs on the UI thread.
                                if (matched == 0) {
                                    this.errorFlag = 1;
                                    this.runOnUiThread(new ScanControllerTask(this));
                                } else {
                                    this.readAnswerGrid(this.thresholdMat, this.answerMats);
                                }
                            }
                            // Grading runs only in mode 2, and only when no read step has flagged
                            // an error. In mode 1 nothing inside runs, and the review launch below
                            // follows.
                            if (this.errorFlag != 1) {
                                if (this.scanMode == 2) {
                                    // Each question is worth maxScore divided by questionCount;
                                    // for example, 10 over 40 gives 0.25. This value and the
                                    // correct count go through rawScore and roundScore to give
                                    // score.
                                    final double perQuestion = this.maxScore / this.questionCount;
                                    final double correct = EHZ40.correctCount;
                                    final double rawScore = StringUtils.rawScore(correct, perQuestion,
                                            correct, perQuestion, correct, perQuestion, 100.0);
                                    final double rounded = StringUtils.roundScore(rawScore, rawScore, rawScore, 100.0);
                                    this.score = rounded;
                                    StringUtils.logBuilder(StringUtils.joinToBuilder(perQuestion, " :  ", rounded),
                                            "", "CauDung");
                                    final Mat mat2 = this.warpedMat;
                                    final double textY = StringUtils.textBaseline(mat2, 13, 30);
                                    final double max = this.maxScore;
                                    final double scaledScore = StringUtils.roundedScore(max, max, max, rounded,
                                            max, 10.0);
                                    // When scaledScore differs from max, rounded is written with
                                    // decimals if it has a fraction (7.5 gives 75 % 10 = 5) and as
                                    // an int if not (8.0 gives 0, written "8"). At max, maxScore
                                    // itself is written in the matching form.
                                    if (scaledScore != max) {
                                        String s2;
                                        if (rounded * 10.000000 % 10.000000 != 0.000000) {
                                            s2 = StringUtils.doubleToString(rounded, "");
                                        } else {
                                            s2 = StringUtils.appendInt(new StringBuilder(), (int) rounded, "");
                                        }
                                        StringUtils.putText(mat2, s2, mat2.cols() / 34, textY, 0, 2.3,
                                                this.colorRed.values[0], this.colorRed.values[1],
                                                this.colorRed.values[2], this.colorRed.values[3], 5);
                                    } else if (rounded * 10.000000 % 10.000000 != 0.000000) {
                                        final String s2 = StringUtils.appendFloat(new StringBuilder(),
                                                this.maxScore, "");
                                        StringUtils.putText(mat2, s2, mat2.cols() / 34, textY, 0, 2.3,
                                                this.colorRed.values[0],
                                                this.colorRed.values[1],
                                                this.colorRed.values[2],
                                                this.colorRed.values[3], 5);
                                    } else {
                                        final String s2 = StringUtils.appendInt(new StringBuilder(),
                                                (int) this.maxScore, "");
                                        StringUtils.putText(mat2, s2, mat2.cols() / 34, textY, 0, 2.3,
                                                this.colorRed.values[0],
                                                this.colorRed.values[1],
                                                this.colorRed.values[2],
                                                this.colorRed.values[3], 5);
                                    }
                                    // A band label is chosen by comparing scaledScore from the top
                                    // down: nang_luc_toi_thuong at max, then nang_luc_gioi,
                                    // grade_fair, grade_average, grade_below_average and
                                    // grade_weak. The cut points come from scaledThreshold with
                                    // factors 0.8, 0.65, 0.5 and 0.3.
                                    if (scaledScore == this.maxScore) {
                                        StringUtils.putText(
                                                mat2,
                                                this.getResources().getString(R.string.nang_luc_toi_thuong),
                                                mat2.cols() / 5,
                                                textY, 7, 2.5,
                                                this.colorRed.values[0],
                                                this.colorRed.values[1],
                                                this.colorRed.values[2],
                                                this.colorRed.values[3], 4);
                                    }
                                    if (scaledScore >= StringUtils.scaledThreshold(max, max, max, max, 0.8)
                                            && scaledScore < max) {
                                        StringUtils.putText(
                                                mat2,
                                                this.getResources().getString(R.string.nang_luc_gioi),
                                                mat2.cols() / 5,
                                                textY, 7, 2.5,
                                                this.colorRed.values[0],
                                                this.colorRed.values[1],
                                                this.colorRed.values[2],
                                                this.colorRed.values[3], 4);
                                    }
                                    if (scaledScore < StringUtils.scaledThreshold(max, max, max, 0.8, max)
                                            && scaledScore >= StringUtils.scaledThreshold(max, max, max, max, 0.65)) {
                                        StringUtils.putText(
                                                mat2,
                                                this.getResources().getString(R.string.grade_fair),
                                                mat2.cols() / 5,
                                                textY, 7, 2.5,
                                                this.colorRed.values[0],
                                                this.colorRed.values[1],
                                                this.colorRed.values[2],
                                                this.colorRed.values[3], 4);
                                    }
                                    if (scaledScore < StringUtils.scaledThreshold(max, max, max, 0.65, max)
                                            && scaledScore >= StringUtils.scaledThreshold(max, max, max, max, 0.5)) {
                                        StringUtils.putText(
                                                mat2,
                                                this.getResources().getString(R.string.grade_average),
                                                mat2.cols() / 5,
                                                textY, 7, 2.5,
                                                this.colorRed.values[0],
                                                this.colorRed.values[1],
                                                this.colorRed.values[2],
                                                this.colorRed.values[3], 4);
                                    }
                                    if (scaledScore < StringUtils.scaledThreshold(max, max, max, 0.5, max)
                                            && scaledScore >= StringUtils.scaledThreshold(max, max, max, max, 0.3)) {
                                        StringUtils.putText(
                                                mat2,
                                                this.getResources().getString(R.string.grade_below_average),
                                                mat2.cols() / 5,
                                                textY, 7, 2.5,
                                                this.colorRed.values[0],
                                                this.colorRed.values[1],
                                                this.colorRed.values[2],
                                                this.colorRed.values[3], 4);
                                    }
                                    if (scaledScore < StringUtils.scaledThreshold(max, max, max, max, 0.3)) {
                                        StringUtils.putText(
                                                mat2,
                                                this.getResources().getString(R.string.grade_weak),
                                                mat2.cols() / 5,
                                                textY, 7, 2.5,
                                                this.colorRed.values[0],
                                                this.colorRed.values[1],
                                                this.colorRed.values[2],
                                                this.colorRed.values[3], 4);
                                    }
                                    // Clears the static total so the next sheet starts from zero
                                    // correct answers.
                                    EHZ40.correctCount = 0;
                                    final StringBuilder nameBuilder = new StringBuilder();
                                    StringUtils.appendStoragePath(nameBuilder, "/.hinhcuatao/contest");
                                    final String namePath = StringUtils.appendPair(nameBuilder.append(this.contestId)
                                            .append("/HS").append(this.studentId).append("/Name HS"),
                                            this.studentId, ".jpeg");
                                    final StringBuilder cloneBuilder = new StringBuilder();
                                    StringUtils.appendStoragePath(cloneBuilder, "/.hinhcuatao/contest");
                                    final String clonePath = StringUtils.appendPair(cloneBuilder.append(this.contestId)
                                            .append("/HS"), this.studentId, "/clone--.jpeg");
                                    // The two image paths stored in the record point into the
                                    // contest folder, under the student's HS folder. One is for
                                    // the name crop, and the other is named like the clone-- page
                                    // saved after this block.
                                    final String currentStudentId = this.studentId;
                                    final ArrayList<ResultRecord> records = this.resultDatabase
                                            .getRecords(this.contestId);
                                    int n18 = 0;
                                    boolean isNewRecord;
                                    // Linear search of this contest's records by studentId. A hit
                                    // keeps that record's id for replaceRecord, and a miss leads
                                    // to an insert with id getMaxId() + 1, so rescanning a student
                                    // overwrites the earlier result.
                                    while (true) {
                                        if (n18 >= records.size()) {
                                            records.clear();
                                            isNewRecord = true;
                                            break;
                                        }
                                        if (records.get(n18).studentId.equals(currentStudentId)) {
                                            this.recordId = records.get(n18).id;
                                            isNewRecord = false;
                                            break;
                                        }
                                        ++n18;
                                    }
                                    if (isNewRecord) {
                                        this.resultDatabase.insertRecord(
                                                this.resultDatabase.getMaxId() + 1,
                                                StringUtils.appendDouble(new StringBuilder(), this.score, ""),
                                                this.studentId,
                                                StringUtils.appendPair(new StringBuilder(), this.examCode, ""),
                                                this.answerText, clonePath,
                                                namePath, this.contestId,
                                                this.prefs.getCid(),
                                                this.coefficient);
                                    }
                                    else {
                                        this.resultDatabase.replaceRecord(
                                                this.recordId,
                                                StringUtils.appendDouble(new StringBuilder(), this.score, ""),
                                                this.studentId,
                                                StringUtils.appendPair(new StringBuilder(), this.examCode, ""),
                                                this.answerText, clonePath,
                                                namePath, this.contestId,
                                                this.prefs.getCid(),
                                                this.coefficient);
                                    }
                                    // Feedback after a stored result: a 500 ms vibration and the
                                    // beep, each only if enabled in settings. ResultDisplayTask
                                    // then runs on the UI thread with the name image path.
                                    if (this.vibrateSetting.isRungEnabled()) {
                                        ((Vibrator) this.getApplicationContext().getSystemService("vibrator"))
                                                .vibrate(500L);
                                    }
                                    if (this.soundSetting.isSoundEnabled()) {
                                        this.mediaPlayer.start();
                                    }
                                    this.runOnUiThread(new ResultDisplayTask(this, namePath));
                                }
                                // Mode 1 passes the read exam code, the page image path and the
                                // read answers (as "key") to ReviewMade. reviewOpened stops later
                                // frames from opening it again until onResume.
                                if (this.scanMode == 1 && !this.reviewOpened) {
                                    this.reviewOpened = true;
                                    final Intent intent = new Intent(this, ReviewMade.class);
                                    final StringBuilder pathBuilder = StringUtils.putExtraThenBuilder(intent,
                                            "made", this.examCode);
                                    StringUtils.appendStoragePath(pathBuilder, "/.hinhcuatao/contest");
                                    StringUtils.appendPairAndPutExtra(pathBuilder.append(this.contestId)
                                            .append("/MaDe").append(this.examCode).append("/"),
                                            this.examCode, "--.jpeg", intent, "path");
                                    // Both error extras share the "loi" key, so when both lists
                                    // are set, the second putExtra replaces the first with the two
                                    // joined.
                                    intent.putExtra("key", this.studentName);
                                    // Both errors use the "loi" extra, so when both are set they
                                    // are joined, the list of bad answers first.
                                    if (this.errorText2.length() != 0) {
                                        intent.putExtra("loi", this.errorText2);
                                    }
                                    if (this.errorMessage.length() != 0) {
                                        intent.putExtra("loi", this.errorText2 + this.errorMessage);
                                    }
                                    // Saves the page in the exam code's folder under examCode plus
                                    // "--", built from the same pieces as the path extra above.
                                    this.imageHelper.saveImage(
                                            StringUtils.builderOf("MaDe").append(this.examCode).toString(),
                                            StringUtils.appendPair(new StringBuilder(), this.examCode, "--"),
                                            this.warpedMat);
                                    this.startActivity(intent);
                                }
                                // Reached after a complete read. With rejected false, the contours
                                // are kept for the final release, and the loop ends by moving k to
                                // the end.
                                rejected = false;
                            } else {
                                this.errorFlag = 0;
                            }
                        }
                        // A failed read releases and clears this cell's contours and breaks out of
                        // the while loop.
                        if (rejected) {
                            releaseAll(contours);
                            contours.clear();
                            break;
                        }
                        // Mode 2 saves the warpedMat page as clone--. This also happens when
                        // grading was skipped because the exam code had no key.
                        if (this.scanMode == 2) {
                            this.imageHelper.saveImage(
                                    StringUtils.builderOf("HS").append(this.studentId).toString(),
                                    "clone--",
                                    this.warpedMat);
                        }
                        k = contours.size();
                    } else {
                        ((Mat) contours.remove(k)).release();
                    }
                } else {
                    ((Mat) contours.remove(k)).release();
                }
            }
            releaseAll(contours);
            contours.clear();
        }
        // Per-frame state is cleared so the next frame's size check and index-based reads of
        // detectedPoints and cornerPoints start from empty.
        this.detectedPoints.clear();
        this.cornerPoints.clear();
        this.contourHierarchy.release();
        // Frees the four cell Mats created during this frame.
        for (int j = 0; j < 4; ++j) {
            found[j] = 0;
            this.cellMats[j].release();
        }
        // Returns the camera's own frame; its roiMat band now carries the green marker boxes.
        return this.frameMat;
    }

    /**
     * Reads answers from the lower half of mat, split into columns of ten questions, and fills
     * array with views into mat. The column count rounds up: 25 questions give 3 columns, and 40
     * give 4; the four-slot arrays hold at most 40 questions. Mode 1 lists answers outside A to E
     * in errorText2, and mode 2 adds matches against studentName to correctCount.
     */
    public void readAnswerGrid(final Mat mat, final Mat[] array) {
        this.errorText2 = "";
        final double cols = mat.cols();
        final double halfRows = mat.rows() / 2;
        final RectI[] array2 = new RectI[4];
        final int total = this.questionCount;
        int columnCount;
        if (total % 10 != 0) {
            columnCount = total / 10 + 1;
        } else {
            columnCount = total / 10;
        }
        this.answerText = "";
        for (int i = 0; i < columnCount; ++i) {
            final double columnIndex = i;
            // Column i spans from i times columnWidth to (i+1) times columnWidth across, and from
            // halfRows down to the last row.
            final double columnWidth = StringUtils.columnWidth(cols, cols, 4.0, columnIndex);
            final PointD pointD = new PointD(columnIndex * columnWidth, halfRows);
            final double nextIndex = i + 1;
            final double rows = mat.rows();
            final PointD pointD2 = new PointD(nextIndex * columnWidth, rows);
            array2[i] = new RectI(pointD, pointD2);
            array[i] = new Mat(array2[i].width, array2[i].height, MatType.COLOR);
            array[i].release();
            array[i] = mat.submat(array2[i]);
            // Same radius formula as the id and code blocks, based on this column's width.
            final double radius = array[i].cols() * 14 / 131.819;
            final double columnCols = array[i].cols();
            final double cellOffsetX = StringUtils.cellOffset(radius, 4.000000, columnCols, columnCols, 2.000000);
            final double columnRows = array[i].rows();
            final double cellOffsetY = StringUtils.cellOffset(radius, 10.000000, columnRows, columnRows, 2.000000);
            if (this.scanMode == 1) {
                for (int match = 0; match < 10; ++match) {
                    if (i * 10 + match < this.questionCount) {
                        this.answerText = this.answerText + this.answerReader.readAnswers(
                                new PointD(array2[i].y + cellOffsetY, array2[i].x + cellOffsetX), 4, radius,
                                mat, match, this.warpedMat);
                    }
                }
                // answerText is indexed by question number, which holds only if each readAnswers
                // call appends exactly one character. This pass lists every position whose
                // character is not A to E.
                for (int match2 = 0; match2 < 10; ++match2) {
                    final int index = i * 10 + match2;
                    if (index < this.questionCount
                            && this.answerText.charAt(index) != 'A'
                            && this.answerText.charAt(index) != 'B'
                            && this.answerText.charAt(index) != 'C'
                            && this.answerText.charAt(index) != 'D'
                            && this.answerText.charAt(index) != 'E') {
                        this.errorText2 = StringUtils.appendErrorIndex(new StringBuilder(), this.errorText2,
                                index, 1, ", ");
                    }
                }
                // In mode 1 the read answers themselves become studentName, which onCameraFrame
                // passes to ReviewMade as the "key" extra.
                this.studentName = this.answerText;
            }
            if (this.scanMode == 2) {
                for (int match3 = 0; match3 < 10; ++match3) {
                    final int index = i * 10 + match3;
                    if (index < this.questionCount) {
                        this.answerText = this.answerText + this.answerReader.readAnswers(
                                new PointD(array2[i].y + cellOffsetY, array2[i].x + cellOffsetX),
                                4, radius, mat,
                                match3, this.warpedMat);
                        // drawAnswerMarks gets the key's character and the read character for this
                        // question, and its return value is added to the static total. studentName
                        // must hold at least questionCount characters.
                        EHZ40.correctCount = EHZ40.correctCount + this.answerReader.drawAnswerMarks(
                                new PointD(array2[i].y + cellOffsetY, array2[i].x + cellOffsetX),
                                4, radius, match3, this.warpedMat,
                                this.studentName.charAt(index), this.answerText.charAt(index));
                    }
                }
            }
        }
    }

    /**
     * Reads the three-digit exam code from the third quarter of the width in the top half: ten
     * rows of bubbles in three columns. In mode 2 an invalid code sets errorFlag, opens
     * activity_loi_nhap_made and returns "". In mode 1 it only appends "Mã Đề" to errorMessage and
     * still returns the three characters, '-' included.
     */
    public String readExamCode(final Mat mat) {
        final char[] array = new char[3];
        for (byte b = 0; b < 3; ++b) {
            array[b] = '-';
        }
        // For a 1054-column page quarterCols is 263, so the block runs from column 526 to column
        // 789.
        final double halfRows = mat.rows() / 2;
        final double quarterCols = mat.cols() / 4;
        final PointD pointD = new PointD(quarterCols * 2.000000, 0.000000);
        final RectI cellRect = new RectI(pointD, new PointD(quarterCols * 3.000000, halfRows));
        final Mat codeMat = this.thresholdMat.submat(cellRect);
        final double radius = codeMat.cols() * 14 / 131.819;
        final double codeCols = codeMat.cols();
        final double cellOffsetX = StringUtils.cellOffset(radius, 4.000000, codeCols, codeCols, 2.000000);
        final double codeRows = codeMat.rows();
        final double cellOffsetY = StringUtils.cellOffset(radius, 10.000000, codeRows, codeRows, 2.000000);
        // The start column adds one radius to the offset, where the id block subtracts two. b2
        // selects the digit row.
        for (byte b2 = 0; b2 < 10; ++b2) {
            this.answerReader.markCells(new PointD(cellRect.y + cellOffsetY,
                    cellRect.x + cellOffsetX + radius),
                    3, radius, mat, array, b2, this.warpedMat);
        }
        if (!this.imageHelper.isValidCode(array, (byte) 3)) {
            if (this.scanMode == 2) {
                this.errorFlag = 1;
                this.startActivity(new Intent(this, activity_loi_nhap_made.class));
                return "";
            }
            this.errorMessage = StringUtils.appendPair(new StringBuilder(), this.errorMessage, "Mã Đề");
        }
        return StringUtils.builderOf(StringUtils.builderOf(StringUtils.builderOf("").append(array[0]).toString())
                .append(array[1]).toString()).append(array[2]).toString();
    }

    /**
     * Shows a cancelable dialog whose message is two string resources placed around the current
     * examCode, with an OK button handled by ExamCodeDialogListener. It builds and shows a dialog,
     * so it must run on the UI thread.
     */
    public static void showExamCodeDialog(EHZ40 ehz) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ehz);
        String title = ehz.getResources().getString(R.string.Xac_Thuc_Thi_Sinh);
        builder.setTitle(title);
        builder.setIcon(R.drawable.alert);
        String str = ehz.getResources().getString(R.string.Sai_MaDe_Khong_Ton_Tai) + ehz.examCode
                + ehz.getResources().getString(R.string.Vui_Long_kiem_tra_lai_ma_de);
        builder.setMessage(str);
        builder.setCancelable(true);
        ExamCodeDialogListener listener = new ExamCodeDialogListener(ehz);
        builder.setNegativeButton("OK", listener);
        builder.create();
        builder.show();
    }

    /**
     * Every element must be a Mat. The list itself is left for the caller to clear.
     */
    private static void releaseAll(final List<?> mats) {
        for (final Object mat : mats) {
            ((Mat) mat).release();
        }
    }

}
