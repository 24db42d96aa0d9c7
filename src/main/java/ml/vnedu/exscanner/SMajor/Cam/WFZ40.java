/*
 * Camera activity that finds four square corner markers in each preview frame, straightens the
 * sheet between them with a perspective warp and reads its filled bubbles. Control runs from
 * onResume, which loads OpenCV and enables the view, to onCameraViewStarted, which sets the
 * geometry and buffers, and then to onCameraFrame for every frame. onCameraFrame calls
 * readExamCode and gradeAnswers on the thresholded sheet. In mode 1 the exam code and answers read
 * are passed to ReviewMade. In mode 2 a student number and exam code are read, the code's answer
 * string is looked up among the loaded contest items, and the sheet is scored, annotated and
 * stored in ScoreStore. Methods pass data through shared fields: the Mats, correctCount, baoLoi,
 * answers and nameHS.
 */
package ml.vnedu.exscanner.SMajor.Cam;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import org.opencv.core.Size;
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
import org.opencv.imgproc.Imgproc;

import unnamed.AnswerSheetScanner;
import unnamed.CameraTaskRunnable;
import unnamed.ContestItem;
import unnamed.ExamCodeWarningListener;
import unnamed.ImageStore;
import unnamed.LastPictureUpdater;
import unnamed.Outlined;
import unnamed.PointD;
import unnamed.QuizPrefs;
import unnamed.ResultRecord;
import unnamed.RungSettings;
import unnamed.ScoreStore;
import unnamed.SoundSetting;
import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.OpenCVLoader;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.CvType;

/**
 * As the camera listener, its onCameraViewStarted, onCameraFrame and onCameraViewStopped are
 * driven by cameraView once enableView has run.
 */
public class WFZ40 extends AppCompatActivity implements CameraBridgeViewBase.CvCameraViewListener2 {
    /**
     * Static, so shared by every instance, and only ever lowered: a marker whose smaller side is
     * below it sets it to half that side, so a 12 by 8 marker turns 9 into 4.
     */
    public static int minMarkerSize = 9;
    /**
     * Static sum of correct answers that gradeAnswers adds to in mode 2; it is reset in
     * onCameraViewStarted and after each result is saved, so it must be zero before a sheet is
     * graded.
     */
    public static int correctCount;
    /**
     * Views into binary, one per column of ten questions, filled by gradeAnswers.
     */
    public Mat[] answerColumns;
    /**
     * 1 or 2, taken from the "Mode" extra and 2 when the extra is missing; it picks which sheet
     * fields are read and what happens afterwards.
     */
    public int mode;
    public int numberQuest;
    public double score;
    public String studentNumber;
    public String maDe;
    /**
     * Holds an answer string, not a name: in mode 2 the answerKey of the contest item whose code
     * equals maDe, in mode 1 the answers just read; gradeAnswers in mode 2 takes each key
     * character from it.
     */
    public String nameHS;
    /**
     * One character per question, rebuilt from empty by every gradeAnswers call.
     */
    public String answers;
    public QuizPrefs cfg;
    public int heso;
    public int maThi;
    public float mark;
    public AnswerSheetScanner scanner;
    public TextView statusView;
    public TextView detailView;
    public TextView titleView;
    public ImageView lastPicture;
    public ScoreStore scoreStore;
    public MediaPlayer startSound;
    public RungSettings rungSettings;
    public SoundSetting soundSetting;
    public float inverseRatio;
    /**
     * Destination corners for the warp; cleared at the end of every frame, so the sheet step
     * starts with it empty and can read indexes 0 to 3.
     */
    public ArrayList<Point> targetPoints;
    public Point[] dstCorners;
    /**
     * Marker centres in roi coordinates, after orderCorners has put them in the order matching
     * dstCorners.
     */
    public PointD[] srcCorners;
    /**
     * Replaced by the camera's rgba Mat on every frame, so the buffer made in onCameraViewStarted
     * is only a starting value.
     */
    public Mat frame;
    /**
     * Band of frame from offsetY to offsetY plus roiHeight across the full width; as a submat it
     * shares frame's pixels, so marker boxes drawn on it appear in the returned preview.
     */
    public Mat roi;
    public View rectPreview;
    public CameraBridgeViewBase cameraView;
    public int frameWidth;
    public int roiHeight;
    /**
     * Square search windows at the roi corners, in the order top-left, top-right, bottom-left,
     * bottom-right; the same index is used for found and sau.
     */
    public Rect[] cornerRects;
    public int cornerSize;
    public int roiWidth;
    /**
     * Per-frame corner windows; converting each to one channel gives it a buffer of its own, so
     * the thresholding does not touch roi's colour pixels.
     */
    public Mat[] sau;
    public Mat hierarchy;
    /**
     * Number of corner windows that yielded a marker in the current frame, reset at the start of
     * each frame.
     */
    public int markerCount;
    public ImageStore imageStore;
    public ArrayList<PointD> markerCenters;
    /**
     * Colour straightened sheet, owned outright after cloning; score text is drawn on it and it is
     * saved to storage.
     */
    public Mat warped;
    public Mat gray;
    public Mat blurred;
    /**
     * Thresholded straightened sheet that readExamCode and gradeAnswers read bubbles from.
     */
    public Mat binary;
    public int offsetY = 0;
    /**
     * Contest items for maThi; if loading fails it stays empty, and then no exam code is ever
     * matched in mode 2.
     */
    public List<ContestItem> students = new ArrayList<>();
    /**
     * Set to 1 when the current sheet is rejected; every path that checks it sets it back to 0, so
     * the next frame starts clean.
     */
    public int baoLoi = 0;
    public Scalar markerColor = new Scalar(0.0, 255.0, 0.0, 1.0);
    public Scalar textColor = new Scalar(255.0, 26.0, 26.0, 1.0);
    /**
     * Id of an existing result row with the same student number; only meaningful when the save
     * step finds such a row.
     */
    public int resultId = -1;
    /**
     * Filled by gradeAnswers in mode 1 with positions whose mark is not A to E; sent to ReviewMade
     * under "loi".
     */
    public String answerError = "";
    public String codeError = "";
    /**
     * Volatile because onResume writes it on the UI thread while the frame callback reads and sets
     * it on the camera thread; it lets one ReviewMade open per resume.
     */
    private volatile boolean reviewOpened;
    /**
     * Also called directly by onResume with status 0 when OpenCV is already loaded in-process.
     */
    public BaseLoaderCallback startCallback = new BaseLoaderCallback(this) {
        @Override
        public void onManagerConnected(int status) {
            // Status 0 calls cameraView.enableView(); any other status goes to BaseLoaderCallback's own handling.
            if (status != 0) {
                super.onManagerConnected(status);
            } else {
                WFZ40.this.cameraView.enableView();
            }
        }
    };

    @Override
    public void onCameraViewStarted(int width, int height) {
        // Derives the region and buffers from the preview size; roiHeight is width times height
        // over width, so it equals height apart from float truncation, and for 1280 by 720 the
        // ratio is 0.5625, roiHeight 720 and offsetY 0.
        float widthF = width;
        float heightF = height;
        // The static aspect ratio is set before the preview view is built.
        RectPreview.aspectRatio = widthF / heightF;
        this.rectPreview = new RectPreview(getApplicationContext(), null);
        this.rectPreview.findViewById(R.id.container);
        this.rectPreview.setVisibility(0);
        this.frameWidth = width;
        this.inverseRatio = heightF / widthF;
        this.roiHeight = (int) (width * this.inverseRatio);
        this.offsetY = (height - this.roiHeight) / 2;
        // Example for 1080 rows: cornerSize is 270 and roiWidth is 1215. The right corner windows
        // then span x 1215 to 1485 (or end at the frame edge if it is narrower), and the bottom
        // ones start at y 810.
        this.cornerSize = this.roiHeight / 4;
        this.roiWidth = this.roiHeight * 9 / 8;
        this.cornerRects = new Rect[4];
        this.cornerRects[0] = new Rect(0, 0, this.cornerSize, this.cornerSize);
        this.cornerRects[1] = new Rect(Math.min(this.roiWidth, this.frameWidth - this.cornerSize), 0, this.cornerSize, this.cornerSize);
        this.cornerRects[2] = new Rect(0, this.roiHeight - this.cornerSize, this.cornerSize, this.cornerSize);
        this.cornerRects[3] = new Rect(Math.min(this.roiWidth, this.frameWidth - this.cornerSize), this.roiHeight - this.cornerSize, this.cornerSize, this.cornerSize);
        // These sizes are only starting values: frame and warped are replaced per frame, and
        // OpenCV reallocates gray, blurred and binary when the resized sheet is written into them.
        this.frame = new Mat(height, width, CvType.CV_8UC4);
        this.warped = new Mat(height - this.cornerSize, this.roiWidth, CvType.CV_8UC4);
        this.gray = new Mat(height - this.cornerSize, this.roiWidth, CvType.CV_8UC1);
        this.binary = new Mat(height - this.cornerSize, this.roiWidth, CvType.CV_8UC1);
        this.blurred = new Mat(height - this.cornerSize, this.roiWidth, CvType.CV_8UC1);
        this.markerCenters = new ArrayList<>();
        this.targetPoints = new ArrayList<>();
        // Clears the static tally so a count left by a previous session does not leak into the
        // first sheet.
        correctCount = 0;
    }

    @Override
    public void finish() {
        // Every exit, including back press and a missing mode, reports RESULT_OK to the caller.
        setResult(-1);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Reads the quiz settings once: question count, contest id in maThi, maximum score and
        // heso; frame processing uses these values unchanged afterwards.
        super.onCreate(bundle);
        setContentView(R.layout.exscanner_activity_camera);
        getWindow().setFlags(1024, 1024);
        getWindow().addFlags(128);
        this.cameraView = (CameraBridgeViewBase) findViewById(R.id.main_surface);
        this.cameraView.setVisibility(0);
        this.cameraView.setCvCameraViewListener(this);
        this.cameraView.setMaxFrameSize(1920, 1080);
        this.cameraView.setVisibility(0);
        this.cameraView.setCvCameraViewListener(this);
        this.titleView = (TextView) findViewById(R.id.result_title);
        this.detailView = (TextView) findViewById(R.id.result_subtitle);
        this.statusView = (TextView) findViewById(R.id.result_message);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar2);
        this.lastPicture = (ImageView) findViewById(R.id.last_picture);
        this.imageStore = new ImageStore();
        this.scanner = new AnswerSheetScanner();
        this.cfg = new QuizPrefs(this);
        this.numberQuest = this.cfg.getSocau();
        this.maThi = this.cfg.getId();
        this.mark = this.cfg.getMaxScore();
        this.heso = this.cfg.getHeso();
        try {
            // Reuses the ScoreStore kept statically on LopActivity; a null value or any exception
            // leads to a new ScoreStore for this activity.
            this.scoreStore = LopActivity.childDatabase;
            if (this.scoreStore == null) {
                this.scoreStore = new ScoreStore(this);
            }
        } catch (Exception e) {
            this.scoreStore = new ScoreStore(this);
        }
        getSharedPreferences("SETTING_TOCDO", 0).edit();
        this.nameHS = new String();
        try {
            this.students = LopActivity.detailDatabase.getContestItems(this.maThi);
        } catch (Exception e) {
            Toast.makeText(this, R.string.error_no_list, 1).show();
        }
        this.rungSettings = new RungSettings(this);
        this.soundSetting = new SoundSetting(this);
        this.startSound = MediaPlayer.create(this, R.raw.startsound);
        Intent intent = getIntent();
        // Mode falls back to 2; without the extra a toast is shown and the activity finishes, but
        // finish does not return early, so the lines below still run.
        this.mode = 2;
        if (intent.hasExtra("Mode")) {
            this.mode = intent.getIntExtra("Mode", 1);
        } else {
            Toast.makeText(this, "L\u1ed7i Ch\u1ebf \u0110\u1ed9 Camera", 0).show();
            onBackPressed();
        }
        if (this.mode == 1) {
            ((LinearLayout) findViewById(R.id.summtray)).setVisibility(4);
        }
    }

    @Override
    public void onDestroy() {
        // Stops the camera and frees the MediaPlayer; cameraView is read into a local and
        // null-checked first.
        super.onDestroy();
        CameraBridgeViewBase cameraView = this.cameraView;
        if (cameraView != null) {
            cameraView.disableView();
        }
        if (this.startSound != null) {
            this.startSound.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping the view here halts frame delivery while paused; onResume enables it again
        // through startCallback.
        if (this.cameraView != null) {
            this.cameraView.disableView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the flag lets mode 1 open ReviewMade again for the next sheet after returning
        // to this screen.
        this.reviewOpened = false;
        if (OpenCVLoader.initDebug()) {
            Log.i("MainActivity", "Load");
            this.startCallback.onManagerConnected(0);
        } else {
            Log.i("MainActivity", "not load");
            OpenCVLoader.initAsync("3.4.9", this, this.startCallback);
        }
    }

    /**
     * Releases the native buffers. roi and hierarchy are first assigned in the frame callback, so
     * they are still null if no frame has been processed.
     */
    @Override
    public void onCameraViewStopped() {
        this.binary.release();
        this.frame.release();
        if (this.roi != null) {
            this.roi.release();
        }
        if (this.hierarchy != null) {
            this.hierarchy.release();
        }
        this.warped.release();
        this.gray.release();
        this.blurred.release();
    }

    // Looks for the four corner markers; once all are found on a bright enough frame,
    // the sheet is straightened, read and graded.
    @Override
    public Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame) {
        // Replaced by the new frame on each call and returned at the end, so boxes drawn on roi
        // show in the preview.
        this.frame = inputFrame.rgba();
        if (this.hierarchy == null) {
            this.hierarchy = new Mat();
        }
        this.roi = this.frame.submat(this.offsetY, this.roiHeight + this.offsetY, 0, this.frameWidth);
        // Recomputed from roiHeight, which is unchanged since onCameraViewStarted, so these match
        // the values the corner windows were built with.
        this.cornerSize = this.roiHeight / 4;
        this.roiWidth = this.roiHeight * 9 / 8;
        // The division is on ints before the float conversion: 1920 gives 1, 2559 still 1, and any
        // width under 1280 gives 0, which makes the threshold offset 5 times scale zero and passes
        // 0 to the ImageStore size helpers.
        float scale = this.frameWidth / 1280;
        this.sau = new Mat[4];
        // Each corner window is converted to grey, blurred and adaptively thresholded with a
        // 31-pixel block before contours are searched.
        for (int i = 0; i < 4; i++) {
            this.sau[i] = this.roi.submat(this.cornerRects[i]);
            Imgproc.cvtColor(this.sau[i], this.sau[i], 6);
            Imgproc.GaussianBlur(this.sau[i], this.sau[i], new Size(3.0, 3.0), 2.0);
            Imgproc.adaptiveThreshold(this.sau[i], this.sau[i], 255.0, 0, 0, 31, 5.0F * scale);
        }
        // found counts at most one marker per window, so markerCount reaches 4 only when all four
        // windows have one, which can first happen while window 3 is scanned.
        boolean[] found = new boolean[4];
        this.markerCount = 0;
        for (int i = 0; i < 4; i++) {
            ArrayList contours = new ArrayList<>();
            Imgproc.findContours(this.sau[i], contours, this.hierarchy, 3, 2, new Point(0.0, 0.0));
            Outlined.logListSize(contours, new StringBuilder(), " numberObject", "contours");
            int j = 0;
            while (j < contours.size()) {
                Rect bounds = Imgproc.boundingRect((Mat) contours.get(j));
                int area = (int) Imgproc.contourArea((Mat) contours.get(j));
                float aspect = (float) bounds.width / bounds.height;
                // Area of the contour minus the nonzero pixels inside its bounding box of the
                // thresholded window.
                double dark = area - Core.countNonZero(this.sau[i].submat(bounds));
                double total = area;
                // A marker must pass the ImageStore fill threshold and be near square: 40 by 44
                // gives 0.909 and passes, 40 by 48 gives 0.833 and fails.
                if (Outlined.quotient(dark, total, dark, total, dark, total) > this.imageStore.fillThreshold(scale)
                        && aspect > 0.85F && aspect < 1.15F) {
                    // Shifted by the window origin into roi coordinates, so with window 1 at x
                    // 1215 a contour at x 30 becomes x 1245.
                    Rect marker = new Rect(this.cornerRects[i].x + bounds.x, this.cornerRects[i].y + bounds.y,
                            bounds.width, bounds.height);
                    if (!found[i]) {
                        this.markerCount++;
                        Imgproc.rectangle(this.roi, new Point(marker.x, marker.y), new Point(marker.x + marker.width,
                                marker.y + marker.height), this.markerColor, 2);
                        this.markerCenters.add(this.imageStore.centerOf(marker));
                        if (Math.min(marker.width, marker.height) < minMarkerSize) {
                            minMarkerSize = Math.min(marker.width, marker.height) / 2;
                        }
                        found[i] = true;
                    }
                }
                Outlined.logInt(Outlined.builderOf("count: "), this.markerCount, "count");
                // Runs after every remaining contour of window 3 once all four markers are in; a
                // frame judged too dark repeats the conversion and brightness test for each later
                // contour, while a bright one ends the contour loop with break.
                if (this.markerCount == 4) {
                    Mat grayFrame = new Mat();
                    Mat converted = Outlined.toGrayMat(this.frame, grayFrame, 6);
                    grayFrame.convertTo(converted, CvType.CV_8UC1);
                    Mat colored = Outlined.toColorMat(grayFrame, converted, 0);
                    converted.convertTo(colored, CvType.CV_8UC1);
                    Bitmap bitmap = Bitmap.createBitmap(colored.cols(), colored.rows(), Bitmap.Config.ARGB_8888);
                    Utils.matToBitmap(colored, bitmap);
                    int height = bitmap.getHeight();
                    int pixelCount = bitmap.getWidth() * height;
                    int[] pixels = new int[pixelCount];
                    bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
                    int brightest = -16777216;
                    // Pixels are packed ARGB ints compared as signed values, and the loop keeps
                    // the largest over the whole frame.
                    for (int k = 0; k < pixelCount; k++) {
                        if (pixels[k] > brightest) {
                            brightest = pixels[k];
                        }
                    }
                    grayFrame.release();
                    converted.release();
                    colored.release();
                    // frames whose brightest pixel is too dark are skipped
                    if (brightest > -6118750) {
                        boolean stop = true;
                        // The label lets the error paths jump past the rest of the block with stop
                        // still true, which skips the clone-- save below.
                        sheet:
                        if (this.markerCenters.size() == 4) {
                            // The reordered centres must follow the same order as the destination
                            // points built next, or the warp would swap or mirror the sheet.
                            this.markerCenters = this.imageStore.orderCorners(this.markerCenters, this.frameWidth,
                                    this.roiHeight);
                            this.srcCorners = new PointD[]{this.markerCenters.get(0), this.markerCenters.get(1),
                                    this.markerCenters.get(2), this.markerCenters.get(3)};
                            Mat srcMat = new MatOfPoint2f(this.srcCorners);
                            // With roiHeight 1080 the destinations are (0,0), (1214,0), (0,809)
                            // and (1214,809), so the marker centres map to the edges of a roiWidth
                            // by roiHeight minus cornerSize image.
                            Outlined.addPoint(0.0, 0.0, this.targetPoints);
                            this.targetPoints.add(new Point(this.roiWidth - 1, 0.0));
                            this.targetPoints.add(new Point(0.0, this.roiHeight - 1 - this.cornerSize));
                            this.targetPoints.add(new Point(this.roiWidth - 1, this.roiHeight - 1 - this.cornerSize));
                            this.dstCorners = new Point[]{this.targetPoints.get(0), this.targetPoints.get(1),
                                    this.targetPoints.get(2), this.targetPoints.get(3)};
                            Mat dstMat = new MatOfPoint2f(this.dstCorners);
                            Mat transform = Imgproc.getPerspectiveTransform(srcMat,
                                    dstMat);
                            Mat straightened = new Mat(this.roiHeight - this.cornerSize, this.roiWidth, CvType.CV_8UC4);
                            Imgproc.warpPerspective(this.roi, straightened, transform,
                                    new Size(this.roiWidth, this.roiHeight - this.cornerSize));
                            transform.release();
                            srcMat.release();
                            dstMat.release();
                            // Resizing to a fixed size makes every later fraction, bubble size and
                            // text position independent of camera resolution.
                            Imgproc.resize(straightened, straightened, new Size(1054.552, 705.89));
                            Core.normalize(straightened, straightened, 0.0, 255.0, 32);
                            Imgproc.cvtColor(straightened, this.gray, 6);
                            // The old warped buffer is freed before taking a clone, so warped
                            // stays valid after straightened is released.
                            this.warped.release();
                            this.warped = straightened.clone();
                            Imgproc.GaussianBlur(this.gray, this.blurred, new Size(9.0, 9.0), 10.0);
                            Imgproc.adaptiveThreshold(this.blurred, this.binary, 255.0, 0, 0,
                                    this.imageStore.blockSize(scale), this.imageStore.thresholdOffset(scale));
                            this.imageStore.saveImage("li", "i", this.warped);
                            this.answerColumns = new Mat[4];
                            if (this.mode == 1) {
                                // readExamCode in mode 1 appends to codeError instead of setting
                                // baoLoi, so the sheet goes on to answer reading even with an
                                // unread code.
                                this.codeError = "";
                                this.maDe = readExamCode(this.binary);
                                Log.e("Loi_MaDe", this.maDe);
                                if (this.baoLoi == 1) {
                                    this.baoLoi = 0;
                                    straightened.release();
                                    break sheet;
                                }
                                Outlined.saveAs(Outlined.builderOf("MaDe"), this.maDe, this.imageStore, "cloneOG",
                                        straightened);
                                // In mode 1 this reads the answers, records unreadable positions
                                // in answerError and copies the answers into nameHS.
                                gradeAnswers(this.binary, this.answerColumns);
                            }
                            straightened.release();
                            if (this.mode == 2) {
                                // Digits start as '-', so a position left unread keeps '-' and
                                // isComplete can reject the number.
                                char[] digits = new char[4];
                                for (int k = 0; k < 4; k++) {
                                    digits[k] = '-';
                                }
                                // The student number area is the top half of the fourth quarter
                                // column; for a 1054 by 705 binary that is x 789 to 1052 and y 0
                                // to 352.
                                double halfRows = this.binary.rows() / 2;
                                double quarterCols = this.binary.cols() / 4;
                                Point topLeft = new Point(quarterCols * 3.0, 0.0);
                                Point bottomRight = new Point(quarterCols * 4.0, halfRows);
                                Rect numberArea = new Rect(topLeft, bottomRight);
                                Mat numberColumn = this.binary.submat(numberArea);
                                // The product is an int before the double division: a 263-pixel
                                // column gives 3682 / 131.819, about 27.9.
                                double bubbleSize = numberColumn.cols() * 14 / 131.819;
                                double cols = numberColumn.cols();
                                double marginX = Outlined.cellMargin(bubbleSize, 4.0, cols, cols, cols, cols, 2.0);
                                double rows = numberColumn.rows();
                                double marginY = Outlined.cellMargin(bubbleSize, 10.0, rows, rows, rows, rows, 2.0);
                                // Each of the ten digit rows is handed to readDigits with its
                                // index k, filling the four digit positions of the number.
                                for (int k = 0; k < 10; k++) {
                                    double top = numberArea.y;
                                    double y = Outlined.shifted(top, top, top, top, marginY);
                                    double left = numberArea.x;
                                    double x = Outlined.shifted(left, left, left, left, marginX);
                                    this.scanner.readDigits(new Point(y, x), 4, bubbleSize, this.binary, digits,
                                            (byte) k, this.warped);
                                }
                                String number;
                                // An incomplete number opens the student-number error screen and
                                // rejects the sheet through baoLoi.
                                if (!this.imageStore.isComplete(digits, (byte) 4)) {
                                    this.baoLoi = 1;
                                    startActivity(new Intent(this, activity_loi_SBD.class));
                                    number = "";
                                } else {
                                    number = Outlined.builderOf(Outlined.builderOf(Outlined.builderOf(
                                            Outlined.builderOf("").append(digits[0]).toString()).append(digits[1])
                                            .toString()).append(digits[2]).toString()).append(digits[3]).toString();
                                }
                                this.studentNumber = number;
                                if (this.baoLoi == 1) {
                                    this.baoLoi = 0;
                                    break sheet;
                                }
                                // The exam code is read only after a complete number; a failure
                                // there opens its own error screen and rejects the sheet.
                                this.maDe = readExamCode(this.binary);
                                if (this.baoLoi == 1) {
                                    this.baoLoi = 0;
                                    break sheet;
                                }
                                this.imageStore.saveImage(Outlined.builderOf("HS").append(this.studentNumber).toString(),
                                        "cloneOG", this.warped);
                                this.imageStore.saveImage("HSloi", "cloneOG", this.warped);
                                double sheetHalfRows = this.warped.rows() / 2;
                                double sheetQuarterCols = this.warped.cols() / 4;
                                // Crop of the name field on the colour sheet; for 1054 by 705 it
                                // runs from about (114.3, 8.8) to (526, 87.7).
                                Point nameTopLeft = new Point(sheetQuarterCols / 2.3, sheetHalfRows / 40.0);
                                Point nameBottomRight = new Point(2.0 * sheetQuarterCols, sheetQuarterCols / 3.0);
                                Rect nameArea = new Rect(nameTopLeft, nameBottomRight);
                                Mat nameImage = this.warped.submat(nameArea);
                                String folder = Outlined.builderOf("HS").append(this.studentNumber).toString();
                                Outlined.saveNameImage(Outlined.builderOf("Name HS"), this.studentNumber,
                                        this.imageStore, folder, nameImage);
                                boolean codeFound = false;
                                // The loop does not stop at a match, so when codes repeat the last
                                // matching contest item supplies the answer string.
                                for (int k = 0; k < this.students.size(); k++) {
                                    if (this.students.get(k).code.equals(this.maDe)) {
                                        this.nameHS = this.students.get(k).answerKey;
                                        codeFound = true;
                                    }
                                }
                                if (!codeFound) {
                                    // With no matching code the sheet is rejected: a UI-thread
                                    // task is posted, and the else branch below resets baoLoi, so
                                    // nothing is graded or stored.
                                    this.baoLoi = 1;
                                    runOnUiThread(new CameraTaskRunnable(this));
                                } else {
                                    gradeAnswers(this.binary, this.answerColumns);
                                }
                            }
                            if (this.baoLoi != 1) {
                                if (this.mode == 2) {
                                    // Mark per question as float over int, so 10 points over 40
                                    // questions gives 0.25.
                                    double ratio = this.mark / this.numberQuest;
                                    double correct = correctCount;
                                    double percent = Outlined.percentage(correct, ratio, correct, ratio, correct,
                                            ratio, 100.0);
                                    double rounded = Outlined.rounded(percent, percent, percent, 100.0);
                                    this.score = rounded;
                                    Outlined.logText(Outlined.builderOfPair(ratio, " :  ", rounded), "", "CauDung");
                                    Mat sheetImage = this.warped;
                                    double textY = Outlined.textBaseline(sheetImage, 13, 30);
                                    double maxMark = this.mark;
                                    double result = Outlined.scoreOf(maxMark, maxMark, maxMark, rounded, maxMark, 10.0);
                                    // Off the maximum, rounded is drawn, with decimals when it has
                                    // a fractional part (7.5 times 10 mod 10 is 5) and as an int
                                    // otherwise (8.0 gives 80 mod 10, so 0); at the maximum the
                                    // mark is drawn, but the decimal choice still follows rounded.
                                    if (result != maxMark) {
                                        if (rounded * 10.0 % 10.0 != 0.0) {
                                            String text = Outlined.textOf(rounded, "");
                                            Imgproc.putText(sheetImage, text, new Point(sheetImage.cols() / 34, textY),
                                                    0, 2.3, this.textColor, 5);
                                        } else {
                                            String text = Outlined.concatInt(new StringBuilder(), (int) rounded, "");
                                            Imgproc.putText(sheetImage, text, new Point(sheetImage.cols() / 34, textY),
                                                    0, 2.3, this.textColor, 5);
                                        }
                                    } else if (rounded * 10.0 % 10.0 != 0.0) {
                                        String text = Outlined.concatFloat(new StringBuilder(), this.mark, "");
                                        Imgproc.putText(sheetImage, text, new Point(sheetImage.cols() / 34, textY), 0,
                                                2.3, this.textColor, 5);
                                    } else {
                                        String text = Outlined.concatInt(new StringBuilder(), (int) this.mark, "");
                                        Imgproc.putText(sheetImage, text, new Point(sheetImage.cols() / 34, textY), 0,
                                                2.3, this.textColor, 5);
                                    }
                                    // grade label depending on the share of the maximum mark
                                    if (result == this.mark) {
                                        String string = getResources().getString(R.string.grade_excellent);
                                        Imgproc.putText(sheetImage, string, new Point(sheetImage.cols() / 5, textY), 7,
                                                2.5, this.textColor, 4);
                                    }
                                    double full = this.mark;
                                    if (result >= Outlined.product(full, full, full, full, 0.8) && result < full) {
                                        String string = getResources().getString(R.string.grade_good);
                                        Imgproc.putText(sheetImage, string, new Point(sheetImage.cols() / 5, textY), 7,
                                                2.5, this.textColor, 4);
                                    }
                                    if (result < Outlined.product(full, full, full, 0.8, full)
                                            && result >= Outlined.product(full, full, full, full, 0.65)) {
                                        String string = getResources().getString(R.string.grade_fair);
                                        Imgproc.putText(sheetImage, string, new Point(sheetImage.cols() / 5, textY), 7,
                                                2.5, this.textColor, 4);
                                    }
                                    if (result < Outlined.product(full, full, full, 0.65, full)
                                            && result >= Outlined.product(full, full, full, full, 0.5)) {
                                        String string = getResources().getString(R.string.grade_average);
                                        Imgproc.putText(sheetImage, string, new Point(sheetImage.cols() / 5, textY), 7,
                                                2.5, this.textColor, 4);
                                    }
                                    if (result < Outlined.product(full, full, full, 0.5, full)
                                            && result >= Outlined.product(full, full, full, full, 0.3)) {
                                        String string = getResources().getString(R.string.grade_below_average);
                                        Imgproc.putText(sheetImage, string, new Point(sheetImage.cols() / 5, textY), 7,
                                                2.5, this.textColor, 4);
                                    }
                                    if (result < Outlined.product(full, full, full, full, 0.3)) {
                                        String string = getResources().getString(R.string.grade_weak);
                                        Imgproc.putText(sheetImage, string, new Point(sheetImage.cols() / 5, textY), 7,
                                                2.5, this.textColor, 4);
                                    }
                                    // Cleared here, after it has been used for the score, so the
                                    // next sheet's tally starts from zero.
                                    correctCount = 0;
                                    StringBuilder builder = new StringBuilder();
                                    // Both stored paths are built from the storage root, the
                                    // contest id and the student number, matching the folders the
                                    // images were saved under.
                                    Outlined.appendStorageRoot(builder, "/.hinhcuatao/contest");
                                    String namePath = Outlined.concat(builder.append(this.maThi).append("/HS")
                                            .append(this.studentNumber).append("/Name HS"), this.studentNumber, ".jpeg");
                                    StringBuilder builder1 = new StringBuilder();
                                    Outlined.appendStorageRoot(builder1, "/.hinhcuatao/contest");
                                    String clonePath = Outlined.concat(builder1.append(this.maThi).append("/HS"),
                                            this.studentNumber, "/clone--.jpeg");
                                    String number = this.studentNumber;
                                    // Insert or update: an existing result with the same student
                                    // number in this contest is overwritten by its id, otherwise a
                                    // row is added with the next id.
                                    ArrayList<ResultRecord> records = this.scoreStore.getResults(this.maThi);
                                    boolean isNew = true;
                                    for (int k = 0; k < records.size(); k++) {
                                        if (records.get(k).studentNumber.equals(number)) {
                                            this.resultId = records.get(k).id;
                                            isNew = false;
                                            break;
                                        }
                                    }
                                    if (isNew) {
                                        records.clear();
                                        ScoreStore store = this.scoreStore;
                                        store.insertResult(store.getLastId() + 1,
                                                Outlined.concatDouble(new StringBuilder(), this.score, ""),
                                                this.studentNumber, Outlined.concat(new StringBuilder(), this.maDe, ""),
                                                this.answers, clonePath, namePath, this.maThi, this.cfg.getClassId(),
                                                this.heso);
                                    } else {
                                        this.scoreStore.updateResult(this.resultId,
                                                Outlined.concatDouble(new StringBuilder(), this.score, ""),
                                                this.studentNumber, Outlined.concat(new StringBuilder(), this.maDe, ""),
                                                this.answers, clonePath, namePath, this.maThi, this.cfg.getClassId(),
                                                this.heso);
                                    }
                                    if (this.rungSettings.isRungEnabled()) {
                                        ((Vibrator) getApplicationContext().getSystemService("vibrator"))
                                                .vibrate(500L);
                                    }
                                    if (this.soundSetting.isSoundEnabled()) {
                                        this.startSound.start();
                                    }
                                    // The preview image is updated through runOnUiThread because
                                    // frame callbacks run on the camera worker thread.
                                    runOnUiThread(new LastPictureUpdater(this, namePath));
                                }
                                // The camera keeps delivering frames after a sheet is read;
                                // reviewOpened allows only one ReviewMade launch until the next
                                // onResume.
                                if (this.mode == 1 && !this.reviewOpened) {
                                    this.reviewOpened = true;
                                    Intent intent = new Intent(this, ReviewMade.class);
                                    // Extras: "made" is the exam code, "path" the saved image
                                    // path, "key" the answers read and "loi" any error text.
                                    StringBuilder builder = Outlined.putExtraNewBuilder(intent, "made", this.maDe);
                                    Outlined.appendStorageRoot(builder, "/.hinhcuatao/contest");
                                    Outlined.putPathExtra(builder.append(this.maThi).append("/MaDe").append(this.maDe)
                                            .append("/"), this.maDe, "--.jpeg", intent, "path");
                                    intent.putExtra("key", this.nameHS);
                                    // Both errors share the "loi" key, so when both are set they
                                    // are joined, the answer error first.
                                    if (this.answerError.length() != 0) {
                                        intent.putExtra("loi", this.answerError);
                                    }
                                    if (this.codeError.length() != 0) {
                                        intent.putExtra("loi", this.answerError + this.codeError);
                                    }
                                    this.imageStore.saveImage(Outlined.builderOf("MaDe").append(this.maDe).toString(),
                                            Outlined.concat(new StringBuilder(), this.maDe, "--"), this.warped);
                                    startActivity(intent);
                                }
                                stop = false;
                            } else {
                                this.baoLoi = 0;
                            }
                        }
                        // stop is false only after a sheet has gone through to the end. Only then
                        // is warped saved as the clone-- image under the student number in mode 2
                        // (mode 1 saves it under the exam code before opening ReviewMade).
                        if (!stop) {
                            if (this.mode == 2) {
                                this.imageStore.saveImage(Outlined.builderOf("HS").append(this.studentNumber).toString(),
                                        "clone--", this.warped);
                            }
                        }
                        // Leaves the contour loop once a bright frame has been handled, whether
                        // the sheet was stored or rejected.
                        break;
                    }
                }
                j++;
            }
            contours.clear();
        }
        // Per-frame reset: corner lists are emptied and the window buffers freed, so every frame
        // searches from nothing.
        this.markerCenters.clear();
        this.targetPoints.clear();
        for (int i = 0; i < 4; i++) {
            found[i] = false;
            this.sau[i].release();
        }
        return this.frame;
    }

    /**
     * Reads answers from the bottom half of mat in ten-question columns, with columns equal to
     * numberQuest over 10 rounded up, so 25 questions use 3 columns; the arrays hold four, so
     * numberQuest can be at most 40.
     */
    public void gradeAnswers(Mat mat, Mat[] mats) {
        this.answerError = "";
        double sheetWidth = mat.cols();
        double halfHeight = mat.rows() / 2;
        Rect[] areas = new Rect[4];
        int columns = this.numberQuest % 10 != 0 ? this.numberQuest / 10 + 1 : this.numberQuest / 10;
        this.answers = "";
        for (int col = 0; col < columns; col++) {
            double colIndex = col;
            double columnWidth = Outlined.divided(sheetWidth, sheetWidth, 4.0, colIndex);
            Point topLeft = new Point(colIndex * columnWidth, halfHeight);
            double nextIndex = col + 1;
            double bottom = mat.rows();
            Point bottomRight = new Point(nextIndex * columnWidth, bottom);
            areas[col] = new Rect(topLeft, bottomRight);
            // The new Mat is replaced by a submat on the next line, which shares mat's pixels
            // rather than copying them.
            mats[col] = new Mat(areas[col].width, areas[col].height, CvType.CV_8UC4);
            mats[col] = mat.submat(areas[col]);
            double bubbleSize = mats[col].cols() * 14 / 131.819;
            double cols = mats[col].cols();
            double marginX = Outlined.columnMargin(bubbleSize, 4.0, cols, cols, 2.0);
            double rows = mats[col].rows();
            double marginY = Outlined.columnMargin(bubbleSize, 10.0, rows, rows, 2.0);
            if (this.mode == 1) {
                for (int row = 0; row < 10; row++) {
                    // The last column stops at numberQuest: with 25 questions column 2 reads only
                    // rows 0 to 4.
                    if (col * 10 + row < this.numberQuest) {
                        double top = areas[col].y;
                        double left = areas[col].x;
                        this.answers = this.answers + this.scanner.readAnswer(new Point(top + marginY, left + marginX),
                                4, bubbleSize, mat, row, this.warped);
                    }
                }
                // Each non-A to E character adds its index to answerError; this needs readAnswer
                // to give exactly one character per question so index lines up with answers.
                for (int row = 0; row < 10; row++) {
                    int index = col * 10 + row;
                    if (index < this.numberQuest && this.answers.charAt(index) != 'A'
                            && this.answers.charAt(index) != 'B' && this.answers.charAt(index) != 'C'
                            && this.answers.charAt(index) != 'D' && this.answers.charAt(index) != 'E') {
                        this.answerError = Outlined.appendPosition(new StringBuilder(), this.answerError, index, 1,
                                ", ");
                    }
                }
                // Assigned after every column, so after the final one nameHS holds the full answer
                // string.
                this.nameHS = this.answers;
            }
            if (this.mode == 2) {
                for (int row = 0; row < 10; row++) {
                    int index = col * 10 + row;
                    if (index < this.numberQuest) {
                        double top = areas[col].y;
                        double left = areas[col].x;
                        this.answers = this.answers + this.scanner.readAnswer(new Point(top + marginY, left + marginX),
                                4, bubbleSize, mat, row, this.warped);
                        double scoreTop = areas[col].y;
                        double scoreLeft = areas[col].x;
                        // Compares the key character at index with the one just read, so nameHS
                        // must have at least numberQuest characters; the result adds to the static
                        // tally.
                        correctCount = correctCount + this.scanner.scoreAnswer(
                                new Point(scoreTop + marginY, scoreLeft + marginX), 4, bubbleSize, row, this.warped,
                                this.nameHS.charAt(index), this.answers.charAt(index));
                    }
                }
            }
        }
    }

    /**
     * Reads a two-digit code from the top half of the third quarter column, for 1054 by 705 x 526
     * to 789 and y 0 to 352; the area is cut from binary but readDigits reads mat, which callers
     * pass as binary.
     */
    public String readExamCode(Mat mat) {
        char[] digits = new char[2];
        for (int i = 0; i < 2; i++) {
            digits[i] = '-';
        }
        double halfRows = mat.rows() / 2;
        double quarterCols = mat.cols() / 4;
        Point topLeft = new Point(quarterCols * 2.0, 0.0);
        Point bottomRight = new Point(quarterCols * 3.0, halfRows);
        Rect codeArea = new Rect(topLeft, bottomRight);
        Mat codeColumn = this.binary.submat(codeArea);
        double bubbleSize = codeColumn.cols() * 14 / 131.819;
        double cols = codeColumn.cols();
        double marginX = Outlined.columnMargin(bubbleSize, 4.0, cols, cols, 2.0);
        double rows = codeColumn.rows();
        double marginY = Outlined.columnMargin(bubbleSize, 10.0, rows, rows, 2.0);
        for (byte row = 0; row < 10; row++) {
            double top = codeArea.y;
            double left = codeArea.x;
            // The reading point sits two bubble widths right of the column margin, and each of the
            // ten rows is passed by its index.
            this.scanner.readDigits(new Point(top + marginY, bubbleSize * 2.0 + (left + marginX)), 2, bubbleSize, mat,
                    digits, row, this.warped);
        }
        // Incomplete codes differ by mode: mode 2 sets baoLoi, opens the code error screen and
        // returns empty; mode 1 appends a label to codeError and returns the digits, unread ones
        // as '-'.
        if (!this.imageStore.isComplete(digits, (byte) 2)) {
            if (this.mode == 2) {
                this.baoLoi = 1;
                startActivity(new Intent(this, activity_loi_nhap_made.class));
                return "";
            }
            this.codeError = Outlined.concat(new StringBuilder(), this.codeError, "M\u00e3 \u0110\u1ec1");
        }
        return Outlined.builderOf(Outlined.builderOf("").append(digits[0]).toString()).append(digits[1]).toString();
    }

    /**
     * Builds and shows a cancelable warning naming the exam code in maDe between two string
     * resources, with an OK button wired to ExamCodeWarningListener; it shows a dialog, so it must
     * run on the UI thread.
     */
    public static void showExamCodeWarning(WFZ40 activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String title = activity.getResources().getString(R.string.warning_code);
        builder.setTitle(title);
        builder.setIcon(R.drawable.ic_xyuan);
        String message = activity.getResources().getString(R.string.no_key_message_start) + activity.maDe
                + activity.getResources().getString(R.string.no_key_message_end);
        builder.setMessage(message);
        builder.setCancelable(true);
        ExamCodeWarningListener listener = new ExamCodeWarningListener(activity);
        builder.setPositiveButton("OK", listener);
        builder.create();
        builder.show();
    }
}
