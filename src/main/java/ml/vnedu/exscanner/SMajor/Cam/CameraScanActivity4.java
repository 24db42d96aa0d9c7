/*
 * Runs a live OpenCV camera preview that looks for four square markers in fixed corner windows,
 * warps the sheet between them to a fixed-size image and reads a bubble sheet from it.
 * onCameraViewStarted sizes the corner windows and buffers, and onCameraFrame handles each frame:
 * it thresholds the windows, accepts the first near-square dark contour in each window, and once
 * all four are found and the frame passes a brightness test, it builds the perspective warp and a
 * thresholded copy. The "Mode" intent extra picks the path. MODE_TAODE reads an exam code and an
 * answer key, then opens ReviewMade. MODE_CHAM reads a six-character candidate id and the exam
 * code, scores the answers against the matching exam's key, stores the result and posts
 * ScanResultTask. readAnswers, readExamCode and readTaoDe share the thresholdMat and warpedMat
 * fields and report failure through retryFlag, errorMessage and errorText.
 */
package ml.vnedu.exscanner.SMajor.Cam;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import org.opencv.android.CameraBridgeViewBase;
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

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import android.support.v7.app.AlertDialog;
import unnamed.AnswerSheetScanner;
import unnamed.BaseActivity;
import unnamed.CameraView;
import unnamed.ColorScalar;
import unnamed.ContestItem;
import unnamed.DialogOkListener;
import unnamed.ExamNotFoundTask;
import unnamed.ImageStore;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.BaseLoaderCallback;
import unnamed.MatType;
import unnamed.PhoneCameraView;
import unnamed.PointD;
import unnamed.PointMat;
import unnamed.QuizPrefs;
import unnamed.RectI;
import unnamed.ResultRecord;
import unnamed.RungSettings;
import unnamed.ScanResultTask;
import unnamed.ScoreStore;
import unnamed.SoundSetting;
import unnamed.StringUtils;

/**
 * Activity that also listens to the camera view's frames. Lifecycle methods start and stop the
 * view. Per-frame work hands UI steps to runOnUiThread or startActivity.
 */
public class CameraScanActivity4 extends BaseActivity implements CameraView.CameraViewListener {

    /**
     * Static, so every instance shares it. When an accepted marker's smaller side is below it, it
     * is halved: with 9 and an 8x7 marker it becomes 7 / 2 = 3.
     */
    public static int minObjectSize = 9;
    public CameraView cameraView;
    /**
     * Either MODE_TAODE (1) or MODE_CHAM (2), taken from the "Mode" extra. It decides what
     * onCameraFrame and readAnswers read and store.
     */
    public int mode;
    public int sessionId;
    public int contestId;
    /**
     * Question count from settings.getSocau(). readAnswers reads it in blocks of ten, and each
     * correct answer is worth maxScore / digitCount.
     */
    public int digitCount;
    public float maxScore;
    /**
     * Frame height divided by frame width. It is used only to derive previewHeight.
     */
    public float aspectRatio;
    public ImageStore fileStore;
    /**
     * Submat view of frameMat covering previewHeight rows from yOffset. Boxes drawn on it appear
     * in the frame that onCameraFrame returns. It is released and rebuilt on every frame.
     */
    public Mat cameraRegion;
    /**
     * One Mat per corner window, converted, blurred and thresholded for the contour search. All
     * four are released at the end of each frame.
     */
    public Mat[] cornerMats;
    public QuizPrefs settings;
    public Mat tempMat;
    public Mat frameMat;
    /**
     * Binary image of the warped sheet. Every reader method samples it.
     */
    public Mat thresholdMat;
    /**
     * Colour warped sheet. The score text is drawn on it, and it is saved as the sheet images.
     */
    public Mat warpedMat;
    public Mat blurredMat;
    public Mat grayMat;
    /**
     * Equals (height - previewHeight) / 2. It is 0 whenever previewHeight equals the frame height.
     */
    public int yOffset = 0;
    public int previewWidth;
    public int previewHeight;
    /**
     * Equals previewHeight / 4 and is the side of each square corner window. The warped sheet is
     * previewHeight - cornerSize rows tall.
     */
    public int cornerSize;
    /**
     * Equals previewHeight * 9 / 8. It is the width of the warped sheet and the left edge of the
     * right corner windows, unless they are clamped to the frame.
     */
    public int sheetWidth;
    /**
     * Number of windows that have a marker in the current frame, from 0 to 4.
     */
    public int detectedCount;
    public TextView headerText;
    public TextView hintText;
    public TextView statusText;
    public Mat[] answerMats;
    public View preview;
    public ImageView previewImage;
    public AnswerSheetScanner digitRecognizer;
    public ScoreStore database;
    public RungSettings vibrateSetting;
    public SoundSetting soundSetting;
    public MediaPlayer beepPlayer;
    /**
     * Three characters built by readExamCode. In MODE_CHAM it selects the candidate whose key is
     * used.
     */
    public String examCode;
    /**
     * In MODE_TAODE, answerKey takes the answers read from the sheet. In MODE_CHAM it is copied
     * from the matching candidate. answers holds one character per question and is rebuilt by each
     * readAnswers call.
     */
    public String answerKey, answers;
    /**
     * Exams of contestId loaded in onCreate. If loading throws, this stays an empty list.
     */
    public List<ContestItem> candidates = new ArrayList<>();
    /**
     * Set to 1 by readTaoDe, or by readExamCode in MODE_CHAM, when a code fails isValid.
     * onCameraFrame then drops that frame and sets it back to 0.
     */
    public int retryFlag = 0;
    /**
     * Cleared in onResume and set just before ReviewMade starts, so each resume opens at most one
     * review. It is volatile so a write made on one thread is seen by others.
     */
    private volatile boolean reviewOpened;
    /**
     * Static sum of scoreAnswer results gathered by readAnswers. onCameraFrame turns it into score
     * and then resets it to 0, and onCameraViewStarted also resets it.
     */
    public static int  totalScore ;
    /**
     * The four corner windows in cameraRegion coordinates, set once in onCameraViewStarted.
     */
    public RectI[] cornerRects;
    /**
     * Centres of accepted markers in detection order, until sortCorners reorders them. It is
     * cleared after every frame, and so is targetCorners.
     */
    public ArrayList<PointD> cornerList;
    public ArrayList<PointD> targetCorners;
    public ColorScalar greenColor = new ColorScalar(0,255,0,1);
    public ColorScalar redColor = new ColorScalar(255,26,26,1);
    /**
     * Id of the stored result row that already has this candidate id. updateResult overwrites that
     * row.
     */
    public int currentRowId = -1;
    /**
     * Six characters from readTaoDe. They are used in image folder names and in the stored result
     * row.
     */
    public String candidateId;
    public PointD[] srcPoints;
    public PointD[] dstPoints;

    //نحلل باستخدام finish لإجبار أي نشاط يسمى باستخدام StartActivityFoundResult
// هنا لمعرفة ان تم اتخاذ اجراء
   @Override
   public void finish(){
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    public void onBackPressed(){
        // Back goes through finish, so it also reports RESULT_OK.
        finish();
    }

    /** اعداد اولي **/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_scan_legacy);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // قفل وضع الشاشة وتشغيل شاشة الكاميرا
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Registering this activity as the listener routes camera frames to onCameraFrame and the
        // start and stop events to the methods below.
        cameraView = findViewById(R.id.color_blob_detection_activity_surface_view);
        cameraView.setVisibility(View.VISIBLE);
        cameraView.setCvCameraViewListener(this);

        //اضافة مستمع لاستقبال إطارات من الكاميرا
        cameraView.setMaxFrameSize(1920, 1080);
        cameraView.setVisibility(View.VISIBLE);
        cameraView.setCvCameraViewListener(this);

        headerText = findViewById(R.id.header_text_view);

        hintText = findViewById(R.id.hint_text_view);

        statusText = findViewById(R.id.status_text_view);
        ProgressBar scanProgress = findViewById(R.id.scan_progress);
        previewImage = findViewById(R.id.preview_image_view);
        fileStore = new ImageStore();
        digitRecognizer = new AnswerSheetScanner();

        // These values must be loaded before the first frame, because onCameraFrame and
        // readAnswers read them from the fields.
        settings = new QuizPrefs(this);
        digitCount = settings.getSocau();
        contestId = settings.getId();
        maxScore = settings.getMaxScore();
        sessionId = settings.getHeso();

        // Falls back to a new ScoreStore when reading LopActivity.scoreStore throws or gives null.
        try {database = LopActivity.scoreStore; if (database == null) database = new ScoreStore(this); }catch (Exception e){database = new ScoreStore(this);}

        SharedPreferences pref = getSharedPreferences("SETTING_TOCDO", 0);
        SharedPreferences.Editor editor = pref.edit();

        // Starts empty. In MODE_CHAM it is replaced only when a candidate's code equals the exam
        // code read from the sheet.
        answerKey = new String();
        // If getExams throws, a toast is shown and candidates keeps its empty initial list. Every
        // MODE_CHAM scan then ends in ExamNotFoundTask.
        try {
            candidates = LopActivity.examStore.getExams(contestId);
        } catch ( Exception e) {
            Toast.makeText(this, R.string.add_sbd_trong,Toast.LENGTH_LONG).show();
        }

        vibrateSetting = new RungSettings(this);
        soundSetting = new SoundSetting(this);
        // Created once here, played after each stored result when sound is enabled, and released
        // in onDestroy.
        beepPlayer = MediaPlayer.create(this, R.raw.beep);

        Intent i = getIntent();
        // Defaults to MODE_CHAM. Without a "Mode" extra, a toast is shown and onBackPressed only
        // asks for the activity to close, so the rest of onCreate still runs.
        mode = MODE_CHAM;
        if (i.hasExtra("Mode")) {
            mode = i.getIntExtra("Mode", 1);
        } else {
            Toast.makeText(this, "Lỗi Chế Độ Camera", Toast.LENGTH_SHORT).show();
            onBackPressed();
        }
        // CÀI ĐẶT CHẾ ĐỘ ĐÚNG SAI VÀ TẠO ĐỀ
        if (mode == 1) {
            // MODE_TAODE hides the answers layout.
            LinearLayout answerCell = findViewById(R.id.answers_layout);
            answerCell.setVisibility(View.INVISIBLE);
        }

        // HIỆN VIỀN ĐỎ
        TextView preview = findViewById(R.id.viendo);
        RotateAnimation rotate  = (RotateAnimation) AnimationUtils.loadAnimation(this, R.anim.rotate);
        preview.setAnimation(rotate);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops frame delivery and frees the beep player. The view can be null here if setup
        // failed.
        if (cameraView != null)
            cameraView.disableView();
        if (beepPlayer != null)
            beepPlayer.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The view is disabled on every pause. It is enabled again through loadCallback after
        // onResume loads OpenCV.
        if (cameraView != null)
            cameraView.disableView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Allows one more ReviewMade launch for this resume.
        reviewOpened = false;

        // When initDebug succeeds, the callback is called directly with 0, the same status that
        // enables the camera after initAsync. Any other status goes to BaseLoaderCallback's own handling.
        if (OpenCVLoader.initDebug()) {
            Log.i("MainActivity", "Load");
            loadCallback.onManagerConnected(0);
        } else {
            Log.i("MainActivity", "not load");
            OpenCVLoader.initAsync("3.4.9", this, loadCallback);
        }
    }

    /**
     * Only status 0 enables the camera view, which starts the frames. Any other status is passed
     * to BaseLoaderCallback.
     */
    public BaseLoaderCallback loadCallback = new BaseLoaderCallback(this) {
        @Override
        public void onManagerConnected(int status) {
            if (status == 0) {
                cameraView.enableView();
            } else {
                super.onManagerConnected(status);
            }
        }
    };

    @Override
    public void onCameraViewStopped() {
        // Frees the buffers made in onCameraViewStarted and the per-frame views. cameraRegion and
        // tempMat are null until the first frame arrives.
        thresholdMat.release();
        frameMat.release();
        if (cameraRegion != null) cameraRegion.release();
        if (tempMat != null) tempMat.release();
        warpedMat.release();
        grayMat.release();
        blurredMat.release();
    }
 /** CÀI ĐẶT CHẾ ĐỘ CAMERA **/
    @Override
    public void onCameraViewStarted(int width, int height) {

        // RectPreview's static aspect ratio is set before the view is constructed, so the view is
        // built with the current frame shape.
        RectPreview.aspectRatio = width / (float) height;
        preview = new RectPreview(getApplicationContext(), null);
        preview.findViewById(R.id.rect_preview);
        preview.setVisibility(View.VISIBLE);
        previewWidth = width;
        // previewHeight is width * (height / width), which is the frame height apart from float
        // truncation, so yOffset is normally 0. For example, 1280x720 gives 0.5625, 720 and 0.
        aspectRatio = height / (float) width;
        previewHeight = (int) (width * aspectRatio);
        yOffset = (height - previewHeight) / 2;

        // Example for a 1280x720 preview: cornerSize is 180 and sheetWidth is 810. The right
        // windows cover x 810..989 and the bottom ones y 540..719. When the width is below
        // previewHeight * 11 / 8, here 990, the right windows are moved left to end at the frame edge.
        cornerSize = previewHeight / 4;
        sheetWidth = previewHeight * 9 / 8;
        //السطر التالي هو المستطيل الاخضر

        cornerRects = new RectI[4];
        // Indices 0 to 3 are top-left, top-right, bottom-left and bottom-right. onCameraFrame
        // accepts at most one marker per index in each frame.
        cornerRects[0] = new RectI(0, 0, cornerSize, cornerSize);
        cornerRects[1] = new RectI(Math.min(sheetWidth, previewWidth - cornerSize), 0, cornerSize, cornerSize);
        cornerRects[2] = new RectI(0, previewHeight - cornerSize, cornerSize, cornerSize);
        cornerRects[3] = new RectI(Math.min(sheetWidth, previewWidth - cornerSize), previewHeight - cornerSize, cornerSize, cornerSize);
        // الزوايا الأربع التي سيتم مطابقتها في نموذج الإجابة
        frameMat = new Mat(height, width, MatType.COLOR);
        // These buffers match the warped sheet, height - cornerSize rows by sheetWidth columns,
        // which is 540 by 810 for 1280x720. onCameraFrame later writes a resized warp into them
        // and replaces warpedMat with a clone.
        warpedMat = new Mat(height - cornerSize, sheetWidth, MatType.COLOR);
        grayMat = new Mat(height - cornerSize, sheetWidth, MatType.GRAY);
        thresholdMat = new Mat(height - cornerSize, sheetWidth, MatType.GRAY);
        blurredMat = new Mat(height - cornerSize, sheetWidth, MatType.GRAY);
        cornerList = new ArrayList<>();
        targetCorners = new ArrayList<>();
        // Each camera session starts counting correct answers from zero.
        totalScore = 0;
    }

    /** BẮT SỰ KIỆN VÀ CHỤP HÌNH **/
    @Override
    public Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame) {
        // The RGBA frame is returned at the end, so the green marker boxes drawn on its
        // cameraRegion view show in the preview.
        frameMat = inputFrame.rgba();
        // Views from the previous frame are released before new ones are made, so one set is alive
        // at a time.
        if (tempMat != null) tempMat.release();
        if (cameraRegion != null) cameraRegion.release();
        tempMat = new Mat();
        cameraRegion = frameMat.submat(yOffset, yOffset + previewHeight, 0, previewWidth);
        // Recomputed from previewHeight, giving the same values as in onCameraViewStarted.
        // cornerRects keep the sizes set there.
        cornerSize = previewHeight / 4;
                sheetWidth = previewHeight * 9 / 8;
        // Both operands are int, so the quotient is whole before it becomes a float: widths from
        // 1280 to 2559 give 1, and widths below 1280 give 0. It scales the threshold constant and
        // feeds fileStore's cornerThreshold, blockSize and thresholdC.
        float ratio = previewWidth / 1280;

        cornerMats = new Mat[4];
        // Làm nổi các ô vuông đánh dấu ở bốn góc
        for (int i = 0; i < 4; i++) {
            // Each window is turned to one channel, blurred and adaptively thresholded so that
            // findContours can find the markers.
            cornerMats[i] = cameraRegion.submat(cornerRects[i]);
            Imgproc.cvtColor(cornerMats[i], cornerMats[i], 6);
            Imgproc.GaussianBlur(cornerMats[i], cornerMats[i], new Size(3, 3), 2);
            Imgproc.adaptiveThreshold(cornerMats[i], cornerMats[i], 255,
                    0,
                    0,
                    31,
                    5 * ratio);
        }
        // detectedCorners[k] becomes 1 when window k has a marker, so only the first contour that
        // qualifies there counts. All four are cleared at the end of the frame.
        int[] detectedCorners = new int[4];
        detectedCount = 0;
        for (int k = 0; k < 4; k++) {
            ArrayList contours = new ArrayList<>();
            Imgproc.findContours(cornerMats[k], contours, tempMat, 3, 2, new PointD(0, 0));
            Log.i("contours", contours.size() + " numberObject");
            // i is never advanced. Each pass ends by removing contour i, so the list is used up
            // from the front. Setting i to the list size, or clearing the list, ends the loop
            // early.
            int i = 0;
            while (i < contours.size()) {
                RectI rect = new RectI(Imgproc.boundingRect((Mat) contours.get(i)));
                // tỉ lệ điểm tối trong vùng gần vuông
                int area = (int) Imgproc.contourArea((Mat) contours.get(i));
                float aspectRatio = rect.width / (float) rect.height;
                // Dark pixels are the contour area minus the nonzero pixels in its bounding box.
                // For example, an area of 400 with 40 nonzero pixels gives a darkRatio of 0.9.
                double darkPixels = area - Core.countNonZero(cornerMats[k].submat(rect));
                double darkRatio = darkPixels / area;
                // A contour is accepted when darkRatio exceeds fileStore.cornerThreshold(ratio)
                // and width / height lies strictly between 0.85 and 1.15. A 20x22 box gives 0.91
                // and passes; a 20x25 box gives 0.8 and fails.
                if (darkRatio > fileStore.cornerThreshold(ratio) && aspectRatio > 0.85f && aspectRatio < 1.15f) {
                    // Moves the box from window coordinates to cameraRegion coordinates by adding
                    // the window's origin.
                    RectI absRect = new RectI(cornerRects[k].x + rect.x, cornerRects[k].y + rect.y, rect.width, rect.height);
                    if (detectedCorners[k] == 0) {
                        detectedCount += 1;
                        // Drawn on cameraRegion, which shares pixels with frameMat, so the box
                        // appears in the returned preview frame.
                        StringUtils.rectangle(cameraRegion, absRect.x, absRect.y, absRect.x + absRect.width, absRect.y + absRect.height, greenColor.values[0],greenColor.values[1], greenColor.values[2], greenColor.values[3],2);
                        cornerList.add(fileStore.center(absRect));
                        if (Math.min(absRect.width, absRect.height) < minObjectSize)
                        {
                            minObjectSize = Math.min(absRect.width, absRect.height) / 2;
                        }
                        detectedCorners[k] = 1;
                    }
                }
                String count = "count";
                Log.i(count, "count: " + detectedCount);
                // The fourth marker can only be found while window 3 is scanned. From then on this
                // block runs for each further contour of that window, until a pass ends the loop
                // or the contours run out.
                if (detectedCount == 4) {
                    // The whole frame is converted, rotated and turned into a Bitmap only to find
                    // its largest packed pixel value, c. The three Mats are released right after,
                    // and c is then compared with a fixed constant.
                    Mat mRgba2 = new Mat();
                    Imgproc.cvtColor(frameMat, mRgba2, 6);
                    Mat mGray = new Mat();
                    mRgba2.convertTo(mGray, MatType.GRAY);
                    Core.rotate(mRgba2, mGray, 0);
                    Mat ret = new Mat();
                    mGray.convertTo(ret, MatType.GRAY);
                    Bitmap bmp = Bitmap.createBitmap(ret.cols(), ret.rows(), Bitmap.Config.ARGB_8888);
                    Utils.matToBitmap(ret, bmp);
                    int[] allpixels = new int [ bmp.getHeight()*bmp.getWidth()];
                    bmp.getPixels(allpixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
                    int c = Color.BLACK;
                    // c starts at Color.BLACK and keeps the largest signed ARGB int among all
                    // pixels.
                    for (int f = 0; f < allpixels.length; f++) {
                        if (allpixels[f] > c) {
                            c = allpixels[f];
                        }
                    }
                    // Mat giải phóng bộ nhớ
                    mRgba2.release();
                    mGray.release();
                    ret.release();
                    // nếu hình ảnh quá tối thì không xử lý tiếp
                    if (c > -6118750) {
                        // عندما تكون جميع الزوايا الأربعة محددة، ينبغي حساب منظور
                        // لأغراض التصحيح
                        int width = sheetWidth;
                        // stop stays true unless the process block runs to its end. When true, the
                        // contours are cleared and the loop ends with nothing more saved.
                        boolean stop = true;
                        // Leaving with break process skips scoring, storage and the review launch.
                        // This happens when a code read fails or the exam is unknown.
                        process:
                        {
                            if (cornerList.size() == 4) {
                                // The warp maps srcPoints[n] to dstPoints[n], so sortCorners must
                                // return the centres in target order: top-left, top-right,
                                // bottom-left, bottom-right.
                                cornerList = fileStore.sortCorners(cornerList, previewWidth, previewHeight);
                                srcPoints = new PointD[] {
                                        cornerList.get(0),
                                        cornerList.get(1),
                                        cornerList.get(2),
                                        cornerList.get(3)
                                };
                                PointMat srcMat = new PointMat(srcPoints);
                                // The targets span the warped sheet, width - 1 by previewHeight -
                                // 1 - cornerSize, which is 809 by 539 for 1280x720. Each marker
                                // centre lands on a corner of the warp.
                                targetCorners.add(new PointD(0, 0));
                                targetCorners.add(new PointD(width - 1, 0));
                                targetCorners.add(new PointD(0, previewHeight - 1 - cornerSize));
                                targetCorners.add(new PointD(width - 1, previewHeight - 1 - cornerSize));
                                dstPoints = new PointD[] {
                                        targetCorners.get(0),
                                        targetCorners.get(1),
                                        targetCorners.get(2),
                                        targetCorners.get(3)
                                };
                                PointMat dstMat = new PointMat(dstPoints);
                                double warpHeight = previewHeight - cornerSize;
                                Mat transform = Imgproc.getPerspectiveTransform(srcMat, dstMat);
                                Mat mat = new Mat(previewHeight - cornerSize, width, MatType.COLOR);
                                int warpWidth = width;
                                // The warp is then rotated, resized to a fixed size and stretched
                                // to 0..255, so the readers see the same geometry at any camera
                                // resolution.
                                Imgproc.warpPerspective(cameraRegion, mat, transform,
                                        new Size(warpWidth, warpHeight));
                                Core.rotate(mat, mat, 0);

                                Imgproc.resize(mat, mat, new Size(1054.552, 1411.78));
                                Core.normalize(mat, mat, 0.0, 255.0, Core.NORM_MINMAX);

                                // grayMat comes from the colour warp, and warpedMat is a separate
                                // clone of it for drawing and saving. grayMat is blurred and
                                // thresholded with fileStore's parameters into thresholdMat, which
                                // every reader samples.
                                Imgproc.cvtColor(mat, grayMat, 6);
                                warpedMat = mat.clone();
                                Imgproc.GaussianBlur(grayMat, blurredMat, new Size(9, 9), 10);
                                int blockSize = fileStore.blockSize(ratio);
                                double threshold = 1.0 * fileStore.thresholdC(ratio);
                                Imgproc.adaptiveThreshold(blurredMat, thresholdMat, 255,
                                        0,
                                        0,
                                        blockSize,
                                        threshold);
                                // Twelve slots, one per block of ten questions, filled by
                                // readAnswers.
                                answerMats = new Mat[12];
                                if (mode == MODE_TAODE) {
                                    // Cleared before readExamCode, which can append to it.
                                    errorText = "";
                                    examCode = readExamCode(thresholdMat);
                                    Log.e("Loi_MaDe", examCode);
                                    if (retryFlag == 1) {
                                        retryFlag = 0;
                                        break process;
                                    }
                                    // The unmarked warp is saved as cloneOG in this exam code's
                                    // MaDe folder.
                                    fileStore.saveImage("MaDe" + examCode, "cloneOG", mat);
                                    readAnswers(thresholdMat, answerMats);
                                }
                                // The order is candidate id, exam code, images, key lookup, then
                                // answers. Each failed code read has already started its error
                                // activity and set retryFlag, and ends this frame.
                                if (mode == MODE_CHAM) {
                                    candidateId = readTaoDe(thresholdMat);
                                    if (retryFlag == 1) {
                                        retryFlag = 0;
                                        break process;
                                    }
                                    examCode = readExamCode(thresholdMat);
                                    if (retryFlag == 1) {
                                        retryFlag = 0;
                                        break process;
                                    }
                                    // The unmarked warp is saved as cloneOG both under the
                                    // candidate's folder and under HSloi.
                                    fileStore.saveImage("HS" + candidateId, "cloneOG", warpedMat);
                                    fileStore.saveImage("HSloi", "cloneOG", warpedMat);
                                    // Crop from quarter sizes of warpedMat. With 1000 columns and
                                    // 1400 rows, the start is (108.7, 8.75) and the end is (500,
                                    // 83.3); both the end x and the end y derive from the column
                                    // count. It is saved as "Name HS" plus the id, the image that
                                    // imgPath names.
                                    double sbdStartR = warpedMat.rows() / 4;
                                    double sbdStartC = warpedMat.cols() / 4;
                                    PointD sbdStart = new PointD(sbdStartC  / 2.3, sbdStartR / 40.0);
                                    PointD sbdEnd = new PointD(2.0 * sbdStartC, sbdStartC / 3.0);
                                    RectI sbdRect = new RectI(sbdStart, sbdEnd);
                                    Mat sbdMat = warpedMat.submat(sbdRect);
                                    fileStore.saveImage("HS" + candidateId, "Name HS" + candidateId, sbdMat);
                                    boolean was_found = false;
                                    // The loop does not stop at a match, so when several
                                    // candidates share the exam code, the last one's key is used.
                                    for (int j = 0; j < candidates.size(); j++) {
                                        if (candidates.get(j).code.equals(examCode)) {
                                            answerKey = candidates.get(j).answerKey;
                                            was_found = true;
                                        }
                                    }
                                    if (was_found == false) {
                                        // For an unknown exam code, ExamNotFoundTask is posted to
                                        // the UI thread and the frame is abandoned.
                                        runOnUiThread(new ExamNotFoundTask(this));
                                        break process;
                                    } else {
                                        this.readAnswers(thresholdMat, answerMats);
                                    }
                                }
                                if (retryFlag != 1) {
                                    if (mode == MODE_CHAM) {
                                        // Example: maxScore 10, digitCount 40 and totalScore 33
                                        // give 0.25 per answer, rawScore 825, score 8.25 and
                                        // dispScore round(82.5) / 10 = 8.3.
                                        double correctScore = maxScore / digitCount;
                                        double rawScore = totalScore * correctScore * 100.0;
                                        score = Math.round(rawScore) / 100.0;
                                        Log.i("CauDung", correctScore + " :  " + score);
                                        // Row of the text baseline, rows * 13 / 60 in int
                                        // arithmetic, shared by the score and the message.
                                        double c1 = warpedMat.rows() * 13 / 60;
                                        double dispScore = Math.round(score * 10.0) / 10.0;
                                        if (dispScore != maxScore) {
                                            // score * 10 % 10 is zero for whole scores, so 8.25
                                            // prints as "8.25" and 8.0 as "8".
                                            if (score * 10 % 10 != 0) {
                                                StringUtils.putText(warpedMat,
                                                        String.valueOf(score),
                                                        warpedMat.cols() / 34, c1,
                                                        0,
                                                        2.3,
                                                        redColor.values[0],
                                                        redColor.values[1],
                                                        redColor.values[2],
                                                        redColor.values[3], 5);
                                            } else {
                                                StringUtils.putText(warpedMat,
                                                        String.valueOf((int) score) + "",
                                                        warpedMat.cols() / 34, c1,
                                                        0,
                                                        2.3,
                                                        redColor.values[0],
                                                        redColor.values[1],
                                                        redColor.values[2],
                                                        redColor.values[3], 5);
                                            }
                                        } else if (score * 10 % 10 != 0) {
                                            // When the rounded score equals maxScore but score is
                                            // not whole, maxScore prints as a float. For example,
                                            // 9.96 with a maximum of 10 prints "10.0".
                                            StringUtils.putText(warpedMat,
                                                    maxScore + "",
                                                    warpedMat.cols() / 34, c1,
                                                    0,
                                                    2.3,
                                                    redColor.values[0],
                                                    redColor.values[1],
                                                    redColor.values[2],
                                                    redColor.values[3], 5);
                                        } else {
                                            StringUtils.putText(warpedMat,
                                                    (int) maxScore + "",
                                                    warpedMat.cols() / 34, c1,
                                                    0,
                                                    2.3,
                                                    redColor.values[0],
                                                    redColor.values[1],
                                                    redColor.values[2],
                                                    redColor.values[3], 5);
                                        }

                                        // Bands on dispScore relative to maxScore: equal gives
                                        // all_correct, 80% up to below the maximum gives
                                        // alt_8_correct, 65–80% gives gt_65, 50–65% gives gt_50,
                                        // 30–50% gives gt_30, and below 30% gives all_wrong. The
                                        // ranges do not overlap, and 8.3 out of 10 shows
                                        // alt_8_correct.
                                        if (dispScore == maxScore) {
                                            final String allCorrectMessage = getResources().getString(R.string.all_correct);
                                            StringUtils.putText(warpedMat,
                                                    allCorrectMessage,
                                                    warpedMat.cols() / 5,
                                                    c1,
                                                    7,
                                                    2.5,
                                                    redColor.values[0],
                                                    redColor.values[1],
                                                    redColor.values[2],
                                                    redColor.values[3], 4);
                                        }
                                        if (dispScore >= maxScore * 0.8 && dispScore < maxScore) {
                                            final String allCorrectMessage = getResources().getString(R.string.alt_8_correct);
                                            StringUtils.putText(warpedMat,
                                                    allCorrectMessage,
                                                    warpedMat.cols() / 5,
                                                    c1,
                                                    7,
                                                    2.5,
                                                    redColor.values[0],
                                                    redColor.values[1],
                                                    redColor.values[2],
                                                    redColor.values[3], 4);
                                        }
                                        if (dispScore < 0.8 * maxScore && dispScore >= maxScore * 0.65) {
                                            final String allCorrectMessage = getResources().getString(R.string.gt_65);
                                            StringUtils.putText(warpedMat,
                                                    allCorrectMessage,
                                                    warpedMat.cols() / 5,
                                                    c1,
                                                    7,
                                                    2.5,
                                                    redColor.values[0],
                                                    redColor.values[1],
                                                    redColor.values[2],
                                                    redColor.values[3], 4);
                                        }
                                        if (dispScore < 0.65 * maxScore && dispScore >= maxScore * 0.5) {
                                            final String allCorrectMessage = getResources().getString(R.string.gt_50);
                                            StringUtils.putText(warpedMat,
                                                    allCorrectMessage,
                                                    warpedMat.cols() / 5,
                                                    c1,
                                                    7,
                                                    2.5,
                                                    redColor.values[0],
                                                    redColor.values[1],
                                                    redColor.values[2],
                                                    redColor.values[3], 4);
                                        }
                                        if (dispScore < 0.5 * maxScore && dispScore >= maxScore * 0.3) {
                                            final String allCorrectMessage = getResources().getString(R.string.gt_30);
                                            StringUtils.putText(warpedMat,
                                                    allCorrectMessage,
                                                    warpedMat.cols() / 5,
                                                    c1,
                                                    7,
                                                    2.5,
                                                    redColor.values[0],
                                                    redColor.values[1],
                                                    redColor.values[2],
                                                    redColor.values[3], 4);
                                        }
                                        if (dispScore < maxScore * 0.3) {
                                            final String allCorrectMessage = getResources().getString(R.string.all_wrong);
                                            StringUtils.putText(warpedMat,
                                                    allCorrectMessage,
                                                    warpedMat.cols() / 5,
                                                    c1,
                                                    7,
                                                    2.5,
                                                    redColor.values[0],
                                                    redColor.values[1],
                                                    redColor.values[2],
                                                    redColor.values[3], 4);
                                        }
                                        // Reset after use so the next sheet starts from zero.
                                        totalScore = 0;
                                        // imgPath names the candidate-id crop saved above.
                                        // fullImgPath names clone--.jpeg, which is written from
                                        // the annotated warpedMat after the process block ends.
                                        String imgPath = Environment.getExternalStorageDirectory() + "/.hinhcuatao/contest" + contestId + "/HS" + candidateId + "/Name HS" + candidateId + ".jpeg";
                                        String fullImgPath = Environment.getExternalStorageDirectory() + "/.hinhcuatao/contest" + contestId + "/HS" + candidateId + "/clone--.jpeg";
                                        String sbd = candidateId;
                                        // The candidate id is matched against this contest's
                                        // stored results. A match updates that row's id; otherwise
                                        // a row is inserted with id getCount() + 1.
                                        ArrayList<ResultRecord> contestResults = database.getResults(contestId);
                                        boolean addNew = true;
                                        for (int j = 0; j < contestResults.size(); j++) {
                                            if (contestResults.get(j).sbd.equals(sbd)) {
                                                currentRowId = contestResults.get(j).id;
                                                addNew = false;
                                                break;
                                            }
                                        }
                                        if (addNew) {
                                            contestResults.clear();
                                            database.insertResult(database.getCount() + 1, (String.valueOf(score)), candidateId, String.valueOf(examCode), answers, fullImgPath, imgPath, contestId,settings.getCid(),sessionId);
                                        } else {
                                            database.updateResult(currentRowId, (String.valueOf(score)), candidateId, String.valueOf(examCode), answers, fullImgPath, imgPath, contestId,settings.getCid(),sessionId);
                                        }
                                        // Vibrates for 500 ms when the vibrate setting is on.
                                        if (vibrateSetting.isEnabled()) {
                                            Vibrator vibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                                            vibrator.vibrate(500);
                                        }
                                        if (soundSetting.isEnabled()) {
                                            beepPlayer.start();
                                        }
                                        // Posts the result view with the crop path to the UI
                                        // thread.
                                        runOnUiThread(new ScanResultTask(this, imgPath));
                                    }
                                    // Only the first MODE_TAODE sheet after a resume opens
                                    // ReviewMade, because reviewOpened stays set until the next
                                    // onResume.
                                    if (mode == MODE_TAODE && !reviewOpened) {
                                        reviewOpened = true;
                                        Intent intent = new Intent(this, ReviewMade.class);

                                        intent.putExtra("made", examCode);
                                        // The path ends in examCode + "--.jpeg", the name used
                                        // when warpedMat is saved below, before ReviewMade starts.
                                        intent.putExtra( "path", Environment.getExternalStorageDirectory() + "/.hinhcuatao/contest" + contestId + "/MaDe" + examCode + "/" + examCode + "--.jpeg");
                                        // In MODE_TAODE this is the string readAnswers just built
                                        // from this sheet.
                                        intent.putExtra("key", answerKey);
                                        // Both messages go under the same "loi" key, so when both
                                        // are set they are joined, errorMessage first.
                                        if (errorMessage.length() != 0) {
                                            intent.putExtra("loi", errorMessage);
                                        }
                                        if (errorText.length() != 0) {
                                            intent.putExtra("loi", errorMessage + errorText);
                                        }
                                        fileStore.saveImage("MaDe" + examCode, examCode + "--", warpedMat);
                                        startActivity(intent);
                                    }
                                    // Marks a completed pass, which skips the clearing exit below
                                    // and allows the MODE_CHAM save.
                                    stop = false;
                                } else {
                                    // Reached when retryFlag is still 1 after the reads. It is
                                    // cleared, and stop stays true.
                                    retryFlag = 0;
                                }
                            }
                        }
                        if (stop) {
                            contours.clear();
                            break;
                        }
                        // This writes the clone--.jpeg that fullImgPath points to, with the score
                        // text already drawn on it.
                        if (mode == MODE_CHAM) {
                            fileStore.saveImage("HS" + candidateId, "clone" + "--", warpedMat);
                        }
                        i = contours.size();
                        continue;
                    }
                }
                contours.remove(i);
            }
            contours.clear();
        }
        // Per-frame reset of centres, targets, window flags and window Mats, so each frame starts
        // with no markers.
        cornerList.clear();
        targetCorners.clear();
        for (int k = 0; k < 4; k++) {
            detectedCorners[k] = 0;
            cornerMats[k].release();
        }
        return frameMat;
    }
    //هذا الجزء لقراءة النموذج وقراءة الأحرف والأرقام
    protected static final int MODE_CHAM = 2;
    /**
     * MODE_TAODE (1) and MODE_CHAM (2) are the values the "Mode" extra carries.
     */
    private static final int MODE_TAODE = 1;
    /**
     * Last computed score, rounded to two decimals.
     */
    public double score;
    /**
     * In MODE_TAODE, errorMessage lists unreadable question numbers such as "3, 17, ", and
     * errorText gains "Mã Đề" when the exam code fails. Both feed ReviewMade's "loi" extra.
     */
    public String errorMessage = "";
    public String errorText = "";
    /**
     * Splits rawAnswerMat into blocks of ten questions, each a quarter of the width, four blocks
     * to a row. Blocks 0–3 sit in the second quarter of the height, 4–7 in the third, and 8 onward
     * run to the bottom. The arrays hold twelve blocks, so at most 120 questions fit.
     */
    public void readAnswers(Mat rawAnswerMat, Mat[] answerMats) {
        errorMessage = "";
        // gridR is a quarter of the columns, the width of one block, and gridC is the full row
        // count.
        int gridR = rawAnswerMat.cols() / 4;
        int gridC = rawAnswerMat.rows();
        RectI[] answerRows = new RectI[12];
        int colCount;
        int rowCount;
        // Rounds the block count up. For example, digitCount 45 gives 4 full blocks plus 5
        // questions, so colCount is 5 and block 4 starts the second row.
        rowCount = digitCount % 10;
        colCount = digitCount / 10;
        if (rowCount != 0) {
            colCount += 1;
        }
        answers = "";
        for (int col = 0; col < colCount; col++) {
            PointD pt1;
            PointD pt2;
            if (col < 4) {
                pt1 = new PointD(gridR * col, gridC / 4);
                pt2 = new PointD(gridR * (col + 1), gridC * 2 / 4);
                answerRows[col] = new RectI(pt1,pt2);
                answerMats[col] = new Mat(answerRows[col].width, answerRows[col].height, MatType.COLOR);
                answerMats[col] = rawAnswerMat.submat(answerRows[col]);
            } else if (col < 8) {
                pt1 = new PointD(gridR * (col - 4), gridC * 2 / 4);
                pt2 = new PointD(gridR * (col - 3), gridC * 3 / 4);
                answerRows[col] = new RectI(pt1, pt2);
                answerMats[col] = new Mat(answerRows[col].width, answerRows[col].height, MatType.COLOR);
                answerMats[col] = rawAnswerMat.submat(answerRows[col]);
            } else {
                pt1 = new PointD(gridR * (col - 8), gridC * 3 / 4);
                pt2 = new PointD(gridR * (col - 7), rawAnswerMat.rows());
                answerRows[col] = new RectI( pt1, pt2);
                answerMats[col] = new Mat(answerRows[col].width, answerRows[col].height, MatType.COLOR);
                answerMats[col] = rawAnswerMat.submat(answerRows[col]);
            }
            double xInterval;
            double paddingX, paddingY;
            // Equals block width * 14 / 131.819. The paddings centre a grid four intervals wide
            // and ten tall; a 250-column block gives 26.55 and paddingX 71.9. The point passed
            // holds top + paddingY first and left + paddingX second.
            xInterval = answerMats[col].cols() * 14 / 131.819;
            answerMats[col] = new Mat(answerRows[col].width, answerRows[col].height, MatType.COLOR);
            answerMats[col] = rawAnswerMat.submat(answerRows[col]);
            paddingX = (answerMats[col].cols() - xInterval * 4.0) / 2.0;
            paddingY = (answerMats[col].rows() - xInterval * 10.0) / 2.0;
            if (mode == MODE_TAODE) {
                for (int row = 0; row < 10; row++) {
                    if (col * 10 + row < digitCount) {
                        // row picks the question inside the block, so answers grows in question
                        // order.
                        answers = answers + (digitRecognizer.readAnswer(new PointD(answerRows[col].y + paddingY, answerRows[col].x + paddingX), 4, xInterval, rawAnswerMat, row, warpedMat));
                    }
                }
                // ghi lại các câu không đọc được đáp án A-E
                for (int i = 0; i < 10; i++) {
                    // Any character other than A–E is recorded, numbered from 1. These charAt
                    // calls need readAnswer to add exactly one character per question.
                    int questionNumber = col * 10 + i;
                    if (questionNumber < digitCount && (answers.charAt(questionNumber) != 'A' && answers.charAt(questionNumber) != 'B' && answers.charAt(questionNumber) != 'C' && answers.charAt(questionNumber) != 'D' && answers.charAt(questionNumber) != 'E')) {
                        errorMessage = errorMessage + (questionNumber + 1) + ", ";
                    }
                }
                // Takes the answers read so far. After the last block, it holds every question.
                answerKey = answers;
            }
            if (mode == MODE_CHAM) {
                for(int i = 0; i < 10; i++) {
                    int questionNumber = col * 10 + i;
                    if (questionNumber < digitCount) {
                        answers = answers + (digitRecognizer.readAnswer(new PointD(answerRows[col].y + paddingY, answerRows[col].x + paddingX), 4, xInterval, rawAnswerMat, i, warpedMat));
                        // scoreAnswer compares the key character with the read character for this
                        // question, and its return value is added to the static totalScore.
                        // answerKey must have at least digitCount characters.
                        totalScore = totalScore + (digitRecognizer.scoreAnswer(new PointD(answerRows[col].y + paddingY, answerRows[col].x + paddingX), 4, xInterval, i, warpedMat, answerKey.charAt(questionNumber), answers.charAt(questionNumber)));
                    }
                }
            }
        }
    }
    /**
     * Reads a three-digit code from the block covering the third quarter of the columns and the
     * top quarter of the rows. Every position starts as '-'.
     */
    public String readExamCode(Mat readRaw) {
        char[] examCodeChars = new char[3];
        for (byte i = 0; i < 3; i++) {
            examCodeChars[i] = '-';
        }
        PointD pt1 = new PointD(readRaw.cols() * 2 / 4, 0);
        PointD pt2 = new PointD(readRaw.cols() * 3 / 4, readRaw.rows() / 4);
        RectI rect = new RectI(pt1, pt2);
        // The interval is measured on thresholdMat's region, not readRaw's. From onCameraFrame
        // these are the same Mat.
        double optionInterval = thresholdMat.submat(rect).cols() * 14 / 131.819;
        Mat imgMat = thresholdMat.submat(rect);
        double currentOptionInterval;
        currentOptionInterval = (imgMat.cols() - optionInterval * 4.0) / 2.0;
        double currentRowInterval;
        currentRowInterval = (imgMat.rows() - optionInterval * 10.0) / 2.0;
        for (byte i = 0; i < 10; i++) {
            // Ten digit rows, each passed its index i. The start point sits one interval right of
            // the centred padding, covering three code positions.
            digitRecognizer.readCode(new PointD(rect.y + currentRowInterval, rect.x + currentOptionInterval
                    + optionInterval), 3, optionInterval, readRaw, examCodeChars,
                    i, warpedMat);
        }
        // If the code is invalid, MODE_CHAM sets retryFlag, opens activity_loi_nhap_made and
        // returns "". MODE_TAODE appends to errorText and returns the characters as read,
        // including any '-'.
        boolean success = fileStore.isValid(examCodeChars, (byte) 3);
        if (!success) {
            if (mode == MODE_CHAM) {
                retryFlag = 1;
                startActivity(new Intent(this, activity_loi_nhap_made.class));
                return "";
            }
            errorText = errorText + "Mã Đề";
        }
        return("" + examCodeChars[0] + examCodeChars[1] + examCodeChars[2]);
    }

    /**
     * Builds a cancelable error dialog asking the user to confirm ctx.examCode, with OK wired to
     * DialogOkListener. A null ctx throws NullPointerException before any UI is built.
     */
    public static void showErrorDialog(final CameraScanActivity4 ctx) {
        if (ctx == null) {
            throw new NullPointerException();
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
        String title = ctx.getResources().getString(R.string.error);
        dialog.setTitle(title);
        dialog.setIcon(R.drawable.ic_error_white);
        String message = ctx.getResources().getString(R.string.confirm_msg_code) +
                ctx.examCode + ctx.getResources().getString(R.string.is_correct);
        dialog.setMessage(message);
        dialog.setCancelable(true);
        DialogOkListener okListener = new DialogOkListener(ctx);
        dialog.setNegativeButton("OK", okListener);
        dialog.create();
        dialog.show();
    }

    /**
     * Reads the six-character candidate id from the rightmost quarter of the columns and the top
     * quarter of the rows, ten digit rows at a time, in the same way as readExamCode.
     */
    private String readTaoDe(Mat rawAnswer) {
        char[] studentId = new char[6];
        for (byte i = 0; i < studentId.length; i++) {
            studentId[i] = '-';
        }
        int studentID_size_r = (int) rawAnswer.rows() / 4;
        int studentID_size_c = (int) rawAnswer.cols() / 4;
        PointD p1 = new PointD(studentID_size_c * 3.0, 0);
        PointD p2 = new PointD(studentID_size_c * 4.0, studentID_size_r);
        RectI rIStudentID = new RectI(p1, p2);
        // The interval comes from thresholdMat's region, while the digits are read from rawAnswer.
        double increSizeStudentID = thresholdMat.submat(rIStudentID).cols() * 14 / 131.819;
        Mat mStudentID = rawAnswer.submat(rIStudentID);

        double blockPoint_y;
        // blockPoint_y is the horizontal padding and blockPoint_x the vertical one. The start
        // point is row-first and lies two intervals left of a centred four-interval grid.
        blockPoint_y = (mStudentID.cols() - increSizeStudentID * 4.0) / 2.0;

        double blockPoint_x;
        blockPoint_x = (mStudentID.rows() - increSizeStudentID * 10.0) / 2.0;
        // đọc 10 hàng chữ số của số báo danh
        for (byte i = 0; i < 10; i++) {
            digitRecognizer.readCode(new PointD(rIStudentID.y + blockPoint_x, rIStudentID.x + blockPoint_y
                            - 2*increSizeStudentID),
                    6, increSizeStudentID, rawAnswer, studentId, i, warpedMat);

        }
            // An invalid id sets retryFlag, opens activity_loi_SBD and returns "". onCameraFrame
            // then drops the frame before reading the exam code.
            boolean success = fileStore.isValid(studentId, (byte) 6);
        if (!success) {
            retryFlag = 1;
            startActivity(new Intent(this, activity_loi_SBD.class));
            return "";
        }
        return "" + studentId[0] + studentId[1] + studentId[2] + studentId[3]+ studentId[4]+ studentId[5];
    }
}
