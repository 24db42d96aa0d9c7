/*
 * Reads answer sheets from the live camera preview: each frame is searched for four square corner
 * markers, the sheet between them is straightened and binarized, and its filled bubbles are read.
 * onCameraViewStarted fixes the frame geometry and buffers, and onCameraFrame then runs per frame
 * on the camera thread and passes a straightened sheet to SetCellQuiz. In mode 1 the answers read
 * become the answer key and a ReviewMade screen is opened. In mode 2 a 12-character student number
 * is read, answers are marked against the contest key, and the score is drawn on the sheet and
 * inserted or updated in ScoreStore. The static TongDiem, errorFlag and the shared Mats carry
 * state between these steps, so frames rely on onCameraViewStarted having run first.
 */
package ml.vnedu.exscanner.SMajor.Cam;

import ml.vnedu.exscanner.R;
import android.content.Context;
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

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import ml.vnedu.exscanner.SMajor.LopActivity;
import ml.vnedu.exscanner.SMajor.ReviewMade;
import ml.vnedu.exscanner.SMajor.activity_loi_SBD;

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
import unnamed.DismissDialogListener;
import unnamed.ErrorRunnable;
import unnamed.FrameSource;
import unnamed.ImageLoaderZph;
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

/**
 * Camera lifecycle: onResume loads OpenCV and enables the camera view through loadCallback,
 * onPause and onDestroy disable it, and disabling leads to onCameraViewStopped releasing the
 * buffers.
 */
public class ZPH40 extends BaseActivity implements CameraView.CameraViewListener {
    /**
     * Static, so it is shared by every instance and kept between frames; it is only ever lowered,
     * for example a detected marker 8 pixels wide sets it to 4, and it never grows back.
     */
    public static int minCellSize = 9;
    /**
     * Running total of the values returned by scanner.markAnswer while SetCellQuiz grades one
     * sheet in mode 2; it is reset to 0 in onCameraViewStarted and again after each score is
     * computed.
     */
    public static int TongDiem;
    public Mat[] answerColumns;
    /**
     * 1 reads a sheet as the answer key and opens ReviewMade; 2 reads a student's sheet, grades it
     * and stores the result. Set in onCreate from the "Mode" extra.
     */
    public int mode;
    public int questionCount;
    public double score;
    public String studentId;
    public String examCode;
    /**
     * One character per question, indexed by question number from 0; mode 2 takes it from the
     * matching ContestItem and mode 1 overwrites it with the answers just read.
     */
    public String answerKey;
    /**
     * Built one row at a time by SetCellQuiz, so that its character at index i belongs to question
     * i.
     */
    public String answerString;
    public QuizPrefs quizPrefs;
    public int paperType;
    public int contestId;
    public float subjectMaxScore;
    public AnswerSheetScanner scanner;
    public TextView messageView;
    public TextView subtitleView;
    public TextView titleView;
    public ImageView ivPreiew;
    public ScoreStore scoreStore;
    public MediaPlayer mediaPlayer;
    public RungSettings rungSettings;
    public SoundSetting soundSetting;
    /**
     * Height divided by width of the camera frame, e.g. 1080/1920 = 0.5625.
     */
    public float ratio;
    public ArrayList<PointD> dstPoints;
    /**
     * srcCorners and dstCorners are paired by index for getPerspectiveTransform, so both must list
     * the corners in the same order.
     */
    public PointD[] dstCorners;
    public PointD[] srcCorners;
    public Mat frame;
    public Mat cropped;
    public View previewView;
    public CameraView CV;
    public int frameWidth;
    public int cropHeight;
    public RectI[] cornerRects;
    public int cornerSize;
    public int cropWidth;
    public Mat[] cornerMats;
    public Mat hierarchy;
    /**
     * Number of corner regions that produced a marker in the current frame; reset to 0 at the
     * start of each frame and it can reach 4 only when all four regions have one.
     */
    public int maChuoiDaToMau;
    public ImageStore imageStore;
    /**
     * Marker centres in cropped coordinates, one per region at most; cleared at the end of every
     * frame.
     */
    public ArrayList<PointD> markerCenters;
    public Mat warped;
    public Mat warpedGray;
    public Mat blurred;
    public Mat binary;
    /**
     * Rows skipped above the cropped band so the band is vertically centred in the frame.
     */
    public int frameOffset = 0;
    /**
     * Starts empty, so if loading the key list fails no exam code matches and mode 2 goes down the
     * missing-key path.
     */
    public List<ContestItem> contestItems = new ArrayList<>();
    /**
     * Set to 1 when the current sheet cannot be used; whoever tests it resets it to 0, so a single
     * failure affects one pass only.
     */
    public int errorFlag = 0;
    /**
     * Written on the camera thread and reset in onResume on the main thread, hence volatile; it
     * keeps mode 1 from opening more than one ReviewMade per resume while frames keep arriving.
     */
    private volatile boolean reviewOpened;
    /**
     * RGBA colour used to outline detected markers on the preview; Do below is the colour of the
     * score text.
     */
    public ColorScalar Xanh = new ColorScalar(0.0d, 255.0d, 0.0d, 1.0d);
    public ColorScalar Do = new ColorScalar(255.0d, 26.0d, 26.0d, 1.0d);
    /**
     * Row id of an existing result for the scanned student, filled when that student is found in
     * ScoreStore.
     */
    public int idTimKiem = -1;
    /**
     * Comma-separated list of questions without a single A-E answer, rebuilt by SetCellQuiz in
     * mode 1 and sent to ReviewMade as the "loi" extra.
     */
    public String errorList = "";
    public String errorMessage = "";
    /**
     * Status 0 is OpenCV's success code, on which the camera view is enabled; any other status is
     * left to the base callback.
     */
    public BaseLoaderCallback loadCallback = new BaseLoaderCallback(this) {
        @Override
        public void onManagerConnected(int i) {
            switch (i) {
                case 0:
                    ZPH40.this.CV.enableView();
                    return;
                default:
                    super.onManagerConnected(i);
                    return;
            }
        }
    };

    /**
     * Computes the crop band and marker regions once per camera start. Example for a 1920x1080
     * frame: cropHeight 1080, frameOffset 0, cornerSize 270, cropWidth 1215, right regions at x
     * 1215 and lower regions at y 135 + 540 - 270 = 405.
     */
    @Override
    public void onCameraViewStarted(int width, int height) {
        float w = width;
        float h = height;
        // Set before the preview view is created, from the camera's real width and height.
        RectPreview.aspectRatio = w / h;
        Context applicationContext = getApplicationContext();
        (this.previewView = new RectPreview(applicationContext, null)).findViewById(R.id.rect_preview);
        this.previewView.setVisibility(View.VISIBLE);
        this.frameWidth = width;
        // Because ratio is h/w, width*ratio equals the frame height up to float rounding, so
        // cropHeight is normally the full height.
        this.cropHeight = (int) (width * (this.ratio = h / w));
        // With cropHeight equal to height this is 0; a shorter band would be centred, e.g. 1080
        // rows and a 1000-row band give 40.
        this.frameOffset = (height - this.cropHeight) / 2;
        this.cornerSize = this.cropHeight / 4;
        // Nine eighths of the band height, e.g. 720 gives 810; onCameraFrame recomputes the same
        // value.
        this.cropWidth = (this.cropHeight * 9) / 8;
        // Marker search regions at the left and right edges, top and middle
        this.cornerRects = new RectI[4];
        this.cornerRects[0] = new RectI(0, 0, this.cornerSize, this.cornerSize);
        // The right regions start at cropWidth unless that would run past the frame edge; with
        // 1280 wide and cornerSize 180 the limit is 1100, so 810 wins.
        this.cornerRects[1] = new RectI(Math.min(this.cropWidth, this.frameWidth - this.cornerSize), 0, this.cornerSize, this.cornerSize);
        // Top of the lower regions, half a region above the band's middle line: for cropHeight 720
        // that is 90 + (360 - 180) = 270.
        this.cornerRects[2] = new RectI(0, (this.cornerSize / 2) + ((this.cropHeight / 2) - this.cornerSize), this.cornerSize, this.cornerSize);
        this.cornerRects[3] = new RectI(Math.min(this.cropWidth, this.frameWidth - this.cornerSize), (this.cornerSize / 2) + ((this.cropHeight / 2) - this.cornerSize), this.cornerSize, this.cornerSize);
        // Placeholder buffers; onCameraFrame replaces frame with the camera's Mat, and the OpenCV
        // calls that write warped, warpedGray, blurred and binary reallocate them to the sizes
        // they produce.
        this.frame = new Mat(height, width, MatType.COLOR);
        this.warped = new Mat(height - this.cornerSize, this.cropWidth / 2, MatType.COLOR);
        this.warpedGray = new Mat(height - this.cornerSize, this.cropWidth / 2, MatType.GRAY);
        this.binary = new Mat(height - this.cornerSize, this.cropWidth / 2, MatType.GRAY);
        this.blurred = new Mat(height - this.cornerSize, this.cropWidth / 2, MatType.GRAY);
        this.markerCenters = new ArrayList<>();
        this.dstPoints = new ArrayList<>();
        // A new camera session starts with no partial score carried over.
        TongDiem = 0;
    }

    @Override
    public void finish() {
        // RESULT_OK is returned on every exit, the back button included.
        setResult(-1);
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_zph);
        // Full-screen window, with the screen kept on while scanning.
        getWindow().setFlags(1024, 1024);
        getWindow().addFlags(128);
        this.CV = (CameraView) findViewById(R.id.sheet_camera_view);
        this.CV.setVisibility(View.VISIBLE);
        this.CV.setCvCameraViewListener(this);
        // Caps the preview at 1920x1080, so frameWidth/1280 in onCameraFrame is at most 1.
        this.CV.setMaxFrameSize(1920, 1080);
        this.CV.setVisibility(View.VISIBLE);
        this.CV.setCvCameraViewListener(this);
        this.titleView = (TextView) findViewById(R.id.result_title);
        this.subtitleView = (TextView) findViewById(R.id.result_subtitle);
        this.messageView = (TextView) findViewById(R.id.result_message);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.scan_progress);
        this.ivPreiew = (ImageView) findViewById(R.id.result_image);
        this.imageStore = new ImageStore();
        this.scanner = new AnswerSheetScanner();
        this.quizPrefs = new QuizPrefs(this);
        this.questionCount = this.quizPrefs.getQuestionCount();
        this.contestId = this.quizPrefs.getContestId();
        this.subjectMaxScore = this.quizPrefs.getMaxScore();
        this.paperType = this.quizPrefs.getPaperType();
        try {
            // If the shared store is null or reading it throws, a new ScoreStore is used instead.
            this.scoreStore = LopActivity.childDatabase;
            if (this.scoreStore == null) {
                this.scoreStore = new ScoreStore(this);
            }
        } catch (Exception e) {
            this.scoreStore = new ScoreStore(this);
        }
        getSharedPreferences("SETTING_TOCDO", 0).edit();
        this.answerKey = new String();
        try {
            // On failure contestItems keeps its previous value, initially an empty list, and only
            // a toast is shown.
            this.contestItems = LopActivity.detailDatabase.getContestItems(this.contestId);
        } catch (Exception ee) {
            Toast.makeText(this, R.string.no_keys_loaded, 1).show();
        }
        this.rungSettings = new RungSettings(this);
        this.soundSetting = new SoundSetting(this);
        this.mediaPlayer = MediaPlayer.create(this, R.raw.beep);
        Intent intent = getIntent();
        // Mode defaults to 2; with no "Mode" extra the activity finishes, but the rest of onCreate
        // still runs first.
        this.mode = 2;
        if (intent.hasExtra("Mode")) {
            this.mode = intent.getIntExtra("Mode", 1);
        } else {
            Toast.makeText(this, "L\u1ed7i Ch\u1ebf \u0110\u1ed9 Camera", Toast.LENGTH_SHORT).show();
            onBackPressed();
        }
        // Key capture shows no result panel.
        if (this.mode == 1) {
            ((LinearLayout) findViewById(R.id.result_panel)).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        // disableView stops the camera, which triggers onCameraViewStopped and its buffer release;
        // the beep player is released after that.
        super.onDestroy();
        if (CV != null) {
            CV.disableView();
        }
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (CV != null) {
            CV.disableView();
        }
    }

    /**
     * Each resume allows one new review screen; OpenCV is loaded statically if possible, and
     * otherwise through the asynchronous loader, which calls loadCallback when ready.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.reviewOpened = false;
        if (OpenCVLoader.initDebug()) {
            Log.i("MainActivity", "Load");
            this.loadCallback.onManagerConnected(0);
            return;
        }
        Log.i("MainActivity", "not load");
        OpenCVLoader.initAsync("3.4.9", this, this.loadCallback);
    }

    @Override
    public void onCameraViewStopped() {
        // cropped and hierarchy stay null until the first frame, so they are checked before
        // release.
        this.binary.release();
        this.frame.release();
        if (this.cropped != null) {
            this.cropped.release();
        }
        if (this.hierarchy != null) {
            this.hierarchy.release();
        }
        this.warped.release();
        this.warpedGray.release();
        this.blurred.release();
    }

    /**
     * Per-frame pipeline: threshold four edge regions, keep the first square, well-filled contour
     * in each, and once all four have one and the frame passes a brightness test, warp the sheet
     * and read it. The full frame, with markers outlined, is returned for display.
     */
    @Override
    public Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame) {
        // The camera's RGBA Mat for this frame replaces the buffer kept in frame.
        this.frame = inputFrame.rgba();
        // A new hierarchy Mat is made for each frame, and the previous one released first.
        if (this.hierarchy != null) {
            this.hierarchy.release();
        }
        this.hierarchy = new Mat();
        // cropped is a view over frame's pixels, so rectangles drawn on it appear in the frame
        // returned for display.
        this.cropped = this.frame.submat(this.frameOffset, this.cropHeight + this.frameOffset, 0, this.frameWidth);
        this.cornerSize = this.cropHeight / 4;
        this.cropWidth = (this.cropHeight * 9) / 8;
        // Integer division before the float conversion: 1920 and 1280 give 1.0, widths under 1280
        // give 0.0; this value scales the threshold constant here and the settings taken from
        // imageStore.
        float f3 = this.frameWidth / 1280;
        // Releases last frame's region Mats before new ones are made.
        if (this.cornerMats != null) {
            for (Mat m : this.cornerMats) {
                if (m != null) {
                    m.release();
                }
            }
        }
        this.cornerMats = new Mat[4];
        for (int w = 0; w < 4; w++) {
            this.cornerMats[w] = this.cropped.submat(this.cornerRects[w]);
            // Code 6 converts colour to gray; because the gray output differs in type from the
            // RGBA view, OpenCV gives the region its own buffer, so blurring and thresholding do
            // not paint into the preview frame.
            Imgproc.cvtColor(this.cornerMats[w], this.cornerMats[w], 6);
            Imgproc.GaussianBlur(this.cornerMats[w], this.cornerMats[w], new Size(3.0d, 3.0d), 2.0d);
            // Mean adaptive threshold to a binary image over 31-pixel blocks, with a constant of
            // 5*f3, e.g. 5.0 at 1920 wide.
            Imgproc.adaptiveThreshold(this.cornerMats[w], this.cornerMats[w], 255.0d, 0, 0, 31, 5.0f * f3);
        }
        // Marks regions that have already given a marker, so extra square contours in the same
        // region are ignored.
        boolean[] bZTD = new boolean[4];
        this.maChuoiDaToMau = 0;
        for (int r = 0; r < 4; r++) {
            ArrayList contours = new ArrayList();
            // Code 3 collects the full contour tree and code 2 compresses straight segments to
            // their end points.
            Imgproc.findContours(this.cornerMats[r], contours, this.hierarchy, 3, 2, new PointD(0.0d, 0.0d));
            StringUtils.logSize(contours, new StringBuilder(), " numberObject", "contours");
            // u stays 0 while rejected contours are removed one by one, so the loop ends when the
            // list is empty; a finished scan sets u to the list size instead, and a failed scan
            // breaks out.
            int u = 0;
            while (u < contours.size()) {
                RectI bound = new RectI(Imgproc.boundingRect((Mat) contours.get(u)));
                int area = (int) Imgproc.contourArea((Mat) contours.get(u));
                // Width over height; the test below accepts 0.85 to 1.15, e.g. 20x22 gives 0.909
                // and passes, while 20x25 gives 0.8 and fails.
                float tiSo = ((float) bound.width) / bound.height;
                // Contour area minus the white pixels counted in its bounding box of the
                // thresholded region.
                double unfilled = area - Core.countNonZero(this.cornerMats[r].submat(bound));
                double total = area;
                // A contour counts as a marker when the fill measure from StringUtils exceeds
                // imageStore's threshold for this f3 and its box is roughly square.
                if (StringUtils.fillRatio(unfilled, total, unfilled, total, unfilled, total) > this.imageStore.fillThreshold(f3) && tiSo > 0.85f && tiSo < 1.15f) {
                    // Shifts the box from region coordinates to cropped coordinates.
                    RectI marker = new RectI(this.cornerRects[r].x + bound.x, this.cornerRects[r].y + bound.y, bound.width, bound.height);
                    if (!bZTD[r]) {
                        this.maChuoiDaToMau++;
                        StringUtils.rectangle(this.cropped, marker.x, marker.y, (double) (marker.x + marker.width), (double) (marker.y + marker.height), this.Xanh.values[0], this.Xanh.values[1], this.Xanh.values[2], this.Xanh.values[3], 2);
                        this.markerCenters.add(this.imageStore.center(marker));
                        // A marker narrower than the current minCellSize halves the value: min
                        // side 8 with minCellSize 9 gives 4.
                        if (Math.min(marker.width, marker.height) < minCellSize) {
                            minCellSize = Math.min(marker.width, marker.height) / 2;
                        }
                        bZTD[r] = true;
                    }
                }
                StringUtils.logCount(StringUtils.newBuilder("count: "), this.maChuoiDaToMau, "count");
                // Regions run in order 0 to 3 and each adds at most one marker, so 4 is reached
                // only while region 3's contours are processed; the check repeats for every later
                // contour.
                if (this.maChuoiDaToMau == 4) {
                    // Builds a single-channel image of the whole frame through StringUtils helpers
                    // and copies it to a Bitmap, so that its pixels can be read as packed ints.
                    Mat detectFrame = this.frame;
                    Mat gray = new Mat();
                    Mat converted = StringUtils.cvtColorAndCreate(detectFrame.nativeObj, gray.nativeObj, 6);
                    gray.convertTo(converted, MatType.GRAY);
                    Mat U2 = StringUtils.transformAndCreate(gray.nativeObj, converted.nativeObj, 0);
                    converted.convertTo(U2, MatType.GRAY);
                    Bitmap o = Bitmap.createBitmap(U2.cols(), U2.rows(), Bitmap.Config.ARGB_8888);
                    Utils.matToBitmap(U2, o);
                    int n = o.getHeight();
                    int pixelCount = o.getWidth() * n;
                    int[] pixels = new int[pixelCount];
                    o.getPixels(pixels, 0, o.getWidth(), 0, 0, o.getWidth(), o.getHeight());
                    // Starting value for the search for the largest packed pixel value; the
                    // comparison below is on these signed ints.
                    int color = -16777216;
                    for (int i6 = 0; i6 < pixelCount; i6++) {
                        if (pixels[i6] > color) {
                            color = pixels[i6];
                        }
                    }
                    // The temporary Mats are released before the decision, on both outcomes.
                    gray.release();
                    converted.release();
                    U2.release();
                    // Only frames whose brightest pixel is light enough are scanned
                    if (color > -6118750) {
                        int warpWidth = this.cropWidth;
                        int cornerPad = this.cornerSize;
                        boolean done = false;
                        scan:
                        if (this.markerCenters.size() == 4) {
                            // sortCorners decides the order of the source points; it must give
                            // top-left, top-right, bottom-left, bottom-right to match dstPoints
                            // below, or the warp comes out flipped or twisted.
                            this.srcCorners = new PointD[]{(this.markerCenters = this.imageStore.sortCorners(this.markerCenters, this.frameWidth, this.cropHeight / 2)).get(0),
                                    this.markerCenters.get(1), this.markerCenters.get(2), this.markerCenters.get(3)};
                            Mat srcMat = new PointMat(this.srcCorners);
                            // addPoint must append exactly the first destination point, since
                            // indexes 0 to 3 of dstPoints are read just below.
                            StringUtils.addPoint(0.0d, 0.0d, this.dstPoints);
                            double right = warpWidth - 1;
                            this.dstPoints.add(new PointD(right, 0.0d));
                            // Bottom edge of the target: for cropHeight 720 and cornerPad 180 this
                            // is y = 539, making the rectangle 810 wide and 540 high for a
                            // 1280x720 frame.
                            this.dstPoints.add(new PointD(0.0d, (double) (this.cropHeight - 1 - cornerPad)));
                            this.dstPoints.add(new PointD(right, (double) (this.cropHeight - 1 - cornerPad)));
                            this.dstCorners = new PointD[]{this.dstPoints.get(0), this.dstPoints.get(1), this.dstPoints.get(2), this.dstPoints.get(3)};
                            Mat dstMat = new PointMat(this.dstCorners);
                            double warpHeight = this.cropHeight - cornerPad;
                            Mat PerspectiveTransform2 = Imgproc.getPerspectiveTransform(srcMat, dstMat);
                            // Allocated at half width, but warpPerspective sizes its output by the
                            // Size passed, here warpWidth by warpHeight.
                            Mat MatrixWarp = new Mat(this.cropHeight - cornerPad, warpWidth / 2, MatType.COLOR);
                            Imgproc.warpPerspective(this.cropped, MatrixWarp, PerspectiveTransform2, new Size(warpWidth, warpHeight));
                            PerspectiveTransform2.release();
                            // Every sheet is brought to one fixed pixel size, so the grid
                            // positions measured later from its rows and columns do not depend on
                            // camera resolution.
                            Imgproc.resize(MatrixWarp, MatrixWarp, new Size(2109.104d, 705.89d));
                            // Code 32 is min-max normalization, stretching the values to the full
                            // 0 to 255 range.
                            Core.normalize(MatrixWarp, MatrixWarp, 0.0d, 255.0d, 32);
                            Imgproc.cvtColor(MatrixWarp, this.warpedGray, 6);
                            this.warped.release();
                            // A colour copy is kept because MatrixWarp is released below, while
                            // warped is later drawn on and saved.
                            this.warped = MatrixWarp.clone();
                            Imgproc.GaussianBlur(this.warpedGray, this.blurred, new Size(9.0d, 9.0d), 10.0d);
                            // binary is the image whose bubbles are read; warped is only drawn on.
                            Imgproc.adaptiveThreshold(this.blurred, this.binary, 255.0d, 0, 0, this.imageStore.blockSize(f3), this.imageStore.thresholdConstant(f3));
                            this.answerColumns = new Mat[4];
                            if (this.mode == 1) {
                                this.errorMessage = "";
                                this.examCode = "Default";
                                Log.e("Loi_MaDe", "Default");
                                // A failure flagged on an earlier frame cancels this one and is
                                // cleared, so the next frame is processed normally.
                                if (this.errorFlag == 1) {
                                    this.errorFlag = 0;
                                    break scan;
                                }
                                // Saved before MatrixWarp is released just below.
                                StringUtils.appendAsFolderAndSave(StringUtils.newBuilder("MaDe"), this.examCode, this.imageStore, "cloneOG", MatrixWarp);
                                SetCellQuiz(this.binary, this.answerColumns);
                            }
                            MatrixWarp.release();
                            if (this.mode == 2) {
                                Mat binaryMat = this.binary;
                                // Every position starts as '-', so isComplete can tell which were
                                // never filled by a read row.
                                char[] studentIdChars = new char[12];
                                for (byte i10 = (byte) 0; i10 < studentIdChars.length; i10 = (byte) (i10 + 1)) {
                                    studentIdChars[i10] = '-';
                                }
                                // Student number area
                                RectI t1 = new RectI(new PointD((double) StringUtils.scaledSize(binaryMat, 6, 5), 0.0d), new PointD((double) StringUtils.scaledSize(binaryMat, 6, 6), (double) binaryMat.rows()));
                                // Vertical strip of binary bounded by two column positions
                                // computed by StringUtils.scaledSize, over the full height.
                                Mat matrixROI = this.binary.submat(t1);
                                double soBaoDanhCellW = StringUtils.cellSize(binaryMat, 6, matrixROI.cols() * 14, 4, 3);
                                double roiCols = matrixROI.cols();
                                double SBD_DX = StringUtils.gridOffset(soBaoDanhCellW, soBaoDanhCellW, soBaoDanhCellW, soBaoDanhCellW, 4.0d, roiCols, roiCols, roiCols, roiCols, 2.0d);
                                double roiRows = matrixROI.rows();
                                double SBD_DY = StringUtils.gridOffset(soBaoDanhCellW, soBaoDanhCellW, soBaoDanhCellW, soBaoDanhCellW, 10.0d, roiRows, roiRows, roiRows, roiRows, 2.0d);
                                // Ten rows are read; readIdRow writes into studentIdChars and
                                // draws on warped.
                                for (byte i_row_sbd = (byte) 0; i_row_sbd < (byte) 10; i_row_sbd = (byte) (i_row_sbd + 1)) {
                                    this.scanner.readIdRow(new PointD(t1.y + SBD_DX + 14.0d + soBaoDanhCellW, t1.x + SBD_DY - 6.0d - (8.5d * soBaoDanhCellW)), 12, soBaoDanhCellW, this.binary, studentIdChars, i_row_sbd, this.warped);
                                }
                                this.imageStore.saveImage("loi", "loi11", this.warped);
                                String str2;
                                // An incomplete number opens the activity_loi_SBD screen and
                                // leaves studentId empty; the check below then abandons the sheet.
                                if (!this.imageStore.isComplete(studentIdChars, (byte) 12)) {
                                    this.errorFlag = 1;
                                    startActivity(new Intent(this, activity_loi_SBD.class));
                                    str2 = "";
                                } else {
                                    // Joins the 12 characters in order into the student number.
                                    str2 = StringUtils.newBuilder("").append(studentIdChars[0]).toString();
                                    str2 = StringUtils.newBuilder(str2).append(studentIdChars[1]).toString();
                                    str2 = StringUtils.newBuilder(str2).append(studentIdChars[2]).toString();
                                    str2 = StringUtils.newBuilder(str2).append(studentIdChars[3]).toString();
                                    str2 = StringUtils.newBuilder(str2).append(studentIdChars[4]).toString();
                                    str2 = StringUtils.newBuilder(str2).append(studentIdChars[5]).toString();
                                    str2 = StringUtils.newBuilder(str2).append(studentIdChars[6]).toString();
                                    str2 = StringUtils.newBuilder(str2).append(studentIdChars[7]).toString();
                                    str2 = StringUtils.newBuilder(str2).append(studentIdChars[8]).toString();
                                    str2 = StringUtils.newBuilder(str2).append(studentIdChars[9]).toString();
                                    str2 = StringUtils.newBuilder(str2).append(studentIdChars[10]).toString();
                                    str2 = StringUtils.newBuilder(str2).append(studentIdChars[11]).toString();
                                }
                                this.studentId = str2;
                                if (this.errorFlag == 1) {
                                    this.errorFlag = 0;
                                    break scan;
                                }
                                this.examCode = "Default";
                                if (this.errorFlag == 1) {
                                    this.errorFlag = 0;
                                    break scan;
                                }
                                // Stores the straightened sheet in the student's folder and in the
                                // shared error folder.
                                this.imageStore.saveImage(StringUtils.newBuilder("HS").append(this.studentId).toString(), "cloneOG", this.warped);
                                this.imageStore.saveImage("HSloi", "cloneOG", this.warped);
                                // Student name area
                                Mat nameHsCellQuiz = this.warped;
                                // The name area's cell size and offsets are derived from warped's
                                // own size, which the earlier resize fixed.
                                double nameHsCellW = StringUtils.cellSize(nameHsCellQuiz, 6, StringUtils.scaledSize(nameHsCellQuiz, 6, 14), 4, 3);
                                double nameCols = nameHsCellQuiz.cols() / 6;
                                double nameHsDX = StringUtils.gridOffset(nameHsCellW, nameHsCellW, nameHsCellW, nameHsCellW, 4.0d, nameCols, nameCols, nameCols, nameCols, 2.0d);
                                double nameRows = nameHsCellQuiz.rows();
                                double nameHsDY = StringUtils.gridOffset(nameHsCellW, nameHsCellW, nameHsCellW, nameHsCellW, 10.0d, nameRows, nameRows, nameRows, nameRows, 2.0d);
                                Mat nameSource = this.warped;
                                double doubleCellW = 2.0d * nameHsCellW;
                                PointD nameTopLeft = new PointD(nameHsDX + doubleCellW, nameHsDY - 10.0d - nameHsCellW);
                                PointD nameBottomRight = new PointD((nameHsCellW * 20.0d) + (nameHsDX + 7.0d), nameHsDY - 6.0d + doubleCellW);
                                // Crops the name area, which is then saved in the student's folder
                                // as the "Name HS" image named with the student number.
                                Mat nameMat = nameSource.submat(new RectI(nameTopLeft, nameBottomRight));
                                String folder = StringUtils.newBuilder("HS").append(this.studentId).toString();
                                StringUtils.appendAsNameAndSave(StringUtils.newBuilder("Name HS"), this.studentId, this.imageStore, folder, nameMat);
                                boolean ok = false;
                                // There is no break, so if several items share the exam code the
                                // last one supplies the key.
                                for (int nameHsLen1 = 0; nameHsLen1 < this.contestItems.size(); nameHsLen1++) {
                                    if (this.contestItems.get(nameHsLen1).examCode.equals(this.examCode)) {
                                        this.answerKey = this.contestItems.get(nameHsLen1).answerKey;
                                        ok = true;
                                    }
                                }
                                // Without a key nothing is marked; an ErrorRunnable is posted to
                                // the UI thread and errorFlag stops the scoring below.
                                if (!ok) {
                                    runOnUiThread(new ErrorRunnable(this));
                                    this.errorFlag = 1;
                                } else {
                                    SetCellQuiz(this.binary, this.answerColumns);
                                }
                            }
                            // A flagged sheet skips scoring and review, and the flag is cleared at
                            // the else branch further down.
                            if (this.errorFlag != 1) {
                                if (this.mode == 2) {
                                    // Points per question, e.g. maximum 10 over 40 questions gives
                                    // 0.25.
                                    double dapAnDung = this.subjectMaxScore / this.questionCount;
                                    double tongdiem = TongDiem;
                                    double percent = StringUtils.percentScore(tongdiem, dapAnDung, tongdiem, dapAnDung, tongdiem, dapAnDung, 100.0d);
                                    double diem = StringUtils.roundPercent(percent, percent, percent, 100.0d);
                                    this.score = diem;
                                    StringUtils.appendAndLog(StringUtils.joinDoubles(dapAnDung, " :  ", diem), "", "CauDung");
                                    Mat wraped = this.warped;
                                    // Text baseline at a fifth of the height, in integer rows: 705
                                    // rows give 141.
                                    double canhgiua = wraped.rows() / 5;
                                    double textlenght = StringUtils.textPosition(wraped, 7, 12);
                                    double maxScore = this.subjectMaxScore;
                                    String str;
                                    // Picks what to draw: a non-whole score such as 7.5 (75 % 10 =
                                    // 5) prints with decimals, a whole one such as 8.0 prints as
                                    // "8"; when the rounded value equals the maximum, the maximum
                                    // itself is printed.
                                    if (StringUtils.roundScore(maxScore, maxScore, maxScore, diem, maxScore, 10.0d) != maxScore) {
                                        if ((diem * 10.0d) % 10.0d != 0.0d) {
                                            str = StringUtils.doubleToString(diem, "");
                                            StringUtils.putText(wraped, str, textlenght, canhgiua, 0, 2.3d, this.Do.values[0], this.Do.values[1], this.Do.values[2], this.Do.values[3], 5);
                                        } else {
                                            str = StringUtils.appendInt(new StringBuilder(), (int) diem, "");
                                            StringUtils.putText(wraped, str, textlenght, canhgiua, 0, 2.3d, this.Do.values[0], this.Do.values[1], this.Do.values[2], this.Do.values[3], 5);
                                        }
                                    } else if ((diem * 10.0d) % 10.0d != 0.0d) {
                                        str = StringUtils.appendFloat(new StringBuilder(), this.subjectMaxScore, "");
                                        StringUtils.putText(wraped, str, textlenght, canhgiua, 0, 2.3d, this.Do.values[0], this.Do.values[1], this.Do.values[2], this.Do.values[3], 5);
                                    } else {
                                        str = StringUtils.appendInt(new StringBuilder(), (int) this.subjectMaxScore, "");
                                        StringUtils.putText(wraped, str, textlenght, canhgiua, 0, 2.3d, this.Do.values[0], this.Do.values[1], this.Do.values[2], this.Do.values[3], 5);
                                    }
                                    // The sheet's total has been used, so it is cleared for the
                                    // next sheet.
                                    TongDiem = 0;
                                    StringBuilder nameBuilder = new StringBuilder();
                                    // The name image path follows the folder the name crop was
                                    // saved to above.
                                    StringUtils.appendStoragePath(nameBuilder, "/.hinhcuatao/contest");
                                    String DuongDanHoten = StringUtils.appendString(nameBuilder.append(this.contestId).append("/HS").append(this.studentId).append("/Name HS"), this.studentId, ".jpeg");
                                    StringBuilder imageBuilder = new StringBuilder();
                                    StringUtils.appendStoragePath(imageBuilder, "/.hinhcuatao/contest");
                                    // The sheet image path points to the "clone--" file that is
                                    // written after this branch, once the scan finishes.
                                    String DuongDanHinh = StringUtils.appendString(imageBuilder.append(this.contestId).append("/HS"), this.studentId, "/clone--.jpeg");
                                    String searchId = this.studentId;
                                    // An existing result for the same student in this contest is
                                    // updated by its id rather than inserted again.
                                    ArrayList<ResultRecord> listidhasdd = this.scoreStore.getResults(this.contestId);
                                    boolean issId = true;
                                    for (int g = 0; g < listidhasdd.size(); g++) {
                                        if (listidhasdd.get(g).studentId.equals(searchId)) {
                                            this.idTimKiem = listidhasdd.get(g).id;
                                            issId = false;
                                            break;
                                        }
                                    }
                                    if (issId) {
                                        listidhasdd.clear();
                                        // A new record takes the id after the last one returned by
                                        // getLastId.
                                        this.scoreStore.insertResult(this.scoreStore.getLastId() + 1, StringUtils.appendDouble(new StringBuilder(), this.score, ""), this.studentId, StringUtils.appendString(new StringBuilder(), this.examCode, ""), this.answerString, DuongDanHinh, DuongDanHoten, this.contestId, this.quizPrefs.getSelection(), this.paperType);
                                    } else {
                                        this.scoreStore.updateResult(this.idTimKiem, StringUtils.appendDouble(new StringBuilder(), this.score, ""), this.studentId, StringUtils.appendString(new StringBuilder(), this.examCode, ""), this.answerString, DuongDanHinh, DuongDanHoten, this.contestId, this.quizPrefs.getSelection(), this.paperType);
                                    }
                                    if (this.rungSettings.isVibrationOn()) {
                                        Vibrator v1 = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                                        // Vibrates for 500 ms.
                                        v1.vibrate(500L);
                                    }
                                    if (this.soundSetting.isSoundOn()) {
                                        this.mediaPlayer.start();
                                    }
                                    // Work on the views is posted to the UI thread, since this
                                    // runs on the camera thread.
                                    runOnUiThread(new ImageLoaderZph(this, DuongDanHoten));
                                }
                                if (this.mode == 1 && !this.reviewOpened) {
                                    this.reviewOpened = true;
                                    // The file name ends in "--" so it matches the path passed to
                                    // ReviewMade below.
                                    this.imageStore.saveImage(StringUtils.newBuilder("MaDe").append(this.examCode).toString(), StringUtils.appendString(new StringBuilder(), this.examCode, "--"), this.warped);
                                    Intent intent = new Intent(this, ReviewMade.class);
                                    StringBuilder pathBuilder = StringUtils.putExtraAndCreateBuilder(intent, "made", this.examCode);
                                    StringUtils.appendStoragePath(pathBuilder, "/.hinhcuatao/contest");
                                    // This must match the file saved in mode 1 just above:
                                    // MaDe<examCode>/<examCode>--.jpeg under the contest folder.
                                    StringUtils.appendAndPutExtra(pathBuilder.append(this.contestId).append("/MaDe").append(this.examCode).append("/"), this.examCode, "--.jpeg", intent, "path");
                                    intent.putExtra("key", this.answerKey);
                                    // The "loi" extra is set only when something was unread.
                                    if (this.errorList.length() != 0) {
                                        intent.putExtra("loi", this.errorList);
                                    }
                                    // Both values use the extra "loi", so a non-empty errorMessage
                                    // is added after the list of unread questions.
                                    if (this.errorMessage.length() != 0) {
                                        intent.putExtra("loi", this.errorList + this.errorMessage);
                                    }
                                    startActivity(intent);
                                }
                                // Tells the code below that the sheet was fully processed.
                                done = true;
                            } else {
                                // Clears the failure so the next frame tries again.
                                this.errorFlag = 0;
                            }
                        }
                        // Any unfinished scan discards the rest of this region's contours and
                        // leaves the contour loop.
                        if (!done) {
                            contours.clear();
                            break;
                        }
                        if (this.mode == 2) {
                            // Saves the sheet after markAnswer and the score text have drawn on
                            // it, as the "clone--" file that the stored record points to.
                            this.imageStore.saveImage(StringUtils.newBuilder("HS").append(this.studentId).toString(), "clone--", this.warped);
                        }
                        // Ends the contour loop after a finished sheet.
                        u = contours.size();
                    } else {
                        // Too dark: the contour is dropped, and the next one at the same index
                        // repeats the brightness test.
                        contours.remove(u);
                    }
                } else {
                    contours.remove(u);
                }
            }
            contours.clear();
        }
        // Clears the per-frame state so each frame needs all four markers again.
        this.markerCenters.clear();
        this.dstPoints.clear();
        for (int w3 = 0; w3 < 4; w3++) {
            bZTD[w3] = false;
        }
        // The full frame is returned, with any green marker outlines drawn through cropped.
        return this.frame;
    }

    /**
     * Splits the binarized sheet into answer columns of ten questions each and reads them row by
     * row with scanner.readAnswerRow, appending to answerString. Mode 1 also lists unread
     * questions and copies the answers into answerKey; mode 2 marks each row against answerKey and
     * adds the results to TongDiem. Depends on warped and binary from the current frame and on
     * mode, questionCount and answerKey.
     */
    public void SetCellQuiz(Mat matrixSE, Mat[] IpTemp) {
        String dapAnDung;
        String str;
        this.errorList = "";
        double chieurong = matrixSE.cols();
        double chieucao = matrixSE.rows();
        RectI[] RectTemplate = new RectI[4];
        // Columns of ten, rounded up: 40 questions give 4, 35 give 4, 20 give 2.
        int soCot = this.questionCount % 10 != 0 ? (this.questionCount / 10) + 1 : this.questionCount / 10;
        this.answerString = "";
        for (int nbCellImgTemp = 0; nbCellImgTemp < soCot; nbCellImgTemp++) {
            double colIndex = nbCellImgTemp;
            // Column width from StringUtils.columnWidth over the full width; column i spans i*kc
            // to (i+1)*kc at full height.
            double kc = StringUtils.columnWidth(chieurong, chieurong, 6.0d, colIndex);
            RectTemplate[nbCellImgTemp] = new RectI(new PointD(colIndex * kc, 0.0d), new PointD(((double) (nbCellImgTemp + 1)) * kc, chieucao));
            IpTemp[nbCellImgTemp] = new Mat(RectTemplate[nbCellImgTemp].width, RectTemplate[nbCellImgTemp].height, MatType.COLOR);
            // The column becomes a view over matrixSE's pixels, replacing the Mat made on the
            // previous line.
            IpTemp[nbCellImgTemp] = matrixSE.submat(RectTemplate[nbCellImgTemp]);
            // Bubble spacing o; x_cell and y_cell below are the grid's start inside the column.
            double o = StringUtils.cellSize(matrixSE, 6, IpTemp[nbCellImgTemp].cols() * 14, 4, 3);
            double cellCols = IpTemp[nbCellImgTemp].cols();
            double x_cell = StringUtils.centerOffset(o, o, 4.0d, cellCols, cellCols, 2.0d);
            double cellRows = IpTemp[nbCellImgTemp].rows();
            double y_cell = StringUtils.centerOffset(o, o, 10.0d, cellRows, cellRows, 2.0d);
            // Grid of bubble points, 11 rows by 5 columns, spaced o apart from x_cell and y_cell.
            PointD[][] mangTam = (PointD[][]) Array.newInstance(PointD.class, 11, 5);
            for (int y = 0; y < 11; y++) {
                for (int x = 0; x < 5; x++) {
                    mangTam[y][x] = new PointD((((double) x) * o) + x_cell, (((double) y) * o) + y_cell);
                }
            }
            if (this.mode == 1) {
                for (int y_3 = 0; y_3 < 10; y_3++) {
                    // Rows past the last question are skipped, e.g. with 35 questions the fourth
                    // column reads rows 0 to 4.
                    if ((nbCellImgTemp * 10) + y_3 < this.questionCount) {
                        // Each column has its own row origin: columns 0 and 1 start 7 past x_cell
                        // plus one cell, columns 2 and 3 start 10 past, and the vertical shift
                        // differs for each of the four.
                        if (nbCellImgTemp == 0) {
                            dapAnDung = this.answerString;
                            str = this.scanner.readAnswerRow(new PointD(RectTemplate[nbCellImgTemp].y + x_cell + 7.0d + o, RectTemplate[nbCellImgTemp].x + y_cell - 3.0d + o), 4, o, matrixSE, y_3, this.warped);
                            this.answerString = new StringBuilder().append(dapAnDung).append(str).toString();
                        }
                        if (nbCellImgTemp == 1) {
                            dapAnDung = this.answerString;
                            str = this.scanner.readAnswerRow(new PointD(RectTemplate[nbCellImgTemp].y + x_cell + 7.0d + o, (0.5d * o) + (RectTemplate[nbCellImgTemp].x + y_cell - 6.0d)), 4, o, matrixSE, y_3, this.warped);
                            this.answerString = new StringBuilder().append(dapAnDung).append(str).toString();
                        }
                        if (nbCellImgTemp == 2) {
                            dapAnDung = this.answerString;
                            str = this.scanner.readAnswerRow(new PointD(RectTemplate[nbCellImgTemp].y + x_cell + 10.0d + o, RectTemplate[nbCellImgTemp].x + y_cell - 3.0d), 4, o, matrixSE, y_3, this.warped);
                            this.answerString = new StringBuilder().append(dapAnDung).append(str).toString();
                        }
                        if (nbCellImgTemp == 3) {
                            dapAnDung = this.answerString;
                            str = this.scanner.readAnswerRow(new PointD(RectTemplate[nbCellImgTemp].y + x_cell + 10.0d + o, RectTemplate[nbCellImgTemp].x + y_cell - 5.0d - (0.5d * o)), 4, o, matrixSE, y_3, this.warped);
                            this.answerString = new StringBuilder().append(dapAnDung).append(str).toString();
                        }
                    }
                }
                // Collect questions without a single A-E answer
                for (int y_2 = 0; y_2 < 10; y_2++) {
                    // Relies on each readAnswerRow call adding exactly one character, so that
                    // index lines up with the question number in answerString.
                    int index = (nbCellImgTemp * 10) + y_2;
                    if (index < this.questionCount && this.answerString.charAt(index) != 'A' && this.answerString.charAt(index) != 'B'
                            && this.answerString.charAt(index) != 'C' && this.answerString.charAt(index) != 'D'
                            && this.answerString.charAt(index) != 'E') {
                        // Adds the question to errorList, with ", " as separator, through
                        // StringUtils.appendIndex.
                        this.errorList = StringUtils.appendIndex(new StringBuilder(), this.errorList, index, 1, ", ");
                    }
                }
                // Runs after every column, so at the end answerKey holds all questions read.
                this.answerKey = this.answerString;
            }
            if (this.mode == 2) {
                for (int w_cell = 0; w_cell < 10; w_cell++) {
                    int index = (nbCellImgTemp * 10) + w_cell;
                    if (index < this.questionCount) {
                        if (nbCellImgTemp == 0) {
                            PointD rowStart = new PointD(RectTemplate[nbCellImgTemp].y + x_cell + 7.0d + o, RectTemplate[nbCellImgTemp].x + y_cell - 3.0d + o);
                            dapAnDung = this.answerString;
                            str = this.scanner.readAnswerRow(rowStart, 4, o, matrixSE, w_cell, this.warped);
                            this.answerString = new StringBuilder().append(dapAnDung).append(str).toString();
                            // markAnswer compares the key character and the read character for
                            // this question, draws on warped, and its return value is added to the
                            // sheet total.
                            TongDiem += this.scanner.markAnswer(new PointD(RectTemplate[nbCellImgTemp].y + x_cell + 7.0d + o, RectTemplate[nbCellImgTemp].x + y_cell - 3.0d + o), 4, o, w_cell, this.warped, this.answerKey.charAt(index), this.answerString.charAt(index));
                        }
                        if (nbCellImgTemp == 1) {
                            // Columns 1 and 3 shift their rows by half a cell, downward for column
                            // 1 and upward for column 3.
                            double halfCell = o * 0.5d;
                            dapAnDung = this.answerString;
                            str = this.scanner.readAnswerRow(new PointD(RectTemplate[nbCellImgTemp].y + x_cell + 7.0d + o, RectTemplate[nbCellImgTemp].x + y_cell - 6.0d + halfCell), 4, o, matrixSE, w_cell, this.warped);
                            this.answerString = new StringBuilder().append(dapAnDung).append(str).toString();
                            TongDiem += this.scanner.markAnswer(new PointD(RectTemplate[nbCellImgTemp].y + x_cell + 7.0d + o, RectTemplate[nbCellImgTemp].x + y_cell - 6.0d + halfCell), 4, o, w_cell, this.warped, this.answerKey.charAt(index), this.answerString.charAt(index));
                        }
                        if (nbCellImgTemp == 2) {
                            dapAnDung = this.answerString;
                            str = this.scanner.readAnswerRow(new PointD(RectTemplate[nbCellImgTemp].y + x_cell + 10.0d + o, RectTemplate[nbCellImgTemp].x + y_cell - 3.0d), 4, o, matrixSE, w_cell, this.warped);
                            this.answerString = new StringBuilder().append(dapAnDung).append(str).toString();
                            TongDiem += this.scanner.markAnswer(new PointD(RectTemplate[nbCellImgTemp].y + x_cell + 10.0d + o, RectTemplate[nbCellImgTemp].x + y_cell - 3.0d), 4, o, w_cell, this.warped, this.answerKey.charAt(index), this.answerString.charAt(index));
                        }
                        if (nbCellImgTemp == 3) {
                            double halfCell = o * 0.5d;
                            dapAnDung = this.answerString;
                            str = this.scanner.readAnswerRow(new PointD(RectTemplate[nbCellImgTemp].y + x_cell + 10.0d + o, RectTemplate[nbCellImgTemp].x + y_cell - 5.0d - halfCell), 4, o, matrixSE, w_cell, this.warped);
                            this.answerString = new StringBuilder().append(dapAnDung).append(str).toString();
                            TongDiem += this.scanner.markAnswer(new PointD(RectTemplate[nbCellImgTemp].y + x_cell + 10.0d + o, RectTemplate[nbCellImgTemp].x + y_cell - 5.0d - halfCell), 4, o, w_cell, this.warped, this.answerKey.charAt(index), this.answerString.charAt(index));
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds and shows an alert naming the exam code for which no key was found; as it creates a
     * dialog, it must run on the UI thread. The create() result is discarded and show() builds the
     * dialog that is displayed; OK is handled by DismissDialogListener.
     */
    public static void showErrorDialog(ZPH40 CAMERA) {
        AlertDialog.Builder builder = new AlertDialog.Builder(CAMERA);
        String title = CAMERA.getResources().getString(R.string.no_key_title);
        builder.setTitle(title);
        builder.setIcon(R.drawable.alert);
        String message = CAMERA.getResources().getString(R.string.no_key_message_start) + CAMERA.examCode + CAMERA.getResources().getString(R.string.no_key_message_end);
        builder.setMessage(message);
        builder.setCancelable(true);
        DismissDialogListener listener = new DismissDialogListener(CAMERA);
        builder.setNegativeButton("OK", listener);
        builder.create();
        builder.show();
    }
}
