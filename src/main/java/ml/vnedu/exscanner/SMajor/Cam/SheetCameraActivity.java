/*
 * Scans multiple-choice answer sheets from the live camera feed with OpenCV, and either sends a
 * read sheet to a review screen or grades it and stores the result. onCameraViewStarted sets the
 * crop and corner-cell geometry, and onCameraFrame uses it on every frame. Each frame is searched
 * for one square marker in each of four corner cells. Once all four are found in a bright enough
 * frame, the sheet is warped flat, thresholded and read. In freq mode the exam code and answers go
 * to ReviewMade; in define mode the student number and exam code are read, the answers are graded
 * against the key loaded for that exam, and the result is drawn, saved and written to ScoreStore.
 * readCode and fillCellMats work through fields set earlier in the same frame, such as mAnhThresh,
 * mMatMadeResult, retryFlag, studentName and totalTrue.
 */
package ml.vnedu.exscanner.SMajor.Cam;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import org.opencv.core.Size;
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
import unnamed.DialogOkListener;
import unnamed.ErrorDialogRunnable;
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
import unnamed.ShowResultRunnable;
import unnamed.SoundSetting;
import unnamed.StringUtils;

/**
 * onCreate registers the activity as its own CameraView listener, so the camera calls
 * onCameraViewStarted, onCameraFrame and onCameraViewStopped here.
 */
public class SheetCameraActivity extends BaseActivity implements CameraView.CameraViewListener {

    /**
     * Static, so it keeps its value across frames and across activity instances. Whenever a found
     * marker's shorter side is below it, it drops to half that side: an 8x10 marker makes it 4.
     */
    public static int minContourSide = 9;
    /**
     * Static count of correct answers on the sheet being graded. fillCellMats adds to it in define
     * mode; it is zeroed in onCameraViewStarted and again after each graded sheet is stored.
     */
    public static int totalTrue;

    /**
     * Filled by fillCellMats with one view per answer block, up to four.
     */
    public Mat[] mTimAnh;
    /**
     * Compared with freq (1) and define (2); taken from the Mode intent extra in onCreate.
     */
    public int mode;
    public int numberOfQuestions;
    public double score;
    /**
     * Four-character student number read in define mode, or empty after a failed read. It names
     * the HS image folder and is the key for finding an existing record.
     */
    public String stuCode;
    /**
     * Three-character code from readCode. In define mode it selects the ContestItem whose answer
     * key is used.
     */
    public String examCode;
    /**
     * Holds answer strings despite its name. In freq mode it gets the answers just read; in define
     * mode it gets the answerKey of the ContestItem matching examCode, which fillCellMats compares
     * character by character.
     */
    public String studentName;
    /**
     * Answer characters read by fillCellMats, one per question, rebuilt from empty on each call.
     */
    public String answers;
    public QuizPrefs dbPref;
    public int coeff;
    /**
     * Exam id from QuizPrefs. It selects the key list and the stored records, and its value is
     * appended to the contest image folder name.
     */
    public int id_exam;
    /**
     * Top score of the exam; maxScore / numberOfQuestions gives the value of one question.
     */
    public float maxScore;
    public AnswerSheetScanner mSheetRead;
    public TextView txtResult;
    public TextView txtThongbao;
    public TextView txtThoigian;
    public ImageView imgResult;
    public ScoreStore db;
    public MediaPlayer mpbeep;
    public RungSettings settingsVibration;
    public SoundSetting settingsSound;
    /**
     * Frame height divided by width, used to derive mheight.
     */
    public float scale;
    /**
     * The four destination corners of the perspective warp, refilled every frame and cleared at
     * its end.
     */
    public ArrayList<PointD> cornerOrigin;
    public PointD[] pointDes;
    /**
     * Marker centres after sorting; these are the warp's source points.
     */
    public PointD[] pointOut;
    /**
     * Full camera frame, replaced by each incoming frame and returned for display.
     */
    public Mat mRgba;
    /**
     * View of mRgba from row topOffset to topOffset + mheight. Drawing on it shows in the returned
     * frame because a submat shares its parent's pixels.
     */
    public Mat mCrop;
    public View addLayout;
    public CameraView mOpenCvCameraView;
    public int mwidth;
    public int mheight;
    /**
     * Corner search cells in crop coordinates, in the order top-left, top-right, bottom-left,
     * bottom-right; each is expected to hold one marker.
     */
    public RectI[] rectCell;
    /**
     * Side of each square corner cell, a quarter of mheight.
     */
    public int space;
    /**
     * Nine eighths of mheight. It is the x of the right cells when it fits, and the width of the
     * warped sheet.
     */
    public int delPart2;
    public Mat[] mResultPart;
    public Mat mFrameMask;
    /**
     * Number of corner cells with a marker in the current frame, 0 to 4.
     */
    public int numberObjects;
    public ImageStore mSaveImg;
    /**
     * Centres of found markers, at most one per cell, added in cell order and cleared after each
     * frame.
     */
    public ArrayList<PointD> listRectBuffer;
    /**
     * Colour, flattened sheet that gets answer marks, score and rating drawn on it and is saved as
     * the result image.
     */
    public Mat mMatMadeResult;
    public Mat mAnhConvert;
    public Mat mBlur;
    /**
     * Thresholded sheet that readCode, the student-number reader and fillCellMats all sample;
     * mAnhConvert and mBlur hold the gray and blurred steps before it.
     */
    public Mat mAnhThresh;
    /**
     * Rows skipped above the crop so that it is centred vertically in the frame.
     */
    public int topOffset = 0;
    /**
     * ContestItems for this exam. Each item's examCode is matched against the code read, and its
     * answerKey is the key graded against. The list stays empty when loading fails in onCreate.
     */
    public List<ContestItem> users = new ArrayList<>();
    /**
     * Set to 1 when the student number or exam code cannot be read, or the exam code matches no
     * loaded key, in define mode. Each check
     * clears it and leaves readSheet, so a later frame retries.
     */
    public int retryFlag = 0;
    /**
     * Colour of the boxes drawn around found markers.
     */
    public ColorScalar GREEN = new ColorScalar(0.0, 255.0, 0.0, 1.0);
    /**
     * Colour of the score and rating text drawn on the sheet.
     */
    public ColorScalar RED = new ColorScalar(255.0, 26.0, 26.0, 1.0);
    /**
     * Id of the stored record that already has the current stuCode, used by replaceRecord.
     */
    public int rID = -1;
    /**
     * Question numbers whose read answer is not A to E, built in freq mode by fillCellMats and
     * sent to ReviewMade.
     */
    public String errGroup = "";
    /**
     * Appended to by readCode in freq mode when the exam code is unreadable; cleared before each
     * read.
     */
    public String errCodeGroup = "";
    /**
     * Set when ReviewMade is launched, so that later frames do not launch it again; cleared in
     * onResume.
     */
    private volatile boolean reviewOpened;

    /**
     * Values of mode: freq picks the review branch through ReviewMade, and define picks the
     * grading and storing branch.
     */
    private int freq = 1;
    private int define = 2;
    String TAG = "MainActivity";

    /**
     * Status 0 enables the camera view so that frames start arriving; any other status goes to the
     * base class handling.
     */
    public BaseLoaderCallback mLoaderCallback = new BaseLoaderCallback(this) {
        @Override
        public void onManagerConnected(int status) {
            switch (status) {
                case 0: {
                    mOpenCvCameraView.enableView();
                }
                break;
                default: {
                    super.onManagerConnected(status);
                }
                break;
            }
        }
    };

    /**
     * Builds a cancelable error dialog whose message is the no-key start text, then the current
     * exam code, then the end text. Its OK button gets a DialogOkListener for the activity.
     */
    public static void showErrorDialog(SheetCameraActivity activity) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        String title = activity.getResources().getString(R.string.lb_error);
        dialog.setTitle(title);
        dialog.setIcon(R.drawable.ic_baseline_error_24);
        String message = activity.getResources().getString(R.string.no_key_message_start) + activity.examCode
                + activity.getResources().getString(R.string.no_key_message_end);
        dialog.setMessage(message);
        dialog.setCancelable(true);
        DialogOkListener listener = new DialogOkListener(activity);
        dialog.setNegativeButton("OK", listener);
        dialog.create();
        dialog.show();
    }

    /**
     * The camera is stopped while paused; onResume starts it again through the loader callback.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mOpenCvCameraView != null) {
            mOpenCvCameraView.disableView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Allows one new ReviewMade launch after returning to this screen.
        reviewOpened = false;

        // When OpenCV loads at once, status 0 is fed straight to the callback to enable the
        // camera. Otherwise the callback runs after loading.
        if (OpenCVLoader.initDebug()) {
            Log.i(TAG, "Load");
            mLoaderCallback.onManagerConnected(0);
        } else {
            Log.i(TAG, "not load");
            OpenCVLoader.initAsync("3.4.9", this, mLoaderCallback);
        }
    }

    /**
     * Every exit reports RESULT_OK to the caller, including back presses, which call finish.
     */
    @Override
    public void finish() {
        setResult(RESULT_OK);
        super.finish();
    }

    /**
     * Stops the camera and releases the beep player, setting it to null so it is released only
     * once.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mOpenCvCameraView != null) {
            mOpenCvCameraView.disableView();
        }
        if (mpbeep != null) {
            mpbeep.release();
            mpbeep = null;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Sets the frame geometry. For 1280x720, mheight is about 720, topOffset 0, space 180 and
     * delPart2 810, so the corner cells start at x 0 and 810, y 0 and 540. The right cells end at
     * height*11/8, or at the frame edge when the frame is narrower than 11:8, e.g. 4:3.
     */
    @Override
    public void onCameraViewStarted(int width, int height) {
        // RectPreview reads the static aspectRatio, so it is set before the view is built.
        RectPreview.aspectRatio = (float) width / (float) height;
        addLayout = new RectPreview(getApplicationContext(), null);
        addLayout.findViewById(R.id.imageView3);
        addLayout.setVisibility(View.VISIBLE);

        mwidth = width;

        scale = (float) height / (float) width;
        // Float math can leave mheight a pixel below height; topOffset then centres the crop.
        mheight = (int) ((float) mwidth * scale);
        topOffset = (height - mheight) / 2;

        space = mheight / 4;
        delPart2 = mheight * 9 / 8;

        rectCell = new RectI[4];
        rectCell[0] = new RectI(0, 0, space, space);
        // For a 960x720 frame, delPart2 is 810 but mwidth - space is 780, so the right cells start
        // at x 780 and stay inside the frame.
        rectCell[1] = new RectI(Math.min(delPart2, mwidth - space), 0, space, space);
        rectCell[2] = new RectI(0, mheight - space, space, space);
        rectCell[3] = new RectI(Math.min(delPart2, mwidth - space), mheight - space, space, space);

        // The warped-sheet buffers are (height - space) rows by delPart2 columns, close to the
        // size warpPerspective produces.
        mRgba = new Mat(height, width, MatType.u16CV2);
        mMatMadeResult = new Mat(height - space, delPart2, MatType.u16CV2);
        mAnhConvert = new Mat(height - space, delPart2, MatType.u8CV1);
        mAnhThresh = new Mat(height - space, delPart2, MatType.u8CV1);
        mBlur = new Mat(height - space, delPart2, MatType.u8CV1);

        listRectBuffer = new ArrayList<>();
        cornerOrigin = new ArrayList<>();
        // The correct-answer count starts at zero for the new camera session.
        totalTrue = 0;
    }

    /**
     * Wires the layout and camera view, then loads the exam settings, the score store, the key
     * list and the feedback settings, and finally reads the scanning mode.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_camera_phone);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mOpenCvCameraView = (CameraView) findViewById(R.id.frame_Surface);
        mOpenCvCameraView.setVisibility(View.VISIBLE);
        mOpenCvCameraView.setCvCameraViewListener(this);

        // Frames are capped at 1920x1080, so dp096 in onCameraFrame is 1 for both 1280- and
        // 1920-wide frames.
        mOpenCvCameraView.setMaxFrameSize(1920, 1080);
        mOpenCvCameraView.setVisibility(View.VISIBLE);
        mOpenCvCameraView.setCvCameraViewListener(this);
        txtThoigian = (TextView) findViewById(R.id.thoigian_text);
        txtThongbao = (TextView) findViewById(R.id.thongbao_text);
        txtResult = (TextView) findViewById(R.id.ketqua_text);
        ProgressBar barProgress = (ProgressBar) findViewById(R.id.id_progressbar);
        imgResult = (ImageView) findViewById(R.id.ketqua_image);

        mSaveImg = new ImageStore();
        mSheetRead = new AnswerSheetScanner();

        dbPref = new QuizPrefs(SheetCameraActivity.this);

        // Question count, exam id, top score and coefficient come from QuizPrefs;
        // numberOfQuestions sets how many answers fillCellMats reads.
        numberOfQuestions = dbPref.getSocau();
        id_exam = dbPref.getId();
        maxScore = dbPref.getMaxScore();
        coeff = dbPref.getHeso();
        // A fallback store is built when reading the shared field throws or gives null.
        try {
            db = LopActivity.childDatabase;
            if (db == null) {
                db = new ScoreStore(this);
            }
        } catch (Exception e) {
            db = new ScoreStore(this);
        }
        getSharedPreferences("SETTING_TOCDO", Context.MODE_PRIVATE).edit();

        studentName = new String();

        try {
            // On failure users stays empty. In define mode no exam code then matches, and each
            // read sheet ends in the no-key dialog.
            this.users = LopActivity.detailDatabase.getItemsByBkt(id_exam);
        } catch (Exception e) {
            Toast.makeText(this, R.string.getErr_listSheet, Toast.LENGTH_LONG).show();
        }
        //get setting
        settingsVibration = new RungSettings(this);
        settingsSound = new SoundSetting(this);

        mpbeep = MediaPlayer.create(this, R.raw.beep);
        Intent intent = getIntent();
        // Mode defaults to define. Without the Mode extra a toast is shown and the activity
        // finishes, while the rest of onCreate still runs.
        mode = define;
        if (intent.hasExtra("Mode")) {
            mode = intent.getIntExtra("Mode", 1);
        } else {
            Toast.makeText(SheetCameraActivity.this, "Lỗi Chế Độ Camera", Toast.LENGTH_SHORT).show();
            onBackPressed();
        }

        // freq mode hides the chedo_linear panel.
        if (mode == freq) {
            LinearLayout llRadio = (LinearLayout) findViewById(R.id.chedo_linear);
            llRadio.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * mCrop and mFrameMask are created only by the first frame, so they may still be null here.
     */
    @Override
    public void onCameraViewStopped() {
        mAnhThresh.release();
        mRgba.release();
        if (mCrop != null)
            mCrop.release();
        if (mFrameMask != null)
            mFrameMask.release();
        mMatMadeResult.release();
        mAnhConvert.release();
        mBlur.release();
    }

    /**
     * Runs once per camera frame and returns the frame, with green boxes on the found markers, for
     * display. The four corner cells are searched in turn. The sheet is read only once the fourth
     * marker is found and the frame is bright enough. A failed read drops the rest of the frame,
     * so the next frame tries again.
     */
    @Override
    public Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame) {
        mRgba = inputFrame.rgba();

        mFrameMask = new Mat();
        // The crop covers mheight rows from topOffset across the full width; rectCell and all
        // corner coordinates are relative to it.
        mCrop = mRgba.submat(topOffset, mheight + topOffset, 0, mwidth);

        // Same values as those set in onCameraViewStarted.
        space = mheight / 4;
        delPart2 = mheight * 9 / 8;

        // Integer division happens before widening: 1280- and 1920-wide frames give 1, and any
        // width under 1280 gives 0. dp096 scales the threshold offsets and feeds ImageStore's size
        // helpers.
        float dp096 = mwidth / 1280;

        mResultPart = new Mat[4];
        for (int t = 0; t < 4; t++) {
            // Each cell is converted, blurred with a 3x3 kernel and thresholded with block size 31
            // and offset 5 * dp096, which is 5 for a 1280-wide frame.
            mResultPart[t] = mCrop.submat(rectCell[t]);
            Imgproc.cvtColor(mResultPart[t], mResultPart[t], 6);
            Imgproc.GaussianBlur(mResultPart[t], mResultPart[t], new Size(3.0, 3.0), 2.0);
            Imgproc.adaptiveThreshold(mResultPart[t], mResultPart[t], 255.0, 0, 0, 31, 5.0F * dp096);
        }
        // found[t] becomes 1 once cell t has a marker, so each cell adds at most one centre and
        // one count.
        int[] found = new int[4];
        numberObjects = 0;

        for (int t = 0; t < 4; t++) {
            ArrayList countourList = new ArrayList<>();
            // mFrameMask receives the contour hierarchy and is released at the end of the frame.
            Imgproc.findContours(mResultPart[t], countourList, mFrameMask, 3, 2, new PointD(0.0, 0.0));

            StringUtils.logCount(countourList, new StringBuilder(), " numberObject", "contours");
            int i = 0;
            // i is never incremented. Each pass either removes the contour at i or, after a sheet
            // is handled, moves i to the end, so each contour is taken once from the front of the
            // list.
            while (i < countourList.size()) {
                RectI rect = new RectI(Imgproc.boundingRect((Mat) countourList.get(i)));
                int area = (int) Imgproc.contourArea((Mat) countourList.get(i));
                float aspect = (float) rect.width / rect.height;
                // Contour area minus the nonzero pixels inside its bounding box, compared through
                // ratioOf with fillThreshold.
                double eliminateBackground = area - Core.countNonZero(mResultPart[t].submat(rect));

                // The box must also be near square, with width/height between 0.85 and 1.15: 40x44
                // (0.91) passes, while 40x48 (0.83) fails.
                if (StringUtils.ratioOf(eliminateBackground, area, eliminateBackground, area, eliminateBackground, area)
                        > mSaveImg.fillThreshold(dp096) && aspect > 0.85F && aspect < 1.15F) {
                    // Shifts from cell to crop coordinates: rect.x 20 in cell 1 at x 810 gives
                    // 830.
                    RectI foundRect = new RectI(rectCell[t].x + rect.x, rectCell[t].y + rect.y, rect.width, rect.height);
                    if (found[t] == 0) {
                        numberObjects++;
                        Imgproc.rectangle(
                                mCrop, new PointD(
                                foundRect.x,
                                foundRect.y), new PointD(
                                foundRect.x + foundRect.width,
                                foundRect.y + foundRect.height),
                                new ColorScalar(GREEN.values[0],
                                GREEN.values[1],
                                GREEN.values[2],
                                GREEN.values[3]),
                                2);

                        listRectBuffer.add(mSaveImg.centerOf(foundRect));
                        if (Math.min(foundRect.width, foundRect.height) < minContourSide)
                            minContourSide = Math.min(foundRect.width, foundRect.height) / 2;
                        found[t] = 1;
                    }
                }
                StringUtils.logInt(StringUtils.builder("count: "), numberObjects, "count");
                // With at most one marker per cell, the count can reach 4 only while the last cell
                // is scanned.
                if (numberObjects == 4) {
                    // The frame is converted through StringUtils helpers into an ARGB bitmap so
                    // that its brightest pixel can be found as a signed int.
                    Mat mRgbaT = new Mat();
                    Mat mRgbTo32F = StringUtils.transformToNew(mRgba, mRgbaT, 6);
                    mRgbaT.convertTo(mRgbTo32F, MatType.u8CV1);
                    Mat mGray = StringUtils.convertToNew(mRgbaT, mRgbTo32F, 0);
                    mRgbTo32F.convertTo(mGray, MatType.u8CV1);
                    Bitmap bmp = Bitmap.createBitmap(mGray.cols(), mGray.rows(), Bitmap.Config.ARGB_8888);
                    Utils.matToBitmap(mGray, bmp);
                    int[] allpixels = new int[bmp.getWidth() * bmp.getHeight()];
                    bmp.getPixels(allpixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
                    int maxnum = -16777216;
                    // Keeps the largest pixel value, compared below with the darkness limit.
                    for (int p = 0; p < allpixels.length; p++) {
                        if (allpixels[p] > maxnum)
                            maxnum = allpixels[p];
                    }

                    mRgbaT.release();
                    mRgbTo32F.release();
                    mGray.release();
                    // a frame whose brightest pixel is not above 0xFFA2A2A2 is treated as too dark
                    boolean image_black = (maxnum <= -6118750);

                    if (!image_black) {
                        // Stays true unless the sheet is fully handled; while it is true, the cell
                        // loop stops and the frame ends without saving.
                        boolean cheching_error = true;

                        if (listRectBuffer.size() == 4) {
                            // Any failed read leaves this block through break readSheet, with
                            // cheching_error still true.
                            readSheet:
                            {
                                // getPerspectiveTransform pairs points by index, so the sorted
                                // centres must be in the same order as the destination corners
                                // below.
                                listRectBuffer = mSaveImg.sortCorners(listRectBuffer, mwidth, mheight);

                                pointOut = new PointD[]{listRectBuffer.get(0), listRectBuffer.get(1),
                                        listRectBuffer.get(2), listRectBuffer.get(3)};
                                Mat srcPoint = new PointMat(pointOut);

                                // For 1280x720 the destination corners are (0,0), (809,0), (0,539)
                                // and (809,539), the corners of a delPart2 by mheight - space
                                // image.
                                StringUtils.addPoint(0.0, 0.0, cornerOrigin);
                                cornerOrigin.add(new PointD(delPart2 - 1, 0.0));
                                cornerOrigin.add(new PointD(0.0, mheight - 1 - space));
                                cornerOrigin.add(new PointD(delPart2 - 1, mheight - 1 - space));
                                pointDes = new PointD[]{cornerOrigin.get(0), cornerOrigin.get(1),
                                        cornerOrigin.get(2), cornerOrigin.get(3)};
                                Mat desPoint = new PointMat(pointDes);

                                double height2h = mheight - space;
                                Mat perspect = Imgproc.getPerspectiveTransform(srcPoint, desPoint);

                                Mat cropAlgorithums = new Mat(mheight - space, delPart2, MatType.u16CV2);
                                // The warped sheet is delPart2 wide and mheight - space high,
                                // which is 810x540 at 1280x720.
                                Imgproc.warpPerspective(mCrop, cropAlgorithums, perspect,
                                        new Size(delPart2, height2h));
                                srcPoint.release();
                                desPoint.release();
                                perspect.release();
                                // Resized to a fixed size so that the reading geometry below does
                                // not depend on camera resolution.
                                Imgproc.resize(cropAlgorithums, cropAlgorithums, new Size(1054.552, 705.89));
                                // Stretches pixel values to the 0–255 range.
                                Core.normalize(cropAlgorithums, cropAlgorithums, 0.0, 255.0, 32);
                                Imgproc.cvtColor(cropAlgorithums, mAnhConvert, 6);
                                mMatMadeResult.release();
                                // The drawings go on a separate copy so that cropAlgorithums can
                                // be released. In freq mode cropAlgorithums is kept until it is
                                // saved unmarked below.
                                mMatMadeResult = cropAlgorithums.clone();
                                if (mode != freq)
                                    cropAlgorithums.release();
                                Imgproc.GaussianBlur(mAnhConvert, mBlur, new Size(9.0, 9.0), 10.0);
                                // Block size and offset come from ImageStore for this dp096.
                                int blockSize = mSaveImg.blockSize(dp096);
                                double c = mSaveImg.thresholdC(dp096);
                                Imgproc.adaptiveThreshold(mBlur, mAnhThresh, 255.0, 0, 0, blockSize, c);
                                mTimAnh = new Mat[4];
                                // freq mode reads the exam code and then the answers. errCodeGroup
                                // is cleared first because readCode appends to it.
                                if (mode == freq) {
                                    errCodeGroup = "";
                                    examCode = readCode(mAnhThresh);
                                    Log.e("Loi_MaDe", examCode);

                                    if (retryFlag == 1) {
                                        retryFlag = 0;
                                        cropAlgorithums.release();
                                        break readSheet;
                                    }
                                    // Saves the unmarked warped sheet in the MaDe folder for this
                                    // code, then releases it.
                                    StringUtils.saveToFolder(StringUtils.builder("MaDe"), examCode, mSaveImg, "cloneOG",
                                            cropAlgorithums);
                                    cropAlgorithums.release();
                                    fillCellMats(mAnhThresh, mTimAnh);
                                }

                                // The student number sits in the right quarter of the upper half.
                                // For a 1054x705 sheet, width1 is 263 and rows3 is 352, so the
                                // area runs from (789,0) to (1052,352), and heightCell is 263 * 14
                                // / 131.819 ≈ 27.9.
                                if (mode == define) {
                                    char[] answersArray = new char[4];
                                    // Each digit starts as '-' until markCells writes a read
                                    // value.
                                    for (byte k = 0; k < 4; k++) {
                                        answersArray[k] = '-';
                                    }
                                    double rows3 = mAnhThresh.rows() / 2;
                                    double width1 = mAnhThresh.cols() / 4;

                                    PointD pDown = new PointD(width1 * 3.0, 0.0);
                                    PointD pUp = new PointD(width1 * 4.0, rows3);
                                    RectI rectCandidate = new RectI(pDown, pUp);
                                    Mat objMat = mAnhThresh.submat(rectCandidate);
                                    double var = objMat.cols() * 14;
                                    double heightCell = var / 131.819;
                                    double variableWidth = objMat.cols();
                                    double offsetX = StringUtils.cellOffsetWide(heightCell, 4.0, variableWidth, variableWidth,
                                            variableWidth, variableWidth, 2.0);
                                    double variableHeight = objMat.rows();
                                    double offsetY = StringUtils.cellOffsetWide(heightCell, 10.0, variableHeight, variableHeight,
                                            variableHeight, variableHeight, 2.0);
                                    for (byte o = 0; o < 10; o++) {
                                        double top = rectCandidate.y;
                                        double elevation = StringUtils.rowPosition(top, top, top, top, offsetY);
                                        double left = rectCandidate.x;
                                        double column = StringUtils.rowPosition(left, left, left, left, offsetX);
                                        // Points go to the readers as (vertical, horizontal);
                                        // readCode and fillCellMats pass them in the same order.
                                        mSheetRead.markCells(new PointD(elevation, column), 4, heightCell, mAnhThresh,
                                                answersArray, o, mMatMadeResult);
                                    }

                                    // On an unreadable number, retryFlag is set, the error screen
                                    // opens and stuCode is cleared; the check below then leaves
                                    // the block.
                                    if (!mSaveImg.isValidCode(answersArray, (byte) 4)) {
                                        retryFlag = 1;
                                        Intent intent = new Intent(SheetCameraActivity.this, activity_loi_SBD.class);
                                        startActivity(intent);
                                        stuCode = "";
                                    } else {
                                        // stuCode is the four read digits joined in order.
                                        stuCode = StringUtils.builder(StringUtils.builder(StringUtils.builder(
                                                StringUtils.builder("").append(answersArray[0]).toString())
                                                .append(answersArray[1]).toString()).append(answersArray[2]).toString())
                                                .append(answersArray[3]).toString();
                                    }
                                    if (retryFlag == 1) {
                                        retryFlag = 0;
                                        break readSheet;
                                    }

                                    // In define mode, readCode sets retryFlag and returns an empty
                                    // code when the code cannot be read.
                                    examCode = readCode(mAnhThresh);
                                    if (retryFlag == 1) {
                                        retryFlag = 0;
                                        break readSheet;
                                    }

                                    // The warped sheet is saved under the student's HS folder and
                                    // under HSloi before grading.
                                    mSaveImg.saveImage(StringUtils.builder("HS").append(stuCode).toString(), "cloneOG",
                                            mMatMadeResult);
                                    mSaveImg.saveImage("HSloi", "cloneOG", mMatMadeResult);
                                    // Name strip: for a 1054x705 sheet, columns3 is 263 and
                                    // rowsName is 352, giving corners of about (114, 8.8) and
                                    // (526, 87.7).
                                    double rowsName = mMatMadeResult.rows() / 2;
                                    double columns3 = mMatMadeResult.cols() / 4;
                                    PointD pointDown = new PointD(columns3 / 2.3, rowsName / 40.0);
                                    PointD pointUp = new PointD(2.0 * columns3, columns3 / 3.0);
                                    RectI rectName = new RectI(pointDown, pointUp);

                                    Mat nameMat = mMatMadeResult.submat(rectName);

                                    String folder = StringUtils.builder("HS").append(stuCode).toString();
                                    // nameFi below is built with the same HS folder and the same
                                    // Name HS prefix.
                                    StringUtils.saveNamed(StringUtils.builder("Name HS"), stuCode, mSaveImg, folder, nameMat);

                                    // The loop does not stop at a match, so when several items
                                    // share the code, the last key wins.
                                    int cen = 0;
                                    for (int u = 0; u < users.size(); u++) {
                                        if (users.get(u).examCode.equals(examCode)) {
                                            studentName = users.get(u).answerKey;
                                            cen = 1;
                                        }
                                    }
                                    // When no key exists for this code, the error dialog is posted
                                    // to the UI thread and retryFlag skips grading. The else
                                    // further down clears the flag for the next frame.
                                    if (cen == 0) {
                                        runOnUiThread(new ErrorDialogRunnable(SheetCameraActivity.this));
                                        retryFlag = 1;
                                    } else
                                        fillCellMats(mAnhThresh, mTimAnh);
                                }
                                // retryFlag is 0 here only when every read above succeeded.
                                if (retryFlag != 1) {
                                    if (mode == define) {
                                        // One question is worth maxScore / numberOfQuestions, e.g.
                                        // 10 / 40 = 0.25. totalTrue is the correct count that
                                        // fillCellMats just added up.
                                        double scorePerQuestion = maxScore / numberOfQuestions;
                                        double trueCount = totalTrue;
                                        double allscore = StringUtils.percentOf(trueCount, scorePerQuestion, trueCount,
                                                scorePerQuestion, trueCount, scorePerQuestion, 100.0);
                                        score = StringUtils.scaleDown(allscore, allscore, allscore, 100.0);
                                        StringUtils.logLine(StringUtils.joinValues(scorePerQuestion, " :  ", score), "", "CauDung");
                                        String exMade;
                                        double txtRows = StringUtils.textRow(mMatMadeResult, 13, 30);
                                        double max = maxScore;
                                        // rounded decides whether the printed score is the score
                                        // itself or maxScore.
                                        double rounded = StringUtils.roundedScore(max, max, max, score, max, 10.0);
                                        if (rounded != max) {
                                            // score * 10 % 10 is nonzero when score has a
                                            // fraction. 7.5 gives 5 and is printed through toText;
                                            // 8 gives 0 and is printed as the int 8.
                                            if (score * 10.0 % 10.0 != 0.0) {
                                                exMade = StringUtils.toText(score, "");
                                                double txtColumns = mMatMadeResult.cols() / 34;
                                                Imgproc.putText(mMatMadeResult, exMade, new PointD(txtColumns, txtRows),
                                                        0, 2.3, RED, 5);
                                            } else {
                                                exMade = StringUtils.appendInt(new StringBuilder(), (int) score, "");
                                                double txtColumns = mMatMadeResult.cols() / 34;
                                                Imgproc.putText(mMatMadeResult, exMade, new PointD(txtColumns, txtRows),
                                                        0, 2.3, RED, 5);
                                            }
                                        } else if (score * 10.0 % 10.0 != 0.0) {
                                            exMade = StringUtils.appendFloat(new StringBuilder(), maxScore, "");
                                            double txtColumns = mMatMadeResult.cols() / 34;
                                            Imgproc.putText(mMatMadeResult, exMade, new PointD(txtColumns, txtRows),
                                                    0, 2.3, RED, 5);
                                        } else {
                                            exMade = StringUtils.appendInt(new StringBuilder(), (int) maxScore, "");
                                            double txtColumns = mMatMadeResult.cols() / 34;
                                            Imgproc.putText(mMatMadeResult, exMade, new PointD(txtColumns, txtRows),
                                                    0, 2.3, RED, 5);
                                        }
                                        // A rating label is drawn at cols / 5 on the score row,
                                        // chosen by the band that rounded falls in. The bounds
                                        // come from scaledBy with factors 0.8, 0.65, 0.5 and 0.3.
                                        if (rounded == max) {
                                            exMade = getResources().getString(R.string.lb_perfect);
                                            double ratingColumn = mMatMadeResult.cols() / 5;
                                            Imgproc.putText(mMatMadeResult, exMade, new PointD(ratingColumn, txtRows),
                                                    7, 2.5, RED, 4);
                                        }
                                        if (rounded >= StringUtils.scaledBy(max, max, max, max, 0.8) && rounded < max) {
                                            exMade = getResources().getString(R.string.lb_gool);
                                            double ratingColumn = mMatMadeResult.cols() / 5;
                                            Imgproc.putText(mMatMadeResult, exMade, new PointD(ratingColumn, txtRows),
                                                    7, 2.5, RED, 4);
                                        }
                                        if (rounded < StringUtils.scaledBy(max, max, max, 0.8, max)
                                                && rounded >= StringUtils.scaledBy(max, max, max, max, 0.65)) {
                                            exMade = getResources().getString(R.string.lb_sopso);
                                            double ratingColumn = mMatMadeResult.cols() / 5;
                                            Imgproc.putText(mMatMadeResult, exMade, new PointD(ratingColumn, txtRows),
                                                    7, 2.5, RED, 4);
                                        }
                                        if (rounded < StringUtils.scaledBy(max, max, max, 0.65, max)
                                                && rounded >= StringUtils.scaledBy(max, max, max, max, 0.5)) {
                                            exMade = getResources().getString(R.string.lb_DTB);
                                            double ratingColumn = mMatMadeResult.cols() / 5;
                                            Imgproc.putText(mMatMadeResult, exMade, new PointD(ratingColumn, txtRows),
                                                    7, 2.5, RED, 4);
                                        }
                                        if (rounded < StringUtils.scaledBy(max, max, max, 0.5, max)
                                                && rounded >= StringUtils.scaledBy(max, max, max, max, 0.3)) {
                                            exMade = getResources().getString(R.string.lb_yeu);
                                            double ratingColumn = mMatMadeResult.cols() / 5;
                                            Imgproc.putText(mMatMadeResult, exMade, new PointD(ratingColumn, txtRows),
                                                    7, 2.5, RED, 4);
                                        }
                                        if (rounded < StringUtils.scaledBy(max, max, max, max, 0.3)) {
                                            exMade = getResources().getString(R.string.grade_weak);
                                            double ratingColumn = mMatMadeResult.cols() / 5;
                                            Imgproc.putText(mMatMadeResult, exMade, new PointD(ratingColumn, txtRows),
                                                    7, 2.5, RED, 4);
                                        }
                                        // Cleared so that the next sheet counts from zero.
                                        totalTrue = 0;
                                        StringBuilder nameBuilder = new StringBuilder();
                                        // nameFi and clone point into the contest folder for
                                        // id_exam and this student's HS folder. nameFi names the
                                        // name strip saved above; clone names the marked sheet
                                        // saved as clone-- after this block.
                                        StringUtils.appendStoragePath(nameBuilder, "/.hinhcuatao/contest");
                                        String nameFi = StringUtils.appendText(nameBuilder.append(id_exam).append("/HS")
                                                .append(stuCode).append("/Name HS"), stuCode, ".jpeg");
                                        StringBuilder cloneBuilder = new StringBuilder();
                                        StringUtils.appendStoragePath(cloneBuilder, "/.hinhcuatao/contest");
                                        String clone = StringUtils.appendText(cloneBuilder.append(id_exam).append("/HS"),
                                                stuCode, "/clone--.jpeg");
                                        //update du lieu
                                        String sss_bd = stuCode;
                                        // The store keeps one record per student number per exam.
                                        // An existing record for stuCode is replaced through rID;
                                        // otherwise a new one gets getMaxId() + 1.
                                        ArrayList<ResultRecord> ssData = db.getRecordsByBkt(id_exam);
                                        boolean enableInsert = true;
                                        for (int j = 0; j < ssData.size(); j++) {
                                            if (ssData.get(j).stuCode.equals(sss_bd)) {
                                                enableInsert = false;
                                                rID = ssData.get(j).id;
                                                break;
                                            }
                                        }
                                        if (enableInsert)
                                            ssData.clear();

                                        if (enableInsert)
                                            db.insertRecord(db.getMaxId() + 1, StringUtils.appendDouble(new StringBuilder(), score, ""),
                                                    stuCode, StringUtils.appendText(new StringBuilder(), examCode, ""), answers,
                                                    clone, nameFi, id_exam, dbPref.getCid(), coeff);
                                        else
                                            db.replaceRecord(rID, StringUtils.appendDouble(new StringBuilder(), score, ""),
                                                    stuCode, StringUtils.appendText(new StringBuilder(), examCode, ""), answers,
                                                    clone, nameFi, id_exam, dbPref.getCid(), coeff);
                                        // The 500 ms vibration and the beep each happen only when
                                        // enabled in settings.
                                        if (settingsVibration.isEnabled()) {
                                            Vibrator v = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                                            v.vibrate(500L);
                                        }
                                        if (settingsSound.isEnabled()) {
                                            mpbeep.start();
                                        }
                                        // The result display runs on the UI thread with the name
                                        // image path.
                                        runOnUiThread(new ShowResultRunnable(SheetCameraActivity.this, nameFi));
                                    }
                                    // In freq mode ReviewMade opens at most once until onResume.
                                    // It gets the code as made, the image path as path, the read
                                    // answers as key, and the error lists as loi.
                                    if (mode == freq && !reviewOpened) {
                                        reviewOpened = true;
                                        Intent intent = new Intent(SheetCameraActivity.this, ReviewMade.class);
                                        StringBuilder nameBitmap = StringUtils.putExtraForBuilder(intent, "made", examCode);
                                        StringUtils.appendStoragePath(nameBitmap, "/.hinhcuatao/contest");
                                        StringUtils.putPathExtra(nameBitmap.append(id_exam).append("/MaDe").append(examCode)
                                                .append("/"), examCode, "--.jpeg", intent, "path");
                                        intent.putExtra("key", studentName);
                                        // Both go under the key "loi". When both are set, they
                                        // are joined, answer errors first.
                                        if (errGroup.length() != 0)
                                            intent.putExtra("loi", errGroup);
                                        if (errCodeGroup.length() != 0)
                                            intent.putExtra("loi", errGroup + errCodeGroup);
                                        // Saves the marked sheet as examCode-- in the MaDe folder;
                                        // the path extra is built from the same folder and name.
                                        mSaveImg.saveImage(StringUtils.builder("MaDe").append(examCode).toString(),
                                                StringUtils.appendText(new StringBuilder(), examCode, "--"), mMatMadeResult);
                                        startActivity(intent);
                                    }
                                    // Marks the frame as handled, so the sheet image is saved and
                                    // the contour loop ends.
                                    cheching_error = false;
                                } else
                                    retryFlag = 0;
                            }
                        }
                        // A failed or skipped read empties the list and leaves this cell's loop;
                        // per-frame cleanup follows.
                        if (cheching_error) {
                            countourList.clear();
                            break;
                        }

                        // Saves the marked sheet as clone-- in the student's HS folder, the file
                        // that the stored record's clone path names.
                        if (mode == define)
                            mSaveImg.saveImage(StringUtils.builder("HS").append(stuCode).toString(), "clone--",
                                    mMatMadeResult);
                        // Ends the contour loop, so at most one sheet is handled per frame.
                        i = countourList.size();
                    } else {
                        countourList.remove(i);
                    }
                } else {
                    countourList.remove(i);
                }
            }

            countourList.clear();
        }
        // Per-frame state is reset so that the next frame starts with no markers, corners or cell
        // images.
        listRectBuffer.clear();
        cornerOrigin.clear();
        for (int k = 0; k < 4; k++) {
            found[k] = 0;
            mResultPart[k].release();
        }
        mFrameMask.release();

        // Returning mRgba shows the green boxes drawn through mCrop.
        return mRgba;
    }

    /**
     * Reads the answer area, the lower half of input, split into side-by-side blocks of ten
     * questions. The block count is numberOfQuestions / 10 rounded up: 25 questions give 3 blocks,
     * and the last block reads 5. In freq mode it records the answers and the questions with no
     * A–E answer. In define mode it also compares each answer with studentName, the key, and adds
     * the count returned by drawAnswerMarks to totalTrue. result needs one slot per block.
     */
    public void fillCellMats(Mat input, Mat[] result) {
        errGroup = "";
        double columns = input.cols();
        double rows = input.rows() / 2;
        // Local cell rectangles, separate from the corner cells held in the field of the same
        // name.
        RectI[] rectCell = new RectI[4];
        int mod = numberOfQuestions % 10;
        int divInt = numberOfQuestions / 10;
        int numberOfRowsOfBlock = mod != 0 ? divInt + 1 : divInt;
        answers = "";
        for (int b = 0; b < numberOfRowsOfBlock; b++) {
            double position = b;
            // Block b spans from b * width to (b + 1) * width across, and from the middle row to
            // the bottom.
            double width = StringUtils.blockWidth(columns, columns, 4.0, position);
            PointD pointDown = new PointD(position * width, rows);
            double nextPosition = b + 1;
            PointD pointUp = new PointD(nextPosition * width, input.rows());
            rectCell[b] = new RectI(pointDown, pointUp);
            result[b] = new Mat(rectCell[b].width, rectCell[b].height, MatType.u16CV2);
            result[b] = input.submat(rectCell[b]);

            // Cell size is the block width * 14 / 131.819, about 27.9 for a 263-pixel-wide block.
            double scaledWidth = result[b].cols() * 14;
            double widthCell = scaledWidth / 131.819;
            double variableWidth = result[b].cols();
            double offsetX = StringUtils.cellOffset(widthCell, 4.0, variableWidth, variableWidth, 2.0);
            double variableHeight = result[b].rows();
            double offsetY = StringUtils.cellOffset(widthCell, 10.0, variableHeight, variableHeight, 2.0);
            if (mode == freq) {
                for (int k = 0; k < 10; k++) {
                    // Skips rows past the last question in the final block.
                    if (b * 10 + k < numberOfQuestions)
                        answers += mSheetRead.readAnswers(new PointD(rectCell[b].y + offsetY, rectCell[b].x + offsetX),
                                4, widthCell, input, k, mMatMadeResult);
                }
                // This check indexes answers by question number, so each readAnswers call must add
                // exactly one character.
                for (int k = 0; k < 10; k++) {
                    int index = b * 10 + k;
                    if (index < numberOfQuestions &&
                            answers.charAt(index) != 'A' &&
                            answers.charAt(index) != 'B' &&
                            answers.charAt(index) != 'C' &&
                            answers.charAt(index) != 'D' &&
                            answers.charAt(index) != 'E') {
                        // appendIndex gets the index, 1 and ", " to extend errGroup.
                        errGroup = StringUtils.appendIndex(new StringBuilder(), errGroup, index, 1, ", ");
                    }
                }
                // Set after every block, so it ends up holding the full answer string sent as the
                // key extra.
                studentName = answers;
            }
            if (mode == define) {
                for (int k = 0; k < 10; k++) {
                    int index = b * 10 + k;
                    // The key is read at the same index as the answer, so it must have at least
                    // numberOfQuestions characters.
                    if (index < numberOfQuestions) {
                        answers += mSheetRead.readAnswers(new PointD(rectCell[b].y + offsetY, rectCell[b].x + offsetX),
                                4, widthCell, input, k, mMatMadeResult);
                        totalTrue += mSheetRead.drawAnswerMarks(new PointD(rectCell[b].y + offsetY, rectCell[b].x + offsetX),
                                4, widthCell, k, mMatMadeResult, studentName.charAt(index), answers.charAt(index));
                    }
                }
            }
        }
    }

    /**
     * Reads the three-digit exam code from the third quarter of the upper half, x from cols/2 to
     * 3*cols/4. Sizes come from mAnhThresh and sampling from inputMat; both calls in this class
     * pass mAnhThresh. If the code is unreadable, define mode sets retryFlag, opens the error
     * screen and returns an empty code, while freq mode appends a label to errCodeGroup and
     * returns the code as read, with any unread digit left as '-'.
     */
    public String readCode(Mat inputMat) {
        char[] code = new char[3];

        for (byte k = 0; k < 3; k++) {
            code[k] = '-';
        }
        double rows = inputMat.rows() / 2;
        double columns = inputMat.cols() / 4;

        PointD pointDown = new PointD(columns * 2.0, 0.0);
        PointD pointUp = new PointD(columns * 3.0, rows);

        RectI rectCandidate = new RectI(pointDown, pointUp);
        Mat objMat = mAnhThresh.submat(rectCandidate);
        double var = objMat.cols() * 14;
        double widthCell = var / 131.819;
        double variableWidth = objMat.cols();
        double offsetX = StringUtils.cellOffset(widthCell, 4.0, variableWidth, variableWidth, 2.0);
        double variableHeight = objMat.rows();
        double offsetY = StringUtils.cellOffset(widthCell, 10.0, variableHeight, variableHeight, 2.0);
        for (byte j = 0; j < 10; j++) {
            // The start point lies one cell further right than in the student-number reader, and
            // three columns are read.
            mSheetRead.markCells(new PointD(rectCandidate.y + offsetY, rectCandidate.x + offsetX + widthCell), 3,
                    widthCell, inputMat, code, j, mMatMadeResult);
        }
        if (!mSaveImg.isValidCode(code, (byte) 3)) {
            if (mode == define) {
                retryFlag = 1;
                Intent intent = new Intent(SheetCameraActivity.this, activity_loi_nhap_made.class);
                startActivity(intent);
                return "";
            }

            errCodeGroup = StringUtils.appendText(new StringBuilder(), errCodeGroup, "Mã Đề");
        }
        return StringUtils.builder(StringUtils.builder(StringUtils.builder("").append(code[0]).toString())
                .append(code[1]).toString()).append(code[2]).toString();
    }
}
