/*
 * Scans a printed answer sheet from the live camera with OpenCV. It looks for one dark square
 * marker in each of four corner cells of the frame, warps the sheet between those markers to a
 * fixed-size image and reads bubbles from a thresholded copy of it. In mode 1 it reads the exam
 * code and the marked answers as a new answer key and opens ReviewMade with them. In mode 2 it
 * reads a two-character student number and a three-character exam code, takes that code's answer
 * key from the contest items, scores the answers, draws the score on the sheet and inserts or
 * updates the student's record in ScoreStore. onCameraViewStarted fixes the crop geometry and
 * working buffers that onCameraFrame reuses for every frame, and onResume must load OpenCV before
 * the camera view is enabled.
 */
package ml.vnedu.exscanner.SMajor.Cam;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import unnamed.ScoreNotFoundRunnable;
import unnamed.ScoreSavedRunnable;
import unnamed.ErrorDialogOkListener;
import org.opencv.android.BaseLoaderCallback;
import unnamed.AnswerSheetScanner;
import unnamed.RungSettings;
import unnamed.CameraView;
import unnamed.ImageStore;
import unnamed.SoundSetting;
import unnamed.ResultRecord;
import unnamed.QuizPrefs;
import unnamed.FrameSource;
import android.support.v7.app.AlertDialog;
import unnamed.BaseActivity;
import unnamed.MatType;
import unnamed.ContestItem;
import unnamed.PointMat;
import unnamed.PointD;
import unnamed.RectI;
import unnamed.StringUtils;
import unnamed.ColorScalar;
import unnamed.ScoreStore;
import org.opencv.android.OpenCVLoader;

public class ESZ40 extends BaseActivity implements CameraView.CameraViewListener
{
    /**
     * Row where the cropped band starts in the frame; (height - cropSize) / 2 centres a band of
     * cropSize rows, which gives 0 when cropSize equals the height, as with a 1920 x 1080 preview.
     */
    public int offsetX = 0;

    public int width;
    /**
     * Number of questions on the sheet, read from QuizPrefs; readAnswerRows reads it in blocks of
     * eight and the answer arrays hold five blocks, so it must stay at or below 40.
     */
    public int questionCount;
    /**
     * Mode 2 result, derived from scoreCount and maxScore / questionCount, drawn on cloneMat and
     * stored as text in ScoreStore.
     */
    public double score;
    /**
     * Frame height over width, e.g. 1080 / 1920 = 0.5625.
     */
    public float ratio;
    /**
     * One character per question read so far, appended in question order by readAnswerRows; later
     * code indexes it with charAt(numQuiz), so each readAnswer call must add exactly one
     * character.
     */
    public String answerText;
    /**
     * Colour copy of the warped and normalized sheet; results are drawn on it, and it is the image
     * that gets saved and reviewed.
     */
    public Mat cloneMat;
    public int cropSize;
    /**
     * Answer key with one character per question: in mode 1 it becomes the answers just read, in
     * mode 2 the answerKey of the contest item whose code matches maDe; mode 2 scoring reads
     * key.charAt for every question, so the key must be at least questionCount long.
     */
    public String key;
    /**
     * Two-character student number from the sheet, or empty when it could not be read; it also
     * names the HS folder the images go to.
     */
    public String sbdCode;
    /**
     * Three-character exam code returned by readCode, or empty in mode 2 when it could not be
     * read.
     */
    public String maDe;
    /**
     * The four marker centres after sorting, used as the source points of the perspective
     * transform.
     */
    public PointD[] corners;
    /**
     * Holds the destination rectangle corners copied from dstCorners and is paired index by index
     * with corners.
     */
    public PointD[] srcCorners;
    /**
     * Marker centres in cropped-band coordinates, one added per accepted marker and cleared at the
     * end of every frame, so it reaches four exactly when markerCount does.
     */
    public ArrayList<PointD> markerCenters;
    public ArrayList<PointD> dstCorners;
    /**
     * Replaced by each camera frame's RGBA image; the Mat allocated in onCameraViewStarted is just
     * the first value.
     */
    public Mat frame;
    /**
     * View into frame rows offsetX to offsetX + cropSize; it shares the frame's pixels, so marker
     * boxes drawn on it show in the frame returned for display.
     */
    public Mat cropped;
    /**
     * Contour hierarchy, released and recreated for each frame.
     */
    public Mat hierarchy;
    /**
     * Working buffers for the warped sheet: grey, blurred and thresholded; OpenCV reallocates them
     * when the warped image differs in size from the one they were created with.
     */
    public Mat grayMat;
    public Mat blurMat;
    public Mat thresholdMat;
    /**
     * The four corner cells of the current frame, each turned into a thresholded one-channel image
     * and released at the end of the frame.
     */
    public Mat[] cellImages;
    public TextView sbdText;
    public TextView maDeText;
    public TextView statusText;
    /**
     * Supplies the fill and threshold parameters, marker corner points, corner sorting, code
     * validation and image saving used during detection.
     */
    public ImageStore imageStore;
    /**
     * Reads digits and answer bubbles and scores single answers against the key.
     */
    public AnswerSheetScanner scanner;
    /**
     * Correct answers counted by readAnswerRows in mode 2; it is static and is set to 0 when the
     * camera starts and right after each score is computed, so each sheet counts from zero.
     */
    public static int scoreCount = 0;
    /**
     * 1 reads an answer key and opens ReviewMade, 2 grades a student's sheet; taken from the
     * "Mode" intent extra.
     */
    public int mode;
    /**
     * contestId, maxScore and coefficient come from QuizPrefs in onCreate; contestId also selects
     * the contest items and results and names the image folders.
     */
    public int contestId;
    public float maxScore;
    public int coefficient;
    /**
     * Side of each square corner cell, a quarter of cropSize.
     */
    public int cellSize;
    /**
     * Width of the warped sheet, nine eighths of cropSize, and also the x where the right-hand
     * corner cells start.
     */
    public int wideSize;
    /**
     * Views into thresholdMat, one per block of eight questions; five slots, so at most 40
     * questions.
     */
    public Mat[] answerMats;
    public RectI[] cellRects;
    /**
     * Markers accepted so far in this frame, at most one per cell, so it is 4 only when all four
     * cells have one.
     */
    public int markerCount;
    /**
     * Static, so it is shared across instances; lowered to half a marker's shorter side whenever
     * an accepted marker's shorter side is below it.
     */
    public static int minBoxSize = 9;

    public CameraView cameraView;
    public ScoreStore scoreStore;
    /**
     * Contest items for contestId, each pairing an exam code with its answer key; stays empty if
     * loading fails.
     */
    public List<ContestItem> contests = new ArrayList<>();
    /**
     * Set to 1 when mode 2 cannot read the student number or exam code and has started an error
     * screen; onCameraFrame then resets it to 0 and stops handling the sheet, so the next frame is
     * scanned again.
     */
    public int needSbd = 0;
    public QuizPrefs quizPrefs;
    public RungSettings rungSettings;
    public SoundSetting soundSetting;
    public MediaPlayer player;
    public View previewView;
    public ImageView imageView;
    /**
     * Colour values follow the RGBA order of the camera frame; green outlines markers and red
     * writes the score.
     */
    public ColorScalar greenColor = new ColorScalar(0.0d, 255.0d, 0.0d, 1.0d);
    public ColorScalar redColor = new ColorScalar(255.0d, 26.0d, 26.0d, 1.0d);
    /**
     * Id of the stored result whose studentCode equals the scanned student number; it has meaning
     * only after the lookup in onCameraFrame finds one.
     */
    public int existingId = -1;

    /**
     * Question indices whose mode 1 answer is not A to E, joined with ", " and passed to
     * ReviewMade as "loi".
     */
    public String errorText = "";
    /**
     * Gets "Mã Đề" when a mode 1 exam code fails validation; cleared before each read.
     */
    public String errorMade = "";
    /**
     * Volatile because onCameraFrame sets it on the camera thread while onResume clears it on the
     * UI thread; it stops mode 1 from starting ReviewMade again for each following frame until the
     * activity resumes.
     */
    private volatile boolean reviewOpened;

    /**
     * Runs once the preview size is known: it publishes the aspect ratio to RectPreview, computes
     * the crop band and corner-cell rectangles, and allocates the working Mats that onCameraFrame
     * reuses.
     */
    @Override
    public void onCameraViewStarted(int width, int height)
    {
        // The static aspect ratio is set before the RectPreview is constructed.
        RectPreview.aspectRatio = (float) width / (float) height;
        RectPreview rectPreview = new RectPreview(getApplicationContext(), null);
        previewView = rectPreview;
        rectPreview.findViewById(R.id.previewFrame);
        previewView.setVisibility(View.VISIBLE);

        this.width = width;
        ratio = (float) height / width;
        // ratio * width gives back about the height, e.g. 0.5625 * 1920 = 1080, so the band
        // normally covers the full frame height.
        cropSize = (int) (ratio * this.width);
        offsetX = (height - cropSize) / 2;

        // Four square cells of cropSize / 4. Two sit at the left edge and two start at wideSize,
        // or end at the right edge when the frame is too narrow for that;
        // the lower pair sits at cellSize / 2 + cropSize / 2 - cellSize. At 1080 rows this gives
        // cellSize 270, wideSize 1215 and the lower cells at y 405.
        cellSize = cropSize / 4;
        wideSize = cropSize * 9 / 8;
        cellRects = new RectI[4];
        cellRects[0] = new RectI(0, 0, cellSize, cellSize);
        // Math.min keeps the right-hand cells inside the frame: at 1920 columns x is min(1215,
        // 1650) = 1215, at 1440 it would be min(1215, 1170) = 1170.
        cellRects[1] = new RectI(Math.min(wideSize, width - cellSize), 0, cellSize, cellSize);
        cellRects[2] = new RectI(0, cellSize / 2 + (cropSize / 2 - cellSize), cellSize, cellSize);
        cellRects[3] = new RectI(Math.min(wideSize, width - cellSize), cellSize / 2 + (cropSize / 2 - cellSize), cellSize, cellSize);

        // The sheet buffers start at (height - cellSize) rows by wideSize / 2 columns, 810 by 607
        // at 1080 rows.
        frame = new Mat(height, width, MatType.COLOR);
        cloneMat = new Mat((height - cellSize), (wideSize / 2), MatType.COLOR);
        grayMat = new Mat((height - cellSize), (wideSize / 2), MatType.GRAY);
        thresholdMat = new Mat((height - cellSize), (wideSize / 2), MatType.GRAY);
        blurMat = new Mat((height - cellSize), (wideSize / 2), MatType.GRAY);
        markerCenters = new ArrayList<>();
        dstCorners = new ArrayList<>();
        // Starts the correct-answer count at zero for a new camera session.
        scoreCount = 0;
    }

    /**
     * Always reports RESULT_OK to the caller, including after a back press, since onBackPressed
     * goes through here.
     */
    @Override
    public void finish()
    {
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    public void onBackPressed()
    {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camerav31);
        // Window flags 1024 and 128 are the fullscreen and keep-screen-on flags, so the screen
        // stays lit while scanning.
        getWindow().setFlags(1024, 1024);
        getWindow().addFlags(128);

        cameraView = (CameraView) findViewById(R.id.cameraview);
        cameraView.setVisibility(View.VISIBLE);
        cameraView.setCvCameraViewListener(this);
        // Caps the preview at 1920 x 1080, which bounds the sizes onCameraViewStarted works with.
        cameraView.setMaxFrameSize(1920, 1080);
        cameraView.setVisibility(View.VISIBLE);
        cameraView.setCvCameraViewListener(this);

        statusText = findViewById(R.id.status);
        sbdText = findViewById(R.id.sbd);
        maDeText = findViewById(R.id.made);
        ProgressBar loadingBar = findViewById(R.id.loading);
        imageView = findViewById(R.id.toggleButton);
        imageStore = new ImageStore();
        scanner = new AnswerSheetScanner();
        // Question count, contest id, max score and coefficient are read once here and kept in
        // fields for the whole scanning session.
        quizPrefs = new QuizPrefs(this);
        questionCount = quizPrefs.getQuestionCount();
        contestId = quizPrefs.getContestId();
        maxScore = quizPrefs.getMaxScore();
        coefficient = quizPrefs.getCoefficient();
        // Falls back to a new ScoreStore if reading LopActivity.childDatabase throws or gives null.
        try {
            scoreStore = LopActivity.childDatabase;
            if (scoreStore == null) {
                scoreStore = new ScoreStore(this);
            }
        } catch (Exception e) {
            scoreStore = new ScoreStore(this);
        }

        getSharedPreferences("SETTING_TOCDO", 0).edit();

        // Starts empty; mode 2 sets it from a matching contest item before any answer is scored.
        key = new String();

        // If loading throws, contests keeps its empty list, so every mode 2 sheet ends in the
        // not-found path.
        try{
            contests = LopActivity.detailDatabase.getContestItems(contestId);
        }catch (Exception e){
            Toast.makeText(this, R.string.da_co_loi_xay_ra, Toast.LENGTH_LONG).show();
        }

        rungSettings = new RungSettings(this);
        soundSetting = new SoundSetting(this);
        player = MediaPlayer.create(this, R.raw.chuong);
        Intent thisIntent = getIntent();
        // Defaults to 2 but is replaced by the extra when present; without the extra the activity
        // shows a toast and finishes, though the rest of onCreate still runs.
        mode = 2;
        if (thisIntent.hasExtra("Mode")) {
            mode = thisIntent.getIntExtra("Mode", 1);
        } else {
            Toast.makeText(this, "Lỗi Chế Độ Camera", Toast.LENGTH_SHORT).show();
            onBackPressed();
        }
        // Mode 1 builds a key rather than counting students, so the counter row is hidden.
        if (mode == 1)
        {
            LinearLayout counterLayout = (LinearLayout) findViewById(R.id.counterLayout);
            counterLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDestroy()
    {
        // Stops the camera and frees the sound player, setting player to null after release.
        super.onDestroy();
        if (cameraView != null)
        {
            cameraView.disableView();
        }
        if (player != null)
        {
            player.release();
            player = null;
        }
    }

    @Override
    public void onPause()
    {
        // Disables the camera so no frames arrive while paused; onResume enables it again through
        // the OpenCV loader.
        super.onPause();
        if (cameraView != null)
        {
            cameraView.disableView();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Clears the flag so a mode 1 review can open again after returning from ReviewMade.
        reviewOpened = false;
        // initDebug tries the OpenCV libraries bundled with the app; if that fails, initAsync asks
        // the OpenCV Manager, and loadCallback enables the camera view once loading succeeds.
        if (OpenCVLoader.initDebug())
        {
            Log.i("MainActivity", "Load");
            // Calls the callback directly with 0, the success code, so the view is enabled at
            // once.
            loadCallback.onManagerConnected(0);
        }
        else
        {
            Log.i("MainActivity", "not load");
            OpenCVLoader.initAsync("3.4.9", this, loadCallback);
        }
    }

    public BaseLoaderCallback loadCallback = new BaseLoaderCallback(this){

        // 0 enables the camera view; other codes go to BaseLoaderCallback's own handling.
        @Override
        public void onManagerConnected(int success) {
            if (success != 0) {
                super.onManagerConnected(success);
                return;
            }

            cameraView.enableView();
        }
    };

    /**
     * Frees the Mats that onCameraViewStarted and onCameraFrame created; cropped and hierarchy are
     * null-checked because they exist only after the first frame.
     */
    @Override
    public void onCameraViewStopped()
    {
        thresholdMat.release();
        frame.release();
        if (cropped != null)
        {
            cropped.release();
        }
        if (hierarchy != null)
        {
            hierarchy.release();
        }
        cloneMat.release();
        grayMat.release();
        blurMat.release();
    }

    /**
     * Runs on the camera thread for every frame and returns the frame to display. It searches for
     * markers cell by cell; the moment the fourth is accepted, it checks brightness, warps and
     * thresholds the sheet, runs the mode 1 or mode 2 reading, then stops looking at contours.
     * Per-frame lists, flags and cell images are reset at the end.
     */
    @Override
    public Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame)
    {
        frame = inputFrame.rgba();
        if (hierarchy != null)
        {
            hierarchy.release();
        }
        hierarchy = new Mat();
        cropped = frame.submat(offsetX, offsetX + cropSize, 0, width);
        // Recomputed from cropSize with the same values set in onCameraViewStarted.
        cellSize = cropSize / 4;
        wideSize = cropSize * 9 / 8;

        // Integer division happens before the cast: widths from 1280 to 2559 give 1 and narrower
        // frames give 0, which also makes the cell threshold offset 5 * f equal 0.
        float f = width / 1280;
        cellImages = new Mat[4];
        for (int cellIndex = 0; cellIndex < 4; cellIndex++)
        {
            // Lấy không gian vùng ROI, cắt riêng các ô cụ thể đó ra.
            // lưu trữ bằng một mảng cellImages.
            cellImages[cellIndex] = cropped.submat(cellRects[cellIndex]);
            // Biến nó về mờ đục.
            Imgproc.cvtColor(cellImages[cellIndex], cellImages[cellIndex], 6);
            // The one-channel result of the colour conversion no longer fits the four-channel
            // submat, so each cell image gets its own buffer and the blur and threshold leave the
            // displayed frame unchanged.
            Imgproc.GaussianBlur(cellImages[cellIndex], cellImages[cellIndex], new Size(3.0d, 3.0d), 2.0d);
            // biến nó về mảng đen trắng.
            Imgproc.adaptiveThreshold(cellImages[cellIndex], cellImages[cellIndex], 255.0d, 0, 0, 31, ((float) 5) * f);

        }

        // One flag per cell, so a cell contributes at most one marker per frame.
        int[] markerFlags = new int[4];
        markerCount = 0;

        //duyệt qua 4 ảnh
        for (int cellIndex = 0; cellIndex < 4; ++cellIndex)
        {
            ArrayList contours = new ArrayList<>();
            // tìm các đường viền trong ô
            Imgproc.findContours(cellImages[cellIndex], contours, hierarchy, 3, 2, new PointD(0.0d, 0.0d));
            StringUtils.logSize(contours, new StringBuilder(), " numberObject", "contours");
            // k never advances: each pass handles the first contour and then removes it, or leaves
            // the loop, so the list shrinks until it is empty.
            for (int k = 0; k < contours.size(); )
            {
                //lấy chữ nhật bao quanh và diện tích
                RectI rectBox = new RectI(Imgproc.boundingRect((Mat) contours.get(k)));
                int countArea = (int) Imgproc.contourArea((Mat) contours.get(k));

                //tỉ số ở đây là chia chiều rộng với chiều dài.
                float pheptoan = (float) rectBox.width / (float) rectBox.height;
                Mat boxMat = cellImages[cellIndex].submat(rectBox);
                // Contour area minus the white pixels inside its bounding box; for a filled dark
                // square almost no box pixel is white, so the value stays close to the area.
                double blackPixelCount = countArea - Core.countNonZero(boxMat);
                // A contour counts as a marker when this blackness measure beats
                // imageStore.fillRatio(f) and width over height lies strictly between 0.85 and
                // 1.15: a 20 x 22 box gives 0.91 and passes, a 20 x 25 box gives 0.8 and fails.
                boxMat.release();
                // đủ đen và gần vuông thì coi là điểm mốc
                if (StringUtils.fraction(blackPixelCount, countArea, blackPixelCount, countArea, blackPixelCount, countArea) > imageStore.fillRatio(f) && (pheptoan > 0.85f && pheptoan < 1.15f))
                {
                    //hình chữ nhật codebar
                    RectI cornerBar = new RectI(cellRects[cellIndex].x + rectBox.x, cellRects[cellIndex].y + rectBox.y, rectBox.width, rectBox.height);

                    // mỗi ô chỉ nhận một điểm mốc
                    if (markerFlags[cellIndex] == 0)
                    {
                        // The box was moved from cell to band coordinates by adding the cell
                        // origin; for example, a box at (10, 12) in the lower right cell at (1215,
                        // 405) becomes (1225, 417).
                        ++markerCount;
                        //vẽ
                        StringUtils.rectangle(
                                this.cropped, (double) cornerBar.x, (double) cornerBar.y,
                                (double) (cornerBar.x + cornerBar.width), (double)
                                        (cornerBar.y + cornerBar.height), greenColor.values[0],
                                greenColor.values[1], greenColor.values[2], greenColor.values[3], (int) 2);
                        // dò tìm điểm góc của codebar đó
                        markerCenters.add(imageStore.cornerPoint(cornerBar));

                        // For example, a 12 x 8 marker has 8 < 9, so minBoxSize becomes 4.
                        if (Math.min(cornerBar.width, cornerBar.height) < minBoxSize)
                        {
                            minBoxSize = (Math.min(cornerBar.width, cornerBar.height) / 2);
                        }
                        // Marks the cell so later square contours in it are ignored for this
                        // frame.
                        markerFlags[cellIndex] = 1;
                    }
                }

                StringUtils.logInt(StringUtils.builder("count: "), markerCount, "count");
                // Checked after every contour. Markers count once per cell and cells are visited
                // in order, so the fourth is always accepted in the last cell and the sheet is
                // processed inside that cell's loop.
                if (markerCount == 4)
                {
                    //convert đen trắng
                    Mat matG = new Mat();
                    // Builds a converted copy of the whole frame for the brightness check; matG,
                    // orRef and cvt are released right after the scan.
                    Mat orRef = StringUtils.convertToNew(frame.nativeObj, matG.nativeObj, 6);
                    matG.convertTo(orRef, MatType.GRAY);
                    Mat cvt = StringUtils.transformToNew(matG.nativeObj, orRef.nativeObj, 0);
                    orRef.convertTo(cvt, MatType.GRAY);
                    Bitmap bitmap = Bitmap.createBitmap(cvt.cols(), cvt.rows(), Bitmap.Config.ARGB_8888);
                    Utils.matToBitmap(cvt, bitmap);
                    int[] allpixels = new int[bitmap.getHeight() * bitmap.getWidth()];
                    bitmap.getPixels(allpixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

                    // tìm giá trị điểm ảnh lớn nhất
                    int low = Color.BLACK;
                    // Keeps the largest pixel as a signed ARGB int, starting from Color.BLACK; for
                    // opaque grey pixels a larger int means a brighter pixel.
                    for (int w : allpixels)
                    {
                        if (w > low)
                        {
                            low = w;

                        }
                    }
                    int color = low;
                    matG.release();
                    orRef.release();
                    cvt.release();
                    // The frame passes only if its brightest pixel is above the constant;
                    // otherwise this contour is dropped and, because the frame is unchanged, the
                    // same check fails for each remaining contour of the cell.
                    boolean lol = color <= -6118750;
                    if (lol) {
                        // ảnh chưa đủ sáng thì bỏ qua đường viền này
                        contours.remove(k);
                        continue;
                    }

                    int wideCropSize = wideSize;

                    //ánh xạ tính ở đây
                    if (markerCenters.size() == 4) {
                        // getPerspectiveTransform pairs source and destination points by index, so
                        // sortCorners must return the centres in the destination order built
                        // below: top left, top right, bottom left, bottom right.
                        markerCenters = imageStore.sortCorners(markerCenters, width, cropSize / 2);
                        corners = new PointD[]{(PointD) markerCenters.get(0), (PointD) markerCenters.get(1), (PointD) markerCenters.get(2), (PointD) markerCenters.get(3)};
                        PointMat srcMat = new PointMat(corners);

                        // Destination rectangle of wideSize by cropSize - cellSize; at 1080 rows
                        // its corners are (0,0), (1214,0), (0,809) and (1214,809).
                        StringUtils.addPoint(0.0d, 0.0d, dstCorners);
                        dstCorners.add(new PointD((double) (wideCropSize - 1), 0.0d));
                        dstCorners.add(new PointD(0.0d, (double) ((cropSize - 1) - cellSize)));
                        dstCorners.add(new PointD((double) (wideCropSize - 1), (double) ((cropSize - 1) - cellSize)));

                        srcCorners = new PointD[]{(PointD) dstCorners.get(0), (PointD) dstCorners.get(1), (PointD) dstCorners.get(2), (PointD) dstCorners.get(3)};
                        Mat dstMat = new PointMat(srcCorners);
                        Mat transmtx = Imgproc.getPerspectiveTransform(srcMat, dstMat);
                        // The size passed to warpPerspective decides the output, 1215 x 810 at
                        // 1080 rows, so the smaller size given here is replaced.
                        Mat dst = new Mat(cropSize - cellSize, wideCropSize / 2, MatType.COLOR);
                        Imgproc.warpPerspective(cropped, dst, transmtx, new Size(wideCropSize, (double)(cropSize - cellSize)));
                        srcMat.release();
                        dstMat.release();
                        transmtx.release();

                        // Scales every sheet to one fixed pixel size, so the reading below sees
                        // the same sheet scale whatever the camera resolution.
                        Imgproc.resize(dst,dst, new Size(2109.104, 705.89));
                        // Norm type 32 is NORM_MINMAX, which stretches the pixel range to 0 to 255
                        // before the grey conversion.
                        Core.normalize(dst,dst, 0.0, 255.0, 32);
                        Imgproc.cvtColor(dst, grayMat, 6);
                        // The previous copy is released before the new sheet replaces it.
                        cloneMat.release();
                        cloneMat = dst.clone();
                        // Mode 1 still needs dst for the MaDe image and releases it itself.
                        if (mode != 1)
                        {
                            dst.release();
                        }
                        Imgproc.GaussianBlur(grayMat, blurMat, new Size(9.0d, 9.0d), 10.0d);
                        // A heavier blur and an adaptive threshold with f-scaled block size and
                        // offset give the binary image that every bubble read uses.
                        Imgproc.adaptiveThreshold(blurMat, thresholdMat, 255.0d, 0, 0, imageStore.blockSize(f), imageStore.thresholdOffset(f));
                        imageStore.save("loi","loi11", cloneMat);
                        // Five slots, one for each block of eight questions.
                        answerMats = new Mat[5];

                        if (mode == 1)
                        {
                            // Cleared so only this sheet's exam code error reaches ReviewMade.
                            errorMade = "";
                            maDe = readCode(thresholdMat);
                            Log.e("Loi_MaDe", maDe);
                            if (needSbd == 1)
                            {
                                needSbd = 0;
                                dst.release();
                                break;
                            }
                            StringUtils.saveWithFolder(StringUtils.builder("MaDe"), maDe, imageStore, "cloneOG", dst);
                            dst.release();
                            // Reads all answers; in mode 1 this also records invalid answers in
                            // errorText and copies answerText into key.
                            readAnswerRows(thresholdMat, answerMats);
                        }

                        if (mode == 2)
                        {
                            // Both student-number characters start as '-' before readDigit fills
                            // them and isValidCode checks them.
                            char[] codeArray = new char[2];
                            for (byte q = 0; q < 2; q = (byte) (q + 1))
                            {
                                codeArray[q] = '-';
                            }

                            // The student-number strip spans all rows of thresholdMat, from the x
                            // columnStart returns for (6, 5) to the x it returns for (6, 6).
                            double minX = StringUtils.columnStart(thresholdMat, 6, 5);
                            PointD p1 = new PointD(minX, 0.0);
                            minX = StringUtils.columnStart(thresholdMat, 6, 6);
                            PointD p2 = new PointD(minX, thresholdMat.rows());
                            RectI SBDArea = new RectI(p1, p2);
                            Mat SBDMat = thresholdMat.submat(SBDArea);
                            // minX now holds the bubble step from bubbleSize; minY and topY are
                            // offsets derived from it and the strip size.
                            minX = StringUtils.bubbleSize(thresholdMat, 6, SBDMat.cols() * 14, 4, 3);
                            double minY = StringUtils.edgeOffset(minX, minX, minX, minX,4.0, SBDMat.cols(), SBDMat.cols(), SBDMat.cols(),SBDMat.cols(),2.0);
                            double topY = StringUtils.edgeOffset(minX, minX, minX, minX,10.0, SBDMat.rows(), SBDMat.rows(), SBDMat.rows(),SBDMat.rows(),2.0);
                            // readDigit is called once for each digit value 0 to 9 with the same
                            // strip origin and fills codeArray.
                            for (byte q = 0; q < 10; q = (byte) (q + 1))
                            {
                                scanner.readDigit(new PointD(SBDArea.y + minY + 7.0, (SBDArea.x + topY - 6.0) + (2.0 * minX)), 2, minX, thresholdMat, codeArray, q, cloneMat);
                            }
                            String text;
                            // An invalid number sets needSbd, opens activity_loi_SBD and leaves
                            // sbdCode empty.
                            if (!imageStore.isValidCode(codeArray, (byte) 2))
                            {
                                needSbd = 1;
                                startActivity(new Intent(this, activity_loi_SBD.class));
                                text = "";
                            }
                            else
                            {
                                text = StringUtils.builder(StringUtils.builder("").append(codeArray[0]).toString()).append(codeArray[1]).toString();
                            }
                            sbdCode = text;

                            // This break leaves the contour loop, so nothing is saved or scored
                            // for this frame.
                            if (needSbd == 1)
                            {
                                needSbd = 0;
                                break;
                            }
                            // In mode 2, readCode also sets needSbd and opens its own error screen
                            // when the exam code is invalid.
                            maDe = readCode(thresholdMat);
                            if (needSbd == 1)
                            {
                                needSbd = 0;
                                break;
                            }
                            // The unmarked sheet is saved before scoring, once in the student's HS
                            // folder and once as HSloi.
                            imageStore.save(StringUtils.builder("HS").append(sbdCode).toString(), "cloneOG", cloneMat);
                            imageStore.save("HSloi", "cloneOG", cloneMat);

                            //below is extract region of name
                            double topX = StringUtils.bubbleSize(cloneMat,6,StringUtils.columnStart(cloneMat,6,14),4,3);
                            double rightY = StringUtils.edgeOffset(topX,topX,topX,topX,4.0,cloneMat.cols()/6,cloneMat.cols()/6,cloneMat.cols()/6,cloneMat.cols()/6,2.0);
                            double bottomX = StringUtils.edgeOffset(topX,topX,topX,topX,10.0,cloneMat.rows(),cloneMat.rows(),cloneMat.rows(),cloneMat.rows(),2.0);
                            PointD leftTop = new PointD(rightY + topX * 2.0, bottomX - 10.0 - topX);
                            PointD rightBottom = new PointD(rightY + 7.0 + topX * 20.0, bottomX - 6.0 + topX * 2.0);
                            RectI region = new RectI(leftTop, rightBottom);
                            Mat nameRegion = cloneMat.submat(region);
                            String studentFolder = StringUtils.builder("HS").append(sbdCode).toString();
                            StringUtils.saveWithName(StringUtils.builder("Name HS"), sbdCode, imageStore, studentFolder, nameRegion);

                            boolean codeFound = false;
                            // There is no break, so when several items share the code, the last
                            // one's answer key wins.
                            for (int i2 = 0; i2 < contests.size(); i2++)
                            {
                                if (contests.get(i2).code.equals(maDe))
                                {
                                    key = contests.get(i2).answerKey;
                                    codeFound = true;
                                }
                            }
                            // With no matching code, the not-found message is posted to the UI
                            // thread and the sheet is dropped without a score.
                            if (!codeFound)
                            {
                                runOnUiThread(new ScoreNotFoundRunnable(this));
                                break;
                            }
                            else
                            {
                                // Reading the answers also adds each correct one to scoreCount.
                                readAnswerRows(thresholdMat, answerMats);
                            }
                        }

                        boolean failOrNah = needSbd == 1;

                        if (!failOrNah)
                        {
                            if (this.mode == 2) {
                                // Points per question by float division: 10 points over 40
                                // questions gives 0.25, and questionCount 0 would give infinity
                                // rather than an exception.
                                double pay = this.maxScore / this.questionCount;
                                double correctCount = scoreCount;
                                double rawScore = StringUtils.scaledSum(correctCount, pay, correctCount, pay, correctCount, pay, 100.0d);
                                this.score = StringUtils.roundTo(rawScore, rawScore, rawScore, 100.0d);
                                StringUtils.logAppend(StringUtils.joinBuilder(pay, " :  ", this.score), "", "CauDung");
                                // The score text goes at one fifth of the sheet's height and at
                                // the column textColumnStart returns for (7, 12).
                                double displayBottomCenterX = cloneMat.rows() / 5;
                                double displayBottomCenterY = StringUtils.textColumnStart(cloneMat, 7, 12);
                                double fullScore = this.maxScore;
                                if (StringUtils.scaledByTen(fullScore, fullScore, fullScore, this.score, fullScore, 10.0d) != fullScore) {
                                    // (score * 10) % 10 is 0 only for whole values: 8.0 gives 80 %
                                    // 10 = 0 and is written as "8", while 7.5 gives 75 % 10 = 5
                                    // and keeps its fraction.
                                    if ((this.score * 10.0d) % 10.0d != 0.0d) {
                                        String tmp = StringUtils.numberString(this.score, "");
                                        ColorScalar clr = this.redColor;
                                        StringUtils.putText(cloneMat, tmp, displayBottomCenterY, displayBottomCenterX, 0, 2.3d, clr.values[0], clr.values[1], clr.values[2], clr.values[3], 5);
                                    } else {
                                        String tmp = StringUtils.appendInt(new StringBuilder(), (int) this.score, "");
                                        ColorScalar clr = this.redColor;
                                        StringUtils.putText(cloneMat, tmp, displayBottomCenterY, displayBottomCenterX, 0, 2.3d, clr.values[0], clr.values[1], clr.values[2], clr.values[3], 5);
                                    }
                                } else if ((this.score * 10.0d) % 10.0d != 0.0d) {
                                    String tmp = StringUtils.appendFloat(new StringBuilder(), this.maxScore, "");
                                    ColorScalar clr = this.redColor;
                                    StringUtils.putText(cloneMat, tmp, displayBottomCenterY, displayBottomCenterX, 0, 2.3d, clr.values[0], clr.values[1], clr.values[2], clr.values[3], 5);
                                } else {
                                    String tmp = StringUtils.appendInt(new StringBuilder(), (int) this.maxScore, "");
                                    ColorScalar clr = this.redColor;
                                    StringUtils.putText(cloneMat, tmp, displayBottomCenterY, displayBottomCenterX, 0, 2.3d, clr.values[0], clr.values[1], clr.values[2], clr.values[3], 5);
                                }
                                // Reset right after use so the next sheet counts from zero.
                                scoreCount = 0;
                                StringBuilder nameBuilder = new StringBuilder();
                                // The image paths stored with the record: name points to the Name
                                // HS image saved above, and dir to the clone-- sheet saved after
                                // the record.
                                StringUtils.appendStoragePath(nameBuilder, "/.hinhcuatao/contest");
                                String name = StringUtils.appendAll(nameBuilder.append(this.contestId).append("/HS").append(this.sbdCode).append("/Name HS"), this.sbdCode, ".jpeg");
                                StringBuilder dirBuilder = new StringBuilder();
                                StringUtils.appendStoragePath(dirBuilder, "/.hinhcuatao/contest");
                                String dir = StringUtils.appendAll(dirBuilder.append(this.contestId).append("/HS"), this.sbdCode, "/clone--.jpeg");
                                String masv = this.sbdCode;
                                ArrayList<ResultRecord> results = this.scoreStore.getResults(this.contestId);
                                boolean isNew = true;
                                // The first stored result with the same student code is updated
                                // instead of adding a new one, so rescanning a student replaces
                                // the earlier score.
                                for (int lol_index = 0; lol_index < results.size(); ++lol_index) {
                                    if (results.get(lol_index).studentCode.equals(masv)) {
                                        this.existingId = results.get(lol_index).id;
                                        isNew = false;
                                        break;
                                    }
                                }

                                if (isNew) {
                                    results.clear();
                                }

                                if (isNew) {
                                    ScoreStore scoreStore = this.scoreStore;
                                    // New records get id count() + 1; with 12 stored records, the
                                    // new id is 13.
                                    scoreStore.insert(scoreStore.count() + 1, StringUtils.appendDouble(new StringBuilder(), this.score, ""), this.sbdCode, StringUtils.appendAll(new StringBuilder(), this.maDe, ""), this.answerText, dir, name, this.contestId, this.quizPrefs.getClassId(), this.coefficient);
                                } else {
                                    ScoreStore scoreStore = this.scoreStore;
                                    scoreStore.update(this.existingId, StringUtils.appendDouble(new StringBuilder(), this.score, ""), this.sbdCode, StringUtils.appendAll(new StringBuilder(), this.maDe, ""), this.answerText, dir, name, this.contestId, this.quizPrefs.getClassId(), this.coefficient);
                                }

                                // A 500 ms vibration and the bell sound, each only when enabled in
                                // its own setting.
                                if (this.rungSettings.isEnabled()) {
                                    ((Vibrator) getApplicationContext().getSystemService("vibrator")).vibrate(500);
                                }

                                if (this.soundSetting.isEnabled()) {
                                    this.player.start();
                                }
                                // Posts the success feedback, with the name image path, to the UI
                                // thread.
                                this.runOnUiThread(new ScoreSavedRunnable(this, name));
                            }

                            // reviewOpened keeps later frames from opening the review again until
                            // onResume clears it.
                            if (this.mode == 1 && !this.reviewOpened) {
                                this.reviewOpened = true;
                                Intent reviewMadeActivity = new Intent(this, ReviewMade.class);
                                // ReviewMade receives the exam code as "made", the saved sheet
                                // path as "path", the answers read as "key" and any errors as
                                // "loi".
                                StringBuilder pathBuilder = StringUtils.putExtraAndBuild(reviewMadeActivity, "made", this.maDe);
                                StringUtils.appendStoragePath(pathBuilder, "/.hinhcuatao/contest");
                                StringUtils.putPathExtra(pathBuilder.append(this.contestId).append("/MaDe").append(this.maDe).append("/"), this.maDe, "--.jpeg", reviewMadeActivity, "path");
                                reviewMadeActivity.putExtra("key", this.key);
                                if (errorText.length() != 0) {
                                    reviewMadeActivity.putExtra("loi", errorText);
                                }

                                // Both errors use the "loi" extra, so a non-empty errorMade
                                // is joined after errorText.
                                if (errorMade.length() != 0) {
                                    reviewMadeActivity.putExtra("loi", errorText + errorMade);
                                }

                                // Saves the sheet under MaDe plus the code, with the "<maDe>--"
                                // name used in the path extra, before ReviewMade starts.
                                this.imageStore.save(StringUtils.builder("MaDe").append(this.maDe).toString(), StringUtils.appendAll(new StringBuilder(), this.maDe, "--"), this.cloneMat);
                                this.startActivity(reviewMadeActivity);
                            }

                            failOrNah = false;
                        } else {
                            this.needSbd = 0;
                            failOrNah = true;
                        }

                        if (failOrNah) {
                            break;
                        }

                        // The sheet image is written after the record is saved and the result
                        // screen is started.
                        if (this.mode == 2) {
                            // Written as clone-- in the student's HS folder, the file named by the
                            // dir path stored with the record.
                            this.imageStore.save(StringUtils.builder("HS").append(this.sbdCode).toString(), "clone--", this.cloneMat);
                        }
                    }
                    // Leaves the contour loop once the sheet has been handled, whatever the
                    // outcome.
                    break;
                }

                // Drops the handled contour; since k stays 0, the next pass takes the following
                // one.
                contours.remove(k);
            }

            contours.clear();
        }

        // Per-frame reset, so the next frame searches all four cells from scratch.
        markerCenters.clear();
        dstCorners.clear();
        for(int i = 0; i < 4; i ++)
        {
            markerFlags[i] = 0;
            cellImages[i].release();
        }

        // Returned with the green marker boxes drawn into its cropped band.
        return frame;
    }

    /**
     * Splits thresholdMat into vertical blocks of up to eight questions and reads each question
     * with scanner.readAnswer, appending one letter to answerText. rows is questionCount / 8
     * rounded up: 30 questions give 3 full blocks plus 6, so 4 blocks, the last reading only j 0
     * to 5. Mode 1 also flags letters outside A to E and copies the result to key; mode 2 adds
     * each scoreAnswer result to scoreCount. answerText and errorText are cleared first, so each
     * call covers one whole sheet.
     */
    public void readAnswerRows(Mat thresholdMat, Mat[] answerMats)
    {
        errorText = "";
        double rectW = thresholdMat.cols();
        double rectH = thresholdMat.rows();
        RectI[] answerRows = new RectI[5];
            int numberRect = questionCount % 8;
            int rows = questionCount / 8;
            if (numberRect != 0) {
                rows++;
            }
            answerText = "";
            for (int n = 0; n < rows; n++) {
                // Block n spans x from n * wideAnswerRegion to (n + 1) * wideAnswerRegion over all
                // rows, with the width taken from columnWidth.
                double wideAnswerRegion = StringUtils.columnWidth(rectW, rectW, (double) 6.0f, (double) n);
                answerRows[n] = new RectI(new PointD(((double) n) * wideAnswerRegion, 0.0d), new PointD(((double) (n+1)) * wideAnswerRegion, rectH));
                answerMats[n] = new Mat(answerRows[n].width, answerRows[n].height, MatType.COLOR);
                answerMats[n] = thresholdMat.submat(answerRows[n]);
                // Bubble step and offsets inside the block, derived the same way readCode derives
                // them.
                double minX = StringUtils.bubbleSize(thresholdMat, 6, answerMats[n].cols() * 14, 4, 3);
                double minY = StringUtils.bandOffset(minX, minX, 4.0, answerMats[n].cols(), answerMats[n].cols(), 2.0);
                double topY = StringUtils.bandOffset(minX, minX, 10.0, answerMats[n].rows(), answerMats[n].rows(), 2.0);
                PointD[][] circleXY = new PointD[9][5];
                for (int y = 0; y < 9; y++) {
                    for (int x = 0; x < 5; x++) {
                        circleXY[y][x] = new PointD((minX * ((double) x)) + minY, topY + (minX * ((double) y)));
                    }
                }
                int maxQuiz;
                if (mode == 1)
                {
                    maxQuiz = 8;
                    // Only question indices below questionCount are read, so the last block may
                    // hold fewer than eight.
                    for (int j = 0; j < maxQuiz; j++) {
                        final int numQuiz = 8 * n + j;
                        if (numQuiz < questionCount) {
                            answerText = answerText +
                                    scanner.readAnswer(new PointD(answerRows[n].y + minX * 2.0 + minY + 7.0, answerRows[n].x + topY - 6.0), 4, minX, thresholdMat, j, cloneMat);
                        }
                    }
                    Log.e("DapAnx", answerText + "-");
                    // The numQuiz < questionCount test comes first, so charAt is reached only for
                    // questions that were read.
                    for (int j = 0; j < maxQuiz; j++) {
                        final int numQuiz = n * 8 + j;
                        if ((numQuiz < questionCount && answerText.charAt(numQuiz) != 'A') &&
                                (answerText.charAt(numQuiz) != 'B' && answerText.charAt(numQuiz) != 'C') &&
                                (answerText.charAt(numQuiz) != 'D' && answerText.charAt(numQuiz) != 'E')){
                            // Records the question in errorText, entries separated by ", ".
                            errorText = StringUtils.appendIndex(new StringBuilder(), errorText, numQuiz, 1, ", ");
                        }
                    }
                    // After the last block, key holds the answers of the whole sheet.
                    key = answerText;
                }
                if (mode == 2)
                {
                    maxQuiz = 8;
                    for (int j = 0; j < maxQuiz; j++) {
                        final int numQuiz = n * 8 + j;
                        if (numQuiz < questionCount) {
                            answerText = answerText + scanner.readAnswer(new PointD((answerRows[n].y + (2.0 * minX)) + minY + 7.0, answerRows[n].x + topY - 6.0), 4, minX, thresholdMat, j, cloneMat);

                            // Scoring compares key.charAt(numQuiz) with the letter just appended;
                            // the sum in scoreCount is what onCameraFrame turns into the score.
                            scoreCount = scoreCount + scanner.scoreAnswer(new PointD((answerRows[n].y + (2.0 * minX)) + minY + 7.0, answerRows[n].x + topY - 6.0), 4, minX, j, cloneMat, key.charAt(numQuiz), answerText.charAt(numQuiz));
                        }
                    }
                }
            }
    }

    /**
     * Reads the three-character exam code from the strip between the x values columnStart gives
     * for (6, 1) and (6, 2), calling readDigit once per digit value 0 to 9 on characters that
     * start as '-'. If isValidCode rejects them, mode 2 sets needSbd, opens activity_loi_nhap_made
     * and returns "". Mode 1 instead appends "Mã Đề" to errorMade and still returns the three
     * characters.
     */
    public String readCode(Mat thresholdMat)
    {
        char[] myChar = new char[3];
        for (byte b = 0; b < 3; b = (byte) (b + 1)) {
            myChar[b] = '-';
        }

        double minX = StringUtils.columnStart(thresholdMat, 6,1);
        PointD p1 = new PointD(minX, 0.0d);
        minX = StringUtils.columnStart(thresholdMat, 6,2);
        PointD p2 = new PointD(minX, thresholdMat.rows());
        RectI SBDArea = new RectI(p1, p2);

        Mat sbdMat = this.thresholdMat.submat(SBDArea);
        minX = StringUtils.bubbleSize(thresholdMat, 6, sbdMat.cols() * 14, 4, 3);
        double minY = StringUtils.bandOffset(minX, minX, 4.0, sbdMat.cols(), sbdMat.cols(), 2.0);
        double topY = StringUtils.bandOffset(minX, minX, 10.0, sbdMat.rows(), sbdMat.rows(), 2.0);
        for (byte b2 = 0; b2 < 10; b2 = (byte) (b2 + 1)) {
            scanner.readDigit(new PointD((double) (SBDArea.y * 5) + minY + 7.0, (double) (SBDArea.x * 5) + topY - 6.0 - (2.0 * minX)), 3, minX,
                    thresholdMat, myChar, b2,cloneMat);
        }
        if (!imageStore.isValidCode(myChar, (byte) 3))
        {
            if (mode == 2)
            {
                needSbd = 1;
                startActivity(new Intent(this, activity_loi_nhap_made.class));
                return "";
            }
            errorMade = StringUtils.appendAll(new StringBuilder(), errorMade, "Mã Đề");
        }
        return StringUtils.builder(StringUtils.builder(StringUtils.builder("").
                append(myChar[0]).toString())
                .append(myChar[1]).toString()).
                append(myChar[2]).toString();
    }

    /**
     * Shows, on the given activity, a cancelable dialog saying that exam code maDe has no match,
     * with an OK button handled by ErrorDialogOkListener; dialogs must be shown from the UI
     * thread.
     */
    public static void showErrorDialog(ESZ40 listener) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(listener);
        String title = listener.getResources().getString(R.string.du_lieu_khong_khop);
        alertDialog.setTitle(title);
        alertDialog.setIcon(R.drawable.wrong);
        String set_sub_text = listener.getResources().getString(R.string.non_exist_made) + listener.maDe +  listener.getResources().getString(R.string.non_exist_made_overpart_warning);
        alertDialog.setMessage(set_sub_text);
        alertDialog.setCancelable(true);
        ErrorDialogOkListener s = new ErrorDialogOkListener(listener);
        alertDialog.setNegativeButton("OK", s);
        alertDialog.create();
        alertDialog.show();
    }
}
