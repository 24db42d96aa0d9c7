/*
 * Grades bubble answer sheets live from the camera. Each preview frame is searched for four square
 * corner markers, and once all four are found on a bright enough frame the sheet is warped flat,
 * thresholded and read region by region. onCameraViewStarted fixes the frame geometry and buffers
 * that onCameraFrame reuses, while the lifecycle methods enable and disable the camera around it.
 * In mode 1 the read answers and exam code become an answer key shown on a review screen; in mode
 * 2 the student number and exam code are read, the key is looked up, and the sheet is scored,
 * annotated, saved as images and written to the score store. A failed read sets retryFlag, the
 * frame is abandoned and scanning goes on with later frames.
 */
package ml.vnedu.exscanner.SMajor.Cam;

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
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import unnamed.Ehz60Runnable;
import unnamed.ImageLoadTask;
import unnamed.DialogOkListener;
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

/**
 * Receives preview frames on the camera worker thread through CameraViewListener, which is why UI
 * work is posted with runOnUiThread; the public fields are working state shared by onCameraFrame,
 * fillAnswerCells and readExamCode, so they hold values left from the last processed frame.
 */
public class EHZ60 extends BaseActivity implements CameraView.CameraViewListener {
    /**
     * Starts at 9 and is only ever lowered: a detected marker whose shorter side is below it sets
     * it to half that side, so a 6-pixel box makes it 3. Being static, the value outlives this
     * activity.
     */
    public static int minBoxSize = 9;
    /**
     * Running sum of the values drawAnswerMarks returns for one mode-2 sheet; static, and reset to
     * zero when the camera starts and again after each sheet is scored.
     */
    public static int totalScore;
    public AnswerSheetScanner answerDetector;
    public View previewView;
    public ImageView imageView;
    public String examCode;
    public double score;
    public RungSettings vibrationSetting;
    public Mat blurMat;
    public int markedCount;
    public TextView textTop;
    public TextView textMiddle;
    public TextView textTop11;
    public int frameWidth;
    public int frameHeight;
    /**
     * Marker centres after sortCorners, paired by index with cornerArray as the perspective source
     * points.
     */
    public PointD[] sortedCorners;
    public Mat[] cellMats;
    public Mat grayMat;
    public Mat thresholdMat;
    /**
     * Four square search regions in cropMat coordinates where the corner markers are looked for;
     * set once in onCameraViewStarted.
     */
    public RectI[] cellRects;
    public Mat cloneMat;
    public QuizPrefs settings;
    public ArrayList<PointD> detectedBoxes;
    /**
     * Row where the used band of the camera frame starts; cropMat spans rows offsetY to offsetY +
     * frameHeight.
     */
    public int offsetY = 0;
    /**
     * Width of the warped sheet and x of the right-hand search squares, nine eighths of
     * frameHeight.
     */
    public int cellStride;
    public Mat tempMat;
    public Mat[] answerMats;
    public Mat frameMat;
    public int examId;
    public int questionCount;
    /**
     * Side of each corner search square, a quarter of frameHeight.
     */
    public int cropSize;
    public int coefficient;
    public List<ContestItem> contestItems = new ArrayList<>();
    public ScoreStore dbHelper;
    /**
     * Set to 1 by a read step that failed so the rest of that frame's processing is skipped;
     * whichever check sees it resets it to 0.
     */
    public int retryFlag = 0;
    public ArrayList<PointD> cornerPoints;
    public PointD[] cornerArray;
    public float maxScore;
    public ImageStore imageStore;
    public ColorScalar greenColor = new ColorScalar(0.0d, 255.0d, 0.0d, 1.0d);
    public ColorScalar redColor = new ColorScalar(255.0d, 26.0d, 26.0d, 1.0d);
    public MediaPlayer beepPlayer;
    public SoundSetting soundSetting;
    public CameraView cameraView;

    public Mat cropMat;
    public String studentId;
    public float scaleRatio;
    /**
     * Stays -1 until a stored record with the same student number is found; then holds that
     * record's id for replaceRecord.
     */
    public int examRowId = -1;
    public String answerKey;
    public int scanMode;
    public String answers;
    /**
     * Set by readExamCode in mode 1 when the exam code can't be read, and appended to the review
     * screen's error text.
     */
    public String errorTextAlt = "";
    /**
     * Question list built by fillAnswerCells in mode 1 for answers that are not A to E.
     */
    public String errorTextValue = "";
    /**
     * Written on the camera thread and cleared in onResume on the UI thread; volatile makes the
     * reset visible across those threads.
     */
    private volatile boolean reviewOpened;
    public BaseLoaderCallback loadCallback = new BaseLoaderCallback(this) {
        @Override
        public void onManagerConnected(int status) {
            // Status 0 is the loader's success code; only then is the camera view enabled, other
            // statuses go to BaseLoaderCallback's own handling.
            if (status != 0) {
                super.onManagerConnected(status);
            } else {
                EHZ60.this.cameraView.enableView();
            }
        }
    };

    /**
     * Called with the preview width i and height i2 when the camera starts; derives the geometry
     * onCameraFrame relies on and allocates its starting buffers before any frame arrives.
     */
    @Override
    public void onCameraViewStarted(int i, int i2) {
        float f = i;
        float f2 = i2;
        RectPreview.aspectRatio = f / f2;
        this.previewView = new RectPreview(getApplicationContext(), null);
        this.previewView.findViewById(R.id.textCameraInfo);
        this.previewView.setVisibility(View.VISIBLE);
        this.frameWidth = i;
        scaleRatio = f2 / f;
        // frameWidth times height over width gives back the frame height up to float rounding, so
        // offsetY is normally 0 and the crop covers the whole frame; 1920 x 1080 gives scaleRatio
        // 0.5625 and frameHeight exactly 1080.
        this.frameHeight = (int) (((float) this.frameWidth) * scaleRatio);
        this.offsetY = (i2 - this.frameHeight) / 2;
        // For a 1080-row frame: cropSize 270 and cellStride 1215.
        this.cropSize = this.frameHeight / 4;
        this.cellStride = (this.frameHeight * 9) / 8;
        this.cellRects = new RectI[4];
        this.cellRects[0] = new RectI(0, 0, this.cropSize, this.cropSize);
        // Right-hand squares start at cellStride, capped so a square still fits inside the frame;
        // at 1920 wide the cap is 1920 - 270 = 1650, so 1215 is used and the squares sit at x 0
        // and 1215, y 0 and 810.
        this.cellRects[1] = new RectI(Math.min(this.cellStride, this.frameWidth - this.cropSize), 0, this.cropSize, this.cropSize);
        this.cellRects[2] = new RectI(0, this.frameHeight - this.cropSize, this.cropSize, this.cropSize);
        this.cellRects[3] = new RectI(Math.min(this.cellStride, this.frameWidth - this.cropSize), this.frameHeight - this.cropSize, this.cropSize, this.cropSize);
        this.frameMat = new Mat(i2, i, MatType.COLOR);
        // Starting buffers of rows i2 - cropSize by cellStride columns, 810 x 1215 at 1080p; the
        // warped sheet is later resized to a fixed size, so OpenCV reallocates these as outputs
        // need.
        this.cloneMat = new Mat(i2 - this.cropSize, this.cellStride, MatType.COLOR);
        this.grayMat = new Mat(i2 - this.cropSize, this.cellStride, MatType.GRAY);
        this.thresholdMat = new Mat(i2 - this.cropSize, this.cellStride, MatType.GRAY);
        this.blurMat = new Mat(i2 - this.cropSize, this.cellStride, MatType.GRAY);
        this.detectedBoxes = new ArrayList<>();
        this.cornerPoints = new ArrayList<>();
        totalScore = 0;
    }

    /**
     * Every exit, back press included, reports RESULT_OK to the caller.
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
     * Loads the question count, exam id, maximum score and coefficient from QuizPrefs, the exam's
     * contest items from the shared detail store and the scan mode from the Mode extra; the camera
     * itself is only enabled later from onResume.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_xu_ly_hieu_chinh);
        // 1024 and 128 are the window flags for full screen and for keeping the screen on during
        // scanning.
        getWindow().setFlags(1024, 1024);
        getWindow().addFlags(128);
        this.cameraView = findViewById(R.id.cvCamera);
        this.cameraView.setVisibility(View.VISIBLE);
        this.cameraView.setCvCameraViewListener(this);
        // Caps the preview at 1920 x 1080, which bounds the frame sizes onCameraViewStarted
        // derives its geometry from.
        this.cameraView.setMaxFrameSize(1920, 1080);
        this.cameraView.setVisibility(View.VISIBLE);
        this.cameraView.setCvCameraViewListener(this);
        this.textTop = findViewById(R.id.textScanStatus);
        this.textMiddle = findViewById(R.id.textProcessingStatus);
        this.textTop11 = findViewById(R.id.textCountdown);
        ProgressBar progress = findViewById(R.id.progressBar);
        this.imageView = findViewById(R.id.imageAnalyzing);
        this.imageStore = new ImageStore();
        this.answerDetector = new AnswerSheetScanner();
        this.settings = new QuizPrefs(this);
        this.questionCount = this.settings.getSocau();
        this.examId = this.settings.getId();
        this.maxScore = this.settings.getMaxScore();
        this.coefficient = this.settings.getHeso();
        try {
            // Falls back to a store of its own if reading the shared one throws or gives null.
            this.dbHelper = LopActivity.childDatabase;
            if (this.dbHelper == null) {
                this.dbHelper = new ScoreStore(this);
            }
        } catch (Exception unused) {
            this.dbHelper = new ScoreStore(this);
        }
        getSharedPreferences("SETTING_TOCDO", MODE_PRIVATE).edit();
        this.answerKey = new String();
        try {
            // If this fails the list stays empty, so every mode-2 scan later ends with no matching
            // exam code.
            this.contestItems = LopActivity.detailDatabase.getContestItems(this.examId);
        } catch (Exception unused2) {
            Toast.makeText(this, R.string.error_loading, Toast.LENGTH_LONG).show();
        }
        this.vibrationSetting = new RungSettings(this);
        this.soundSetting = new SoundSetting(this);
        this.beepPlayer = MediaPlayer.create(this, R.raw.beep);
        Intent intent = getIntent();
        // Mode defaults to 2, but without a Mode extra the activity shows a toast and closes
        // through onBackPressed.
        this.scanMode = 2;
        if (intent.hasExtra("Mode")) {
            this.scanMode = intent.getIntExtra("Mode", 1);
        } else {
            Toast.makeText(this, "Lỗi Chế Độ Camera", Toast.LENGTH_SHORT).show();
            onBackPressed();
        }
        if (this.scanMode == 1) {
            ((LinearLayout) findViewById(R.id.linearKey)).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Stops the camera and frees the beep player; nulling it keeps a later call from using or
     * releasing it again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.cameraView != null) {
            this.cameraView.disableView();
        }
        if (this.beepPlayer != null) {
            this.beepPlayer.release();
            this.beepPlayer = null;
        }
    }

    /**
     * The camera stops whenever another screen opens, including the error screens and ReviewMade
     * started from onCameraFrame, and onResume restarts it.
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
        // Cleared here so that after returning from ReviewMade a new mode-1 scan can open it
        // again.
        this.reviewOpened = false;
        // If the library is already present, the camera is enabled at once; otherwise initAsync
        // reports back through loadCallback.
        if (OpenCVLoader.initDebug()) {
            Log.i("MainActivity", "Load");
            this.loadCallback.onManagerConnected(0);
            return;
        }
        Log.i("MainActivity", "not load");
        OpenCVLoader.initAsync("3.4.9", this, this.loadCallback);
    }

    /**
     * Releases the buffers from onCameraViewStarted and the last frame's crop and temp mats;
     * cropMat and tempMat stay null until a frame has arrived, hence the checks.
     */
    @Override
    public void onCameraViewStopped() {
        this.thresholdMat.release();
        this.frameMat.release();
        if (this.cropMat != null) {
            this.cropMat.release();
        }
        if (this.tempMat != null) {
            this.tempMat.release();
        }
        this.cloneMat.release();
        this.grayMat.release();
        this.blurMat.release();
    }

    /**
     * Runs for each preview frame: finds a marker in each of the four search squares, draws a
     * green box on each first hit, and once all four are in place on a bright enough frame runs
     * the whole read for the current mode. The returned frameMat, with the drawn boxes, is what
     * the preview shows.
     */
    @Override
    public Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame cameraFrame) {
        this.frameMat = cameraFrame.rgba();
        this.tempMat = new Mat();
        // cropMat is a view into frameMat, so rectangles drawn on it appear in the returned frame.
        this.cropMat = this.frameMat.submat(this.offsetY, this.frameHeight + this.offsetY, 0, this.frameWidth);
        this.cropSize = this.frameHeight / 4;
        this.cellStride = (this.frameHeight * 9) / 8;
        // Integer division: a 1920-wide frame gives 1, any width under 1280 gives 0, which zeroes
        // the threshold constant below; the value also sizes the imageStore helpers.
        float scale = this.frameWidth / 1280;
        this.cellMats = new Mat[4];
        // Binarize the four corner regions where the markers are expected
        for (int corner = 0; corner < 4; corner++) {
            this.cellMats[corner] = this.cropMat.submat(this.cellRects[corner]);
            // Converting to one channel makes OpenCV give cellMats[corner] its own buffer, so the
            // blur and threshold that follow leave the colour frame untouched.
            Imgproc.cvtColor(this.cellMats[corner], this.cellMats[corner], 6);
            Imgproc.GaussianBlur(this.cellMats[corner], this.cellMats[corner], new Size(3.0d, 3.0d), 2.0d);
            // Mean adaptive threshold with a 31-pixel block; the subtracted constant is 5 times
            // scale, so 5 at 1920 wide.
            Imgproc.adaptiveThreshold(this.cellMats[corner], this.cellMats[corner], 255.0d, 0, 0, 31, 5.0f * scale);
        }
        // found[cell] records that a square already has its marker, so only the first qualifying
        // contour in each square is counted, drawn and added.
        int[] found = new int[4];
        this.markedCount = 0;
        int cell = 0;
        // Each square adds at most one marker, so markedCount can reach 4 only while the last
        // square, cell 3, is being scanned.
        while (cell < 4) {
            ArrayList contours = new ArrayList();
            // Retrieval mode 3 with approximation 2 returns every contour with its hierarchy and
            // compressed point chains; the hierarchy lands in tempMat.
            Imgproc.findContours(this.cellMats[cell], contours, this.tempMat, 3, 2, new PointD(0.0d, 0.0d));
            StringUtils.logList(contours, new StringBuilder(), " numberObject", "contours");
            int index = 0;
            // index stays 0 while each examined contour is removed from the front, so the list
            // drains; a completed read ends the loop by moving index to the list size.
            while (index < contours.size()) {
                RectI boundingRect = new RectI(Imgproc.boundingRect((Mat) contours.get(index)));
                int contourArea = (int) Imgproc.contourArea((Mat) contours.get(index));
                // Markers must be nearly square: a 40 x 44 box gives 0.909 and passes, 40 x 50
                // gives 0.8 and is rejected.
                float aspect = (float) boundingRect.width / boundingRect.height;
                // Contour area minus the white pixels inside the bounding box; with the area it
                // feeds compute, whose result must exceed minFillRatio for this scale.
                double filled = contourArea - Core.countNonZero(this.cellMats[cell].submat(boundingRect));
                double area = contourArea;
                if (StringUtils.compute(filled, area, filled, area, filled, area) > this.imageStore.minFillRatio(scale) && aspect > 0.85f && aspect < 1.15f) {
                    // Shifts the box from square-local to cropMat coordinates by adding the
                    // square's origin.
                    RectI rect = new RectI(this.cellRects[cell].x + boundingRect.x, this.cellRects[cell].y + boundingRect.y, boundingRect.width, boundingRect.height);
                    if (found[cell] == 0) {
                        this.markedCount++;
                        double[] green = this.greenColor.values;
                        Imgproc.rectangle(this.cropMat, new Point(rect.x, rect.y), new Point(rect.x + rect.width, rect.y + rect.height), new Scalar(green[0], green[1], green[2], green[3]), 2);
                        // The box centre, not its corner, becomes the perspective source point.
                        this.detectedBoxes.add(this.imageStore.centerOf(rect));
                        if (Math.min(rect.width, rect.height) < minBoxSize) {
                            minBoxSize = Math.min(rect.width, rect.height) / 2;
                        }
                        found[cell] = 1;
                    }
                }
                StringUtils.log(StringUtils.build("count: "), this.markedCount, "count");
                // Once all four markers are present this branch runs for the current contour and,
                // if the brightness check fails, again for every remaining contour of cell 3.
                if (this.markedCount == 4) {
                    Mat sourceMat = new Mat();
                    // Builds a gray copy of the full frame through the helpers, turns it into a
                    // bitmap and scans every pixel for the brightest one before the sheet is read.
                    Mat convertedMat = StringUtils.convertIntoNewMat(this.frameMat, sourceMat, 6);
                    sourceMat.convertTo(convertedMat, MatType.GRAY);
                    Mat brightnessMat = StringUtils.applyIntoNewMat(sourceMat, convertedMat, 0);
                    convertedMat.convertTo(brightnessMat, MatType.GRAY);
                    Bitmap bitmap = Bitmap.createBitmap(brightnessMat.cols(), brightnessMat.rows(), Bitmap.Config.ARGB_8888);
                    Utils.matToBitmap(brightnessMat, bitmap);
                    int pixelCount = bitmap.getWidth() * bitmap.getHeight();
                    int[] pixels = new int[pixelCount];
                    bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
                    // Starts at opaque black. With alpha at 0xFF every pixel is a negative int,
                    // and a larger int means a larger red byte, then green, then blue, so on gray
                    // pixels the scan keeps the lightest.
                    int brightest = -16777216;
                    for (int p = 0; p < pixelCount; p++) {
                        if (pixels[p] > brightest) {
                            brightest = pixels[p];
                        }
                    }
                    sourceMat.release();
                    convertedMat.release();
                    brightnessMat.release();
                    // Only go on when the brightest pixel is lighter than 0xFFA2A2A2
                    if (brightest > -6118750) {
                        boolean failed = true;
                        process:
                        if (this.detectedBoxes.size() == 4) {
                            // The targets below are top-left, top-right, bottom-left,
                            // bottom-right, so sortCorners must return the centres in that order
                            // for the warp to come out upright.
                            this.detectedBoxes = this.imageStore.sortCorners(this.detectedBoxes, this.frameWidth, this.frameHeight);
                            this.sortedCorners = new PointD[]{this.detectedBoxes.get(0), this.detectedBoxes.get(1), this.detectedBoxes.get(2), this.detectedBoxes.get(3)};
                            Mat sourceCorners = new PointMat(this.sortedCorners);
                            StringUtils.addPoint(0.0d, 0.0d, this.cornerPoints);
                            this.cornerPoints.add(new PointD(this.cellStride - 1, 0.0d));
                            this.cornerPoints.add(new PointD(0.0d, this.frameHeight - 1 - this.cropSize));
                            this.cornerPoints.add(new PointD(this.cellStride - 1, this.frameHeight - 1 - this.cropSize));
                            this.cornerArray = new PointD[]{this.cornerPoints.get(0), this.cornerPoints.get(1), this.cornerPoints.get(2), this.cornerPoints.get(3)};
                            Mat targetCorners = new PointMat(this.cornerArray);
                            // The sheet is mapped onto a cellStride by frameHeight - cropSize
                            // rectangle, 1215 x 810 for a 1080p frame.
                            double warpedHeight = this.frameHeight - this.cropSize;
                            Mat perspectiveTransform = Imgproc.getPerspectiveTransform(sourceCorners, targetCorners);
                            Mat warped = new Mat(this.frameHeight - this.cropSize, this.cellStride, MatType.COLOR);
                            Imgproc.warpPerspective(this.cropMat, warped, perspectiveTransform, new Size(this.cellStride, warpedHeight));
                            sourceCorners.release();
                            targetCorners.release();
                            perspectiveTransform.release();
                            // A fixed working size, so the fractions of rows and columns the
                            // readers below use land in the same places at every camera
                            // resolution; OpenCV truncates it to 1054 x 705.
                            Imgproc.resize(warped, warped, new Size(1054.552d, 705.89d));
                            // Stretches values to the full 0 to 255 range before the gray
                            // conversion and threshold.
                            Core.normalize(warped, warped, 0.0d, 255.0d, Core.NORM_MINMAX);
                            Imgproc.cvtColor(warped, this.grayMat, 6);
                            this.cloneMat.release();
                            // cloneMat keeps the colour sheet that marks and scores are drawn on
                            // and that is saved; in mode 1 warped itself is kept until
                            // appendAndSave has used it.
                            this.cloneMat = warped.clone();
                            if (this.scanMode != 1) {
                                warped.release();
                            }
                            // Heavy blur then a mean adaptive threshold give thresholdMat, the
                            // binary sheet every reader samples; block size and constant come from
                            // imageStore for the current scale.
                            Imgproc.GaussianBlur(this.grayMat, this.blurMat, new Size(9.0d, 9.0d), 10.0d);
                            int blockSize = this.imageStore.blockSize(scale);
                            double thresholdConstant = this.imageStore.thresholdConstant(scale);
                            Imgproc.adaptiveThreshold(this.blurMat, this.thresholdMat, 255.0d, 0, 0, blockSize, thresholdConstant);
                            // One slot per answer column of ten questions, six at most.
                            this.answerMats = new Mat[6];
                            if (this.scanMode == 1) {
                                this.errorTextAlt = "";
                                // In mode 1 readExamCode does not set retryFlag; an unreadable
                                // code goes into errorTextAlt instead and the read carries on.
                                Log.e("Loi_MaDe", this.examCode = readExamCode(this.thresholdMat));
                                if (this.retryFlag == 1) {
                                    this.retryFlag = 0;
                                    warped.release();
                                    break process;
                                }
                                StringUtils.appendAndSave(StringUtils.build("MaDe"), this.examCode, this.imageStore, "cloneOG", warped);
                                warped.release();
                                fillAnswerCells(this.thresholdMat, this.answerMats);
                            }
                            if (this.scanMode == 2) {
                                // Read the six-digit student number
                                Mat sheet = this.thresholdMat;
                                char[] idChars = new char[6];
                                for (int c = 0; c < 6; c++) {
                                    idChars[c] = '-';
                                }
                                // Upper half of the rightmost sixth of the sheet. With the 1054 x
                                // 705 sheet, integer division gives halfRows 352 and sixthCols
                                // 175, so the region runs x 875 to 1050, y 0 to 352.
                                double halfRows = sheet.rows() / 2;
                                double sixthCols = sheet.cols() / 6;
                                PointD topLeft = new PointD(5.0d * sixthCols, 0.0d);
                                PointD bottomRight = new PointD(sixthCols * 6.0d, halfRows);
                                RectI idRect = new RectI(topLeft, bottomRight);
                                Mat idMat = this.thresholdMat.submat(idRect);
                                double scaledWidth = idMat.cols() * 14;
                                // Bubble diameter scales with the region width: 175 columns give
                                // 2450 / 87.879, about 27.9 pixels.
                                double cellDiameter = scaledWidth / 87.87933333333332d;
                                double idCols = idMat.cols();
                                double colOffset = StringUtils.cellOffset(cellDiameter, 4.0d, idCols, idCols, idCols, idCols, 2.0d);
                                double idRows = idMat.rows();
                                double rowOffset = StringUtils.cellOffset(cellDiameter, 10.0d, idRows, idRows, idRows, idRows, 2.0d);
                                // One markCells call per digit row 0 to 9 across six columns; it
                                // receives idChars, each starting as '-', to fill in.
                                for (int digit = 0; digit < 10; digit++) {
                                    double top = idRect.y;
                                    double rowPosition = StringUtils.shiftedCoordinate(top, top, top, top, rowOffset);
                                    double left = idRect.x;
                                    double colPosition = StringUtils.shiftedCoordinate(left, left, left, left, colOffset) - 2.0d * cellDiameter;
                                    // The point is given row coordinate first, as in every
                                    // markCells and readAnswers call in this class, unlike the (x,
                                    // y) corners used for rectangles.
                                    this.answerDetector.markCells(new PointD(rowPosition, colPosition), 6, cellDiameter, sheet, idChars, (byte) digit, this.cloneMat);
                                }
                                String idText;
                                // An invalid number opens the activity_loi_SBD screen and abandons
                                // the frame; the camera pauses with it and scanning resumes on
                                // return.
                                if (!this.imageStore.isAnswerValid(idChars, (byte) 6)) {
                                    this.retryFlag = 1;
                                    startActivity(new Intent(this, activity_loi_SBD.class));
                                    idText = "";
                                } else {
                                    // Joins the six characters in order, so digits 0,1,2,3,4,5
                                    // give "012345".
                                    idText = StringUtils.build(StringUtils.build(StringUtils.build(StringUtils.build(StringUtils.build(StringUtils.build("").append(idChars[0]).toString()).append(idChars[1]).toString()).append(idChars[2]).toString()).append(idChars[3]).toString()).append(idChars[4]).toString()).append(idChars[5]).toString();
                                }
                                this.studentId = idText;
                                if (this.retryFlag == 1) {
                                    this.retryFlag = 0;
                                    break process;
                                }
                                // In mode 2 an unreadable exam code opens its own error screen and
                                // sets retryFlag.
                                this.examCode = readExamCode(this.thresholdMat);
                                if (this.retryFlag == 1) {
                                    this.retryFlag = 0;
                                    break process;
                                }
                                // The colour sheet is saved under the student's folder and under
                                // HSloi before any score is drawn on it.
                                this.imageStore.saveImage(StringUtils.build("HS").append(this.studentId).toString(), "cloneOG", this.cloneMat);
                                this.imageStore.saveImage("HSloi", "cloneOG", this.cloneMat);
                                Mat sheetImage = this.cloneMat;
                                // Name area in the upper left of the colour sheet: with 1054 x
                                // 705, x runs from 175 / 2.3, about 76, to 350 and y from 352 / 40
                                // = 8.8 to 175 / 3, about 58.
                                double nameHalfRows = sheetImage.rows() / 2;
                                double nameSixthCols = sheetImage.cols() / 6;
                                PointD nameTopLeft = new PointD(nameSixthCols / 2.3d, nameHalfRows / 40.0d);
                                PointD nameBottomRight = new PointD(2.0d * nameSixthCols, nameSixthCols / 3.0d);
                                RectI nameRect = new RectI(nameTopLeft, nameBottomRight);
                                Mat nameMat = this.cloneMat.submat(nameRect);
                                String folder = StringUtils.build("HS").append(this.studentId).toString();
                                StringUtils.appendAndSaveAs(StringUtils.build("Name HS"), this.studentId, this.imageStore, folder, nameMat);
                                boolean matched = false;
                                // Looks the exam code up among this exam's contest items; the loop
                                // doesn't stop at a match, so the last matching item's key wins.
                                for (int item = 0; item < this.contestItems.size(); item++) {
                                    if (this.contestItems.get(item).examCode.equals(this.examCode)) {
                                        this.answerKey = this.contestItems.get(item).answerKey;
                                        matched = true;
                                    }
                                }
                                // No match hands Ehz60Runnable to the UI thread and flags a retry,
                                // so the else at the end clears the flag and the frame counts as
                                // failed without scoring.
                                if (!matched) {
                                    runOnUiThread(new Ehz60Runnable(this));
                                    this.retryFlag = 1;
                                } else {
                                    fillAnswerCells(this.thresholdMat, this.answerMats);
                                }
                            }
                            // Reached with retryFlag 0 only after a complete read.
                            if (this.retryFlag != 1) {
                                if (this.scanMode == 2) {
                                    // With maxScore 10 and 40 questions each question is worth
                                    // 0.25; that and totalScore go through scorePercent and
                                    // computeScore to give the stored score.
                                    double pointsPerQuestion = this.maxScore / this.questionCount;
                                    double correct = totalScore;
                                    double percent = StringUtils.scorePercent(correct, pointsPerQuestion, correct, pointsPerQuestion, correct, pointsPerQuestion, 100.0d);
                                    double roundedScore = StringUtils.computeScore(percent, percent, percent, 100.0d);
                                    this.score = roundedScore;
                                    StringUtils.logLine(StringUtils.buildLine(pointsPerQuestion, " :  ", roundedScore), "", "CauDung");
                                    Mat resultMat = this.cloneMat;
                                    // Score and grade share the baseline from computePos; the
                                    // score is drawn at one thirty-fourth of the width, the grade
                                    // word at one fifth.
                                    double textY = StringUtils.computePos(resultMat, 13, 30);
                                    double fullScore = this.maxScore;
                                    double scaledScore = StringUtils.scaleScore(fullScore, fullScore, fullScore, roundedScore, fullScore, 10.0d);
                                    if (scaledScore != fullScore) {
                                        // roundedScore * 10 % 10 is zero only for whole scores:
                                        // 8.0 gives 80 % 10 = 0 and is drawn as "8", while 7.5
                                        // gives 5 and goes through formatNumber.
                                        if ((roundedScore * 10.0d) % 10.0d != 0.0d) {
                                            String text = StringUtils.formatNumber(roundedScore, "");
                                            double textX = resultMat.cols() / 34;
                                            double[] red = this.redColor.values;
                                            Imgproc.putText(resultMat, text, new Point(textX, textY), 0, 2.3d, new Scalar(red[0], red[1], red[2], red[3]), 5);
                                        } else {
                                            String text = StringUtils.appendInt(new StringBuilder(), (int) roundedScore, "");
                                            double textX = resultMat.cols() / 34;
                                            double[] red = this.redColor.values;
                                            Imgproc.putText(resultMat, text, new Point(textX, textY), 0, 2.3d, new Scalar(red[0], red[1], red[2], red[3]), 5);
                                        }
                                    } else if ((roundedScore * 10.0d) % 10.0d != 0.0d) {
                                        String text = StringUtils.appendFloat(new StringBuilder(), this.maxScore, "");
                                        double textX = resultMat.cols() / 34;
                                        double[] red = this.redColor.values;
                                        Imgproc.putText(resultMat, text, new Point(textX, textY), 0, 2.3d, new Scalar(red[0], red[1], red[2], red[3]), 5);
                                    } else {
                                        String text = StringUtils.appendInt(new StringBuilder(), (int) this.maxScore, "");
                                        double textX = resultMat.cols() / 34;
                                        double[] red = this.redColor.values;
                                        Imgproc.putText(resultMat, text, new Point(textX, textY), 0, 2.3d, new Scalar(red[0], red[1], red[2], red[3]), 5);
                                    }
                                    // Grade bands, highest first: full marks here, then bounds
                                    // from scaledLimit with the factors 0.8, 0.65, 0.5 and 0.3 of
                                    // maxScore; each matching band draws its word in red at the
                                    // same place.
                                    if (scaledScore == this.maxScore) {
                                        String string = getResources().getString(R.string.grade_excellent);
                                        double gradeX = resultMat.cols() / 5;
                                        double[] dArr = this.redColor.values;
                                        Imgproc.putText(resultMat, string, new Point(gradeX, textY), 7, 2.5d, new Scalar(dArr[0], dArr[1], dArr[2], dArr[3]), 4);
                                    }
                                    double limit = this.maxScore;
                                    if (scaledScore >= StringUtils.scaledLimit(limit, limit, limit, limit, 0.8d) && scaledScore < limit) {
                                        String string2 = getResources().getString(R.string.grade_good);
                                        double gradeX = resultMat.cols() / 5;
                                        double[] dArr2 = this.redColor.values;
                                        Imgproc.putText(resultMat, string2, new Point(gradeX, textY), 7, 2.5d, new Scalar(dArr2[0], dArr2[1], dArr2[2], dArr2[3]), 4);
                                    }
                                    double limit2 = this.maxScore;
                                    if (scaledScore < StringUtils.scaledLimit(limit2, limit2, limit2, 0.8d, limit2) && scaledScore >= StringUtils.scaledLimit(limit2, limit2, limit2, limit2, 0.65d)) {
                                        String string3 = getResources().getString(R.string.grade_fair);
                                        double gradeX = resultMat.cols() / 5;
                                        double[] dArr3 = this.redColor.values;
                                        Imgproc.putText(resultMat, string3, new Point(gradeX, textY), 7, 2.5d, new Scalar(dArr3[0], dArr3[1], dArr3[2], dArr3[3]), 4);
                                    }
                                    double limit3 = this.maxScore;
                                    if (scaledScore < StringUtils.scaledLimit(limit3, limit3, limit3, 0.65d, limit3) && scaledScore >= StringUtils.scaledLimit(limit3, limit3, limit3, limit3, 0.5d)) {
                                        String string4 = getResources().getString(R.string.grade_poor_passing);
                                        double gradeX = resultMat.cols() / 5;
                                        double[] dArr4 = this.redColor.values;
                                        Imgproc.putText(resultMat, string4, new Point(gradeX, textY), 7, 2.5d, new Scalar(dArr4[0], dArr4[1], dArr4[2], dArr4[3]), 4);
                                    }
                                    double limit4 = this.maxScore;
                                    if (scaledScore < StringUtils.scaledLimit(limit4, limit4, limit4, 0.5d, limit4) && scaledScore >= StringUtils.scaledLimit(limit4, limit4, limit4, limit4, 0.3d)) {
                                        String string5 = getResources().getString(R.string.grade_poor_failing);
                                        double gradeX = resultMat.cols() / 5;
                                        double[] dArr5 = this.redColor.values;
                                        Imgproc.putText(resultMat, string5, new Point(gradeX, textY), 7, 2.5d, new Scalar(dArr5[0], dArr5[1], dArr5[2], dArr5[3]), 4);
                                    }
                                    double limit5 = this.maxScore;
                                    if (scaledScore < StringUtils.scaledLimit(limit5, limit5, limit5, limit5, 0.3d)) {
                                        String string6 = getResources().getString(R.string.grade_very_poor);
                                        double gradeX = resultMat.cols() / 5;
                                        double[] dArr6 = this.redColor.values;
                                        Imgproc.putText(resultMat, string6, new Point(gradeX, textY), 7, 2.5d, new Scalar(dArr6[0], dArr6[1], dArr6[2], dArr6[3]), 4);
                                    }
                                    // Reset so the next sheet starts counting from zero.
                                    totalScore = 0;
                                    StringBuilder nameBuilder = new StringBuilder();
                                    StringUtils.appendPath(nameBuilder, "/.hinhcuatao/contest");
                                    // Both paths end in contest<examId>/HS<studentId>, the folder
                                    // the name crop and the annotated sheet are saved to.
                                    String namePath = StringUtils.concat(nameBuilder.append(this.examId).append("/HS").append(this.studentId).append("/Name HS"), this.studentId, ".jpeg");
                                    StringBuilder cloneBuilder = new StringBuilder();
                                    StringUtils.appendPath(cloneBuilder, "/.hinhcuatao/contest");
                                    String clonePath = StringUtils.concat(cloneBuilder.append(this.examId).append("/HS"), this.studentId, "/clone--.jpeg");
                                    String currentStudent = this.studentId;
                                    ArrayList<ResultRecord> records = this.dbHelper.getRecords(this.examId);
                                    boolean isNewRecord;
                                    int record = 0;
                                    // Finds the first stored record for this exam with the same
                                    // student number; a match is replaced under its id, otherwise
                                    // a new record gets getMaxId() + 1, so rescanning a student
                                    // overwrites the earlier result.
                                    while (true) {
                                        if (record >= records.size()) {
                                            records.clear();
                                            isNewRecord = true;
                                            break;
                                        }
                                        if (records.get(record).studentId.equals(currentStudent)) {
                                            this.examRowId = records.get(record).id;
                                            isNewRecord = false;
                                            break;
                                        }
                                        record++;
                                    }
                                    if (isNewRecord) {
                                        this.dbHelper.insertRecord(this.dbHelper.getMaxId() + 1,
                                                StringUtils.appendDouble(new StringBuilder(), this.score, ""),
                                                this.studentId,
                                                StringUtils.concat(new StringBuilder(), this.examCode, ""),
                                                this.answers,
                                                clonePath,
                                                namePath,
                                                this.examId,
                                                this.settings.getCid(),
                                                this.coefficient);
                                    } else {
                                        this.dbHelper.replaceRecord(this.examRowId,
                                                StringUtils.appendDouble(new StringBuilder(), this.score, ""),
                                                this.studentId,
                                                StringUtils.concat(new StringBuilder(), this.examCode, ""),
                                                this.answers, clonePath, namePath,
                                                this.examId,
                                                this.settings.getCid(),
                                                this.coefficient);
                                    }
                                    // Vibrates for 500 ms and beeps only when those settings are
                                    // on, as feedback that a sheet was recorded.
                                    if (this.vibrationSetting.isRungEnabled()) {
                                        ((Vibrator) getApplicationContext().getSystemService(VIBRATOR_SERVICE)).vibrate(500L);
                                    }
                                    if (this.soundSetting.isSoundEnabled()) {
                                        this.beepPlayer.start();
                                    }
                                    // ImageLoadTask runs on the UI thread with the name crop's
                                    // path.
                                    runOnUiThread(new ImageLoadTask(this, namePath));
                                }
                                // reviewOpened keeps consecutive mode-1 frames from each starting
                                // ReviewMade before this activity pauses; onResume clears it.
                                if (this.scanMode == 1 && !this.reviewOpened) {
                                    this.reviewOpened = true;
                                    Intent intent = new Intent(this, ReviewMade.class);
                                    StringBuilder pathBuilder = StringUtils.putExtraAndBuild(intent, "made", this.examCode);
                                    StringUtils.appendPath(pathBuilder, "/.hinhcuatao/contest");
                                    // The path extra names the file the saveImage call below
                                    // writes, MaDe<code>/<code>--.jpeg under the contest folder,
                                    // and that save happens before the screen starts.
                                    StringUtils.concatIntoExtra(pathBuilder.append(this.examId).append("/MaDe").append(this.examCode).append("/"), this.examCode, "--.jpeg", intent, "path");
                                    intent.putExtra("key", this.answerKey);
                                    // When both error texts are set, they are joined under the
                                    // "loi" key, errorTextValue first.
                                    if (this.errorTextValue.length() != 0) {
                                        intent.putExtra("loi", this.errorTextValue);
                                    }
                                    if (this.errorTextAlt.length() != 0) {
                                        intent.putExtra("loi", this.errorTextValue + this.errorTextAlt);
                                    }
                                    this.imageStore.saveImage(StringUtils.build("MaDe").append(this.examCode).toString(), StringUtils.concat(new StringBuilder(), this.examCode, "--"), this.cloneMat);
                                    startActivity(intent);
                                }
                                failed = false;
                            } else {
                                this.retryFlag = 0;
                            }
                        }
                        // A failed frame clears the list and leaves the contour loop; since this
                        // only happens in cell 3, the frame then ends.
                        if (failed) {
                            contours.clear();
                            break;
                        }
                        if (this.scanMode == 2) {
                            // Saves the sheet with score and grade drawn as clone--, the file
                            // clonePath in the stored record points to.
                            this.imageStore.saveImage(StringUtils.build("HS").append(this.studentId).toString(), "clone--", this.cloneMat);
                        }
                        // Moving index to the end stops the contour loop, so at most one read
                        // completes per frame.
                        index = contours.size();
                    } else {
                        contours.remove(index);
                    }
                } else {
                    contours.remove(index);
                }
            }
            contours.clear();
            cell++;
        }
        // Per-frame state is reset so the next frame searches from scratch; cellMats and tempMat
        // were allocated for this frame only.
        this.detectedBoxes.clear();
        this.cornerPoints.clear();
        for (int corner = 0; corner < 4; corner++) {
            found[corner] = 0;
            this.cellMats[corner].release();
        }
        this.tempMat.release();
        return this.frameMat;
    }

    /**
     * Reads the answer area, the lower half of sheet split into six columns of ten questions, one
     * readAnswers call per row, building answers. Mode 1 also lists questions not marked A to E in
     * errorTextValue and copies answers to answerKey; mode 2 adds drawAnswerMarks' return for each
     * question to totalScore, checking against answerKey.
     */
    public void fillAnswerCells(Mat sheet, Mat[] columnMats) {
        this.errorTextValue = "";
        double sheetCols = sheet.cols();
        double halfRows = sheet.rows() / 2;
        RectI[] columnRects = new RectI[6];
        int count = this.questionCount;
        int remainder = count % 10;
        int fullColumns = count / 10;
        // Rounds questionCount / 10 up: 45 questions give 4 full columns plus 1. The arrays hold
        // six columns, so questionCount must be at most 60.
        int columns = remainder != 0 ? fullColumns + 1 : fullColumns;
        this.answers = "";
        for (int column = 0; column < columns; column++) {
            double columnIndex = column;
            double columnWidth = StringUtils.columnWidth(sheetCols, sheetCols, 6.0d, columnIndex);
            // Column c spans x from c to c + 1 times columnWidth and y from halfRows to the bottom
            // of the sheet.
            PointD topLeft = new PointD(columnIndex * columnWidth, halfRows);
            double nextColumn = column + 1;
            double sheetRows = sheet.rows();
            PointD bottomRight = new PointD(nextColumn * columnWidth, sheetRows);
            columnRects[column] = new RectI(topLeft, bottomRight);
            columnMats[column] = new Mat(columnRects[column].width, columnRects[column].height, MatType.COLOR);
            columnMats[column] = sheet.submat(columnRects[column]);
            double scaledWidth = columnMats[column].cols() * 14;
            double cellDiameter = scaledWidth / 87.87933333333332d;
            double cols = columnMats[column].cols();
            double colOffset = StringUtils.centerOffset(cellDiameter, 4.0d, cols, cols, 2.0d);
            double rows = columnMats[column].rows();
            double rowOffset = StringUtils.centerOffset(cellDiameter, 10.0d, rows, rows, 2.0d);
            if (this.scanMode == 1) {
                for (int row = 0; row < 10; row++) {
                    // The last column may be partial: with 45 questions, column 4 reads rows 0 to
                    // 4 only.
                    if ((column * 10) + row < this.questionCount) {
                        String current = this.answers;
                        double y = columnRects[column].y;
                        double x = columnRects[column].x;
                        this.answers = current + this.answerDetector.readAnswers(new PointD(y + rowOffset, x + colOffset), 4, cellDiameter, sheet, row, this.cloneMat);
                    }
                }
                for (int row = 0; row < 10; row++) {
                    int question = (column * 10) + row;
                    // charAt(question) relies on each readAnswers call adding exactly one
                    // character, so an answers index equals the question number.
                    if (question < this.questionCount && this.answers.charAt(question) != 'A' && this.answers.charAt(question) != 'B' && this.answers.charAt(question) != 'C' && this.answers.charAt(question) != 'D' && this.answers.charAt(question) != 'E') {
                        // Each question whose character isn't A to E goes through appendIndex into
                        // errorTextValue, comma separated.
                        this.errorTextValue = StringUtils.appendIndex(new StringBuilder(), this.errorTextValue, question, 1, ", ");
                    }
                }
                // In mode 1 the read answers become the key passed on to ReviewMade.
                this.answerKey = this.answers;
            }
            if (this.scanMode == 2) {
                for (int row = 0; row < 10; row++) {
                    int question = (column * 10) + row;
                    if (question < this.questionCount) {
                        String current = this.answers;
                        double y = columnRects[column].y;
                        double x = columnRects[column].x;
                        this.answers = current + this.answerDetector.readAnswers(new PointD(y + rowOffset, x + colOffset), 4, cellDiameter, sheet, row, this.cloneMat);
                        int previousScore = totalScore;
                        double markY = columnRects[column].y;
                        double markX = columnRects[column].x;
                        // answerKey.charAt(question) needs a key at least questionCount long; in
                        // mode 2 the key comes from the matched contest item.
                        totalScore = previousScore + this.answerDetector.drawAnswerMarks(new PointD(markY + rowOffset, markX + colOffset), 4, cellDiameter, row, this.cloneMat, this.answerKey.charAt(question), this.answers.charAt(question));
                    }
                }
            }
        }
    }

    /**
     * Reads a three-digit exam code from the upper half of the fifth sixth of the sheet; each
     * character starts as '-' and markCells fills it. If the code is invalid, mode 2 flags a
     * retry, opens an error screen and returns an empty string, while mode 1 adds a note to
     * errorTextAlt and still returns the three characters.
     */
    public String readExamCode(Mat sheet) {
        char[] codeChars = new char[3];
        for (int i = 0; i < 3; i++) {
            codeChars[i] = '-';
        }
        double halfRows = sheet.rows() / 2;
        double sixthCols = sheet.cols() / 6;
        // With the 1054 x 705 sheet this is x 700 to 875, y 0 to 352.
        PointD topLeft = new PointD(sixthCols * 4.0d, 0.0d);
        PointD bottomRight = new PointD(sixthCols * 5.0d, halfRows);
        RectI codeRect = new RectI(topLeft, bottomRight);
        // The region is cut from thresholdMat while markCells samples sheet; both callers pass
        // thresholdMat, so the two agree.
        Mat codeMat = this.thresholdMat.submat(codeRect);
        double scaledWidth = codeMat.cols() * 14;
        double cellDiameter = scaledWidth / 87.87933333333332d;
        double cols = codeMat.cols();
        double colOffset = StringUtils.centerOffset(cellDiameter, 4.0d, cols, cols, 2.0d);
        double rows = codeMat.rows();
        double rowOffset = StringUtils.centerOffset(cellDiameter, 10.0d, rows, rows, 2.0d);
        for (byte digit = 0; digit < 10; digit++) {
            double y = codeRect.y;
            double x = codeRect.x;
            // Here the column start is shifted left by one diameter; the student-number reader
            // shifts by two.
            this.answerDetector.markCells(new PointD(y + rowOffset, x + colOffset - cellDiameter), 3, cellDiameter, sheet, codeChars, digit, this.cloneMat);
        }
        if (!this.imageStore.isAnswerValid(codeChars, (byte) 3)) {
            if (this.scanMode == 2) {
                this.retryFlag = 1;
                startActivity(new Intent(this, activity_loi_nhap_made.class));
                return "";
            }
            this.errorTextAlt = StringUtils.concat(new StringBuilder(), this.errorTextAlt, "Mã Đề");
        }
        return StringUtils.build(StringUtils.build(StringUtils.build("").append(codeChars[0]).toString()).append(codeChars[1]).toString()).append(codeChars[2]).toString();
    }

    /**
     * Shows an error dialog naming the unmatched exam code between the maDeError and chooseExam
     * strings, with an OK button handled by DialogOkListener; as it builds an AlertDialog, it must
     * be called on the UI thread.
     */
    public static void showErrorDialog(EHZ60 activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String title = activity.getResources().getString(R.string.error);
        builder.setTitle(title);
        builder.setIcon(R.drawable.error_layers);
        String message = activity.getResources().getString(R.string.maDeError) + activity.examCode + activity.getResources().getString(R.string.chooseExam);
        builder.setMessage(message);
        builder.setCancelable(true);
        DialogOkListener dialogOkListener = new DialogOkListener(activity);
        builder.setNegativeButton("OK", dialogOkListener);
        builder.create();
        builder.show();
    }
}
