/*
 * Scans bubble answer sheets from the live camera preview in one of two modes. Mode 1 reads an
 * exam code and its filled answers as a new answer key, then opens a review screen. Mode 2 reads a
 * candidate number and an exam code, grades the answers against the stored key for that code, and
 * saves the result. Each frame is searched for one square landmark in each of four corner cells;
 * once all four are found and the frame is bright enough, the page is perspective-warped to a
 * fixed size and thresholded. readExamCode and readAnswerRows then read fixed fractions of that
 * image, sharing thresholdMat, outputMat, answers, answerKey, errorFlag and the static scoreSum.
 * onCameraViewStarted must run before onCameraFrame, which uses the cell rectangles and buffers it
 * allocates.
 */
package ml.vnedu.exscanner.SMajor.Cam;

import android.content.Context;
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

import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

import android.support.v7.app.AlertDialog;
import unnamed.AnswerSheetScanner;
import unnamed.BaseActivity;
import unnamed.CameraView;
import unnamed.ColorScalar;
import unnamed.ContestItem;
import unnamed.FrameSource;
import unnamed.ImageStore;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.BaseLoaderCallback;
import unnamed.MatType;
import unnamed.PointD;
import unnamed.PointMat;
import unnamed.QuizPrefs;
import unnamed.RectI;
import unnamed.ResultRecord;
import unnamed.RungSettings;
import unnamed.ScoreStore;
import unnamed.SoundSetting;
import unnamed.StringUtils;
import unnamed.ErrorDialogTask;
import unnamed.ScoreDisplayTask;
import unnamed.OkClickListener;

/**
 * Receives preview frames through CameraViewListener. onCameraFrame does all detection and
 * reading, and the RGBA frame it returns, with landmark boxes drawn on it, is what the preview
 * shows.
 */
public class WFZ60 extends BaseActivity implements CameraView.CameraViewListener {
    public QuizPrefs settings;
    /**
     * Id of an existing result row for the current candidate; it stays -1 until a candidate number
     * matches a stored result, and afterwards keeps the last matched id.
     */
    public int recordId = -1;
    public CameraView cameraView;
    public ImageView previewImage;
    /**
     * Full camera frame, reassigned to each frame's RGBA image in onCameraFrame and returned for
     * display.
     */
    public Mat rgbFrame;
    public Mat thresholdMat;
    /**
     * A submat view of rgbFrame covering rows offsetY to offsetY + frameHeight, so anything drawn
     * on it also appears in the returned preview frame.
     */
    public Mat cropFrame;
    public Mat hierarchy;
    /**
     * Color copy of the warped page; the readers draw on it, and it is the image that is scored,
     * annotated and saved.
     */
    public Mat outputMat;
    public Mat grayMat;
    public Mat blurMat;

    public View previewView;
    public int offsetY = 0;
    /**
     * Four square search regions in cropFrame coordinates, in the order top-left, top-right,
     * bottom-left, bottom-right, each cellSize pixels on a side.
     */
    public RectI[] cellRects;
    public Mat[] cellImages;
    public Mat[] answerCells;
    public int pageWidth;
    public int frameWidth;
    public int frameHeight;
    public int cellSize;
    public float aspectRatio;
    /**
     * Number of corner cells that have produced a landmark in the current frame; each cell adds at
     * most one, so it can reach 4 only while the last cell is being scanned.
     */
    public int detectedCount;
    public PointD[] cornerPoints;
    public PointD[] warpPoints;

    public int subjectIndex, classId;
    public double score;
    public float maxScore;
    public List<ContestItem> studentList = new ArrayList<>();
    /**
     * mode 1 reads an answer key and mode 2 grades a sheet; errorFlag is set to 1 by a failed read
     * and put back to 0 wherever it is checked.
     */
    public int mode, errorFlag = 0;
    /**
     * Written by onResume and by the frame callback, and limits the review screen to one launch
     * per resume.
     */
    private volatile boolean reviewOpened;
    public int questionCount;
    /**
     * Static running total of scoreAnswer results; it is reset when the camera starts and after
     * each scored sheet, so it holds the total for one sheet.
     */
    public static int scoreSum;
    /**
     * foundCorners collects the landmark centers of one frame and targetPoints the warp
     * destinations; both are emptied at the end of every frame.
     */
    public ArrayList<PointD> foundCorners, targetPoints;

    public ScoreStore database;
    /**
     * examCode holds two characters and candidateNumber four; answers has one character per
     * question; answerKey comes from studentList in mode 2 or is copied from answers in mode 1.
     */
    public String examCode, answers, candidateNumber, answerKey;
    public AnswerSheetScanner bubbleReader;
    /**
     * Static and starts at 9; any accepted landmark whose smaller side is below it lowers it to
     * half that side, so a 6-pixel box sets it to 3.
     */
    public static int minBoxSize = 9;
    public ImageStore imageSaver;
    public ColorScalar greenColor = new ColorScalar(0.0d, 255.0d, 0.0d, 1.0d);
    public ColorScalar redColor = new ColorScalar(255.0d, 26.0d, 26.0d, 1.0d);
    public TextView statusText, countText, titleText;
    public RungSettings vibrateSetting;
    public SoundSetting soundSetting;
    public MediaPlayer soundPlayer;

    // Error Dialog
    public String errorText = "", examCodeError = "";

    /**
     * Only status 0, meaning the library is ready, enables the camera view; every other status is
     * passed to the base class.
     */
    public BaseLoaderCallback loaderCallback = new BaseLoaderCallback(this) {
        @Override
        public void onManagerConnected(int status) {
            if (status != 0) {
                super.onManagerConnected(status);
            } else {
                cameraView.enableView();
            }
        }
    };

    /**
     * Reads the quiz settings, picks the score database and this class's answer keys, and sets the
     * mode from the "Mode" extra. Camera frames do not start until onResume enables the view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_sheet_scan2);
        getWindow().setFlags(1024, 1024);
        getWindow().addFlags(128);

        cameraView = (CameraView) findViewById(R.id.visionSurfaceView);
        cameraView.setVisibility(View.VISIBLE);
        cameraView.setCvCameraViewListener(this);
        // Caps the preview frame at 1920x1080; onCameraViewStarted derives all regions from
        // whatever size is actually delivered.
        cameraView.setMaxFrameSize(1920, 1080);

        cameraView.setVisibility(View.VISIBLE);
        cameraView.setCvCameraViewListener(this);
        statusText = (TextView) findViewById(R.id.statusText);
        countText = (TextView) findViewById(R.id.countText);
        titleText = (TextView) findViewById(R.id.titleText);
        ProgressBar progress = (ProgressBar) findViewById(R.id.progressBar);
        previewImage = (ImageView) findViewById(R.id.previewImage);

        imageSaver = new ImageStore();

        bubbleReader = new AnswerSheetScanner();
        settings = new QuizPrefs(this);
        questionCount = this.settings.getQuestionCount();
        classId = this.settings.getId();
        maxScore = this.settings.getMaxScore();
        subjectIndex = this.settings.getSubjectIndex();
        try {
            // Reuses the database held by LopActivity when there is one; a null value or a failing
            // access falls back to a new ScoreStore.
            database = LopActivity.childDatabase;
            if (database == null) database = new ScoreStore(this);
        } catch (Exception e) {
            database = new ScoreStore(this);
        }
        getSharedPreferences("SETTING_TOCDO", 0).edit();

        answerKey = new String();
        try {
            // If this fails, a toast is shown and studentList stays the empty list, so every mode
            // 2 sheet then takes the missing-key path.
            studentList = LopActivity.detailDatabase.getAnswerKeys(classId);
        } catch (Exception e) {
            Toast.makeText(WFZ60.this, R.string.m1_1, Toast.LENGTH_LONG).show();
        }
        vibrateSetting = new RungSettings(this);
        soundSetting = new SoundSetting(this);
        soundPlayer = MediaPlayer.create(this, R.raw.success_score);
        Intent intent = getIntent();
        // When the extra is present its value sets the mode; without it the activity shows a toast
        // and finishes, and mode stays 2.
        mode = 2;
        if (intent.hasExtra("Mode")) {
            mode = intent.getIntExtra("Mode", 1);
        } else {
            Toast.makeText(WFZ60.this, "Lỗi Chế Độ Camera", Toast.LENGTH_SHORT).show();
            this.onBackPressed();
        }
        // Mode 1 hides the count panel.
        if (mode == 1) ((LinearLayout) findViewById(R.id.viewCount)).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared on every resume, so returning from ReviewMade allows one more review launch.
        reviewOpened = false;
        // When the library is already loaded, the callback is called directly with status 0;
        // otherwise it runs when initAsync completes.
        if (OpenCVLoader.initDebug()) {
            Log.i("MainActivity", "Load");
            this.loaderCallback.onManagerConnected(0);
        } else {
            Log.i("MainActivity", "not load");
            OpenCVLoader.initAsync("3.4.9", this, this.loaderCallback);
        }
    }

    @Override
    public void finish() {
        // -1 is Activity.RESULT_OK, so every exit reports success to the caller, including the
        // back button and the missing-mode case.
        setResult(-1);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (cameraView != null) {
            cameraView.disableView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cameraView != null) {
            cameraView.disableView();
        }
        if (soundPlayer != null) {
            soundPlayer.release();
        }
    }

    /**
     * Derives the page geometry from the delivered frame size. For a 1280x720 frame: frameHeight
     * is 720, offsetY 0, cellSize 180 and pageWidth 810. The cells then sit at x 0 and 810 and at
     * y 0 and 540, and the buffers are 540 rows by 810 columns.
     */
    @Override
    public void onCameraViewStarted(int width, int height) {
        aspectRatio = (float) width / (float) height;
        // RectPreview reads the width-to-height ratio statically before its instance is created;
        // the field is then overwritten with height over width.
        RectPreview.aspectRatio = aspectRatio;
        previewView = new RectPreview(getApplicationContext(), null);
        previewView.findViewById(R.id.previewText);
        previewView.setVisibility(View.VISIBLE);
        frameWidth = width;
        aspectRatio = (float) height / (float) width;
        // frameHeight is width times height/width truncated to an int, so it equals the height or
        // one less, and offsetY is then 0.
        frameHeight = (int) (width * aspectRatio);
        offsetY = (height - frameHeight) / 2;
        cellSize = frameHeight / 4;
        pageWidth = frameHeight * 9 / 8;
        cellRects = new RectI[4];
        cellRects[0] = new RectI(0, 0, cellSize, cellSize);
        // The right-hand cells start at pageWidth unless that would run past the frame, in which
        // case they sit against the right edge; for a 1280-wide frame, min(810, 1100) gives 810.
        cellRects[1] = new RectI(Math.min(pageWidth, frameWidth - cellSize), 0, cellSize, cellSize);
        cellRects[2] = new RectI(0, frameHeight - cellSize, cellSize, cellSize);
        cellRects[3] = new RectI(Math.min(pageWidth, frameWidth - cellSize), frameHeight - cellSize, cellSize, cellSize);

        rgbFrame = new Mat(height, width, MatType.CV_8UC4);
        this.outputMat = new Mat(height - this.cellSize, this.pageWidth, MatType.CV_8UC4);
        this.grayMat = new Mat(height - this.cellSize, this.pageWidth, MatType.CV_8UC1);
        this.thresholdMat = new Mat(height - this.cellSize, this.pageWidth, MatType.CV_8UC1);
        this.blurMat = new Mat(height - this.cellSize, this.pageWidth, MatType.CV_8UC1);
        foundCorners = new ArrayList<>();
        targetPoints = new ArrayList<>();
        // Each camera session starts with a zero score tally.
        scoreSum = 0;
    }

    @Override
    public void onCameraViewStopped() {
        // cropFrame and hierarchy are first assigned in onCameraFrame, so they stay null until a
        // frame has been processed.
        thresholdMat.release();
        rgbFrame.release();
        if (cropFrame != null) {
            cropFrame.release();
        }
        if (hierarchy != null) {
            hierarchy.release();
        }
        outputMat.release();
        grayMat.release();
        blurMat.release();
    }

    /**
     * Called once per preview frame. It binarizes the four corner cells and looks for one filled,
     * near-square landmark in each; once all four exist in this frame, it reads the sheet.
     * Whatever the outcome, the per-frame lists are cleared and the frame is returned.
     */
    @Override
    public Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame cameraFrame) {
        this.rgbFrame = cameraFrame.rgba();
        // The previous frame's hierarchy is released before a new one is allocated, so only one is
        // held at a time.
        if (this.hierarchy != null) {
            this.hierarchy.release();
        }
        this.hierarchy = new Mat();

        this.cropFrame = this.rgbFrame.submat(this.offsetY, this.offsetY + this.frameHeight, 0, this.frameWidth);
        // Recomputed with the same formulas as in onCameraViewStarted, so for an unchanged
        // frameHeight the values are the same.
        this.cellSize = this.frameHeight / 4;
        this.pageWidth = (this.frameHeight * 9) / 8;
        // frameWidth / 1280 is integer division done before the cast: widths from 1280 up give 1.0
        // and narrower ones give 0.0. This value feeds the threshold constant and the image
        // store's fill, block and C settings.
        float scale = (float) (this.frameWidth / 1280);
        if (this.cellImages != null) {
            // The previous frame's cell images are released before the new ones are cut.
            for (Mat m : this.cellImages) {
                if (m != null) {
                    m.release();
                }
            }
        }
        this.cellImages = new Mat[4];

        for (int cornerIndex = 0; cornerIndex < 4; cornerIndex++) {
            // Each cell is cut from cropFrame, then converted, blurred and adaptively thresholded
            // in place with a 31-pixel block, leaving a binary image to search for contours.
            this.cellImages[cornerIndex] = this.cropFrame.submat(this.cellRects[cornerIndex]);
            Imgproc.cvtColor(this.cellImages[cornerIndex], this.cellImages[cornerIndex], 6);
            Imgproc.GaussianBlur(this.cellImages[cornerIndex], this.cellImages[cornerIndex], new Size(3.0, 3.0), 2.0);
            Imgproc.adaptiveThreshold(this.cellImages[cornerIndex], this.cellImages[cornerIndex], 255.0d, 0, 0, 31, 5.0f * scale);
        }

        // Marks the cells that have already given a landmark, so a second qualifying blob in the
        // same cell is neither counted nor drawn.
        int[] landmarksFound = new int[4];
        this.detectedCount = 0;

        // detect the cell-corner landmarks
        for (int cornerIndex = 0; cornerIndex < 4; cornerIndex++) {
            ArrayList numberObject = new ArrayList();
            // Contours are found separately in each cell; the shared hierarchy is overwritten by
            // every call.
            Imgproc.findContours(this.cellImages[cornerIndex], numberObject, this.hierarchy, 3, 2, new PointD(0.0d, 0.0d));
            Log.d(numberObject + " numberObject", "contours");
            int blobIndex = 0;
            while (blobIndex < numberObject.size()) {
                RectI blobBounds = new RectI(Imgproc.boundingRect((Mat) numberObject.get(blobIndex)));
                int area = (int) Imgproc.contourArea((Mat) numberObject.get(blobIndex));
                float blobRatio = ((float) blobBounds.width) / blobBounds.height;
                // emptyArea is the contour area minus the white pixels inside its bounding box.
                // Together with the fill threshold and the 0.85–1.15 width-to-height window, this
                // selects solid, roughly square marks; a 20x22 box gives 0.909 and passes the
                // ratio test.
                double emptyArea = area - Core.countNonZero(this.cellImages[cornerIndex].submat(blobBounds));
                double totalArea = area;
                if (StringUtils.ratio(emptyArea, totalArea, emptyArea, totalArea, emptyArea, totalArea) > this.imageSaver.getFillThreshold(scale)
                        && blobRatio > 0.85f && blobRatio < 1.15f) {
                    // Shifts the blob from cell coordinates to cropFrame coordinates; a blob at x
                    // 12 in the top-right cell starting at x 810 ends up at x 822.
                    RectI refinedBounds = new RectI(this.cellRects[cornerIndex].x + blobBounds.x, this.cellRects[cornerIndex].y + blobBounds.y, blobBounds.width, blobBounds.height);
                    if (landmarksFound[cornerIndex] == 0) {
                        this.detectedCount++;
                        // Only the first accepted blob in each cell is counted, drawn in green on
                        // the preview and recorded by its center.
                        Imgproc.rectangle(this.cropFrame, new PointD((double) refinedBounds.x, (double) refinedBounds.y),
                                new PointD((double) (refinedBounds.x + refinedBounds.width), (double) (refinedBounds.y + refinedBounds.height)),
                                greenColor, 2);
                        this.foundCorners.add(this.imageSaver.centerOf(refinedBounds));
                        if (Math.min(refinedBounds.width, refinedBounds.height) < minBoxSize) {
                            minBoxSize = Math.min(refinedBounds.width, refinedBounds.height) / 2;
                        }
                        landmarksFound[cornerIndex] = 1;
                    }
                }
                Log.d("count: " + this.detectedCount, "count");
                // This check runs after every contour, accepted or not, so once the fourth
                // landmark is recorded the read starts at once, without scanning the rest of that
                // cell.
                if (this.detectedCount == 4) {
                    // find the brightest pixel of the frame to reject frames that are too dark
                    Mat source = this.rgbFrame;
                    Mat converted = new Mat();
                    // The frame is reduced through the StringUtils conversions to one image and
                    // copied to a bitmap. The loop keeps the largest packed ARGB pixel value,
                    // which the threshold below compares against.
                    Mat normalized = StringUtils.convertColor(source, converted, 6);
                    converted.convertTo(normalized, MatType.CV_8UC1);
                    Mat colorMat = StringUtils.restoreColor(converted, normalized, 0);
                    normalized.convertTo(colorMat, MatType.CV_8UC1);
                    Bitmap bmpResult = Bitmap.createBitmap(colorMat.cols(), colorMat.rows(), Bitmap.Config.ARGB_8888);
                    Utils.matToBitmap(colorMat, bmpResult);
                    int bitmapHeight = bmpResult.getHeight();
                    int pixelCount = bmpResult.getWidth() * bitmapHeight;
                    int pixels[] = new int[pixelCount];
                    bmpResult.getPixels(pixels, 0, bmpResult.getWidth(), 0, 0, bmpResult.getWidth(), bmpResult.getHeight());
                    int maxColor = -16777216;
                    for (int k = 0; k < pixelCount; k++) {
                        if (pixels[k] > maxColor) {
                            maxColor = pixels[k];
                        }
                    }
                    converted.release();
                    normalized.release();
                    colorMat.release();

                    // Frames that fail this brightness test go to the else branch further down,
                    // and no read happens.
                    if (maxColor > -6118750) {
                        int warpWidth = this.pageWidth;
                        int cornerSize = this.cellSize;
                        boolean hasError = true;
                        // readSheet is the exit taken by every failed read; the sorted corners
                        // pass the size test whenever detectedCount is 4, since each counted
                        // landmark adds exactly one point per frame.
                        readSheet:
                        if (this.foundCorners.size() == 4) {
                            // getPerspectiveTransform pairs points by index, so the sorted centers
                            // map in turn to (0,0), (warpWidth-1,0), (0,h-1) and
                            // (warpWidth-1,h-1). With 1280x720 the target rectangle is 810 wide
                            // and 540 high.
                            this.foundCorners = this.imageSaver.sortCorners(this.foundCorners, this.frameWidth, this.frameHeight);
                            cornerPoints = new PointD[]{
                                    this.foundCorners.get(0),
                                    this.foundCorners.get(1),
                                    this.foundCorners.get(2),
                                    this.foundCorners.get(3)
                            };
                            Mat srcMat = new PointMat(cornerPoints);
                            this.targetPoints.add(new PointD(0.0d, 0.0d));
                            this.targetPoints.add(new PointD((double) (warpWidth - 1), 0.0d));
                            this.targetPoints.add(new PointD(0.0d, (double) ((this.frameHeight - 1) - cornerSize)));
                            this.targetPoints.add(new PointD((double) (warpWidth - 1), (double) ((this.frameHeight - 1) - cornerSize)));
                            this.warpPoints = new PointD[]{
                                    this.targetPoints.get(0),
                                    this.targetPoints.get(1),
                                    this.targetPoints.get(2),
                                    this.targetPoints.get(3)
                            };
                            Mat dstMat = new PointMat(this.warpPoints);
                            Mat transform = Imgproc.getPerspectiveTransform(srcMat, dstMat);
                            Mat warped = new Mat(this.frameHeight - cornerSize, warpWidth, MatType.CV_8UC4);
                            Imgproc.warpPerspective(this.cropFrame, warped, transform, new Size(warpWidth, (double) (this.frameHeight - cornerSize)));
                            transform.release();
                            // The warped page is resized to a fixed size, so every later region is
                            // a fixed fraction of the same image whatever the camera resolution.
                            Imgproc.resize(warped, warped, new Size(1054.552, 705.89));
                            // Stretches the intensities over the full 0–255 range before the gray
                            // copy is made.
                            Core.normalize(warped, warped, 0.0d, 255.0d, 32);
                            Imgproc.cvtColor(warped, this.grayMat, 6);
                            this.outputMat.release();
                            // outputMat keeps a color copy for drawing and saving. The gray copy
                            // is blurred and thresholded into thresholdMat, which every reader
                            // uses.
                            this.outputMat = warped.clone();
                            Imgproc.GaussianBlur(this.grayMat, this.blurMat, new Size(9.0, 9.0), 10.0);
                            Imgproc.adaptiveThreshold(this.blurMat, this.thresholdMat, 255.0d, 0, 0, this.imageSaver.getBlockSize(scale), this.imageSaver.getThresholdC(scale));
                            // Six slots, one per answer column of up to ten questions.
                            this.answerCells = new Mat[6];
                            // Mode 1 reads the exam code, saves the page under that code, then
                            // reads the answers into answers and answerKey.
                            if (mode == 1) {
                                examCodeError = "";
                                this.examCode = readExamCode(this.thresholdMat);
                                Log.e("Loi_MaDe", examCode);
                                if (errorFlag == 1) {
                                    errorFlag = 0;
                                    break readSheet;
                                }
                                imageSaver.saveImage("MaDe" + examCode, "cloneOG", warped);
                                readAnswerRows(this.thresholdMat, this.answerCells);
                            }
                            // warped is released here, after the mode 1 save; from this point mode
                            // 2 works from outputMat.
                            warped.release();
                            if (mode == 2) {
                                // Candidate number: four digits start as '-' and are read from the
                                // last sixth of the top half, in ten rows, one per digit value.
                                char[] answerBuffer = new char[4];
                                for (byte buf = 0; buf < 4; buf = (byte) (buf + 1)) {
                                    answerBuffer[buf] = '-';
                                }
                                int length = this.thresholdMat.rows() / 2;
                                int width = this.thresholdMat.cols() / 6;
                                RectI answerRect = new RectI(new PointD((double) width * 5.0d, 0.0d), new PointD(6.0d * ((double) width), (double) length));
                                Mat matAnswer = this.thresholdMat.submat(answerRect);
                                // thresholdMat has about 1054 columns, so the strip is 175 wide
                                // and nSize is 14*175/87.879, about 27.9.
                                double nSize = (14.0d * ((double) matAnswer.cols())) / 87.87933333333332d;                 // dung de tinh kich thuoc 1 oval
                                double gaps = StringUtils.gapWithSize(nSize, 4.0, matAnswer.cols(), matAnswer.cols(), matAnswer.cols(), matAnswer.cols(), 2.0);
                                double gapb = StringUtils.gapWithSize(nSize, 10.0, matAnswer.rows(), matAnswer.rows(), matAnswer.rows(), matAnswer.rows(), 2.0);
                                // Each row is passed with its index, so readDigitColumn can fill
                                // the buffer position for that digit value.
                                for (byte row = 0; row < 10; row = (byte) (row + 1)) {
                                    double rowY = StringUtils.offset(answerRect.y, answerRect.y, answerRect.y, answerRect.y, gapb);
                                    double rowX = StringUtils.offset(answerRect.x, answerRect.x, answerRect.x, answerRect.x, gaps);
                                    this.bubbleReader.readDigitColumn(new PointD(rowY, rowX), 4, nSize, this.thresholdMat, answerBuffer, row, this.outputMat);
                                }
                                String code;
                                // If any digit is left unfilled, the user is sent to
                                // activity_loi_SBD, the number is cleared and the read leaves
                                // through readSheet.
                                if (!this.imageSaver.isComplete(answerBuffer, (byte) 4)) {
                                    errorFlag = 1;
                                    Intent intentError = new Intent(WFZ60.this, activity_loi_SBD.class);
                                    WFZ60.this.startActivity(intentError);
                                    code = "";
                                } else {
                                    code = "" + answerBuffer[0] + answerBuffer[1] + answerBuffer[2] + answerBuffer[3];
                                }
                                this.candidateNumber = code;
                                if (errorFlag == 1) {
                                    errorFlag = 0;
                                    break readSheet;
                                }
                                // In mode 2, readExamCode itself opens its error screen and sets
                                // errorFlag on an incomplete code.
                                this.examCode = readExamCode(this.thresholdMat);
                                if (errorFlag == 1) {
                                    errorFlag = 0;
                                    break readSheet;
                                }
                                // Saves the full page twice, under the candidate's folder and
                                // under "HSloi", before the answers are read.
                                this.imageSaver.saveImage("HS" + candidateNumber, "cloneOG", this.outputMat);
                                this.imageSaver.saveImage("HSloi", "cloneOG", this.outputMat);
                                int lengthHS = this.outputMat.rows() / 2;
                                int widthHS = this.outputMat.cols() / 6;
                                // For a page of about 1054x705, widthHS is 175 and lengthHS 352.
                                // The crop then spans x from about 76 to 350 and y from about 9 to
                                // 58, a strip near the top-left that is saved as the image save2
                                // points to.
                                Mat matAnswerHS = this.outputMat.submat(new RectI(new PointD((double) widthHS / 2.3, (double) lengthHS / 40), new PointD((double) widthHS * 2, (double) widthHS / 3)));
                                this.imageSaver.saveImage("HS" + this.candidateNumber, "Name HS" + this.candidateNumber, matAnswerHS);

                                boolean isExistKey = false;
                                // The loop does not stop at a match, so if several items share the
                                // exam code, the last one's key is used.
                                for (int idx = 0; idx < studentList.size(); idx++) {
                                    if (studentList.get(idx).examCode.equals(examCode)) {
                                        this.answerKey = studentList.get(idx).answerKey;
                                        isExistKey = true;
                                    }
                                }

                                // Without a key, errorFlag sends the block below to its else
                                // branch, which clears the flag and leaves the read marked failed.
                                // The dialog task is posted to the UI thread.
                                if (!isExistKey) {
                                    errorFlag = 1;
                                    runOnUiThread(new ErrorDialogTask(WFZ60.this));
                                } else {
                                    readAnswerRows(this.thresholdMat, this.answerCells);
                                }
                            }
                            if (errorFlag != 1) {
                                if (mode == 2) {
                                    // Each question is worth maxScore/questionCount, for example
                                    // 10 / 40 = 0.25. That value and scoreSum go to
                                    // StringUtils.percent, and hundredths turns the result into
                                    // score.
                                    double perQuestion = this.maxScore / this.questionCount;
                                    double correct = scoreSum;
                                    double percent = StringUtils.percent(correct, perQuestion, correct, perQuestion, correct, perQuestion, 100.0);
                                    score = StringUtils.hundredths(percent, percent, percent, 100.0);
                                    String temp = perQuestion + " :  " + score;
                                    Log.d(temp, "CauDung");
                                    double heights = StringUtils.textRow(this.outputMat, 13, 30);
                                    double max = maxScore;
                                    double shownScore = StringUtils.scoreOnScale(max, max, max, score, max, 10.0);
                                    if (shownScore != max) {
                                        // score*10 % 10 is nonzero for a fractional score: 7.5
                                        // gives 75 % 10 = 5 and is printed as "7.5", while 8.0
                                        // gives 0 and is printed as "8".
                                        if ((score * 10.0 % 10.0) != 0.0) {
                                            temp = score + "";
                                            Imgproc.putText(this.outputMat, temp, new PointD(this.outputMat.cols() / 34, heights), 0, 2.3, this.redColor, 5);
                                        } else {
                                            temp = (int) score + "";
                                            Imgproc.putText(this.outputMat, temp, new PointD(this.outputMat.cols() / 34, heights), 0, 2.3, this.redColor, 5);
                                        }
                                    } else if ((score * 10.0 % 10.0) != 0.0) {
                                        // When shownScore equals max, maxScore itself is printed,
                                        // using the same whole-number test on score.
                                        temp = maxScore + "";
                                        Imgproc.putText(this.outputMat, temp, new PointD(this.outputMat.cols() / 34, heights), 0, 2.3, this.redColor, 5);
                                    } else {
                                        temp = (int) maxScore + "";
                                        Imgproc.putText(this.outputMat, temp, new PointD(this.outputMat.cols() / 34, heights), 0, 2.3, this.redColor, 5);
                                    }
                                    // One remark string is drawn per band, at a fifth of the
                                    // width. The first is for full marks; the rest are ranges
                                    // bounded by StringUtils.product values built from max with
                                    // 0.8, 0.65, 0.5 and 0.3.
                                    if (shownScore == maxScore) {
                                        Imgproc.putText(this.outputMat, getResources().getString(R.string.m10_1), new PointD(this.outputMat.cols() / 5, heights), 7, 2.5, this.redColor, 4);
                                    }
                                    if (shownScore >= StringUtils.product(max, max, max, max, 0.8) && shownScore < max) {
                                        Imgproc.putText(this.outputMat, getResources().getString(R.string.m10_5), new PointD(this.outputMat.cols() / 5, heights), 7, 2.5, this.redColor, 4);
                                    }
                                    if (shownScore < StringUtils.product(max, max, max, 0.8, max) && shownScore >= StringUtils.product(max, max, max, max, 0.65)) {
                                        Imgproc.putText(this.outputMat, getResources().getString(R.string.m10_3), new PointD(this.outputMat.cols() / 5, heights), 7, 2.5, this.redColor, 4);
                                    }
                                    if (shownScore < StringUtils.product(max, max, max, 0.65, max) && shownScore >= StringUtils.product(max, max, max, max, 0.5)) {
                                        Imgproc.putText(this.outputMat, getResources().getString(R.string.m10_2), new PointD(this.outputMat.cols() / 5, heights), 7, 2.5, this.redColor, 4);
                                    }
                                    if (shownScore < StringUtils.product(max, max, max, 0.5, max) && shownScore >= StringUtils.product(max, max, max, max, 0.3)) {
                                        Imgproc.putText(this.outputMat, getResources().getString(R.string.m10_4), new PointD(this.outputMat.cols() / 5, heights), 7, 2.5, this.redColor, 4);
                                    }
                                    if (shownScore < StringUtils.product(max, max, max, max, 0.3)) {
                                        Imgproc.putText(this.outputMat, getResources().getString(R.string.m10_6), new PointD(this.outputMat.cols() / 5, heights), 7, 2.5, this.redColor, 4);
                                    }
                                    // Cleared so the next sheet starts from zero.
                                    scoreSum = 0;

                                    StringBuilder builder = new StringBuilder();
                                    // save2 points to the name-strip image and save1 to the
                                    // clone-- page written after this block; both sit under the
                                    // class and candidate folders.
                                    StringUtils.appendRoot(builder, "/.hinhcuatao/contest");
                                    String save2 = builder.append(this.classId).append("/HS").append(this.candidateNumber).append("/Name HS").append(this.candidateNumber).append(".jpeg").toString();

                                    StringBuilder builder1 = new StringBuilder();
                                    StringUtils.appendRoot(builder1, "/.hinhcuatao/contest");
                                    String save1 = builder1.append(this.classId).append("/HS").append(this.candidateNumber).append("/clone--.jpeg").toString();

                                    String strscore = this.candidateNumber;
                                    // An existing result with the same candidate number is updated
                                    // in place; otherwise a row is inserted with id getCount()+1.
                                    ArrayList<ResultRecord> resultStore = database.getResults(classId);
                                    boolean trueCase = true;
                                    for (int j = 0; j < resultStore.size(); j++) {
                                        if (resultStore.get(j).studentNumber.equals(strscore)) {
                                            recordId = resultStore.get(j).id;
                                            trueCase = false;
                                            break;
                                        }
                                    }
                                    if (trueCase) {
                                        resultStore.clear();
                                        database.insertResult(database.getCount() + 1, score + "", candidateNumber, examCode + "", answers, save1, save2, classId, settings.getContestName(), subjectIndex);
                                    } else {
                                        database.updateResult(recordId, score + "", candidateNumber, examCode + "", answers, save1, save2, classId, settings.getContestName(), subjectIndex);
                                    }

                                    // Vibrates for 500 ms and plays the success sound, each only
                                    // if its setting is enabled.
                                    if (vibrateSetting.isEnabled()) {
                                        Vibrator vibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                                        vibrator.vibrate(500L);
                                    }
                                    if (soundSetting.isEnabled()) {
                                        soundPlayer.start();
                                    }
                                    // Posts the score screen to the UI thread with the name-strip
                                    // path.
                                    runOnUiThread(new ScoreDisplayTask(WFZ60.this, save2));
                                }
                                // Mode 1 opens ReviewMade at most once per resume, passing the
                                // code, the saved page path, the key read from the answers and any
                                // error list.
                                if (mode == 1 && !reviewOpened) {
                                    reviewOpened = true;
                                    this.imageSaver.saveImage("MaDe" + this.examCode, this.examCode + "--", this.outputMat);
                                    Intent intent = new Intent(this, ReviewMade.class);
                                    intent.putExtra("made", examCode);
                                    StringBuilder builder = new StringBuilder();
                                    StringUtils.appendRoot(builder, "/.hinhcuatao/contest");
                                    // The path built here matches the file saved just above:
                                    // folder MaDe plus the code, and a file named with the code
                                    // followed by "--".
                                    String path = builder.append(classId).append("/MaDe").append(examCode).append("/").append(examCode).append("--.jpeg").toString();
                                    intent.putExtra("path", path);
                                    intent.putExtra("key", this.answerKey);
                                    // Both errors share the "loi" extra; when both are set they
                                    // are joined, errorText first.
                                    if (errorText.length() != 0) {
                                        intent.putExtra("loi", errorText);
                                    }
                                    if (examCodeError.length() != 0) {
                                        intent.putExtra("loi", errorText + examCodeError);
                                    }
                                    startActivity(intent);
                                }
                                // Reached only when the read finished with errorFlag still 0.
                                hasError = false;
                            } else {
                                errorFlag = 0;
                            }
                        }
                        // A failed read stops the contour scan of this cell; since that cell is
                        // the last one, the frame then ends.
                        if (hasError) {
                            numberObject.clear();
                            break;
                        }
                        // This save runs after the score screen has been started. The mode 2 file
                        // is the clone-- image that save1 points to.
                        if (mode == 2) {
                            // Runs after the score screen has been posted; this is the clone--
                            // file that save1 points to.
                            this.imageSaver.saveImage("HS" + candidateNumber, "clone--", this.outputMat);
                        }
                        // Setting blobIndex to the list size ends the contour loop after a
                        // successful read.
                        blobIndex = numberObject.size();
                    } else {
                        // For a too-dark frame, the current contour is removed from the list and
                        // scanning moves on.
                        numberObject.remove(blobIndex);
                        blobIndex++;
                    }
                } else {
                    blobIndex++;
                }
            }
            numberObject.clear();
        }
        // The per-frame lists are emptied, so the next frame starts with no corners and no warp
        // targets.
        this.foundCorners.clear();
        this.targetPoints.clear();
        for (int buf2 = 0; buf2 < 4; buf2++) {
            landmarksFound[buf2] = 0;
        }
        return this.rgbFrame;
    }

    /**
     * Reads the bottom half of the page, split into columns of ten questions each. Mode 1 appends
     * each answer to answers and collects unanswered questions, then copies answers into
     * answerKey. Mode 2 also adds each question's scoreAnswer result to scoreSum, comparing
     * against answerKey.
     */
    public void readAnswerRows(Mat answerMatrix, Mat[] outRows) {
        // errorText is rebuilt on each call and lists the 1-based numbers of questions read
        // without an A–E answer.
        errorText = "";
        double totalWidth = answerMatrix.cols();
        double startHeight = answerMatrix.rows() / 2;
        RectI[] roiRects = new RectI[6];
        int pagesize = questionCount;
        // The column count is questionCount rounded up to tens: 25 gives 2 with remainder 5, so 3
        // columns, while 40 gives exactly 4. The six-slot arrays allow at most six columns, that
        // is 60 questions.
        int rem = pagesize % 10;
        pagesize /= 10;
        if (rem != 0) pagesize++;
        this.answers = "";

        for (int i = 0; i < pagesize; i++) {
            // Column i spans from half the rows down to the bottom, and from i to i+1 widths given
            // by StringUtils.columnWidth.
            double columnWidth = StringUtils.columnWidth(totalWidth, totalWidth, 6.0, (double) i);
            roiRects[i] = new RectI(new PointD((double) i * columnWidth, startHeight),
                    new PointD((double) (i + 1) * columnWidth, answerMatrix.rows()));
            outRows[i] = new Mat(roiRects[i].width, roiRects[i].height, MatType.CV_8UC4);
            outRows[i] = answerMatrix.submat(roiRects[i]);
            // Uses the same bubble-size formula as the candidate and exam-code readers, scaled to
            // this column's width.
            double cellSize = 14 * outRows[i].cols() / 87.87933333333332;
            double vGap = StringUtils.gap(cellSize, 4.0, outRows[i].cols(), outRows[i].cols(), 2.0);
            double hGap = StringUtils.gap(cellSize, 10.0, outRows[i].rows(), outRows[i].rows(), 2.0);

            if (mode == 1) {
                for (int j = 0; j < 10; j++) {
                    if ((i * 10) + j < questionCount) {
                        // readAnswerRow receives the full matrix and the row index j. The indexing
                        // below assumes each call appends exactly one character, so question
                        // i*10+j sits at that index of answers.
                        answers += bubbleReader.readAnswerRow(new PointD(roiRects[i].y + hGap, roiRects[i].x + vGap), 4, cellSize, answerMatrix, j, outputMat);
                    }
                }

                // collect the questions without a single A-E answer
                for (int j = 0; j < 10; j++) {
                    // For example, if index 12 holds anything other than A–E, "13, " is appended.
                    if (((i * 10) + j < questionCount) && (answers.charAt((i * 10) + j) != 'A')
                            && (answers.charAt((i * 10) + j) != 'B')
                            && (answers.charAt((i * 10) + j) != 'C')
                            && (answers.charAt((i * 10) + j) != 'D')
                            && (answers.charAt((i * 10) + j) != 'E')) {
                        this.errorText += ((i * 10) + j) + 1 + ", ";
                    }
                }
                // Assigned after every column; after the last column, answerKey is the full
                // answers string.
                answerKey = answers;
            }
            if (mode == 2) {
                for (int j = 0; j < 10; j++) {
                    if ((i * 10) + j < questionCount) {
                        // answerKey must hold at least questionCount characters, in question
                        // order, since it is indexed by question.
                        answers += bubbleReader.readAnswerRow(new PointD(roiRects[i].y + hGap, roiRects[i].x + vGap), 4, cellSize, answerMatrix, j, outputMat);
                        scoreSum += bubbleReader.scoreAnswer(new PointD(roiRects[i].y + hGap, roiRects[i].x + vGap), 4, cellSize, j, outputMat, answerKey.charAt((i * 10) + j), answers.charAt((i * 10) + j));
                    }
                }
            }
        }
    }

    /**
     * Reads a two-digit exam code from the fifth sixth of the top half, in ten rows, one per digit
     * value, each passed to readDigitColumn. If the code is incomplete in mode 2, it opens
     * activity_loi_nhap_made, sets errorFlag and returns "". In mode 1 it appends a label to
     * examCodeError and returns the code with '-' in place of the unread digit, for example "3-".
     */
    public String readExamCode(Mat matToRead) {
        char[] characterBuffer = new char[2];
        for (byte i = 0; i < 2; i = (byte) (i + 1)) {
            characterBuffer[i] = '-';
        }
        int length = matToRead.rows() / 2;
        int width = matToRead.cols() / 6;
        RectI roiRects = new RectI(new PointD((double) width * 4.0d, 0.0d), new PointD(5.0d * ((double) width), (double) length));
        // The crop size is taken from thresholdMat while the reading uses matToRead; both callers
        // pass thresholdMat.
        Mat cropdc = this.thresholdMat.submat(roiRects);
        double cellSize = (14.0d * ((double) cropdc.cols())) / 87.87933333333332d;
        double vGap = StringUtils.gap(cellSize, 4.0, cropdc.cols(), cropdc.cols(), 2.0);
        double hGap = StringUtils.gap(cellSize, 10.0, cropdc.rows(), cropdc.rows(), 2.0);

        for (byte i = 0; i < 10; i = (byte) (i + 1)) {
            // The x start adds one bubble size on top of the gap, unlike the candidate-number
            // reader.
            this.bubbleReader.readDigitColumn(new PointD(roiRects.y + hGap, roiRects.x + vGap + cellSize), 2, cellSize, matToRead, characterBuffer, i, outputMat);
        }
        if (!this.imageSaver.isComplete(characterBuffer, (byte) 2)) {
            if (mode == 2) {
                errorFlag = 1;
                Intent intentError = new Intent(WFZ60.this, activity_loi_nhap_made.class);
                WFZ60.this.startActivity(intentError);
                return "";
            }
            examCodeError += "Mã Đề";
        }
        return "" + characterBuffer[0] + characterBuffer[1];
    }

    /**
     * Builds a cancelable dialog whose message places the current examCode between two string
     * resources, with an OK button handled by OkClickListener.
     */
    public static void showErrorDialog(WFZ60 camera) {
        AlertDialog.Builder errorDialogBuilder = new AlertDialog.Builder(camera);
        String title = camera.getResources().getString(R.string.m1_2);
        errorDialogBuilder.setTitle(title);
        errorDialogBuilder.setIcon(R.drawable.caution);
        String message = camera.getResources().getString(R.string.m1_3) + camera.examCode + camera.getResources().getString(R.string.m1_4);
        errorDialogBuilder.setMessage(message);
        errorDialogBuilder.setCancelable(true);
        OkClickListener okListener = new OkClickListener(camera);
        errorDialogBuilder.setPositiveButton("OK", okListener);
        errorDialogBuilder.create();
        errorDialogBuilder.show();
    }

}
