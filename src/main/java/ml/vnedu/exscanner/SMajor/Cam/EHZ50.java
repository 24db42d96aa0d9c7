/*
 * Runs a full-screen OpenCV camera screen that finds four square corner markers on a printed
 * answer sheet, warps the sheet flat and reads it in one of two modes chosen by the "Mode" intent
 * extra. onCameraViewStarted sizes the four corner search squares and the work Mats. onCameraFrame
 * thresholds each square and collects marker centers, and once all four are seen on a bright
 * enough frame it warps, thresholds and reads the sheet. Mode 1 reads a test code and its answer
 * string and opens ReviewMade with them. Mode 2 reads a six-character student number and test
 * code, finds the answer key among the class's exam items, grades through recognizeCells, writes
 * the score and grade on the image and stores the result in ScoreStore. Shared fields such as
 * retryFlag, markerCenters, totalScore and the work Mats carry state between these steps, and
 * retryFlag set to 1 abandons the current sheet so a later frame starts again.
 */
package ml.vnedu.exscanner.SMajor.Cam;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import org.opencv.android.CameraBridgeViewBase;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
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

import android.support.v7.app.AlertDialog;
import unnamed.BaseActivity;
import unnamed.CameraView;
import unnamed.CancelClickListener;
import unnamed.ColorScalar;
import unnamed.ContestItem;
import unnamed.FrameSource;
import unnamed.ImageStore;
import unnamed.AnswerSheetScanner;
import unnamed.RungSettings;
import org.opencv.android.BaseLoaderCallback;
import unnamed.QuizPrefs;
import unnamed.MatType;
import unnamed.ResultRecord;
import unnamed.PointMat;
import unnamed.PointD;
import unnamed.RectI;
import unnamed.StringUtils;
import unnamed.ScoreStore;
import org.opencv.android.OpenCVLoader;
import unnamed.ScanErrorTask;
import unnamed.UiUpdateTask;
import unnamed.SoundSetting;

/**
 * Registered as the camera view's listener, so it receives each frame, and the Mat it returns is
 * what the preview shows.
 */
public class EHZ50 extends BaseActivity implements CameraView.CameraViewListener {

    /**
     * Delivers frames to onCameraFrame; enabled through loadCallback and disabled on pause and
     * destroy.
     */
    public CameraView cameraView;

    /**
     * Rows skipped at the top of each camera frame before the scanned area begins, set in
     * onCameraViewStarted as half the difference between the frame height and frameHeight.
     */
    public int cropOffset = 0;

    /**
     * Reads code digits and answer bubbles from the thresholded sheet and grades answers against a
     * key.
     */
    public AnswerSheetScanner digitReader;
    public ImageStore imageUtil;

    // UI
    public TextView hintView;
    public TextView titleView;
    public TextView timerView;
    public View previewView;
    public ImageView previewImage;

    // cac bien can xu ly anh
    public int retryFlag = 0;
    public float heightRatio;
    public int frameWidth, frameHeight;
    /**
     * Side of each square corner search region, a quarter of frameHeight; the warp also drops this
     * many rows from the sheet height.
     */
    public int cellMargin;
    /**
     * Horizontal start of the right-hand search regions and the width of the warped sheet, 9/8 of
     * frameHeight.
     */
    public int cellWidth;
    /**
     * frame holds the current camera image; warpedFrame holds a colour copy of the flattened sheet
     * that is drawn on and saved.
     */
    public Mat frame, warpedFrame;
    /**
     * Gray, blurred and thresholded versions of the warped sheet; binaryMat is the one every
     * reader works on.
     */
    public Mat grayMat, blurMat, binaryMat;
    /**
     * View of frame limited to rows cropOffset to cropOffset+frameHeight; a submat shares its
     * pixels, so drawing on it changes frame itself.
     */
    public Mat roiFrame;

    /**
     * Colour values for marker outlines and score text; each Mat drawing call receives all four
     * values.
     */
    public ColorScalar greenColor = new ColorScalar(0.0, 255.0, 0.0, 1.0);
    public ColorScalar redColor = new ColorScalar(255.0, 26.0, 26.0, 1.0);

    /**
     * Hierarchy output for findContours, created and released on every frame.
     */
    public Mat tempMat;
    /**
     * Marker centers and target corners as arrays for PointMat, rebuilt for each sheet.
     */
    public PointD sourcePoints[], destPoints[]; // mom diem de tinh toan mat warp
    /**
     * Marker centers found in the current frame; cleared at the end of every frame.
     */
    public ArrayList<PointD> markerCenters; // cac diem xac dinh cho marker
    /**
     * Warp destination corners; cleared at the end of every frame.
     */
    public ArrayList<PointD> targetPoints; // cac diem de tinh toan mat warp

    /**
     * Supplies question count, class id, maximum score, subject id and contest name.
     */
    public QuizPrefs settings;

    /**
     * Answers read from the sheet, one character per question in question order.
     */
    public String answerString;
    /**
     * Three-character test code from readCode, or empty when mode 2 could not read it.
     */
    public String testCode;
    /**
     * Six-character student number, or empty when it could not be read.
     */
    public String studentId;
    /**
     * Holds an answer key string rather than a name: the matched exam item's answerKey in mode 2
     * and the freshly read answerString in mode 1.
     */
    public String studentName;

    /**
     * Number of questions to read; decides how many ten-question columns recognizeCells scans.
     */
    public int questionCount;
    public int classId;
    public int subjectId;

    /**
     * Highest score, also the top of the grade bands.
     */
    public float maxScore;
    /**
     * Last computed score, stored as text in the result record.
     */
    public double score;

    /**
     * Exam items for the current class, searched by examCode to find the answer key in mode 2;
     * stays empty if loading them throws.
     */
    public List<ContestItem> students = new ArrayList<>();
    public RungSettings vibrationSetting;
    public SoundSetting soundSetting;
    /**
     * Released in onDestroy.
     */
    public MediaPlayer beepPlayer;

    /**
     * Result storage, shared with LopActivity when that already holds one.
     */
    public ScoreStore database;
    /**
     * Id of the existing record for the current student, used to update instead of insert.
     */
    public int recordId = -1;

    /**
     * 1 reads an answer key sheet and opens ReviewMade; 2 grades a student sheet and stores the
     * score.
     */
    public int mode;

    /**
     * Positions of questions whose read answer is not A to E, built by recognizeCells in mode 1.
     */
    public String errorText = "";
    /**
     * Text added when the test code is unreadable in mode 1; cleared before each mode 1 read.
     */
    public String warningText = "";
    /**
     * Lets ReviewMade open only once per resume even though frames keep arriving; written from
     * onCameraFrame and reset in onResume, hence volatile.
     */
    private volatile boolean reviewOpened;

    // camera scan field
    public RectI[] cellRects;
    /**
     * Thresholded corner regions for the current frame, one per cellRects entry, released at the
     * end of onCameraFrame.
     */
    public Mat[] cellFrames;
    /**
     * Answer column views filled by recognizeCells; five slots, one per ten questions.
     */
    public Mat[] answerMats;
    /**
     * Marker size floor that is halved when a smaller marker appears; static, so it carries over
     * between instances. Example: with 9, a marker 8 pixels wide sets it to 4.
     */
    public static int minMarkerSize = 9;
    /**
     * Markers found so far in this frame, at most one per corner region, so it ranges from 0 to 4.
     */
    public int markedCount;

    // score field
    public static int totalScore = 0;

    ///////////////////// ANDROID ACTIVITY METHOD OVERRIDING ///////////////////////

    public BaseLoaderCallback loadCallback = new BaseLoaderCallback(this) {
        // Starts the camera view only when status 0 arrives; every other status is handed to the
        // base callback.
        @Override
        public void onManagerConnected(int status) {
            switch (status) {
                // loaded successfully
                case 0: {
                    cameraView.enableView();
                    break;
                }
                default: {
                    super.onManagerConnected(status);
                    break;
                }
            }
        }
    };

    /**
     * Builds the full-screen view, reads quiz settings, the score store and the class's exam
     * items, then picks the mode from the intent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_exam_scanner);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        cameraView = findViewById(R.id.camera_view);
        cameraView.setVisibility(View.VISIBLE);
        cameraView.setCvCameraViewListener(this);

        // Caps the camera frame size; onCameraViewStarted receives the size actually chosen.
        cameraView.setMaxFrameSize(1920, 1080);

        cameraView.setVisibility(View.VISIBLE);
        cameraView.setCvCameraViewListener(this);

        hintView = findViewById(R.id.hint_view);
        timerView = findViewById(R.id.timer_view);
        titleView = findViewById(R.id.title_view);
        ProgressBar progressBar = findViewById(R.id.scan_progress);
        previewImage = findViewById(R.id.preview_image);

        imageUtil = new ImageStore();
        digitReader = new AnswerSheetScanner();

        // Setting values are copied into fields here once, so a later change takes effect only
        // when the activity is created again.
        settings = new QuizPrefs(this);
        questionCount = settings.getQuestionCount();
        classId = settings.getId();
        maxScore = settings.getMaxScore();
        subjectId = settings.getSubjectId();

        // A new store is created if reading the shared one throws or gives null.
        try {
            database = LopActivity.scoreStore;
            if (database == null) database = new ScoreStore(this);
        } catch (Exception e) {
            database = new ScoreStore(this);
        }

        getSharedPreferences("SETTING_TOCDO", Context.MODE_PRIVATE).edit();
        studentName = new String();

        // If the exam store throws, students stays the empty list, so every mode 2 key lookup
        // fails and the scan error is shown.
        try {
            students = LopActivity.examStore.getExams(classId);
        } catch (Exception e) {
            Toast.makeText(this, R.string.alert_class_empty, Toast.LENGTH_LONG).show();
        }

        vibrationSetting = new RungSettings(this);
        soundSetting = new SoundSetting(this);
        beepPlayer = MediaPlayer.create(this, R.raw.beep);

        Intent intent = getIntent();
        // Mode starts as 2; without the extra the activity finishes through onBackPressed, and the
        // rest of onCreate still runs with mode 2.
        mode = 2;
        if (intent.hasExtra("Mode")) {
            mode = intent.getIntExtra("Mode", 1);
        } else {
            Toast.makeText(this, "Lỗi Chế Độ Camera", Toast.LENGTH_SHORT).show();
            onBackPressed();
        }

        // Mode 1 hides the layout_hide group.
        if (mode == 1) {
            LinearLayout hiddenLayout = findViewById(R.id.layout_hide);
            hiddenLayout.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void finish() {
        // Every exit, including back, reports RESULT_OK to the caller.
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Shows an error whose message places the current testCode between two string resources; OK
     * goes to a CancelClickListener built with this activity.
     */
    public static void showErrorDialog(EHZ50 activity) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String title = activity.getResources().getString(R.string.dialog_error_title);
        builder.setTitle(title);
        builder.setIcon(R.drawable.btn_black_back);
        String msg = activity.getResources().getString(R.string.dialog_exam_code_not_exist_msg_1) + activity.testCode +
                activity.getResources().getString(R.string.dialog_exam_code_not_exist_msg_2);
        builder.setMessage(msg);

        builder.setCancelable(true);
        DialogInterface.OnClickListener onOKAction = new CancelClickListener(activity);
        builder.setPositiveButton("OK", onOKAction);
        builder.create();
        builder.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops frame delivery before the beep player is released.
        if (cameraView != null) cameraView.disableView();
        if (beepPlayer != null) beepPlayer.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera stops on pause and restarts in onResume through loadCallback.
        if (cameraView != null) cameraView.disableView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Allows a new ReviewMade launch after returning to this screen.
        reviewOpened = false;
        // initDebug tries the OpenCV libraries packaged with the app; if that fails, initAsync
        // loads them through OpenCV Manager and calls loadCallback later, otherwise the callback
        // is called directly with status 0, so both paths reach enableView.
        if (!OpenCVLoader.initDebug()) {
            Log.i("MainActivity", "not load");
            OpenCVLoader.initAsync("3.4.9", this, loadCallback);
        } else {
            Log.i("MainActivity", "Load");
            loadCallback.onManagerConnected(0);
        }
    }

    /////////////////////// OPENCV CAMERA METHOD /////////////////////////////

    @Override
    public void onCameraViewStarted(int width, int height) {
        // Sets up geometry and work Mats for the reported size. Example for 1280x720: heightRatio
        // 0.5625, frameHeight 720, cropOffset 0, cellMargin 180, cellWidth 810, and the four
        // search squares are 180x180 at (0,0), (810,0), (0,540) and (810,540).
        RectPreview.aspectRatio = (float) width / (float) height;
        // RectPreview gets the aspect ratio before it is constructed.
        previewView = new RectPreview(getApplicationContext(), null);
        previewView.findViewById(R.id.custom_bounds);
        previewView.setVisibility(View.VISIBLE);

        frameWidth = width;
        heightRatio = (float) height / (float) width;
        // Multiplying the width by height/width gives the height back, so cropOffset stays 0
        // unless float rounding loses a row.
        frameHeight = (int) ((float) width * heightRatio);
        cropOffset = (height - frameHeight) / 2;
        cellMargin = frameHeight / 4;
        cellWidth = frameHeight * 9 / 8;

        cellRects = new RectI[4];
        cellRects[0] = new RectI(0, 0, cellMargin, cellMargin);
        // The right-hand squares start at cellWidth but are clamped to frameWidth - cellMargin so
        // they stay inside the frame; with 1280 wide, min(810, 1100) keeps 810.
        cellRects[1] = new RectI(Math.min(cellWidth, frameWidth - cellMargin), 0, cellMargin, cellMargin);
        cellRects[2] = new RectI(0, frameHeight - cellMargin, cellMargin, cellMargin);
        cellRects[3] = new RectI(Math.min(cellWidth, frameWidth - cellMargin), frameHeight - cellMargin, cellMargin, cellMargin);

        // Work Mats sized for the warp output; the OpenCV calls that write into them reallocate
        // them when the resized sheet has another size.
        frame = new Mat(height, width, MatType.RGBA);
        warpedFrame = new Mat(height - cellMargin, cellWidth, MatType.RGBA);
        grayMat = new Mat(height - cellMargin, cellWidth, MatType.GRAY);
        binaryMat = new Mat(height - cellMargin, cellWidth, MatType.GRAY);
        blurMat = new Mat(height - cellMargin, cellWidth, MatType.GRAY);
        markerCenters = new ArrayList<>();
        targetPoints = new ArrayList<>();
        // Score accumulated by recognizeCells in mode 2; reset here and after each graded sheet.
        totalScore = 0;
    }

    @Override
    public void onCameraViewStopped() {
        // Releases the Mats kept between frames; roiFrame and tempMat exist only after a first
        // frame has arrived.
        binaryMat.release();
        frame.release();
        if (roiFrame != null) roiFrame.release();
        if (tempMat != null) tempMat.release();
        warpedFrame.release();
        grayMat.release();
        blurMat.release();
    }

    @Override
    public Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame) {
        // Camera image for this frame; the Mat allocated in onCameraViewStarted is replaced by the
        // frame's own Mat.
        frame = inputFrame.rgba();

        // findContours needs a hierarchy output; it is released at the end of the frame.
        tempMat = new Mat();
        roiFrame = frame.submat(cropOffset, cropOffset + frameHeight, 0, frameWidth);

        // Same formulas as onCameraViewStarted, recomputed on every frame.
        cellMargin = frameHeight / 4;
        cellWidth = frameHeight * 9 / 8;
        // Scale factor passed to the threshold and size helpers, derived from the frame width
        // divided by 1280.
        float sizeScale = frameWidth / 1280;

        cellFrames = new Mat[4];

        // Each corner square is converted, blurred and adaptive-thresholded so that a marker
        // becomes its own contour.
        for (int i = 0; i < 4; i++) {
            cellFrames[i] = roiFrame.submat(cellRects[i]);
            Imgproc.cvtColor(cellFrames[i], cellFrames[i], 6);
            Imgproc.GaussianBlur(cellFrames[i], cellFrames[i], new Size(3.0, 3.0), 2.0);
            Imgproc.adaptiveThreshold(cellFrames[i], cellFrames[i], 255.0, 0, 0, 31, 5.0f * sizeScale);
        }


        // 1 marks a corner region that has already given a marker in this frame, so only its first
        // qualifying contour counts.
        int[] markerFinded = new int[4];
        markedCount = 0;
        for (int i = 0; i < 4; i++) {

            ArrayList binaryMarkerCandidates = new ArrayList<>();
            Imgproc.findContours(cellFrames[i], binaryMarkerCandidates, tempMat, 3, 2, new PointD(0.0, 0.0));
            StringUtils.logListSize(binaryMarkerCandidates, new StringBuilder(), " numberObject", "contours");

            // Each pass removes and releases the front contour without advancing j, so j stays 0
            // until it jumps to the end after a sheet is handled.
            int j = 0;
            while (j < binaryMarkerCandidates.size()) {
                // A candidate needs a nearly square bounding box (width/height between 0.85 and
                // 1.15) and a fill measure, built from contour area less the nonzero pixels inside
                // the box, above getMinFillRatio. Example: a 40x44 box gives 0.91 and passes the
                // shape test; 40x50 gives 0.8 and fails.
                RectI roi = new RectI(Imgproc.boundingRect((Mat) binaryMarkerCandidates.get(j)));
                int contourArea = (int) Imgproc.contourArea((Mat) binaryMarkerCandidates.get(j));
                float ratio = (float) roi.width / roi.height;
                double whitePixels = contourArea - Core.countNonZero(cellFrames[i].submat(roi));
                double area = contourArea;

                if (StringUtils.ratioOf(whitePixels, area, whitePixels, area, whitePixels, area) > imageUtil.getMinFillRatio(sizeScale)
                        && ratio > 0.85f && ratio < 1.15f) {
                    // Moves the box from corner-square coordinates into roiFrame coordinates so
                    // the outline and center land on the sheet image.
                    roi = new RectI(cellRects[i].x + roi.x, cellRects[i].y + roi.y, roi.width, roi.height);

                    if (markerFinded[i] == 0) {
                        markedCount++;
                        // Drawn on roiFrame, which shares pixels with frame, so the outline shows
                        // in the returned preview.
                        StringUtils.rectangle(roiFrame, roi.x, roi.y, roi.x + roi.width, roi.y + roi.height,
                                greenColor.values[0], greenColor.values[1], greenColor.values[2], greenColor.values[3], 2);


                        // Centers are added in region order 0 to 3; sortCorners reorders them
                        // before the warp.
                        markerCenters.add(imageUtil.getCenter(roi));
                        if (Math.min(roi.width, roi.height) < minMarkerSize) {
                            minMarkerSize = Math.min(roi.width, roi.height) / 2;
                        }
                        markerFinded[i] = 1;
                    }

                }
                StringUtils.logCount(new StringBuilder("count: "), markedCount, "count");

                // Each region adds at most one marker, so 4 is first reached while scanning the
                // last region's contours; from then the check repeats after each remaining contour
                // until a sheet is handled.
                if (markedCount == 4) {
                    // find the brightest pixel of the frame to skip frames that are too dark
                    Mat converted = new Mat();
                    Mat depthMat = StringUtils.colorToNewMat(frame, converted, 6);
                    converted.convertTo(depthMat, MatType.GRAY);
                    Mat checkMat = StringUtils.transformToNew(converted, depthMat, 0);
                    depthMat.convertTo(checkMat, MatType.GRAY);
                    // The converted image is copied into a Bitmap so its pixels can be scanned as
                    // ints.
                    Bitmap bitmap = Bitmap.createBitmap(checkMat.cols(), checkMat.rows(), Bitmap.Config.ARGB_8888);
                    Utils.matToBitmap(checkMat, bitmap);
                    int pixelCount = bitmap.getWidth() * bitmap.getHeight();
                    int[] pixels = new int[pixelCount];
                    bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
                    // Pixels come back as ARGB ints with alpha 0xFF, so as signed ints they
                    // compare by red, then green, then blue byte; the loop keeps the highest one.
                    int brightest = 0xFF000000;
                    for (int p = 0; p < pixelCount; p++) {
                        if (pixels[p] > brightest) {
                            brightest = pixels[p];
                        }
                    }
                    converted.release();
                    depthMat.release();
                    checkMat.release();

                    // Frames whose brightest pixel does not exceed this value fall through, and
                    // the contour is dropped as usual.
                    if (brightest > 0xFFA2A2A2) {
                        int warpWidth = cellWidth;
                        int margin = cellMargin;
                        // Stays false when the sheet is abandoned, which ends this region's
                        // contour scan without the final saves.
                        boolean saved = false;

                        // Labeled block: each break processSheet abandons the sheet with saved
                        // still false.
                        processSheet:
                        if (markerCenters.size() == 4) {
                            // The destination corners below run top-left, top-right, bottom-left,
                            // bottom-right, so sortCorners must return the centers in that order
                            // for the warp to keep the sheet upright.
                            markerCenters = imageUtil.sortCorners(markerCenters, frameWidth, frameHeight);
                            sourcePoints = new PointD[]{markerCenters.get(0), markerCenters.get(1),
                                    markerCenters.get(2), markerCenters.get(3)};
                            Mat sourceMat = new PointMat(sourcePoints);
                            // Maps the markers to the corners of a cellWidth by
                            // frameHeight-cellMargin rectangle; for 1280x720 that is 810 by 540.
                            targetPoints.add(new PointD(0.0, 0.0));
                            targetPoints.add(new PointD(warpWidth - 1, 0.0));
                            targetPoints.add(new PointD(0.0, frameHeight - 1 - margin));
                            targetPoints.add(new PointD(warpWidth - 1, frameHeight - 1 - margin));
                            destPoints = new PointD[]{targetPoints.get(0), targetPoints.get(1),
                                    targetPoints.get(2), targetPoints.get(3)};
                            Mat destMat = new PointMat(destPoints);
                            Mat transform = Imgproc.getPerspectiveTransform(sourceMat, destMat);
                            Mat warped = new Mat(frameHeight - margin, warpWidth, MatType.RGBA);
                            Imgproc.warpPerspective(roiFrame, warped, transform,
                                    new Size(warpWidth, frameHeight - margin));
                            sourceMat.release();
                            destMat.release();
                            transform.release();
                            // The warped sheet is resized to a fixed size, so every later region
                            // is measured on the same sheet size whatever the camera resolution,
                            // then stretched to the full 0 to 255 range.
                            Imgproc.resize(warped, warped, new Size(1054.552, 705.89));
                            Core.normalize(warped, warped, 0.0, 255.0, Core.NORM_MINMAX);
                            Imgproc.cvtColor(warped, grayMat, 6);
                            warpedFrame.release();
                            // warpedFrame keeps a colour copy for drawing and saving; in mode 1
                            // warped itself is kept until it has been saved.
                            warpedFrame = warped.clone();
                            if (mode != 1) warped.release();
                            // Block size and offset for the sheet threshold come from imageUtil
                            // and scale with sizeScale.
                            Imgproc.GaussianBlur(grayMat, blurMat, new Size(9.0, 9.0), 10.0);
                            Imgproc.adaptiveThreshold(blurMat, binaryMat, 255.0, 0, 0,
                                    imageUtil.getBlockSize(sizeScale), imageUtil.getThresholdC(sizeScale));
                            answerMats = new Mat[5];

                            if (mode == 1) {
                                warningText = "";
                                // In mode 1 an unreadable code does not abandon the sheet:
                                // readCode adds to warningText, which later goes to ReviewMade.
                                Log.e("Loi_MaDe", testCode = readCode(binaryMat));
                                if (retryFlag == 1) {
                                    retryFlag = 0;
                                    warped.release();
                                    break processSheet;
                                }
                                // Saved under a MaDe folder named after the code, before
                                // recognizeCells reads the answers.
                                imageUtil.saveImage("MaDe" + testCode, "cloneOG", warped);
                                warped.release();
                                recognizeCells(binaryMat, answerMats);
                            }

                            if (mode == 2) {
                                // doc so bao danh (6 chu so)
                                char[] studentCode = new char[6];
                                for (byte n = 0; n < 6; n++) {
                                    studentCode[n] = '-';
                                }
                                double halfHeight = binaryMat.rows() / 2;
                                double fifthWidth = binaryMat.cols() / 5;
                                PointD codeStart = new PointD(fifthWidth * 4.0, 0.0);
                                PointD codeEnd = new PointD(fifthWidth * 5.0, halfHeight);
                                RectI codeRect = new RectI(codeStart, codeEnd);
                                Mat codeMat = binaryMat.submat(codeRect);
                                // Bubble size is proportional to the code area's width; gapInCell
                                // turns it into the horizontal and vertical offsets.
                                double bubbleSize = codeMat.cols() * 14 / 105.45519999999999;
                                double codeCols = codeMat.cols();
                                double codeXGap = StringUtils.gapInCell(bubbleSize, 4.0, codeCols, codeCols, codeCols, codeCols, 2.0);
                                double codeRows = codeMat.rows();
                                double codeYGap = StringUtils.gapInCell(bubbleSize, 10.0, codeRows, codeRows, codeRows, codeRows, 2.0);
                                // readCodeDigit is called once for each digit value 0 to 9,
                                // filling studentCode in place.
                                for (byte digit = 0; digit < 10; digit++) {
                                    double top = codeRect.y;
                                    double rowPos = StringUtils.offsetBy(top, top, top, top, codeYGap);
                                    double left = codeRect.x;
                                    double colPos = StringUtils.offsetBy(left, left, left, left, codeXGap) - 2.0 * bubbleSize;
                                    digitReader.readCodeDigit(new PointD(rowPos, colPos), 6, bubbleSize, binaryMat,
                                            studentCode, digit, warpedFrame);
                                }
                                String code;
                                // An unreadable number opens activity_loi_SBD and abandons the
                                // sheet; otherwise the six characters are joined.
                                if (!imageUtil.isCodeValid(studentCode, (byte) 6)) {
                                    retryFlag = 1;
                                    startActivity(new Intent(this, activity_loi_SBD.class));
                                    code = "";
                                } else {
                                    code = "" + studentCode[0] + studentCode[1] + studentCode[2]
                                            + studentCode[3] + studentCode[4] + studentCode[5];
                                }
                                studentId = code;
                                if (retryFlag == 1) {
                                    retryFlag = 0;
                                    break processSheet;
                                }
                                // In mode 2 an unreadable test code makes readCode open its own
                                // error screen and set retryFlag.
                                testCode = readCode(binaryMat);
                                if (retryFlag == 1) {
                                    retryFlag = 0;
                                    break processSheet;
                                }
                                // Saves the warped sheet under the student's folder and under a
                                // shared HSloi folder.
                                imageUtil.saveImage("HS" + studentId, "cloneOG", warpedFrame);
                                imageUtil.saveImage("HSloi", "cloneOG", warpedFrame);

                                // vung ten hoc sinh
                                double sheetHalfHeight = warpedFrame.rows() / 2;
                                double sheetFifthWidth = warpedFrame.cols() / 5;
                                // Name strip near the top left of the sheet, x from width/11.5 to
                                // 2/5 of the width and y from height/80 to width/15; saved as the
                                // Name image whose path goes into the result record.
                                PointD nameStart = new PointD(sheetFifthWidth / 2.3, sheetHalfHeight / 40.0);
                                PointD nameEnd = new PointD(2.0 * sheetFifthWidth, sheetFifthWidth / 3.0);
                                RectI nameRect = new RectI(nameStart, nameEnd);
                                Mat nameMat = warpedFrame.submat(nameRect);
                                imageUtil.saveImage("HS" + studentId, "Name HS" + studentId, nameMat);

                                // Finds the answer key for testCode; if several items share the
                                // code, the last one wins.
                                boolean keyFound = false;
                                for (int n = 0; n < students.size(); n++) {
                                    if (students.get(n).examCode.equals(testCode)) {
                                        studentName = students.get(n).answerKey;
                                        keyFound = true;
                                    }
                                }
                                // Without a key the sheet cannot be graded, so ScanErrorTask runs
                                // on the UI thread and the sheet is abandoned.
                                if (!keyFound) {
                                    retryFlag = 1;
                                    runOnUiThread(new ScanErrorTask(this));
                                } else {
                                    recognizeCells(binaryMat, answerMats);
                                }
                            }

                            // Scoring and storing happen only if no step above set retryFlag.
                            if (retryFlag != 1) {
                                if (mode == 2) {
                                    // Points per question, e.g. maxScore 10 with 40 questions
                                    // gives 0.25; it is combined with the correct count held in
                                    // totalScore.
                                    double pointPerQuestion = maxScore / questionCount;
                                    double correctCount = totalScore;
                                    double percent = StringUtils.percentScore(correctCount, pointPerQuestion, correctCount,
                                            pointPerQuestion, correctCount, pointPerQuestion, 100.0);
                                    double rounded = StringUtils.roundScore(percent, percent, percent, 100.0);
                                    score = rounded;
                                    StringUtils.logText(new StringBuilder().append(pointPerQuestion).append(" :  ").append(rounded),
                                            "", "CauDung");
                                    Mat sheet = warpedFrame;
                                    double textY = StringUtils.textRowOf(sheet, 13, 30);
                                    double max = maxScore;
                                    double scaledScore = StringUtils.scaleScore(max, max, max, rounded, max, 10.0);
                                    // When scaledScore differs from max, the rounded score is
                                    // drawn with a decimal only if it has a fractional tenth (7.5
                                    // prints "7.5", 8.0 prints "8"); otherwise maxScore is drawn,
                                    // its format also chosen by rounded's fraction.
                                    if (scaledScore != max) {
                                        if (rounded * 10.0 % 10.0 != 0.0) {
                                            String text = rounded + "";
                                            StringUtils.putText(sheet, text, sheet.cols() / 34, textY, 0, 2.3,
                                                    redColor.values[0], redColor.values[1], redColor.values[2],
                                                    redColor.values[3], 5);
                                        } else {
                                            String text = (int) rounded + "";
                                            StringUtils.putText(sheet, text, sheet.cols() / 34, textY, 0, 2.3,
                                                    redColor.values[0], redColor.values[1], redColor.values[2],
                                                    redColor.values[3], 5);
                                        }
                                    } else if (rounded * 10.0 % 10.0 != 0.0) {
                                        String text = maxScore + "";
                                        StringUtils.putText(sheet, text, sheet.cols() / 34, textY, 0, 2.3,
                                                redColor.values[0], redColor.values[1], redColor.values[2],
                                                redColor.values[3], 5);
                                    } else {
                                        String text = (int) maxScore + "";
                                        StringUtils.putText(sheet, text, sheet.cols() / 34, textY, 0, 2.3,
                                                redColor.values[0], redColor.values[1], redColor.values[2],
                                                redColor.values[3], 5);
                                    }

                                    // xep loai theo diem
                                    if (scaledScore == maxScore) {
                                        String grade = getResources().getString(R.string.grade_excellent);
                                        StringUtils.putText(sheet, grade, sheet.cols() / 5, textY, 7, 2.5,
                                                redColor.values[0], redColor.values[1], redColor.values[2],
                                                redColor.values[3], 4);
                                    }
                                    if (scaledScore >= StringUtils.fractionOf(max, max, max, max, 0.8) && scaledScore < max) {
                                        String grade = getResources().getString(R.string.grade_good);
                                        StringUtils.putText(sheet, grade, sheet.cols() / 5, textY, 7, 2.5,
                                                redColor.values[0], redColor.values[1], redColor.values[2],
                                                redColor.values[3], 4);
                                    }
                                    if (scaledScore < StringUtils.fractionOf(max, max, max, 0.8, max)
                                            && scaledScore >= StringUtils.fractionOf(max, max, max, max, 0.65)) {
                                        String grade = getResources().getString(R.string.grade_fair);
                                        StringUtils.putText(sheet, grade, sheet.cols() / 5, textY, 7, 2.5,
                                                redColor.values[0], redColor.values[1], redColor.values[2],
                                                redColor.values[3], 4);
                                    }
                                    if (scaledScore < StringUtils.fractionOf(max, max, max, 0.65, max)
                                            && scaledScore >= StringUtils.fractionOf(max, max, max, max, 0.5)) {
                                        String grade = getResources().getString(R.string.grade_average);
                                        StringUtils.putText(sheet, grade, sheet.cols() / 5, textY, 7, 2.5,
                                                redColor.values[0], redColor.values[1], redColor.values[2],
                                                redColor.values[3], 4);
                                    }
                                    if (scaledScore < StringUtils.fractionOf(max, max, max, 0.5, max)
                                            && scaledScore >= StringUtils.fractionOf(max, max, max, max, 0.3)) {
                                        String grade = getResources().getString(R.string.grade_below_average);
                                        StringUtils.putText(sheet, grade, sheet.cols() / 5, textY, 7, 2.5,
                                                redColor.values[0], redColor.values[1], redColor.values[2],
                                                redColor.values[3], 4);
                                    }
                                    if (scaledScore < StringUtils.fractionOf(max, max, max, max, 0.3)) {
                                        String grade = getResources().getString(R.string.grade_weak);
                                        StringUtils.putText(sheet, grade, sheet.cols() / 5, textY, 7, 2.5,
                                                redColor.values[0], redColor.values[1], redColor.values[2],
                                                redColor.values[3], 4);
                                    }
                                    // totalScore is static and cleared here so the next sheet
                                    // starts from zero.
                                    totalScore = 0;

                                    // Paths stored in the record point to the Name and clone--
                                    // images under the class and student folders.
                                    StringBuilder nameBuilder = new StringBuilder();
                                    StringUtils.appendStorageRoot(nameBuilder, "/.hinhcuatao/contest");
                                    String namePath = nameBuilder.append(classId).append("/HS").append(studentId)
                                            .append("/Name HS").append(studentId).append(".jpeg").toString();
                                    StringBuilder cloneBuilder = new StringBuilder();
                                    StringUtils.appendStorageRoot(cloneBuilder, "/.hinhcuatao/contest");
                                    String clonePath = cloneBuilder.append(classId).append("/HS").append(studentId)
                                            .append("/clone--.jpeg").toString();
                                    String currentId = studentId;
                                    // An existing record for this student in the class is updated,
                                    // the first match being used; otherwise a new one is inserted
                                    // with the id after getLastId.
                                    ArrayList<ResultRecord> records = database.getResults(classId);
                                    boolean isNew = true;
                                    for (int r = 0; r < records.size(); r++) {
                                        if (records.get(r).studentId.equals(currentId)) {
                                            recordId = records.get(r).id;
                                            isNew = false;
                                            break;
                                        }
                                    }
                                    if (isNew) {
                                        records.clear();
                                        database.insertResult(database.getLastId() + 1, score + "", studentId,
                                                testCode + "", answerString, clonePath, namePath, classId,
                                                settings.getContestName(), subjectId);
                                    } else {
                                        database.updateResult(recordId, score + "", studentId, testCode + "",
                                                answerString, clonePath, namePath, classId,
                                                settings.getContestName(), subjectId);
                                    }
                                    // Feedback after a stored result; UiUpdateTask then runs on
                                    // the UI thread with the name image path.
                                    if (vibrationSetting.isEnabled()) {
                                        ((Vibrator) getApplicationContext().getSystemService("vibrator")).vibrate(500L);
                                    }
                                    if (soundSetting.isEnabled()) {
                                        beepPlayer.start();
                                    }
                                    runOnUiThread(new UiUpdateTask(this, namePath));
                                }
                                // Opens ReviewMade once, passing the code, the saved image path,
                                // the read answer string as "key" and any problem text as "loi".
                                if (mode == 1 && !reviewOpened) {
                                    reviewOpened = true;
                                    Intent intent = new Intent(this, ReviewMade.class);
                                    intent.putExtra("made", testCode);
                                    StringBuilder pathBuilder = new StringBuilder();
                                    StringUtils.appendStorageRoot(pathBuilder, "/.hinhcuatao/contest");
                                    pathBuilder.append(classId).append("/MaDe").append(testCode).append("/")
                                            .append(testCode).append("--.jpeg");
                                    intent.putExtra("path", pathBuilder.toString());
                                    intent.putExtra("key", studentName);
                                    // Both texts use the same "loi" extra, so when both are set,
                                    // they are joined, errorText first.
                                    if (errorText.length() != 0) {
                                        intent.putExtra("loi", errorText);
                                    }
                                    if (warningText.length() != 0) {
                                        intent.putExtra("loi", errorText + warningText);
                                    }
                                    // Saves the sheet with the same folder and file name pieces
                                    // used to build the path in the intent, before ReviewMade
                                    // starts.
                                    imageUtil.saveImage("MaDe" + testCode, testCode + "--", warpedFrame);
                                    startActivity(intent);
                                }
                                // saved true lets the scan go on to the final saves; when
                                // retryFlag is set it is cleared instead, so a later frame tries
                                // again.
                                saved = true;
                            } else {
                                retryFlag = 0;
                            }
                        }

                        // On an abandoned sheet the remaining contours are released and the scan
                        // of this region stops.
                        if (!saved) {
                            releaseContours(binaryMarkerCandidates);
                            break;
                        }
                        if (mode == 2) {
                            // Uses the same folder and file name pieces as clonePath.
                            imageUtil.saveImage("HS" + studentId, "clone--", warpedFrame);
                        }
                        // sheet handled, skip the remaining contours
                        j = binaryMarkerCandidates.size();
                        continue;
                    }
                }

                ((Mat) binaryMarkerCandidates.remove(j)).release();
            }

            // Releases whatever contours remain when the loop ends early.
            releaseContours(binaryMarkerCandidates);
        }

        // Marker lists restart empty on each frame, matching markedCount being reset at the start.
        markerCenters.clear();
        targetPoints.clear();

        // Releases the corner submats and the hierarchy created this frame.
        for (int i = 0; i < 4; i++) {
            markerFinded[i] = 0;
            cellFrames[i].release();
        }
        tempMat.release();

        // The frame, with any marker outlines drawn through roiFrame, is what the preview shows.
        return frame;
    }

    ////////////////// BUSINESS HELPER METHOD ////////////////////////

    private static void releaseContours(List<?> contours) {
        // Releases every contour Mat, then empties the list, so a second call does nothing.
        for (Object contour : contours) {
            ((Mat) contour).release();
        }
        contours.clear();
    }

    /**
     * Reads answers column by column from the lower half of the thresholded sheet, ten questions
     * per column. Mode 1 builds the answer key and lists non A to E positions in errorText; mode 2
     * also grades each answer against studentName and adds to totalScore. readAnswer must return
     * one character per question, since charAt uses the question index.
     */
    public void recognizeCells(Mat thresholdedMat, Mat[] output_cells) {

        /// Cham diem bai thi
        errorText = "";
        double width = thresholdedMat.cols();
        double halfHeight = thresholdedMat.rows() / 2;
        RectI[] cellRect = new RectI[5];
        int pageMaxQuestions = 10;
        // Ceiling of questionCount/10: 30 gives 3 columns, 31 gives 4, and 25 gives 3 read as 10,
        // 10 and 5.
        int soPages = (questionCount % pageMaxQuestions) == 0 ? questionCount / pageMaxQuestions : questionCount / pageMaxQuestions + 1;
        answerString = "";
        for (int k = 0; k < soPages; k++) {

            // Column k spans from k*columnWidth to (k+1)*columnWidth across and from half height
            // to the bottom.
            double columnWidth = StringUtils.partWidth(width, width, 5.0, k);
            PointD point = new PointD(k * columnWidth, halfHeight);
            PointD pointSecond = new PointD((k + 1) * columnWidth, thresholdedMat.rows());
            cellRect[k] = new RectI(point, pointSecond);

            output_cells[k] = new Mat(cellRect[k].width, cellRect[k].height, MatType.RGBA);
            output_cells[k] = thresholdedMat.submat(cellRect[k]);

            // find preferred number element size
            double size = 14.0 * output_cells[k].cols();
            size = size / 105.45519999999999;
            double cols = output_cells[k].cols();
            // Bubble size grows with the column width; gapOf turns it into the xGap and yGap added
            // to the column origin for every reading.
            double xGap = StringUtils.gapOf(size, 4.0, cols, cols, 2.0);
            double rows = output_cells[k].rows();
            double yGap = StringUtils.gapOf(size, 10.0, rows, rows, 2.0);

            if (mode == 1) {
                for (int i = 0; i < 10; i++) {
                    // Only questions below questionCount are read, so the last column can be
                    // partial.
                    if ((k * 10 + i) < questionCount)
                        answerString += digitReader.readAnswer(new PointD(cellRect[k].y + yGap, cellRect[k].x + xGap), 4, size, thresholdedMat, i, warpedFrame);
                }

                for (int i = 0; i < 10; i++) {
                    int check = k * 10 + i;
                    // Any character other than A to E adds that question's position to errorText
                    // through appendPosition.
                    if (check < questionCount)
                        if (answerString.charAt(check) != 'A' && answerString.charAt(check) != 'B' && answerString.charAt(check) != 'C' && answerString.charAt(check) != 'D' && answerString.charAt(check) != 'E')
                            errorText = StringUtils.appendPosition(new StringBuilder(), errorText, check, 1, ", ");
                }
                // In mode 1 the read answers become the key passed to ReviewMade as "key".
                studentName = answerString;
            }


            if (mode == 2) {
                /// mode 2, cham diem

                for (int i = 0; i < 10; i++) {
                    int check = k * 10 + i;
                    if (check < questionCount) {
                        answerString += digitReader.readAnswer(new PointD(cellRect[k].y + yGap, cellRect[k].x + xGap), 4, size, thresholdedMat, i, warpedFrame);
                        // gradeAnswer gets the key character and the read character at the same
                        // index; studentName must be at least questionCount long or charAt throws.
                        totalScore += digitReader.gradeAnswer(new PointD(cellRect[k].y + yGap, cellRect[k].x + xGap), 4, size, i, warpedFrame, studentName.charAt(check), answerString.charAt(check));
                    }
                }

            }


        }
    }

    /**
     * Reads the three-character test code from the fourth fifth of the sheet's columns in its top
     * half. When the code is invalid, mode 2 sets retryFlag, opens activity_loi_nhap_made and
     * returns an empty string, while mode 1 adds to warningText and returns the characters read.
     */
    public String readCode(Mat thresholdedMat) {
        char exam_code[] = {'-', '-', '-'};
        double yGap = thresholdedMat.rows() / 2;
        double xGap = thresholdedMat.cols() / 5;
        PointD startPoint = new PointD(3.0 * xGap, 0.0);
        PointD endPoint = new PointD(xGap * 4.0, yGap);

        //manual recognize
        RectI cellRect = new RectI(startPoint, endPoint);
        // The crop uses the binaryMat field while the digit reads use the parameter; both callers
        // pass binaryMat, so they measure the same image.
        Mat outLine = binaryMat.submat(cellRect);

        double size = 14.0 * outLine.cols();
        size = size / 105.45519999999999;
        double cols = outLine.cols();
        double xGap2 = StringUtils.gapOf(size, 4.0, cols, cols, 2.0);
        double rows = outLine.rows();
        double yGap2 = StringUtils.gapOf(size, 10.0, rows, rows, 2.0);

        // readCodeDigit runs once for each digit value 0 to 9, filling exam_code in place.
        for (int i = 0; i < 10; i++) {
            digitReader.readCodeDigit(new PointD(cellRect.y + yGap2, cellRect.x + xGap2), 3, size, thresholdedMat, exam_code, (byte) i, warpedFrame);
        }

        if (!imageUtil.isCodeValid(exam_code, (byte) 3)) {
            if (mode == 2) {
                retryFlag = 1;
                Intent intent = new Intent(this, activity_loi_nhap_made.class);
                startActivity(intent);
                return "";

            } else {
                warningText = warningText + "Mã Đề";
            }

        }

        // Joins the three characters; an unread position stays '-', e.g. "1-3".
        String m = "";
        m += exam_code[0] + "";
        m += exam_code[1] + "";
        m += exam_code[2] + "";
        return m;
    }

}
