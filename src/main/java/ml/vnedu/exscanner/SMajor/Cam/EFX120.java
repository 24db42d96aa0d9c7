/*
 * Scans answer sheets from the camera with OpenCV. Each frame is searched for one near-square dark
 * marker in each of four corner regions. Once all four are found and the frame is bright enough,
 * the sheet is warped to a fixed portrait size, thresholded and its bubble grids read. In mode 1
 * the scan reads an answer key and its three-digit exam code, then opens ReviewMade. In mode 2 it
 * reads a four-digit code and the exam code, finds the key in answerList, scores the sheet, draws
 * the score, saves images and writes a ScoreStore record. onCameraViewStarted must run before
 * frames are handled, since it sizes the regions and mats that onCameraFrame, extractAnswerCells
 * and readExamCode share through fields.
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

import org.opencv.android.Utils;
import org.opencv.android.CameraBridgeViewBase;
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
import unnamed.DialogOkListener2;
import unnamed.EfxRunnable;
import unnamed.FrameSource;
import unnamed.ImageLoadTask2;
import unnamed.ImageStore;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.BaseLoaderCallback;
import unnamed.MatType;
import unnamed.PointD;
import unnamed.PointMat;
import unnamed.QuizPrefs;
import unnamed.RectI;
import unnamed.RungSettings;
import unnamed.ResultRecord;
import unnamed.ScoreStore;
import unnamed.SoundSetting;
import unnamed.StringUtils;

/**
 * Scan state is kept in the public fields below and passed between the frame handler and the two
 * reader methods, not through parameters or return values. UI work started from the frame path
 * goes through runOnUiThread or startActivity.
 */
public class EFX120 extends BaseActivity implements CameraView.CameraViewListener {
    public QuizPrefs settings;
    public RungSettings vibrationPref;
    public SoundSetting soundPref;
    public TextView messageText;
    public TextView titleText;
    public TextView statusText;
    public ImageView previewImage;
    public String maDeCode;
    public String studentName;
    public String answers;
    public String examCode;
    public ImageStore imageUtil;
    public int mode; // mode là chế độ camera đang hoạt động
    // mode = 1 là chế độ quét mã đề
    // mode = 2 là chế độ quét hs
    public MediaPlayer beepPlayer;
    public CameraView cameraView;
    /**
     * Row in the raw frame where the cropped band starts; it is half the height left over after
     * cropHeight.
     */
    public int offsetY = 0;
    /**
     * Height of the band of the raw frame that is searched and warped; with a 1920x1080 frame it
     * is 1080.
     */
    public int cropHeight;
    /**
     * Side of each square corner search region, a quarter of cropHeight (270 for a 1080 band).
     */
    public int cornerSize;
    public double score;
    public int codeLength; // số câu của đặc đề
    public int classId;
    public float maxScore;
    public int contestId;
    public ScoreStore resultDb;
    public List<ContestItem> answerList = new ArrayList<>();
    /**
     * Sum of markAnswer results for the sheet being scored. It is static, so every instance shares
     * it. It is zeroed in onCameraViewStarted and again right after a score is computed, so it
     * must be zero before extractAnswerCells runs in mode 2.
     */
    public static int scoreTotal;
    public AnswerSheetScanner bubbleReader;
    /**
     * Number of corner regions that gave a marker in the current frame, 0 to 4; each region counts
     * at most once.
     */
    public int detectedCount;
    /**
     * Four square search areas in cropped-frame coordinates, in the order top-left, top-right,
     * bottom-left, bottom-right.
     */
    public RectI[] regions;
    /**
     * Set to 1 when a code on the sheet cannot be read or matched. Each caller checks it right
     * after the read, resets it to 0 and abandons the sheet for this frame.
     */
    public int errorFlag = 0;
    /**
     * Allows ReviewMade to be opened once per resume. It is written from the frame handler and
     * cleared in onResume, hence volatile.
     */
    private volatile boolean reviewOpened;
    public View previewView;
    public int frameWidth;
    public float ratio;
    public ColorScalar greenColor = new ColorScalar(0, 255, 0, 1);
    public ColorScalar redColor = new ColorScalar(255, 26, 26, 1);
    public int cropWidth;
    /**
     * Marker centres of the last warped sheet, in the order given by sortCorners.
     */
    public PointD[] srcCorners;
    /**
     * Target corners matching srcCorners for the perspective warp.
     */
    public PointD[] dstCorners;
    /**
     * Static lower bound on marker side length; it is halved to the new side whenever a smaller
     * marker is accepted, and shared by every instance.
     */
    public static int minSide = 9;
    /**
     * Marker centres found in the current frame; cleared at the end of each frame, so it holds at
     * most four points.
     */
    public ArrayList<PointD> mappedPoints;
    /**
     * Destination corners for the warp; filled on a successful detection and cleared at the end of
     * each frame.
     */
    public ArrayList<PointD> cornerPoints;
    /**
     * Id of an existing result row for the scanned code; set only when such a row is found and
     * then used for the update.
     */
    public int resultId = -1;
    /**
     * Positions of answer-key questions whose bubble did not read as A to E, joined with ", ";
     * rebuilt on each extractAnswerCells call.
     */
    public String errorsMade = "";
    /**
     * Label added when the exam code cannot be fully read in mode 1; cleared at the start of each
     * mode 1 read.
     */
    public String errorsHs = "";
    public Mat tempMat;
    public Mat rawFrame;
    public Mat croppedFrame;
    /**
     * Colour copy of the warped sheet; bubbles and the score are drawn on it and it is the image
     * saved to storage. A new clone replaces it on each warp.
     */
    public Mat warpedMat;
    public Mat grayMat;
    public Mat blurMat;
    /**
     * Binary image of the warped sheet that both readers sample; sized in onCameraViewStarted and
     * overwritten by adaptiveThreshold on each warp.
     */
    public Mat thresholdMat;
    public Mat[] roiMats;
    /**
     * One view per block of ten questions; twelve blocks cover up to 120 questions.
     */
    public Mat[] cellMats;
    /**
     * Starts the camera once OpenCV is available; onResume calls it directly when the library is
     * already loaded.
     */
    public BaseLoaderCallback loadCallback = new BaseLoaderCallback(this) {

        @Override
        public void onManagerConnected(int status) {
            // Status 0 is the OpenCV loader's success code; any other status is handed to the base
            // class handling.
            if (status != 0) {
                super.onManagerConnected(status);
                return;
            }
            cameraView.enableView();
        }
    };

    /**
     * Works out the crop band, the four corner regions and the working mats from the preview size.
     * For 1920x1080: ratio 0.5625, cropHeight 1080, offsetY 0, cornerSize 270, cropWidth 1215,
     * regions at x 0 and 1215, y 0 and 810. The working mats are 810 rows by 1215 columns.
     */
    @Override
    public void onCameraViewStarted(int width, int height) {
        RectPreview.aspectRatio = (float) width / height;
        this.previewView = new RectPreview(getApplicationContext(), null);
        this.previewView.findViewById(R.id.rectangle);
        this.previewView.setVisibility(View.VISIBLE);
        this.frameWidth = width;
        this.ratio = 1.0f * height / width;
        this.cropHeight = (int) (this.frameWidth * this.ratio);
        this.offsetY = (height - this.cropHeight) / 2;

        this.cornerSize = this.cropHeight / 4;
        // The multiply comes before the divide: 1080 * 9 / 8 = 1215. The right-hand corner regions
        // start at this x (1215 + 270 = 1485 ≤ 1920); when cropWidth + cornerSize is past
        // frameWidth (e.g. 1440x1080) they are moved left to end at the frame edge.
        this.cropWidth = cropHeight * 9 / 8;
        this.regions = new RectI[4];
        this.regions[0] = new RectI(0, 0, this.cornerSize, this.cornerSize);
        this.regions[1] = new RectI(Math.min(this.cropWidth, this.frameWidth - this.cornerSize), 0, this.cornerSize, this.cornerSize);
        this.regions[2] = new RectI(0, this.cropHeight - this.cornerSize, this.cornerSize, this.cornerSize);
        this.regions[3] = new RectI(Math.min(this.cropWidth, this.frameWidth - this.cornerSize), this.cropHeight - this.cornerSize, this.cornerSize, this.cornerSize);
        // Working mats are cropHeight minus cornerSize tall (1080 - 270 = 810 rows); this matches
        // the height of the warped sheet before rotation.
        rawFrame = new Mat(height, width, MatType.RGBA);
        this.warpedMat = new Mat(height - this.cornerSize, this.cropWidth, MatType.RGBA);
        this.grayMat = new Mat(height - this.cornerSize, this.cropWidth, MatType.GRAY);
        this.thresholdMat = new Mat(height - this.cornerSize, this.cropWidth, MatType.GRAY);
        this.blurMat = new Mat(height - this.cornerSize, this.cropWidth, MatType.GRAY);
        this.mappedPoints = new ArrayList<>();
        this.cornerPoints = new ArrayList<>();
        // Clears any total left from a sheet scored before the view restarted, since the field is
        // static.
        scoreTotal = 0; // cập nhật lại số điểm
    }

    /**
     * Every exit, including back, reports RESULT_OK to the caller.
     */
    @Override
    public void finish() {
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Sets up a fullscreen, always-on camera screen and loads quiz settings, the result store, the
     * answer keys for this class and the scan mode. The camera itself only starts later, through
     * onResume and loadCallback.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        this.cameraView = findViewById(R.id.main_surface);
        this.cameraView.setVisibility(View.VISIBLE);
        this.cameraView.setCvCameraViewListener(this);

        // giới hạn kích thước khung hình
        this.cameraView.setMaxFrameSize(1920, 1080);

        this.titleText = findViewById(R.id.title);
        this.messageText = findViewById(R.id.text);
        this.statusText = findViewById(R.id.textStatus);
        ProgressBar progressBar = findViewById(R.id.progressBar);
        this.previewImage = findViewById(R.id.preview_image);

        this.imageUtil = new ImageStore();

        this.bubbleReader = new AnswerSheetScanner();

        this.settings = new QuizPrefs(this);
        // codeLength is the number of questions to read; extractAnswerCells reads that many
        // answers and derives its block count from it.
        this.codeLength = settings.getSocau();
        this.classId = this.settings.getId();
        this.maxScore = this.settings.getMaxScore();
        this.contestId = this.settings.getHeso();

        try {
            // If the shared store throws or is null, this activity opens its own ScoreStore.
            this.resultDb = LopActivity.childDatabase;
            if (this.resultDb == null) this.resultDb = new ScoreStore(this);
        } catch (Exception e) {
            this.resultDb = new ScoreStore(this);
        }

        getSharedPreferences("SETTING_TOCDO", 0).edit();

        this.studentName = new String();
        // If the keys cannot be loaded the list stays empty. In mode 2 no exam code can then
        // match, and each scan ends in the error path.
        try {
            this.answerList = LopActivity.detailDatabase.getContestItems(this.classId);
        } catch (Exception e) {
            Toast.makeText(this, R.string.msg_initCameraFailed, Toast.LENGTH_LONG).show();
        }

        this.vibrationPref = new RungSettings(this);
        this.soundPref = new SoundSetting(this);
        this.beepPlayer = MediaPlayer.create(this, R.raw.beep);

        Intent intent = getIntent();
        // Without a "Mode" extra, mode stays 2 and the activity is asked to finish; the rest of
        // onCreate still runs.
        this.mode = 2;
        if (intent.hasExtra("Mode")) {
            this.mode = intent.getIntExtra("Mode", 1);
        } else {
            Toast.makeText(this, "L\u1ed7i Ch\u1ebf \u0110\u1ed9 Camera", Toast.LENGTH_SHORT).show();
            onBackPressed();
        }

        if (this.mode == 1) { // chế độ quét mã đề
            ((LinearLayout) findViewById(R.id.textStatusContainer)).setVisibility(View.INVISIBLE);
        }

        TextView xongBtn = (TextView) findViewById(R.id.completeBtn);
        final RotateAnimation anim = (RotateAnimation) AnimationUtils.loadAnimation(this, R.anim.rotate_indefinitely);
        xongBtn.setAnimation(anim);
    }

    /**
     * Stops the camera and frees the beep player when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.cameraView != null) {
            this.cameraView.disableView();
        }
        if (this.beepPlayer != null) {
            this.beepPlayer.release();
        }
    }

    /**
     * Stops the camera while paused; onResume starts it again through the loader callback.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (this.cameraView != null) {
            this.cameraView.disableView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Allows a new review screen after returning from one opened in mode 1.
        this.reviewOpened = false;
        // When the library is already loaded the callback runs at once. Otherwise initAsync calls
        // it after loading.
        if (OpenCVLoader.initDebug()) {
            Log.i("MainActivity", "Load");
            this.loadCallback.onManagerConnected(0);
            return;
        }
        Log.i("MainActivity", "not load");
        OpenCVLoader.initAsync("3.4.9", this, this.loadCallback);
    }

    /**
     * Frees the working mats made in onCameraViewStarted and the last per-frame mats; croppedFrame
     * and tempMat may still be null if no frame arrived.
     */
    @Override
    public void onCameraViewStopped() {
        thresholdMat.release();
        this.rawFrame.release();
        if (this.croppedFrame != null)
            this.croppedFrame.release();
        if (this.tempMat != null)
            this.tempMat.release();
        this.warpedMat.release();
        this.grayMat.release();
        this.blurMat.release();
    }

    /**
     * Handles one camera frame and returns it, with green boxes drawn on the markers, for display.
     * Corner regions are binarised and searched for square dark blobs. When the fourth region
     * yields one and the frame passes the brightness test, the sheet is warped and read in the
     * current mode, and the result is scored and stored or reviewed. Per-frame lists and mats are
     * cleared and released at the end.
     */
    @Override
    public Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame frame) {
        rawFrame = frame.rgba();
        tempMat = new Mat();
        // submat shares memory with rawFrame, so rectangles drawn on croppedFrame appear in the
        // returned frame.
        croppedFrame = rawFrame.submat(this.offsetY, this.cropHeight + this.offsetY, 0, this.frameWidth);

        // Recomputed from cropHeight; the values equal those set in onCameraViewStarted.
        this.cornerSize = this.cropHeight / 4;
        this.cropWidth = this.cropHeight * 9 / 8;
        // Integer division happens before the float conversion: width 1920 gives r = 1.0, and any
        // width below 1280 gives 0.
        float r = this.frameWidth / 1280;
        this.roiMats = new Mat[4];
        // Converting to grey changes the channel count, so OpenCV gives each roiMats entry its own
        // buffer. Blurring and thresholding therefore do not write into the displayed frame.
        // adaptiveThreshold needs that single-channel input.
        for (int m = 0; m < 4; m++) {
            roiMats[m] = croppedFrame.submat(regions[m]);
            Imgproc.cvtColor(roiMats[m], roiMats[m], 6);
            Imgproc.GaussianBlur(roiMats[m], roiMats[m], new Size(3, 3), 2);
            Imgproc.adaptiveThreshold(roiMats[m], roiMats[m], 255, 0, 0, 31, 5.0f * r);
        }
        // Marks which corner regions already gave a marker this frame, so later blobs in the same
        // region are ignored.
        int[] isPairDetected = new int[4];
        this.detectedCount = 0;
        for (int j = 0; j < 4; j++) {
            // Contours from one corner region; the raw list is cast to Mat per element below.
            ArrayList contours = new ArrayList<>();
            Imgproc.findContours(roiMats[j], contours, this.tempMat, 3, 2, new PointD(0, 0));
            StringUtils.logListSize(contours, new StringBuilder(), " numberObject", "contours");
            // i is only moved to end the loop. Each inspected contour is removed at the bottom, so
            // the next one slides into index 0.
            int i = 0;
            while (i < contours.size()) {
                RectI rect = new RectI(Imgproc.boundingRect((Mat) contours.get(i)));
                int size = (int) Imgproc.contourArea((Mat) contours.get(i));
                float ratio = rect.width / (float) rect.height;
                // Area of the bounding box that is not white in the binary region, taken as the
                // dark part of the blob.
                double blackArea = size - Core.countNonZero(roiMats[j].submat(rect));
                // tỉ lệ điểm đen trong contour đủ lớn và contour gần vuông
                if (StringUtils.fillRatio(blackArea, size, blackArea, size, blackArea, size) > imageUtil.minFillRatio(r)
                        && ratio > 0.85f && ratio < 1.15f) {
                    // Converts the box from region coordinates to cropped-frame coordinates, e.g.
                    // a box at x 10 in region 1 (x 1215) moves to x 1225.
                    rect = new RectI(this.regions[j].x + rect.x, this.regions[j].y + rect.y, rect.width, rect.height);
                    if (isPairDetected[j] == 0) {
                        detectedCount++;
                        Imgproc.rectangle(croppedFrame, new Point(rect.x, rect.y), new Point(rect.x + rect.width, rect.y + rect.height),
                                greenColor, 2);
                        this.mappedPoints.add(this.imageUtil.centerOf(rect));
                        // minSide is lowered only when this marker's shorter side is below it, and
                        // then to half that side.
                        if (Math.min(rect.width, rect.height) < minSide)
                            minSide = Math.min(rect.width, rect.height) / 2;
                        isPairDetected[j] = 1;
                    }
                }
                StringUtils.logCount(StringUtils.builderOf("count: "), detectedCount, "count");
                // Each region adds at most one marker, so the count can reach 4 only while region
                // 3 is searched. If the frame then fails the brightness test, the test is repeated
                // for each remaining contour of that region.
                if (detectedCount == 4) {
                    // tìm giá trị màu lớn nhất của khung hình để bỏ qua khung hình quá tối
                    Mat frameMat = rawFrame;
                    Mat colorMat = new Mat();
                    Mat convertedMat = StringUtils.convertColor(frameMat, colorMat, 6);
                    colorMat.convertTo(convertedMat, MatType.GRAY);
                    Mat binaryMat = StringUtils.toBinary(colorMat, convertedMat, 0);
                    convertedMat.convertTo(binaryMat, MatType.GRAY);
                    Bitmap bitmap = Bitmap.createBitmap(binaryMat.cols(), binaryMat.rows(), Bitmap.Config.ARGB_8888);
                    Utils.matToBitmap(binaryMat, bitmap);

                    // Reads the binary image back as packed ARGB ints and keeps the largest,
                    // compared as signed ints from the fixed starting value.
                    int[] pixels = new int[bitmap.getHeight() * bitmap.getWidth()];
                    bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
                    int maxColorValue = -16777216;
                    for (int k = 0; k < pixels.length; k++) {
                        if (pixels[k] > maxColorValue) {
                            maxColorValue = pixels[k];
                        }
                    }
                    colorMat.release();
                    convertedMat.release();
                    binaryMat.release();

                    // Frames whose brightest value is not above this fixed threshold are skipped
                    // without reading the sheet.
                    if (maxColorValue > -6118750) {
                        int occapyWidth = this.cropWidth;
                        int rawcornerSize = this.cornerSize;

                        // failed vẫn là true nếu chưa đủ 4 điểm hoặc đọc bài bị lỗi
                        boolean failed = true;
                        // The label lets each failed read leave the block with failed still true.
                        sheet:
                        if (this.mappedPoints.size() == 4) {
                            PointD[] mpPoints = new PointD[4];
                            // sortCorners must return the centres in the same top-left, top-right,
                            // bottom-left, bottom-right order as the destination points, or the
                            // warp mirrors or twists the sheet.
                            this.mappedPoints = this.imageUtil.sortCorners(this.mappedPoints, this.frameWidth, this.cropHeight);

                            mpPoints[0] = this.mappedPoints.get(0);
                            mpPoints[1] = this.mappedPoints.get(1);
                            mpPoints[2] = this.mappedPoints.get(2);
                            mpPoints[3] = this.mappedPoints.get(3);
                            // khởi tạo mpPoints là một mảng chứa tọa độ của 4 chấm đen vừa tìm thấy
                            this.srcCorners = mpPoints;

                            PointMat matSrcCorners = new PointMat(mpPoints);
                            // The helper supplies the first destination point. For cropWidth 1215
                            // and a 1080 band with cornerSize 270, the destinations are (0,0),
                            // (1214,0), (0,809) and (1214,809).
                            StringUtils.addPoint(0.0D, 0.0D, this.cornerPoints);
                            this.cornerPoints.add(new PointD((occapyWidth - 1), 0.0D)); //Lấy chiều cao * 9 / 8 nghĩa là 9/8 của chiều cao
                            this.cornerPoints.add(new PointD(0.0D, (this.cropHeight - 1 - rawcornerSize)));
                            this.cornerPoints.add(new PointD((occapyWidth - 1), (this.cropHeight - 1 - rawcornerSize)));

                            PointD[] dstContainer = new PointD[4]; // khởi tạo mảng dstContainer chứa 4 điểm
                            dstContainer[0] = this.cornerPoints.get(0);
                            dstContainer[1] = this.cornerPoints.get(1);
                            dstContainer[2] = this.cornerPoints.get(2);
                            dstContainer[3] = this.cornerPoints.get(3);

                            this.dstCorners = dstContainer;

                            PointMat poinstMat = new PointMat(dstContainer);

                            // Maps the four marker centres onto the rectangle's corners, so
                            // everything between the markers fills the output.
                            Mat transformMatrix = Imgproc.getPerspectiveTransform(matSrcCorners, poinstMat);

                            // Output is cropHeight minus cornerSize tall and cropWidth wide, e.g.
                            // 810 x 1215.
                            Mat warpedFrame = new Mat(this.cropHeight - rawcornerSize, occapyWidth, MatType.RGBA);
                            Imgproc.warpPerspective(croppedFrame, warpedFrame, transformMatrix,
                                    new Size(occapyWidth, (this.cropHeight - rawcornerSize)));

                            // Rotation code 0 turns the image 90 degrees clockwise, making the
                            // landscape warp portrait (1215 rows by 810 columns).
                            Core.rotate(warpedFrame, warpedFrame, 0);
                            // Scales every sheet to about 1054 wide by 1411 tall, so bubble
                            // positions no longer depend on camera resolution.
                            Imgproc.resize(warpedFrame, warpedFrame, new Size(1054.552D, 1411.78D));
                            // Min-max normalisation stretches the pixel range to 0..255 before the
                            // grey conversion.
                            Core.normalize(warpedFrame, warpedFrame, 0, 255, 32);
                            Imgproc.cvtColor(warpedFrame, grayMat, 6);

                            // A clone, so drawing on warpedMat later leaves warpedFrame unchanged.
                            this.warpedMat = warpedFrame.clone();

                            // Blur and threshold parameters come from imageUtil and scale with r;
                            // the binary thresholdMat is what all bubble reads sample.
                            Imgproc.GaussianBlur(this.grayMat, this.blurMat, new Size(9, 9), 10);
                            int size1 = this.imageUtil.blockSize(r);
                            double threshColor = this.imageUtil.thresholdOffset(r);
                            Imgproc.adaptiveThreshold(this.blurMat, this.thresholdMat, 255, 0, 0, size1, threshColor);

                            // Twelve blocks of ten questions; extractAnswerCells needs codeLength
                            // to be at most 120 to stay within this array.
                            this.cellMats = new Mat[12];
                            if (mode == 1) { // chế độ dành cho mã đề
                                errorsHs = ""; // reset lại errorsHs
                                this.maDeCode = readExamCode(this.thresholdMat); // đọc mã đề
                                Log.e("Loi_MaDe", this.maDeCode); // in ra mã đề đó

                                if (errorFlag == 1) { // bắt lỗi nếu có
                                    errorFlag = 0;
                                    break sheet;
                                }

                                // Saves the warped sheet under the exam code before the answers
                                // are read.
                                StringUtils.saveWithPrefix(StringUtils.builderOf("MaDe"), this.maDeCode, this.imageUtil, "cloneOG", warpedFrame);

                                extractAnswerCells(this.thresholdMat, this.cellMats); // đọc phương án trả lời
                            }
                            if (mode == 2) { // chế độ dành cho chấm thi
                                // Each of the four digits starts as '-' and stays so unless
                                // readCode fills it; isComplete then decides whether all four were
                                // read.
                                char[] arr = new char[4];
                                for (byte b = 0; b < 4; b = (byte) (b + 1))
                                    arr[b] = '-';
                                // The four-digit code sits in the top-right quarter: columns 3/4
                                // to 4/4 of the width, rows 0 to 1/4 of the height.
                                double p = this.thresholdMat.rows() / 4;
                                double average = this.thresholdMat.cols() / 4;
                                PointD pt = new PointD(average * 3.0D, 0.0D);
                                PointD twoPt = new PointD(average * 4.0D, p);
                                RectI roi = new RectI(pt, twoPt);
                                // Bubble size is derived from the region width with the same
                                // 131.819 divisor used in extractAnswerCells.
                                double roddiuos = StringUtils.scaledWidth(this.thresholdMat, roi, 14) / 131.819D;
                                Mat roiMat = this.thresholdMat.submat(roi);
                                double roiWidth = roiMat.cols();
                                double space = StringUtils.cellOffset(roddiuos, 4.0D, roiWidth, roiWidth, roiWidth, roiWidth, 2.0D);
                                double roiHeight = roiMat.rows();
                                double lineHeight = StringUtils.cellOffset(roddiuos, 10.0D, roiHeight, roiHeight, roiHeight, roiHeight, 2.0D);
                                // The start point is the same on each pass; readCode gets b as the
                                // row index and must step from it itself.
                                for (byte b = 0; b < 10; b = (byte) (b + 1)) {
                                    double rowY = StringUtils.addOffset(roi.y, roi.y, roi.y, roi.y, lineHeight);
                                    double colX = StringUtils.addOffset(roi.x, roi.x, roi.x, roi.x, space);
                                    this.bubbleReader.readCode(new PointD(rowY, colX), 4, roddiuos, this.thresholdMat, arr, b, this.warpedMat);
                                }

                                String code;
                                // An unread digit opens the code error screen and leaves the code
                                // empty, and the errorFlag test below abandons the sheet.
                                if (!this.imageUtil.isComplete(arr, (byte) 4)) {
                                    errorFlag = 1;
                                    Intent intent = new Intent(this, activity_loi_SBD.class);
                                    startActivity(intent);
                                    code = "";
                                } else {
                                    // Joins the four digits, e.g. '0','1','2','7' gives "0127".
                                    code = StringUtils.builderOf(StringUtils.builderOf(StringUtils.builderOf(StringUtils.builderOf("")
                                            .append(arr[0]).toString()).append(arr[1]).toString()).append(arr[2]).toString())
                                            .append(arr[3]).toString();
                                }
                                // examCode names the folders and files saved below and is the key
                                // for finding an existing result row.
                                this.examCode = code;

                                if (errorFlag == 1) {
                                    errorFlag = 0;
                                    break sheet;
                                }
                                // readExamCode in mode 2 sets errorFlag and opens its own error
                                // screen when a digit is unread.
                                this.maDeCode = readExamCode(this.thresholdMat);
                                if (errorFlag == 1) {
                                    errorFlag = 0;
                                    break sheet;
                                }
                                // Saves the warped sheet under folder "HS" plus the code; the
                                // scoring path below builds its file paths on the same folder.
                                this.imageUtil.saveImage(StringUtils.builderOf("HS").append(this.examCode).toString(), "cloneOG", this.warpedMat);
                                this.imageUtil.saveImage("HSloi", "cloneOG", this.warpedMat);

                                // cắt vùng tên học sinh
                                Mat go = this.warpedMat;
                                // With a 1054x1411 sheet, x = 352 and z = 263, so the name box
                                // runs from about (114.3, 8.8) to (526, 87.7); the bottom edge
                                // comes from z, the column quarter.
                                double x = go.rows() / 4;
                                double z = go.cols() / 4;
                                PointD gopt1 = new PointD(z / 2.3D, x / 40);
                                PointD gopt2 = new PointD(2.0D * z, z / 3);
                                RectI goRoi = new RectI(gopt1, gopt2);
                                Mat pp = this.warpedMat.submat(goRoi);

                                StringUtils.saveNamed(StringUtils.builderOf("Name HS"), this.examCode, this.imageUtil,
                                        StringUtils.builderOf("HS").append(this.examCode).toString(), pp);

                                // Copies the key for the read exam code; with duplicate exam codes
                                // the last match wins. Despite its name, studentName holds the
                                // answer key.
                                int kt = 0;
                                for (int co = 0; co < this.answerList.size(); co++) {
                                    if (this.answerList.get(co).maDe.equals(this.maDeCode)) {
                                        this.studentName = this.answerList.get(co).answerKey;
                                        kt = 1;
                                    }
                                }
                                // No key for this exam code: the UI-thread task handles it,
                                // answers are not read and no score is written.
                                if (kt == 0) {
                                    errorFlag = 1;
                                    runOnUiThread(new EfxRunnable(this));
                                } else
                                    extractAnswerCells(this.thresholdMat, this.cellMats);
                            }

                            // Runs only when no read failed; the paths above that failed break out
                            // of the block earlier.
                            if (this.errorFlag != 1) {
                                if (mode == 2) {
                                    // Each question is worth maxScore divided by the question
                                    // count, e.g. 10 / 40 = 0.25 points.
                                    double pointPerQuestion = this.maxScore / this.codeLength;
                                    double total = scoreTotal;
                                    double percent = StringUtils.percentScore(total, pointPerQuestion, total, pointPerQuestion, total, pointPerQuestion, 100.0D);
                                    this.score = StringUtils.roundScore(percent, percent, percent, 100.0D);

                                    StringUtils.logBuilder(StringUtils.joinValues(pointPerQuestion, " :  ", this.score), "", "CauDung");
                                    Mat clone = this.warpedMat;
                                    // The score and the remark share one text row taken from the
                                    // sheet height.
                                    double textY = StringUtils.rowFraction(clone, 13, 60);
                                    double max = this.maxScore;
                                    double scaledScore = StringUtils.scaleScore(max, max, max, this.score, max, 10.0D);
                                    // A full-mark result prints maxScore instead of the computed
                                    // score.
                                    if (scaledScore != (double) this.maxScore) {
                                        // score * 10 % 10 is non-zero for a non-whole score, e.g.
                                        // 7.5 gives 75 % 10 = 5, so it prints with decimals; 8.0
                                        // prints as "8".
                                        if (this.score * 10 % 10 != 0) {
                                            Imgproc.putText(clone, StringUtils.formatDouble(this.score, ""), new Point(clone.cols() / 34, textY), 0, 2.3,
                                                    redColor, 5);
                                        } else {
                                            Imgproc.putText(clone, StringUtils.appendInt(new StringBuilder(), (int) this.score, ""), new Point(clone.cols() / 34, textY), 0, 2.3,
                                                    redColor, 5);
                                        }
                                    } else {
                                        if (this.score * 10 % 10 != 0) {
                                            Imgproc.putText(clone, StringUtils.appendFloat(new StringBuilder(), this.maxScore, ""), new Point(clone.cols() / 34, textY), 0, 2.3,
                                                    redColor, 5);
                                        } else {
                                            Imgproc.putText(clone, StringUtils.appendInt(new StringBuilder(), (int) this.maxScore, ""), new Point(clone.cols() / 34, textY), 0, 2.3,
                                                    redColor, 5);
                                        }
                                    }

                                    // in lời nhận xét theo mức điểm
                                    if (scaledScore == (double) this.maxScore) {
                                        String string = getResources().getString(R.string.MsgPerfectScore);
                                        Imgproc.putText(clone, string, new Point(clone.cols() / 5, textY), 7, 2.5,
                                                redColor, 4);
                                    }

                                    // Each remark band is bounded by fractionOf values built from
                                    // max with 0.8, 0.65, 0.5 and 0.3, each lower bound inclusive
                                    // and each upper bound exclusive.
                                    if (scaledScore >= StringUtils.fractionOf(max, max, max, max, 0.8) && scaledScore < max) {
                                        String string = getResources().getString(R.string.MsgGoodAnswer);
                                        Imgproc.putText(clone, string, new Point(clone.cols() / 5, textY), 7, 2.5,
                                                redColor, 4);
                                    }

                                    if (scaledScore < StringUtils.fractionOf(max, max, max, 0.8, max) && scaledScore >= StringUtils.fractionOf(max, max, max, max, 0.65)) {
                                        String string = getResources().getString(R.string.MsgFairAnswer);
                                        Imgproc.putText(clone, string, new Point(clone.cols() / 5, textY), 7, 2.5,
                                                redColor, 4);
                                    }

                                    if (scaledScore < StringUtils.fractionOf(max, max, max, 0.65, max) && scaledScore >= StringUtils.fractionOf(max, max, max, max, 0.5)) {
                                        String string = getResources().getString(R.string.MsgAverageAnswer);
                                        Imgproc.putText(clone, string, new Point(clone.cols() / 5, textY), 7, 2.5,
                                                redColor, 4);
                                    }

                                    if (scaledScore < StringUtils.fractionOf(max, max, max, 0.5, max) && scaledScore >= StringUtils.fractionOf(max, max, max, max, 0.3)) {
                                        String string = getResources().getString(R.string.MsgWeakAnswer);
                                        Imgproc.putText(clone, string, new Point(clone.cols() / 5, textY), 7, 2.5,
                                                redColor, 4);
                                    }

                                    if (scaledScore < StringUtils.fractionOf(max, max, max, max, 0.3)) {
                                        String string = getResources().getString(R.string.MsgWakestAnswer);
                                        Imgproc.putText(clone, string, new Point(clone.cols() / 5, textY), 7, 2.5,
                                                redColor, 4);
                                    }

                                    // The marks are consumed, so the next sheet starts from zero.
                                    scoreTotal = 0;

                                    // Path of the student-name crop saved above, under the class
                                    // folder and the "HS" plus code folder.
                                    StringBuilder scorePathBuilder = new StringBuilder();
                                    StringUtils.appendStoragePath(scorePathBuilder, "/.hinhcuatao/contest");
                                    final String fileScorePath = StringUtils.appendStrings(scorePathBuilder.append(this.classId).append("/HS")
                                            .append(this.examCode).append("/Name HS"), this.examCode, ".jpeg");
                                    // Path of the clone--.jpeg image that the mode 2 save after
                                    // this block writes later in the same frame.
                                    StringBuilder copyPathBuilder = new StringBuilder();
                                    StringUtils.appendStoragePath(copyPathBuilder, "/.hinhcuatao/contest");
                                    final String fullpathCopy = StringUtils.appendStrings(copyPathBuilder.append(this.classId).append("/HS"),
                                            this.examCode, "/clone--.jpeg");
                                    final String tempCode = this.examCode;
                                    boolean rbCount = true;
                                    // Looks for an earlier result with the same code, so scanning
                                    // a sheet again updates its row instead of adding one.
                                    ArrayList<ResultRecord> resultList = this.resultDb.getResults(this.classId);
                                    for (int k = 0; k < resultList.size(); k++) {
                                        if ((resultList.get(k)).studentCode.equals(tempCode)) {
                                            this.resultId = (resultList.get(k)).id;
                                            rbCount = false;
                                            break;
                                        }
                                    }

                                    // New rows take getCount() + 1 as their id; resultList is not
                                    // needed after this.
                                    if (rbCount) {
                                        resultList.clear();
                                        this.resultDb.insertResult(this.resultDb.getCount() + 1, StringUtils.appendDouble(new StringBuilder(), this.score, ""),
                                                tempCode, StringUtils.appendStrings(new StringBuilder(), this.maDeCode, ""), this.answers,
                                                fullpathCopy, fileScorePath, this.classId, this.settings.getExamName(), this.contestId);
                                    } else
                                        this.resultDb.updateResult(this.resultId, StringUtils.appendDouble(new StringBuilder(), this.score, ""),
                                                tempCode, StringUtils.appendStrings(new StringBuilder(), this.maDeCode, ""), this.answers,
                                                fullpathCopy, fileScorePath, this.classId, this.settings.getExamName(), this.contestId);

                                    // A 500 ms vibration and the beep, each only if enabled in
                                    // settings, signal a stored score.
                                    if (this.vibrationPref.isEnabled())
                                        ((Vibrator) getApplicationContext().getSystemService(VIBRATOR_SERVICE)).vibrate(500L);

                                    if (this.soundPref.isEnabled())
                                        this.beepPlayer.start();

                                    // The UI-thread task gets the name-crop path.
                                    runOnUiThread(new ImageLoadTask2(this, fileScorePath));
                                }

                                // Only the first sheet read after a resume opens ReviewMade; later
                                // frames keep reading but open nothing.
                                if (mode == 1 && !this.reviewOpened) {
                                    this.reviewOpened = true;
                                    Intent intent = new Intent(this, ReviewMade.class);
                                    StringBuilder pathBuilder = StringUtils.putExtraAndBuilder(intent, "made", this.maDeCode);
                                    StringUtils.appendStoragePath(pathBuilder, "/.hinhcuatao/contest");
                                    StringUtils.putPathExtra(pathBuilder.append(this.classId).append("/MaDe").append(this.maDeCode).append("/"),
                                            this.maDeCode, "--.jpeg", intent, "path");
                                    intent.putExtra("key", this.studentName);
                                    // Both errors use the extra key "loi". When both are
                                    // non-empty, they are joined, answer errors first.
                                    if (this.errorsMade.length() != 0)
                                        intent.putExtra("loi", this.errorsMade);
                                    if (this.errorsHs.length() != 0)
                                        intent.putExtra("loi", this.errorsMade + this.errorsHs);
                                    // The image is written before startActivity, in the folder
                                    // named by the "path" extra, so it exists when the review
                                    // opens.
                                    this.imageUtil.saveImage(StringUtils.builderOf("MaDe").append(this.maDeCode).toString(),
                                            StringUtils.appendStrings(new StringBuilder(), this.maDeCode, "--"), this.warpedMat);
                                    startActivity(intent);
                                }

                                // Reached only when no read failed; otherwise errorFlag is reset
                                // so the next frame starts clean.
                                failed = false;
                            } else
                                this.errorFlag = 0;
                        }

                        // A failed or unreadable sheet stops the contour loop for this region, and
                        // the frame is returned as is.
                        if (failed) {
                            contours.clear();
                            break;
                        }
                        // Saves the annotated sheet as the clone-- image whose path was stored
                        // with the result.
                        if (mode == 2) {
                            this.imageUtil.saveImage(StringUtils.builderOf("HS").append(this.examCode).toString(), "clone--", this.warpedMat);
                        }
                        // đã xử lý xong tờ bài, kết thúc duyệt contour
                        i = contours.size();
                        // Setting i to the size ends the while loop, so a sheet is processed at
                        // most once per frame.
                        continue;
                    }
                }
                // Drops the contour just checked; with i at 0 the loop works through the list from
                // its front.
                contours.remove(i);
            }
            contours.clear();
        }

        // Clears per-frame state so the next frame starts with no markers and no destination
        // points.
        this.mappedPoints.clear();
        this.cornerPoints.clear();
        for (int m = 0; m < 4; m++) {
            isPairDetected[m] = 0;
            this.roiMats[m].release();
        }
        this.tempMat.release();

        // Returns the full raw frame, including any marker boxes drawn through croppedFrame.
        return rawFrame;
    }

    /**
     * Splits the binary sheet into blocks of ten questions and reads each question's five options.
     * In mode 1 the letters become the answer key, and unread positions go to errorsMade. In mode
     * 2 each answer is also marked against the key in studentName, and the marks go into
     * scoreTotal. answers is rebuilt from empty on each call.
     */
    public void extractAnswerCells(Mat sheet, Mat[] cells) {
        // chia tờ bài thành các khối, mỗi khối 10 câu
        this.errorsMade = "";

        int quarterWidth = sheet.cols() / 4;
        sheet.rows();
        RectI[] blockRects = new RectI[12];
        // Rounds up to whole blocks, e.g. 45 questions give 5 blocks and 40 give 4.
        int blockCount = (this.codeLength % 10 != 0) ? (this.codeLength / 10) + 1 : this.codeLength / 10;
        this.answers = "";

        // Blocks 0-3 lie in the second quarter of the rows, 4-7 in the third, 8-11 in the last,
        // each a quarter of the width from left to right. The top quarter holds the two codes.
        for (int block = 0; block < blockCount; block++) {
            if (block < 4) {
                PointD pt1 = new PointD(StringUtils.colStep(sheet, 4, block), sheet.rows() / 4);
                PointD pt2 = new PointD(StringUtils.colStep(sheet, 4, block + 1), StringUtils.rowFraction(sheet, 2, 4));
                blockRects[block] = new RectI(pt1, pt2);
                cells[block] = new Mat(blockRects[block].width, blockRects[block].height, MatType.RGBA);
                cells[block] = sheet.submat(blockRects[block]);
            } else if (block < 8) {
                PointD pt1 = new PointD(StringUtils.colStep(sheet, 4, block - 4), StringUtils.rowFraction(sheet, 2, 4));
                PointD pt2 = new PointD(StringUtils.colStep(sheet, 4, block - 3), StringUtils.rowFraction(sheet, 3, 4));
                blockRects[block] = new RectI(pt1, pt2);
                cells[block] = new Mat(blockRects[block].width, blockRects[block].height, MatType.RGBA);
                cells[block] = sheet.submat(blockRects[block]);
            } else {
                PointD pt1 = new PointD(StringUtils.colStep(sheet, 4, block - 8), StringUtils.rowFraction(sheet, 3, 4));
                PointD pt2 = new PointD(StringUtils.colStep(sheet, 4, block - 7), sheet.rows());
                blockRects[block] = new RectI(pt1, pt2);
                cells[block] = new Mat(blockRects[block].width, blockRects[block].height, MatType.RGBA);
                cells[block] = sheet.submat(blockRects[block]);
            }
            // chia xong khu vực

            double d = 14.0D * cells[block].cols() / 131.819D;
            // kích thước của bubble

            cells[block] = new Mat(blockRects[block].width, blockRects[block].height, MatType.RGBA);
            // The bubble size d is 14/131.819 of the block width, e.g. a 263-column block gives
            // about 27.9 pixels. The two offsets place the first bubble inside the block.
            cells[block] = sheet.submat(blockRects[block]);
            double sumTopColumnsHeight = StringUtils.marginOffset(d, 4.0D, cells[block].cols(), cells[block].cols(), 2.0D);
            double sumTopRowsWidth = StringUtils.marginOffset(d, 10.0D, cells[block].rows(), cells[block].rows(), 2.0D);

            // Mode 1 builds the key; each readAnswer call must add exactly one character, or the
            // charAt(index) checks below read the wrong question.
            if (this.mode == 1) {
                for (int m = 0; m < 10; m++) {
                    // Questions past codeLength in the last block are skipped, so answers ends up
                    // codeLength characters long.
                    if (block * 10 + m < this.codeLength) {
                        this.answers += this.bubbleReader.readAnswer(new PointD(blockRects[block].y + sumTopRowsWidth, blockRects[block].x + sumTopColumnsHeight), 5, d, sheet, m, this.warpedMat);
                    }
                }
                // Any character other than A to E records that question's position in errorsMade.
                for (int c = 0; c < 10; c++) {
                    int index = block * 10 + c;
                    if (index < this.codeLength && this.answers.charAt(index) != 'A' && this.answers.charAt(index) != 'B' && this.answers.charAt(index) != 'C' && this.answers.charAt(index) != 'D' && this.answers.charAt(index) != 'E')
                        this.errorsMade = StringUtils.appendIndex(new StringBuilder(), this.errorsMade, index, 1, ", ");
                }

                // The key read so far is kept in studentName; after the last block it holds the
                // whole key sent to ReviewMade.
                this.studentName = this.answers;
            }
            // Mode 2 reads an answer and marks it against the key at the same index, so the key
            // needs at least codeLength characters.
            if (this.mode == 2) {
                for (int k = 0; k < 10; k++) {
                    int index = block * 10 + k;
                    if (index < this.codeLength) {
                        this.answers += this.bubbleReader.readAnswer(new PointD(blockRects[block].y + sumTopRowsWidth, blockRects[block].x + sumTopColumnsHeight), 5, d, sheet, k, this.warpedMat);
                        scoreTotal += this.bubbleReader.markAnswer(new PointD(blockRects[block].y + sumTopRowsWidth, blockRects[block].x + sumTopColumnsHeight), 5, d, k, this.warpedMat, this.studentName.charAt(index), this.answers.charAt(index));
                    }
                }
            }
        }
    }

    // đọc mã đề gồm 3 chữ số
    public String readExamCode(Mat mat) {
        // The three exam-code digits start as '-' and stay so unless readCode fills them.
        char[] digits = new char[3];
        for (byte b = 0; b < 3; b = (byte) (b + 1))
            digits[b] = '-';
        // The exam code sits in the top quarter of the sheet, between 2/4 and 3/4 of its width.
        PointD pt1 = new PointD(StringUtils.colFraction(mat, 2, 4), 0.0D);
        PointD pt2 = new PointD(StringUtils.colFraction(mat, 3, 4), mat.rows() / 4);
        RectI roi = new RectI(pt1, pt2);
        // Size and region come from thresholdMat while the bubbles are read from mat; all callers
        // pass thresholdMat.
        double d = StringUtils.scaledWidth(this.thresholdMat, roi, 14) / 131.819D;
        Mat roiMat = this.thresholdMat.submat(roi);
        double sumTopColumnsHeight = StringUtils.marginOffset(d, 4.0D, roiMat.cols(), roiMat.cols(), 2.0D);
        double sumTopRowsWidth = StringUtils.marginOffset(d, 10.0D, roiMat.rows(), roiMat.rows(), 2.0D);
        // Ten passes, one per row index b; the column start is moved right by one bubble size d.
        for (byte b = 0; b < 10; b = (byte) (b + 1))
            this.bubbleReader.readCode(new PointD(roi.y + sumTopRowsWidth, roi.x + sumTopColumnsHeight + d), 3, d, mat, digits, b, this.warpedMat);

        // In mode 2 an unread digit is fatal: errorFlag is set, the exam-code error screen opens
        // and an empty string is returned. In mode 1 only a label goes to errorsHs.
        if (!this.imageUtil.isComplete(digits, (byte) 3)) {
            if (this.mode == 2) {
                this.errorFlag = 1;
                Intent intent = new Intent(this, activity_loi_nhap_made.class);
                startActivity(intent);
                return "";
            }
            this.errorsHs = StringUtils.appendStrings(new StringBuilder(), this.errorsHs, "M\u00e3 \u0110\u1ec1");
        }

        // Digits are joined in order, unread ones kept as '-', e.g. '1','-','3' gives "1-3".
        return StringUtils.builderOf(StringUtils.builderOf(StringUtils.builderOf("").append(digits[0]).toString())
                .append(digits[1]).toString()).append(digits[2]).toString();
    }

    /**
     * Shows a cancellable alert naming the exam code that had no matching key, with an OK button
     * handled by DialogOkListener2. Being an Android dialog, it has to be shown on the UI thread.
     */
    public static void showCodeErrorDialog(EFX120 activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String str = activity.getResources().getString(R.string.CH_notify_1);
        builder.setTitle(str);
        builder.setIcon(R.drawable.alert);
        // The message is the exam code wrapped between two resource strings.
        str = activity.getResources().getString(R.string.CH_notify_2) + activity.maDeCode + activity.getResources().getString(R.string.CH_notify_3);
        builder.setMessage(str);
        builder.setCancelable(true);
        DialogOkListener2 okListener = new DialogOkListener2(activity);
        builder.setNegativeButton("OK", okListener);
        builder.create();
        builder.show();
    }
}
