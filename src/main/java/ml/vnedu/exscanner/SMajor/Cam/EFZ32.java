/*
 * Reads paper answer sheets from the camera preview by finding a square marker near each of the
 * four corners, warping the sheet between them to a flat image, thresholding it and reading filled
 * bubbles. onCameraViewStarted sizes the four marker search squares and the reusable Mats.
 * onCameraFrame then runs for every preview frame until all four markers are found in a frame that
 * is not dark. In mode 1 it reads the exam code and the answers as a key and opens a review
 * screen. In mode 2 it reads the student and exam codes, grades the answers against the stored key
 * for that exam code, and inserts or updates the student's result. Fields carry state between
 * these steps: studentName holds the key string, scoreTotal counts correct answers, and retryFlag
 * drops a frame.
 */
package ml.vnedu.exscanner.SMajor.Cam;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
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

import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import android.support.v7.app.AlertDialog;
import unnamed.AnswerSheetScanner;
import unnamed.BaseActivity;
import unnamed.CamRunnable;
import unnamed.CancelDialogListener2;
import unnamed.CameraView;
import unnamed.Contour;
import unnamed.ContestItem;
import unnamed.ColorScalar;
import unnamed.FrameSource;
import unnamed.ImageLoader;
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

/**
 * Registers as the camera view listener, so size changes, each preview frame and stop events
 * arrive here; UI work from the frame path is posted through runOnUiThread.
 */
public class EFZ32 extends BaseActivity implements CameraView.CameraViewListener {
    public BaseLoaderCallback loaderCallback = new BaseLoaderCallback(this) {
        @Override
        public void onManagerConnected(int status) {
            // Status 0 means the native library is ready, and only then is the preview started;
            // any other status goes to the default BaseLoaderCallback handling.
            if (status != 0) {
                super.onManagerConnected(status);
            } else {
                cameraView.enableView();
            }
        }
    };
    public ImageStore imageStore;
    public CameraView cameraView;
    public AnswerSheetScanner bubbleReader;
    public ScoreStore resultDatabase;
    public TextView titleView;
    public TextView infoView;
    public TextView hintView;
    public ImageView previewImage;
    public View previewView;
    /**
     * Key records for the contest, searched by exam code in mode 2; if the lookup in onCreate
     * throws, the list stays empty and no exam code finds a key.
     */
    public List<ContestItem> studentList = new ArrayList<>();
    /**
     * Maximum score, split evenly over questionCount questions when a sheet is graded.
     */
    public float totalPoints;
    public int questionCount;
    public int optionCount;
    public int contestId;
    /**
     * Set to 1 when a code fails validation or no key matches the exam code. The frame handler then stops this
     * frame and resets it to 0, so the next frame scans afresh.
     */
    public int retryFlag = 0;
    /**
     * Set before ReviewMade is started so later frames that also show four markers don't start it
     * again; onResume clears it so the next capture can open a review.
     */
    private volatile boolean reviewOpened;


    /**
     * Row of the camera frame where the crop used for marker detection starts, so that frameHeight
     * rows are centred vertically.
     */
    public int offsetY = 0;
    public int frameWidth, frameHeight, cellSize;
    public float aspectRatio;
    public Mat roiFrame;
    /**
     * Four marker search squares in roiFrame coordinates, ordered top-left, top-right, lower-left,
     * lower-right.
     */
    public RectI[] answerRects;
    public Mat[] answerCells;
    public Mat grayImage;
    public Mat blurredImage;
    public Mat warpedSheet;
    public Mat hierarchy;
    /**
     * Centres of accepted markers in roiFrame coordinates; emptied at the end of every frame so
     * detection always starts from zero.
     */
    public ArrayList<PointD> detectedPoints;
    public int detectedCount;
    public PointD[] detectedCorners;
    public ArrayList<PointD> targetCorners;
    public Mat[] answerMats;
    /**
     * Three-digit exam code from readExamCode, or "" when mode 2 rejects it.
     */
    public String examCode;
    public String studentCode;
    public int sheetWidth;
    /**
     * Holds an answer key, not a name: in mode 1 the answers just read, in mode 2 the key found
     * for examCode; splitAnswerCells compares against it by question index.
     */
    public String studentName;
    /**
     * One character per question read from the bubbles, rebuilt from empty on every
     * splitAnswerCells call.
     */
    public String answerString;
    public ColorScalar greenColor = new ColorScalar(0.0, 255.0, 0.0, 1.0);
    public ColorScalar redColor = new ColorScalar(255.0, 26.0, 26.0, 1.0);
    public Mat frame;
    /**
     * Number of correct answers summed by checkAnswer over one sheet; reset when the view starts
     * and after a score is stored, so it must not carry across sheets.
     */
    public static int scoreTotal;
    public PointD[] sourceCorners;
    public double score;
    /**
     * 1 reads the sheet as a key, 2 grades a student sheet; taken from the "Mode" Intent extra.
     */
    public int mode;
    /**
     * Starts at 9 and, whenever an accepted marker's smaller side is below it, drops to half that
     * side.
     */
    public static int minBoxSide = 9;
    /**
     * One-based numbers of unreadable questions, each followed by ", ".
     */
    public String errorMessage = "";
    /**
     * Gets the exam code label appended when mode 1 reads an invalid exam code.
     */
    public String codeError = "";

    public RungSettings vibrationSetting;
    public QuizPrefs settings;
    public SoundSetting soundSetting;
    public MediaPlayer beepPlayer;
    /**
     * Id of the existing record for the current student code; -1 until one is found and not reset
     * afterwards.
     */
    public int resultId = -1;

    @Override
    public void onCameraViewStarted(int width, int height) {
        // The static ratio is set before the overlay view is constructed.
        RectPreview.aspectRatio = (float) width / height;
        previewView = new RectPreview(getApplicationContext(), null);
        previewView.findViewById(R.id.rect_preview);
        previewView.setVisibility(View.VISIBLE);

        frameWidth = width;
        // For a 1280x720 preview: aspectRatio 0.5625, frameHeight 720, offsetY 0, cellSize 180 and
        // sheetWidth 810.
        aspectRatio = (float) height / width;
        frameHeight = (int) (frameWidth * aspectRatio);
        Log.e("heighCAm", ":" + aspectRatio + ":" + frameWidth * aspectRatio + ":" + width + ":" + height + ":" + frameHeight);
        offsetY = (height - frameHeight) / 2;
        cellSize = frameHeight / 4;
        sheetWidth = 90 * frameHeight / 80;
        answerRects = new RectI[4];

        // On a frame narrower than sheetWidth + cellSize (e.g. 4:3) the right squares end at its edge.
        answerRects[0] = new RectI(0, 0, cellSize, cellSize);
        // For 640x480: cellSize 120 and sheetWidth 540, so x becomes min(540, 520) = 520 and the
        // square still fits inside the frame.
        answerRects[1] = new RectI(Math.min(sheetWidth, frameWidth - cellSize), 0, cellSize, cellSize);
        // The lower squares start at frameHeight/2 - cellSize/2 (integer division); for 720 rows
        // that is 360 - 180 + 90 = 270.
        answerRects[2] = new RectI(0, frameHeight / 2 - cellSize + cellSize / 2, cellSize, cellSize);
        answerRects[3] = new RectI(Math.min(sheetWidth, frameWidth - cellSize), frameHeight / 2 - cellSize + cellSize / 2, cellSize, cellSize);
        // Working buffers reused by every frame; the OpenCV calls in onCameraFrame overwrite them.
        frame = new Mat(height, width, MatType.CV_8UC4);
        blurredImage = new Mat(height - cellSize, sheetWidth / 2, MatType.CV_8UC1);
        warpedSheet = new Mat(height - cellSize, sheetWidth / 2, MatType.CV_8UC4);
        grayImage = new Mat(height - cellSize, sheetWidth / 2, MatType.CV_8UC1);
        thresholdImage = new Mat(height - cellSize, sheetWidth / 2, MatType.CV_8UC1);
        this.detectedPoints = new ArrayList<>();
        targetCorners = new ArrayList<>();

        // Clears any count left from an earlier session.
        scoreTotal = 0;
    }
    public Mat thresholdImage;
    @Override
    public void onCameraViewStopped() {
        // Releases the Mats made in onCameraViewStarted; roiFrame and hierarchy are null until the
        // first frame arrives, hence the checks.
        thresholdImage.release();
        frame.release();
        if (roiFrame != null) roiFrame.release();
        if (hierarchy != null) hierarchy.release();
        warpedSheet.release();
        grayImage.release();
        blurredImage.release();
    }
    @Override
    public void onBackPressed() {
        finish();
    }
    @Override
    public void finish() {
        // The caller always gets RESULT_OK, including after a back press.
        setResult(RESULT_OK);
        super.finish();
    }
    /** Caleld when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity___soicaulienphuong);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The layout view must be a FrameSource, or this cast throws ClassCastException.
        cameraView = (FrameSource) findViewById(R.id.activity);
        cameraView.setVisibility(SurfaceView.VISIBLE);
        cameraView.setCvCameraViewListener(this);

        titleView = (TextView) findViewById(R.id.title);
        infoView = (TextView) findViewById(R.id.link);
        hintView = (TextView) findViewById(R.id.hint);
        final ProgressBar progress = (ProgressBar) findViewById(R.id.progressBar);
        previewImage = (ImageView) findViewById(R.id.previewImage);

        imageStore = new ImageStore();
        bubbleReader = new AnswerSheetScanner();

        // Settings are read once here, so changes made while this screen is open don't take
        // effect.
        settings = new QuizPrefs(this);
        questionCount = settings.getQuestionCount();
        contestId = settings.getContestId();
        totalPoints = settings.getTotalPoints();
        optionCount = settings.getOptionCount();
        // If the shared database throws or is null, a local ScoreStore is used instead.
        try {
            // A null shared database falls back to a local ScoreStore.
            resultDatabase = LopActivity.childDatabase;
            if (resultDatabase == null) resultDatabase = new ScoreStore(this);
        } catch (Exception e) {
            resultDatabase = new ScoreStore(this);
        }
        SharedPreferences tocDo = getSharedPreferences("SETTING_TOCDO", 0);
        SharedPreferences.Editor editor = tocDo.edit();
        studentName = new String();
        try {
            studentList = LopActivity.detailDatabase.getContestItems(contestId);
        } catch (Exception e) {
            Toast.makeText(this, R.string.chua_co_sbd, Toast.LENGTH_LONG).show();
        }
        vibrationSetting = new RungSettings(this);
        soundSetting = new SoundSetting(this);
        // One player is created here, replayed by start after each graded sheet and released in
        // onDestroy.
        beepPlayer = MediaPlayer.create(this, R.raw.next);
        Intent intent = getIntent();
        // 2 is the fallback when the extra is absent; the toast and onBackPressed then finish the
        // activity, but the rest of onCreate still runs.
        mode = 2;
        if (intent.hasExtra("Mode"))
            mode = intent.getIntExtra("Mode", 1);
        else {
            Toast.makeText(this, "Lỗi Chế Độ Camera", Toast.LENGTH_SHORT).show();
            onBackPressed();
        }
        // Mode 1 computes no score, so the score area is hidden.
        if (mode == 1) {
            LinearLayout layoutScore = (LinearLayout) findViewById(R.id.lltoancuc2);
            layoutScore.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The preview is stopped here and in onPause; onResume starts it again through
        // loaderCallback.
        if (cameraView != null)
            cameraView.disableView();
        if (beepPlayer != null)
            beepPlayer.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (cameraView != null)
            cameraView.disableView();
    }

    @Override
    public void onResume() {
        super.onResume();
        reviewOpened = false;

        // initDebug succeeds when the native libraries load from the app itself; the callback is
        // then invoked directly with status 0. Otherwise it is invoked later by asynchronous
        // loading.
        if (OpenCVLoader.initDebug())
        {
            Log.i("MainActivity", "Load");
            loaderCallback.onManagerConnected(0);
        }
        else
        {
            Log.i("MainActivity", "not load");
            OpenCVLoader.initAsync("3.4.9", this, loaderCallback);
        }
    }
    /**
     * Reads the answers column by column, eight questions per column. Mode 1 checks every letter
     * and keeps the string as the key. Mode 2 grades each letter against studentName at the same
     * index and adds the results to scoreTotal. answerMats receives each column's submatrix.
     */
    public void splitAnswerCells(Mat thresholdImage, Mat[] answerMats) {
        this.errorMessage = "";
        // Despite the names, imageRows holds the column count and imageStep the row count.
        double imageRows = thresholdImage.cols();
        double imageStep = thresholdImage.rows();
        RectI[] column = new RectI[4];
        RectI[][] choice = new RectI[8][4];
        Mat[][] answer = new Mat[8][4];
        int group;

        // Ceiling of questionCount / 8: 20 questions give 3 groups, 16 give 2.
        if ((questionCount % 8) == 0)
            group = questionCount / 8;
        else
            group = questionCount / 8 + 1;
        this.answerString = "";
        for (int i = 0; i < group; i++) {
            // Each group takes one sixth of the width; with 600 columns, group 1 spans 100 to 200.
            double colw = imageRows / 6;
            column[i] = new RectI(new PointD(i * colw, 0), new PointD((i + 1) * colw, imageStep));
            answerMats[i] = new Mat(column[i].width, column[i].height, MatType.CV_8UC4);
            answerMats[i] = thresholdImage.submat(column[i]);
            int Num;
            double span = answerMats[i].cols() * 14;
            // Bubble pitch: the smaller of rows/6 and 14 * column width / 4, then divided by 3.
            double chw = Math.min(thresholdImage.rows() / 6, span / 4) / 3;
            // centre a grid of 4 columns and 10 rows inside the column
            double Xtmp = (answerMats[i].cols() - chw * 4.0) / 2.0;
            double Ytmp = (answerMats[i].rows() - chw * 10.0) / 2.0;
            PointD[][] pts = new PointD[9][5];
            for (int j = 0; j < 9; j++)
                for (int k = 0; k < 5; k++)
                    pts[j][k] = new PointD(Xtmp + k * chw, Ytmp + j * chw);
            if (mode == 1) {
                for (int l = 0; l < 8; l++) {
                    // Question index; the test skips slots past the last question in the final
                    // group.
                    Num = i * 8 + l;
                    if (Num < questionCount) {
                        answerString += bubbleReader.readAnswer(new PointD(chw * 2 + column[i].y + Xtmp + 7, column[i].x + Ytmp - 6), 4, chw, thresholdImage, l, warpedSheet);
                    }
                }
                Log.e("DapAnx", answerString + "-");
                for (int l = 0; l < 8; l++) {
                    Num = i * 8 + l;
                    if (Num < questionCount) {
                        // Only A to E are accepted; if questions 3 and 7 come back otherwise,
                        // errorMessage ends up as "3, 7, ".
                        if (answerString.charAt(Num) != 'A' && answerString.charAt(Num) != 'B' && answerString.charAt(Num) != 'C' && answerString.charAt(Num) != 'D' && answerString.charAt(Num) != 'E')
                            this.errorMessage += Num + 1 + ", ";
                    }
                }
                studentName = answerString;
            }
            if (mode == 2) {
                for (int l = 0; l < 8; l++) {
                    Num = i * 8 + l;
                    if (Num < questionCount) {
                        answerString += bubbleReader.readAnswer(new PointD(column[i].y + chw * 2 + Xtmp + 7, column[i].x + Ytmp - 6), 4, chw, thresholdImage, l, warpedSheet);
                        // studentName must hold at least questionCount characters, or charAt
                        // throws StringIndexOutOfBoundsException.
                        scoreTotal += bubbleReader.checkAnswer(new PointD(column[i].y + chw * 2 + Xtmp + 7, column[i].x + Ytmp - 6), 4, chw, l, warpedSheet, studentName.charAt(Num), answerString.charAt(Num));
                    }
                }
            }
        }
    }

    /**
     * Reads a three-digit exam code from the second sixth of the sheet width. Each digit starts as
     * '-'. readDigit is called once for each of the ten rows and fills codeChar in place. Mode 2
     * rejects an invalid code by opening an error screen, setting retryFlag and returning "". Mode
     * 1 only notes the error and still returns the three characters.
     */
    public String readExamCode(Mat thresholdImage) {
        char[] codeChar = new char[3];
        for (byte j = 0; j < 3; j++)
            codeChar[j] = '-';
        double chw1 = thresholdImage.cols() / 6 * 1;
        double chw2 = thresholdImage.cols() / 6 * 2;
        PointD pti = new PointD(chw1, 0);
        PointD ptf = new PointD(chw2, thresholdImage.rows());
        RectI rac = new RectI(pti, ptf);
        Mat codeMap = this.thresholdImage.submat(rac);
        double span = codeMap.cols() * 14;
        double chw = Math.min(thresholdImage.rows() / 6, span / 4) / 3;
        double Xtmp = (codeMap.cols() - chw * 4.0) / 2.0;
        double Ytmp = (codeMap.rows() - chw * 10.0) / 2.0;
        for (byte j = 0; j < 10; j++) {
            bubbleReader.readDigit(new PointD(rac.y * 4 + Xtmp + 7, rac.x * 4 + Ytmp - 6), 3, chw, thresholdImage,
                    codeChar, j, warpedSheet);
        }
        // isValidCode decides whether all three characters form a usable code.
        if (!imageStore.isValidCode(codeChar, (byte) 3)) {
            if (mode == 2) {
                retryFlag = 1;
                Intent intent = new Intent(EFZ32.this, activity_loi_nhap_made.class);
                startActivity(intent);
                return "";
            }
            else
                codeError += "Mã Đề";
        }
        return "" + codeChar[0] + codeChar[1] + codeChar[2];
    }
    @Override
    public Mat onCameraFrame(final CameraBridgeViewBase.CvCameraViewFrame inputFrame) {

        frame = inputFrame.rgba();
        hierarchy = new Mat();
        // roiFrame is a view into frame, so boxes drawn on it appear in the returned frame.
        roiFrame = frame.submat(offsetY, offsetY + frameHeight, 0, frameWidth);
        cellSize = frameHeight / 4;
        sheetWidth = 90 * frameHeight / 80;
        // The integer division happens before the cast: 1280/720 gives 1, so rootHeight is 1.0 and
        // the threshold constant below is 5.0.
        float rootHeight = frameWidth / frameHeight;

        answerCells = new Mat[4];

        for (int i = 0; i < 4; i++) {
            answerCells[i] = roiFrame.submat(answerRects[i]);
            Imgproc.cvtColor(answerCells[i], answerCells[i], 6);
            Imgproc.GaussianBlur(answerCells[i], answerCells[i], new Size(3.0, 3.0), 2.0);
            Imgproc.adaptiveThreshold(answerCells[i], answerCells[i], 255, 0, 0, 31, rootHeight * 5.0f);
        }

        boolean[] detected = new boolean[4];
        detectedCount = 0;

        for (int i = 0; i < 4; i++) {
            List<MatOfPoint> contours = new ArrayList<>();
            Imgproc.findContours(answerCells[i], contours, hierarchy, 3, 2, new PointD(0, 0));
            Log.e("contours", contours.size() + " numberObject");
            // ii only moves forward by removing a rejected contour, which shifts the next one into
            // place, or by jumping to contours.size() after a sheet is processed; break leaves
            // early on a dark frame or a retry.
            for (int ii = 0; ii < contours.size(); ) {
                RectI bBox = new RectI(Imgproc.boundingRect(contours.get(ii)));
                int contourArea = (int) Imgproc.contourArea(contours.get(ii));
                float per = (float) bBox.width / bBox.height;
                // Contour area minus the nonzero pixels inside its bounding box; this share of the
                // area must exceed the ratio imageStore gives for this scale.
                double size = contourArea - Core.countNonZero(answerCells[i].submat(bBox));
                if (size / contourArea > imageStore.minFillRatio(rootHeight)) {
                    // Roughly square boxes only: 40x44 gives 0.909 and passes, 40x50 gives 0.8 and
                    // fails.
                    if (per > 0.85f && per < 1.15f) {
                        // Shifts the box from square-local to roiFrame coordinates.
                        RectI boundingBox = new RectI(answerRects[i].x + bBox.x, answerRects[i].y + bBox.y, bBox.width, bBox.height);
                        // Only the first accepted contour in each square counts, so the count can
                        // reach at most four per frame.
                        if (detected[i] == false) {
                            detectedCount++;
                            Imgproc.rectangle(roiFrame, new PointD(boundingBox.x, boundingBox.y), new PointD((boundingBox.x + boundingBox.width), (boundingBox.y + boundingBox.height)), greenColor, 2);
                            detectedPoints.add(imageStore.centerOf(boundingBox));
                            if (Math.min(boundingBox.width, boundingBox.height) < minBoxSide) {
                                minBoxSide = Math.min(boundingBox.width, boundingBox.height) / 2;
                            }
                            detected[i] = true;
                        }
                    }
                }
                Log.e("count", "count: " + detectedCount);
                // Once all four squares have a marker, the sheet is read while handling the
                // current contour, and every remaining contour of this square is skipped.
                if (detectedCount == 4) {
                    boolean isBlack;
                    Bitmap bitmap;
                    Mat clone = new Mat();
                    Imgproc.cvtColor(frame, clone, 6);
                    Mat crop = new Mat();
                    clone.convertTo(crop, MatType.CV_8UC1);
                    clone.convertTo(crop, 0);
                    Mat imageMat = new Mat();
                    crop.convertTo(imageMat, MatType.CV_8UC1);
                    bitmap = Bitmap.createBitmap(imageMat.cols(), imageMat.rows(), Bitmap.Config.ARGB_8888);
                    Utils.matToBitmap(imageMat, bitmap);

                    int[] allpixels = new int[bitmap.getHeight() * bitmap.getWidth()];
                    bitmap.getPixels(allpixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

                    // brightest pixel of the frame; a dark maximum means the camera sees no sheet
                    int nozebra = -16777216;
                    for (int k = 0; k < allpixels.length; k++)
                        if (allpixels[k] > nozebra) nozebra = allpixels[k];

                    imageMat.release(); crop.release(); clone.release();
                    if (nozebra <= -6118750) {
                        isBlack = true;
                    }
                    else
                        isBlack = false;
                    // On a dark frame the else branch breaks out, so nothing is read and the
                    // markers are cleared at the end of the frame.
                    if (!isBlack) {
                        int chw = cellSize;
                        if (this.detectedPoints.size() == 4) {
                            // sortCorners must return the points in the same order as
                            // targetCorners (top-left, top-right, bottom-left, bottom-right); any
                            // other order mirrors or twists the warp.
                            detectedPoints = this.imageStore.sortCorners(detectedPoints, frameWidth, frameHeight / 2);
                            detectedCorners = new PointD[]{this.detectedPoints.get(0), this.detectedPoints.get(1), this.detectedPoints.get(2), this.detectedPoints.get(3)};

                            PointMat srcCornersMat = new PointMat(detectedCorners);
                            // For 1280x720 the targets are (0,0), (809,0), (0,539) and (809,539).
                            this.targetCorners.add(new PointD(0, 0));
                            this.targetCorners.add(new PointD(sheetWidth - 1, 0));
                            this.targetCorners.add(new PointD(0, frameHeight - 1 - chw));
                            this.targetCorners.add(new PointD(sheetWidth - 1, frameHeight - 1 - chw));
                            sourceCorners = new PointD[]{targetCorners.get(0), targetCorners.get(1), targetCorners.get(2), targetCorners.get(3)};
                            PointMat targetCornersMat = new PointMat(sourceCorners);

                            Mat m = Imgproc.getPerspectiveTransform(srcCornersMat, targetCornersMat);

                            Mat sheet = new Mat(frameHeight - chw, sheetWidth / 2, MatType.CV_8UC4);
                            Imgproc.warpPerspective(roiFrame, sheet, m, new Size((int) sheetWidth, (int) (frameHeight - chw)));
                            m.release();

                            Imgproc.resize(sheet, sheet, new Size(2109.104, 705.89));
                            // Stretches the intensities to the full 0 to 255 range before
                            // conversion and thresholding.
                            Core.normalize(sheet, sheet, 0, 255, Core.NORM_MINMAX);
                            Imgproc.cvtColor(sheet, grayImage, 6);

                            warpedSheet.release();
                            // Colour copy used for drawing the score and saving images; the
                            // previous copy is released first so each successful frame replaces
                            // it.
                            warpedSheet = sheet.clone();
                            Imgproc.GaussianBlur(grayImage, blurredImage, new Size(9.0, 9.0), 10.0);
                            // Block size and constant come from imageStore and scale with
                            // rootHeight.
                            int blockSize = imageStore.blockSize(rootHeight);
                            double C = imageStore.thresholdOffset(rootHeight);
                            Imgproc.adaptiveThreshold(blurredImage, thresholdImage, 255, 0, 0, blockSize, C);
                            this.imageStore.saveImage("loi", "loi11", thresholdImage);
                            this.answerMats = new Mat[4];
                            if (mode == 1)
                            {   codeError = "";
                                examCode = readExamCode(thresholdImage);
                                Log.e("Loi_MaDe", "" + examCode);
                                if (retryFlag == 1) {
                                    retryFlag = 0;
                                    break;
                                }
                                this.imageStore.saveImage("MaDe" + examCode, "cloneOG", sheet);

                                splitAnswerCells(thresholdImage, answerMats);

                            }
                            sheet.release();
                            if (mode == 2) {
                                // The student code is read first, then the exam code; if either
                                // fails, the frame is dropped before anything is saved or graded.
                                studentCode = readStudentCode(thresholdImage);
                                if (retryFlag == 1) {
                                    retryFlag = 0;
                                    break;}
                                examCode = readExamCode(thresholdImage);
                                if (retryFlag == 1) {
                                    retryFlag = 0;
                                    break;
                                }

                                this.imageStore.saveImage("HS" + studentCode, "cloneOG", this.warpedSheet);
                                this.imageStore.saveImage("HSloi", "cloneOG", this.warpedSheet);
                                Mat rac = this.warpedSheet;
                                double hcrop, rowNameClone, stepCell, xstart, ystart;
                                double span = rac.cols() / 6 * 14;
                                hcrop = Math.min(rac.rows() / 6, span / 4) / 3;
                                stepCell = rac.cols() / 6;
                                xstart = (stepCell - hcrop * 4.0) / 2.0;
                                rowNameClone = rac.rows();
                                ystart = (rowNameClone - hcrop * 10.0) / 2.0;
                                // strip above the student code grid where the name is written
                                PointD ptr = new PointD(xstart + 2 * hcrop, ystart - 10 - hcrop);
                                PointD ptt = new PointD(hcrop * 20 + (xstart + 7), ystart - 6 + 2 * hcrop);
                                RectI sst = new RectI(ptr, ptt);
                                Mat nameCrop = rac.submat(sst);
                                this.imageStore.saveImage("HS" + studentCode, "Name HS" + studentCode, nameCrop);
                                boolean found = false;
                                // Every entry is checked, so if several share the exam code, the
                                // last one's key is used.
                                for (int idx = 0; idx < studentList.size(); idx++) {
                                    if (studentList.get(idx).examCode.equals(examCode)) {
                                        studentName = studentList.get(idx).answerKey;
                                        found = true;
                                    }
                                }
                                // Without a key no answers are graded, and retryFlag drops this
                                // sheet.
                                if (!found) {
                                    // Posts to the UI thread, because this method is not where
                                    // dialogs or views may be touched.
                                    this.runOnUiThread(new CamRunnable(this));
                                    retryFlag = 1;
                                } else
                                    splitAnswerCells(thresholdImage, answerMats);
                            }
                            if (retryFlag == 1) {
                                retryFlag = 0;
                                break;}
                            if (mode == 2) {
                                // With 10 points and 40 questions each answer is worth 0.25; 33
                                // correct gives floor(825) / 100 = 8.25.
                                double cauDung = totalPoints / questionCount;
                                score = (double) Math.floor(cauDung * scoreTotal * 100) / 100;
                                Log.e("CauDung", cauDung + " :  " + score);
                                Mat rac = this.warpedSheet;
                                double cStart, fontscale;
                                cStart = rac.rows() / 5;
                                fontscale = rac.cols() * 7 / 12;
                                // tile is 10 only for full marks, and then totalPoints is printed
                                // instead of the score.
                                double tile = score / totalPoints * 10.0;
                                if (tile != 10.0)
                                {
                                    // Only whole scores print without decimals: 8.25 gives 82.5 %
                                    // 10 = 2.5 and prints "8.25", while 8.0 gives 0 and prints
                                    // "8".
                                    if (score * 10 % 10 != 0) {
                                        Imgproc.putText(rac, String.valueOf(score) + "", new Point(fontscale, cStart), 0, 2.3, redColor, 5);
                                    } else {
                                        Imgproc.putText(rac, (int) (score) + "", new Point(fontscale, cStart), 0, 2.3, redColor, 5);}
                                }
                                else {
                                    if (score * 10 % 10 != 0) {
                                        Imgproc.putText(rac, totalPoints + "", new Point(fontscale, cStart), 0, 2.3, redColor, 5);
                                    } else {
                                        Imgproc.putText(rac, (int) (totalPoints) + "", new Point(fontscale, cStart), 0, 2.3, redColor, 5);}
                                }
                                scoreTotal = 0;
                                // Built from the same folder and file names as the saveImage calls
                                // for this student code.
                                String path = Environment.getExternalStorageDirectory() + "/.hinhcuatao/contest" + contestId + "/HS" + studentCode + "/Name HS" + studentCode + ".jpeg";
                                String clonePath = Environment.getExternalStorageDirectory() + "/.hinhcuatao/contest" + contestId + "/HS" + studentCode + "/clone--" + ".jpeg";

                                // Upsert by student code: a matching record is updated under
                                // resultId, otherwise a new one is inserted with id getMaxId() +
                                // 1.
                                int check = 1;
                                String maHS = studentCode;
                                ArrayList<ResultRecord> rd1 = resultDatabase.getResults(contestId);
                                for (int idx = 0; idx < rd1.size(); idx++) {
                                    if (rd1.get(idx).studentCode.equals(maHS)) {
                                        resultId = rd1.get(idx).id;
                                        check = 0;
                                        break;
                                    }
                                }
                                if (check == 1)
                                {
                                    rd1.clear();
                                    resultDatabase.insertResult(resultDatabase.getMaxId() + 1, "" + score, studentCode, "" + examCode, answerString, clonePath, path, contestId, settings.getExamType(), optionCount);}
                                else
                                    resultDatabase.updateResult(resultId, "" + score, studentCode, "" + examCode, answerString, clonePath, path, contestId, settings.getExamType(), optionCount);
                                // Vibration and the beep tell the user the sheet was stored.
                                if (vibrationSetting.isRungEnabled()) {
                                    Vibrator vibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                                    vibrator.vibrate(500);
                                }
                                if (soundSetting.isSoundEnabled()) {
                                    beepPlayer.start();}

                                // Posts a loader for the name image to the UI thread.
                                this.runOnUiThread(new ImageLoader(this, path));
                            }

                            if (mode == 1 && !reviewOpened) {
                                reviewOpened = true;
                                Intent intent = new Intent(EFZ32.this, ReviewMade.class);
                                String path = Environment.getExternalStorageDirectory() + "/.hinhcuatao/contest" + contestId + "/MaDe" + examCode + "/" + examCode + "--.jpeg";
                                intent.putExtra("made", examCode);
                                intent.putExtra("path", path);
                                intent.putExtra("key", studentName);
                                // When both are set, the exam-code message is joined after the
                                // per-question list under the same "loi" key.
                                if (this.errorMessage.length() != 0) {
                                    intent.putExtra("loi", errorMessage);}
                                if (this.codeError.length() != 0) {
                                    intent.putExtra("loi", errorMessage + codeError);}
                                // The warped key sheet is saved before ReviewMade starts; its
                                // folder and name match the path passed in the intent.
                                imageStore.saveImage("MaDe" + examCode, examCode + "--", this.warpedSheet);

                                startActivity(intent);

                            }
                        }
                        else {
                            break;
                        }
                        if (mode == 2) {
                            // Saved after the score was drawn onto warpedSheet, under the name
                            // clonePath points to.
                            imageStore.saveImage("HS" + studentCode, "clone--", this.warpedSheet);
                        }
                        // Ends the contour loop for this square once the sheet has been handled.
                        ii = contours.size();
                    }
                    else {
                        contours.remove(ii).release();
                    }
                }
                else {
                    contours.remove(ii).release();
                }
            }
            // Releases the contours still in the list after the loop, whether it ended normally or
            // by break.
            for (MatOfPoint c : contours)
                c.release();
            contours.clear();
        }

        this.detectedPoints.clear();
        this.targetCorners.clear();

        // Resets the per-square flags before the buffers of this frame are released.
        for (int i = 0; i < 4; i++)  //ktra co khung hinh vuong hay ko
            detected[i] = false;
        for (int i = 0; i < 4; i++)
            answerCells[i].release();
        hierarchy.release();
        return frame;
    }

    /**
     * Reads a four-digit student code from the last sixth of the sheet width, with the same grid
     * geometry as readExamCode. An invalid code sets retryFlag in either mode, opens
     * activity_loi_SBD and returns "".
     */
    private String readStudentCode(Mat thresholdImage) {
        char[] codeChar = new char[4];
        for (byte j = 0; j < 4; j++)
            codeChar[j] = '-';
        // With 600 columns the code area spans columns 500 to 600.
        double chw1 = thresholdImage.cols() / 6 * 5;
        PointD pti = new PointD(chw1, 0);
        double chw2 = thresholdImage.cols() / 6 * 6;
        double Crow = thresholdImage.rows();
        PointD ptf = new PointD(chw2, Crow);
        RectI rac = new RectI(pti, ptf);
        Mat codeMap = thresholdImage.submat(rac);

        double hcrop, xstart, ystart;
        double span = codeMap.cols() * 14;
        hcrop = Math.min(thresholdImage.rows() / 6, span / 4) / 3;
        xstart = (codeMap.cols() - hcrop * 4.0) / 2.0;
        ystart = (codeMap.rows() - hcrop * 10.0) / 2.0;

        for (byte j = 0; j < 10; j++)
            bubbleReader.readDigit(new PointD(rac.y + xstart + 7, rac.x + ystart - 6), 4, hcrop, thresholdImage,
                    codeChar, j, warpedSheet);

        if (!imageStore.isValidCode(codeChar, (byte) 4)) {

            retryFlag = 1;
            Intent intent = new Intent(EFZ32.this, activity_loi_SBD.class);
            startActivity(intent);
            return "";
        } else
            return "" + codeChar[0] + codeChar[1] + codeChar[2] + codeChar[3];
    }
    /**
     * Static helper taking the activity. It builds a cancelable error dialog whose message
     * surrounds the activity's examCode with two string resources, and adds an OK button handled
     * by CancelDialogListener2. As with any AlertDialog, it must be shown on the UI thread.
     */
    public static void showErrorDialog(EFZ32 mainActivity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        String title = mainActivity.getResources().getString(R.string.student_key_not_found);
        builder.setTitle(title);
        builder.setIcon(R.drawable.failed_x);
        String message = mainActivity.getResources().getString(R.string.record_not_created) + mainActivity.examCode + mainActivity.getResources().getString(R.string.please_make_key_DB);
        builder.setMessage(message);
        builder.setCancelable(true);
        CancelDialogListener2 listener = new CancelDialogListener2(mainActivity);
        builder.setNegativeButton("OK", listener);
        builder.create();
        builder.show();
    }
}
