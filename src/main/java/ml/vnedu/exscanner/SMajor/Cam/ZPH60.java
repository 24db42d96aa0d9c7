/*
 * Scans paper answer sheets from the live camera preview with OpenCV, in one of two modes chosen
 * by the "Mode" intent extra. Mode 1 reads a filled-in answer key and opens ReviewMade with it;
 * mode 2 reads a student number and answers, grades them against the stored key, draws the score
 * on the sheet image and saves or updates the result row. onCameraViewStarted must run before any
 * frame arrives, because it sizes the corner search squares and working Mats. Each frame then goes
 * through onCameraFrame: it finds one square marker per corner, checks brightness, warps the area
 * between the markers to a flat sheet and binarizes it. splitOK reads the answer columns from that
 * image, sharing state with onCameraFrame through fields such as readAnswers, exAnswer, alert and
 * the static scoreSum.
 */
package ml.vnedu.exscanner.SMajor.Cam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.util.Log;
import android.view.SurfaceView;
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

import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import android.support.v7.app.AlertDialog;
import unnamed.AnswerSheetScanner;
import unnamed.BaseActivity;
import unnamed.CameraView;
import unnamed.ContestItem;
import unnamed.FrameSource;
import unnamed.ImageStore;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.BaseLoaderCallback;
import unnamed.MatType;
import unnamed.PointD;
import unnamed.PointMat;
import unnamed.PreviewDialogCancelListener;
import unnamed.QuizPrefs;
import unnamed.RectI;
import unnamed.ResultRecord;
import unnamed.RungSettings;
import unnamed.ScoreStore;
import unnamed.SoundSetting;
import unnamed.StringUtils;
import unnamed.ColorScalar;
import unnamed.MissingContestRunnable;
import unnamed.ShowResultRunnable;

/**
 * Receives preview frames as the CameraView listener. onCameraFrame runs on the camera bridge's
 * worker thread, not the UI thread, which is why UI work started there goes through runOnUiThread.
 */
public class ZPH60 extends BaseActivity implements CameraView.CameraViewListener {
    public CameraView cCameraView;
    public RectI[] cRectangleRectI;
    public Mat[] cRectangleMatArray;
    public Mat cFrameMat;
    public Mat cSourceMat;
    public Mat cMadeSourceMat;
    /**
     * Six slots for answer-column views, filled by splitOK with one view per ten questions.
     */
    public Mat cMadeMatArray[];

    /**
     * 1 reads an answer key, 2 grades a student sheet; set from the intent in onCreate and
     * defaulting to 2.
     */
    public int cMode;
    public int cAnswerCount;

    /**
     * Side of each square corner search area (a quarter of the strip height), width of the
     * rectified sheet (nine eighths of the height) and the vertical offset of the strip inside the
     * frame; onCameraFrame recomputes the first two with the same formulas on every frame.
     */
    public int cRectangleW, cRectangleH, cOffsetScaleY;
    public float cAspectRatio;

    public int newWidth, newHeight;
    /**
     * Static, so it keeps its value across activity instances. onCameraFrame only ever lowers it:
     * a marker whose smaller side is below the current value sets it to half that side, e.g. an 8
     * by 10 marker turns 9 into 4.
     */
    public static int cDeviationValue = 9;
    /**
     * Set to 1 in mode 2 when the student number is invalid; the same frame clears it again and
     * abandons the sheet without saving.
     */
    public int cRetryModeFlag = 0;
    /**
     * Written in onResume on the UI thread and read in onCameraFrame on the camera thread, hence
     * volatile; it limits mode 1 to one ReviewMade launch per resume.
     */
    private volatile boolean reviewOpened;

    /**
     * Number of corners with an accepted marker in the current frame, from 0 to 4.
     */
    public int cDetectedCounter;
    public ImageStore cUtil;
    public AnswerSheetScanner cBubbleHandler;
    public QuizPrefs settings;
    // Number of correctly answered questions of the current sheet
    public static int scoreSum = 0;
    public int currentId;
    public int levelId;
    public float maxScore;
    public View cRectangleView;

    /**
     * Answer sets of the current contest. When loading fails in onCreate it stays this empty list,
     * so every mode-2 key lookup then reports a missing contest.
     */
    public List<ContestItem> cAnswerSets = new ArrayList<>();

    public MediaPlayer successSound;
    public SoundSetting soundSetting;
    public RungSettings rungSettings;
    public TextView echoInfo;
    public TextView cameStateTxt;
    public TextView detailInfo;
    public ImageView showCapture;

    /**
     * Centres of accepted markers in the order found, in strip coordinates; cleared at the end of
     * every frame.
     */
    public ArrayList<PointD> cRectangleDetectorArr;
    public PointD[] cDetectorArr;
    public PointD[] newRectangleTopLeftPointArr;
    /**
     * Target corners of the perspective warp, filled once per processed frame and cleared at its
     * end.
     */
    public ArrayList<PointD> cImageViewPointArr;
    public Mat splitSourceMat, copySourceMat, prepareMat, phoneMat;
    public ScoreStore db;
    /**
     * Id of the existing result row for the scanned student, set only when getResults returns a
     * row with the same student id.
     */
    public int resultId = -1;
    /**
     * Colour values used for drawing: green boxes around found markers on the preview, red score
     * and rating text on the saved sheet image.
     */
    public ColorScalar cCameraBorderColor = new ColorScalar(0.0, 255.0, 0.0, 1.0);
    public ColorScalar cDetectedScoreRed = new ColorScalar(255.0, 26.0, 26.0, 1.0);

    /**
     * Status 0 is the OpenCV loader's success code; enabling the view starts the preview and with
     * it onCameraViewStarted and the frame callbacks. Any other status is left to the base class
     * handling.
     */
    public BaseLoaderCallback cCameraCallback = new BaseLoaderCallback(this) {
        @Override
        public void onManagerConnected(int loadStatus) {
            switch (loadStatus) {
                case 0: {
                    cCameraView.enableView();
                }
                break;
                default: {
                    super.onManagerConnected(loadStatus);
                }
                break;
            }
        }
    };

    /**
     * Reports RESULT_OK to the caller on every close, including the back button and the
     * missing-mode path in onCreate.
     */
    @Override
    public void finish() {
        setResult(Activity.RESULT_OK);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Loads contest settings, the result database, the contest's answer sets and feedback
     * settings, then chooses the mode; none of this depends on OpenCV, which is loaded later in
     * onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera2);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        cCameraView = (CameraView) findViewById(R.id.camera2);
        cCameraView.setVisibility(SurfaceView.VISIBLE);
        cCameraView.setCvCameraViewListener(this);
        cCameraView.setMaxFrameSize(1920, 1080);
        cCameraView.setVisibility(SurfaceView.VISIBLE);
        cCameraView.setCvCameraViewListener(this);

        echoInfo = (TextView) findViewById(R.id.txtStatus);
        cameStateTxt = (TextView) findViewById(R.id.status);
        detailInfo = (TextView) findViewById(R.id.detail);
        ProgressBar mProgress = (ProgressBar) findViewById(R.id.bar);
        showCapture = (ImageView) findViewById(R.id.capture);
        cUtil = new ImageStore();
        cBubbleHandler = new AnswerSheetScanner();
        settings = new QuizPrefs(this);
        cAnswerCount = settings.getAnswerCount();
        currentId = settings.getContestId();
        maxScore = settings.getMaxScore();
        levelId = settings.getHeso();
        // Prefers the database instance held by LopActivity and falls back to a new ScoreStore
        // when that is null or reading it throws.
        try {
            db = LopActivity.childDatabase;
            if (db == null) db = new ScoreStore(this);
        } catch (Exception e) {
            // Create database instance of contest result
            db = new ScoreStore(this);
        }
        SharedPreferences pref = getSharedPreferences("SETTING_TOCDO", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();

        // Answer keys of the current contest
        exAnswer = new String();
        // On failure only a toast is shown and cAnswerSets keeps its empty initial list.
        try {
            cAnswerSets = LopActivity.detailDatabase.getContestItems(currentId);
        } catch (Exception e) {
            Toast.makeText(this, R.string.Loi, Toast.LENGTH_LONG).show();
        }
        rungSettings = new RungSettings(this);
        soundSetting = new SoundSetting(this);
        successSound = MediaPlayer.create(this, R.raw.success);

        Intent i = getIntent();
        cMode = 2;
        // Without a "Mode" extra, onBackPressed calls finish, which only schedules the close, so
        // the rest of onCreate still runs with cMode 2.
        if (i.hasExtra("Mode")) {
            cMode = i.getIntExtra("Mode", 1);
        } else {
            Toast.makeText(this, "Lỗi Chế Độ Camera", Toast.LENGTH_SHORT).show();
            this.onBackPressed();
        }
        // Mode 1 computes no score, so the score panel is hidden.
        if (cMode == 1) {
            LinearLayout mLinearLayoutScore = (LinearLayout) findViewById(R.id.showScore);
            mLinearLayoutScore.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Releases the camera and the sound player. Because onPause also disables the camera, the view
     * is only enabled between onResume and onPause.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cCameraView != null)
            cCameraView.disableView();
        if (successSound != null)
            successSound.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (cCameraView != null)
            cCameraView.disableView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reset so each return to this screen allows one new review launch in mode 1.
        reviewOpened = false;
        // Either path ends in cCameraCallback.onManagerConnected(0), which enables the camera view.
        if (!OpenCVLoader.initDebug()) {
            Log.i("MainActivity", "not load");
            OpenCVLoader.initAsync("3.4.9", this, cCameraCallback);
        } else {
            Log.i("MainActivity", "Load");
            cCameraCallback.onManagerConnected(0);
        }
    }

    @Override
    public void onCameraViewStarted(int i, int i2) {
        RectPreview.aspectRatio = (float) i / (float) i2;
        cRectangleView = new RectPreview(getApplicationContext(), null);
        cRectangleView.findViewById(R.id.rect_preview);
        cRectangleView.setVisibility(View.VISIBLE);

        // newHeight comes back from the aspect ratio and normally equals i2, giving cOffsetScaleY
        // of 0. For a 1920 by 1080 preview the search square side is 270 and the sheet width 1215.
        newWidth = i;
        newHeight = (int) (newWidth * (cAspectRatio = (float) i2 / (float) i));
        cOffsetScaleY = (i2 - newHeight) / 2;

        cRectangleW = newHeight / 4;

        cRectangleH = newHeight * 9 / 8;

        // Search areas for the four corner markers
        cRectangleRectI = new RectI[4];
        // Corner search squares given as x, y, width, height. For a 1920x1080 preview each square
        // is 270 px. The right-hand squares start at x = 1215 (9/8 of the height), not at the
        // frame edge unless the frame is too narrow for that, and the bottom ones start at y = 810.
        cRectangleRectI[0] = new RectI(0, 0, cRectangleW, cRectangleW);
        cRectangleRectI[1] = new RectI(Math.min(cRectangleH, newWidth - cRectangleW), 0, cRectangleW, cRectangleW);
        cRectangleRectI[2] = new RectI(0, newHeight - cRectangleW, cRectangleW, cRectangleW);
        cRectangleRectI[3] = new RectI(Math.min(cRectangleH, newWidth - cRectangleW), newHeight - cRectangleW, cRectangleW, cRectangleW);

        // Working Mats have the rectified sheet's size: rows are the height minus one search
        // square and columns are cRectangleH, so 810 by 1215 for a 1080 preview. prepareMat,
        // splitSourceMat and copySourceMat hold gray images.
        cFrameMat = new Mat(i2, i, MatType.COLOR);
        cMadeSourceMat = new Mat(i2 - cRectangleW, cRectangleH, MatType.COLOR);
        prepareMat = new Mat(i2 - cRectangleW, cRectangleH, MatType.GRAY);
        splitSourceMat = new Mat(i2 - cRectangleW, cRectangleH, MatType.GRAY);
        copySourceMat = new Mat(i2 - cRectangleW, cRectangleH, MatType.GRAY);
        cRectangleDetectorArr = new ArrayList<PointD>();
        cImageViewPointArr = new ArrayList<PointD>();
        // The correct-answer tally restarts whenever the preview restarts.
        scoreSum = 0;
    }

    /**
     * Frees native memory of the working Mats; cSourceMat and phoneMat stay null when no frame
     * ever arrived, hence the checks.
     */
    @Override
    public void onCameraViewStopped() {
        splitSourceMat.release();
        cFrameMat.release();
        if (cSourceMat != null)
            cSourceMat.release();
        if (phoneMat != null)
            phoneMat.release();
        cMadeSourceMat.release();
        prepareMat.release();
        copySourceMat.release();
    }

    /**
     * Processes one preview frame and returns it for display, with green boxes drawn onto it
     * through the cSourceMat view. The full sheet pipeline only runs when all four corner markers
     * are found in this same frame and the brightness check passes; any other frame is just shown.
     */
    @Override
    public Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame) {

        // Take the RGBA frame from the camera
        cFrameMat = inputFrame.rgba();

        Mat inputMat = cFrameMat;
        if (phoneMat == null)
            phoneMat = new Mat();

        // As a submat, the strip shares pixels with cFrameMat, so anything drawn on it appears in
        // the returned frame.
        cSourceMat = inputMat.submat(cOffsetScaleY, cOffsetScaleY + newHeight, 0, newWidth);

        cRectangleW = newHeight / 4;
        cRectangleH = newHeight * 9 / 8;

        // newWidth / 1280 is integer division done before widening to float, so 1920 and 1280 both
        // give 1.0 and widths under 1280 give 0.0; this factor scales the thresholds below.
        float ratePic = newWidth / 1280;

        // The previous frame's four corner Mats are released before new ones replace them;
        // otherwise their native buffers would accumulate frame after frame.
        if (cRectangleMatArray != null)
            for (Mat m : cRectangleMatArray)
                if (m != null)
                    m.release();
        cRectangleMatArray = new Mat[4];

        // Each corner square is converted with OpenCV code 6 (BGR to gray), lightly blurred, and
        // binarized with a mean adaptive threshold (method 0, binary type 0) over 31-pixel blocks
        // with constant 5 times ratePic, so dark ink becomes 0 and paper 255.
        for (int k = 0; k < 4; k++) {
            cRectangleMatArray[k] = cSourceMat.submat(cRectangleRectI[k]);
            Imgproc.cvtColor(cRectangleMatArray[k], cRectangleMatArray[k], 6);
            Imgproc.GaussianBlur(
                    cRectangleMatArray[k], cRectangleMatArray[k], new Size(3, 3), 2);
            Imgproc.adaptiveThreshold(cRectangleMatArray[k], cRectangleMatArray[k], 255, 0,
                    0, 31, 5.0F * ratePic);
        }


        boolean[] detected = new boolean[4];
        cDetectedCounter = 0;

        // Contours use retrieval mode 3 (tree) and approximation 2 (simple). Each examined contour
        // is removed unless processing ends, so k stays 0 and the loop walks the list from its
        // head until it empties, breaks, or k is set past the end.
        for (int j = 0; j < 4; j++) {
            ArrayList contour = new ArrayList<>();
            Imgproc.findContours(
                    cRectangleMatArray[j], contour, phoneMat, 3, 2,
                    new PointD(0.0, 0.0));
            Log.i("contours", contour.size() + " numberObject");
            int k = 0;
            while (k < contour.size()) {
                Rect contourBoundRect = Imgproc.boundingRect(
                        (Mat) contour.get(k));
                int contourArea = (int) Imgproc.contourArea((Mat) contour.get(k));
                float contourRatio = (float) contourBoundRect.width / contourBoundRect.height;
                // Contour area minus the white pixels inside its bounding box, which grows as the
                // box gets darker; e.g. area 400 with 40 white pixels gives 360.
                double sumOneCountour = contourArea
                        - Core.countNonZero(cRectangleMatArray[j].submat(contourBoundRect));
                // Accepts a candidate when filledRatio exceeds the fill threshold for this scale
                // and the width-to-height ratio lies between 0.85 and 1.15; a 20 by 22 box (0.91)
                // passes, 20 by 25 (0.8) fails.
                if (StringUtils.filledRatio(sumOneCountour, contourArea, sumOneCountour, contourArea,
                        sumOneCountour, contourArea) > cUtil.minMarkerFill(ratePic) &&
                        contourRatio > 0.85F && contourRatio < 1.15F) {
                    // Moves the box from corner-square coordinates into strip coordinates by
                    // adding the corner square's origin.
                    RectI boundRect = new RectI(
                            cRectangleRectI[j].x + contourBoundRect.x,
                            cRectangleRectI[j].y + contourBoundRect.y,
                            contourBoundRect.width, contourBoundRect.height);
                    // Only the first accepted contour per corner counts, so the counter never
                    // exceeds 4 and the list holds at most one centre per corner.
                    if (detected[j] == false) {
                        ++cDetectedCounter;
                        StringUtils.rectangle(
                                cSourceMat, boundRect.x,
                                boundRect.y,
                                (boundRect.x + boundRect.width),
                                (boundRect.y + boundRect.height),
                                cCameraBorderColor.values[0],
                                cCameraBorderColor.values[1],
                                cCameraBorderColor.values[2],
                                cCameraBorderColor.values[3], 2);
                        cRectangleDetectorArr.add(cUtil.centerOf(boundRect));

                        if (Math.min(boundRect.width, boundRect.height) < cDeviationValue) {
                            cDeviationValue = Math.min(boundRect.width, boundRect.height) / 2;
                        }
                        detected[j] = true;
                    }
                }


                Log.i("count", "count: " + cDetectedCounter);
                // Only the last corner can bring the count to four, so this runs while j is 3;
                // after a dark result it is reached again for each remaining contour of that
                // corner.
                if (cDetectedCounter == 4) {
                    Mat flipMat = new Mat();

                    // Builds a bitmap of the whole frame through StringUtils helpers so its pixels
                    // can be scanned for brightness.
                    Mat tmpMatB = StringUtils.convertColor(inputMat.nativeObj, flipMat.nativeObj, 6);
                    flipMat.convertTo(tmpMatB, MatType.GRAY);

                    Mat tmpMatA = StringUtils.flip(flipMat.nativeObj, tmpMatB.nativeObj, 0);
                    tmpMatB.convertTo(tmpMatA, MatType.GRAY);
                    Bitmap bitmap = Bitmap.createBitmap(tmpMatA.cols(), tmpMatA.rows(), Bitmap.Config.ARGB_8888);
                    Utils.matToBitmap(tmpMatA, bitmap);

                    int[] pixels;
                    int sumPixels;
                    // Starts at Color.BLACK. Opaque packed ARGB ints are negative and compare by
                    // red byte first, then green, then blue, so the loop keeps the pixel with the
                    // highest red, ties broken by green and blue.
                    int mSum = Color.BLACK;

                    sumPixels = bitmap.getHeight() * bitmap.getWidth();
                    pixels = new int[sumPixels];
                    bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
                    for (int p : pixels) {
                        if (p > mSum) {
                            mSum = p; // brightest pixel
                        }
                    }

                    flipMat.release();
                    tmpMatB.release();
                    tmpMatA.release();

                    // Skip frames whose brightest pixel is still too dark
                    boolean isDark;
                    // A frame counts as dark when that maximum is not above the fixed packed
                    // value; dark frames fall through to removing the current contour.
                    isDark = mSum <= -6118750;

                    if (!isDark) {
                        int completeWidth = cRectangleH;
                        int completeHeight = newHeight - cRectangleW;
                        boolean convert = false;
                        // The warp needs exactly four centres; otherwise the frame is abandoned
                        // through convert.
                        if (cRectangleDetectorArr.size() == 4) {

                            // Sorted centres are matched by index with the targets below, which
                            // run top-left, top-right, bottom-left, bottom-right, so sortCorners
                            // must return that order.
                            cRectangleDetectorArr = cUtil.sortCorners(cRectangleDetectorArr, newWidth, newHeight);

                            newRectangleTopLeftPointArr = new PointD[]{
                                    cRectangleDetectorArr.get(0),
                                    cRectangleDetectorArr.get(1),
                                    cRectangleDetectorArr.get(2),
                                    cRectangleDetectorArr.get(3)};

                            PointMat srcMat = new PointMat(newRectangleTopLeftPointArr);
                            // For a 1080 preview the targets are (0,0), (1214,0), (0,809) and
                            // (1214,809), the corners of a 1215 by 810 output.
                            cImageViewPointArr.add(new PointD(0, 0));
                            cImageViewPointArr.add(new PointD(completeWidth - 1, 0));
                            cImageViewPointArr.add(new PointD(0, newHeight - 1 - cRectangleW));
                            cImageViewPointArr.add(new PointD(completeWidth - 1, newHeight - 1 - cRectangleW));
                            cDetectorArr = new PointD[]{
                                    cImageViewPointArr.get(0),
                                    cImageViewPointArr.get(1),
                                    cImageViewPointArr.get(2),
                                    cImageViewPointArr.get(3)};
                            Mat dstMat = new PointMat(cDetectorArr);

                            double outH1 = newHeight - cRectangleW;

                            // Perspective-correct the sheet between the four markers
                            Mat bufferMat = Imgproc.getPerspectiveTransform(srcMat, dstMat);

                            Mat rectified = new Mat(completeHeight, completeWidth, MatType.COLOR);

                            Imgproc.warpPerspective(cSourceMat, rectified, bufferMat,
                                    new Size(completeWidth, outH1));
                            bufferMat.release();

                            // Resizes to a fixed size of about 1054 by 705 whatever the preview
                            // size, so splitOK, the student number area and the name crop always
                            // work at one scale. normalize with type 32 (min-max) then stretches
                            // values to 0..255.
                            Imgproc.resize(rectified, rectified, new Size(
                                    1054.552,
                                    705.89));

                            Core.normalize(rectified, rectified, 0, 255, 32);
                            // The gray copy is used for thresholding; a colour clone is kept in
                            // cMadeSourceMat for drawing and saving, since rectified is released
                            // below.
                            Imgproc.cvtColor(rectified, prepareMat, 6);
                            cMadeSourceMat.release();
                            cMadeSourceMat = rectified.clone();
                            Imgproc.GaussianBlur(
                                    prepareMat, copySourceMat, new Size(9, 9), 10);
                            int local;
                            local = cUtil.thresholdBlockSize(ratePic);
                            double constant;
                            constant = cUtil.thresholdConstant(ratePic);
                            // The blurred gray sheet is binarized into splitSourceMat, the image
                            // that both the student number reader and splitOK read.
                            Imgproc.adaptiveThreshold(
                                    copySourceMat, splitSourceMat, 255, 0,
                                    0, local, constant);
                            // Six slots match at most six columns of ten questions, so a
                            // cAnswerCount above 60 would overrun both this array and
                            // fieldOptionStore in splitOK.
                            cMadeMatArray = new Mat[6];
                            // Mode 1 reads the key under code "Default"; a pending retry flag
                            // costs this frame, otherwise the sheet is saved and splitOK fills
                            // readAnswers and exAnswer.
                            if (cMode == 1) {
                                codeAlert = "";
                                String temp;
                                temp = "Default";
                                exaCode = temp;
                                Log.e("Loi_MaDe", exaCode);
                                if (cRetryModeFlag == 1) {
                                    cRetryModeFlag = 0;
                                    convert = true;
                                } else {
                                    cUtil.saveImage("MaDe" + exaCode, "cloneOG", rectified);
                                    splitOK(splitSourceMat, cMadeMatArray);
                                }
                            }
                            rectified.release();
                            // Camera scoring
                            if (cMode == 2) {
                                // The student number area is the right-most sixth of the binary
                                // sheet's width and its top half; on a 1054 by 705 sheet rows/2 is
                                // 352 and cols/6 is 175, giving x 875 to 1050 and y 0 to 352.
                                Mat currentMat = splitSourceMat;
                                // Each of the twelve digit slots starts as '-' (char 45) before
                                // the rows are read.
                                char[] exType = new char[12];

                                for (byte b = 0; b < 12; b = (byte) (b + 1))
                                    exType[b] = 45;
                                double mRectHeight = currentMat.rows() / 2;
                                double dW = currentMat.cols() / 6;
                                PointD point1 = new PointD(5 * dW, 0);
                                PointD point2 = new PointD(6 * dW, mRectHeight);
                                RectI fieldOption = new RectI(point1, point2);
                                Mat _currentMat = currentMat.submat(fieldOption);
                                // Cell size is the fixed fraction 14 / 87.879 of the area's width;
                                // a 175-pixel-wide area gives about 27.9 pixels.
                                double cellSize = _currentMat.cols() * 14
                                        / 87.87933333333332;
                                double wO = _currentMat.cols();
                                double cRectDeviationX = StringUtils.bubbleOffset(cellSize, 4.0, wO, wO, wO, wO, 2.0);
                                double hO = _currentMat.rows();
                                double cRectDeviationY = StringUtils.bubbleOffset(cellSize, 10.0, hO, hO, hO, hO, 2.0);

                                // Read the student number, one row of bubbles at a time
                                for (byte row = 0; row <= 9; row++) {
                                    double eH = fieldOption.y;
                                    double eW = fieldOption.x;
                                    PointD bubbleWise = new PointD(
                                            StringUtils.offsetBy(eH, eH, eH, eH, cRectDeviationY),
                                            StringUtils.offsetBy(eW, eW, eW, eW, cRectDeviationX) - 8.0 * cellSize);

                                    cBubbleHandler.readCodeRow(bubbleWise, 12,
                                            cellSize, currentMat, exType, row, cMadeSourceMat);
                                }
                                boolean rankId;
                                rankId = cUtil.isValidCode(exType, (byte) 12);
                                String _exaCode = "";


                                // An invalid number sets the retry flag, opens the error screen
                                // and leaves studentCode empty; the flag is cleared just below and
                                // the frame abandoned.
                                if (!rankId) {
                                    cRetryModeFlag = 1;
                                    Intent i = new Intent(this, activity_loi_SBD.class);
                                    startActivity(i);
                                } else {
                                    _exaCode += exType[0];
                                    _exaCode += exType[1];
                                    _exaCode += exType[2];
                                    _exaCode += exType[3];
                                    _exaCode += exType[4];
                                    _exaCode += exType[5];
                                    _exaCode += exType[6];
                                    _exaCode += exType[7];
                                    _exaCode += exType[8];
                                    _exaCode += exType[9];
                                    _exaCode += exType[10];
                                    _exaCode += exType[11];
                                }
                                studentCode = _exaCode;

                                if (cRetryModeFlag == 1) {
                                    cRetryModeFlag = 0;
                                    convert = true;
                                } else {
                                    // The key lookup uses the fixed code "Default" in both modes.
                                    exaCode = "Default";

                                    if (cRetryModeFlag == 1) {
                                        cRetryModeFlag = 0;
                                        convert = true;
                                    } else {
                                        cUtil.saveImage("HS" + studentCode, "cloneOG", cMadeSourceMat);

                                        cUtil.saveImage("HSloi", "cloneOG", cMadeSourceMat);

                                        // Name crop corners on a 1054 by 705 sheet: conimVer is
                                        // 352 and conimHol 175, so the crop runs from (76.1, 8.8)
                                        // to (350, 58.3).
                                        double conimVer = cMadeSourceMat.rows() / 2;
                                        double conimHol = cMadeSourceMat.cols() / 6;
                                        PointD kept = new PointD(conimHol / 2.3,
                                                conimVer / 40);
                                        PointD dig = new PointD(2 * conimHol,
                                                conimHol / 3);
                                        RectI gen = new RectI(kept, dig);

                                        // Crop of the student's name area
                                        Mat getCodeL = cMadeSourceMat.submat(gen);
                                        cUtil.saveImage("HS" + studentCode, "Name HS"
                                                + studentCode, getCodeL);

                                        boolean ok = false;
                                        // Scans every set without stopping, so the last set with a
                                        // matching code supplies the key. With no match,
                                        // MissingContestRunnable runs on the UI thread and the
                                        // frame is abandoned.
                                        for (int select = 0; select < cAnswerSets.size(); ++select) {
                                            if (cAnswerSets.get(select).code.equals(exaCode)) {
                                                exAnswer = cAnswerSets.get(select).answerKey;
                                                ok = true;
                                            }
                                        }
                                        if (ok == false) {
                                            runOnUiThread(new MissingContestRunnable(this));
                                            convert = true;
                                        } else
                                            splitOK(splitSourceMat, cMadeMatArray);
                                    }
                                }

                            }


                            if (!convert) {
                                if (cRetryModeFlag != 1) {
                                    if (cMode == 2) {

                                        // Points per question spread maxScore over the questions,
                                        // e.g. 10 over 40 gives 0.25. scoreRatio and roundScore
                                        // turn the correct-answer tally into score.
                                        double perQuestion = maxScore / cAnswerCount;
                                        double correct = scoreSum;
                                        double ratio = StringUtils.scoreRatio(correct, perQuestion, correct,
                                                perQuestion, correct, perQuestion, 100.0);
                                        score = StringUtils.roundScore(ratio, ratio, ratio, 100.0);
                                        String strx = "";
                                        strx += perQuestion + " :  ";
                                        strx += score;
                                        Log.i("CauDung", strx);
                                        double x;
                                        double y = StringUtils.textBaseline(cMadeSourceMat, 13, 30);
                                        double full = maxScore;
                                        double timme = StringUtils.scaledScore(full, full, full, score, full, 10.0);
                                        // Score text
                                        if (timme != full) {
                                            // score * 10 % 10 is non-zero for any fractional
                                            // score, so 7.5 prints as "7.5" and 8.0 as "8". When
                                            // timme equals full, maxScore is printed instead of
                                            // score.
                                            if (score * 10 % 10 != 0) {
                                                String name = score + "";
                                                x = cMadeSourceMat.cols() / 34;
                                                StringUtils.putText(cMadeSourceMat,
                                                        (name), x,
                                                        y, 0, 2.3,
                                                        cDetectedScoreRed.values[0],
                                                        cDetectedScoreRed.values[1],
                                                        cDetectedScoreRed.values[2],
                                                        cDetectedScoreRed.values[3], 5);
                                            } else {
                                                String goruu = (int) score + "";
                                                x = cMadeSourceMat.cols() / 34;
                                                StringUtils.putText(cMadeSourceMat,
                                                        (goruu), x,
                                                        y, 0, 2.3,
                                                        cDetectedScoreRed.values[0],
                                                        cDetectedScoreRed.values[1],
                                                        cDetectedScoreRed.values[2],
                                                        cDetectedScoreRed.values[3], 5);
                                            }
                                        } else {
                                            if (score * 10 % 10 != 0) {
                                                String name = maxScore + "";
                                                x = cMadeSourceMat.cols() / 34;
                                                StringUtils.putText(cMadeSourceMat,
                                                        (name), x,
                                                        y, 0, 2.3,
                                                        cDetectedScoreRed.values[0],
                                                        cDetectedScoreRed.values[1],
                                                        cDetectedScoreRed.values[2],
                                                        cDetectedScoreRed.values[3], 5);
                                            } else {
                                                String goruu = (int) maxScore + "";
                                                x = cMadeSourceMat.cols() / 34;
                                                StringUtils.putText(cMadeSourceMat,
                                                        (goruu), x,
                                                        y, 0, 2.3,
                                                        cDetectedScoreRed.values[0],
                                                        cDetectedScoreRed.values[1],
                                                        cDetectedScoreRed.values[2],
                                                        cDetectedScoreRed.values[3], 5);
                                            }
                                        }
                                        // Rating text
                                        if (timme == maxScore) {
                                            String name = getResources().getString(R.string.VeryGood);
                                            x = cMadeSourceMat.cols() / 5;
                                            StringUtils.putText(cMadeSourceMat, name, x, y,
                                                    7, 2.5,
                                                    cDetectedScoreRed.values[0],
                                                    cDetectedScoreRed.values[1],
                                                    cDetectedScoreRed.values[2],
                                                    cDetectedScoreRed.values[3], 4);
                                        }
                                        if (timme >= StringUtils.scoreThreshold(full, full, full, full, 0.8) && timme < full) {
                                            String name = getResources().getString(R.string.good);
                                            x = cMadeSourceMat.cols() / 5;
                                            StringUtils.putText(cMadeSourceMat, name, x, y,
                                                    7, 2.5,
                                                    cDetectedScoreRed.values[0],
                                                    cDetectedScoreRed.values[1],
                                                    cDetectedScoreRed.values[2],
                                                    cDetectedScoreRed.values[3], 4);
                                        }
                                        if (timme < StringUtils.scoreThreshold(full, full, full, 0.8, full) && timme >= StringUtils.scoreThreshold(full, full, full, full, 0.65)) {
                                            String name = getResources().getString(R.string.maybeOK);
                                            x = cMadeSourceMat.cols() / 5;
                                            StringUtils.putText(cMadeSourceMat, name, x, y,
                                                    7, 2.5,
                                                    cDetectedScoreRed.values[0],
                                                    cDetectedScoreRed.values[1],
                                                    cDetectedScoreRed.values[2],
                                                    cDetectedScoreRed.values[3], 4);
                                        }
                                        if (timme < StringUtils.scoreThreshold(full, full, full, 0.65, full) && timme >= StringUtils.scoreThreshold(full, full, full, full, 0.5)) {
                                            String name = getResources().getString(R.string.maybeNoOk);
                                            x = cMadeSourceMat.cols() / 5;
                                            StringUtils.putText(cMadeSourceMat, name, x, y,
                                                    7, 2.5,
                                                    cDetectedScoreRed.values[0],
                                                    cDetectedScoreRed.values[1],
                                                    cDetectedScoreRed.values[2],
                                                    cDetectedScoreRed.values[3], 4);
                                        }
                                        if (timme < StringUtils.scoreThreshold(full, full, full, 0.5, full) && timme >= StringUtils.scoreThreshold(full, full, full, full, 0.3)) {
                                            String name = getResources().getString(R.string.ok);
                                            x = cMadeSourceMat.cols() / 5;
                                            StringUtils.putText(cMadeSourceMat, name, x, y,
                                                    7, 2.5,
                                                    cDetectedScoreRed.values[0],
                                                    cDetectedScoreRed.values[1],
                                                    cDetectedScoreRed.values[2],
                                                    cDetectedScoreRed.values[3], 4);
                                        }
                                        if (timme < StringUtils.scoreThreshold(full, full, full, full, 0.3)) {
                                            String name = getResources().getString(R.string.notGood);
                                            x = cMadeSourceMat.cols() / 5;
                                            StringUtils.putText(cMadeSourceMat, name, x, y,
                                                    7, 2.5,
                                                    cDetectedScoreRed.values[0],
                                                    cDetectedScoreRed.values[1],
                                                    cDetectedScoreRed.values[2],
                                                    cDetectedScoreRed.values[3], 4);
                                        }
                                        // The tally is static and is added to by splitOK, so it
                                        // must be cleared before the next sheet.
                                        scoreSum = 0;
                                        // tmp is the name crop's path and markError the path of
                                        // the clone-- image saved at the end of this pass; both
                                        // use the folder and file names passed to saveImage.
                                        String tmp = (Environment.getExternalStorageDirectory() + "/.hinhcuatao/contest"
                                                + currentId + "/HS" + studentCode + "/" + "Name HS" + studentCode + ".jpeg");
                                        String markError = (Environment.getExternalStorageDirectory() + "/.hinhcuatao/contest"
                                                + currentId + "/HS" + studentCode + "/clone--" + ".jpeg");
                                        String student_id = studentCode;
                                        boolean newStudent = true;
                                        // A row for the same student in this contest is updated in
                                        // place under its id; otherwise a new row is inserted with
                                        // id count() + 1.
                                        ArrayList<ResultRecord> detailResults = db.getResults(currentId);
                                        for (int i = 0; i < detailResults.size(); ++i)
                                            if (detailResults.get(i).studentId.equals(student_id)) {
                                                resultId = detailResults.get(i).id;
                                                newStudent = false;
                                                break;
                                            }
                                        if (newStudent)
                                            detailResults.clear();

                                        if (newStudent) {
                                            db.insertResult(db.count() + 1, score + "",
                                                    studentCode, exaCode + "",
                                                    readAnswers, markError, tmp, currentId,
                                                    settings.getClassId(), levelId);
                                        } else {
                                            db.updateResult(resultId, score + "",
                                                    studentCode, exaCode + "",
                                                    readAnswers, markError, tmp, currentId,
                                                    settings.getClassId(), levelId);
                                        }

                                        // Optional vibration and sound confirm a saved result,
                                        // then ShowResultRunnable runs on the UI thread with the
                                        // name crop's path.
                                        if (rungSettings.isEnabled()) {
                                            // Vibrate for 500 milliseconds
                                            Vibrator rungphone
                                                    = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                                            rungphone.vibrate(500);
                                        }

                                        if (soundSetting.isEnabled()) {
                                            successSound.start();
                                        }
                                        runOnUiThread(new ShowResultRunnable(this, tmp));
                                    }


                                    // Mode 1 opens the review once per resume. The path uses the
                                    // same folder and file name just passed to saveImage, and the
                                    // key is exAnswer as read by splitOK.
                                    if (cMode == 1 && !reviewOpened) {
                                        reviewOpened = true;
                                        cUtil.saveImage("MaDe" + exaCode, exaCode + "--", cMadeSourceMat);
                                        Intent i = new Intent(this, ReviewMade.class);
                                        i.putExtra("made", exaCode);
                                        String path = "";
                                        path += (Environment.getExternalStorageDirectory() + "/.hinhcuatao/contest");
                                        path += currentId;
                                        path += "/MaDe";
                                        path += exaCode;
                                        path += "/";
                                        path += exaCode;
                                        path += "--.jpeg";
                                        i.putExtra("path", path);
                                        i.putExtra("key", exAnswer);
                                        // Both messages use the "loi" key, so a non-empty
                                        // codeAlert is added after alert.
                                        if (alert.length() != 0)
                                            i.putExtra("loi", alert);
                                        if (codeAlert.length() != 0)
                                            i.putExtra("loi", alert + codeAlert);
                                        startActivity(i);
                                    }
                                } else {
                                    cRetryModeFlag = 0;
                                    convert = true;
                                }
                            }
                        } else
                            convert = true;
                        // convert ends this corner's loop early; a completed pass ends it by
                        // moving k past the list end, after mode 2 saves the annotated sheet,
                        // score text included, as clone--.
                        if (convert) {
                            contour.clear();
                            break;
                        } else {
                            if (cMode == 2) {
                                cUtil.saveImage("HS" + studentCode, "clone--", cMadeSourceMat);
                            }
                            k = contour.size();
                        }
                    } else {
                        contour.remove(k);
                    }
                } else {
                    contour.remove(k);
                }
            }
            contour.clear();
        }

        // Per-frame lists are cleared so the next frame starts with no markers.
        cRectangleDetectorArr.clear();
        cImageViewPointArr.clear();
        for (byte j = 0; j < 4; j = (byte) (j + 1))
            detected[j] = false;
        return cFrameMat;
    }

    /**
     * exaCode is set to "Default" on each processed frame; alert lists question numbers without an
     * A to E answer; exAnswer is the key; readAnswers holds one character per question.
     */
    public String exaCode;
    public String alert = "";
    public String codeAlert = "";
    public String exAnswer;
    public String studentCode;
    public String readAnswers;

    public double score;


    /**
     * Reads the answer columns from the binary sheet cMat into readAnswers and stores each column
     * view in b. In mode 1 the read answers become the key and alert lists unreadable questions;
     * in mode 2 each question's scoreAnswer result is added to scoreSum, which needs exAnswer to
     * be at least cAnswerCount characters long.
     */
    public void splitOK(Mat cMat, Mat[] b) {
        alert = "";
        double mRectHeight = cMat.cols();
        double mRectWidth = cMat.rows() / 2;
        RectI[] fieldOptionStore = new RectI[6];
        // Ten questions per answer column
        int amountPart = cAnswerCount % 10;
        int state = cAnswerCount / 10;
        int amountCol;
        if (amountPart != 0) {
            amountCol = state + 1;
        } else {
            amountCol = state;
        }

        readAnswers = "";

        // Column k spans k*dW to (k+1)*dW across the bottom half of the sheet, from rows/2 to
        // rows, with dW from columnWidth.
        for (byte k = 0; k < amountCol; k++) {
            double dW = StringUtils.columnWidth(mRectHeight, mRectHeight, 6.0, k);
            PointD start = new PointD(k * dW, mRectWidth);
            PointD finnish = new PointD((k + 1) * dW, cMat.rows());
            fieldOptionStore[k] = new RectI(start, finnish);

            b[k] = new Mat(fieldOptionStore[k].width, fieldOptionStore[k].height, MatType.COLOR);

            b[k] = cMat.submat(fieldOptionStore[k]);

            // Same cell fraction as the student number reader, applied to this column's width.
            double cellSize = b[k].cols() * 14 / 87.87933333333332;
            double columnW = b[k].cols();
            double offst1 = StringUtils.cellOffset(cellSize, 4.0, columnW, columnW, 2.0);
            double columnH = b[k].rows();
            double offset0 = StringUtils.cellOffset(cellSize, 10.0, columnH, columnH, 2.0);
            if (cMode == 1) {
                for (byte t = 0; t < 10; t++) {
                    // Only questions below cAnswerCount are read, so the last column may be
                    // partial; with 45 questions column 4 reads t from 0 to 4.
                    if (k * 10 + t < cAnswerCount) {
                        readAnswers += (cBubbleHandler.readAnswer(new PointD(fieldOptionStore[k].y + offset0, fieldOptionStore[k].x + offst1), 4, cellSize, cMat, t, cMadeSourceMat));
                    }
                }
                // List questions of this column without a single valid answer
                for (byte t = 0; t < 10; t++) {
                    // charAt(h) assumes readAnswer appended exactly one character per question.
                    // Any character other than A to E adds "h+1, ", so a blank question 12 gives
                    // "12, ".
                    int h = 10 * k + t;
                    if (h < cAnswerCount) {
                        if (readAnswers.charAt(h) != 'A')
                            if (readAnswers.charAt(h) != 'B')
                                if (readAnswers.charAt(h) != 'C')
                                    if (readAnswers.charAt(h) != 'D')
                                        if (readAnswers.charAt(h) != 'E')
                                            alert += (h + 1) + ", ";
                    }
                }
                // The key becomes whatever was read, unreadable marks included.
                exAnswer = readAnswers;
            }
            if (cMode == 2) {
                for (byte t = 0; t < 10; t++) {
                    int h = 10 * k + t;
                    if (h < cAnswerCount) {
                        readAnswers += (cBubbleHandler.readAnswer(new PointD(fieldOptionStore[k].y + offset0, fieldOptionStore[k].x + offst1), 4, cellSize, cMat, t, cMadeSourceMat));
                        // scoreAnswer gets the key character and the read character of the same
                        // question; its result is added to the static scoreSum that onCameraFrame
                        // turns into score.
                        scoreSum += cBubbleHandler.scoreAnswer(new PointD(fieldOptionStore[k].y + offset0, fieldOptionStore[k].x + offst1), 4, cellSize, t, cMadeSourceMat, exAnswer.charAt(h), readAnswers.charAt(h));
                    }
                }
            }
        }
    }


    /**
     * Builds an error dialog whose message names the current exaCode, with an OK button handled by
     * PreviewDialogCancelListener; as a dialog it has to be shown from the UI thread.
     */
    public static void showErrorDialog(ZPH60 cameraActivity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(cameraActivity);
        builder.setTitle(cameraActivity.getResources().getString(R.string.error));
        builder.setIcon(R.drawable.ic_dialog_alert);
        builder.setMessage(cameraActivity.getResources().getString(R.string.noCode) +
                cameraActivity.exaCode + cameraActivity.getResources().getString(R.string.fix));
        builder.setCancelable(true);
        builder.setPositiveButton("OK", new PreviewDialogCancelListener(cameraActivity));
        builder.create();
        builder.show();
    }
}
