/*
 * Grades bubble answer sheets from a live OpenCV camera preview. On each frame, four square search
 * cells near the frame's corners are thresholded and searched for a near-square filled marker.
 * Only when all four cells yield one is the area between the marker centres perspective-warped
 * into a fixed-size sheet image, which is then thresholded and read. In mode 1 the read bubbles
 * become the answer key, and a ReviewMade screen opens once per resume; in mode 2 the candidate
 * number and answers are read, scored against the key for the exam code, drawn on the sheet, saved
 * as images and written to the ScoreStore. onCameraViewStarted must run before frames arrive
 * because it sets the crop geometry and buffers that onCameraFrame uses, and onCameraViewStopped
 * releases them.
 */
package ml.vnedu.exscanner.SMajor.Cam;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import ml.vnedu.exscanner.R;
import ml.vnedu.exscanner.SMajor.LopActivity;
import ml.vnedu.exscanner.SMajor.ReviewMade;
import ml.vnedu.exscanner.SMajor.activity_loi_SBD;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import unnamed.OkClickListener;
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
import org.opencv.android.OpenCVLoader;
import unnamed.NotFoundRunnable;
import unnamed.SaveCompleteRunnable;

/**
 * The activity registers itself as its CameraView's listener, so the camera callbacks below drive
 * all scanning. onCameraFrame runs on the camera's worker thread, which is why UI work from it
 * goes through runOnUiThread or startActivity.
 */
public class ZPH30 extends BaseActivity implements CameraView.CameraViewListener {
    /**
     * Static and starting at 9. It is only lowered: a marker whose smaller side is below it sets
     * it to half that side, so a 8-pixel marker makes it 4.
     */
    public static int minBoxSize = 9;
    /**
     * Static running total of correct answers. readAnswerCells adds to it in mode 2, onCameraFrame
     * turns it into a score and then resets it to 0, and onCameraViewStarted also zeroes it.
     */
    public static int correctCount;
    public Mat[] answerMats;
    public int mode;// 1: scan the answer key sheet, 2: grade a student sheet
    public int questionCount;
    public double score;
    public String candidateNumber;
    public String examCode;
    public String answerKey;
    public String detectedAnswers;
    public QuizPrefs settings;
    public int sizeOption;
    public int contestId;
    public float maxScore;
    public AnswerSheetScanner cellDrawer;
    public TextView scoreView;
    public TextView statusView;
    public TextView titleView;
    public ImageView previewImage;
    public ScoreStore dbHelper;
    public MediaPlayer mp;
    public RungSettings vibrateSetting;
    public SoundSetting soundSetting;
    public float heightRatio;
    public ArrayList<PointD> targetPoints;
    public PointD[] targetCornerArray;
    public PointD[] srcCornerArray;
    public Mat frame;
    public Mat cropFrame;
    public View childLayout;
    public CameraView cameraView;
    public int previewWidth;
    public int previewHeight;
    public RectI[] cropRects;
    public int cellSize;
    public int gridWidth;
    public Mat[] cellImages;
    public Mat tempMat;
    public int detectedCount;
    public ImageStore imageSaver;
    public ArrayList<PointD> detectedCorners;
    public Mat answerMat;
    public Mat grayMat;
    public Mat blurMat;
    public Mat thresholdMat;
    /**
     * Used as the first row of cropFrame. Because previewHeight is derived from the frame height,
     * it is 0 for 1920x1080, and it stays 0 even if float rounding makes previewHeight one row
     * short.
     */
    public int offsetX = 0;
    public List<ContestItem> examItems = new ArrayList<>();
    /**
     * Set to 1 when the candidate number cannot be read. Each check of it resets it to 0 and
     * abandons the current sheet, so the next frame starts fresh.
     */
    public int retryState = 0;
    /**
     * Written on the camera thread and reset on the UI thread in onResume, hence volatile. While
     * true, mode 1 saves and re-reads sheets but does not start another ReviewMade.
     */
    private volatile boolean reviewOpened;
    /**
     * Used to outline detected corner markers on the preview.
     */
    public ColorScalar greenColor = new ColorScalar(0.0, 255.0, 0.0, 1.0);
    /**
     * Used to draw the score onto the graded sheet image.
     */
    public ColorScalar redColor = new ColorScalar(255.0, 26.0, 26.0, 1.0);
    /**
     * Holds the id of a stored result whose candidate number matches the current sheet. It is only
     * used in the update branch, right after being set.
     */
    public int existingRecordId = -1;
    /**
     * Filled by readAnswerCells in mode 1 with the positions whose read answer is not one of A to
     * E. It is passed to ReviewMade under "loi".
     */
    public String errorPositions = "";
    public String errorPositionsB = "";
    /**
     * Status 0 is the OpenCV loader's success code. Success enables the camera view so frames
     * start flowing; any other status is left to BaseLoaderCallback's own handling.
     */
    public BaseLoaderCallback loadCallback = new BaseLoaderCallback(this) {
        @Override
        public void onManagerConnected(int statusCode) {
            if (statusCode != 0) {
                super.onManagerConnected(statusCode);
                return;
            }
            ZPH30.this.cameraView.enableView();
        }
    };

    @Override
    public void onPause() {
        // Stopping the view here means no frames are processed while the activity is paused;
        // onResume starts it again through loadCallback.
        super.onPause();
        if (this.cameraView != null) {
            this.cameraView.disableView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing this lets mode 1 open a new ReviewMade after returning from the previous one.
        this.reviewOpened = false;
        // initDebug loads the bundled native library synchronously. On success the callback is
        // invoked directly with status 0 to enable the view. Otherwise initAsync loads through the
        // OpenCV Manager and calls loadCallback later.
        if (OpenCVLoader.initDebug()) {
            Log.i("MainActivity", "Load");
            this.loadCallback.onManagerConnected(0);
            return;
        }
        Log.i("MainActivity", "not load");
        OpenCVLoader.initAsync("3.4.9", this, this.loadCallback);
    }

    @Override
    public void onCameraViewStarted(int width, int height) {
        // Set before the RectPreview is constructed on the next line.
        RectPreview.aspectRatio = ((float) width) / ((float) height);
        this.childLayout = new RectPreview(getApplicationContext(), null);
        this.childLayout.findViewById(R.id.negative);
        this.childLayout.setVisibility(View.VISIBLE);
        this.previewWidth = width;
        this.heightRatio = ((float) height) / ((float) width);
        // Recomputes the frame height from the width and ratio. For 1920x1080, heightRatio is
        // 0.5625 and previewHeight is 1080.
        this.previewHeight = (int) (((float) this.previewWidth) * this.heightRatio);
        this.offsetX = (height - this.previewHeight) / 2;

        // For 1080 rows, cellSize is 270 and gridWidth is 1215. These are the marker search-cell
        // side and the rectified sheet width.
        this.cellSize = this.previewHeight / 4;
        this.gridWidth = (this.previewHeight * 9) / 8;

        int width2 = width;

        // These are four square search cells of side cellSize, one per corner marker. Two sit at x
        // 0 and two at x gridWidth, or flush with the right edge when the frame is too narrow. The
        // lower pair starts at row previewHeight/2 - cellSize + cellSize/2, which is 405 for 1080
        // rows.
        this.cropRects = new RectI[4];
        this.cropRects[0] = new RectI(0, 0, this.cellSize, this.cellSize);
        this.cropRects[1] = new RectI(Math.min(this.gridWidth, this.previewWidth - this.cellSize), 0, this.cellSize, this.cellSize);
        this.cropRects[2] = new RectI(0, (this.previewHeight / 2) - this.cellSize + (this.cellSize / 2), this.cellSize, this.cellSize);
        this.cropRects[3] = new RectI(Math.min(this.gridWidth, this.previewWidth - this.cellSize), ((this.previewHeight / 2) - this.cellSize) + (this.cellSize / 2), this.cellSize, this.cellSize);
        this.frame = new Mat(height, width2, MatType.COLOR);
        // The sheet buffers are sized (height - cellSize) rows by gridWidth/2 columns, which is
        // 810x607 for 1920x1080. Later OpenCV calls reallocate them when the output size differs.
        this.answerMat = new Mat((height - this.cellSize), this.gridWidth / 2, MatType.COLOR);
        this.grayMat = new Mat((height - this.cellSize), this.gridWidth / 2, MatType.GRAY);
        this.thresholdMat = new Mat((height - this.cellSize), this.gridWidth / 2, MatType.GRAY);
        this.blurMat = new Mat((height - this.cellSize), this.gridWidth / 2, MatType.GRAY);
        // Both lists are filled per frame and cleared at the end of onCameraFrame, so they only
        // ever hold the current frame's points.
        this.detectedCorners = new ArrayList<>();
        this.targetPoints = new ArrayList<>();
        correctCount = 0;
    }

    @Override
    public void finish() {
        // -1 is Activity.RESULT_OK. Setting it in finish means every exit path, including back,
        // reports OK to the caller.
        setResult(-1);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView((int) R.layout.activity_scan_camera_quiz);
        // 1024 is FLAG_FULLSCREEN, and 128, added next, is FLAG_KEEP_SCREEN_ON, so the screen
        // stays on while scanning.
        getWindow().setFlags(1024, 1024);

        getWindow().addFlags(128);
        this.cameraView = findViewById(R.id.cameraView);
        this.cameraView.setVisibility(View.VISIBLE);
        this.cameraView.setCvCameraViewListener(this);
        CameraView cameraView = this.cameraView;
        // Caps the preview size, so the geometry in onCameraViewStarted is computed for at most
        // 1920x1080.
        cameraView.setMaxFrameSize(1920, 1080);
        cameraView.setVisibility(0);
        this.cameraView.setCvCameraViewListener(this);

        this.titleView = findViewById(R.id.titleTextView);
        this.statusView = findViewById(R.id.statusTextView);
        this.scoreView = findViewById(R.id.indicatorTextView);
        ProgressBar pba = findViewById(R.id.progressBar);
        this.previewImage = findViewById(R.id.previewImage);
        imageSaver = new ImageStore();
        cellDrawer = new AnswerSheetScanner();
        settings = new QuizPrefs(ZPH30.this);
        // questionCount decides how many answer columns and rows readAnswerCells reads, and
        // maxScore divided by it gives the points per question.
        questionCount = settings.getSocau();
        contestId = settings.getId();
        maxScore = settings.getMaxScore();
        sizeOption = settings.getHeso();

        // Falls back to a new store when the shared one is null or reading it throws.
        try {
            dbHelper = LopActivity.scoreStore;
            if (dbHelper == null) {
                dbHelper = new ScoreStore(ZPH30.this);
            }
        } catch (Exception e) {
            dbHelper = new ScoreStore(ZPH30.this);
        }

        SharedPreferences mysharedpreferences = getSharedPreferences("SETTING_TOCDO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mysharedpreferences.edit();

        // Stays empty until mode 1 reads a key or mode 2 finds one in examItems.
        this.answerKey = new String();

        // If the lookup throws, examItems keeps its empty list. In mode 2 no exam code will then
        // match, so every sheet ends in the not-found path.
        try {
            examItems = LopActivity.examData.getExamItems(contestId);
        } catch (Exception e) {
            Toast.makeText(ZPH30.this, R.string.pleasewait_editdata, Toast.LENGTH_LONG).show();
        }
        vibrateSetting = new RungSettings(ZPH30.this);
        soundSetting = new SoundSetting(ZPH30.this);
        mp = MediaPlayer.create(ZPH30.this, R.raw.beep);

        Intent intent = getIntent();
        // The default is 2, but without a "Mode" extra the activity shows a toast and finishes.
        // getIntExtra's default of 1 only applies when the extra exists but is not an int.
        this.mode = 2;
        if (intent.hasExtra("Mode")) {
            this.mode = intent.getIntExtra("Mode", 1);
        } else {
            Toast.makeText(this, "Lỗi Chế Độ Camera", 0).show();
            onBackPressed();
        }
        // INVISIBLE keeps the layout's space, so the screen arrangement matches mode 2.
        if (mode == 1) {
            LinearLayout ln2 = findViewById(R.id.hiddenLayout2);
            ln2.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CameraView cameraView = this.cameraView;
        if (cameraView != null) {
            cameraView.disableView();
        }
        // The player is released and nulled so its native resources are freed only once.
        if (mp != null) {
            mp.release();
            mp = null;
        }
    }

    @Override
    public void onCameraViewStopped() {
        // Frees the native buffers allocated in onCameraViewStarted. cropFrame and tempMat are
        // null-checked because they only exist after at least one frame arrived.
        this.thresholdMat.release();
        this.frame.release();
        if (this.cropFrame != null) {
            this.cropFrame.release();
        }
        if (this.tempMat != null) {
            this.tempMat.release();
        }
        this.answerMat.release();
        this.grayMat.release();
        this.blurMat.release();
    }

    @Override
    public Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame) {
        // rgba() gives the camera's current frame. The same Mat is returned at the end, so
        // anything drawn into its submats shows on screen.
        this.frame = inputFrame.rgba();
        if (this.tempMat != null) {
            this.tempMat.release();
        }
        // A fresh Mat receives the contour hierarchy for this frame; the previous one is released
        // first to avoid leaking native memory per frame.
        this.tempMat = new Mat();
        // submat(rowStart, rowEnd, colStart, colEnd) shares pixels with frame. Rectangles drawn on
        // cropFrame therefore appear in the displayed preview.
        this.cropFrame = this.frame.submat(this.offsetX, this.offsetX + this.previewHeight, 0, this.previewWidth);
        this.cellSize = this.previewHeight / 4;
        this.gridWidth = (this.previewHeight * 9) / 8;
        // The division is done in int before widening, so 1920 gives 1.0 rather than 1.5, and
        // widths under 1280 give 0, which makes the threshold constant below 0.
        float imageDensityScaleFactor = this.previewWidth / 1280;
        // These headers from the previous frame are released before new ones replace them.
        if (this.cellImages != null) {
            for (Mat m : this.cellImages) {
                if (m != null) {
                    m.release();
                }
            }
        }
        this.cellImages = new Mat[4];
        for (int i = 0; i < 4; i++) {
            // Code 6 is BGR2GRAY. Writing a one-channel result into a four-channel submat makes
            // OpenCV reallocate it, so the displayed preview stays in colour. The adaptive
            // threshold uses mean C, binary output, and a 31-pixel block.
            this.cellImages[i] = this.cropFrame.submat(this.cropRects[i]);
            Imgproc.cvtColor(this.cellImages[i], this.cellImages[i], 6);
            Imgproc.GaussianBlur(this.cellImages[i], this.cellImages[i], new Size(3.0, 3.0), 2.0);
            Imgproc.adaptiveThreshold(this.cellImages[i], this.cellImages[i], 255.0, 0, 0, 31, 5.0f * imageDensityScaleFactor);
        }
        // Marks which search cells already produced a marker, so each cell contributes at most one
        // corner however many contours qualify.
        int[] numberBoxDetected = new int[4];
        this.detectedCount = 0;
        for (int i2 = 0; i2 < 4; i2++) {
            ArrayList contours_0 = new ArrayList<>();
            // Mode 3 is RETR_TREE and method 2 is CHAIN_APPROX_SIMPLE, so nested contours are
            // returned too.
            Imgproc.findContours(this.cellImages[i2], contours_0, this.tempMat, 3, 2, new PointD(0.0d, 0.0d));
            StringUtils.logCount(contours_0, new StringBuilder(), " numberObject", "contours");
            int j = 0;
            while (j < contours_0.size()) {
                RectI numberBox = new RectI(Imgproc.boundingRect((Mat) contours_0.get(j)));
                int contourArea_0 = (int) Imgproc.contourArea((Mat) contours_0.get(j));
                // Accepts only near-square boxes. A 30x32 box has ratio 0.9375 and passes, while
                // 30x40 at 0.75 is rejected.
                float aspectRatio = ((float) numberBox.width) / numberBox.height;
                // Counts the dark pixels as contour area minus white pixels inside the bounding
                // box; the fill ratio of these must exceed the density-based threshold.
                double blackPixels = contourArea_0 - Core.countNonZero(this.cellImages[i2].submat(numberBox));
                double totalPixels = contourArea_0;
                if (StringUtils.fillRatio(blackPixels, totalPixels, blackPixels, totalPixels, blackPixels, totalPixels) > this.imageSaver.fillThreshold(imageDensityScaleFactor)
                        && aspectRatio > 0.85F && aspectRatio < 1.15F) {
                    RectI[] rectIArr = this.cropRects;
                    // Shifts the cell-relative box into cropFrame coordinates. A box at (10, 20)
                    // in cell 3, which starts at (1215, 405), becomes (1225, 425).
                    RectI absoluteBoundingBox = new RectI(rectIArr[i2].x + numberBox.x, rectIArr[i2].y + numberBox.y, numberBox.width, numberBox.height);
                    if (numberBoxDetected[i2] == 0) {
                        this.detectedCount++;
                        int left = absoluteBoundingBox.x;
                        int top = absoluteBoundingBox.y;
                        double right = left + absoluteBoundingBox.width;
                        double bottom = top + absoluteBoundingBox.height;
                        double[] green = this.greenColor.val;
                        StringUtils.rectangle(this.cropFrame, left, top, right, bottom, green[0], green[1], green[2], green[3], 2);
                        this.detectedCorners.add(this.imageSaver.center(absoluteBoundingBox));
                        // Markers smaller than minBoxSize lower it to half their smaller side.
                        if (Math.min(absoluteBoundingBox.width, absoluteBoundingBox.height) < minBoxSize) {
                            minBoxSize = Math.min(absoluteBoundingBox.width, absoluteBoundingBox.height) / 2;
                        }
                        numberBoxDetected[i2] = 1;
                    }
                }
                StringUtils.logInt(StringUtils.builder("count: "), this.detectedCount, "count");
                // Each cell adds at most one corner, so the count can reach 4 only while the last
                // cell's contours are scanned. Until then each contour is removed and j stays the
                // same, so the loop drains the list.
                if (this.detectedCount != 4) {
                    contours_0.remove(j);
                    continue;
                }
                // brightest pixel of the frame, used to skip frames that are too dark
                Mat grayMat4 = new Mat();
                Mat colorMat = StringUtils.convertColor(this.frame.nativeObj, grayMat4.nativeObj, 6);
                grayMat4.convertTo(colorMat, MatType.GRAY);
                Mat darkPixels = StringUtils.convertMat(grayMat4.nativeObj, colorMat.nativeObj, 0);
                colorMat.convertTo(darkPixels, MatType.GRAY);
                Bitmap pixelStatistics = Bitmap.createBitmap(darkPixels.cols(), darkPixels.rows(), Bitmap.Config.ARGB_8888);
                Utils.matToBitmap(darkPixels, pixelStatistics);
                int[] averageIntensity = new int[(pixelStatistics.getHeight() * pixelStatistics.getWidth())];
                pixelStatistics.getPixels(averageIntensity, 0, pixelStatistics.getWidth(), 0, 0, pixelStatistics.getWidth(), pixelStatistics.getHeight());
                // This starts at opaque black. With the alpha byte fully set, every pixel is
                // negative, and signed comparison orders pixels by their packed RGB value, red
                // byte first.
                int maxIntensity = -16777216;
                for (int pixel : averageIntensity) {
                    if (pixel > maxIntensity) {
                        maxIntensity = pixel;
                    }
                }
                grayMat4.release();
                colorMat.release();
                darkPixels.release();
                // When no pixel is brighter than this limit, the contour is dropped and the next
                // one repeats the check. A dark frame therefore processes nothing and the loop
                // simply runs out.
                boolean darkImage = maxIntensity <= -6118750;
                if (darkImage) {
                    contours_0.remove(j);
                    continue;
                }
                int sheetWidth = this.gridWidth;
                int markerSize = this.cellSize;
                // stays true when the sheet could not be processed on this frame
                boolean aborted = true;
                Mat perspectiveCorrectedImage = null;
                sheet:
                {
                    if (this.detectedCorners.size() != 4) {
                        break sheet;
                    }
                    // getPerspectiveTransform pairs points by index. The sorted corners must
                    // therefore come in the same order as the targets below: top-left, top-right,
                    // bottom-left, bottom-right.
                    this.detectedCorners = this.imageSaver.sortCorners(this.detectedCorners, this.previewWidth, this.previewHeight / 2);
                    this.srcCornerArray = new PointD[]{this.detectedCorners.get(0), this.detectedCorners.get(1), this.detectedCorners.get(2), this.detectedCorners.get(3)};
                    Mat src = new PointMat(this.srcCornerArray);

                    // Define target coordinates (rectified rectangle)
                    StringUtils.addPoint(0.0d, 0.0d, this.targetPoints);
                    // For 1080 rows and markerSize 270, the targets are (0,0), (1214,0), (0,809)
                    // and (1214,809), mapping the marker centres onto a 1215x810 rectangle.
                    double lastColumn = (double) (sheetWidth - 1);
                    this.targetPoints.add(new PointD(lastColumn, 0.0d));
                    this.targetPoints.add(new PointD(0.0d, (double) (this.previewHeight - 1 - markerSize)));
                    double lastRow = (double) (this.previewHeight - 1 - markerSize);
                    this.targetPoints.add(new PointD(lastColumn, lastRow));
                    this.targetCornerArray = new PointD[]{this.targetPoints.get(0), this.targetPoints.get(1), this.targetPoints.get(2), this.targetPoints.get(3)};
                    Mat dst = new PointMat(this.targetCornerArray);

                    // Compute perspective transform matrix
                    double warpHeight = this.previewHeight - markerSize;
                    Mat perspectiveMatrix = Imgproc.getPerspectiveTransform(src, dst);
                    src.release();
                    dst.release();
                    perspectiveCorrectedImage = new Mat(this.previewHeight - markerSize, sheetWidth / 2, MatType.COLOR);
                    // The output takes the Size given here, 1215x810 in the example, not the
                    // smaller size it was allocated with.
                    Imgproc.warpPerspective(this.cropFrame, perspectiveCorrectedImage, perspectiveMatrix, new Size(sheetWidth, warpHeight));
                    perspectiveMatrix.release();
                    // Resizing to one fixed size makes the later grid offsets independent of the
                    // camera resolution.
                    Imgproc.resize(perspectiveCorrectedImage, perspectiveCorrectedImage, new Size(2109.104, 705.89));
                    // Flag 32 is NORM_MINMAX, which stretches intensities to 0–255 to even out
                    // lighting before thresholding.
                    Core.normalize(perspectiveCorrectedImage, perspectiveCorrectedImage, 0.0d, 255.0d, 32);
                    Imgproc.cvtColor(perspectiveCorrectedImage, this.grayMat, 6);
                    this.answerMat.release();
                    // answerMat keeps a colour copy that later steps draw answers and the score on
                    // and save. The warped Mat itself is released after the block.
                    this.answerMat = perspectiveCorrectedImage.clone();
                    Imgproc.GaussianBlur(this.grayMat, this.blurMat, new Size(9.0d, 9.0d), 10.0d);
                    int blockSize = this.imageSaver.blockSize(imageDensityScaleFactor);
                    double thresholdConstant = this.imageSaver.thresholdConstant(imageDensityScaleFactor);
                    Imgproc.adaptiveThreshold(this.blurMat, this.thresholdMat, 255.0d, 0, 0, blockSize, thresholdConstant);
                    // readAnswerCells fills one entry per column of ten questions, so
                    // questionCount must be at most 40.
                    this.answerMats = new Mat[4];
                    if (this.mode == 1) {
                        errorPositionsB = "";
                        // The exam code is fixed rather than read from the sheet.
                        examCode = "Default";
                        Log.e("Loi_MaDe", examCode);
                        // A pending retry is consumed here, and this sheet is skipped.
                        if (this.retryState == 1) {
                            this.retryState = 0;
                            break sheet;
                        }
                        StringUtils.saveUnder(StringUtils.builder("MaDe"), this.examCode, this.imageSaver, "cloneOG", perspectiveCorrectedImage);
                        readAnswerCells(this.thresholdMat, this.answerMats);
                    }
                    if (this.mode == 2) {
                        Mat thresholdMat = this.thresholdMat;
                        // Twelve slots preset to '-' so unread digits stay marked; isValid then
                        // decides whether the number can be used.
                        char[] detectedAnswers2 = new char[12];
                        for (byte b = 0; b < 12; b = (byte) (b + 1)) {
                            detectedAnswers2[b] = '-';
                        }
                        PointD tbBoxStart = new PointD(StringUtils.columnOffset(thresholdMat, 6, 5), 0.0d);
                        double tbBoxEndX = StringUtils.columnOffset(thresholdMat, 6, 6);
                        int tbBoxEndY = thresholdMat.rows();
                        PointD tbBoxEnd = new PointD(tbBoxEndX, tbBoxEndY);
                        RectI tbBoxCoord = new RectI(tbBoxStart, tbBoxEnd);
                        Mat tbBoxMat = this.thresholdMat.submat(tbBoxCoord);
                        double horizontalSpacing = StringUtils.cellSpacing(thresholdMat, 6, tbBoxMat.cols() * 14, 4, 3);
                        double tbBoxWidth = tbBoxMat.cols();
                        double cellStartX = StringUtils.gridStart(horizontalSpacing, horizontalSpacing, horizontalSpacing, horizontalSpacing, 4.0d, tbBoxWidth, tbBoxWidth, tbBoxWidth, tbBoxWidth, 2.0d);
                        double tbBoxHeight = tbBoxMat.rows();
                        double cellStartY = StringUtils.gridStart(horizontalSpacing, horizontalSpacing, horizontalSpacing, horizontalSpacing, 10.0d, tbBoxHeight, tbBoxHeight, tbBoxHeight, tbBoxHeight, 2.0d);
                        // readDigits is given the buffer, the column index b and the colour sheet
                        // for each of the ten passes.
                        for (byte b = 0; b < 10; b = (byte) (b + 1)) {
                            double columnY = tbBoxCoord.y;
                            double columnX = tbBoxCoord.x;
                            this.cellDrawer.readDigits(new PointD(columnY + cellStartX + 10.0d + horizontalSpacing, columnX + cellStartY - 6.0d - 8.5d * horizontalSpacing), 12, horizontalSpacing,
                                    this.thresholdMat, detectedAnswers2, b, this.answerMat);
                        }
                        this.imageSaver.save("loi", "loi11", this.answerMat);
                        String sbd;
                        // An unreadable number opens the activity_loi_SBD screen, sets retryState
                        // and leaves the number empty. The check just below then abandons this
                        // sheet.
                        if (!this.imageSaver.isValid(detectedAnswers2, (byte) 12)) {
                            this.retryState = 1;
                            startActivity(new Intent(ZPH30.this, activity_loi_SBD.class));
                            sbd = "";
                        } else {
                            // Joins the twelve digit characters in order into the candidate
                            // number.
                            sbd = StringUtils.builder(StringUtils.builder(StringUtils.builder(StringUtils.builder(StringUtils.builder(StringUtils.builder(StringUtils.builder(StringUtils.builder(StringUtils.builder(StringUtils.builder(StringUtils.builder(StringUtils.builder("")
                                    .append(detectedAnswers2[0]).toString()).append(detectedAnswers2[1]).toString())
                                    .append(detectedAnswers2[2]).toString()).append(detectedAnswers2[3]).toString())
                                    .append(detectedAnswers2[4]).toString()).append(detectedAnswers2[5]).toString())
                                    .append(detectedAnswers2[6]).toString()).append(detectedAnswers2[7]).toString())
                                    .append(detectedAnswers2[8]).toString()).append(detectedAnswers2[9]).toString())
                                    .append(detectedAnswers2[10]).toString()).append(detectedAnswers2[11]).toString();
                        }
                        this.candidateNumber = sbd;
                        int retry = this.retryState;
                        if (retry == 1) {
                            this.retryState = 0;
                            break sheet;
                        }
                        // Exam items are matched against this fixed code, so only an item whose
                        // examCode is "Default" supplies a key.
                        this.examCode = "Default";
                        if (retry == 1) {
                            this.retryState = 0;
                            break sheet;
                        }
                        this.imageSaver.save(StringUtils.builder("HS").append(this.candidateNumber).toString(), "cloneOG", this.answerMat);
                        this.imageSaver.save("HSloi", "cloneOG", this.answerMat);
                        Mat hsMat = this.answerMat;
                        // Locates and crops a region of the colour sheet from StringUtils grid
                        // helpers. It is saved as the candidate's name image in the HS<number>
                        // folder.
                        double horizontalSpacingHS = StringUtils.cellSpacing(hsMat, 6, StringUtils.columnOffset(hsMat, 6, 14), 4, 3);
                        double verticalSpacingHS = hsMat.cols() / 6;
                        double cellStartXHS = StringUtils.gridStart(horizontalSpacingHS, horizontalSpacingHS, horizontalSpacingHS, horizontalSpacingHS, 4.0d, verticalSpacingHS, verticalSpacingHS, verticalSpacingHS, verticalSpacingHS, 2.0d);
                        double hsHeight = hsMat.rows();
                        double cellStartYHS = StringUtils.gridStart(horizontalSpacingHS, horizontalSpacingHS, horizontalSpacingHS, horizontalSpacingHS, 10.0d, hsHeight, hsHeight, hsHeight, hsHeight, 2.0d);
                        double doubleSpacing = 2.0d * horizontalSpacingHS;
                        PointD nlStart = new PointD(cellStartXHS + doubleSpacing, cellStartYHS - 10.0d - horizontalSpacingHS);
                        PointD nlEnd = new PointD(horizontalSpacingHS * 20.0d + (cellStartXHS + 7.0d), cellStartYHS - 6.0d + doubleSpacing);
                        Mat nlMat = this.answerMat.submat(new RectI(nlStart, nlEnd));
                        String hsFolder = StringUtils.builder("HS").append(this.candidateNumber).toString();
                        StringUtils.saveNamed(StringUtils.builder("Name HS"), this.candidateNumber, this.imageSaver, hsFolder, nlMat);
                        int isChecked = 0;
                        // The loop does not break, so when several items share the code, the last
                        // one's key is used.
                        for (int k = 0; k < this.examItems.size(); k++) {
                            if (this.examItems.get(k).examCode.equals(examCode)) {
                                this.answerKey = this.examItems.get(k).answerKey;
                                isChecked = 1;
                            }
                        }
                        // Without a key, NotFoundRunnable is posted to the UI thread and the sheet
                        // is abandoned before any answers are read.
                        if (isChecked == 0) {
                            runOnUiThread(new NotFoundRunnable(ZPH30.this));
                            break sheet;
                        } else {
                            readAnswerCells(this.thresholdMat, this.answerMats);
                        }
                    }

                    if (this.retryState == 1) {
                        this.retryState = 0;
                        break sheet;
                    }
                    if (this.mode == 2) {
                        // Points per question, using float division: maxScore 10 with 40 questions
                        // gives 0.25. A questionCount of 0 yields infinity rather than an
                        // exception.
                        double scoreRatio = this.maxScore / this.questionCount;
                        // correctCount was just accumulated by readAnswerCells for this sheet.
                        double correct = correctCount;
                        double result = StringUtils.scaleScore(correct, scoreRatio, correct, scoreRatio, correct, scoreRatio, 100.0d);
                        this.score = StringUtils.roundScore(result, result, result, 100.0d);
                        StringUtils.logText(StringUtils.joinScores(scoreRatio, " :  ", this.score), "", "CauDung");
                        Mat scoredMat = this.answerMat;
                        double textSize = scoredMat.rows() / 5;
                        double textX = StringUtils.columnPosition(scoredMat, 7, 12);
                        double cropFactorX = this.maxScore;
                        double[] red = this.redColor.val;
                        // When capScore differs from maxScore, the score itself is drawn;
                        // otherwise maxScore is drawn. Fractional values print with decimals: 7.5
                        // gives 75 % 10 = 5, so "7.5", while 8.0 gives 0 and prints "8".
                        if (StringUtils.capScore(cropFactorX, cropFactorX, cropFactorX, this.score, cropFactorX, 10.0d) != cropFactorX) {
                            if (this.score * 10.0d % 10.0d != 0.0d) {
                                String scoreText = StringUtils.joinDouble(this.score, "");
                                StringUtils.putText(scoredMat, scoreText, textX, textSize, 0, 2.3d, red[0], red[1], red[2], red[3], 5);
                            } else {
                                String scoreText = StringUtils.appendInt(new StringBuilder(), (int) this.score, "");
                                StringUtils.putText(scoredMat, scoreText, textX, textSize, 0, 2.3d, red[0], red[1], red[2], red[3], 5);
                            }
                        } else if (this.score * 10.0d % 10.0d != 0.0d) {
                            String scoreText = StringUtils.appendFloat(new StringBuilder(), this.maxScore, "");
                            StringUtils.putText(scoredMat, scoreText, textX, textSize, 0, 2.3d, red[0], red[1], red[2], red[3], 5);
                        } else {
                            String scoreText = StringUtils.appendInt(new StringBuilder(), (int) this.maxScore, "");
                            StringUtils.putText(scoredMat, scoreText, textX, textSize, 0, 2.3d, red[0], red[1], red[2], red[3], 5);
                        }
                        // Cleared right after use so the next sheet's count starts at zero.
                        correctCount = 0;
                        StringBuilder folderBuilder = new StringBuilder();
                        // These paths, built under the external storage directory from the contest
                        // id and candidate number, are stored with the result record.
                        StringUtils.appendStorageDir(folderBuilder, "/.hinhcuatao/contest");
                        String namePath = StringUtils.appendStrings(folderBuilder.append(this.contestId).append("/HS").append(this.candidateNumber)
                                .append("/Name HS"), this.candidateNumber, ".jpeg");
                        StringBuilder cloneOGFolderBuilder = new StringBuilder();
                        StringUtils.appendStorageDir(cloneOGFolderBuilder, "/.hinhcuatao/contest");
                        String clonePath = StringUtils.appendStrings(cloneOGFolderBuilder.append(this.contestId).append("/HS"), this.candidateNumber, "/clone--.jpeg");
                        String SBD = this.candidateNumber;
                        ArrayList<ResultRecord> mCursor = this.dbHelper.getResults(this.contestId);
                        boolean insertFlag = true;
                        // The first stored result with the same candidate number is updated
                        // instead of adding a duplicate row; otherwise a new row gets the current
                        // highest id plus one.
                        for (int j2 = 0; j2 < mCursor.size(); j2++) {
                            if (mCursor.get(j2).candidateNumber.equals(SBD)) {
                                this.existingRecordId = mCursor.get(j2).id;
                                insertFlag = false;
                                break;
                            }
                        }
                        if (insertFlag) {
                            mCursor.clear();
                        }
                        if (insertFlag) {
                            ScoreStore store = this.dbHelper;
                            store.insert(store.getMaxId() + 1, StringUtils.appendDouble(new StringBuilder(), this.score, ""), this.candidateNumber,
                                    StringUtils.appendStrings(new StringBuilder(), this.examCode, ""), this.detectedAnswers, clonePath, namePath,
                                    this.contestId, this.settings.getCid(), this.sizeOption);
                        } else {
                            this.dbHelper.update(this.existingRecordId, StringUtils.appendDouble(new StringBuilder(), this.score, ""), this.candidateNumber,
                                    StringUtils.appendStrings(new StringBuilder(), this.examCode, ""), this.detectedAnswers, clonePath, namePath,
                                    this.contestId, this.settings.getCid(), this.sizeOption);
                        }
                        if (this.vibrateSetting.isEnabled()) {
                            ((Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500L);
                        }
                        if (this.soundSetting.isEnabled()) {
                            mp.start();
                        }

                        // Completion feedback is posted to the UI thread because this code runs on
                        // the camera thread.
                        runOnUiThread(new SaveCompleteRunnable(this, namePath));
                    }
                    // Only the first sheet after a resume opens ReviewMade, with extras "made",
                    // "path", "key" and, when errors were found, "loi".
                    if (this.mode == 1 && !this.reviewOpened) {
                        this.reviewOpened = true;
                        this.imageSaver.save(StringUtils.builder("MaDe").append(examCode).toString(), StringUtils.appendStrings(new StringBuilder(), this.examCode, "--"), this.answerMat);
                        Intent thuchien = new Intent(ZPH30.this, ReviewMade.class);
                        StringBuilder pathBuilder = StringUtils.putExtraAndBuild(thuchien, "made", examCode);
                        StringUtils.appendStorageDir(pathBuilder, "/.hinhcuatao/contest");
                        StringUtils.putPathExtra(pathBuilder.append(contestId).append("/MaDe").append(examCode).append("/"), examCode, "--.jpeg", thuchien, "path");
                        thuchien.putExtra("key", this.answerKey);

                        if (this.errorPositions.length() != 0) {
                            thuchien.putExtra("loi", this.errorPositions);
                        }
                        // Both values go under the same "loi" key, so when both are non-empty,
                        // errorPositionsB is added after errorPositions.
                        if (this.errorPositionsB.length() != 0) {
                            thuchien.putExtra("loi", this.errorPositions + this.errorPositionsB);
                        }
                        startActivity(thuchien);
                    }
                    // Reached only when the sheet was fully processed.
                    aborted = false;
                }
                if (perspectiveCorrectedImage != null) {
                    perspectiveCorrectedImage.release();
                }
                // A failed sheet clears the remaining contours and leaves this cell's loop.
                if (aborted) {
                    contours_0.clear();
                    break;
                }
                // Saves the graded image, with the score drawn on it, under the candidate's
                // folder.
                if (this.mode == 2) {
                    this.imageSaver.save(StringUtils.builder("HS").append(this.candidateNumber).toString(), "clone--", this.answerMat);
                }
                // Setting j to the size ends the loop after one successful sheet.
                j = contours_0.size();
            }
            contours_0.clear();
        }
        // Per-frame state is cleared, so each frame has to find all four markers again.
        this.detectedCorners.clear();
        this.targetPoints.clear();
        for (int i22 = 0; i22 < 4; i22++) {
            numberBoxDetected[i22] = 0;
        }
        return this.frame;
    }

    /**
     * Reads answers column by column from the thresholded sheet and appends one result per
     * question to detectedAnswers, whose index must equal the question index because later code
     * uses charAt(questionIndex). In mode 1 the result becomes answerKey; in mode 2 each answer is
     * also scored into correctCount.
     */
    public void readAnswerCells(Mat tbBoxMat, Mat[] answerMats) {
        this.errorPositions = "";
        double nlBoxCoordWidth = (double) tbBoxMat.cols();
        double nlBoxCoordHeight = (double) tbBoxMat.rows();
        RectI[] tbBoxCoord = new RectI[4];
        // Takes the ceiling of questionCount / 10. For example, 25 questions give 3 columns, 30
        // give 3, and 0 gives none, leaving detectedAnswers empty.
        int length = this.questionCount % 10 != 0 ? (this.questionCount / 10) + 1 : this.questionCount / 10;
        this.detectedAnswers = "";
        for (int i2 = 0; i2 < length; i2++) {
            double column = i2;
            double widthOfRowDivByCols = StringUtils.columnWidth(nlBoxCoordWidth, nlBoxCoordWidth, 6.0d, column);
            // Each column spans the full sheet height, with its width taken from
            // StringUtils.columnWidth.
            tbBoxCoord[i2] = new RectI(new PointD(column * widthOfRowDivByCols, 0.0d), new PointD(((double) (i2 + 1)) * widthOfRowDivByCols, nlBoxCoordHeight));
            answerMats[i2] = new Mat(tbBoxCoord[i2].width, tbBoxCoord[i2].height, MatType.COLOR);
            answerMats[i2] = tbBoxMat.submat(tbBoxCoord[i2]);
            // The bubble spacing and grid origin for this column come from StringUtils helpers.
            // Each answer row is read at a point offset from them.
            double windowSize = StringUtils.cellSpacing(tbBoxMat, 6, answerMats[i2].cols() * 14, 4, 3);
            double cellWidth = answerMats[i2].cols();
            double originX = StringUtils.gridOrigin(windowSize, windowSize, 4.0d, cellWidth, cellWidth, 2.0d);
            double cellHeight = answerMats[i2].rows();
            double originY = StringUtils.gridOrigin(windowSize, windowSize, 10.0d, cellHeight, cellHeight, 2.0d);
            PointD[][] p2d = (PointD[][]) Array.newInstance(PointD.class, new int[]{11, 5});
            for (int i3 = 0; i3 < 11; i3++) {
                for (int j = 0; j < 5; j++) {
                    p2d[i3][j] = new PointD(((double) j) * windowSize + originX, ((double) i3) * windowSize + originY);
                }
            }
            if (this.mode == 1) {
                for (int i4 = 0; i4 < 10; i4++) {
                    // The last column can be partial: with 25 questions, column 2 reads rows 0 to
                    // 4 only.
                    if ((i2 * 10) + i4 < this.questionCount) {
                        String previousAnswers = this.detectedAnswers;
                        double rowTop = tbBoxCoord[i2].y;
                        double rowLeft = tbBoxCoord[i2].x;
                        this.detectedAnswers = previousAnswers + this.cellDrawer.readAnswerRow(new PointD(rowTop + windowSize + originX + 7.0d, 1.5d * windowSize + (rowLeft + originY - 6.0d)),
                                4, windowSize, tbBoxMat, i4, this.answerMat);
                    }
                }
                for (int i5 = 0; i5 < 10; i5++) {
                    int questionIndex = (i2 * 10) + i5;
                    // Any read character other than A to E is recorded as an error position for
                    // the review screen.
                    if (questionIndex < this.questionCount && this.detectedAnswers.charAt(questionIndex) != 'A' && this.detectedAnswers.charAt(questionIndex) != 'B'
                            && this.detectedAnswers.charAt(questionIndex) != 'C' && this.detectedAnswers.charAt(questionIndex) != 'D'
                            && this.detectedAnswers.charAt(questionIndex) != 'E') {
                        this.errorPositions = StringUtils.appendPosition(new StringBuilder(), this.errorPositions, questionIndex, 1, ", ");
                    }
                }
                // Updated after every column, so by the end the key holds all detected answers.
                this.answerKey = this.detectedAnswers;
            }
            if (this.mode == 2) {
                for (int i6 = 0; i6 < 10; i6++) {
                    int questionIndex = (i2 * 10) + i6;
                    if (questionIndex < this.questionCount) {
                        StringBuilder answersBuilder = new StringBuilder();
                        answersBuilder.append(this.detectedAnswers);
                        double rowTop = tbBoxCoord[i2].y;
                        double rowLeft = tbBoxCoord[i2].x;
                        double rowOffset = 1.5d * windowSize;
                        this.detectedAnswers = answersBuilder.append(this.cellDrawer.readAnswerRow(new PointD(rowTop + windowSize + originX + 7.0d, rowLeft + originY - 6.0d + rowOffset),
                                4, windowSize, tbBoxMat, i6, this.answerMat)).toString();
                        int previousCount = correctCount;
                        double cellTop = tbBoxCoord[i2].y;
                        double cellLeft = tbBoxCoord[i2].x;
                        // scoreAnswer compares the key character with the detected one for this
                        // question. answerKey must be at least questionCount characters long, or
                        // charAt throws.
                        correctCount = previousCount + this.cellDrawer.scoreAnswer(new PointD(cellTop + windowSize + originX + 7.0d, cellLeft + originY - 6.0d + rowOffset),
                                4, windowSize, i6, this.answerMat, this.answerKey.charAt(questionIndex), this.detectedAnswers.charAt(questionIndex));
                    }
                }
            }
        }
    }

    /**
     * Builds an alert asking for a rescan; its message places the current examCode between two
     * string resources. It must be called on the UI thread, as it creates and shows a dialog.
     */
    public static void showErrorDialog(ZPH30 activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String title = activity.getResources().getString(R.string.pleaseScanAgain);
        builder.setTitle(title);
        builder.setIcon(R.drawable.error_icon);
        String message = activity.getResources().getString(R.string.codeNotFound1) + activity.examCode + activity.getResources().getString(R.string.codeNotFound2);
        builder.setMessage(message);
        builder.setCancelable(true);
        // The OK button is handled by OkClickListener for this activity, and setCancelable(true)
        // also lets back or an outside tap dismiss the dialog.
        OkClickListener okListener = new OkClickListener(activity);
        builder.setPositiveButton("OK", okListener);
        builder.create();
        builder.show();
    }
}
