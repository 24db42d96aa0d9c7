/*
 * Runs a camera screen that, on each preview frame, looks for one dark square marker in each of
 * four corner search cells. Once all four cells hold a marker and the frame is bright enough, it
 * warps the area between the markers into a straight, fixed-size image and reads bubbles from it.
 * In mode 1 it reads an exam code and a new answer key, saves the image and opens a review screen.
 * In mode 2 it reads a student code, an exam code and the student's answers, scores them against
 * the key stored for that exam code in the class's contest list, and writes the grade to the score
 * database. onCameraViewStarted must run before onCameraFrame, because it sizes the crop, the
 * search cells and the working matrices each frame reuses; retryFlag, reviewOpened and the static
 * pendingScore carry state between frames.
 */
package ml.vnedu.exscanner.SMajor.Cam;

import android.app.Activity;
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
import unnamed.ErrorDialogListener;
import unnamed.FrameSource;
import unnamed.ImageStore;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.BaseLoaderCallback;
import unnamed.MatType;
import unnamed.MissingCodeDialogTask;
import unnamed.Outlined;
import unnamed.PointD;
import unnamed.PointMat;
import unnamed.QuizPrefs;
import unnamed.RectI;
import unnamed.ResultRecord;
import unnamed.RungSettings;
import unnamed.ScanResultTask;
import unnamed.ScoreStore;
import unnamed.SoundSetting;

/*
 * Camera screen that finds the four black corner markers of an answer sheet, straightens the sheet
 * and then either reads a new answer key (mode 1) or grades a student's sheet (mode 2).
 */

public class AnswerScanActivity extends BaseActivity implements CameraView.CameraViewListener {
    //ANSWER SHEET INFORMATION CONTAINER
    public QuizPrefs settings;
    /**
     * Taken from LopActivity.childDatabase when that is set, otherwise a new ScoreStore. Each
     * graded sheet is inserted here, or replaces the record that has the same student code in the
     * class.
     */
    public ScoreStore database;

    /**
     * Class id from QuizPrefs. It selects the contests loaded into answerRecords and the records
     * searched before a grade is saved, and it is part of the contest folder name in saved image
     * paths.
     */
    public int classId;
    /**
     * Value of QuizPrefs.getHeso. It is only passed through to the score database when a record is
     * written.
     */
    public int sheetRows;

    //FLAGS
    public int retryFlag = 0;
    /**
     * Set once a mode-1 review screen has been started, so later frames of the same sheet do not
     * start another; onResume clears it. It is volatile so the reset in onResume is seen by the
     * frame callback.
     */
    private volatile boolean reviewOpened;
    /**
     * 1 reads a new answer key and 2 grades a student sheet. It is set in onCreate from the Mode
     * extra and chooses the branches in the frame handling, extractAnswers and readCode.
     */
    public int mode;

    //VIEWS
    public TextView logoText;
    public TextView statusText;
    public TextView titleText;
    public ImageView imageView;
    public View previewView;

    //DETECTION DATA VARIABLES
    public int frameWidth, cropHeight;
    /**
     * Preview height divided by width. Multiplying it back by the width gives cropHeight, which
     * equals the frame height or one row less after float rounding.
     */
    public float heightRatio;
    /**
     * Centres of the markers found in the current frame, in cropMat coordinates, with at most one
     * per search cell. It is cleared at the end of every frame.
     */
    public ArrayList<PointD> detectedBoxes;
    /**
     * Destination corners of the perspective warp, added for each scan attempt. frameCorners reads
     * indices 0 to 3, so the list must be empty when a scan starts; the clear at the end of every
     * frame ensures this.
     */
    public ArrayList<PointD> cornerPoints;
    /**
     * Marker centres in the order sortCorners returns them. They are paired index by index with
     * frameCorners as the source points of the warp.
     */
    public PointD[] answerCorners;
    public PointD[] frameCorners;
    /**
     * First row of the crop inside the frame, (height - cropHeight) / 2. Integer division makes it
     * 0 when cropHeight is the full height or one row short.
     */
    public int cropOffset = 0;
    /**
     * cropMat is a submat of frameMat, so the marker boxes drawn on it appear in the frame
     * returned for the preview.
     */
    public Mat cropMat, frameMat;
    /**
     * Working images for the straightened sheet. grayMat and blurredMat are intermediate grey
     * stages, and binaryMat is the thresholded image all bubble reading uses. outputMat is a
     * colour copy that is passed to the bubble reader, has the score drawn on it and is saved.
     */
    public Mat binaryMat, grayMat, blurredMat, outputMat;
    /**
     * Hierarchy output for findContours. It is created at the start of each frame and released at
     * its end.
     */
    public Mat emptyMat;

    //OBJECT DETECTION COLLECTIONS
    public int objectCount;
    public Mat[] cellMats; // ảnh của 4 ô góc
    /**
     * Index 0 is top-left, 1 top-right, 2 bottom-left and 3 bottom-right, in crop coordinates.
     * countColor and cellMats use the same indices.
     */
    public RectI[] cellRects; // 4 ô tìm hình vuông màu đen


    //CAMERA SETTINGS
    public CameraView cameraView;

    /**
     * Number of questions from QuizPrefs. extractAnswers reads it in groups of ten, and with six
     * group slots it covers at most 60 questions.
     */
    public int questionCount;
    /**
     * Full mark. Each correct answer is worth maxScore / questionCount, for example 10 / 40 =
     * 0.25.
     */
    public float maxScore;

    //ANSWER COLLETION
    public List<ContestItem> answerRecords = new ArrayList<>();
    public String answerString; // chuỗi đáp án đọc được
    /**
     * Three characters read by readCode. In mode 2 it must equal the sheetCode of a contest in
     * answerRecords to supply the key.
     */
    public String examCode;
    /**
     * In mode 1 it becomes the key just read and is passed to the review screen under key.
     */
    public String studentKey; // đáp án dùng để chấm

    /**
     * greenColor outlines accepted corner markers on the preview, and redColor writes the score
     * and the grade label on outputMat.
     */
    public ColorScalar greenColor = new ColorScalar(0.0d, 255.0d, 0.0d, 1.0d);
    public ColorScalar redColor = new ColorScalar(255.0d, 26.0d, 26.0d, 1.0d);
    public RungSettings vibrationSetting; //Rung
    public SoundSetting soundSetting;
    /**
     * Created in onCreate from the start sound, played after a graded sheet when sound is enabled,
     * and released and nulled in onDestroy.
     */
    public MediaPlayer soundPlayer;

    /**
     * Static, so every instance shares it. extractAnswers adds to it in mode 2, and it is reset in
     * onCameraViewStarted and after each graded sheet.
     */
    public static int pendingScore; // số câu đúng của học sinh
    public double score; // điểm  của học sinh
    /**
     * 1-based numbers of mode-1 questions with no readable A to E answer, joined as "3, 7, ". It
     * is reset at the start of extractAnswers.
     */
    public String answerError = "";
    /**
     * Receives the exam-code label when mode-1 readCode finds an incomplete code. It is cleared
     * before each mode-1 read and sent to the review screen under loi together with answerError.
     */
    public String codeError = "";
    /**
     * Static. When an accepted marker is smaller than it, it drops to half of that marker's
     * smaller side, so an 8-pixel marker sets it to 4. No code here raises it again.
     */
    public static int minObjectSize = 9;

    // CONFIG READ
    public AnswerSheetScanner bubbleReader;

    /**
     * A quarter of cropHeight, used as the side of each square corner search cell. It is also
     * subtracted from cropHeight to get the height of the straightened sheet.
     */
    public int cellSize;
    /**
     * Nine eighths of cropHeight. It is both the left edge of the right-hand search cells and the
     * width of the straightened sheet before resizing.
     */
    public int cellWidth;
    /**
     * Answer-group submats of binaryMat filled by extractAnswers: six slots for up to six groups
     * of ten questions.
     */
    public Mat[] roiMats;

    /**
     * Id of the existing record with the same student code. It is set just before replaceRecord
     * and read only there.
     */
    public int recordId = -1;
    /**
     * Four-character student code read in mode 2. It names the student's image folder and is the
     * key used to find an existing database record.
     */
    public String sbdCode;
    /**
     * Supplies the marker and threshold parameters, corner sorting, code-completeness checks and
     * image saving used by the frame handling.
     */
    public ImageStore imageStore;


    /**
     * Status 0 means OpenCV is ready, so the camera view is enabled; any other status goes to
     * BaseLoaderCallback's own handling. onResume also calls it with 0 directly when OpenCV is
     * already loaded.
     */
    public BaseLoaderCallback permissionCallback = new BaseLoaderCallback(this) {
        @Override
        public void onManagerConnected(int status) {
            if (status != 0) {
                super.onManagerConnected(status);
                return;
            }
            AnswerScanActivity.this.cameraView.enableView();
        }
    };

    @Override
    public void onCameraViewStopped() {
        binaryMat.release();
        frameMat.release();
        // cropMat and emptyMat are only created in onCameraFrame, so they are still null if the
        // camera stops before the first frame.
        if (cropMat != null) cropMat.release();
        if (emptyMat != null) emptyMat.release();
        outputMat.release();
        grayMat.release();
        blurredMat.release();
    }

    @Override
    public void onCameraViewStarted(int width, int height) {
        // Static aspect ratio read by RectPreview. It is set before the view is constructed.
        RectPreview.aspectRatio = ((float) width) / ((float) height);
        this.previewView = new RectPreview(getApplicationContext(), null);
        this.previewView.findViewById(R.id.myRect);
        this.previewView.setVisibility(View.VISIBLE);
        this.frameWidth = width;
        this.heightRatio = ((float) height) / ((float) width);
        // With a 1280x720 preview, heightRatio is 0.5625, cropHeight is 720 and cropOffset is 0.
        this.cropHeight = (int) (width * this.heightRatio);
        this.cropOffset = (height - this.cropHeight) / 2;
        this.cellSize = this.cropHeight / 4; // kích thước mỗi ô tìm dấu góc
        this.cellWidth = (this.cropHeight * 9) / 8;
        this.cellRects = new RectI[4];
        // The four search cells are the corners of the crop: with the 1280x720 example they start
        // at (0,0), (810,0), (0,540) and (810,540), each 180x180. On a frame narrower than
        // cellWidth + cellSize (e.g. 4:3) the right cells are moved left to end at the frame edge.
        this.cellRects[0] = new RectI(0, 0, this.cellSize, this.cellSize);
        this.cellRects[1] = new RectI(Math.min(this.cellWidth, width - this.cellSize), 0, this.cellSize, this.cellSize);
        this.cellRects[2] = new RectI(0, this.cropHeight - this.cellSize, this.cellSize, this.cellSize);
        this.cellRects[3] = new RectI(Math.min(this.cellWidth, width - this.cellSize), this.cropHeight - this.cellSize, this.cellSize, this.cellSize);
        // Placeholder frame at the preview size. Each call to onCameraFrame replaces it with the
        // camera image.
        this.frameMat = new Mat(height, width, MatType.TYPE_COLOR);
        // The sheet working images are cellWidth wide and height - cellSize tall, for example 810
        // by 540 for 1280x720. This is the size the warp produces before the resize.
        this.outputMat = new Mat(height - this.cellSize, this.cellWidth, MatType.TYPE_COLOR);
        this.grayMat = new Mat(height - this.cellSize, this.cellWidth, MatType.TYPE_GRAY);
        this.binaryMat = new Mat(height - this.cellSize, this.cellWidth, MatType.TYPE_GRAY);
        this.blurredMat = new Mat(height - this.cellSize, this.cellWidth, MatType.TYPE_GRAY);
        this.detectedBoxes = new ArrayList<>();
        this.cornerPoints = new ArrayList<>();
        // Clears the static correct-answer count, so nothing left from an earlier session is added
        // to the first graded sheet.
        AnswerScanActivity.pendingScore = 0;
    }

    /**
     * close activity
     */
    @Override
    public void finish() {
        // Any close that goes through finish reports RESULT_OK to the caller, including back and a
        // missing Mode extra.
        setResult(Activity.RESULT_OK);
        super.finish();
    }

    /**
     * back
     */
    @Override
    public void onBackPressed() {
        // Goes through the overridden finish, so back also returns RESULT_OK.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_cam);
        getWindow().setFlags(1024, 1024);
        getWindow().addFlags(128);
        cameraView = findViewById(R.id.javaCameraView);
        cameraView.setVisibility(View.VISIBLE);
        cameraView.setCvCameraViewListener(this);
        // Caps the preview at 1920x1080. The crop and cell sizes are derived from the size
        // actually chosen, which is passed to onCameraViewStarted.
        cameraView.setMaxFrameSize(1920, 1080);
        cameraView.setVisibility(View.VISIBLE);
        cameraView.setCvCameraViewListener(this);
        statusText = findViewById(R.id.tv_status);
        titleText = findViewById(R.id.toolbar_title);
        logoText = findViewById(R.id.toolbar_logo);
        findViewById(R.id.pb_progress);
        imageView = findViewById(R.id.toolbar_title_image);

        imageStore = new ImageStore();
        bubbleReader = new AnswerSheetScanner();
        settings = new QuizPrefs(this);
        this.questionCount = settings.getSocau();
        this.classId = settings.getId();
        this.maxScore = settings.getMaxScore();
        this.sheetRows = settings.getHeso();
        try {
            this.database = LopActivity.childDatabase; // file DB
            if (this.database == null) this.database = new ScoreStore(this);
        } catch (Exception e) {
            this.database = new ScoreStore(this); // tạo DB nếu chưa có khi có lỗi xảy ra
        }
        getSharedPreferences("SETTING_TOCDO", 0).edit();// mở file Setting
        this.studentKey = new String();

        // If the contest list cannot be loaded, a toast is shown and answerRecords keeps its empty
        // initial list, so every mode-2 scan then reports a missing exam code.
        try {
            this.answerRecords = LopActivity.detailDatabase.getContestsByClass(this.classId);
        } catch (Exception e) {
            Toast.makeText(this, R.string.errorFileContest, Toast.LENGTH_LONG).show();
        }
        this.vibrationSetting = new RungSettings(this);
        this.soundSetting = new SoundSetting(this);
        this.soundPlayer = MediaPlayer.create(this, R.raw.start);
        Intent intent = getIntent();
        this.mode = 2; // mặc định: chấm bài
        // The fallback of 1 in getIntExtra only applies to an extra that exists with another type.
        // Without the extra the screen closes, although onCreate still runs to its end.
        if (intent.hasExtra("Mode")) {
            this.mode = intent.getIntExtra("Mode", 1);
        } else {
            Toast.makeText(this, "Lỗi Chế Độ Camera", Toast.LENGTH_SHORT).show();
            onBackPressed();
        }
        //neu mode = 1 thuc hien tao bai thi
        if (this.mode == 1) {
            ((LinearLayout) findViewById(R.id.sbdLayout)).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.cameraView != null) {
            cameraView.disableView();
        }
        if (this.soundPlayer != null) {
            this.soundPlayer.release();
            this.soundPlayer = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops frames while paused. onResume enables the view again through permissionCallback.
        if (this.cameraView != null) {
            cameraView.disableView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Allows a new mode-1 review screen to open after returning from the previous one.
        this.reviewOpened = false;
        // initDebug loads the OpenCV library bundled with the app. If that fails, initAsync
        // requests it and calls permissionCallback when done.
        if (OpenCVLoader.initDebug()) {
            Log.i("MainActivity", "Load");
            this.permissionCallback.onManagerConnected(0);
            return;
        }
        Log.i("MainActivity", "not load");
        OpenCVLoader.initAsync("3.4.9", this, this.permissionCallback);
    }


    /**
     * Per frame, the centre is cropped and the four corner cells are thresholded, and at most one
     * square marker is kept per cell. When every cell has one, brightness is checked and the sheet
     * is straightened and read. The frame is returned with marker outlines drawn on it. A
     * successful read ends the contour loop early; a failed read drops this frame's remaining
     * contours so the next frame tries again.
     */
    @Override
    public Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame) {
        this.frameMat = inputFrame.rgba(); //luu du lieu anh camera
        // The new hierarchy matrix for this frame is released at the end of the frame.
        this.emptyMat = new Mat();
        // vùng giữa khung hình có chiều cao cropHeight, bắt đầu từ cropOffset
        this.cropMat = this.frameMat.submat(this.cropOffset, this.cropOffset + this.cropHeight, 0, this.frameWidth);
        // Recomputed from cropHeight with the same formulas as in onCameraViewStarted, so the
        // values do not change between frames.
        this.cellSize = this.cropHeight / 4;
        this.cellWidth = (this.cropHeight * 9) / 8;
        float ratio = this.frameWidth / 1280;
        this.cellMats = new Mat[4];
        // Each cell is made grey, blurred and adaptively thresholded in place with block size 31,
        // giving a binary image for contour search.
        for (int cell = 0; cell < 4; ++cell) {
            this.cellMats[cell] = this.cropMat.submat(this.cellRects[cell]);
            // chuyển về ảnh xám
            Imgproc.cvtColor(this.cellMats[cell], this.cellMats[cell], 6);
            Imgproc.GaussianBlur(this.cellMats[cell], this.cellMats[cell], new Size(3.0d, 3.0d), 2.0d); // lọc nhiễu
            Imgproc.adaptiveThreshold(this.cellMats[cell], this.cellMats[cell], 255.0d, 0, 0, 31, ((float) 5) * ratio);
        }

        // countColor marks the cells that have already given a marker this frame, so objectCount
        // counts cells rather than contours. It can only reach 4 once every cell has one, which,
        // because cells are scanned in order, happens while cell 3 is examined.
        int countColor[] = new int[4];
        objectCount = 0;
        for (int cell = 0; cell < 4; ++cell) {
            ArrayList listLop = new ArrayList<>();
            Imgproc.findContours(this.cellMats[cell], listLop, this.emptyMat, 3, 2, new PointD(0.0d, 0.0d));
            Outlined.logListSize(listLop, new StringBuilder(), " numberObject", "contours");
            int a = 0;
            // a is never incremented. Every path either removes the contour at index 0 or ends the
            // loop, so the list shrinks until it is empty or a sheet has been read.
            while (a < listLop.size()) {
                RectI rectCount = new RectI(Imgproc.boundingRect((Mat) listLop.get(a)));
                int countPixel = (int) Imgproc.contourArea((Mat) listLop.get(a));
                // d is the contour's area minus the nonzero pixels inside its bounding box in the
                // thresholded cell. It and the area feed the fill test below.
                float ratio2 = ((float) rectCount.width) / rectCount.height;
                double d = countPixel - Core.countNonZero(this.cellMats[cell].submat(rectCount));
                // The width/height ratio must lie strictly between 0.85 and 1.15: a 40x44 box
                // gives 0.91 and passes, and a 40x50 box gives 0.8 and fails.
                double countPixel1 = countPixel;

                // a nearly square, well filled contour is a corner marker
                if (Outlined.fillRatio(d, countPixel1, d, countPixel1, d, countPixel1) > this.imageStore.markerFillThreshold(ratio)
                        && ratio2 > 0.85f
                        && ratio2 < 1.15f) {
                    // Moves the box from cell coordinates to crop coordinates. For example, a box
                    // at (12, 15) in the top-right cell of the 1280x720 case becomes (822, 15).
                    rectCount = new RectI(this.cellRects[cell].x + rectCount.x, this.cellRects[cell].y + rectCount.y, rectCount.width, rectCount.height);
                    // Only the first accepted contour of a cell is drawn and recorded. Later ones
                    // in the same cell are ignored for this frame.
                    if (countColor[cell] == 0) {
                        this.objectCount++;
                        Mat mat = this.cropMat;
                        int i = rectCount.x;
                        int i2 = rectCount.y;
                        int i3 = rectCount.x + rectCount.width;
                        int i4 = rectCount.y + rectCount.height;

                        // Drawn on cropMat, which shares data with frameMat, so the outline shows
                        // in the returned preview.
                        Imgproc.rectangle(mat, new PointD(i, i2), new PointD((double) i3, (double) i4), this.greenColor, 2);
                        this.detectedBoxes.add(this.imageStore.rectCenter(rectCount));
                        if (Math.min(rectCount.width, rectCount.height) < AnswerScanActivity.minObjectSize) {
                            AnswerScanActivity.minObjectSize = Math.min(rectCount.width, rectCount.height) / 2;
                        }
                        countColor[cell] = 1;
                    }
                }
                Outlined.logCount(new StringBuilder("count: "), this.objectCount, "count");

                //count black
                if (this.objectCount == 4) {
                    // With all four markers found, the whole frame is converted to a bitmap to
                    // check its brightness before any reading. A frame judged too dark only
                    // removes the current contour, so the check repeats for the remaining contours
                    // of cell 3.
                    Bitmap bitmap;
                    Mat mat = new Mat();

                    Mat matRgb = Outlined.convertColor(this.frameMat, mat, 6);
                    mat.convertTo(matRgb, MatType.TYPE_GRAY);
                    Mat matRgbGLay = Outlined.applyConversion(mat, matRgb, 0);
                    matRgb.convertTo(matRgbGLay, MatType.TYPE_GRAY);
                    int w = matRgbGLay.cols();
                    int h = matRgbGLay.rows();
                    bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);// build open cv to bitmap
                    Utils.matToBitmap(matRgbGLay, bitmap);

                    // read px ảnh
                    int sWidth = bitmap.getHeight();
                    // sHeight ends up as the total pixel count, width times height, which is the
                    // array length getPixels needs for a full read with a stride equal to the
                    // width.
                    int sHeight = bitmap.getWidth() * sWidth;
                    int[] pixArr = new int[sHeight];
                    int modX = bitmap.getWidth();
                    int xcord = 0;
                    int ycord = 0;
                    bitmap.getPixels(pixArr, 0, modX, xcord, ycord, bitmap.getWidth(), bitmap.getHeight());
                    //lay gtri max
                    int max = -16777216;
                    // Keeps the largest packed pixel value, compared as a signed int.
                    for (int x = 0; x < sHeight; x++)
                        if (pixArr[x] > max)
                            max = pixArr[x];

                    // The temporaries are released on every check, because the check can run once
                    // per remaining contour.
                    mat.release();
                    matRgb.release();
                    matRgbGLay.release();
                    // the frame is too dark when even its brightest pixel is below this value
                    boolean inter = max <= -6118750;
                    if (!inter) {
                        // objWidth and height start as the sheet width and the cell size; height
                        // is later reused as the sheet height.
                        int objWidth = this.cellWidth;
                        int height = this.cellSize;
                        boolean sheetDone = false;

                        // A box is added exactly when a cell is counted, so this holds when
                        // objectCount is 4 and guards the indexed reads below.
                        if (this.detectedBoxes.size() == 4) { // contour = rect black
                            // break scan leaves this block with sheetDone still false, so the
                            // contour list is cleared and the next frame tries again.
                            scan:
                            {
                                // Sources and destinations are paired by index, so sortCorners
                                // must return the centres as top-left, top-right, bottom-left,
                                // bottom-right, matching the destination points built below.
                                this.detectedBoxes = this.imageStore.sortCorners(this.detectedBoxes, this.frameWidth, this.cropHeight);
                                this.answerCorners = new PointD[]{this.detectedBoxes.get(0), this.detectedBoxes.get(1), this.detectedBoxes.get(2), this.detectedBoxes.get(3)};
                                PointMat doubleMat;
                                PointMat doubleMat2;
                                long perspectiveTransform;
                                double srcLineWidth = 1.0d;
                                doubleMat = new PointMat(this.answerCorners);
                                // With the 1280x720 numbers the destinations are (0,0), (809,0),
                                // (0,539) and (809,539), so the markers map onto the corners of an
                                // 810 by 540 image.
                                Outlined.addPoint(0.0d, 0.0d, this.cornerPoints);
                                this.cornerPoints.add(new PointD((double) (objWidth - 1), 0.0d));
                                this.cornerPoints.add(new PointD(0.0d, (double) ((this.cropHeight - srcLineWidth) - ((double) height))));
                                this.cornerPoints.add(new PointD((double) (objWidth - 1), (double) ((this.cropHeight - srcLineWidth) - ((double) height))));


                                this.frameCorners = new PointD[]{this.cornerPoints.get(0), this.cornerPoints.get(1), this.cornerPoints.get(2), this.cornerPoints.get(3)};
                                doubleMat2 = new PointMat(this.frameCorners);
                                // height becomes cropHeight - cellSize, the output height of the
                                // warp, for example 540.
                                height = this.cropHeight - height;

                                Mat result; // ma trận kết quả
                                Mat transformMat = Imgproc.getPerspectiveTransform(doubleMat, doubleMat2);// ma trận biến đổi phối cảnh
                                result = new Mat(this.cropHeight - this.cellSize, this.cellWidth, MatType.TYPE_COLOR);
                                Imgproc.warpPerspective(this.cropMat, result, transformMat, new Size(this.cellWidth, (double) height));
                                // Resizing to a fixed 1054 by 705 makes the code, answer and name
                                // regions below the same size at every camera resolution.
                                Imgproc.resize(result, result, new Size(1054.552d, 705.89d));
                                Core.normalize(result, result, 0.0d, 255.0d, 32);
                                Imgproc.cvtColor(result, this.grayMat, 6);
                                // outputMat is a separate colour copy, so marks and the score
                                // drawn on it leave result and binaryMat untouched.
                                this.outputMat = result.clone();
                                Imgproc.GaussianBlur(this.grayMat, this.blurredMat, new Size(9.0d, 9.0d), 10.0d);
                                // binaryMat is the image readCode, the student-code grid and
                                // extractAnswers read from.
                                Imgproc.adaptiveThreshold(this.blurredMat, this.binaryMat, 255.0d, 0, 0, this.imageStore.blockSize(ratio), this.imageStore.thresholdConstant(ratio));
                                this.roiMats = new Mat[6];
                                if (this.mode == 1) {
                                    //get ma đề treen phiếu
                                    this.codeError = "";
                                    this.examCode = readCode(this.binaryMat);
                                    Log.e("Loi_MaDe", this.examCode);
                                    if (this.retryFlag == 1) {
                                        this.retryFlag = 0;
                                        break scan;
                                    }
                                    Outlined.saveInFolder(new StringBuilder("MaDe"), this.examCode, this.imageStore, "cloneOG", result);
                                    // In mode 1 the answers read become the new key in studentKey,
                                    // and questions without a readable answer are listed in
                                    // answerError.
                                    extractAnswers(this.binaryMat, this.roiMats);
                                }
                                if (this.mode == 2) {
                                    // Student-code slots start as '-', the value a slot keeps if
                                    // markCells writes nothing to it.
                                    this.sbdCode = "";

                                    char[] studentCode = new char[4];
                                    for (byte m = (byte) 0; m < (byte) 4; m = (byte) (m + 1)) {
                                        studentCode[m] = '-';
                                    }

                                    // The student-code grid is the top half of the sixth column.
                                    // On the 1054 by 705 image that is columns 875 to 1050 (5 ×
                                    // 175 and 6 × 175) and rows 0 to 352.
                                    double halfHeight = this.binaryMat.rows() / 2;
                                    double columnWidth = this.binaryMat.cols() / 6;
                                    PointD firstPoint = new PointD(5.0d * columnWidth, 0.0d);
                                    PointD secondPoint = new PointD(columnWidth * 6.0d, halfHeight);
                                    RectI rect13 = new RectI(firstPoint, secondPoint);
                                    Mat mat2 = this.binaryMat.submat(rect13);
                                    // Bubble size scales with the region width. For 175 columns it
                                    // is 175 × 14 / 87.879…, about 27.9 pixels.
                                    double cellHeight = ((double) (mat2.cols() * 14)) / 87.87933333333332d;
                                    double matCols = mat2.cols();
                                    double xx = Outlined.gridOffset(cellHeight, 4.0d, matCols, matCols, matCols, matCols, 2.0d);
                                    double matRows = mat2.rows();
                                    double yy = Outlined.gridOffset(cellHeight, 10.0d, matRows, matRows, matRows, matRows, 2.0d);

                                    // m is the digit row from 0 to 9; only m changes between
                                    // calls. The point holds the row offset first and the column
                                    // offset second, the same order readCode and extractAnswers
                                    // use.
                                    for (byte m = (byte) 0; m < (byte) 10; m = (byte) (m + 1)) {
                                        double rowStart = rect13.y;
                                        double rowY = Outlined.addOffset(rowStart, rowStart, rowStart, rowStart, yy);
                                        double colStart = rect13.x;
                                        double colX = Outlined.addOffset(colStart, colStart, colStart, colStart, xx);
                                        this.bubbleReader.markCells(new PointD(rowY, colX), 4, cellHeight, this.binaryMat, studentCode, m, this.outputMat);
                                    }

                                    // All four slots must be filled. Otherwise the student-code
                                    // error screen opens and the sheet is dropped for this frame.
                                    if (this.imageStore.isCodeFilled(studentCode, (byte) 4)) {
                                        this.sbdCode += studentCode[0];
                                        this.sbdCode += studentCode[1];
                                        this.sbdCode += studentCode[2];
                                        this.sbdCode += studentCode[3];
                                    } else {
                                        this.retryFlag = 1;
                                        startActivity(new Intent(this, activity_loi_SBD.class));
                                    }

                                    if (this.retryFlag == 1) {
                                        this.retryFlag = 0;
                                        break scan;
                                    }

                                    // In mode 2, readCode itself opens the exam-code error screen,
                                    // sets retryFlag and returns an empty string when the code is
                                    // incomplete.
                                    this.examCode = readCode(this.binaryMat);
                                    if (this.retryFlag == 1) {
                                        this.retryFlag = 0;
                                        break scan;
                                    }
                                    this.imageStore.saveImage("HS" + ((this.sbdCode)), "cloneOG", this.outputMat);
                                    this.imageStore.saveImage("HS" + "loi", "cloneOG", this.outputMat);
                                    // vùng ghi tên học sinh
                                    double halfRows = this.outputMat.rows() / 2;
                                    double sixthCols = this.outputMat.cols() / 6;
                                    // On the 1054 by 705 image, halfRows is 352 and sixthCols is
                                    // 175, so the name crop spans about (76.1, 8.8) to (350, 58.3)
                                    // near the top left.
                                    PointD point14 = new PointD(sixthCols / 2.3d, halfRows / 40.0d);
                                    PointD point15 = new PointD(2.0d * sixthCols, sixthCols / 3.0d);
                                    RectI rect14 = new RectI(point14, point15);
                                    Mat mat4 = this.outputMat.submat(rect14);
                                    Outlined.saveNamedCrop(new StringBuilder("Name HS"), this.sbdCode, this.imageStore, "HS" + this.sbdCode, mat4);
                                    //check code exists
                                    boolean codeFound = false;
                                    // Every contest of the class is checked. If several share the
                                    // exam code, the key of the last one wins.
                                    for (int i4 = 0; i4 < this.answerRecords.size(); i4++) {
                                        if (this.answerRecords.get(i4).sheetCode.equals(this.examCode)) {
                                            this.studentKey = this.answerRecords.get(i4).answerKey;
                                            codeFound = true;
                                        }
                                    }
                                    // error phiếu chưa có mã đề
                                    if (!codeFound) {
                                        // Without a matching contest, the dialog is posted to the
                                        // UI thread and retryFlag sends control to the final else,
                                        // so nothing is graded or saved.
                                        runOnUiThread(new MissingCodeDialogTask(this));
                                        this.retryFlag = 1;
                                    } else {
                                        extractAnswers(this.binaryMat, this.roiMats);
                                    }
                                }

                                if (this.retryFlag != 1) {
                                    if (this.mode == 2) {
                                        // With maxScore 10 and 40 questions, each correct answer
                                        // is worth 0.25. rawScore and finalScore then turn the
                                        // correct count and this value into score.
                                        double v = this.maxScore / this.questionCount; //v : điểm mỗi câu
                                        double correctCount = AnswerScanActivity.pendingScore;
                                        double scaled = Outlined.rawScore(correctCount, v, correctCount, v, correctCount, v, 100.0d);
                                        this.score = Outlined.finalScore(scaled, scaled, scaled, 100.0d); // score
                                        Outlined.logWithTag(Outlined.joinValues(v, " :  ", this.score), "", "CauDung");
                                        double xReal = Outlined.textBaseline(this.outputMat, 13, 30);
                                        double scoreConstants = this.maxScore; // full điểm = max điểm
                                        // objWidth2 is the value the grade bands compare. When it
                                        // equals maxScore, maxScore itself is printed. A whole
                                        // value prints without decimals: 7.0 gives (10 × 7.0) % 10
                                        // = 0 and prints 7, while 7.5 gives 5 and prints 7.5.
                                        double objWidth2 = Outlined.displayScore(scoreConstants, scoreConstants, scoreConstants, this.score, scoreConstants, 10.0d);
                                        String text;
                                        if (objWidth2 != scoreConstants) {
                                            if ((10.0d * this.score) % 10.0d == 0.0d) {
                                                text = ((int) this.score) + "";
                                                Imgproc.putText(this.outputMat, text, new PointD(this.outputMat.cols() / 34, xReal), 0, 2.3d, this.redColor, 5);
                                            } else {
                                                text = this.score + "";
                                                Imgproc.putText(this.outputMat, text, new PointD(this.outputMat.cols() / 34, xReal), 0, 2.3d, this.redColor, 5);
                                            }
                                        } else if ((10.0d * this.score) % 10.0d == 0.0d) {
                                            text = ((int) this.maxScore) + "";
                                            Imgproc.putText(this.outputMat, text, new PointD(this.outputMat.cols() / 34, xReal), 0, 2.3d, this.redColor, 5);
                                        } else {
                                            text = this.maxScore + "";
                                            Imgproc.putText(this.outputMat, text, new PointD(this.outputMat.cols() / 34, xReal), 0, 2.3d, this.redColor, 5);
                                        }

                                        // Each test draws its label at the same spot. gudjob needs
                                        // objWidth2 to equal maxScore; the other bands are bounded
                                        // by Outlined.scoreLevel values built from maxScore with
                                        // the fractions 0.8, 0.65, 0.5 and 0.3.
                                        if (objWidth2 == this.maxScore) {
                                            text = getResources().getString(R.string.gudjob);
                                            Imgproc.putText(this.outputMat, text, new PointD(this.outputMat.cols() / 5, xReal), 7, 2.5d, this.redColor, 4);
                                        }
                                        if (objWidth2 >= Outlined.scoreLevel(scoreConstants, scoreConstants, scoreConstants, scoreConstants, 0.8d) && objWidth2 < scoreConstants) {
                                            text = getResources().getString(R.string.verygood);
                                            Imgproc.putText(this.outputMat, text, new PointD(this.outputMat.cols() / 5, xReal), 7, 2.5d, this.redColor, 4);
                                        }
                                        if (objWidth2 < Outlined.scoreLevel(scoreConstants, scoreConstants, scoreConstants, 0.8d, scoreConstants) && objWidth2 >= Outlined.scoreLevel(scoreConstants, scoreConstants, scoreConstants, scoreConstants, 0.65d)) {
                                            text = getResources().getString(R.string.good);
                                            Imgproc.putText(this.outputMat, text, new PointD(this.outputMat.cols() / 5, xReal), 7, 2.5d, this.redColor, 4);
                                        }
                                        if (objWidth2 < Outlined.scoreLevel(scoreConstants, scoreConstants, scoreConstants, 0.65d, scoreConstants) && objWidth2 >= Outlined.scoreLevel(scoreConstants, scoreConstants, scoreConstants, scoreConstants, 0.5d)) {
                                            text = getResources().getString(R.string.readmorebook);
                                            Imgproc.putText(this.outputMat, text, new PointD(this.outputMat.cols() / 5, xReal), 7, 2.5d, this.redColor, 4);
                                        }
                                        if (objWidth2 < Outlined.scoreLevel(scoreConstants, scoreConstants, scoreConstants, 0.5d, scoreConstants) && objWidth2 >= Outlined.scoreLevel(scoreConstants, scoreConstants, scoreConstants, scoreConstants, 0.3d)) {
                                            text = getResources().getString(R.string.Notgood);
                                            Imgproc.putText(this.outputMat, text, new PointD(this.outputMat.cols() / 5, xReal), 7, 2.5d, this.redColor, 4);
                                        }
                                        if (objWidth2 < Outlined.scoreLevel(scoreConstants, scoreConstants, scoreConstants, scoreConstants, 0.3d)) {
                                            text = getResources().getString(R.string.tryharder);
                                            Imgproc.putText(this.outputMat, text, new PointD(this.outputMat.cols() / 5, xReal), 7, 2.5d, this.redColor, 4);
                                        }
                                        // Cleared right after use, so the next sheet counts from
                                        // zero.
                                        AnswerScanActivity.pendingScore = 0;
                                        StringBuilder stringBuilder = new StringBuilder();
                                        // For classId 3 and student code 0123 the name image path
                                        // ends in /.hinhcuatao/contest3/HS0123/Name HS0123.jpeg,
                                        // matching the folder and name given to saveNamedCrop
                                        // above.
                                        Outlined.appendBasePath(stringBuilder, "/.hinhcuatao/contest");
                                        String nameImageFile = stringBuilder.append(this.classId).append("/HS").append(this.sbdCode)
                                                .append("/Name HS").append(this.sbdCode).append(".jpeg").toString();

                                        StringBuilder stringBuilder1 = new StringBuilder();
                                        Outlined.appendBasePath(stringBuilder1, "/.hinhcuatao/contest");
                                        // This is the same folder and name, HS plus sbdCode and
                                        // clone--, that imageStore.saveImage receives once the
                                        // sheet is done.
                                        String studentOverlayFile = stringBuilder1.append(this.classId).append("/HS").append(this.sbdCode)
                                                .append("/clone--.jpeg").toString();

                                        String idStr = this.sbdCode;

                                        // Finding a record with the same student code means
                                        // replaceRecord on its id, so rescanning a student
                                        // overwrites the earlier grade. Otherwise a new record
                                        // gets getMaxId() + 1.
                                        ArrayList<ResultRecord> arrayList = this.database.getRecordsByBkt(this.classId);
                                        boolean isNewRecord = true;
                                        int i = 0;
                                        while (true) {
                                            if (i >= arrayList.size()) {
                                                arrayList.clear();
                                                break;
                                            }
                                            if (arrayList.get(i).studentCode.equals(idStr)) {
                                                this.recordId = arrayList.get(i).id;
                                                isNewRecord = false;
                                                break;
                                            }
                                            i++;
                                        }
                                        if (isNewRecord) {
                                            this.database.insertRecord(this.database.getMaxId() + 1, this.score + "", this.sbdCode, this.examCode + "", this.answerString, studentOverlayFile, nameImageFile, this.classId, this.settings.getCid(), this.sheetRows);
                                        } else {
                                            this.database.replaceRecord(this.recordId, this.score + "", this.sbdCode, this.examCode + "", this.answerString, studentOverlayFile, nameImageFile, this.classId, this.settings.getCid(), this.sheetRows);
                                        }
                                        // Vibrates for 500 ms when the vibration setting is on.
                                        if (this.vibrationSetting.isRungEnabled()) {
                                            ((Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500L);
                                        }
                                        if (this.soundSetting.isSoundEnabled()) {
                                            this.soundPlayer.start();
                                        }
                                        // The result display runs on the UI thread and receives
                                        // the name image path.
                                        runOnUiThread(new ScanResultTask(this, nameImageFile));
                                    }
                                    // reviewOpened lets only one review screen start until
                                    // onResume clears it.
                                    if (this.mode == 1 && !this.reviewOpened) {
                                        this.reviewOpened = true;
                                        Intent reviewIntent = new Intent(this, ReviewMade.class);
                                        StringBuilder pathBuilder = Outlined.putExtraAndStartPath(reviewIntent, "made", this.examCode);
                                        Outlined.appendBasePath(pathBuilder, "/.hinhcuatao/contest");
                                        // Points the review screen at the image saved below,
                                        // before it starts, under MaDe plus examCode with the name
                                        // examCode plus --.
                                        Outlined.putPathExtra(pathBuilder.append(this.classId).append("/MaDe").append(this.examCode).append("/"),
                                                this.examCode, "--.jpeg", reviewIntent, "path");
                                        // The key just read in extractAnswers is passed on, and
                                        // the errors are sent under loi only when they are
                                        // non-empty.
                                        reviewIntent.putExtra("key", this.studentKey);
                                        if (this.answerError.length() != 0) {
                                            reviewIntent.putExtra("loi", this.answerError);
                                        }
                                        // Both errors share the loi key, so when both are present
                                        // they are joined, answer errors first.
                                        if (this.codeError.length() != 0) {
                                            reviewIntent.putExtra("loi", this.answerError + this.codeError);
                                        }
                                        this.imageStore.saveImage("MaDe" + this.examCode, this.examCode + "--", this.outputMat);
                                        startActivity(reviewIntent);
                                    }
                                    // Reached only when reading ended without a retry, so the
                                    // contour loop can stop after the image is saved.
                                    sheetDone = true;
                                } else {
                                    // Clears the flag set by a missing exam code so the next frame
                                    // starts fresh.
                                    this.retryFlag = 0;
                                }
                            }
                        }

                        // A failed attempt clears the contours and leaves this cell's loop, so no
                        // other contour of this frame is tried.
                        if (!sheetDone) {
                            listLop.clear();
                            break;
                        }
                        // The marked student image is saved under the folder and name the record's
                        // overlay path points to.
                        if (this.mode == 2) { // save file read answer sheet
                            this.imageStore.saveImage("HS" + this.sbdCode, "clone--", this.outputMat);
                        }
                        // Setting a to the list size ends the while loop after a successful read.
                        a = listLop.size();
                    } else {
                        // A dark frame drops only this contour; the loop goes on with the next
                        // one.
                        listLop.remove(a);
                    }

                } else {

                    listLop.remove(a);
                }

            }
            listLop.clear();
        }
        // Per-frame collections are emptied and the cell images and hierarchy are released, so the
        // next frame starts with no boxes or destination points.
        this.detectedBoxes.clear();
        this.cornerPoints.clear();
        for (int i = 0; i < 4; i++) {
            countColor[i] = 0;
            this.cellMats[i].release();
        }
        this.emptyMat.release();
        // Return the processed frame to be displayed as a part of the camera preview
        return this.frameMat;
    }

    /**
     * @param binaryInput
     * @param roiMarks    return anwser of student
     */
    public void extractAnswers(Mat binaryInput, Mat[] roiMarks) {
        // Builds answerString one character per question from the bottom half of binaryInput, ten
        // questions per column group. In mode 1 it also becomes the key; in mode 2 each answer is
        // marked against studentKey and added to pendingScore.
        this.answerError = "";
        // rectWidth is half the row count (352 on a 705-row image) and is the top edge of every
        // answer group. rectHeight is the column count passed to Outlined.columnWidth.
        double rectHeight = (double) binaryInput.cols();
        double rectWidth = (double) (binaryInput.rows() / 2);

        RectI[] rects = new RectI[6];
        // Rounds questionCount / 10 up: 25 gives 3 groups, 40 gives 4 and 41 gives 5. rects and
        // roiMarks hold six, so at most 60 questions fit.
        int numGroups = this.questionCount % 10 != 0 ? (this.questionCount / 10) + 1 : this.questionCount / 10;
        this.answerString = "";

        for (int p = 0; p < numGroups; p++) {
            double group = p;
            double rectWidth2 = Outlined.columnWidth(rectHeight, rectHeight, 6.0d, group);
            PointD firstPoint = new PointD(group * rectWidth2, rectWidth);
            PointD secondPoint = new PointD(((double) (p + 1)) * rectWidth2, (double) binaryInput.rows());
            rects[p] = new RectI(firstPoint, secondPoint);
            roiMarks[p] = new Mat(rects[p].width, rects[p].height, MatType.TYPE_COLOR);
            roiMarks[p] = binaryInput.submat(rects[p]);
            // Bubble size scales with the group's width, using the same formula as the code grids.
            double cellHeight = ((double) (roiMarks[p].cols() * 14)) / 87.87933333333332d;
            double roiCols = roiMarks[p].cols();
            double xx = Outlined.cellOffset(cellHeight, 4.0d, roiCols, roiCols, 2.0d);
            double roiRows = roiMarks[p].rows();
            double yy = Outlined.cellOffset(cellHeight, 10.0d, roiRows, roiRows, 2.0d);
            if (this.mode == 1) { // creat demo template
                for (int j = 0; j < 10; j++) {
                    if ((p * 10) + j < this.questionCount) {
                        // Each call appends the answer for question p × 10 + j. The checks below
                        // index answerString by question number, so each call must add exactly one
                        // character.
                        this.answerString += this.bubbleReader.readAnswers(new PointD(rects[p].y + yy, rects[p].x + xx), 4, cellHeight, binaryInput, j, this.outputMat);
                    }
                }
                // collect the questions whose answer could not be read
                for (int j = 0; j < 10; j++) {
                    // Any character other than A to E is listed 1-based; for example, index 12
                    // adds "13, ".
                    if ((p * 10) + j < this.questionCount && (this.answerString.charAt((p * 10) + j) != 'A' && this.answerString.charAt((p * 10) + j) != 'B' && this.answerString.charAt((p * 10) + j) != 'C' && this.answerString.charAt((p * 10) + j) != 'D' && this.answerString.charAt((p * 10) + j) != 'E')) {
                        this.answerError += ((p * 10) + j) + 1 + ", ";
                    }
                }
                // Updated after each group, so after the last group studentKey holds the whole new
                // key.
                this.studentKey = this.answerString;
            }
            if (this.mode == 2) { // scan
                for (int j = 0; j < 10; j++) {
                    if ((p * 10) + j < this.questionCount) { // number question
                        // The answer is read first so answerString has a character at charPos;
                        // then drawAnswerMarks compares it with the key's character and its result
                        // is added to pendingScore. studentKey must be at least questionCount
                        // characters long.
                        int charPos = (p * 10) + j;
                        // read the marked answer of this question
                        this.answerString += this.bubbleReader.readAnswers(new PointD(rects[p].y + yy, rects[p].x + xx), 4, cellHeight, binaryInput, j, this.outputMat);
                        // mark answer to correct answer
                        AnswerScanActivity.pendingScore += this.bubbleReader.drawAnswerMarks(new PointD(rects[p].y + yy, rects[p].x + xx), 4, cellHeight, j, this.outputMat, this.studentKey.charAt(charPos), this.answerString.charAt(charPos));
                    }
                }
            }
        }
    }

    /**
     * @param binaryInput
     * @return get code exam
     */
    public String readCode(Mat binaryInput) {

        // The exam code has three digit columns, and each slot starts as '-' until markCells
        // writes it.
        char[] roiMaCode = new char[3];
        for (byte m = (byte) 0; m < (byte) 3; m = (byte) (m + 1)) {
            roiMaCode[m] = '-';
        }
        RectI rect11 = null;
        // The exam-code grid is the top half of the fifth column. On the 1054 by 705 image that is
        // columns 700 to 875 and rows 0 to 352.
        double cellHeight2 = (double) (binaryInput.rows() / 2);
        double xx2 = (double) (binaryInput.cols() / 6);

        PointD firstPoint2 = new PointD(xx2 * 4.0d, 0.0d);
        PointD secondPoint2 = new PointD(xx2 * 5.0d, cellHeight2);
        rect11 = new RectI(firstPoint2, secondPoint2);
        Mat mat3 = this.binaryMat.submat(rect11);
        double cellHeight2c = ((double) (mat3.cols() * 14)) / 87.87933333333332d;
        double matCols = mat3.cols();
        double xx2c = Outlined.cellOffset(cellHeight2c, 4.0d, matCols, matCols, 2.0d);
        double matRows = mat3.rows();
        double yy2c = Outlined.cellOffset(cellHeight2c, 10.0d, matRows, matRows, 2.0d);
        for (byte m = (byte) 0; m < (byte) 10; m = (byte) (m + 1)) {

            this.bubbleReader.markCells(new PointD(rect11.y + yy2c, rect11.x + xx2c), 3, cellHeight2c, binaryInput, roiMaCode, m, this.outputMat);
        }

        // An incomplete code is handled by mode. Mode 1 records the error in codeError and still
        // returns the code, with '-' in any empty slot, such as "4-7". Mode 2 sets retryFlag,
        // opens the exam-code error screen and returns an empty string.
        if (!this.imageStore.isCodeFilled(roiMaCode, (byte) 3)) {
            if (this.mode != 2) {
                this.codeError += "Mã Đề";
            } else {
                this.retryFlag = 1;
                startActivity(new Intent(this, activity_loi_nhap_made.class));
                return "";
            }
        }
        // The three slots are joined in column order.
        String code = "";
        code += roiMaCode[0];
        code += roiMaCode[1];
        code += roiMaCode[2];
        return code;
    }

    /**
     * Builds the missing-exam-code dialog on the given activity, naming its examCode. The dialog
     * can be cancelled, and its OK button is handled by ErrorDialogListener. It shows a dialog, so
     * it must be called on the UI thread.
     */
    public static void showErrorDialog(final AnswerScanActivity mcq4) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mcq4);
        String title = mcq4.getResources().getString(R.string.cancbaocao);
        builder.setTitle(title);
        builder.setIcon(R.drawable.subjectfalse);
        String message = mcq4.getResources().getString(R.string.mamade) + mcq4.examCode + mcq4.getResources().getString(R.string.khongcodata);
        builder.setMessage(message);
        builder.setCancelable(true);
        ErrorDialogListener listener = new ErrorDialogListener(mcq4);
        builder.setNegativeButton("OK", listener);
        builder.create();
        builder.show();
    }

}
