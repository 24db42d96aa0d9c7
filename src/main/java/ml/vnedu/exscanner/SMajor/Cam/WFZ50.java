/*
 * Grades or records multiple-choice answer sheets live from the camera preview using OpenCV. Each
 * frame is searched for four square corner marks inside four fixed windows. Once all four are
 * found and the frame is bright enough, the sheet is warped flat, resized and thresholded, and its
 * bubble regions are read through AnswerSheetScanner. In mode 1 the bubbles are read as an answer
 * key and handed to ReviewMade for editing. In mode 2 the candidate number and exam code are read,
 * the matching key is looked up in studentList, the answers are scored, and the score is drawn on
 * the sheet and stored in ScoreStore. onCameraViewStarted must run before any frame because it
 * sizes the search windows and work buffers, and the readers share state through fields such as
 * retryFlag, studentName, answerString and the static scoreTotal.
 */
package ml.vnedu.exscanner.SMajor.Cam;

import android.content.Context;
import android.content.Intent;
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
import ml.vnedu.exscanner.SMajor.activity_loi_nhap_made;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import android.support.v7.app.AlertDialog;
import unnamed.AnswerSheetScanner;
import android.support.v7.app.AppCompatActivity;
import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.CameraBridgeViewBase;
import unnamed.ContestItem;
import org.opencv.core.CvType;
import unnamed.ExamCodeErrorClickListener;
import unnamed.ExamCodeErrorRunnable;
import unnamed.ImageStore;
import unnamed.PointD;
import org.opencv.core.MatOfPoint2f;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.Point;
import unnamed.QuizPrefs;
import org.opencv.core.Rect;
import unnamed.ResultRecord;
import unnamed.RungSettings;
import org.opencv.core.Scalar;
import unnamed.ScanResultRunnable;
import unnamed.ScoreStore;
import unnamed.SoundSetting;

/**
 * Preview frames arrive through onCameraFrame on the camera bridge's worker thread, so most fields
 * below are written from that thread while lifecycle methods run on the main thread; UI work from
 * frames is therefore posted with runOnUiThread.
 */
public class WFZ50 extends AppCompatActivity implements CameraBridgeViewBase.CvCameraViewListener2 {
    /**
     * Static, so it is shared by every instance; it starts at 9 and only ever shrinks, to half the
     * smaller side of any accepted corner mark narrower than it.
     */
    public static int minObjectSize = 9;
    /**
     * Count of correct answers that readAnswerCells adds up in mode 2; grading turns it into score
     * and then resets it to 0, and it is also reset whenever the camera view starts.
     */
    public static int scoreTotal = 0;
    public float maxScore;
    public double score;
    public AnswerSheetScanner answerReader;
    public RungSettings vibrationHelper;
    public SoundSetting soundHelper;
    public MediaPlayer beepPlayer;
    public ImageStore fileStore;
    public CameraBridgeViewBase cameraView;
    public Mat maskMat;
    public int sessionId;
    public String studentName;
    /**
     * 1 reads an answer key for ReviewMade, 2 grades a student sheet; taken from the "Mode" intent
     * extra.
     */
    public int mode;
    public int questionCount;
    /**
     * Holds settings.getHeso() and is only passed through to the result store with each insert or
     * update.
     */
    public int cellWidth;
    public QuizPrefs settings;
    public ScoreStore resultStore;
    public String answerString;
    public int frameWidth;
    /**
     * Height of the analysed band; because aspectRatio is height/width, it equals the frame
     * height, or one less after float rounding.
     */
    public int cellHeight;
    public Mat frameMat;
    public Mat cropMat;
    /**
     * Side of each square corner search window, a quarter of cellHeight.
     */
    public int cellSize;
    /**
     * Top row of the analysed band inside the frame, half of the rows left over after cellHeight.
     */
    public int  frameOffset = 0;
    /**
     * Left edge of the right-hand search windows and width of the flattened sheet, 9/8 of
     * cellHeight.
     */
    public int gridWidth;
    public Mat[] cellMats;
    public Mat[] answerMats;
    public List<ContestItem> studentList = new ArrayList<>();
    public View overlayView;
    /**
     * Set to 1 when the candidate number, exam code or key lookup fails, which abandons the
     * current sheet; it is put back to 0 once checked, so the next frame starts clean.
     */
    public int retryFlag = 0;
    public String candidateCode;
    public String examCode;
    public Scalar greenColor = new Scalar(0, 255, 0, 1);
    public Scalar redColor = new Scalar(255, 26, 26, 1);
    /**
     * The four corner search windows in band coordinates, ordered top-left, top-right,
     * bottom-left, bottom-right.
     */
    public Rect[] cellRects;
    public Mat warpedMat;
    public Mat grayMat;
    public Mat thresholdMat;
    public Mat blurredMat;
    public ArrayList<PointD> foundRects; // tâm các khung góc đã phù hợp với điều kiện
    public Point[] sortedCorners; //Tọa độ các đỉnh của cellRects myCell [A-B-C-D]
    public Point[] quadPoints; // tọa độ 4 đỉnh của ảnh sau khi nắn phẳng
    /**
     * Destination corners for the perspective transform; refilled for each sheet and cleared at
     * the end of every frame.
     */
    public ArrayList<Point> cornerPoints;
    /**
     * Number of search windows in which a corner mark was accepted this frame; only a count of 4
     * leads to a read.
     */
    public int objectCount;
    public float aspectRatio;
    /**
     * Id of an earlier result for the same candidate, found just before deciding between update
     * and insert.
     */
    public int recordId = -1;
    public TextView titleText;
    public TextView infoText;
    public TextView subtitleText;
    public ImageView previewImage;
    public String answerErrors = "";//luu vi tri dau X sai co the co
    /**
     * Filled in mode 1 when the exam code fails validation, and appended after answerErrors in the
     * "loi" extra.
     */
    public String codeErrors = "";
    /**
     * Written on the camera thread and cleared in onResume on the main thread, hence volatile; it
     * keeps frames that arrive after the first read from starting another ReviewMade screen.
     */
    private volatile boolean reviewOpened;
    /**
     * Sizes everything the per-frame code depends on. Worked for a 1280x720 preview: aspectRatio
     * 0.5625, cellHeight 720, frameOffset 0, cellSize 180, gridWidth 810, so the windows cover x
     * 0–180 and 810–990, y 0–180 and 540–720, and the flattened sheet is 810 wide and 540 tall.
     */
    @Override
    public void onCameraViewStarted(int width, int height) {
        RectPreview.aspectRatio = ((float) width) / height;
        overlayView = new RectPreview(getApplicationContext(), null);
        overlayView.findViewById(R.id.ID_RECT_PREVIEW);
        overlayView.setVisibility(View.VISIBLE);
        this.frameWidth = width;
        // width times height/width gives back the height; the int cast drops any float error
        // downward.
        this.cellHeight = (int) (width * (this.aspectRatio = (float) height / width));
        this.frameOffset = (height - this.cellHeight) / 2;
        this.cellSize = this.cellHeight / 4;
        this.gridWidth = this.cellHeight * 9 / 8;
        this.cellRects = new Rect[4];
        this.cellRects[0] = new Rect(0, 0, this.cellSize, this.cellSize);
        // Math.min keeps the right-hand windows inside the frame; for a 1280-wide frame the limit
        // is 1280 − 180 = 1100, so gridWidth 810 is used as is.
        this.cellRects[1] = new Rect(Math.min(this.gridWidth, this.frameWidth - this.cellSize), 0, this.cellSize, this.cellSize);
        this.cellRects[2] = new Rect(0, this.cellHeight - this.cellSize, this.cellSize, this.cellSize);
        this.cellRects[3] = new Rect(Math.min(this.gridWidth, this.frameWidth - this.cellSize), this.cellHeight - this.cellSize, this.cellSize, this.cellSize);
        this.frameMat = new Mat(height, width, CvType.CV_8UC4);
        // The flattened-sheet buffers are gridWidth wide and height − cellSize tall, the same size
        // as the destination rectangle built in onCameraFrame.
        this.warpedMat = new Mat(height - this.cellSize, this.gridWidth, CvType.CV_8UC4);
        this.grayMat = new Mat(height - this.cellSize, this.gridWidth, CvType.CV_8UC1);
        this.thresholdMat = new Mat(height - this.cellSize, this.gridWidth, CvType.CV_8UC1);
        this.blurredMat = new Mat(height - this.cellSize, this.gridWidth, CvType.CV_8UC1);
        this.foundRects = new ArrayList<>();
        this.cornerPoints = new ArrayList<>();
        scoreTotal = 0; // gọi lại lần khác để tính toán
    }

    /**
     * Reports RESULT_OK to the caller on every exit, including back presses, which route here
     * through onBackPressed.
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
     * Once the OpenCV library is ready it starts the camera preview; any other status goes to the
     * base class for its default handling.
     */
    public BaseLoaderCallback cameraCallback = new BaseLoaderCallback(this) {
        @Override
        public void onManagerConnected(int status) {
            if (status != BaseLoaderCallback.SUCCESS) {
                super.onManagerConnected(status);
            } else {
                cameraView.enableView();
            }
        }

    };

    /**
     * Binds the preview and text views and loads the quiz settings (question count, session id,
     * max score, Heso). It reuses LopActivity's result and contest databases when they are
     * available, and reads the camera mode from the intent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.cameraView = findViewById(R.id.main_surface);
        this.cameraView.setVisibility(SurfaceView.VISIBLE);
        this.cameraView.setCvCameraViewListener(WFZ50.this);
        // Caps the preview at 1920x1080, which bounds the frame size that onCameraViewStarted
        // derives its windows from.
        this.cameraView.setMaxFrameSize(1920, 1080);
        this.cameraView.setVisibility(SurfaceView.VISIBLE);
        this.cameraView.setCvCameraViewListener(WFZ50.this);
        titleText = findViewById(R.id.textView3);
        infoText = findViewById(R.id.textView);
        subtitleText = findViewById(R.id.textView2);
        ProgressBar prBar = findViewById(R.id.progressBar);
        previewImage = findViewById(R.id.imageView);
        this.fileStore = new ImageStore();
        this.answerReader = new AnswerSheetScanner();
        this.settings = new QuizPrefs(this);
        this.questionCount = this.settings.getSocau();
        this.sessionId = this.settings.getId();
        this.maxScore = this.settings.getMaxScore();
        this.cellWidth = this.settings.getHeso();
        // score store
        try {
            // LopActivity.childDatabase is reused when it is set; a null value or any exception
            // falls back to a new ScoreStore for this activity.
            this.resultStore = LopActivity.childDatabase;
            if(this.resultStore == null) {
                this.resultStore = new ScoreStore(this);
            }
        }
        catch(Exception e) {
            this.resultStore = new ScoreStore(this);
        }
        getSharedPreferences("SETTING_TOCDO", MODE_PRIVATE).edit();
        this.studentName = new String();
        try {
            // If loading fails, the toast is shown and studentList stays the empty list from its
            // initializer, so in mode 2 every exam code lookup finds no match.
            this.studentList = LopActivity.detailDatabase.getContestItems(this.sessionId);
        }
        catch (Exception e1) {
            Toast.makeText(this, R.string.null_data, Toast.LENGTH_LONG).show();
        }
        this.vibrationHelper = new RungSettings(this);
        this.soundHelper = new SoundSetting(this);
        this.beepPlayer = MediaPlayer.create(this, R.raw.beep);
        Intent i = getIntent();
        // Mode defaults to 2 before the extra is checked; without a "Mode" extra the activity is
        // finished, but the rest of onCreate still runs.
        mode = 2;
        if(i.hasExtra("Mode")){
            mode = i.getIntExtra("Mode",1);
        }else {
            Toast.makeText(this,"Lỗi Chế Độ Camera",Toast.LENGTH_SHORT).show();
            onBackPressed();
        }
        if(mode==1) {
            LinearLayout linearLayout = findViewById(R.id.linear_main);
            linearLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Stops the camera and frees the MediaPlayer's native resources; the null checks cover a view
     * or player that was never created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(this.cameraView != null) {
            this.cameraView.disableView();
        }
        if(this.beepPlayer != null) {
            this.beepPlayer.release();
        }
    }

    /**
     * Stops frame delivery while the activity is hidden; onResume starts it again through
     * cameraCallback.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(this.cameraView != null) {
            this.cameraView.disableView();
        }
    }

    /**
     * Clears reviewOpened so ReviewMade can be opened again. It then enables the camera at once
     * when initDebug loads the native library from the app, or later, when the asynchronous OpenCV
     * Manager load calls cameraCallback.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.reviewOpened = false;
        if (OpenCVLoader.initDebug()) {
            Log.i("MainActivity", "Load");
            cameraCallback.onManagerConnected(BaseLoaderCallback.SUCCESS);
        } else {
            Log.i("MainActivity", "not load");
            OpenCVLoader.initAsync("3.4.9", this, cameraCallback);
        }
    }

    /**
     * Frees the native memory of the work matrices; cropMat and maskMat are only created in
     * onCameraFrame, so they are still null if no frame arrived.
     */
    @Override
    public void onCameraViewStopped() {
        thresholdMat.release();
        frameMat.release();
        if (cropMat != null) {
            cropMat.release();
        }
        if (maskMat != null) {
            maskMat.release();
        }
        warpedMat.release();
        grayMat.release();
        blurredMat.release();
    }

    /**
     * Runs once per preview frame. It thresholds the four corner windows, accepts at most one
     * near-square dark contour per window as a corner mark, and tries to read the sheet when all
     * four are found. The returned frameMat is what the preview shows, so the green boxes drawn
     * into cropMat, which shares its data, appear on screen.
     */
    @Override
    public Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame) {
        this.frameMat = inputFrame.rgba();
        // maskMat only receives the contour hierarchy; it is replaced each frame, so the previous
        // one's native memory is freed first.
        if (this.maskMat != null) {
            this.maskMat.release();
        }
        this.maskMat = new Mat();

        // cropMat is a view of rows frameOffset to frameOffset + cellHeight, so cellRects and all
        // drawing coordinates are measured from the band's top.
        this.cropMat = this.frameMat.submat(this.frameOffset, this.frameOffset + this.cellHeight, 0, this.frameWidth);
        // Recomputed from cellHeight with the same formulas as onCameraViewStarted, so these
        // values do not change between frames.
        this.cellSize = this.cellHeight / 4;
        this.gridWidth = this.cellHeight * 9 / 8;

        //width 1280px
        float resolutionRatio = this.frameWidth / 1280;
        this.cellMats = new Mat[4];
        for(int i = 0; i < 4; i++) {
            // Each window starts as a view into cropMat; converting it to one channel makes OpenCV
            // allocate a new single-channel matrix, so the blur and threshold below leave the
            // preview untouched.
            this.cellMats[i] = this.cropMat.submat(this.cellRects[i]);
            //Chuyển ảnh sang màu xám (6: COLOR_BGR2GRAY)
            Imgproc.cvtColor( this.cellMats[i], this.cellMats[i], 6);

            //cellMats là Mat output
            Imgproc.GaussianBlur(this.cellMats[i], this.cellMats[i], new Size(3, 3), 2);
            // Mean adaptive threshold (method 0, type 0 = THRESH_BINARY) over 31-pixel blocks:
            // pixels at or below their local mean minus the offset become 0 and the rest become
            // 255, so printed marks turn black.
            Imgproc.adaptiveThreshold(this.cellMats[i], this.cellMats[i], 255, 0, 0, 31, 5.0f * resolutionRatio);
        }

        // cellFound records which windows already gave a corner, so each window adds at most one
        // entry to foundRects, and objectCount can reach 4 only while the last window is scanned.
        int[] cellFound = new int[4];
        this.objectCount = 0;

        for(int i = 0; i < 4; i++) {
            List contours = new ArrayList();
            //findContours kết quả ra contours, mode RETR_TREE (3), phương pháp CHAIN_APPROX_SIMPLE (2) [1 đường Contour được mã hóa bới những đoạn thẳng]
            Imgproc.findContours(this.cellMats[i], contours, this.maskMat, 3, 2, new Point(0, 0));
            Log.d(" numberObject", contours.size()+"contours");
            for(int k = 0; k < contours.size(); k++) {
                // The fill ratio is the contour area minus the white pixels of its bounding box,
                // over the contour area. For example, area 1521 with 100 white pixels gives (1521
                // − 100) / 1521 ≈ 0.93. It must exceed getMinFillRatio, and width/height must lie
                // strictly between 0.85 and 1.15: 40x44 (0.91) passes, 40x50 (0.80) does not. A
                // zero area yields NaN or negative infinity, which never passes.
                Rect bounds = Imgproc.boundingRect((Mat) contours.get(k));
                //diện tích contour
                int contourArea = (int) Imgproc.contourArea((Mat) contours.get(k));
                //tỉ lệ chiều rộng trên chiều cao
                float scale = (float)bounds.width / bounds.height;
                //số điểm ảnh đen trong khung
                double w =  contourArea - Core.countNonZero(this.cellMats[i].submat(bounds));
                // -> tỉ lệ điểm đen
                double ratioContour = w / contourArea;
                //khung đủ đen và gần vuông thì nhận là khung góc
                if(ratioContour > this.fileStore.getMinFillRatio(resolutionRatio) && scale > 0.85f && scale < 1.15f) {
                    //tọa độ trong ảnh đã cắt
                    Rect rect1 = new Rect(this.cellRects[i].x + bounds.x, this.cellRects[i].y + bounds.y, bounds.width, bounds.height);
                    // Only the first qualifying contour in a window counts; rect1 has already been
                    // shifted by the window origin into band coordinates for drawing and storing.
                    if(cellFound[i] == 0) {
                        this.objectCount++;
                        // vẽ khung góc tìm được
                        Imgproc.rectangle(this.cropMat, new Point(rect1.x, rect1.y), new Point(rect1.x + rect1.width, rect1.y + rect1.height), this.greenColor, 2);
                        // Stores this corner as the point that later feeds the perspective
                        // transform.
                        this.foundRects.add(this.fileStore.toCornerPoint(rect1));
                        // Example: with minObjectSize 9, a mark of 8x10 sets it to 8 / 2 = 4; a
                        // mark whose smaller side is 9 or more leaves it unchanged.
                        minObjectSize = Math.min(rect1.width, rect1.height) < minObjectSize ? Math.min(rect1.width, rect1.height) / 2 : minObjectSize;
                        cellFound[i] = 1;
                    }
                }
                Log.d("count", "count: "+this.objectCount);

                // After the fourth corner is found, a read is attempted once per contour until one
                // succeeds or fails; either way the contour loop then ends.
                if(this.objectCount == 4) // neu thay du 4 goc
                {
                    //kiểm tra độ sáng lớn nhất của ảnh xám
                    Bitmap bmp = null;
                    // Brightness check: the whole frame is converted to gray and copied into an
                    // ARGB bitmap, and the largest packed color int is kept. For opaque pixels the
                    // alpha byte makes every int negative and brighter gray gives a larger value,
                    // so the maximum is the brightest pixel, starting from Color.BLACK.
                    Mat rgbaMat = this.frameMat;
                    Mat rgbaInnerWindow = new Mat();
                    Imgproc.cvtColor(rgbaMat, rgbaInnerWindow, 6);
                    Mat rgbMat = new Mat();
                    rgbaInnerWindow.convertTo(rgbMat, CvType.CV_8UC1);
                    Core.extractChannel(rgbaInnerWindow, rgbMat, 0);
                    Mat byteMat = new Mat();
                    //Chuyển định dạng byte [0-255]
                    rgbMat.convertTo(byteMat, CvType.CV_8UC1);
                    bmp = Bitmap.createBitmap(byteMat.cols(), byteMat.rows(), Bitmap.Config.ARGB_8888);
                    Utils.matToBitmap(byteMat, bmp);
                    //trả về chiều cao của ảnh
                    int h = bmp.getHeight();
                    //trả về chiều rộng của ảnh
                    int bmpWidth = bmp.getWidth();
                    int mBase_Color = Color.BLACK;
                    int[] pixels = new int[bmpWidth * h];
                    bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
                    for (int i1 : pixels) {
                        final int color = i1;
                        if (color > mBase_Color) mBase_Color = color;
                    }
                    //giải phóng bộ nhớ khi ảnh k dùng nữa
                    rgbaInnerWindow.release();
                    rgbMat.release();
                    byteMat.release();
                    // ảnh quá tối thì bỏ contour này
                    if (mBase_Color <= -6118750) {
                        contours.remove(k);
                        // objectCount stays 4, so the next contour in this window goes through the
                        // same brightness check again.
                        continue;
                    }
                    // gHeight holds gridWidth and serves as the destination width; gWidth holds
                    // cellSize and is subtracted from cellHeight to give the destination height.
                    int gHeight = this.gridWidth;
                    int gWidth = this.cellSize;
                    // Becomes true only when a sheet is read without any retry; otherwise the
                    // contour loop is left without the final save.
                    boolean sheetRead = false;
                    // The label lets a failed candidate number, exam code or key lookup jump past
                    // grading with break readSheet.
                    readSheet:
                    if(this.foundRects.size() == 4){
                        // The destination list below is top-left, top-right, bottom-left,
                        // bottom-right, so the warp only comes out upright when sortCorners
                        // returns the centres in that order.
                        this.foundRects = this.fileStore.sortCorners(this.foundRects,this.frameWidth,this.cellHeight);

                        this.sortedCorners = new Point[]{
                                this.foundRects.get(0),
                                this.foundRects.get(1),
                                this.foundRects.get(2),
                                this.foundRects.get(3)
                        };
                        MatOfPoint2f corners = new MatOfPoint2f(this.sortedCorners);
                        // For the 1280x720 example the destinations are (0,0), (809,0), (0,539)
                        // and (809,539), so the corner centres land on the edges of an 810x540
                        // image.
                        this.cornerPoints.add(new Point(0,0));
                        this.cornerPoints.add(new Point(gHeight-1,0));
                        this.cornerPoints.add(new Point(0,this.cellHeight-1-gWidth));
                        this.cornerPoints.add(new Point(gHeight-1,this.cellHeight-1-gWidth));
                        this.quadPoints = new Point[]{
                                cornerPoints.get(0),
                                cornerPoints.get(1),
                                cornerPoints.get(2),
                                cornerPoints.get(3)
                        };
                        MatOfPoint2f pointMatTest = new MatOfPoint2f(this.quadPoints);
                        // API CỦA OPENCV
                        Mat perspective = Imgproc.getPerspectiveTransform(corners, pointMatTest);
                        Mat warped = new Mat((this.cellHeight - gWidth), gHeight, CvType.CV_8UC4);
                        // Warps from cropMat, whose coordinate system the corner points were
                        // measured in.
                        Imgproc.warpPerspective(this.cropMat, warped, perspective, new Size(gHeight, (this.cellHeight-gWidth))); // img phẳng
                        corners.release();
                        pointMatTest.release();
                        perspective.release();

                        long a1 = warped.nativeObj;
                        // A fixed output size makes every later region fraction and cell size
                        // independent of the preview resolution.
                        Imgproc.resize(warped, warped, new Size(1054.552,705.89));
                        a1 = warped.nativeObj;
                        // Min-max normalisation (norm type 32) stretches the intensities to the
                        // full 0–255 range before the grayscale conversion.
                        Core.normalize(warped, warped, 0, 255, 32);
                        Imgproc.cvtColor(warped, this.grayMat, 6);

                        //Bluris sử dụng img gray
                        this.warpedMat.release();
                        // warpedMat keeps a color copy that is passed to the readers, drawn on and
                        // saved; in mode 1 the local warped is released later, after it has been
                        // saved.
                        this.warpedMat = warped.clone();
                        if(mode != 1) {
                            warped.release();
                        }
                        // A 9x9 blur smooths the gray sheet before thresholding; the block size
                        // and offset come from ImageStore and depend on resolutionRatio.
                        Imgproc.GaussianBlur(this.grayMat, this.blurredMat, new Size(9, 9), 10);
                        //ngưỡng thích nghi ra ảnh nhị phân
                        int c = this.fileStore.getBlockSize(resolutionRatio);
                        double ab = (double)this.fileStore.getThresholdOffset(resolutionRatio);
                        Imgproc.adaptiveThreshold(this.blurredMat, this.thresholdMat, 255, 0, 0, c, ab);
                        // Five slots, one per answer column of up to ten questions, filled by
                        // readAnswerCells.
                        this.answerMats = new Mat[5]; // các cột câu trả lời
                        // Đọc dữ liệu mã đề và câu trả lời
                        if(mode == 1){
                            // Cleared for each mode 1 read; readExamCode appends to it when the
                            // code is invalid.
                            codeErrors = "";
                            examCode = this.readExamCode(this.thresholdMat);
                            Log.e("Loi_MaDe",examCode);
                            if(retryFlag == 1){
                                retryFlag = 0;
                                warped.release();
                                break readSheet;
                            }else {
                                // The color warp is saved under a folder named from the exam code
                                // before it is released.
                                this.fileStore.saveImage("MaDe" + examCode, "cloneOG", warped);
                                warped.release();
                                this.readAnswerCells(this.thresholdMat, this.answerMats);
                            }
                        }
                        if(mode == 2){
                            Mat markRegion = this.thresholdMat;
                            char[] cStrCandidateCode = new char[4];
                            for ( byte j = 0; j < 4; j++) {
                                cStrCandidateCode[j] = '-';
                            }
                            // Candidate number region, the rightmost fifth of the top half. For a
                            // sheet 1000 wide and 700 tall it spans x 800–1000, y 0–350.
                            // digitCellHeight = 200·14/105.4552 ≈ 26.55, marginFromTopLine4 = (200
                            // − 106.2)/2 ≈ 46.9 centres four digit columns across its width, and
                            // marginFromLeftLine10 = (350 − 265.5)/2 ≈ 42.25 centres ten digit
                            // rows down its height.
                            double rowHalf = markRegion.rows() / 2;
                            double colDividedFive = markRegion.cols() / 5;
                            //Point(x;y)
                            Point roiSheetIdPoint = new Point(colDividedFive*4,0);
                            Point roiSheetId2Point = new Point(colDividedFive*5,rowHalf);
                            Rect roiSheetIdCode = new Rect(roiSheetIdPoint, roiSheetId2Point);
                            Mat roiSheetIdImg = this.thresholdMat.submat(roiSheetIdCode);
                            double digitCellHeight = roiSheetIdImg.cols() * 14 / 105.45519999999999;
                            double marginFromTopLine4 = (roiSheetIdImg.cols() - digitCellHeight * 4.0) / 2.0;
                            double marginFromLeftLine10 = (roiSheetIdImg.rows() - digitCellHeight * 10.0) / 2.0;

                            // đọc 10 hàng chữ số của số báo danh
                            for(byte j = 0; j < 10; j++)
                            {
                                // The point's first coordinate is the region's top plus the row
                                // margin, and its second is the region's left plus the column
                                // margin; each call passes row j and the shared cStrCandidateCode
                                // array, which is then checked.
                                this.answerReader.readCodeDigit(new Point(roiSheetIdCode.y + marginFromLeftLine10, roiSheetIdCode.x + marginFromTopLine4), (byte)4, digitCellHeight, markRegion,cStrCandidateCode ,j, this.warpedMat);

                            }
                            // An invalid number opens activity_loi_SBD, empties candidateCode and
                            // abandons the sheet through the retry check just below.
                            if(!this.fileStore.isValidCode(cStrCandidateCode, (byte)4)) {
                                retryFlag = 1;
                                Intent sbd_loi = new Intent(this, activity_loi_SBD.class);
                                startActivity(sbd_loi);
                                this.candidateCode = "";
                            } else {
                                // Concatenating with "" makes + build a String rather than add the
                                // char codes together.
                                this.candidateCode = cStrCandidateCode[0] + "" + cStrCandidateCode[1] + "" + cStrCandidateCode[2] + "" + cStrCandidateCode[3] + "";
                            }
                            if(retryFlag == 1){
                                retryFlag = 0;
                                break readSheet;
                            }else {
                                //Đọc mã đề
                                examCode = this.readExamCode(this.thresholdMat);
                                if(retryFlag == 1){
                                    retryFlag = 0;
                                    break readSheet;
                                }else {
                                    // Both saves happen before the score is drawn, so they hold
                                    // the sheet without score text; warpedMat is saved again after
                                    // grading, with the text.
                                    this.fileStore.saveImage("HS" + this.candidateCode, "cloneOG",this.warpedMat);
                                    this.fileStore.saveImage("HSloi","cloneOG",this.warpedMat);
                                    // cắt vùng tên học sinh
                                    Mat nameRegion = this.warpedMat;
                                    double colHalf = nameRegion.rows() / 2;
                                    double rowDivFive = nameRegion.cols() / 5;
                                    // Name strip for a sheet 1000 wide and 700 tall: top-left
                                    // (200/2.3, 350/40) ≈ (87, 8.75) and bottom-right (400, 200/3)
                                    // ≈ (400, 66.7), a band near the top-left of the sheet.
                                    Point namePoint = new Point(rowDivFive / 2.3, colHalf/40 );
                                    Point name2Point = new Point(rowDivFive * 2, rowDivFive/3);
                                    Rect nameRect = new Rect(namePoint, name2Point);
                                    Mat nameImg = this.warpedMat.submat(nameRect);
                                    this.fileStore.saveImage("HS" + this.candidateCode, "Name HS" + this.candidateCode, nameImg);
                                    //Tìm đáp án theo mã đề
                                    boolean checkHS = false;

                                    // Every entry is checked without stopping, so when several
                                    // contests share the exam code, the last one's answerKey
                                    // becomes studentName.
                                    for(int i1 = 0; i1<this.studentList.size() ; i1++){
                                        if(this.studentList.get(i1).examCode.equals(examCode)){
                                            studentName = this.studentList.get(i1).answerKey;
                                            checkHS = true;
                                        }
                                    }
                                    // No matching exam code sets retryFlag and posts the error to
                                    // the UI thread; grading is then skipped, and the flag is
                                    // cleared in its else branch.
                                    if(checkHS == false){
                                        retryFlag = 1;
                                        runOnUiThread(new ExamCodeErrorRunnable(this));
                                    }else {
                                        this.readAnswerCells(this.thresholdMat, this.answerMats);
                                    }

                                }
                            }
                        }
                        // CHẤM ĐIỂM
                        if(retryFlag != 1) {
                            // Reached only when no reader asked for a retry.
                            if(mode == 2){
                                //Chấm điểm ở đây

                                double pointHsK1 = this.maxScore/this.questionCount;
                                this.score = Math.round(scoreTotal * pointHsK1 * 100.0) / 100.0;
                                Log.e("CauDung",""+pointHsK1 +"" + " :  "+ this.score);
                                {
                                    Mat mat = this.warpedMat;
                                    // Score and grade text are drawn 13/30 of the way down the
                                    // flattened sheet; pointHs caps the shown score at maxScore.
                                    double drawBelowY = mat.rows() * 13 / 30;
                                    double pointHs = (this.score >= this.maxScore) ? this.maxScore : this.score;
                                    if(pointHs != maxScore)
                                    {
                                        // Fraction test: 8.25 gives 82.5 % 10 = 2.5, so the
                                        // decimal form is drawn; 8.0 gives 0 and is drawn as the
                                        // integer 8.
                                        if(this.score * 10.0 % 10.0 != 0.0)
                                        {
                                            String scoreText = this.score + "";
                                            Imgproc.putText(mat, scoreText, new Point(mat.cols()/34, drawBelowY), 0, 2.3, redColor, 5);
                                        }
                                        else
                                        {
                                            String scoreText = (int) this.score + "";
                                            Imgproc.putText(mat, scoreText, new Point(mat.cols()/34, drawBelowY), 0, 2.3, redColor, 5);
                                        }}
                                    else
                                    {
                                        // At full marks the test still looks at score, but the
                                        // text drawn is maxScore, as a decimal or as an integer.
                                        if(this.score * 10.0 % 10.0 != 0.0)
                                        {
                                            String scoreText = this.maxScore + "";
                                            Imgproc.putText(mat, scoreText, new Point(mat.cols()/34, drawBelowY), 0, 2.3, redColor, 5);
                                        }
                                        else
                                        {
                                            String scoreText = (int) this.maxScore + "";
                                            Imgproc.putText(mat, scoreText, new Point(mat.cols()/34, drawBelowY), 0, 2.3, redColor, 5);
                                        }}

                                    // Grade bands relative to maxScore: full marks text_clear, 80%
                                    // and above text_gioi, 65–80% text_kha, 50–65% text_trungbinh,
                                    // 30–50% text_yeu, below 30% text_maubiet. The bands do not
                                    // overlap, so one label is drawn; with maxScore 10, 8.25 gets
                                    // text_gioi.
                                    if(pointHs == this.maxScore)
                                    {
                                        String congratText = this.getResources().getString(R.string.text_clear);
                                        Imgproc.putText(mat, congratText, new Point(mat.cols()/5, drawBelowY), 7, 2.5, redColor, 4);
                                    }
                                    if(pointHs >= this.maxScore * 0.8 && pointHs < this.maxScore)
                                    {
                                        String congratText = this.getResources().getString(R.string.text_gioi);
                                        Imgproc.putText(mat, congratText, new Point(mat.cols()/5, drawBelowY), 7, 2.5, redColor, 4);
                                    }
                                    if(pointHs < this.maxScore * 0.8 && pointHs >= this.maxScore * 0.65)
                                    {
                                        String congratText = this.getResources().getString(R.string.text_kha);
                                        Imgproc.putText(mat, congratText, new Point(mat.cols()/5, drawBelowY), 7, 2.5, redColor, 4);
                                    }
                                    if(pointHs < this.maxScore * 0.65 && pointHs >= this.maxScore * 0.5)
                                    {
                                        String congratText = this.getResources().getString(R.string.text_trungbinh);
                                        Imgproc.putText(mat, congratText, new Point(mat.cols()/5, drawBelowY), 7, 2.5, redColor, 4);
                                    }
                                    if(pointHs < this.maxScore * 0.5 && pointHs >= this.maxScore * 0.3)
                                    {
                                        String congratText = this.getResources().getString(R.string.text_yeu);
                                        Imgproc.putText(mat, congratText, new Point(mat.cols()/5, drawBelowY), 7, 2.5, redColor, 4);
                                    }
                                    if(pointHs < this.maxScore * 0.3)
                                    {
                                        String congratText = this.getResources().getString(R.string.text_maubiet);
                                        Imgproc.putText(mat, congratText, new Point(mat.cols()/5, drawBelowY), 7, 2.5, redColor, 4);
                                    }

                                }
                                // scoreTotal is static and only ever added to by readAnswerCells,
                                // so it is cleared once the score has been computed.
                                scoreTotal =0;
                                // Output
                                int m = 0;
                                // clone points at the saved name strip; clone2 is built from the
                                // same "HS" + candidateCode folder and "clone--" name that are
                                // passed to saveImage after this block.
                                String clone = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/.hinhcuatao/contest" + this.sessionId +  "/HS" + this.candidateCode + "/" + "Name HS"+this.candidateCode + ".jpeg";
                                String clone2 = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/.hinhcuatao/contest" + this.sessionId + "/HS" + this.candidateCode + "/clone" + "--" + ".jpeg";
                                boolean isFound = true;
                                // Searches this session's results for the same candidate number. A
                                // match is updated by its id; otherwise a new row gets id
                                // getCount() + 1, so rescanning a sheet replaces its earlier
                                // result.
                                ArrayList<ResultRecord> validateArr = this.resultStore.getResultsBySession(this.sessionId);
                                for(m = 0; m < validateArr.size(); ++m) {
                                    if(validateArr.get(m).candidateCode.equals(this.candidateCode)) {
                                        recordId = validateArr.get(m).id;
                                        isFound = false;
                                        break;
                                    }
                                }
                                if(isFound) {
                                    validateArr.clear();
                                    this.resultStore.insertResult(this.resultStore.getCount() + 1, this.score + "",   this.candidateCode, examCode + "", this.answerString, clone2,
                                            clone, this.sessionId, this.settings.getSettingValue(),this.cellWidth);
                                }
                                else {
                                    this.resultStore.updateResult(recordId,  this.score + "", this.candidateCode, examCode + "", this.answerString,
                                            clone2, clone, this.sessionId, this.settings.getSettingValue(),this.cellWidth);
                                }
                                // Vibrates for 500 ms and plays the beep when enabled in the
                                // settings, as feedback that a sheet was graded.
                                if(this.vibrationHelper.isRungEnabled()) {
                                    Vibrator vibrator = (Vibrator)this.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                                    vibrator.vibrate(500);
                                }
                                if(this.soundHelper.isSoundEnabled()) {
                                    this.beepPlayer.start();
                                }
                                // Posted to the main thread because this code runs in the camera
                                // frame callback.
                                runOnUiThread(new ScanResultRunnable(this, clone));
                            }
                            // NAVIGATION
                            if(mode == 1 && !this.reviewOpened){
                                this.reviewOpened = true;
                                //Chuyển sang màn hình sửa MaDe
                                Intent intent = new Intent(this,ReviewMade.class);
                                // Refers to the image saved as examCode + "--" under "MaDe" +
                                // examCode just before ReviewMade is started.
                                String path = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/.hinhcuatao/contest" + this.sessionId+ "/" + "MaDe" + examCode + "/" + examCode + "--" + ".jpeg";
                                intent.putExtra("made", examCode);
                                intent.putExtra("path", path);
                                // In mode 1, studentName holds the answers just read, so "key"
                                // carries the read answer key.
                                intent.putExtra("key", studentName);
                                if(answerErrors.length()!=0){
                                    intent.putExtra("loi", answerErrors);
                                }
                                // When the code is also invalid, the "loi" extra is replaced with
                                // both error texts joined together.
                                if(codeErrors.length()!=0){
                                    intent.putExtra("loi", answerErrors + codeErrors);
                                }
                                this.fileStore.saveImage("MaDe" + examCode,  examCode + "--", this.warpedMat);
                                startActivity(intent);
                            }
                            sheetRead = true;
                        }
                        else {
                            // A failed read clears the flag so the next frame can try again.
                            retryFlag = 0;
                        }
                    }
                    // Without a completed read, the contours are dropped and the contour loop is
                    // left; the frame is still returned for display.
                    if(!sheetRead) {
                        contours.clear();
                        break;
                    }
                    if(mode == 2) {
                        // Saved after grading, so this copy includes the drawn score and grade
                        // text.
                        this.fileStore.saveImage("HS" + this.candidateCode,  "clone" + "--", this.warpedMat);
                    }
                    // Leaves the contour loop after the read, so at most one sheet is handled per
                    // frame.
                    break;
                }
                else
                {
                }

            }
            contours.clear();
        }
        // Giải phóng bộ nhớ
        this.foundRects.clear();
        this.cornerPoints.clear();
        for(int i = 0; i < 4; i++) {
            cellFound[i] = 0;
            // These are the thresholded copies allocated this frame; releasing them frees their
            // native memory before the next frame.
            this.cellMats[i].release();
        }
        return this.frameMat;
    }

    /**
     * Splits the bottom half of the binary sheet into five equal columns of up to ten questions
     * and reads them in question order. In mode 1 the letters become answerString and studentName,
     * and any question not read as A–E is listed in answerErrors by its 1-based number. In mode 2
     * each answer is read and scored against studentName, adding to the static scoreTotal.
     */
    public void readAnswerCells(Mat markRegion, Mat[] cellMats) {
        answerErrors = "";
        double activeHeight = (double) markRegion.cols();
        double activeWidth = markRegion.rows() / 2;
        Rect[] answerRegions = new Rect[5];
        // The number of columns is questionCount/10 rounded up: 25 questions give 2 full columns
        // plus a remainder of 5, so cap = 3. Above 50 questions, cap would exceed the five
        // answerRegions slots.
        int remainder = this.questionCount % 10;
        int cap = this.questionCount / 10;
        cap = remainder != 0 ? cap+1 : cap;
        this.answerString = "";
        for(int i = 0; i < cap; ++i) {
            double xK = (activeHeight/5) * i;
            // Column i spans x from i/5 to (i+1)/5 of the width and y from half the rows to the
            // bottom; for a sheet 1000 wide and 700 tall, column 2 is x 400–600, y 350–700.
            answerRegions[i] = new Rect(new Point( xK, activeWidth), new Point( (activeHeight/5) * (i + 1), markRegion.rows()));
            cellMats[i] = new Mat(answerRegions[i].width, answerRegions[i].height, CvType.CV_8UC4);
            cellMats[i] = markRegion.submat(answerRegions[i]);
            // Same cell geometry as the candidate number: the cell size comes from the column
            // width, and the margins centre 4 option columns and 10 question rows.
            double  scale = cellMats[i].cols() * 14 / 105.45519999999999;
            double marginTop = (cellMats[i].cols() - scale * 4.0) / 2.0;
            double marginLeft = (cellMats[i].rows() - scale * 10.0) / 2.0;
            if(mode == 1) {
                for(int j = 0; j < 10; ++j) {
                    // The last column stops at questionCount, so 25 questions read only j = 0..4
                    // in column 2; the check below reads each answer back with charAt(i*10 + j),
                    // so readAnswer must add one character per question.
                    if(i * 10 + j < this.questionCount) {
                        this.answerString = this.answerString + this.answerReader.readAnswer(new Point(answerRegions[i].y + marginLeft, answerRegions[i].x + marginTop), (byte)4, scale, markRegion, j, this.warpedMat);
                    }
                }
                // dsai th bỏ trống
                for(int j = 8 - 8; j < 10; ++j) {
                    int id = i * 10 + j;
                    if(id < this.questionCount) {
                        char type = this.answerString.charAt(id);
                        // Anything other than A–E is recorded; a blank third question, for
                        // instance, adds "3, ".
                        if(type != 'A' && type != 'B' && type != 'C' && type != 'D' && type != 'E') {
                            // trả dữ liệu string cho answerErrors
                            answerErrors = answerErrors +""+ (id+ 1) + ", " ;
                        }
                    }
                }
                this.studentName = this.answerString;
            }
            // CHẤM BÀI THI
            if(mode == 2) {
                for(int j = 0; j < 10; ++j) {
                    int id = i * 10 + j;
                    if(id < this.questionCount) {
                        this.answerString = this.answerString + this.answerReader.readAnswer(new Point(answerRegions[i].y + marginLeft, answerRegions[i].x + marginTop), (byte)4, scale,  markRegion, j, this.warpedMat);
                        // studentName must hold at least questionCount characters, because its
                        // character at id is the key answer compared with the read one;
                        // scoreAnswer's result is added to scoreTotal.
                        scoreTotal = scoreTotal + this.answerReader.scoreAnswer(new Point(answerRegions[i].y + marginLeft, answerRegions[i].x + marginTop), (byte)4, scale, j, this.warpedMat, this.studentName.charAt(id), this.answerString.charAt(id));
                    }
                }
            }
        }
    }

    /**
     * Reads the two-digit exam code from the fourth fifth of the top half of the binary sheet. The
     * digit columns start two cell widths right of the centred four-column origin, so the two
     * digits come from the last two of four slots; with digitCellHeight ≈ 26.55 the shift is 53.1
     * pixels. An invalid code in mode 2 sets retryFlag, opens activity_loi_nhap_made and returns
     * ""; in mode 1 it appends to codeErrors and still returns what was read.
     */
    public String readExamCode(Mat markRegion) {
        char[] cStrCandidateCode = new char[2];
        for ( byte k =(byte) (2-1); k >= 0; --k) {
            cStrCandidateCode[k] = '-';
        }
        double rowHalf = markRegion.rows() / 2;
        double colDividedFive = markRegion.cols() / 5;
        //Point(x;y)
        Point roiSheetIdPoint = new Point(colDividedFive*3,0);
        Point roiSheetId2Point = new Point(colDividedFive*4,rowHalf);
        Rect roiSheetIdCode = new Rect(roiSheetIdPoint, roiSheetId2Point);
        Mat roiSheetIdImg = this.thresholdMat.submat(roiSheetIdCode);

        double digitCellHeight = roiSheetIdImg.cols() * 14 / 105.45519999999999 ;
        double marginFromTopLine4 = (roiSheetIdImg.cols() - digitCellHeight * 4.0) / 2.0;
        double marginFromLeftLine10 = (roiSheetIdImg.rows() - digitCellHeight * 10.0) / 2.0;

        for(byte i = 0; i < 10; i++) {
            this.answerReader.readCodeDigit(new Point(roiSheetIdCode.y + marginFromLeftLine10, digitCellHeight*2.0 + (roiSheetIdCode.x + marginFromTopLine4) ), (byte)2, digitCellHeight, markRegion,cStrCandidateCode,i, this.warpedMat);
        }
        if(!this.fileStore.isValidCode(cStrCandidateCode,  (byte)2)) {
            if(mode == 2) {
                retryFlag = 1;
                Intent sbd_loi = new Intent(this,activity_loi_nhap_made.class);
                startActivity(sbd_loi);
                return "";
            }
           codeErrors += "Mã Đề" ;
        }
        return  cStrCandidateCode[0] + "" + cStrCandidateCode[1] + "";

    }

    // hộp thoại báo lỗi mã đề
    public static void showCameraError(WFZ50 s) {
        // Builds and shows an error dialog that puts the current examCode between two string
        // resources, with OK handled by ExamCodeErrorClickListener; because it shows a dialog, it
        // has to be called on the main thread.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(s);
        alertDialogBuilder.setTitle(s.getResources().getString(R.string.alert_dialog_loi));
        alertDialogBuilder.setIcon(R.drawable.alertdialog_loi_icon);
        String alertMessage =   s.getResources().getString(R.string.error_madesuaid) + s.examCode + s.getResources().getString(R.string.error_madesua);
        alertDialogBuilder.setMessage(alertMessage);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton("OK", new ExamCodeErrorClickListener(s));
        alertDialogBuilder.create();
        alertDialogBuilder.show();
    }
}
