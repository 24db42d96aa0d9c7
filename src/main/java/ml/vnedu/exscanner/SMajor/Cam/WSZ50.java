/*
 * Runs a live camera screen that finds four square corner markers on an answer sheet in each
 * preview frame, straightens the sheet with a perspective warp, and reads its bubbles through
 * AnswerSheetScanner. onCameraViewStarted sizes the four corner search squares and the image
 * buffers, onCameraFrame does the per-frame marker search and sheet processing, and splitCells and
 * readExamCode read fixed fractions of the thresholded sheet. In mode 1 the sheet is read as an
 * answer key and a review screen is opened; in mode 2 a candidate id and exam code are read,
 * answers are graded against the matching key, and the score goes to a ScoreStore. Fields such as
 * errorState, scoreSum, answers and answerKey carry results from one of these methods to the next
 * within a frame.
 */
package ml.vnedu.exscanner.SMajor.Cam;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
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

import android.support.v7.app.AlertDialog;
import unnamed.BaseActivity;
import unnamed.CameraView;
import unnamed.ColorScalar;
import unnamed.ContestItem;
import unnamed.FrameSource;
import unnamed.ImageLoadTaskAlt;
import unnamed.ImageStore;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.BaseLoaderCallback;
import unnamed.MatType;
import unnamed.OkClickListener;
import unnamed.PointD;
import unnamed.PointMat;
import unnamed.QuizPrefs;
import unnamed.RectI;
import unnamed.ResultRecord;
import unnamed.RungSettings;
import unnamed.ScoreStore;
import unnamed.SoundSetting;
import unnamed.StringUtils;
import unnamed.WszRunnable;
import unnamed.AnswerSheetScanner;

/**
 * Acts as its own camera listener: frames arrive through onCameraViewStarted, onCameraFrame and
 * onCameraViewStopped, while the Activity lifecycle methods switch the camera view on and off.
 */
public class WSZ50 extends BaseActivity implements CameraView.CameraViewListener {
    public QuizPrefs settings;
    public String answerKey;
    /**
     * srcCorners holds the four sorted marker centres in cropFrame coordinates and fixedCorners
     * the matching target corners of the warped sheet; both are rebuilt for each sheet that gets
     * processed.
     */
    public PointD[] srcCorners;
    public PointD[] fixedCorners;
    /**
     * foundCorners gets at most one centre per search square in a frame, and dstCorners the four
     * warp targets; onCameraFrame clears both at the end of every frame.
     */
    public ArrayList<PointD> foundCorners;
    public ArrayList<PointD> dstCorners;
    public CameraView cameraView;
    public MediaPlayer beepPlayer;
    /**
     * Static running count of marks returned by gradeAnswer; it is zeroed when the camera starts
     * and after each scored sheet, and turned into a score through maxScore / questionCount.
     */
    public static int scoreSum = 0;
    public RungSettings vibrationPref;
    public SoundSetting soundPref;
    public int contestId;
    /**
     * Row id of the last ScoreStore record matched by candidate id; it is used only when an
     * existing result is updated.
     */
    public int rowId = -1;
    public float maxScore;
    public float aspectRatio;
    /**
     * Vertical offset of cropFrame inside the full frame: half of the height left over after
     * frameHeight is computed.
     */
    public int yOffset = 0;
    public String examCode;
    public String candidateId;
    public String answers;
    public TextView hintView;
    public TextView titleView;
    public TextView statusView;
    public View preview;
    public int questionCount;
    public int paperSize;
    public ScoreStore resultStore;
    public double score;
    public int frameHeight;
    public int frameWidth;
    public int gridWidth;
    public Mat[] answerMats;
    public ImageView previewImage;
    public List<ContestItem> examEntries = new ArrayList<>();
    /**
     * 1 reads a sheet as an answer key and 2 grades a student's sheet; with any other value
     * onCameraFrame still finds and warps the sheet but reads no bubbles.
     */
    public int mode;
    /**
     * Set once a review screen is started for a mode 1 sheet and cleared in onResume, so each
     * return to this screen allows one more review; volatile because it is written both from the
     * frame callback and from onResume.
     */
    private volatile boolean reviewOpened;
    public AnswerSheetScanner bubbleReader;

    /**
     * Static and only ever lowered: a marker whose shorter side is below it sets it to half that
     * side.
     */
    public static int minContourSize = 9;
    public Mat frame;
    public Mat grayImage;
    public Mat binaryImage;
    public Mat blurredImage;

    public Mat warpedImage;
    public int objectCount;
    public Mat hierarchy;
    public Mat cropFrame;
    public RectI[] cellRects;
    public Mat[] cellMats;
    /**
     * errorIndices lists 1-based key questions whose answer is not A–E, each followed by ", ";
     * errorDetail collects extra text from readExamCode; errorState 1 tells onCameraFrame to drop
     * the current sheet, and the check that sees it sets it back to 0.
     */
    public String errorIndices = "";
    public String errorDetail = "";
    public int errorState = 0;

    public int cellSize;
    public ImageStore imageStore;
    public ColorScalar greenColor = new ColorScalar(0, 255, 0, 1);
    public ColorScalar redColor = new ColorScalar(255, 26, 26, 1);
    public BaseLoaderCallback loaderCallback = new BaseLoaderCallback(this) {
        @Override
        public void onManagerConnected(int status) {
            // Status 0 is what onResume passes after a successful static OpenCV load, and it
            // starts the camera view; other statuses go to the base handler.
            switch (status) {
                case 0:
                    cameraView.enableView();
                    break;
                default:
                    super.onManagerConnected(status);
                    break;
            }
        }
    };

    @Override
    public void onCameraViewStarted(int width, int height) {
        // RectPreview.aspectRatio is static and is set before the preview view is built.
        RectPreview.aspectRatio = (float) width / height;
        preview = new RectPreview(getApplicationContext(), null);
        preview.findViewById(R.id.rect_preview);
        preview.setVisibility(View.VISIBLE);
        frameWidth = width;
        aspectRatio = (float) height / width;
        // frameHeight is width times height / width, which equals height or falls a pixel short
        // from float rounding; 1280×720 gives 720 and a yOffset of 0.
        frameHeight = (int) (width * aspectRatio);
        yOffset = (height - frameHeight) / 2;
        cellSize = frameHeight / 4;
        // The right-hand search squares start at gridWidth, not at the right edge, unless that
        // would take them past the edge; then they end at the edge. At 1280×720, cellSize is 180
        // and gridWidth is 810, so the squares end at 990; at 640×480 they start at 520.
        gridWidth = frameHeight * 9 / 8;
        int rightX = Math.min(gridWidth, frameWidth - cellSize);
        cellRects = new RectI[4];
        cellRects[0] = new RectI(0, 0, cellSize, cellSize);
        cellRects[1] = new RectI(rightX, 0, cellSize, cellSize);
        cellRects[2] = new RectI(0, frameHeight - cellSize, cellSize, cellSize);
        cellRects[3] = new RectI(rightX, frameHeight - cellSize, cellSize, cellSize);
        // These buffers are released in onCameraViewStopped; frame is replaced by each camera
        // frame, and the OpenCV calls in onCameraFrame resize grayImage, blurredImage and
        // binaryImage to the resized sheet.
        frame = new Mat(height, width, MatType.COLOR);
        warpedImage = new Mat(height - cellSize, gridWidth, MatType.COLOR);
        grayImage = new Mat(height - cellSize, gridWidth, MatType.GRAY);
        binaryImage = new Mat(height - cellSize, gridWidth, MatType.GRAY);
        blurredImage = new Mat(height - cellSize, gridWidth, MatType.GRAY);
        foundCorners = new ArrayList<>();
        dstCorners = new ArrayList<>();
        // Clearing scoreSum here keeps marks from an earlier camera session out of the first
        // score.
        scoreSum = 0;
    }

    @Override
    public void finish() {
        // Every exit, the back press included, reports RESULT_OK to the caller.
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
        setContentView(R.layout.activity_camera);
        this.getWindow().setFlags(0x400, 0x400); // full size
        this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        cameraView = (CameraView) findViewById(R.id.HelloOpenCvView);
        cameraView.setVisibility(View.VISIBLE);
        cameraView.setCvCameraViewListener(this);
        // The marker layout in onCameraStarted moves the right markers in on frames less than
        // 11/8 as wide as high.
        cameraView.setMaxFrameSize(1920, 1080);

        hintView = (TextView) findViewById(R.id.hintsAlt);
        statusView = (TextView) findViewById(R.id.statusLoading);
        titleView = (TextView) findViewById(R.id.statusTitle);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.loadingPanel);
        previewImage = (ImageView) findViewById(R.id.previewImage);
        imageStore = new ImageStore();
        bubbleReader = new AnswerSheetScanner();

        settings = new QuizPrefs(this);
        questionCount = settings.getSocau();
        contestId = settings.getId();
        maxScore = settings.getMaxScore();
        paperSize = settings.getHeso();

        // A fresh ScoreStore is used only if the shared one is null or reading it throws.
        try {
            resultStore = LopActivity.childDatabase;
            if (resultStore == null) {
                resultStore = new ScoreStore(this);
            }
        } catch (Exception e) {
            resultStore = new ScoreStore(this);
        }

        getSharedPreferences("SETTING_TOCDO", MODE_PRIVATE).edit();
        answerKey = new String();
        // If the key list can't be loaded, examEntries stays the empty list set at its
        // declaration, so every mode 2 sheet ends in the missing-key branch.
        try {
            examEntries = LopActivity.detailDatabase.getAnswerKeys(contestId);
        } catch (Exception e) {
            Toast.makeText(this, R.string.no_keys_loaded, Toast.LENGTH_LONG).show();
        }
        vibrationPref = new RungSettings(this);
        soundPref = new SoundSetting(this);
        beepPlayer = MediaPlayer.create(this, R.raw.beep);

        Intent intent = getIntent();
        mode = 2;
        // Without a Mode extra the screen shows a toast and closes through onBackPressed, which
        // calls finish().
        if (intent.hasExtra("Mode")) {
            mode = intent.getIntExtra("Mode", 1);
        } else {
            Toast.makeText(this, "Lỗi Chế Độ Camera", 0).show();
            onBackPressed();
        }
        // Mode 1 hides the top bar of the layout.
        if (mode == 1) {
            LinearLayout layout = (LinearLayout) findViewById(R.id.topCamera);
            layout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // disableView is also called in onPause; the beep player is released only here and set to
        // null so it is not released twice.
        if (cameraView != null) {
            cameraView.disableView();
        }
        if (beepPlayer != null) {
            beepPlayer.release();
            beepPlayer = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (cameraView != null) {
            cameraView.disableView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the flag lets one more mode 1 review open after returning from ReviewMade.
        reviewOpened = false;
        // initDebug succeeds when OpenCV is bundled with the app, and the callback is then called
        // directly with status 0; otherwise initAsync loads it through the OpenCV Manager and
        // calls the callback later.
        if (OpenCVLoader.initDebug()) {
            Log.i("MainActivity", "Load");
            loaderCallback.onManagerConnected(0);
        } else {
            Log.i("MainActivity", "not load");
            OpenCVLoader.initAsync("3.4.9", this, loaderCallback);
        }
    }

    /**
     * cropFrame and hierarchy are set only in onCameraFrame, so they may still be null here.
     */
    @Override
    public void onCameraViewStopped() {
        binaryImage.release();
        frame.release();
        if (cropFrame != null) {
            cropFrame.release();
        }
        if (hierarchy != null) {
            hierarchy.release();
        }
        warpedImage.release();
        grayImage.release();
        blurredImage.release();
    }

    @Override
    public Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame) {
        // cropFrame, the search cells and the green marker boxes are all views into this frame, so
        // boxes drawn on cropFrame show up in the frame returned to the preview.
        frame = inputFrame.rgba();
        if (hierarchy != null) {
            hierarchy.release();
        }
        hierarchy = new Mat();
        cropFrame = frame.submat(yOffset, frameHeight + yOffset, 0, frameWidth);
        cellSize = frameHeight / 4;
        gridWidth = frameHeight * 9 / 8;
        // Integer division: widths below 1280 give 0 and widths from 1280 to 2559 give 1, so the
        // threshold constant below is 0 or 5.
        float scale = frameWidth / 1280;
        // Cells cut from the previous frame are released before new ones are cut.
        if (cellMats != null) {
            for (Mat m : cellMats) {
                if (m != null) {
                    m.release();
                }
            }
        }
        cellMats = new Mat[4];

        for (int i = 0; i < 4; ++i) {
            cellMats[i] = cropFrame.submat(cellRects[i]);
            // The gray output has a different type from the colour submat, so cvtColor gives each
            // cell its own buffer, and the blur and threshold do not write back into the preview
            // frame.
            Imgproc.cvtColor(cellMats[i], cellMats[i], 6);
            Imgproc.GaussianBlur(cellMats[i], cellMats[i], new Size(3.0, 3.0), 2.0);
            Imgproc.adaptiveThreshold(cellMats[i], cellMats[i], 255.0, 0, 0, 31, 5.0F * scale);
        }

        int[] foundCorner = new int[4];
        objectCount = 0;

        // Each cell adds at most one corner because foundCorner[i] is set after its first match,
        // so objectCount can reach 4 only while the last cell is being scanned.
        for (int i = 0; i < 4; ++i) {
            ArrayList baseContours = new ArrayList<>();
            Imgproc.findContours(cellMats[i], baseContours, hierarchy, 3, 2, new PointD(0, 0));
            Log.i("contours", baseContours.size() + " numberObject");
            // x never advances: each pass either removes the head contour or, once a sheet has
            // been processed, breaks out, so the loop ends when the list is empty or after that
            // break.
            for (int x = 0; x < baseContours.size(); ) {
                RectI tempRect = new RectI(Imgproc.boundingRect((Mat) baseContours.get(x)));
                int contourArea = (int) Imgproc.contourArea((Mat) baseContours.get(x));
                float aspectRatio = (float) (tempRect.width) / tempRect.height;
                int nonZeroCount = Core.countNonZero(cellMats[i].submat(tempRect));
                // share of the contour area left dark after thresholding
                double filledRatio = (double) (contourArea - nonZeroCount) / contourArea;
                // A marker must be a mostly dark region whose bounding box is within 15% of
                // square. A zero-area contour gives NaN or negative infinity here, which fails the
                // comparison, so it is dropped.
                if (filledRatio > imageStore.areaRatioThreshold(scale) && aspectRatio > 0.85F && aspectRatio < 1.15F) {
                    // Shifts the box from cell coordinates to cropFrame coordinates by adding the
                    // cell's origin.
                    RectI adjRect = new RectI(cellRects[i].x + tempRect.x, cellRects[i].y + tempRect.y, tempRect.width, tempRect.height);
                    if (foundCorner[i] == 0) {
                        ++objectCount;
                        StringUtils.rectangle(cropFrame, adjRect.x, adjRect.y, adjRect.x + adjRect.width, adjRect.y + adjRect.height,
                                greenColor.values[0], greenColor.values[1], greenColor.values[2], greenColor.values[3], 2);
                        foundCorners.add(imageStore.centerOf(adjRect));
                        if (Math.min(adjRect.width, adjRect.height) < minContourSize) {
                            minContourSize = (Math.min(adjRect.width, adjRect.height) / 2);
                        }
                        foundCorner[i] = 1;
                    }
                }

                Log.i("count", "count: " + objectCount);
                // With all four markers found, the whole frame is reduced to one gray channel and
                // scanned for its largest packed pixel value, which decides whether the sheet is
                // read.
                if (objectCount == 4) {
                    Mat crop = frame;

                    Mat newmat = new Mat();
                    Imgproc.cvtColor(crop, newmat, 6);
                    Mat dstMat = new Mat();
                    newmat.convertTo(dstMat, MatType.GRAY);
                    Core.extractChannel(newmat, dstMat, 0);
                    Mat channelMat = new Mat();
                    dstMat.convertTo(channelMat, MatType.GRAY);

                    Bitmap bmp = Bitmap.createBitmap(channelMat.cols(), channelMat.rows(), Bitmap.Config.ARGB_8888);
                    Utils.matToBitmap(channelMat, bmp);

                    int colorRGB;
                    int pixel[] = new int[bmp.getHeight() * bmp.getWidth()];
                    bmp.getPixels(pixel, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
                    int Max = -16777216;
                    for (int j : pixel) {
                        colorRGB = j;
                        if (colorRGB > Max) {
                            Max = colorRGB;
                        }
                    }

                    newmat.release();
                    dstMat.release();
                    channelMat.release();
                    boolean isTrang;

                    // Only frames whose largest packed pixel value is above this cutoff are read;
                    // otherwise the contour is dropped and the next contour repeats the same test.
                    if (Max <= -6118750) {
                        isTrang = true;
                    } else {
                        isTrang = false;
                    }

                    if (isTrang == false) {
                        boolean saved = false;
                        sheet:
                        if (foundCorners.size() == 4) {
                            // The destination points below run top-left, top-right, bottom-left,
                            // bottom-right, so the sorted corners must come back in that order for
                            // each marker to map onto its own corner.
                            foundCorners = imageStore.sortCorners(foundCorners, frameWidth, frameHeight);

                            srcCorners = new PointD[]{foundCorners.get(0), foundCorners.get(1), foundCorners.get(2), foundCorners.get(3)};
                            PointMat srcPoints = new PointMat(srcCorners);
                            dstCorners.add(new PointD(0, 0));
                            dstCorners.add(new PointD(gridWidth - 1, 0));
                            dstCorners.add(new PointD(0, frameHeight - 1 - cellSize));
                            dstCorners.add(new PointD(gridWidth - 1, frameHeight - 1 - cellSize));

                            fixedCorners = new PointD[]{dstCorners.get(0), dstCorners.get(1), dstCorners.get(2), dstCorners.get(3)};
                            PointMat dstPoints = new PointMat(fixedCorners);
                            double targetHeight = frameHeight - cellSize;
                            Mat transformMat = Imgproc.getPerspectiveTransform(srcPoints, dstPoints);
                            Mat warped = new Mat(frameHeight - cellSize, gridWidth, MatType.COLOR);

                            // The warp maps the marker centres onto a gridWidth by frameHeight -
                            // cellSize image; the resize then brings every sheet to one fixed
                            // size, so the fractional layouts used later do not depend on camera
                            // resolution.
                            Imgproc.warpPerspective(cropFrame, warped, transformMat, new Size(gridWidth, targetHeight));
                            transformMat.release();
                            Imgproc.resize(warped, warped, new Size(1054.552, 705.89));
                            // Min-max normalizing stretches the warped values across 0–255 before
                            // the gray conversion and blur.
                            Core.normalize(warped, warped, 0.0, 255.0, 32);
                            Imgproc.cvtColor(warped, grayImage, 6);

                            warpedImage.release();
                            // warpedImage keeps its own copy because warped is released before
                            // mode 2 reads from and draws on warpedImage.
                            warpedImage = warped.clone();
                            Imgproc.GaussianBlur(grayImage, blurredImage, new Size(9.0, 9.0), 10.0);
                            // Block size and constant come from ImageStore, scaled by the integer
                            // scale computed above.
                            int blockSize = imageStore.blockSize(scale);
                            double C = imageStore.thresholdConstant(scale);
                            Imgproc.adaptiveThreshold(blurredImage, binaryImage, 255.0, 0, 0, blockSize, C);
                            answerMats = new Mat[5];
                            // Mode 1 saves the sheet as "cloneOG" while warped is still alive,
                            // then splitCells reads every answer and stores them as answerKey.
                            if (mode == 1) {
                                //Đây là Lấy mã Đề
                                errorDetail = "";
                                examCode = readExamCode(binaryImage);
                                Log.e("Loi_MaDe", examCode);
                                if (errorState == 1) {
                                    errorState = 0;
                                    break sheet;
                                }
                                imageStore.saveImage("MaDe" + examCode, "cloneOG", warped);
                                splitCells(binaryImage, answerMats);
                            }
                            warped.release();
                            if (mode == 2) {

                                // Reads the two-digit candidate id from the rightmost fifth of the
                                // top half, in the same way readExamCode reads the code from the
                                // fourth fifth.
                                char[] idBubbles = new char[2];
                                for (byte i2 = 0; i2 < idBubbles.length; i2++) {
                                    idBubbles[i2] = '-';
                                }
                                Mat crop_binImage = binaryImage;
                                double section_height = crop_binImage.rows() / 2;
                                double section_width = crop_binImage.cols() / 5;
                                RectI section_boundaries = new RectI(new PointD(section_width * 4, 0), new PointD(section_width * 5, section_height));
                                Mat section_image = binaryImage.submat(section_boundaries);

                                // bs ties bubble size to sheet width: 105.4552 is one tenth of the
                                // resized width of 1054.552. With a 1054-column image, the
                                // 210-column section gives bs of about 27.9 and X of about 66.4,
                                // and a 352-row section gives Y of about 49.1.
                                double bs = section_image.cols() * 14 / 105.45519999999999;
                                double X = section_image.cols() / 4.0 + bs / 2;
                                double Y = section_image.rows() / 10.0 + bs / 2;

                                for (byte j = 0; j < 10; j++) {
                                    // The point is built from the y sum first and the x sum
                                    // second, as in every reader call here; the extra 2 * bs
                                    // shifts X right by two bubble sizes.
                                    bubbleReader.readDigit(new PointD(section_boundaries.y + Y, section_boundaries.x +
                                            X + 2 * bs), 2, bs, crop_binImage, idBubbles, j, warpedImage);
                                }
                                // An invalid id opens the id error screen and leaves errorState
                                // set, so the check just below drops the sheet.
                                if (!imageStore.isValid(idBubbles, (byte) 2)) {
                                    candidateId = "";
                                    errorState = 1;
                                    startActivity(new Intent(this, activity_loi_SBD.class));
                                } else {
                                    candidateId = "" + idBubbles[0];
                                    candidateId += idBubbles[1];
                                }
                                if (errorState == 1) {
                                    errorState = 0;
                                    break sheet;
                                }

                                // In mode 2, readExamCode sets errorState and opens its own error
                                // screen when the code is invalid.
                                examCode = readExamCode(binaryImage);
                                if (errorState == 1) {
                                    errorState = 0;
                                    break sheet;
                                }
                                // The sheet is saved under the candidate's folder and again under
                                // the fixed "HSloi" folder.
                                imageStore.saveImage("HS" + candidateId, "cloneOG", warpedImage);
                                imageStore.saveImage("HSloi", "cloneOG", warpedImage);

                                Mat name_HS_img = warpedImage;
                                double start_y = (name_HS_img.rows()) / 2;
                                double start_x = (name_HS_img.cols()) / 5;

                                // The name box is measured from the sheet size: with 1054×705,
                                // start_x is 210 and start_y is 352, giving a box from about (91,
                                // 9) to (420, 70) near the top-left corner.
                                PointD name_HS_TOPLeft = new PointD(start_x / 2.3, start_y / 40);
                                PointD name_HS_BOTRightt = new PointD(2 * start_x, start_x / 3);
                                RectI name_HS_box = new RectI(name_HS_TOPLeft, name_HS_BOTRightt);
                                Mat section_NAme_HS_im = warpedImage.submat(name_HS_box);
                                imageStore.saveImage("HS" + candidateId, "Name HS" + candidateId, section_NAme_HS_im);


                                boolean answer_flag = false;
                                // Every entry is checked, so when two entries share the exam code
                                // the last one supplies answerKey.
                                for (int i1 = 0; i1 < examEntries.size(); i1 = i1 + 1) {
                                    if (examEntries.get(i1).examCode.equals(examCode) == true) {
                                        answerKey = examEntries.get(i1).answerKey;

                                        answer_flag = true;
                                    }
                                } //Lấy Key

                                // With no matching key, errorState is set, so the sheet is
                                // aborted below.
                                if (answer_flag == false) {
                                    errorState = 1;
                                    runOnUiThread(new WszRunnable(this));
                                } else {
                                    // Reading and grading run only when a key was found, because
                                    // splitCells indexes answerKey by question in mode 2.
                                    splitCells(binaryImage, answerMats);
                                }
                            }

                            if (errorState == 1) {
                                //lỗi
                                errorState = 0;
                            } else {
                                // Tính điểm và in ảnh ra màn hình
                                if (mode == 2) {
                                    // With maxScore 10 and 40 questions, each mark is worth 0.25;
                                    // 33 marks give 825 after the * 100, which rounds back to
                                    // 8.25, so the score keeps at most two decimals.
                                    double tem_1 = maxScore / questionCount;
                                    double tem_2 = scoreSum * tem_1 * 100;
                                    score = Math.round(tem_2) / 100.0;
                                    Log.i("CauDung", tem_1 + " :  " + score + "");
                                    // The score text position comes from the row count; with 705
                                    // rows, integer arithmetic gives 305.
                                    double xOfBox = warpedImage.rows() * 13 / 30;
                                    // tem_3 is the score on the maxScore scale, and the bands
                                    // below are fractions of maxScore. With maxScore 10, 8.25
                                    // falls in the 8–10 band.
                                    double tem_3 = score;
                                    if (tem_3 != maxScore) {
                                        // Whole scores are printed without a decimal: 8.0 gives 80
                                        // % 10 == 0 and prints "8", while 8.25 gives 2.5 and
                                        // prints "8.25".
                                        if ((score * 10) % 10 != 0) {
                                            String scoreStr = score + "";
                                            double size_text = warpedImage.cols() / 34;

                                            StringUtils.putText(warpedImage, scoreStr, size_text, xOfBox, 0, 2.3, redColor.values[0], redColor.values[1], redColor.values[2], redColor.values[3], 5);
                                        } else {
                                            String score1 = (int) score + "";
                                            double size_text = warpedImage.cols() / 34;

                                            StringUtils.putText(warpedImage, score1, size_text, xOfBox, 0, 2.3, redColor.values[0], redColor.values[1], redColor.values[2], redColor.values[3], 5);
                                        }
                                    } else {
                                        // At full marks maxScore itself is printed, as "10" rather
                                        // than "10.0" when it is whole.
                                        if ((score * 10) % 10 != 0) {
                                            String scoreStr2 = maxScore + "";
                                            double size_text = warpedImage.cols() / 34;

                                            StringUtils.putText(warpedImage, scoreStr2, size_text, xOfBox, 0, 2.3, redColor.values[0], redColor.values[1], redColor.values[2], redColor.values[3], 5);
                                        } else {
                                            String scoreStr3 = (int) maxScore + "";
                                            double size_text = warpedImage.cols() / 34;

                                            StringUtils.putText(warpedImage, scoreStr3, size_text, xOfBox, 0, 2.3, redColor.values[0], redColor.values[1], redColor.values[2], redColor.values[3], 5);
                                        }
                                    }
                                    // For any score up to maxScore exactly one comment string is
                                    // drawn, since the bands below split that range without
                                    // overlap.
                                    if (tem_3 == maxScore) {
                                        String ImageName = getResources().getString(R.string.Com1);

                                        double size_text = warpedImage.cols() / 5;
                                        double constant = 4;
                                        StringUtils.putText(warpedImage, ImageName, size_text, xOfBox, 7, 2.5, redColor.values[0], redColor.values[1], redColor.values[2], redColor.values[3], (int) constant);
                                    }
                                    if (tem_3 >= (maxScore) * 0.8 && tem_3 < (maxScore)) {

                                        String ImageName = getResources().getString(R.string.Com1_1);

                                        double size_text = warpedImage.cols() / 5;

                                        double constant = 4;
                                        StringUtils.putText(warpedImage, ImageName, size_text, xOfBox, 7, 2.5, redColor.values[0], redColor.values[1], redColor.values[2], redColor.values[3], (int) constant);
                                    }
                                    if (tem_3 < (maxScore) * 0.8 && tem_3 >= (maxScore) * 0.65) {
                                        String ImageName = getResources().getString(R.string.Com2);

                                        double size_text = warpedImage.cols() / 5;
                                        double constant = 4;
                                        StringUtils.putText(warpedImage, ImageName, size_text, xOfBox, 7, 2.5, redColor.values[0], redColor.values[1], redColor.values[2], redColor.values[3], (int) constant);
                                    }
                                    if (tem_3 < (maxScore) * 0.65 && tem_3 >= 0.5 * (maxScore)) {
                                        String ImageName = getResources().getString(R.string.Com3);

                                        double size_text = warpedImage.cols() / 5;
                                        double constant = 4;
                                        StringUtils.putText(warpedImage, ImageName, size_text, xOfBox, 7, 2.5, redColor.values[0], redColor.values[1], redColor.values[2], redColor.values[3], (int) constant);
                                    }
                                    if (tem_3 < (maxScore) * 0.5 && tem_3 >= 0.3 * (maxScore)) {
                                        String ImageName = getResources().getString(R.string.Com4);

                                        double size_text = warpedImage.cols() / 5;
                                        double constant = 4;
                                        StringUtils.putText(warpedImage, ImageName, size_text, xOfBox, 7, 2.5, redColor.values[0], redColor.values[1], redColor.values[2], redColor.values[3], (int) constant);
                                    }
                                    if (tem_3 < (maxScore) * 0.3) {
                                        String ImageName = getResources().getString(R.string.Com5);

                                        double size_text = warpedImage.cols() / 5;
                                        double constant = 4;
                                        StringUtils.putText(warpedImage, ImageName, size_text, xOfBox, 7, 2.5, redColor.values[0], redColor.values[1], redColor.values[2], redColor.values[3], (int) constant);
                                    }
                                    // Cleared once the score is computed, so the next sheet starts
                                    // counting from zero.
                                    scoreSum = 0;
                                    // path points at the name crop and pathCorrect at the
                                    // "clone--" sheet image; both use the same folder pattern as
                                    // the mode 1 review path.
                                    String path = Environment.getExternalStorageDirectory() + "/.hinhcuatao/contest";
                                    path += contestId;
                                    path += "/HS" + candidateId + "/Name HS";
                                    path += candidateId + ".jpeg";

                                    String pathCorrect = Environment.getExternalStorageDirectory() + "/.hinhcuatao/contest";
                                    pathCorrect += contestId;
                                    pathCorrect += "/HS" + candidateId;
                                    pathCorrect += "/clone--.jpeg";

                                    final String currentId = candidateId;
                                    ArrayList<ResultRecord> list = resultStore.getResults(contestId);

                                    // An existing row for the same candidate id is updated in
                                    // place; otherwise a new row gets id getCount() + 1, so
                                    // rescanning a sheet replaces the old result instead of adding
                                    // a second one.
                                    boolean newStudent = true;
                                    int index;
                                    for (index = 0; index < list.size(); ++index) {
                                        if (list.get(index).studentId.equals(currentId)) {
                                            newStudent = false;
                                            rowId = list.get(index).id;
                                            break;
                                        }
                                    }
                                    if (newStudent) {
                                        list.clear();
                                        resultStore.insertResult((resultStore.getCount() + 1), score + "", candidateId, examCode + "", answers, pathCorrect, path, contestId, settings.getContestName(), paperSize);
                                    } else {
                                        resultStore.updateResult(rowId, score + "", candidateId, examCode + "", answers, pathCorrect, path, contestId, settings.getContestName(), paperSize);
                                    }

                                    // Vibration (500 ms) and the beep depend on separate user
                                    // settings.
                                    if (vibrationPref.isEnabled()) {
                                        Vibrator vibrationManager = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                                        vibrationManager.vibrate(500);
                                    }
                                    if (soundPref.isEnabled()) {
                                        beepPlayer.start();
                                    }
                                    // The image load is posted to the UI thread because this code
                                    // runs in the camera frame callback.
                                    runOnUiThread(new ImageLoadTaskAlt(this, path));
                                }
                                // The review screen opens only once per resume, even though later
                                // frames keep reaching this point.
                                if (mode == 1 && !reviewOpened) {
                                    reviewOpened = true;
                                    imageStore.saveImage("MaDe" + examCode, examCode + "--", warpedImage);
                                    Intent intent = new Intent(this, ReviewMade.class);
                                    intent.putExtra("made", examCode);
                                    String path = Environment.getExternalStorageDirectory() + "/.hinhcuatao/contest";
                                    path += contestId;
                                    path += "/MaDe";
                                    // The path matches the examCode + "--" file saved under "MaDe"
                                    // + examCode just above.
                                    path += examCode + "/";

                                    path += examCode;
                                    path += "--.jpeg";
                                    intent.putExtra("path", path);
                                    intent.putExtra("key", answerKey);
                                    // Both go under the same "loi" key, so errorDetail is added
                                    // after errorIndices when both are set.
                                    if (errorIndices.length() != 0) {
                                        intent.putExtra("loi", errorIndices);
                                    }
                                    if (errorDetail.length() != 0) {
                                        intent.putExtra("loi", errorIndices + errorDetail);
                                    }
                                    startActivity(intent);
                                }
                                // Reached only when no error broke out of the labeled block.
                                saved = true;
                            }
                        }

                        // The annotated sheet is saved as "clone--" only for graded sheets.
                        if (saved) {
                            if (mode == 2) {
                                imageStore.saveImage("HS" + candidateId, "clone--", warpedImage);
                            }
                        }
                        // Stops scanning contours after a sheet has been processed, whether it was
                        // accepted or not.
                        break;
                    } else {
                        baseContours.remove(x);
                    }
                } else {
                    baseContours.remove(x);
                }
            }

            baseContours.clear();
        }


        // The per-frame lists and flags are reset so the next frame searches all four squares from
        // scratch.
        foundCorners.clear();
        dstCorners.clear();


        for (int index = 0; index < 4; ++index) {
            foundCorner[index] = 0;
        }

        // The returned frame is what the camera view shows, green marker boxes included.
        return frame;
    }

    /**
     * Reads answer bubbles from the bottom half of the thresholded sheet, one fifth of its width
     * per block of ten questions. The block count is questionCount / 10 rounded up, so 23
     * questions use three blocks, with only three rows read in the last. questionCount must not
     * exceed 50, because the arrays hold five blocks. In mode 1 the answers become answerKey and
     * any non A–E answer is listed in errorIndices; in mode 2 each answer is graded against
     * answerKey and the marks add to scoreSum.
     */
    public void splitCells(Mat inputCell, Mat[] outputCells) {
        errorIndices = "";
        double cellWidth = inputCell.cols() / 5.0;
        double subImageHeight = inputCell.rows() / 2;
        RectI[] cellBoundary = new RectI[5];
        int cellPerPart = questionCount % 10;
        int partCount = questionCount / 10;
        if (cellPerPart != 0) {
            partCount = (partCount + 1);
        }
        answers = "";
        for (int i = 0; i < partCount; ++i) {
            cellBoundary[i] = new RectI(new PointD(i * cellWidth, subImageHeight), new PointD((i + 1) * cellWidth, inputCell.rows()));
            outputCells[i] = new Mat(cellBoundary[i].width, cellBoundary[i].height, MatType.COLOR);
            outputCells[i] = inputCell.submat(cellBoundary[i]);

            // Uses the same bubble size and first-bubble offset as the code readers, measured from
            // the block width.
            double bs = outputCells[i].cols() * 14 / 105.45519999999999;
            double X;
            double Y;
            {
                double X1 = (outputCells[i].cols()) / 4.0;
                double column = bs / 2;
                X = X1 + column;
                double Y1 = (outputCells[i].rows()) / 10.0;
                double row = bs / 2;
                Y = Y1 + row;

            }
            if (mode == 1) {
                for (int j = 0; j < 10; ++j) {
                    if (i * 10 + j < questionCount) {
                        // The check below indexes answers by question number, so each readAnswer
                        // call must append exactly one character.
                        answers += bubbleReader.readAnswer(new PointD(cellBoundary[i].y + Y, cellBoundary[i].x + X), 4, bs, inputCell, j, warpedImage);

                    }
                }
                for (int k = 0; k < 10; ++k) {
                    if (i * 10 + k < questionCount) {
                        if (answers.charAt(i * 10 + k) != 'A' && answers.charAt(i * 10 + k) != 'B' && answers.charAt(i * 10 + k) != 'C' && answers.charAt(i * 10 + k) != 'D' && answers.charAt(i * 10 + k) != 'E') {
                            // Numbers are 1-based: an unreadable third answer adds "3, ".
                            errorIndices = errorIndices + (i * 10 + k + 1) + ", ";
                        }
                    }
                }
                // Reassigned after each block, so the final key holds every block read.
                answerKey = answers;
            }
            if (mode == 2) {
                for (int j = 0; j < 10; ++j) {
                    if (i * 10 + j < questionCount) {
                        answers += bubbleReader.readAnswer(new PointD(cellBoundary[i].y + Y, cellBoundary[i].x + X), 4, bs, inputCell, j, warpedImage);

                        // answerKey must have a character for every question, because it is
                        // indexed at the same position as answers.
                        scoreSum += bubbleReader.gradeAnswer(new PointD(cellBoundary[i].y + Y, cellBoundary[i].x + X), 4, bs, j, warpedImage, answerKey.charAt(i * 10 + j), answers.charAt(i * 10 + j));
                    }

                }
            }

        }
    }


    /**
     * Reads two digits from the fourth fifth of the top half of the sheet, using the same bubble
     * geometry as the candidate id. In mode 2 an invalid pair sets errorState, opens the exam-code
     * error screen and returns an empty string; in mode 1 it appends a label to errorDetail and
     * still returns the two characters read.
     */
    public String readExamCode(Mat crop_binImage) {
        char[] idBubbles = new char[2];
        for (byte i = 0; i < idBubbles.length; i++) {
            idBubbles[i] = '-';
        }
        double section_height = crop_binImage.rows() / 2;
        double section_width = crop_binImage.cols() / 5;

        RectI section_boundaries = new RectI(new PointD(section_width * 3, 0),
                new PointD(section_width * 4, section_height));
        Mat section_image = binaryImage.submat(section_boundaries);

        double bs = section_image.cols() * 14 / 105.45519999999999;
        double X = section_image.cols() / 4.0 + bs / 2;
        double Y = section_image.rows() / 10.0 + bs / 2;

        for (byte j = 0; j < 10; j++) {
            bubbleReader.readDigit(new PointD(section_boundaries.y + Y, section_boundaries.x + X + 2 * bs), 2, bs, crop_binImage, idBubbles, j, warpedImage);
        }
        if (!imageStore.isValid(idBubbles, (byte) 2)) {

            if (mode == 2) {
                errorState = 1;
                startActivity(new Intent(this, activity_loi_nhap_made.class));
                return "";
            }
            errorDetail += "Mã Đề";
        }
        String currentCode = "" + idBubbles[0];
        currentCode += idBubbles[1];
        return currentCode;
    }

    /**
     * Static helper that takes the activity as a parameter and shows a cancelable error dialog
     * naming the unmatched examCode between two resource strings, with an OK button handled by
     * OkClickListener.
     */
    public static void showExamCodeDialog(WSZ50 act) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(act);
        String title = act.getResources().getString(R.string.camera_haveerror);
        dialog.setTitle(title);
        dialog.setIcon(R.mipmap.ic_fail);
        String msg = act.getResources().getString(R.string.notexm) + act.examCode + act.getResources().getString(R.string.notex);
        dialog.setMessage(msg);
        dialog.setCancelable(true);
        OkClickListener listener = new OkClickListener(act);
        dialog.setNegativeButton("OK", listener);
        dialog.create();
        dialog.show();
    }

}
