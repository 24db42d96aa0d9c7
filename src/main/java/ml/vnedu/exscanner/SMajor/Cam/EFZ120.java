/*
 * Runs a camera scan screen that reads answer sheets. Each preview frame is searched for four
 * square markers, one in each corner search box of a centered band. When all four are found, the
 * area between them is warped to a fixed-size flat image, thresholded, and its bubble grids are
 * read. Mode 1 reads a code and an answer string and opens ReviewMade. Mode 2 reads a
 * four-character ID and a three-character code, looks up that code's key in danhsach, grades and
 * annotates the sheet, saves the images and inserts or replaces a row in sscdb. onCreate must set
 * mode and load data first, onCameraViewStarted must size the geometry and Mats before frames
 * arrive, and the loi flag carries read failures between readmade, splitAnswerCells and
 * onCameraFrame.
 */
package ml.vnedu.exscanner.SMajor.Cam;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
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
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import android.support.v7.app.AlertDialog;
import unnamed.AnswerSheetScanner;
import unnamed.BaseActivity;
import unnamed.CameraView;
import unnamed.ColorScalar;
import unnamed.ContestItem;
import unnamed.DialogOkListener;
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
import unnamed.ShowNoMatchRunnable;
import unnamed.ShowSavedRunnable;
import unnamed.SoundSetting;
import unnamed.StringUtils;

public class EFZ120 extends BaseActivity implements CameraView.CameraViewListener {
    /**
     * Both OpenCV start paths in onResume end in this callback, so the camera view is enabled in
     * one place.
     */
    public BaseLoaderCallback mOpenCVCallBack = new BaseLoaderCallback(this) {
        @Override
        public void onManagerConnected(int status) {
            // Status 0 enables the camera. Any other status goes to BaseLoaderCallback's own
            // handling.
            if (status != 0) {
                super.onManagerConnected(status);
            } else {
                EFZ120.this.cameraView.enableView();
            }
        }
    };
    public CameraView cameraView;
    public View mVuPreview;

    /**
     * Supplies the marker area limit, the threshold block size and offset, corner ordering,
     * validation of read characters, and the image saving used below.
     */
    public ImageStore mMaster;

    /**
     * mSoCau sets how many ten-item columns splitAnswerCells reads and divides maxScore into a
     * per-item value; maxScore is also the base for the printed rating bands.
     */
    public int mSoCau;
    public int mIdbkt;
    public String mMade;
    public String SBD;
    public String key;
    public float maxScore;
    /**
     * Only passed through to the stored record.
     */
    public int mHeSo;
    public TextView hint;
    public TextView statusSBD;
    public TextView statusScore;

    /**
     * Set to 1 in mode 2 when the ID or code fails validation or no contest item matches;
     * onCameraFrame then skips grading and resets it to 0 so the next frame starts clean.
     */
    public int loi = 0;
    /**
     * Written on the camera thread and cleared in onResume, so ReviewMade is started at most once
     * until the activity resumes again.
     */
    private volatile boolean reviewOpened;
    public QuizPrefs mBes;
    public SoundSetting mAm;
    public RungSettings mRung;
    public MediaPlayer mpFinish;

    public ImageView img;

    /**
     * Either 1 (read a code and answers for review) or 2 (grade a student sheet); chosen from the
     * launching Intent.
     */
    public int mode;
    /**
     * Corners that have a qualifying marker in the current frame; reset at the start of every
     * frame.
     */
    public int count;
    /**
     * Static and shared by every instance; it only ever drops, to half the shorter side of a found
     * marker that is smaller than it.
     */
    public static int minObjectSize = 9;
    public AnswerSheetScanner sheetScanner;
    public ScoreStore sscdb;
    /**
     * The same name is shadowed inside onCameraFrame by a per-contour width/height ratio.
     */
    public float aspectRatio;
    public double diem;

    /**
     * clone, gray, thresh1 and gaussianImg start at the warp size, but the warped sheet is resized
     * afterwards, so OpenCV reallocates gray, thresh1 and gaussianImg to the new size on their
     * first use as outputs.
     */
    public Mat clone;
    public Mat frame;
    public Mat gray;
    public Mat thresh1;
    public Mat gaussianImg;
    /**
     * A view into frame, so rectangles drawn on it show in the returned preview.
     */
    public Mat roi;
    /**
     * Four corner crops taken from roi. Because cvtColor changes the channel count, each slot
     * becomes its own Mat, and thresholding does not write back into the displayed frame.
     */
    public Mat[] threshCrops;
    /**
     * Up to twelve answer-column views, filled by splitAnswerCells.
     */
    public Mat[] ans;

    public RectI[] rois;

    public Mat hierarchy;

    /**
     * Absolute roi positions of found markers, at most one per corner. Both lists are cleared at
     * the end of every frame.
     */
    public ArrayList<PointD> markers;
    public ArrayList<PointD> dstPoints;
    public PointD[] sorted;
    public PointD[] pointDS;

    /**
     * frameWidth, frameHeight, start_Y, squareCrop and rightRegion are set in onCameraViewStarted
     * and define the band, the search boxes and the warp target size.
     */
    public int frameWidth;
    public int frameHeight;
    public int start_Y = 0;
    public int rightRegion;
    public int squareCrop;
    /**
     * Contest items for mIdbkt; in mode 2 the item whose code equals mMade supplies key.
     */
    public List<ContestItem> danhsach = new ArrayList<>();
    /**
     * Static running sum of drawAnswerMarks results for the sheet being graded; reset after each
     * grading and when the camera view starts.
     */
    public static int totalScore;

    /**
     * Drawn on RGBA frames, so the channel order is red, green, blue, alpha: GREEN boxes the
     * markers and RED writes the score and rating.
     */
    public ColorScalar GREEN = new ColorScalar(0.0d, 255.0d, 0.0d, 1.0d);
    public ColorScalar RED = new ColorScalar(255.0d, 26.0d, 26.0d, 1.0d);
    /**
     * Id of an existing record with the same candidate ID, used to replace that record instead of
     * inserting a new one.
     */
    public int stats = -1;

    /**
     * Characters read from the answer grid, in item order; stored with the record and, in mode 1,
     * copied to key.
     */
    public String dapan;
    /**
     * Notes on mode-1 items whose read mark is not one of A to E; cleared at the start of each
     * splitAnswerCells call.
     */
    public String error = "";
    /**
     * Note added by readmade when a mode-1 code read fails validation; cleared before each mode-1
     * read.
     */
    public String loi_ma_de = "";

    @Override
    public void onCameraViewStarted(int width, int height) {
        // The static ratio is set before RectPreview is constructed, so the new view sees the
        // current ratio.
        RectPreview.aspectRatio = (float)width / (float)height;
        mVuPreview = new RectPreview(getApplicationContext(), null);
        mVuPreview.findViewById(R.id.rect);
        mVuPreview.setVisibility(View.VISIBLE);

        // At 1920x1080: aspectRatio is 0.5625 and frameHeight is (int)(0.5625 * 1920) = 1080.
        // Float rounding can only make frameHeight equal height or one less, so start_Y comes out
        // 0 in both cases. squareCrop is 270 and rightRegion is 1215.
        frameWidth = width;
        aspectRatio = (float)height / (float)width;
        frameHeight = (int)(aspectRatio * frameWidth);
        start_Y = (height - frameHeight) / 2;
        squareCrop = frameHeight / 4;
        rightRegion = frameHeight * 9 / 8;

        // Four corner search squares on the roi. At 1080 high they are 270x270, at x 0 and 1215
        // and at y 0 and 810; on a frame narrower than rightRegion + squareCrop (e.g. 4:3) the
        // right ones end at the frame edge. Their order fixes each corner's foundCrop slot.
        rois = new RectI[]{
                new RectI(0, 0, squareCrop, squareCrop),
                new RectI(Math.min(rightRegion, frameWidth - squareCrop), 0, squareCrop, squareCrop),
                new RectI(0, frameHeight - squareCrop, squareCrop, squareCrop),
                new RectI(Math.min(rightRegion, frameWidth - squareCrop), frameHeight - squareCrop, squareCrop, squareCrop)};

        // frame is replaced by the camera's own Mat in onCameraFrame. The others are rows by
        // columns, e.g. 810 by 1215 at 1080 high, which is the size of the perspective warp
        // output.
        frame = new Mat(height, width, MatType.COLOR);
        clone = new Mat(height - squareCrop, rightRegion, MatType.COLOR);
        gray = new Mat(height - squareCrop, rightRegion, MatType.GRAY);
        thresh1 = new Mat(height - squareCrop, rightRegion, MatType.GRAY);
        gaussianImg = new Mat(height - squareCrop, rightRegion, MatType.GRAY);

        // Created once and reused; onCameraFrame clears them rather than reallocating them.
        markers = new ArrayList<PointD>();
        dstPoints = new ArrayList<PointD>();
        // Starts a new camera session with an empty score sum.
        totalScore = 0;
    }

    @Override
    public void finish() {
        // Every exit, back included, reports RESULT_OK to the caller.
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Routed through finish so the result code is always set.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_layout);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        cameraView = findViewById(R.id.cameraView);
        cameraView.setVisibility(View.VISIBLE);
        cameraView.setCvCameraViewListener(this);
        // Caps the preview at 1920x1080; the chosen size arrives as width and height in
        // onCameraViewStarted.
        cameraView.setMaxFrameSize(1920, 1080);
        cameraView.setVisibility(View.VISIBLE);
        cameraView.setCvCameraViewListener(this);
        hint = findViewById(R.id.tv_hint);
        statusSBD = findViewById(R.id.StatusSBD);
        statusScore = findViewById(R.id.StatusScore);
        ProgressBar progress = findViewById(R.id.ProgressBar);
        img = findViewById(R.id.image_candidate);

        mMaster = new ImageStore();
        sheetScanner = new AnswerSheetScanner();
        // Settings are read once here, so later preference changes apply only to a new activity
        // instance.
        mBes = new QuizPrefs(this);
        mSoCau = mBes.getSocau();
        mIdbkt = mBes.getId();
        maxScore = mBes.getMaxScore();
        mHeSo = mBes.getHeso();
        // Reuses LopActivity's shared store when it exists and opens its own otherwise, including
        // when reading the static field throws.
        try {
            sscdb = LopActivity.DbProfiles;
            if (sscdb == null) sscdb = new ScoreStore(this);
        } catch (Exception e) {
            sscdb = new ScoreStore(this);
        }
        getSharedPreferences("SETTING_TOCDO", MODE_PRIVATE).edit();
        key = new String();
        try {
            // On failure danhsach keeps its empty list, so every mode-2 sheet ends in the no-match
            // path because flag stays 0.
            danhsach = LopActivity.SPdb.getContestItems(mIdbkt);
        } catch (Exception e) {
            Toast.makeText(this, R.string.data_administrator_bug, Toast.LENGTH_LONG).show();
        }
        mRung = new RungSettings(this);
        mAm = new SoundSetting(this);
        mpFinish = MediaPlayer.create(this, R.raw.lanapoleonheyday);
        Intent mScan = getIntent();
        // When the extra is missing, finish only schedules closing; the rest of onCreate still
        // runs with mode 2. The default of 1 in getIntExtra is never used because hasExtra is
        // checked first.
        mode = 2;
        if (mScan.hasExtra("Mode")) {
            mode = mScan.getIntExtra("Mode", 1);
        } else {
            Toast.makeText(this, "Lỗi Chế Độ Camera", Toast.LENGTH_SHORT).show();
            onBackPressed();
        }
        // The score panel matters only when grading, so mode 1 hides it.
        if (mode == 1) {
            ((LinearLayout) findViewById(R.id.result_panel)).setVisibility(View.INVISIBLE);
        }
        TextView m = findViewById(R.id.tvHint);
        RotateAnimation hoatANH = (RotateAnimation) AnimationUtils.loadAnimation(this, R.anim.hoatanh_quetdap);
        m.setAnimation(hoatANH);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops camera delivery before the player is released; mpFinish is nulled so a repeat call
        // skips the release.
        if (cameraView != null) {
            cameraView.disableView();
        }
        if (mpFinish != null) {
            mpFinish.release();
            mpFinish = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is stopped on every pause and re-enabled through mOpenCVCallBack in onResume.
        if (cameraView != null) {
            cameraView.disableView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared here so that returning from ReviewMade allows one more review launch.
        reviewOpened = false;
        // When OpenCV is already loaded, the camera is enabled directly. Otherwise initAsync
        // reports back through mOpenCVCallBack.
        if (OpenCVLoader.initDebug()) {
            Log.i("MainActivity", "Load");
            mOpenCVCallBack.onManagerConnected(0);
        } else {
            Log.i("MainActivity", "not load");
            OpenCVLoader.initAsync("3.4.9", this, mOpenCVCallBack);
        }
    }

    @Override
    public void onCameraViewStopped() {
        // roi and hierarchy are checked for null because they exist only after at least one frame
        // has been processed.
        thresh1.release();
        frame.release();
        if (roi != null) {
            roi.release();
        }
        if (hierarchy != null) {
            hierarchy.release();
        }
        clone.release();
        gray.release();
        gaussianImg.release();
    }

    /**
     * Called for each camera frame, off the UI thread, which is why dialogs are posted with
     * runOnUiThread. It finds the corner markers, checks brightness, warps and reads the sheet by
     * mode, then releases per-frame state. The returned frame carries the green marker boxes.
     */
    @Override
    public Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame) {

        frame = inputFrame.rgba();
        // A fresh hierarchy for each frame, released before returning.
        hierarchy = new Mat();
        roi = frame.submat(start_Y, frameHeight + start_Y, 0, frameWidth);

        // Recomputed with the same formulas as in onCameraViewStarted; rois is not rebuilt here.
        squareCrop = frameHeight / 4;
        rightRegion = frameHeight * 9 / 8;

        // tỷ lệ chiều rộng khung hình so với 1280 (phép chia nguyên)
        float v = frameWidth / 1280;
        threshCrops = new Mat[4];
        for (int i = 0; i < 4; i++) {
            threshCrops[i] = roi.submat(rois[i]);
            // adaptiveThreshold accepts only 8-bit single-channel input, so this conversion must
            // produce one.
            Imgproc.cvtColor(threshCrops[i], threshCrops[i], 6);
            Imgproc.GaussianBlur(threshCrops[i], threshCrops[i], new Size(3.0, 3.0), 2.0);
            // Block size 31, offset v * 5. At 1920 wide v is 1, giving an offset of 5; below 1280
            // wide v is 0.
            Imgproc.adaptiveThreshold(threshCrops[i], threshCrops[i], 255, 0, 0, 31, v * 5);
        }

        // Only the first qualifying contour per corner counts, so stray squares later in the same
        // box are ignored.
        boolean[] foundCrop = {false, false, false, false};
        count = 0;
        for (int i = 0; i < foundCrop.length; i++) {
            ArrayList cnts = new ArrayList<>();
            // The offset is zero, so contour and bounding-box coordinates are local to the crop
            // until they are shifted below.
            Imgproc.findContours(threshCrops[i], cnts, hierarchy, 3, 2, new PointD(0.0, 0.0));
            StringUtils.logSize(cnts, new StringBuilder(), " numberObject", "contours");
            // j is never incremented. Each pass removes contour j, sets j to the list size, or
            // breaks, so the loop always ends.
            int j = 0;
            while (j < cnts.size()) {
                RectI rect = new RectI(Imgproc.boundingRect((Mat) cnts.get(j)));

                int imgArea = (int) Imgproc.contourArea((Mat) cnts.get(j));
                float aspectRatio = (float) rect.width / rect.height;
                // The contour's area minus the set pixels inside its bounding box, passed to
                // areaScore.
                double cntArea = imgArea - Core.countNonZero(threshCrops[i].submat(rect));

                // The ratio test keeps square shapes: 40x44 gives 0.909 and passes, while 40x50
                // gives 0.8 and fails.
                boolean shouldDrawCrop = StringUtils.areaScore(cntArea, imgArea, cntArea, imgArea, cntArea, imgArea) > mMaster.minArea(v) &&
                        aspectRatio > 0.85F &&
                        aspectRatio < 1.15F;
                if (shouldDrawCrop) {
                    // Shifts to roi coordinates. At 1080p, corner 1 starts at x 1215, so a contour
                    // at x 10 in that crop lands at x 1225.
                    rect = new RectI(rois[i].x + rect.x, rois[i].y + rect.y, rect.width, rect.height);

                    if (!foundCrop[i]) {
                        count++;
                        Imgproc.rectangle(roi, new Point(rect.x, rect.y), new Point(rect.x + rect.width, rect.y + rect.height),
                                GREEN, 2);
                        markers.add(mMaster.toCorner(rect));
                        if (Math.min(rect.width, rect.height) < minObjectSize)
                            minObjectSize = Math.min(rect.width, rect.height) / 2;
                        foundCrop[i] = true;
                    }
                }
                StringUtils.logInt(StringUtils.builder("count: "), count, "count");

                // Corners are scanned in order, so a count of 4 can first be reached only while
                // corner 3's contours are being examined.
                if (count == 4) {
                    ////// TEST MAU ///////
                    Mat colorTest = new Mat();
                    Mat converted = StringUtils.convertToNewMat(frame, colorTest, 6);
                    colorTest.convertTo(converted, MatType.GRAY);
                    Mat testMat = StringUtils.mapToNewMat(colorTest, converted, 0);
                    converted.convertTo(testMat, MatType.GRAY);
                    Bitmap bmp = Bitmap.createBitmap(testMat.cols(), testMat.rows(), Bitmap.Config.ARGB_8888);
                    Utils.matToBitmap(testMat, bmp);

                    int A = bmp.getHeight();
                    int B = bmp.getWidth();
                    int Cu = B * A;
                    int[] result = new int[Cu];

                    bmp.getPixels(result, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
                    int x = -16777216;
                    for (int pix = 0; pix < Cu; ++pix) {
                        if (result[pix] > x) x = result[pix];
                    }
                    colorTest.release();
                    converted.release();
                    testMat.release();
                    boolean tooDark = x <= -6118750;
                    /////// TEST MAU ///////
                    if (!tooDark) {////////// ĐIỀU KIỆN CHẶN SÁNG
                        // Set to 1 to stop scanning this corner once the frame has been handled or
                        // has failed.
                        int d = 0;
                        //// kiểm tra 4 góc của tờ đáp án (nếu lệch thì chỉnh sửa)//////
                        if (markers.size() == 4) {
                            // The sorted corner order must match the target order of dstPoints, or
                            // the warp mirrors or twists the sheet.
                            markers = mMaster.sortCorners(markers, frameWidth, frameHeight);
                            pointDS = new PointD[]{
                                    markers.get(0),
                                    markers.get(1),
                                    markers.get(2),
                                    markers.get(3)
                            };
                            PointMat mDrop = new PointMat(pointDS);

                            StringUtils.initPoints(0.0, 0.0, dstPoints);
                            // The targets span a rightRegion by (frameHeight - squareCrop)
                            // rectangle, for example 1215 by 810 at 1080p.
                            dstPoints.add(new PointD(rightRegion - 1, 0));
                            dstPoints.add(new PointD(0, frameHeight - 1 - squareCrop));
                            dstPoints.add(new PointD(rightRegion - 1, frameHeight - 1 - squareCrop));

                            sorted = new PointD[]{
                                    dstPoints.get(0),
                                    dstPoints.get(1),
                                    dstPoints.get(2),
                                    dstPoints.get(3)
                            };

                            PointMat dropDst = new PointMat(sorted);

                            double maxHeight = frameHeight - squareCrop;
                            Mat transform = (

                                    Imgproc.getPerspectiveTransform(
                                            mDrop,
                                            dropDst));

                            Mat warped = new Mat(frameHeight - squareCrop, rightRegion, MatType.COLOR);

                            Imgproc.warpPerspective(
                                    roi,
                                    warped,
                                    transform, new Size(
                                    rightRegion,
                                    maxHeight));

                            Core.rotate(warped, warped, 0);

                            // Sets a fixed sheet size regardless of camera resolution, so the
                            // quarter-based grid fractions below land on the same cells.
                            Imgproc.resize(warped, warped, new Size(1054.552, 1411.78));

                            // Stretches pixel values to the 0 to 255 range so that lighting
                            // changes affect thresholding less.
                            Core.normalize(warped, warped, 0, 255, 32);

                            Imgproc.cvtColor(warped, gray, 6);
                            // clone keeps the color sheet for drawing marks, the score and the
                            // rating, and is what gets saved.
                            clone = warped.clone();
                            Imgproc.GaussianBlur(gray, gaussianImg, new Size(9.0, 9.0), 10.0);

                            // Block size and offset come from mMaster scaled by v, so the
                            // threshold adapts to the camera resolution.
                            int bkSize = mMaster.blockSize(v);
                            double W = mMaster.offsetC(v);
                            Imgproc.adaptiveThreshold(gaussianImg, thresh1, 255, 0, 0, bkSize, W);
                            ans = new Mat[12];

                            if (mode == 1) {
                                loi_ma_de = "";
                                // The code is read from thresh1, and in mode 1 a failed check only
                                // adds to loi_ma_de, so the answers are still split.
                                mMade = readmade(thresh1);
                                Log.e("Loi_MaDe", mMade);
                                if (loi != 1) {
                                    StringUtils.saveM(StringUtils.builder("MaDe"), mMade, mMaster, "cloneOG", warped);
                                    splitAnswerCells(thresh1, ans);
                                }
                            }
                            if (mode == 2) {
                                int k = 0;
                                // Unread positions keep '-', which checkAnswers sees when the ID
                                // is validated.
                                char[] cau = new char[4];
                                while (k < 4) {
                                    cau[k] = '-';
                                    k = (byte) (k + 1);
                                }
                                // The ID box is the top-right quarter-by-quarter cell. At 1054 by
                                // 1411 it spans x 789 to 1052 and y 0 to 352, using integer
                                // quarters 263 and 352.
                                double heightA = thresh1.rows() / 4;
                                double widthA = thresh1.cols() / 4;
                                PointD tt = new PointD(widthA * 3, 0);
                                PointD bb = new PointD(widthA * 4, heightA);
                                RectI sopham = new RectI(tt, bb);
                                double mQ = StringUtils.sumInRect(this.thresh1, sopham, 14) / 131.819;
                                Mat mask = this.thresh1.submat(sopham);
                                double offY = StringUtils.computeOffset7(mQ, 4, mask.cols(), mask.cols(), mask.cols(), mask.cols(), 2.0);
                                double offX = StringUtils.computeOffset7(mQ, 10, mask.rows(), mask.rows(), mask.rows(), mask.rows(), 2.0);
                                byte questionIndex = 0;
                                // Ten rows are scanned; markCells records the marked column of
                                // each row into cau.
                                while (questionIndex < 10) {
                                    this.sheetScanner.markCells(
                                            new PointD(StringUtils.shiftCoordinate(sopham.y, sopham.y, sopham.y, sopham.y, offX),
                                                    StringUtils.shiftCoordinate(sopham.x, sopham.x, sopham.x, sopham.x, offY)),
                                            4,
                                            mQ,
                                            thresh1,
                                            cau,
                                            questionIndex,
                                            clone);
                                    questionIndex = (byte) (questionIndex + 1);
                                }
                                boolean laMaDeHopLe;
                                // An invalid ID opens the error screen and leaves SBD empty, and
                                // loi stops the code read, the saving and the grading.
                                laMaDeHopLe = mMaster.checkAnswers(cau, (byte) 4);
                                if (!laMaDeHopLe) {
                                    loi = 1; // Đánh dấu là có lỗi
                                    Intent loisbd = new Intent(EFZ120.this, activity_loi_SBD.class);
                                    startActivity(loisbd);
                                    SBD = "";
                                } else {
                                    SBD = StringUtils.builder(StringUtils.builder(StringUtils.builder(StringUtils.builder("")
                                            .append(cau[0]).toString()).append(cau[1]).toString()).append(cau[2]).toString())
                                            .append(cau[3]).toString();
                                }
                                if (loi != 1) {
                                    Mat SBDmat = null;
                                    int flag = 0;
                                    // readmade in mode 2 sets loi and opens its own error screen
                                    // when the code is invalid, so this second check guards the
                                    // saving.
                                    mMade = readmade(thresh1);
                                    if (loi != 1) {
                                        // The sheet is saved under both the candidate's folder and
                                        // a shared HSloi folder.
                                        mMaster.save(StringUtils.builder("HS").append(SBD).toString(), "cloneOG", clone);
                                        mMaster.save("HSloi", "cloneOG", clone);
                                        double adHeight = clone.rows() / 4;
                                        double adWidth = clone.cols() / 4;
                                        // Crops the area beside the ID grid from the color sheet
                                        // and saves it under the candidate's folder, as used for
                                        // path2C.
                                        PointD adTL = new PointD(adWidth / 2.3, adHeight / 40);
                                        PointD adBR = new PointD(adWidth * 2, adWidth / 3);
                                        RectI adBox = new RectI(adTL, adBR);
                                        SBDmat = clone.submat(adBox);
                                        String folder = StringUtils.builder("HS").append(SBD).toString();
                                        StringUtils.saveNamedFile(StringUtils.builder("Name HS"), SBD, mMaster, folder, SBDmat);
                                        // The loop does not stop at a match, so if codes repeat in
                                        // danhsach the last matching item's key is used.
                                        for (int m = 0; m < danhsach.size(); m++) {
                                            if (danhsach.get(m).code.equals(mMade)) {
                                                key = danhsach.get(m).key;
                                                flag = 1;
                                            }
                                        }
                                        // With no matching code, only the dialog is posted and the
                                        // answers are not split. loi is set so nothing is graded.
                                        if (flag == 0) {// không tìm thấy mã đề trong danh sách
                                            loi = 1;
                                            runOnUiThread(new ShowNoMatchRunnable(this));
                                        } else {
                                            splitAnswerCells(thresh1, ans);
                                        }
                                    }
                                }
                            }
                            // Any error this frame skips grading and saving; loi is reset here,
                            // and d ends the contour scan.
                            if (loi == 1) {
                                ///KO CHẤM VÀ LƯU NẾU CÓ LỖI////
                                d = 1;
                                loi = 0;
                            } else {
                                if (mode == 2) {
                                    ////CHẤM ĐIỂM////
                                    double c = maxScore / mSoCau;
                                    double dung = totalScore;
                                    double percent = StringUtils.scorePercent(dung, c, dung, c, dung, c, 100.0);
                                    diem = StringUtils.percentToScore(percent, percent, percent, 100.0);
                                    StringUtils.logText(StringUtils.joinValues(c, " :  ", diem), "", "CauDung");
                                    double b = StringUtils.gridOffset(clone, 13, 60);
                                    double mmin = maxScore;
                                    double zzz = StringUtils.roundToNearest(mmin, mmin, mmin, diem, mmin, 10.0);
                                    if (zzz != mmin) {
                                        // Chooses the printed format: 7.5 gives 75 % 10 = 5 and
                                        // prints a decimal, while 8.0 gives 0 and prints 8.
                                        if ((diem * 10) % 10 != 0) {
                                            Imgproc.putText(clone, StringUtils.doubleText(diem, ""), new Point((double) (clone.cols() / 34), b), 0, 2.3, RED, 5);
                                        } else {
                                            Imgproc.putText(clone, StringUtils.appendInt(new StringBuilder(), (int) diem, ""), new Point((double) (clone.cols() / 34), b), 0, 2.3, RED, 5);
                                        }
                                    } else {
                                        if ((diem * 10) % 10 != 0) {
                                            Imgproc.putText(clone, StringUtils.appendFloat(new StringBuilder(), maxScore, ""), new Point((double) (clone.cols() / 34), b), 0, 2.3, RED, 5);
                                        } else {
                                            Imgproc.putText(clone, StringUtils.appendInt(new StringBuilder(), (int) maxScore, ""), new Point((double) (clone.cols() / 34), b), 0, 2.3, RED, 5);
                                        }
                                    }
                                    // The rating bands compare zzz with scaledThreshold results
                                    // built from maxScore and the fractions 0.8, 0.65, 0.5 and
                                    // 0.3; each band writes its word at the same spot.
                                    if (zzz == maxScore) {
                                        String getR = this.getResources().getString(R.string.excellent);
                                        Imgproc.putText(clone, getR, new Point((double) (clone.cols() / 5), b), 7, 2.5, RED, 4);
                                    }
                                    double maxxx = maxScore;
                                    if (zzz >= StringUtils.scaledThreshold(maxxx, maxxx, maxxx, maxxx, 0.8) && zzz < maxxx) {
                                        String getR = this.getResources().getString(R.string.Good);
                                        Imgproc.putText(clone, getR, new Point((double) ((clone.cols()) / 5), b), 7, 2.5, RED, 4);
                                    }
                                    double m = maxScore;
                                    if (zzz < StringUtils.scaledThreshold(m, m, m, 0.8, m) && zzz >= StringUtils.scaledThreshold(m, m, m, m, 0.65)) {
                                        String getR = this.getResources().getString(R.string.pretty_Good);
                                        Imgproc.putText(clone, getR, new Point((double) (clone.cols() / 5), b), 7, 2.5, RED, 4);
                                    }
                                    double n = maxScore;
                                    if (zzz < StringUtils.scaledThreshold(n, n, n, 0.65, n) && zzz >= StringUtils.scaledThreshold(n, n, n, n, 0.5)) {
                                        String getR = this.getResources().getString(R.string.pretty);
                                        Imgproc.putText(clone, getR, new Point((double) (clone.cols() / 5), b), 7, 2.5, RED, 4);
                                    }
                                    double o = maxScore;
                                    if (zzz < StringUtils.scaledThreshold(o, o, o, 0.5, o) && zzz >= StringUtils.scaledThreshold(o, o, o, o, 0.3)) {
                                        String getR = this.getResources().getString(R.string.not_good);
                                        Imgproc.putText(clone, getR, new Point((double) (clone.cols() / 5), b), 7, 2.5, RED, 4);
                                    }
                                    double p = maxScore;
                                    if (zzz < StringUtils.scaledThreshold(p, p, p, p, 0.3)) {
                                        String getR = this.getResources().getString(R.string.bad);
                                        Imgproc.putText(clone, getR, new Point((double) (clone.cols() / 5), b), 7, 2.5, RED, 4);
                                    }
                                    // Reset before the next sheet so scores never carry over.
                                    totalScore = 0;
                                    // path2C points to the name crop saved above, and path1C to
                                    // the clone-- image saved after this block, so the record is
                                    // written before that file exists.
                                    StringBuilder path2CS = new StringBuilder();
                                    StringUtils.appendRoot(path2CS, "/.hinhcuatao/contest");
                                    String path2C = StringUtils.appendText(path2CS.append(mIdbkt).append("/HS").append(SBD)
                                            .append("/Name HS"), SBD, ".jpeg");

                                    StringBuilder path1CS = new StringBuilder();
                                    StringUtils.appendRoot(path1CS, "/.hinhcuatao/contest");
                                    String path1C = StringUtils.appendText(path1CS.append(mIdbkt).append("/HS"), SBD, "/clone--.jpeg");

                                    String hsCmp = SBD;
                                    boolean theHeOK = true;
                                    // The first record for this test with the same candidate ID is
                                    // replaced; otherwise a new record is inserted with the next
                                    // id after getMaxId.
                                    ArrayList<ResultRecord> lsResult = sscdb.getRecordsByBkt(mIdbkt);
                                    for (int r = 0; r < lsResult.size(); r++) {
                                        if (lsResult.get(r).candidateId.equals(hsCmp)) {
                                            stats = lsResult.get(r).id;
                                            theHeOK = false;
                                            break;
                                        }
                                    }
                                    if (theHeOK) {
                                        lsResult.clear();
                                    }
                                    if (theHeOK) {
                                        sscdb.insertRecord(sscdb.getMaxId() + 1, StringUtils.appendDouble(new StringBuilder(), diem, ""), SBD,
                                                StringUtils.appendText(new StringBuilder(), mMade, ""), dapan,
                                                path1C, path2C, mIdbkt, mBes.getCid(), mHeSo);
                                    } else {
                                        sscdb.replaceRecord(stats, StringUtils.appendDouble(new StringBuilder(), diem, ""), SBD,
                                                StringUtils.appendText(new StringBuilder(), mMade, ""), dapan,
                                                path1C, path2C, mIdbkt, mBes.getCid(), mHeSo);
                                    }
                                    if (mRung.isRungEnabled()) {
                                        Vibrator rung = (Vibrator) getApplicationContext().getSystemService(VIBRATOR_SERVICE);
                                        // Vibrates for 500 ms when enabled in settings.
                                        rung.vibrate(500);
                                    }
                                    if (mAm.isEnabled()) {
                                        mpFinish.start();
                                    }
                                    // Posts the saved notice to the UI thread with the name-crop
                                    // path.
                                    runOnUiThread(new ShowSavedRunnable(this, path2C));
                                }
                                // The flag keeps later frames from stacking more ReviewMade
                                // screens before the user returns.
                                if (mode == 1 && !reviewOpened) {
                                    reviewOpened = true;
                                    Intent bank = new Intent(EFZ120.this, ReviewMade.class);
                                    // The path extra points to the image that the save call just
                                    // below writes under the MaDe folder.
                                    StringBuilder path1CS = StringUtils.putExtraWithBuilder(bank, "made", mMade);
                                    StringUtils.appendRoot(path1CS, "/.hinhcuatao/contest");
                                    StringUtils.putPathExtra(path1CS.append(mIdbkt).append("/MaDe").append(mMade).append("/"),
                                            mMade, "--.jpeg", bank, "path");
                                    bank.putExtra("key", key);
                                    // Both notes use the extra name "loi", so a non-empty
                                    // loi_ma_de is joined after error.
                                    if (error.length() != 0) {
                                        bank.putExtra("loi", error);
                                    }
                                    if (loi_ma_de.length() != 0) {
                                        bank.putExtra("loi", error + loi_ma_de);
                                    }
                                    // The folder and file name match the path extra passed to
                                    // ReviewMade.
                                    mMaster.save(StringUtils.builder("MaDe").append(mMade).toString(),
                                            StringUtils.appendText(new StringBuilder(), mMade, "--"), clone);
                                    startActivity(bank);
                                }
                            }
                        } else {
                            // Fewer than four markers means no warp is attempted for this frame.
                            d = 1;
                        }
                        if (d == 1) {
                            cnts.clear();
                            break;
                        }
                        if (mode == 2) {
                            // Reached only after a frame that had no error, so SBD is set when
                            // this saves.
                            mMaster.save(StringUtils.builder("HS").append(SBD).toString(), "clone--", clone);
                        }
                        // Ends the contour loop for this corner after a handled sheet.
                        j = cnts.size();
                    } else {
                        cnts.remove(j);
                    }
                    /////// ĐIỀU KIỆN CHẶN SÁNG ////////
                } else {
                    cnts.remove(j);
                }
            }
            cnts.clear();
        }
        // Per-frame cleanup, so every frame searches for all four markers again from scratch.
        markers.clear();
        dstPoints.clear();
        for (int A = 0; A < 4; A++) {
            foundCrop[A] = false;
            threshCrops[A].release();
        }
        hierarchy.release();
        return frame;
    }

    /**
     * Splits the thresholded sheet into up to twelve ten-item columns and reads each item. Mode 1
     * builds dapan, notes unreadable items and copies the result to key. Mode 2 also compares each
     * item with key and adds to totalScore.
     */
    public void splitAnswerCells(Mat img, Mat[] ans) {
        error = "";
        int width_student_number = img.cols() / 4;
        img.rows();
        RectI[] allROIs = new RectI[12];
        // Rounds up by ten: 35 items give 4 columns, as do 40.
        int soDay = mSoCau;
        int sotru = mSoCau % 10;
        if (sotru != 0) {
            soDay = mSoCau / 10 + 1; //Lấy số dãy bằng số câu chia 10 vì mỗi dãy có 10 câu + 1 dãy dư
        } else {
            soDay = mSoCau / 10; //ko có dãy dư
        }
        dapan = "";
        for (
                int i = 0;
                i < soDay; i++) {
            // There are four columns per band and three bands: the first runs from a quarter of
            // the height to gridOffset 2 of 4, the next to gridOffset 3 of 4, and the last to the
            // bottom.
            if (i < 4) {
                PointD tl1 = new PointD(StringUtils.gridStart(img, 4, i), img.rows() / 4);    //Toạ độ điểm trên trái
                PointD br1 = new PointD(StringUtils.gridStart(img, 4, i + 1), StringUtils.gridOffset(img, 2, 4));
                allROIs[i] = new RectI(tl1, br1);
                ans[i] = new Mat(allROIs[i].width,
                        allROIs[i].height, MatType.COLOR);
                ans[i] = img.submat(allROIs[i]);
            } else if (i < 8) {
                PointD tl1 = new PointD(StringUtils.gridStart(img, 4, i - 4), StringUtils.gridOffset(img, 2, 4));    //Toạ độ điểm trên trái
                PointD br1 = new PointD(StringUtils.gridStart(img, 4, i - 3), StringUtils.gridOffset(img, 3, 4));
                allROIs[i] = new RectI(tl1, br1);
                ans[i] = new Mat(allROIs[i].width, allROIs[i].height, MatType.COLOR);
                ans[i] = img.submat(allROIs[i]);
            } else {
                PointD tl1 = new PointD(StringUtils.gridStart(img, 4, i - 8), StringUtils.gridOffset(img, 3, 4));    //Toạ độ điểm trên trái
                PointD br1 = new PointD(StringUtils.gridStart(img, 4, i - 7), img.rows());
                allROIs[i] = new RectI(tl1, br1);
                ans[i] = new Mat(allROIs[i].width, allROIs[i].height, MatType.COLOR);
                ans[i] = img.submat(allROIs[i]);
            }

            double nonZeroCountSBD = ans[i].cols() * 14;
            double offset = nonZeroCountSBD / 131.819;
            ans[i] = new Mat(allROIs[i].width, allROIs[i].height, MatType.COLOR);
            ans[i] = img.submat(allROIs[i]);
            // Per-column offsets align the cell grid inside the column before reading.
            double offsetX = StringUtils.computeOffset5(offset, 4, (ans[i].cols()), ans[i].cols(), 2.0);    //Tính offset khi chênh lệch khi căn các ô
            double offsetY = StringUtils.computeOffset5(offset, 10, ans[i].rows(), ans[i].rows(), 2.0);

            if (mode == 1) {
                // Only items below mSoCau are read, so the last column may be partial.
                for (int j = 0; j < 10; j++) {
                    if ((i * 10 + j) < mSoCau) {
                        dapan += sheetScanner.readAnswers(
                                new PointD(allROIs[i].y + offsetY, allROIs[i].x + offsetX),
                                4,
                                offset,
                                img,
                                j,
                                this.clone
                        );
                    }
                }
                for (int j = 0; j < 10; j++) {
                    // charAt(i * 10 + j) lines up with item i * 10 + j only when each readAnswers
                    // call adds one character.
                    boolean checkJ = i * 10 + j < mSoCau &&
                            (dapan.charAt(i * 10 + j) != 'A' && dapan.charAt(i * 10 + j) != 'B' && dapan.charAt(i * 10 + j) != 'C' && dapan.charAt(i * 10 + j) != 'D' && dapan.charAt(i * 10 + j) != 'E');
                    if (checkJ) {
                        error = StringUtils.appendIndex(new StringBuilder(), error, i * 10 + j, 1, ", ");
                    }
                }
                // In mode 1 the read answers become the key sent to ReviewMade.
                key = dapan;
            }

            if (mode == 2) {
                for (int j = 0; j < 10; j++) {
                    if ((i * 10 + j) < mSoCau) {
                        dapan += sheetScanner.readAnswers(
                                new PointD(allROIs[i].y + offsetY, allROIs[i].x + offsetX),
                                4,
                                offset,
                                img,
                                j,
                                this.clone
                        );
                        // key must hold at least mSoCau characters, because it is indexed by item
                        // number next to the read answer.
                        totalScore = totalScore + sheetScanner.drawAnswerMarks(
                                new PointD(allROIs[i].y + offsetY, allROIs[i].x + offsetX),
                                4,
                                offset,
                                j,
                                this.clone,
                                key.charAt(i * 10 + j),
                                dapan.charAt(i * 10 + j)
                        );
                    }
                }
            }
        }
    }

    /**
     * Reads the three-character code from the third quarter-wide cell of the top quarter band.
     * Mode 2 sets loi, opens the error screen and returns an empty string when the code is
     * invalid. Mode 1 only adds a note to loi_ma_de and still returns the characters, with '-'
     * where nothing was read.
     */
    public String readmade(Mat img) {
        byte j = 0;
        char[] cau = new char[3];
        while (j < 3) {
            cau[j] = '-';
            j = (byte) (j + 1);
        }

        double Shalf = StringUtils.cellBound(img, 2, 4);
        double lefP = StringUtils.cellBound(img, 3, 4);

        PointD tleft = new PointD(Shalf, 0);
        PointD bright = new PointD(lefP, img.rows() / 4);
        RectI madebox = new RectI(tleft, bright);

        // Cell size and offsets come from thresh1 while the marks are read from img; onCameraFrame
        // passes thresh1 as img.
        double mQ = StringUtils.sumInRect(thresh1, madebox, 14) / 131.819;
        Mat mask = thresh1.submat(madebox);
        double offX = StringUtils.computeOffset5(mQ, 4, mask.cols(), mask.cols(), 2.0);
        double offY = StringUtils.computeOffset5(mQ, 10, mask.rows(), mask.rows(), 2.0);

        for (byte questionIndex = 0; ((int) questionIndex) < 10; questionIndex = (byte) (questionIndex + 1)) {
            // The x start is moved by one extra cell step mQ, and three columns are read per row
            // over ten rows.
            sheetScanner.markCells(new PointD((double) madebox.y + offY, ((double) madebox.x + offX + mQ)), 3, mQ, img, cau, questionIndex, this.clone);
        }
        byte b = 3;
        boolean laMaDeHopLe = mMaster.checkAnswers(cau, b);
        if (!laMaDeHopLe) {
            if (mode == 2) {
                loi = 1;
                Intent loisbd = new Intent(EFZ120.this, activity_loi_nhap_made.class);
                startActivity(loisbd);
                return "";
            } else {
                loi_ma_de = StringUtils.appendText(new StringBuilder(), loi_ma_de, "Mã Đề");
            }

        }
        return StringUtils.builder(StringUtils.builder(StringUtils.builder("").append(cau[0]).toString())
                .append(cau[1]).toString()).append(cau[2]).toString();
    }

    /**
     * Builds a cancelable dialog whose message places activity.mMade between two string resources,
     * with a single OK button handled by DialogOkListener.
     */
    public static void showMadeNotFound(EFZ120 activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String title = activity.getResources().getString(R.string.no_key_title);
        builder.setTitle(title);
        builder.setIcon(R.drawable.alert);
        String message = activity.getResources().getString(R.string.no_key_message_start) + activity.mMade
                + activity.getResources().getString(R.string.no_key_message_end);
        builder.setMessage(message);
        builder.setCancelable(true);
        DialogOkListener listener = new DialogOkListener(activity);
        builder.setNegativeButton("OK", listener);
        builder.create();
        builder.show();
    }

}
