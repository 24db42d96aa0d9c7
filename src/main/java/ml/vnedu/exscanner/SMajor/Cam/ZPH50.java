/*
 * Finds four filled square markers in the corners of an answer sheet in the camera preview, warps
 * the sheet to a fixed size and reads its bubbles, either to capture an answer key (mode 1) or to
 * grade a student sheet (mode 2). onCameraViewStarted sizes a vertically centred crop and four
 * corner cells. onCameraFrame then thresholds those cells on every frame and collects one marker
 * centre per cell. Once all four are present and the frame is bright enough, it warps and
 * thresholds the sheet and passes the answer area to readAnswerCells. In mode 1 the read answers
 * become answerKey and ReviewMade opens once per resume; in mode 2 the student code is read first,
 * the key is looked up in sheetList, correct answers build up in totalScore, score and verdict are
 * drawn on warpedMat, and the result is inserted or updated in resultStore. onResume must run
 * before frames arrive, since it loads OpenCV and enables the camera view through loadCallback.
 */
package ml.vnedu.exscanner.SMajor.Cam;

import ml.vnedu.exscanner.R;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import ml.vnedu.exscanner.SMajor.LopActivity;
import ml.vnedu.exscanner.SMajor.ReviewMade;
import ml.vnedu.exscanner.SMajor.activity_loi_SBD;

import org.opencv.android.CameraBridgeViewBase;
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
import unnamed.ImageStore;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.BaseLoaderCallback;
import unnamed.MatType;
import unnamed.NoKeyFoundTask;
import unnamed.PointD;
import unnamed.PointMat;
import unnamed.PreviewCameraView;
import unnamed.QuizPrefs;
import unnamed.RectI;
import unnamed.ResultRecord;
import unnamed.RungSettings;
import unnamed.ScoreStore;
import unnamed.ShowNameImageTask;
import unnamed.SoundSetting;
import unnamed.StringUtils;

/**
 * Registered as the camera view listener in onCreate, so the view calls onCameraViewStarted,
 * onCameraFrame and onCameraViewStopped; UI work triggered from onCameraFrame is posted with
 * runOnUiThread.
 */
public class ZPH50 extends BaseActivity implements CameraView.CameraViewListener {
    /**
     * Static, so the value carries across activity instances and only ever shrinks; e.g. an
     * 8-pixel marker side against a limit of 9 sets it to 8 / 2 = 4.
     */
    public static int minBubbleSize = 9; // halved whenever a smaller corner marker is found
    /**
     * Static; reset in onCameraViewStarted and after each scored sheet, and readAnswerCells adds
     * each drawAnswerMarks result to it in mode 2.
     */
    public static int totalScore; // correct answers counted on the sheet being graded
    public Mat[] answerMats; // answer columns cut from the threshold mat
    /**
     * Taken from the "Mode" intent extra; the default 2 is kept only on the path where onCreate
     * also finishes the activity.
     */
    public int mode; // 1: read an answer key, 2: grade a student sheet
    /**
     * Read from QuizPrefs; sets how many groups of ten readAnswerCells reads and is the divisor
     * for the points per question.
     */
    public int questionCount;
    /**
     * Rounded score of the last graded sheet, stored as text in the result record.
     */
    public double score;
    public String studentCode; // code read from the SBD area of the sheet
    /**
     * onCameraFrame sets it to "Default" in both modes before it is used to pick the key, name
     * saved folders and fill the no-key dialog.
     */
    public String variant;
    public String answerKey; // answer key string used to grade the sheet
    public String answers; // answers read from the sheet
    public QuizPrefs quizPrefs;
    /**
     * Read from QuizPrefs and stored unchanged with every inserted or updated result.
     */
    public int paperType;
    public int examId;
    /**
     * Full mark of the exam; the points per question are maxScore / questionCount.
     */
    public float maxScore;
    public AnswerSheetScanner answerScanner;
    public TextView reviewText;
    public TextView settingText;
    public TextView sizeImageText;
    public ImageView errorImage;
    public ScoreStore resultStore;
    public MediaPlayer beepPlayer; // beep sound effect player
    public RungSettings vibrateSetting;
    public SoundSetting soundSetting;
    /**
     * Height over width of the preview, e.g. 1080 / 1920 = 0.5625.
     */
    public float heightRatio;
    /**
     * Destination corners of the warp, added in tl, tr, bl, br order during one frame and cleared
     * at the end of onCameraFrame.
     */
    public ArrayList<PointD> targetCorners;
    public PointD[] dstCorners;
    public PointD[] srcCorners;
    public Mat frame; // whole camera frame
    /**
     * Submatrix of frame covering the centred crop, so boxes drawn into it show up in the frame
     * returned for display.
     */
    public Mat frameCrop;
    public View previewOverlay;
    public CameraView cameraView;
    public int frameWidth; // width of frame image
    public int cropSize; // height of the cropped area
    public RectI[] cellRects; // rectangles of the four corner cells
    public int cellSize; // side of a corner cell
    public int gridWidth;
    public Mat[] cellMats; // the four corner cells
    /**
     * Receives the contour hierarchy from findContours; released and recreated at the start of
     * each frame.
     */
    public Mat tmpMat;
    public int markedCount; // number of corner cells with a marker found in this frame
    public ImageStore imageStore;
    /**
     * Marker centres found in the current frame, at most one per corner cell; cleared at the end
     * of every frame.
     */
    public ArrayList<PointD> detectedPoints;
    /**
     * Colour copy of the warped sheet; marks, score and verdict are drawn on it and it is the
     * image written to storage.
     */
    public Mat warpedMat;
    public Mat grayMat;
    public Mat blurredMat;
    /**
     * Binary version of the warped sheet from which the student code and the answers are read.
     */
    public Mat thresholdMat;
    public int offsetY = 0; // vertical offset of the cropped area in the frame
    public List<ContestItem> sheetList = new ArrayList<>(); // answer keys loaded from the database
    /**
     * Set to 1 when the student code is invalid; the next check clears it to 0 and abandons the
     * frame.
     */
    public int pendingError = 0;
    /**
     * Lets mode 1 open ReviewMade only once until the next onResume; written in onResume and in
     * onCameraFrame, hence volatile.
     */
    private volatile boolean reviewOpened;
    public ColorScalar greenColor = new ColorScalar(0.0, 255.0, 0.0, 1.0);
    public ColorScalar redColor = new ColorScalar(255.0, 26.0, 26.0, 1.0);
    public int existingRecordId = -1; // id of an already saved result of the same student
    /**
     * Reset at the start of readAnswerCells and sent to ReviewMade under "loi".
     */
    public String errorText = ""; // questions without a valid answer
    public String wrongText = "";
    /**
     * Enables the camera view when the status is 0, the value onResume passes after a static
     * OpenCV load; any other status goes to the base class handling.
     */
    public BaseLoaderCallback loadCallback = new BaseLoaderCallback(this) {
        @Override
        public void onManagerConnected(int status) {
            if (status != 0) {
                super.onManagerConnected(status);
            } else {
                ZPH50.this.cameraView.enableView();
            }
        }
    };

    /**
     * Computes the crop and corner-cell layout once per camera start. Example 1920x1080:
     * heightRatio 0.5625, cropSize min(1080, 1396) = 1080, offsetY 0, cellSize 270, gridWidth
     * 1215, so the right cells run from x 1215 to 1485, inside the 1920 width.
     */
    @Override
    public void onCameraViewStarted(int width, int height) {
        float widthF = width;
        float heightF = height;
        // The aspect ratio is handed to RectPreview before the overlay is constructed.
        RectPreview.aspectRatio = widthF / heightF;
        previewOverlay = new RectPreview(getApplicationContext(), null);
        previewOverlay.findViewById(R.id.rect_preview);
        previewOverlay.setVisibility(View.VISIBLE);
        frameWidth = width;
        heightRatio = heightF / widthF;
        // The right corner cells end at 11/8 of cropSize, so narrow previews use a smaller crop.
        cropSize = Math.min((int) (width * heightRatio), width * 8 / 11);
        // Centres the crop vertically; for 1280x960, cropSize = min(960, 930) = 930 and offsetY =
        // (960 - 930) / 2 = 15.
        offsetY = (height - cropSize) / 2;
        Log.e("Error_OPPO", offsetY + "++++" + cropSize + "+++++" + frameWidth + "++++++" + height + "+++++" + width);
        // A corner cell is a quarter of the crop and the right cells start at 9/8 of it, so
        // gridWidth + cellSize = 11/8 cropSize, e.g. 1046 + 232 = 1278 for a 930 crop.
        cellSize = cropSize / 4;
        gridWidth = cropSize * 9 / 8;
        // Initialize cell rectangles
        cellRects = new RectI[4];
        cellRects[0] = new RectI(0, 0, cellSize, cellSize);
        cellRects[1] = new RectI(gridWidth, 0, cellSize, cellSize);
        cellRects[2] = new RectI(0, cropSize - cellSize, cellSize, cellSize);
        cellRects[3] = new RectI(gridWidth, cropSize - cellSize, cellSize, cellSize);

        // Initialize Mat's with sizes of width and height (rows and cols)
        frame = new Mat(height, width, MatType.MULTI_CHANNEL);
        // The warp targets are sized gridWidth wide by the sheet height left after removing one
        // cell row.
        warpedMat = new Mat(height - cellSize, gridWidth, MatType.MULTI_CHANNEL);
        grayMat = new Mat(height - cellSize, gridWidth, MatType.SINGLE_CHANNEL);
        thresholdMat = new Mat(height - cellSize, gridWidth, MatType.SINGLE_CHANNEL);
        blurredMat = new Mat(height - cellSize, gridWidth, MatType.SINGLE_CHANNEL);
        detectedPoints = new ArrayList<>();
        targetCorners = new ArrayList<>();
        // Clears any correct-answer count left from an earlier camera session.
        totalScore = 0;
    }

    /**
     * Every exit, by back press or by the missing-mode path in onCreate, reports RESULT_OK to the
     * caller.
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_zph);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        cameraView = (CameraView) findViewById(R.id.sheet_camera_view);
        cameraView.setVisibility(View.VISIBLE);
        cameraView.setCvCameraViewListener(this);
        // Requests previews no larger than 1920x1080, which bounds frameWidth and so the frameRate
        // computed in onCameraFrame.
        cameraView.setMaxFrameSize(1920, 1080);

        sizeImageText = (TextView) findViewById(R.id.result_title);
        settingText = (TextView) findViewById(R.id.result_subtitle);
        reviewText = (TextView) findViewById(R.id.result_message);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.scan_progress);
        errorImage = (ImageView) findViewById(R.id.result_image);
        imageStore = new ImageStore();
        answerScanner = new AnswerSheetScanner();
        quizPrefs = new QuizPrefs(this);
        // Exam settings are read once here and kept in fields for the whole scanning session.
        questionCount = quizPrefs.getSocau();
        examId = quizPrefs.getId();
        maxScore = quizPrefs.getMaxScore();
        paperType = quizPrefs.getHeso();
        // Uses the shared result store held by LopActivity when it is set; when it is null or
        // reading it throws, a new ScoreStore is opened instead.
        try {
            resultStore = LopActivity.childDatabase;
            if (resultStore == null) {
                resultStore = new ScoreStore(this);
            }
        } catch (Exception e) {
            resultStore = new ScoreStore(this);
        }
        getSharedPreferences("SETTING_TOCDO", Context.MODE_PRIVATE).edit();
        answerKey = new String();
        // If loading fails, sheetList keeps its empty initial list, so every mode 2 sheet ends in
        // the no-key path.
        try {
            sheetList = LopActivity.detailDatabase.getContestItems(examId);
        } catch (Exception e) {
            Toast.makeText(this, R.string.no_keys_loaded, Toast.LENGTH_LONG).show();
        }

        vibrateSetting = new RungSettings(this);
        soundSetting = new SoundSetting(this);

        // Created once here, started on each graded sheet when sound is enabled, and released in
        // onDestroy.
        beepPlayer = MediaPlayer.create(this, R.raw.beep);

        // Without a "Mode" extra the activity shows an error toast and finishes; because the extra
        // is checked first, the default 1 in getIntExtra is never used.
        Intent intent = getIntent();
        mode = 2;
        if (intent.hasExtra("Mode")) {
            mode = intent.getIntExtra("Mode", 1);
        } else {
            Toast.makeText(this, "L\u1ed7i Ch\u1ebf \u0110\u1ed9 Camera", Toast.LENGTH_SHORT).show();
            onBackPressed();
        }
        // Answer key capture shows no grade, so the result panel is hidden.
        if (mode == 1) {
            LinearLayout layout = (LinearLayout) findViewById(R.id.result_panel);
            layout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Stops the camera and frees the beep player; the view is also disabled in onPause, so frames
     * stop while the activity is hidden.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cameraView != null) {
            cameraView.disableView();
        }
        if (beepPlayer != null) {
            beepPlayer.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (cameraView != null) {
            cameraView.disableView();
        }
    }

    /**
     * Re-arms the one-time review launch and enables the camera: a static OpenCV load calls the
     * callback directly with status 0, otherwise the asynchronous loader calls it later.
     */
    @Override
    public void onResume() {
        super.onResume();
        reviewOpened = false;
        if (OpenCVLoader.initDebug()) {
            Log.i("MainActivity", "Load");
            loadCallback.onManagerConnected(0);
        } else {
            Log.i("MainActivity", "not load");
            OpenCVLoader.initAsync("3.4.9", this, loadCallback);
        }
    }

    /**
     * Frees the Mats of this camera session; frameCrop and tmpMat are checked for null because
     * they are created only once a frame has arrived.
     */
    @Override
    public void onCameraViewStopped() {
        thresholdMat.release();
        frame.release();
        if (frameCrop != null) {
            frameCrop.release();
        }
        if (tmpMat != null) {
            tmpMat.release();
        }
        warpedMat.release();
        grayMat.release();
        blurredMat.release();
    }

    /**
     * Runs per preview frame: thresholds the four corner cells, records at most one marker per
     * cell, and only when the fourth marker is counted runs the brightness test, warp and reading.
     * The inner contour loop never increments j: a rejected contour is removed so the next one
     * slides into index j, and a processed or abandoned frame leaves the loop by setting j to the
     * size or by break.
     */
    @Override
    public Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame) {
        // Replaces the Mat allocated in onCameraViewStarted with the camera's current frame.
        frame = inputFrame.rgba();
        if (tmpMat != null) {
            tmpMat.release();
        }
        tmpMat = new Mat();
        // crop the sheet area out of the whole frame
        frameCrop = frame.submat(offsetY, cropSize + offsetY, 0, frameWidth);
        // Same values as in onCameraViewStarted, since cropSize does not change between frames.
        cellSize = cropSize / 4;
        gridWidth = cropSize * 9 / 8;
        // Integer division before the float conversion: width 1920 gives 1 and width 960 gives 0;
        // the value feeds the threshold constants and the fill-ratio limit.
        float frameRate = frameWidth / 1280;
        // Releases the previous frame's cell Mats before new ones are cut.
        if (cellMats != null) {
            for (Mat m : cellMats) {
                if (m != null) {
                    m.release();
                }
            }
        }
        cellMats = new Mat[4];
        // gray, blur and threshold the four corner cells
        for (int k = 0; k < 4; k++) {
            cellMats[k] = frameCrop.submat(cellRects[k]);
            Imgproc.cvtColor(cellMats[k], cellMats[k], 6);
            Imgproc.GaussianBlur(cellMats[k], cellMats[k], new Size(3.0, 3.0), 2.0);
            // Block size 31 with constant 5 × frameRate, e.g. 5 at width 1920 and 0 below width
            // 1280.
            Imgproc.adaptiveThreshold(cellMats[k], cellMats[k], 255.0, 0, 0, 31, 5.0F * frameRate);
        }

        // One flag per cell so only the first accepted marker of a cell counts; markedCount can
        // therefore reach 4 only while the last cell is searched, after every cell gave one
        // marker.
        int[] markedStates = new int[4];
        markedCount = 0;
        int i = 0;
        while (i < 4) {
            ArrayList contours = new ArrayList<>();
            // Contours are found on the thresholded cell, with the hierarchy written into tmpMat.
            Imgproc.findContours(cellMats[i], contours, tmpMat, 3, 2, new PointD(0.0, 0.0));
            StringUtils.logSize(contours, new StringBuilder(), " numberObject", "contours");

            int j = 0;
            while (j < contours.size()) {
                RectI bound = new RectI(Imgproc.boundingRect((Mat) contours.get(j)));
                int bubbleArea = (int) Imgproc.contourArea((Mat) contours.get(j));
                // Width over height; a 20x22 box gives 0.91 and passes the square test, a 20x25
                // box gives 0.8 and fails.
                float aspectRatio = (float) bound.width / bound.height;
                // Contour area minus the white pixels inside its bounding box, fed with the area
                // into the fill test.
                double emptyArea = bubbleArea - Core.countNonZero(cellMats[i].submat(bound));
                double area = bubbleArea;
                // a filled, roughly square contour is taken as a corner marker
                if (StringUtils.fillRatio(emptyArea, area, emptyArea, area, emptyArea, area) > imageStore.minFillRatio(frameRate)
                        && aspectRatio > 0.85F && aspectRatio < 1.15F) {
                    // box converted to the cropped frame: add the cell offsets
                    RectI boundBubble = new RectI(cellRects[i].x + bound.x,
                            cellRects[i].y + bound.y,
                            bound.width,
                            bound.height);
                    // Only the first marker of each cell is drawn in green, counted and added to
                    // detectedPoints.
                    if (markedStates[i] == 0) {
                        markedCount++;
                        StringUtils.rectangle(frameCrop,
                                boundBubble.x, boundBubble.y,
                                boundBubble.x + boundBubble.width, boundBubble.y + boundBubble.height,
                                greenColor.values[0], greenColor.values[1], greenColor.values[2], greenColor.values[3],
                                2);
                        detectedPoints.add(imageStore.centerOf(boundBubble));
                        // A marker side below the current limit halves into the new limit, e.g.
                        // 8x10 against 9 gives 4.
                        if (Math.min(boundBubble.width, boundBubble.height) < minBubbleSize) {
                            minBubbleSize = Math.min(boundBubble.width, boundBubble.height) / 2;
                        }
                        markedStates[i] = 1;
                    }
                }
                StringUtils.logCount(StringUtils.builder("count: "), markedCount, "count");
                // Checked for every contour of the last cell, including ones that failed the
                // marker test, so once the fourth marker is counted the frame is processed right
                // away.
                if (markedCount == 4) {
                    // find the brightest pixel of the frame
                    Mat source = frame;
                    Mat converted = new Mat();
                    Mat adjusted = StringUtils.prepareBrightnessMat(source.nativeObj, converted.nativeObj, 6);
                    converted.convertTo(adjusted, MatType.SINGLE_CHANNEL);
                    Mat newMat = StringUtils.finishBrightnessMat(converted.nativeObj, adjusted.nativeObj, 0);
                    adjusted.convertTo(newMat, MatType.SINGLE_CHANNEL);

                    Bitmap bitmap = Bitmap.createBitmap(newMat.cols(), newMat.rows(), Bitmap.Config.ARGB_8888);
                    Utils.matToBitmap(newMat, bitmap);

                    // Reads every pixel of the converted image to find the largest value.
                    int pixelCount = bitmap.getHeight() * bitmap.getWidth();
                    int[] allpixels = new int[pixelCount];
                    bitmap.getPixels(allpixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

                    // Pixels are compared as signed ARGB ints starting from Color.BLACK; the frame
                    // goes on only if the largest passes the fixed threshold, otherwise the
                    // contour is dropped and the search continues.
                    int max = Color.BLACK;
                    for (int p = 0; p < pixelCount; p++) {
                        if (allpixels[p] > max) {
                            max = allpixels[p];
                        }
                    }

                    // The temporary brightness Mats are released before the sheet is processed.
                    converted.release();
                    adjusted.release();
                    newMat.release();
                    if (max > -6118750) {
                        // Stays true unless the path reaches its end; every break out of the
                        // labelled block leaves it true, and the contour loop of this cell is then
                        // left.
                        boolean skipped = true;
                        processing:
                        {
                            if (detectedPoints.size() == 4) {
                                // sort the marker centers for the perspective warp
                                detectedPoints = imageStore.sortCorners(detectedPoints, frameWidth, cropSize);
                                srcCorners = new PointD[]{detectedPoints.get(0), detectedPoints.get(1),
                                        detectedPoints.get(2), detectedPoints.get(3)};
                                Mat srcMat = new PointMat(srcCorners);

                                // Targets span gridWidth by cropSize - cellSize; for 1920x1080
                                // they are (0,0), (1214,0), (0,809) and (1214,809).
                                StringUtils.addPoint(0.0, 0.0, targetCorners); // tl
                                targetCorners.add(new PointD(gridWidth - 1, 0.0)); // tr
                                targetCorners.add(new PointD(0.0, cropSize - 1 - cellSize)); // bl
                                targetCorners.add(new PointD(gridWidth - 1, cropSize - 1 - cellSize)); // br
                                dstCorners = new PointD[]{targetCorners.get(0), targetCorners.get(1),
                                        targetCorners.get(2), targetCorners.get(3)};
                                Mat dstMat = new PointMat(dstCorners);

                                double warpedHeight = cropSize - cellSize;
                                Mat warpMat = Imgproc.getPerspectiveTransform(srcMat, dstMat);
                                Mat matResult = new Mat(cropSize - cellSize, gridWidth, MatType.MULTI_CHANNEL);
                                // Only the crop is warped, so the marker centres, found in crop
                                // coordinates, are used as they are.
                                Imgproc.warpPerspective(frameCrop, matResult, warpMat, new Size(gridWidth, warpedHeight));
                                warpMat.release();
                                // Every warped sheet is resized to one fixed size so the bubble
                                // geometry below, derived from column and row counts, does not
                                // depend on the camera resolution.
                                Imgproc.resize(matResult, matResult, new Size(1054.552, 705.89));
                                Core.normalize(matResult, matResult, 0.0, 255.0, 32);

                                Imgproc.cvtColor(matResult, grayMat, 6);

                                // The old warpedMat is released before being replaced by a copy,
                                // because matResult itself is released further down.
                                warpedMat.release();
                                warpedMat = matResult.clone();

                                Imgproc.GaussianBlur(grayMat, blurredMat, new Size(9.0, 9.0), 10.0);

                                // Block size and constant for the whole sheet come from ImageStore
                                // for this frameRate.
                                int blockSize = imageStore.thresholdBlockSize(frameRate);
                                double thresholdConstant = imageStore.thresholdConstant(frameRate);
                                Imgproc.adaptiveThreshold(blurredMat, thresholdMat, 255.0, 0, 0, blockSize, thresholdConstant);

                                // Five slots, one per group of ten questions read by
                                // readAnswerCells.
                                answerMats = new Mat[5];

                                // Key capture: saves the unmarked warp, then reads the filled
                                // bubbles into answers and answerKey through readAnswerCells.
                                if (mode == 1) {
                                    wrongText = "";
                                    variant = "Default";
                                    Log.e("Loi_MaDe", "Default");

                                    if (pendingError == 1) {
                                        pendingError = 0;
                                        break processing;
                                    }
                                    StringUtils.saveMatTo(StringUtils.builder("MaDe"), variant, imageStore, "cloneOG", matResult);

                                    readAnswerCells(thresholdMat, answerMats);
                                }
                                matResult.release();

                                // Grading: read the student code from the top right area, look up
                                // the key for the variant, then read and mark the answers.
                                if (mode == 2) {
                                    Mat answersRecognizeMat = thresholdMat;
                                    // Twelve code characters, each starting as '-' so positions
                                    // that are not read stay marked.
                                    char[] sbdChars = new char[12];
                                    for (byte index = 0; index < sbdChars.length; index++) {
                                        sbdChars[index] = '-';
                                    }
                                    // The info area is the rightmost fifth of the columns and the
                                    // upper half of the rows; e.g. with 1054 columns and 705 rows
                                    // it spans x 840 to 1050 and y 0 to 352.
                                    double infoStartY = answersRecognizeMat.rows() / 2;
                                    double infoSectionWidth = answersRecognizeMat.cols() / 5;
                                    RectI infoRect = new RectI(
                                            new PointD(infoSectionWidth * 4.0, 0.0),
                                            new PointD(5.0 * infoSectionWidth, infoStartY));
                                    Mat infoSectionMat = thresholdMat.submat(infoRect);
                                    // Bubble radius scales with the section width: 210 × 14 /
                                    // 105.4552 ≈ 27.9 pixels.
                                    double circleRadius = infoSectionWidth * 14.0 / 105.45519999999999;
                                    double infoCols = infoSectionMat.cols();
                                    double spacingX = StringUtils.bubbleSpacing(circleRadius, 4.0, infoCols, infoCols, infoCols, infoCols, 2.0);
                                    double infoRows = infoSectionMat.rows();
                                    double spacingY = StringUtils.bubbleSpacing(circleRadius, 10.0, infoRows, infoRows, infoRows, infoRows, 2.0);
                                    // All ten calls start from the same point; readCodeColumn
                                    // receives the column index together with 12 and writes into
                                    // sbdChars, drawing on warpedMat.
                                    for (byte column = 0; column < 10; column++) {
                                        double top = infoRect.y;
                                        double posX = StringUtils.shiftCoordinate(top, top, top, top, spacingY);
                                        double left = infoRect.x;
                                        double posY = StringUtils.shiftCoordinate(left, left, left, left, spacingX) - 8.0 * circleRadius;
                                        answerScanner.readCodeColumn(new PointD(posX, posY), 12, circleRadius, answersRecognizeMat, sbdChars, column, warpedMat);
                                    }

                                    // Save SBD cropped image
                                    imageStore.saveImage("LoiSBD", "LoiXXX", warpedMat);

                                    String code;
                                    // An invalid code opens the activity_loi_SBD screen and sets
                                    // pendingError, so this frame is abandoned just below without
                                    // a result being saved.
                                    if (!imageStore.isValidCode(sbdChars, (byte) 12)) {
                                        pendingError = 1;
                                        Intent intent8 = new Intent(this, activity_loi_SBD.class);
                                        startActivity(intent8);
                                        code = "";
                                    } else {
                                        // All 12 characters joined in order.
                                        code = "" + sbdChars[0] + sbdChars[1] + sbdChars[2] + sbdChars[3] + sbdChars[4] + sbdChars[5] + sbdChars[6] + sbdChars[7] + sbdChars[8] + sbdChars[9] + sbdChars[10] + sbdChars[11];
                                    }
                                    studentCode = code;

                                    if (pendingError == 1) {
                                        pendingError = 0;
                                        break processing;
                                    }

                                    variant = "Default";
                                    imageStore.saveImage(StringUtils.builder("HS").append(studentCode).toString(), "cloneOG", warpedMat);
                                    imageStore.saveImage("HSloi", "cloneOG", warpedMat);

                                    // Name area from warpedMat's upper left: with 705 rows and
                                    // 1054 columns, 705 / 2 = 352 and 1054 / 5 = 210, so the
                                    // corners are about (91.3, 8.8) and (420, 70).
                                    Mat w = warpedMat;
                                    double nameFieldX = w.rows() / 2;
                                    double nameFieldY = w.cols() / 5;
                                    RectI nameRect = new RectI(new PointD(nameFieldY / 2.3, nameFieldX / 40.0),
                                            new PointD(nameFieldY * 2.0, nameFieldY / 3.0));
                                    Mat nameFieldMat = warpedMat.submat(nameRect);
                                    String studentFolder = StringUtils.builder("HS").append(studentCode).toString();
                                    // Saves the name crop into the student's "HS" folder; pathB
                                    // below is built from the same folder and name parts for the
                                    // record and ShowNameImageTask.
                                    StringUtils.saveImageAs(StringUtils.builder("Name HS"), studentCode, imageStore, studentFolder, nameFieldMat);

                                    // look for the answer key of this variant
                                    boolean answerFound = false;
                                    // There is no break, so if several items share the variant the
                                    // last one's key is used.
                                    for (int j1 = 0; j1 < sheetList.size(); j1++) {
                                        if (sheetList.get(j1).examCode.equals(variant)) {
                                            answerKey = sheetList.get(j1).answerKey;
                                            answerFound = true;
                                        }
                                    }

                                    // Without a key the sheet is not read, and this frame is
                                    // abandoned before scoring and saving.
                                    if (!answerFound) {
                                        runOnUiThread(new NoKeyFoundTask(this));
                                        break processing;
                                    } else {
                                        // Reading happens only with a key, since each answer is
                                        // marked against answerKey as it is read.
                                        readAnswerCells(thresholdMat, answerMats);
                                    }
                                }

                                // Reached with pendingError clear on every path that did not break
                                // out; otherwise the flag is cleared and the frame is abandoned.
                                if (pendingError != 1) {
                                    if (mode == 2) {
                                        // Float division: 10 points over 40 questions gives 0.25
                                        // per question; a question count of 0 gives infinity
                                        // rather than an exception.
                                        double pointPerQuestion = maxScore / questionCount;
                                        // totalScore holds the correct answers counted by
                                        // readAnswerCells for this sheet.
                                        double correctCount = totalScore;
                                        double percent = StringUtils.scorePercent(correctCount, pointPerQuestion, correctCount, pointPerQuestion, correctCount, pointPerQuestion, 100.0);
                                        double roundedScore = StringUtils.roundScore(percent, percent, percent, 100.0);
                                        score = roundedScore;
                                        StringUtils.appendAndLog(StringUtils.joinNumbers(pointPerQuestion, " :  ", roundedScore), "", "CauDung");

                                        Mat s = warpedMat;
                                        double textY = StringUtils.textBaseline(s, 13, 30);
                                        double maxPoints = maxScore;
                                        // Scaled score against which the drawn text and the
                                        // verdict bands below are chosen.
                                        double scaledScore = StringUtils.scaledScore(maxPoints, maxPoints, maxPoints, roundedScore, maxPoints, 10.0);

                                        // draw the score
                                        if (scaledScore != maxPoints) {
                                            if (roundedScore * 10.0 % 10.0 != 0.0) {
                                                String verdictContent = StringUtils.doubleToString(roundedScore, "");
                                                StringUtils.putText(s, verdictContent, s.cols() / 34, textY, 0, 2.3,
                                                        redColor.values[0], redColor.values[1], redColor.values[2], redColor.values[3], 5);
                                            } else {
                                                String verdictContent = StringUtils.appendInt(new StringBuilder(), (int) roundedScore, "");
                                                StringUtils.putText(s, verdictContent, s.cols() / 34, textY, 0, 2.3,
                                                        redColor.values[0], redColor.values[1], redColor.values[2], redColor.values[3], 5);
                                            }
                                        } else if (roundedScore * 10.0 % 10.0 != 0.0) {
                                            String verdictContent = StringUtils.appendFloat(new StringBuilder(), maxScore, "");
                                            StringUtils.putText(s, verdictContent, s.cols() / 34, textY, 0, 2.3,
                                                    redColor.values[0], redColor.values[1], redColor.values[2], redColor.values[3], 5);
                                        } else {
                                            String verdictContent = StringUtils.appendInt(new StringBuilder(), (int) maxScore, "");
                                            StringUtils.putText(s, verdictContent, s.cols() / 34, textY, 0, 2.3,
                                                    redColor.values[0], redColor.values[1], redColor.values[2], redColor.values[3], 5);
                                        }

                                        // draw the verdict for the score range
                                        if (scaledScore == maxScore) {
                                            String verdictContent = getResources().getString(R.string.grade_excellent);
                                            StringUtils.putText(s, verdictContent, s.cols() / 5, textY, 7, 2.5,
                                                    redColor.values[0], redColor.values[1], redColor.values[2], redColor.values[3], 4);
                                        }
                                        double limitA = maxScore;
                                        if (scaledScore >= StringUtils.fractionOf(limitA, limitA, limitA, limitA, 0.8) && scaledScore < limitA) {
                                            String verdictContent = getResources().getString(R.string.grade_good);
                                            StringUtils.putText(s, verdictContent, s.cols() / 5, textY, 7, 2.5,
                                                    redColor.values[0], redColor.values[1], redColor.values[2], redColor.values[3], 4);
                                        }
                                        double limitB = maxScore;
                                        if (scaledScore < StringUtils.fractionOf(limitB, limitB, limitB, 0.8, limitB)
                                                && scaledScore >= StringUtils.fractionOf(limitB, limitB, limitB, limitB, 0.65)) {
                                            String verdictContent = getResources().getString(R.string.grade_fair);
                                            StringUtils.putText(s, verdictContent, s.cols() / 5, textY, 7, 2.5,
                                                    redColor.values[0], redColor.values[1], redColor.values[2], redColor.values[3], 4);
                                        }
                                        double limitC = maxScore;
                                        if (scaledScore < StringUtils.fractionOf(limitC, limitC, limitC, 0.65, limitC)
                                                && scaledScore >= StringUtils.fractionOf(limitC, limitC, limitC, limitC, 0.5)) {
                                            String verdictContent = getResources().getString(R.string.grade_average);
                                            StringUtils.putText(s, verdictContent, s.cols() / 5, textY, 7, 2.5,
                                                    redColor.values[0], redColor.values[1], redColor.values[2], redColor.values[3], 4);
                                        }
                                        double limitD = maxScore;
                                        if (scaledScore < StringUtils.fractionOf(limitD, limitD, limitD, 0.5, limitD)
                                                && scaledScore >= StringUtils.fractionOf(limitD, limitD, limitD, limitD, 0.3)) {
                                            String verdictContent = getResources().getString(R.string.grade_below_average);
                                            StringUtils.putText(s, verdictContent, s.cols() / 5, textY, 7, 2.5,
                                                    redColor.values[0], redColor.values[1], redColor.values[2], redColor.values[3], 4);
                                        }
                                        double limitE = maxScore;
                                        if (scaledScore < StringUtils.fractionOf(limitE, limitE, limitE, limitE, 0.3)) {
                                            String verdictContent = getResources().getString(R.string.grade_weak);
                                            StringUtils.putText(s, verdictContent, s.cols() / 5, textY, 7, 2.5,
                                                    redColor.values[0], redColor.values[1], redColor.values[2], redColor.values[3], 4);
                                        }

                                        // Cleared so the next sheet starts counting from zero.
                                        totalScore = 0;
                                        StringBuilder builder = new StringBuilder();
                                        // pathB names the saved name image, and pathA the graded
                                        // sheet that the mode 2 save after this block writes as
                                        // clone--.
                                        StringUtils.appendStoragePath(builder, "/.hinhcuatao/contest");
                                        String pathB = StringUtils.appendString(builder.append(examId).append("/HS").append(studentCode)
                                                .append("/Name HS"), studentCode, ".jpeg"); // student name image
                                        StringBuilder builder1 = new StringBuilder();
                                        StringUtils.appendStoragePath(builder1, "/.hinhcuatao/contest");
                                        String pathA = StringUtils.appendString(builder1.append(examId).append("/HS"), studentCode,
                                                "/clone--.jpeg"); // graded sheet image
                                        String sbdString = studentCode;
                                        ArrayList<ResultRecord> listAllRecords = resultStore.getResults(examId);
                                        boolean shouldInsertNewRecord = true;
                                        // Looks for an earlier result with the same student code
                                        // in this exam; the first match's id is kept in
                                        // existingRecordId and decides update over insert.
                                        for (int j2 = 0; j2 < listAllRecords.size(); j2++) {
                                            if (listAllRecords.get(j2).studentCode.equals(sbdString)) {
                                                existingRecordId = listAllRecords.get(j2).id;
                                                shouldInsertNewRecord = false;
                                                break;
                                            }
                                        }

                                        if (shouldInsertNewRecord) { // insert a new student result
                                            listAllRecords.clear();
                                            // A new record takes the store's last id plus one.
                                            resultStore.insertResult(resultStore.getLastId() + 1,
                                                    StringUtils.appendDouble(new StringBuilder(), score, ""), studentCode,
                                                    StringUtils.appendString(new StringBuilder(), variant, ""), answers, pathA, pathB,
                                                    examId, quizPrefs.getDate(), paperType);
                                        } else { // update the existing result of this student
                                            resultStore.updateResult(existingRecordId,
                                                    StringUtils.appendDouble(new StringBuilder(), score, ""), studentCode,
                                                    StringUtils.appendString(new StringBuilder(), variant, ""), answers, pathA, pathB,
                                                    examId, quizPrefs.getDate(), paperType);
                                        }

                                        // vibration and sound, if enabled in the settings
                                        if (vibrateSetting.isEnabled()) {
                                            // Vibrates for 500 ms when enabled in the settings.
                                            Vibrator v = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                                            v.vibrate(500L);
                                        }
                                        if (soundSetting.isEnabled()) {
                                            beepPlayer.start();
                                        }
                                        // The name image is shown through a task posted to the UI
                                        // thread.
                                        runOnUiThread(new ShowNameImageTask(this, pathB));
                                    }

                                    // In mode 1, reached only after readAnswerCells set answerKey,
                                    // ReviewMade opens once per resume with the variant, the key
                                    // image path, the key string and the list of unread questions
                                    // under "loi".
                                    if (mode == 1 && !reviewOpened) {
                                        reviewOpened = true;
                                        imageStore.saveImage(
                                                StringUtils.builder("MaDe").append(variant).toString(),
                                                StringUtils.appendString(new StringBuilder(), variant, "--"),
                                                warpedMat);
                                        Intent intent = new Intent(this, ReviewMade.class);
                                        StringBuilder builder = StringUtils.putExtraAndBuilder(intent, "made", variant);
                                        StringUtils.appendStoragePath(builder, "/.hinhcuatao/contest");
                                        StringUtils.appendAndPutExtra(builder.append(examId).append("/MaDe").append(variant).append("/"),
                                                variant, "--.jpeg", intent, "path");
                                        intent.putExtra("key", answerKey);
                                        if (errorText.length() != 0) {
                                            intent.putExtra("loi", errorText);
                                        }
                                        // A non-empty wrongText replaces "loi" with errorText
                                        // followed by wrongText.
                                        if (wrongText.length() != 0) {
                                            intent.putExtra("loi", errorText + wrongText);
                                        }
                                        startActivity(intent);
                                    }
                                    skipped = false;
                                } else {
                                    pendingError = 0;
                                }
                            }
                        }
                        // Any abandoned path ends the contour loop of this cell; the outer loop
                        // then moves on.
                        if (skipped) {
                            contours.clear();
                            break;
                        }
                        // save the processed sheet image
                        if (mode == 2) {
                            // Writes the marked sheet with its score and verdict, the file that
                            // pathA names.
                            imageStore.saveImage(
                                    StringUtils.builder("HS").append(studentCode).toString(),
                                    "clone--",
                                    warpedMat);
                        }
                        // Ends the contour loop after a processed frame.
                        j = contours.size();
                    } else {
                        // Removing instead of advancing j moves the next contour into index j.
                        contours.remove(j);
                    }
                } else {
                    contours.remove(j);
                }
            }
            contours.clear();
            i++;
        }
        // reset results list.
        detectedPoints.clear();
        targetCorners.clear();
        for (int k = 0; k < 4; k++) {
            markedStates[k] = 0;
        }
        // Returned for display with the green marker boxes drawn through frameCrop.
        return frame;
    }

    /**
     * Reads up to ten questions per group from the lower half of imageProcessed, split into five
     * equal columns; for 35 questions, 35 % 10 = 5 and 35 / 10 = 3 give 4 groups. Mode 1 builds
     * answers and errorText and copies answers into answerKey; mode 2 builds answers and adds each
     * drawAnswerMarks result to totalScore. It draws on warpedMat, so onCameraFrame must set that
     * first.
     */
    public void readAnswerCells(Mat imageProcessed, Mat[] answerMats) {
        errorText = "";
        double width = imageProcessed.cols();
        double rootCellHeight = imageProcessed.rows() / 2;
        RectI[] rectRoot = new RectI[5];
        int nGroup = questionCount % 10;
        int fullGroups = questionCount / 10;
        int groupCount = nGroup != 0 ? fullGroups + 1 : fullGroups;
        // Rebuilt from empty; encodeAnswer must add one character per question so that
        // answers.charAt(n) is question n.
        answers = "";
        // each group holds up to 10 questions
        for (int iGroup = 0; iGroup < groupCount; iGroup++) {
            double groupIndex = iGroup;
            double rootCellWidth = StringUtils.partWidth(width, width, 5.0, groupIndex);
            // Group rectangle: x from iGroup to iGroup + 1 times the part width, y from half the
            // rows to the bottom.
            PointD ptL = new PointD(groupIndex * rootCellWidth, rootCellHeight);
            double nextIndex = iGroup + 1;
            double height = imageProcessed.rows();
            PointD ptR = new PointD(nextIndex * rootCellWidth, height);
            rectRoot[iGroup] = new RectI(ptL, ptR);
            answerMats[iGroup] = new Mat(rectRoot[iGroup].width, rectRoot[iGroup].height, MatType.MULTI_CHANNEL);
            answerMats[iGroup] = imageProcessed.submat(rectRoot[iGroup]);

            // Radius scales with the group width, e.g. 210 columns give about 27.9 pixels; the
            // first-bubble offsets come from cellSpacing with 4 and 10.
            double bubbleCircleRadiusBase = answerMats[iGroup].cols() * 14;
            bubbleCircleRadiusBase = bubbleCircleRadiusBase / 105.45519999999999;
            double groupCols = answerMats[iGroup].cols();
            double firstCircleSX = StringUtils.cellSpacing(bubbleCircleRadiusBase, 4.0, groupCols, groupCols, 2.0);
            double groupRows = answerMats[iGroup].rows();
            double firstCircleSY = StringUtils.cellSpacing(bubbleCircleRadiusBase, 10.0, groupRows, groupRows, 2.0);

            if (mode == 1) {
                for (int iCircle = 0; iCircle < 10; iCircle++) {
                    // Skips the unused slots of the last group, e.g. indexes 35 to 39 when there
                    // are 35 questions.
                    if (iGroup * 10 + iCircle < questionCount) {
                        double top = rectRoot[iGroup].y;
                        double left = rectRoot[iGroup].x;
                        answers += answerScanner.encodeAnswer(
                                new PointD(top + firstCircleSY, left + firstCircleSX),
                                4,
                                bubbleCircleRadiusBase,
                                imageProcessed,
                                iCircle,
                                warpedMat
                        );
                    }
                }

                // collect questions without a single A-E answer
                for (int iCircle = 0; iCircle < 10; iCircle++) {
                    int lastIndex = iGroup * 10 + iCircle;
                    // Any character other than A to E counts as unread, such as a blank or several
                    // marks.
                    if (lastIndex < questionCount &&
                            answers.charAt(lastIndex) != 'A' &&
                            answers.charAt(lastIndex) != 'B' &&
                            answers.charAt(lastIndex) != 'C' &&
                            answers.charAt(lastIndex) != 'D' &&
                            answers.charAt(lastIndex) != 'E') {
                        // Adds the question through appendIndex with ", " as separator, building
                        // the list ReviewMade receives under "loi".
                        errorText = StringUtils.appendIndex(new StringBuilder(), errorText, lastIndex, 1, ", ");
                    }
                }

                // Set after each group, so after the last group answerKey holds the whole key.
                answerKey = answers;
            }
            if (mode == 2) {
                for (int d = 0; d < 10; d++) {
                    int lastIndex = iGroup * 10 + d;
                    // answerKey must be at least questionCount long, or charAt throws
                    // StringIndexOutOfBoundsException.
                    if (lastIndex < questionCount) {
                        double top = rectRoot[iGroup].y;
                        double left = rectRoot[iGroup].x;
                        answers += answerScanner.encodeAnswer(
                                new PointD(top + firstCircleSY, left + firstCircleSX),
                                4,
                                bubbleCircleRadiusBase,
                                imageProcessed,
                                d,
                                warpedMat
                        );
                        double markTop = rectRoot[iGroup].y;
                        double markLeft = rectRoot[iGroup].x;
                        // drawAnswerMarks receives the key character and the one just read, draws
                        // on warpedMat, and its return value is added to totalScore.
                        totalScore += answerScanner.drawAnswerMarks(new PointD(markTop + firstCircleSY, markLeft + firstCircleSX),
                                4, bubbleCircleRadiusBase, d, warpedMat, answerKey.charAt(lastIndex), answers.charAt(lastIndex));
                    }
                }
            }
        }
    }

    /**
     * Builds a cancelable no-key dialog whose message puts the current variant between two
     * resource strings, with one OK button bound to DialogOkListener; it creates views, so it must
     * run on the UI thread.
     */
    public static void showErrorDialog(ZPH50 activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String title = activity.getResources().getString(R.string.no_key_title);
        builder.setTitle(title);
        builder.setIcon(R.drawable.alert);
        String message = activity.getResources().getString(R.string.no_key_message_start) +
                activity.variant + activity.getResources().getString(R.string.no_key_message_end);
        builder.setMessage(message);
        builder.setCancelable(true);
        DialogOkListener listener = new DialogOkListener(activity);
        String positiveText = "OK";
        builder.setNegativeButton(positiveText, listener);
        builder.create();
        builder.show();
    }
}
