/*
 * Reads answer sheets from the live camera preview by finding four square markers near the corners
 * of a horizontal band of each frame, warping the sheet between them into a fixed-size image and
 * reading bubbles from a thresholded copy. onCameraViewStarted sizes the band, the four search
 * windows and the working Mats. onCameraFrame uses them on every frame, and onCameraViewStopped
 * releases them. In mode 1 the answers read become the key for an exam code and ReviewMade is
 * opened. In mode 2 the student number and exam code are read, the key is looked up in listHS,
 * answers are graded into the static sum, and the score is inserted into or updated in the score
 * store. Failures set errorFlag, which each stage checks and clears before leaving the scan, and
 * the camera view is enabled only after loaderCallback reports OpenCV loaded, from onResume.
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

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

import unnamed.AnswerSheetScanner;
import unnamed.ContestItem;
import unnamed.ExamCodeDialogListener;
import unnamed.ExamCodeMissingTask;
import unnamed.ImageStore;
import unnamed.PointD;
import unnamed.QuizPrefs;
import unnamed.ResultRecord;
import unnamed.RungSettings;
import unnamed.ScoreStore;
import unnamed.ShowResultTask;
import unnamed.SoundSetting;
import unnamed.StringUtils;
import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.OpenCVLoader;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.CvType;

/**
 * Frames arrive through onCameraFrame; UI work from there is posted with runOnUiThread or done by
 * starting activities, while the returned Mat is what the preview shows.
 */
public class CameraActivity extends AppCompatActivity implements CameraBridgeViewBase.CvCameraViewListener2 {
    //region Biến toàn cục
    public static int checkSize = 9;
    /**
     * Static count of correct answers added by readAnswerCells in mode 2; cleared in
     * onCameraViewStarted and right after a score is computed, so it holds one sheet's total at a
     * time.
     */
    public static int sum;
    /**
     * Holds up to five column strips of the thresholded sheet, each of eight questions, as filled
     * by readAnswerCells.
     */
    public Mat[] answers;
    public int mode;
    /**
     * Number of questions from the quiz settings; it sets how many eight-question columns are read
     * and divides the maximum score.
     */
    public int socau;
    public double score;
    public String sbd;
    public String mcd;
    /**
     * Answer key indexed per question: in mode 1 it becomes the string just read, in mode 2 it is
     * taken from the listHS entry whose exam code matches, and its length must reach socau for
     * grading.
     */
    public String key;
    public String ser; //kết quả hs
    public QuizPrefs quizPrefs;
    public int hesoId;
    public int id;
    public float heso;
    public AnswerSheetScanner answerSheetScanner;
    public TextView textResult;
    public TextView textStatus;
    public TextView textCount;
    public ImageView ivImage;
    public ScoreStore QuestionsDB;
    public MediaPlayer beep;
    public RungSettings rung;
    public SoundSetting sound;
    public float heightRatio;
    public ArrayList<Point> destination;
    public Point[] destPoints;
    public PointD[] srcPoints;
    public Mat mRgba;
    public Mat dsF;
    public View viewFinder;
    public CameraBridgeViewBase mOpenCvCameraView;
    public int frameWidth;
    public int ta;
    /**
     * Four search windows in band coordinates, in the order top-left, top-right, bottom-left,
     * bottom-right.
     */
    public Rect[] rectSquare;
    public int tile;
    public int ko2;
    public Mat[] squares;
    public Mat hierarchy;
    /**
     * Number of windows in the current frame where a marker was accepted; each window adds at most
     * one.
     */
    public int dem;
    public ImageStore process;
    /**
     * Centres of accepted markers in band coordinates, appended in window order and cleared at the
     * end of every frame.
     */
    public ArrayList<PointD> prePoints;
    public Mat clone;
    public Mat mGrayTmp;
    public Mat blurred;
    public Mat thresh;
    public int bbx = 0;
    public List<ContestItem> listHS = new ArrayList<>();
    /**
     * Set to 1 by any failed read; every check that sees it resets it to 0 before leaving the scan
     * block, so it never carries into the next frame.
     */
    public int errorFlag = 0;
    /**
     * Written on the frame callback and reset in onResume, hence volatile; it stops later frames
     * from starting more ReviewMade screens for one key scan.
     */
    private volatile boolean reviewOpened;
    /**
     * Green is used to outline accepted markers on the preview; r is used for the score written
     * onto the sheet image.
     */
    public Scalar g = new Scalar(0.0, 255.0, 0.0, 1.0);
    public Scalar r = new Scalar(255.0, 26.0, 26.0, 1.0);
    /**
     * Id of the stored result being overwritten when the student number already has a result in
     * this contest.
     */
    public int recordId = -1;
    /**
     * Mode 1 messages for ReviewMade: err lists questions whose mark is not A to E, codeErr notes
     * an unreadable exam code.
     */
    public String err = "";
    public String codeErr = "";
    public BaseLoaderCallback loaderCallback = new BaseLoaderCallback(this) {
        @Override
        public void onManagerConnected(int status) {
            // 0: OpenCV đã tải xong, bật camera
            if (status != 0) {
                // Any other status is left to the base callback's own handling.
                super.onManagerConnected(status);
            } else {
                // The camera view starts delivering frames only from here, after OpenCV is usable.
                CameraActivity.this.mOpenCvCameraView.enableView();
            }
        }
    };
    //endregion

    @Override
    public void onCameraViewStarted(int width, int height) {

        //kích thước preview
        RectPreview.aspectRatio = (float) width / (float) height;
        viewFinder = new RectPreview(getApplicationContext(), null);
        viewFinder.findViewById(R.id.rectPreView);
        viewFinder.setVisibility(View.VISIBLE);

        //region init size
        frameWidth = width;
        // Worked example for a 1920x1080 preview: heightRatio 0.5625, ta 1080, bbx 0, tile 270,
        // ko2 1215. The band searched in each frame runs from row bbx to bbx + ta. On a frame
        // narrower than ko2 + tile (e.g. 4:3) the right squares are moved left to end at its edge.
        heightRatio = (float) height / (float) width;
        ta = (int) (width * heightRatio);
        bbx = (height - ta) / 2;
        tile = ta / 4;
        ko2 = ta * 9 / 8;

        //container cho các Square
        rectSquare = new Rect[4];
        rectSquare[0] = new Rect(0, 0, tile, tile);
        rectSquare[1] = new Rect(Math.min(ko2, width - tile), 0, tile, tile);
        // For a 1080-high band this gives y = 135 + 540 - 270 = 405, so the bottom windows cover
        // rows 405 to 675 and the top ones rows 0 to 270.
        rectSquare[2] = new Rect(0, tile / 2 + (ta / 2 - tile), tile, tile);
        rectSquare[3] = new Rect(Math.min(ko2, width - tile), tile / 2 + (ta / 2 - tile), tile, tile);

        // onCameraViewStopped releases these without null checks, so they must exist before the
        // view can stop; OpenCV reallocates them when later outputs need another size or type.
        mRgba = new Mat(height, width, CvType.CV_8UC4);
        clone = new Mat(height - tile, ko2 / 2, CvType.CV_8UC4);
        mGrayTmp = new Mat(height - tile, ko2 / 2, CvType.CV_8UC1);
        thresh = new Mat(height - tile, ko2 / 2, CvType.CV_8UC1);
        blurred = new Mat(height - tile, ko2 / 2, CvType.CV_8UC1);

        prePoints = new ArrayList<>();
        destination = new ArrayList<>();
        // A new camera session starts with no correct answers counted.
        sum = 0;
        //endregion
    }

    @Override
    public void finish() {
        // Every exit, back press included, reports RESULT_OK to the caller.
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
        setContentView(R.layout.activity_camera2);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mOpenCvCameraView = (CameraBridgeViewBase) findViewById(R.id.webcam_surface);
        mOpenCvCameraView.setVisibility(View.VISIBLE);
        mOpenCvCameraView.setCvCameraViewListener(this);
        // Caps the preview at 1920x1080, the size the band and window arithmetic in
        // onCameraViewStarted is worked for.
        mOpenCvCameraView.setMaxFrameSize(1920, 1080);

        mOpenCvCameraView.setVisibility(View.VISIBLE);
        mOpenCvCameraView.setCvCameraViewListener(this);

        textCount = (TextView) findViewById(R.id.soO);
        textStatus = (TextView) findViewById(R.id.tvStatus);
        textResult = (TextView) findViewById(R.id.tvResult);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        ivImage = (ImageView) findViewById(R.id.iv_img);

        process = new ImageStore();
        answerSheetScanner = new AnswerSheetScanner();
        quizPrefs = new QuizPrefs(this);
        socau = quizPrefs.getSocau();
        id = quizPrefs.getId();
        heso = quizPrefs.getMaxScore();
        hesoId = quizPrefs.getHeso();
        // Prefers the score store already opened by LopActivity and falls back to a new ScoreStore
        // when that one is null or reading it throws.
        try {
            QuestionsDB = LopActivity.childDatabase;
            if (QuestionsDB == null) QuestionsDB = new ScoreStore(this);
        } catch (Exception e) {
            QuestionsDB = new ScoreStore(this);

        }
        getSharedPreferences("SETTING_TOCDO", 0).edit();

        key = new String();
        try {
            // Items for this contest id supply exam codes and keys; if loading fails the list
            // stays empty, so every mode 2 scan ends with the missing exam code notice.
            listHS = LopActivity.detailDatabase.getItems(id);
        } catch (Exception e) {
            Toast.makeText(this, R.string.lst_hs_null, Toast.LENGTH_LONG).show();
        }
        rung = new RungSettings(this);
        sound = new SoundSetting(this);
        beep = MediaPlayer.create(this, R.raw.mi);

        Intent intent = getIntent();
        // Mode defaults to grading; when the intent has no Mode extra the activity finishes right
        // away.
        mode = 2;
        if (intent.hasExtra("Mode")) { //Mode : 1 - nhap de, 2 - cham
            mode = intent.getIntExtra("Mode", 1);
        } else {
            Toast.makeText(this, "Lỗi Chế Độ Camera", Toast.LENGTH_SHORT).show();
            onBackPressed();
        }
        // In key-entry mode the score group is hidden, since nothing is graded.
        if (mode == 1) {
            LinearLayout layout = (LinearLayout) findViewById(R.id.gr);
            layout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mOpenCvCameraView != null)
            mOpenCvCameraView.disableView();
        if (beep != null)
            beep.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops frames while paused; onResume enables the view again through loaderCallback.
        if (mOpenCvCameraView != null)
            mOpenCvCameraView.disableView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared so that after returning from ReviewMade a new key scan can open the review
        // again.
        reviewOpened = false;
        // Tries to load OpenCV from the app first; only if that fails is the asynchronous loader
        // used, which calls loaderCallback when done.
        if (OpenCVLoader.initDebug()) {
            Log.i("MainActivity", "Load");
            loaderCallback.onManagerConnected(0);
        } else {
            Log.i("MainActivity", "not load");
            OpenCVLoader.initAsync("3.4.9", this, loaderCallback);
        }
    }

    @Override
    public void onCameraViewStopped() {
        // dsF and hierarchy are created only in onCameraFrame, so they may still be null if no
        // frame arrived.
        thresh.release();
        mRgba.release();
        if (dsF != null)
            dsF.release();
        if (hierarchy != null)
            hierarchy.release();
        clone.release();
        mGrayTmp.release();
        blurred.release();
    }

    @Override
    public Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame) {

        // mRgba now refers to the frame supplied by the bridge and is returned at the end, so
        // anything drawn through dsF, a view into it, is shown on screen.
        mRgba = inputFrame.rgba();
        hierarchy = new Mat();

        // Band of rows bbx to bbx + ta across the full width; the rectSquare windows are measured
        // from its top-left corner.
        dsF = mRgba.submat(bbx, ta + bbx, 0, frameWidth);
        tile = ta / 4;
        ko2 = ta * 9 / 8;
        // The division is done in integers, so a 1920-wide frame gives 1.0 and any width under
        // 1280 gives 0.0; wP scales the threshold constants used below.
        float wP = frameWidth / 1280;

        //region Tạo ma trận cho các Square
        squares = new Mat[4];
        // Each window becomes a binary image so findContours can trace marker outlines, using
        // block size 31 and an offset scaled by wP.
        for (int i = 0; i < 4; i++) {
            squares[i] = dsF.submat(rectSquare[i]);
            Imgproc.cvtColor(squares[i], squares[i], 6);
            Imgproc.GaussianBlur(squares[i], squares[i], new Size(3.0, 3.0), 2.0);
            Imgproc.adaptiveThreshold(squares[i], squares[i], 255.0, 0, 0, 31, 5.0F * wP);
        }
        //endregion

        int[] checkSquare = new int[4]; //đánh dấu ô vuông đã tìm được vật
        dem = 0;
        for (int p = 0; p < 4; p++) {
            ArrayList contours = new ArrayList();
            Imgproc.findContours(squares[p], contours, hierarchy, 3, 2, new Point(0.0, 0.0));
            StringUtils.logSize(contours, new StringBuilder(), " numberObject", "contours");

            // A while loop so the capture below can end the scan of this window by setting i to
            // the list size.
            int i = 0;
            while (i < contours.size()) {
                Rect mtr1 = Imgproc.boundingRect((Mat) contours.get(i)); //khung bao vat
                int se = (int) Imgproc.contourArea((Mat) contours.get(i)); //area contour
                float tlHW = (float) mtr1.width / mtr1.height;
                Mat region = squares[p].submat(mtr1);
                // Pixels in the bounding box that are zero-valued relative to the contour area;
                // for area 400 with 300 nonzero pixels this gives 100, and it can be negative when
                // the box holds more nonzero pixels than the area.
                double black = se - Core.countNonZero(region);
                region.release();

                // vật có độ trắng đủ lớn và gần vuông
                if (StringUtils.fillRatio(black, se, black, se, black, se) > process.whiteThreshold(wP)
                        && tlHW > 0.85F && tlHW < 1.15F) {
                    // Moves the box from window coordinates to band coordinates by adding the
                    // window origin, so it can be drawn on dsF and its centre matched to the band.
                    Rect trs = new Rect(rectSquare[p].x + mtr1.x, rectSquare[p].y + mtr1.y, mtr1.width, mtr1.height);
                    if (checkSquare[p] == 0) {
                        dem++;
                        Imgproc.rectangle(dsF, new Point(trs.x, trs.y), new Point(trs.x + trs.width, trs.y + trs.height),
                                g, 2);
                        prePoints.add(process.center(trs));
                        if (Math.min(trs.width, trs.height) < checkSize) {
                            checkSize = Math.min(trs.width, trs.height) / 2;
                        }
                        checkSquare[p] = 1;
                    }
                }
                StringUtils.logInt(StringUtils.builder("count: "), dem, "count");

                // Since windows are visited in order and each adds at most one marker, dem can
                // reach 4 only while window 3 is scanned.
                if (dem == 4) {
                    Mat grayTmp = new Mat();
                    Mat convTmp = StringUtils.toGray(mRgba, grayTmp, 6);
                    grayTmp.convertTo(convTmp, CvType.CV_8UC1);
                    Mat checkMat = StringUtils.toChannel(grayTmp, convTmp, 0);
                    convTmp.convertTo(checkMat, CvType.CV_8UC1);

                    Bitmap bmp = Bitmap.createBitmap(checkMat.cols(), checkMat.rows(), Bitmap.Config.ARGB_8888);
                    Utils.matToBitmap(checkMat, bmp);

                    // The whole single-channel image is copied into packed ints so the largest
                    // value can be found in one pass.
                    int ax = bmp.getHeight() * bmp.getWidth();
                    int[] intArray = new int[ax];
                    bmp.getPixels(intArray, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());

                    int max = -16777216;
                    for (int u = 0; u < ax; u++) {
                        if (intArray[u] > max) {
                            max = intArray[u];
                        }
                    }

                    grayTmp.release();
                    convTmp.release();
                    checkMat.release();

                    // When this holds, nothing is scanned and the loop moves to the next contour;
                    // dem stays 4, so the check repeats for each remaining contour of window 3.
                    boolean checkNull = max <= -6118750; //ảnh quá tối
                    if (!checkNull) {
                        // The four-point transform needs exactly one centre per window.
                        if (prePoints.size() != 4) {
                            contours.clear();
                            break;
                        }

                        //region Nắn phối cảnh theo 4 vật
                        prePoints = process.sortCorners(prePoints, frameWidth, ta / 2);
                        srcPoints = new PointD[]{prePoints.get(0), prePoints.get(1), prePoints.get(2),
                                prePoints.get(3)};
                        Mat mat1 = new MatOfPoint2f(srcPoints);

                        StringUtils.addPoint(0.0, 0.0, destination);
                        // For a 1080-high band the target corners are (0,0), (1214,0), (0,809) and
                        // (1214,809), since ta - 1 - tile = 1080 - 1 - 270.
                        destination.add(new Point(ko2 - 1, 0.0));
                        destination.add(new Point(0.0, ta - 1 - tile));
                        destination.add(new Point(ko2 - 1, ta - 1 - tile));
                        destPoints = new Point[]{destination.get(0), destination.get(1), destination.get(2),
                                destination.get(3)};
                        Mat mat2 = new MatOfPoint2f(destPoints);

                        // The warp output is ko2 wide and ta - tile high, 1215x810 for a 1080-high
                        // band.
                        double height = ta - tile;
                        Mat warpMat = Imgproc.getPerspectiveTransform(mat1, mat2);
                        Mat destImage = new Mat(ta - tile, ko2 / 2, CvType.CV_8UC4);
                        Imgproc.warpPerspective(dsF, destImage, warpMat, new Size(ko2, height));
                        mat1.release();
                        mat2.release();
                        warpMat.release();
                        // Resizing to a fixed size makes all later cell positions independent of
                        // the preview resolution.
                        Imgproc.resize(destImage, destImage, new Size(2109.104, 705.89));
                        Core.normalize(destImage, destImage, 0.0, 255.0, 32);
                        Imgproc.cvtColor(destImage, mGrayTmp, 6);
                        // clone takes a copy because destImage is released next; the previous
                        // clone is released first, and later reads draw marks and the score onto
                        // the new one.
                        Mat destClone = destImage.clone();
                        destImage.release();
                        clone.release();
                        clone = destClone;
                        // Blur then adaptive threshold with wP-scaled parameters produce thresh,
                        // the binary image every read below uses.
                        Imgproc.GaussianBlur(mGrayTmp, blurred, new Size(9.0, 9.0), 10.0);

                        int blocksize = process.blockSize(wP);
                        double c = process.thresholdC(wP);
                        Imgproc.adaptiveThreshold(blurred, thresh, 255.0, 0, 0, blocksize, c);
                        //endregion

                        answers = new Mat[5];

                        // Breaking out of this block skips grading, saving and review but still
                        // reaches the mode 2 image save and the end of the contour loop.
                        scan:
                        {
                            if (mode == 1) { // nhap de
                                codeErr = "";
                                // In mode 1 an unreadable code does not set errorFlag;
                                // readExamCode adds a note to codeErr instead, and it reaches
                                // ReviewMade under "loi".
                                mcd = readExamCode(thresh);
                                Log.e("Loi_MaDe", mcd);
                                if (errorFlag == 1) {
                                    errorFlag = 0;
                                    break scan;  //loi ma de
                                }
                                // The warped sheet is saved under the MaDe folder for this code
                                // before the answers are read.
                                StringUtils.saveImage(StringUtils.builder("MaDe"), mcd, process, "cloneOG", destClone);
                                readAnswerCells(thresh, answers);
                            }

                            if (mode == 2) { //cham
                                //region vitri be 0-9 && doc sbd
                                char[] cr = new char[2];
                                for (byte column = 0; column < 2; column++) { //khoi tao sbd
                                    cr[column] = '-';
                                }
                                Rect rectSBD = new Rect(new Point(StringUtils.columnX(thresh, 6, 5), 0.0),
                                        new Point(StringUtils.columnX(thresh, 6, 6), thresh.rows()));
                                Mat matSBD = thresh.submat(rectSBD);

                                // eY centres four cell widths across the strip and eX centres ten
                                // rows down it; a 300-pixel-wide strip with distance 60 gives eY =
                                // (300 - 240) / 2 = 30.
                                double distance = StringUtils.cellDistance(thresh, 6, matSBD.cols() * 14, 4, 3);
                                double eY = (matSBD.cols() - 4.0 * distance) / 2.0;
                                double eX = (matSBD.rows() - 10.0 * distance) / 2.0;

                                // readDigit is called once for each digit row 0 to 9 with the same
                                // origin and the row index, filling cr.
                                for (byte column = 0; column < 10; column++) {
                                    answerSheetScanner.readDigit(new Point(rectSBD.y + eY + 7.0,
                                                    distance * 2.0 + (rectSBD.x + eX - 6.0)), 2, distance,
                                            thresh, cr, column, clone);
                                }
                                String sbdText;
                                // An invalid number opens the student number error screen and
                                // leaves sbd empty; the flag stops the scan just below.
                                if (!process.isValid(cr, (byte) 2)) {
                                    errorFlag = 1;
                                    startActivity(new Intent(this, activity_loi_SBD.class));
                                    sbdText = "";
                                } else {
                                    sbdText = StringUtils.builder(StringUtils.builder("").append(cr[0]).toString())
                                            .append(cr[1]).toString();
                                }
                                sbd = sbdText;
                                //endregion

                                if (errorFlag == 1) {
                                    errorFlag = 0;
                                    break scan;  //loi sbd
                                }

                                // In mode 2 an invalid code sets errorFlag and opens the exam code
                                // error screen inside readExamCode.
                                mcd = readExamCode(thresh);

                                if (errorFlag == 1) {
                                    errorFlag = 0;
                                    break scan;  //loi ma de
                                }
                                // The same warped sheet is stored both under the student's HS
                                // folder and under HSloi.
                                StringUtils.saveImage(StringUtils.builder("HS"), sbd, process, "cloneOG", destClone);
                                process.saveImage("HSloi", "cloneOG", destClone);

                                //region cắt phần tên học sinh
                                double distance1 = StringUtils.cellDistance(clone, 6,
                                        StringUtils.columnX(clone, 6, 14), 4, 3);
                                double row = clone.cols() / 6;
                                double eX1 = (row - 4.0 * distance1) / 2.0;
                                double eY1 = (clone.rows() - 10.0 * distance1) / 2.0;

                                // The crop spans from two cells right of the left margin to about
                                // twenty cells across, and from one cell above the grid to two
                                // cells into it, which is where the name is taken from.
                                Rect rr = new Rect(new Point(eX1 + 2.0 * distance1, eY1 - 10.0 - distance1),
                                        new Point(distance1 * 20.0 + (eX1 + 7.0), eY1 - 6.0 + 2.0 * distance1));
                                Mat mat3 = clone.submat(rr);
                                String folder = StringUtils.builder("HS").append(sbd).toString();
                                // Saved in folder HS plus sbd, the image that path below points to
                                // and that ShowResultTask receives.
                                StringUtils.saveNamedImage(StringUtils.builder("Name HS"), sbd, process, folder, mat3);
                                //endregion

                                int count1 = 0;
                                // Every item is checked, so when two share an exam code the last
                                // one's key is used.
                                for (int m = 0; m < listHS.size(); m++) { // loc ds theo ma de
                                    if (listHS.get(m).made.equals(mcd)) {
                                        key = listHS.get(m).key;
                                        count1 = 1;
                                    }
                                }
                                // With no matching exam code the answers are not read; the notice
                                // is posted to the UI thread and the flag ends the scan.
                                if (count1 == 0) {
                                    errorFlag = 1;
                                    runOnUiThread(new ExamCodeMissingTask(this));
                                } else {
                                    readAnswerCells(thresh, answers);
                                }
                            }

                            // Catches the missing exam code set just above.
                            if (errorFlag == 1) {
                                errorFlag = 0;
                                break scan;
                            }

                            if (mode == 2) {
                                //region tính điểm bài thi
                                double rate = heso / socau;
                                score = Math.round(sum * rate * 100.0) / 100.0;
                                StringUtils.logText(StringUtils.joinValues(rate, " :  ", score), "", "CauDung");

                                // The score is drawn on clone a fifth of the way down, at an x
                                // from scoreX, in red.
                                double textY = clone.rows() / 5;
                                double mt = StringUtils.scoreX(clone, 7, 12);
                                String str_ans;
                                // Holds when score differs from heso; full marks print heso
                                // itself. Otherwise a score
                                // with a fractional part (8.25 gives 82.5 % 10 = 2.5) is printed
                                // in decimal form, and a whole score such as 8.0 is printed as an
                                // integer.
                                if (score != heso) {
                                    if (score * 10.0 % 10.0 != 0.0) {
                                        str_ans = StringUtils.formatDouble(score, "");
                                        Imgproc.putText(clone, str_ans, new Point(mt, textY), 0, 2.3, r,
                                                5);
                                    } else {
                                        str_ans = StringUtils.appendInt(new StringBuilder(), (int) score, "");
                                        Imgproc.putText(clone, str_ans, new Point(mt, textY), 0, 2.3, r,
                                                5);
                                    }
                                } else if (score * 10.0 % 10.0 != 0.0) {
                                    str_ans = StringUtils.appendFloat(new StringBuilder(), heso, "");
                                    Imgproc.putText(clone, str_ans, new Point(mt, textY), 0, 2.3, r,
                                            5);
                                } else {
                                    str_ans = StringUtils.appendInt(new StringBuilder(), (int) heso, "");
                                    Imgproc.putText(clone, str_ans, new Point(mt, textY), 0, 2.3, r,
                                            5);
                                }
                                //endregion

                                sum = 0;

                                //region lưu kết quả
                                StringBuilder pathBuilder = new StringBuilder();
                                StringUtils.appendRoot(pathBuilder, "/.hinhcuatao/contest");
                                // path points to the name crop saved above, and path_ to the
                                // warped sheet that the mode 2 save after the scan block writes as
                                // clone-- in the same HS folder.
                                String path = StringUtils.appendText(pathBuilder.append(id).append("/HS").append(sbd)
                                        .append("/Name HS"), sbd, ".jpeg");
                                StringBuilder cloneBuilder = new StringBuilder();
                                StringUtils.appendRoot(cloneBuilder, "/.hinhcuatao/contest");
                                String path_ = StringUtils.appendText(cloneBuilder.append(id).append("/HS"), sbd,
                                        "/clone--.jpeg");
                                String answers_ = sbd;
                                ArrayList<ResultRecord> lsKQ = QuestionsDB.getResults(id);
                                boolean isEmpty = true;
                                // A student number already stored for this contest is updated in
                                // place; otherwise a new record is added.
                                for (int k = 0; k < lsKQ.size(); k++) { //search
                                    if (lsKQ.get(k).sbd.equals(answers_)) {
                                        recordId = lsKQ.get(k).id;
                                        isEmpty = false;
                                        break;
                                    }
                                }
                                if (isEmpty) {
                                    lsKQ.clear();
                                }
                                if (isEmpty) { //add new HS
                                    // New records take the next id after the store's last one.
                                    QuestionsDB.insert(QuestionsDB.getLastId() + 1,
                                            StringUtils.appendDouble(new StringBuilder(), score, ""), sbd,
                                            StringUtils.appendText(new StringBuilder(), mcd, ""), ser, path_, path,
                                            id, quizPrefs.getInfo(), hesoId);
                                } else {
                                    QuestionsDB.update(recordId,
                                            StringUtils.appendDouble(new StringBuilder(), score, ""), sbd,
                                            StringUtils.appendText(new StringBuilder(), mcd, ""), ser, path_, path,
                                            id, quizPrefs.getInfo(), hesoId);
                                }
                                //endregion

                                //region cài đặt âm thanh, rung, hiển thị kết quả phóng to
                                if (rung.isEnabled()) { //độ rung
                                    Vibrator vibrator = (Vibrator) getApplicationContext()
                                            .getSystemService(Context.VIBRATOR_SERVICE);
                                    // Vibrates for 500 ms when the vibration setting is on.
                                    vibrator.vibrate(500L);
                                }
                                if (sound.isEnabled()) { //âm thanh
                                    beep.start();
                                }
                                // Shows the result on the UI thread using the name crop path.
                                runOnUiThread(new ShowResultTask(this, path));
                                //endregion
                            }

                            // reviewOpened makes the review open only once, even though later
                            // frames keep scanning until onResume clears it.
                            if (mode == 1 && !reviewOpened) {  //hienthi hinh lam bai
                                reviewOpened = true;
                                Intent intent = new Intent(this, ReviewMade.class);
                                StringBuilder pathBuilder = StringUtils.putExtraBuilder(intent, "made", mcd);
                                StringUtils.appendRoot(pathBuilder, "/.hinhcuatao/contest");
                                StringUtils.putPathExtra(pathBuilder.append(id).append("/MaDe").append(mcd).append("/"),
                                        mcd, "--.jpeg", intent, "path");
                                intent.putExtra("key", key);

                                // Both messages go under the same "loi" key, so when both are set
                                // they are joined, bad answers first.
                                if (err.length() != 0) {
                                    intent.putExtra("loi", err);
                                }
                                if (codeErr.length() != 0) {
                                    intent.putExtra("loi", err + codeErr);
                                }
                                // Saved in the MaDe folder for this code with the code and "--" as
                                // name, matching the path extra given to ReviewMade.
                                process.saveImage(StringUtils.builder("MaDe").append(mcd).toString(),
                                        StringUtils.appendText(new StringBuilder(), mcd, "--"), clone);
                                startActivity(intent);
                            }
                        }

                        // Runs after the scan block, including after an early break, so a failed
                        // read still saves the warped image under whatever sbd currently holds.
                        // The mode 1 image is saved above, before ReviewMade starts.
                        if (mode == 2) {
                            process.saveImage(StringUtils.builder("HS").append(sbd).toString(), "clone--", clone);
                        }

                        // Ends this window's contour loop; since this runs only for window 3, it
                        // ends the frame's search.
                        i = contours.size();
                        continue;
                    }
                }

                i++;
            } // ket thuc duyet qua cac vat tim thay

            // The list is emptied before the next window is searched.
            contours.clear();
        }
        // Per-frame state is emptied so the next frame collects a fresh set of markers and target
        // corners.
        prePoints.clear();
        destination.clear();
        for (int i = 0; i < 4; i++) {
            checkSquare[i] = 0;
            // Each window's Mat is released every frame, since new ones are made on the next call.
            squares[i].release();
        }
        hierarchy.release();
        // Only the band view is released; mRgba itself is returned for display with the marker
        // outlines drawn on it.
        dsF.release();
        return mRgba;
    } // end onCameraFrame


    //hàm đọc kết quả
    public void readAnswerCells(Mat mat, Mat[] cells) {
        // err is rebuilt from scratch on each call.
        err = "";
        double cols = mat.cols();
        double rows = mat.rows();
        Rect[] rects = new Rect[5];

        // Eight questions per column, rounded up: socau 30 gives 3 full columns plus one with 6,
        // so k = 4; the five slots in rects and cells cover up to 40 questions.
        int k = socau / 8;
        if (socau % 8 != 0) { //so lẻ
            k++; //+ cột lẻ
        }

        // ser gets one reading per question in order, so ser.charAt(index) is the student's mark
        // for question index.
        ser = "";
        for (int i = 0; i < k; i++) {
            double column = i;
            double width = StringUtils.cellWidth(cols, cols, 6.0, column);
            Point p1 = new Point(column * width, 0.0);
            Point p2 = new Point((i + 1) * width, rows);
            rects[i] = new Rect(p1, p2);

            cells[i] = new Mat(rects[i].width, rects[i].height, CvType.CV_8UC4);
            // cells[i] ends up as a view of column i of mat.
            cells[i] = mat.submat(rects[i]);

            double distance = StringUtils.cellDistance(mat, 6, cells[i].cols() * 14, 4, 3);
            double cellCols = cells[i].cols();
            // Margins centre four cell widths across the column and ten cell heights down it, as
            // in the student number strip.
            double eX1 = StringUtils.margin(distance, distance, 4.0, cellCols, cellCols, 2.0);
            double cellRows = cells[i].rows();
            double eY1 = StringUtils.margin(distance, distance, 10.0, cellRows, cellRows, 2.0);
            Point[][] p = new Point[9][5];

            for (int y = 0; y < 9; y++) {
                for (int x = 0; x < 5; x++) {
                    p[y][x] = new Point(x * distance + eX1, y * distance + eY1);
                }
            }

            if (mode == 1) { //1 for de; 2 cham thi
                for (int j = 0; j < 8; j++) { //8 cot
                    if ((i * 8 + j) < socau) {
                        // Each readAnswer call covers answer row j of column i and appends its
                        // result to ser.
                        ser = ser + answerSheetScanner.readAnswer(new Point(distance * 2.0 + rects[i].y + eX1 + 7.0,
                                rects[i].x + eY1 - 6.0), 4, distance, mat, j, clone);
                    }
                }
                Log.e("DapAnx", ser + "-");
                for (int j = 0; j < 8; j++) { //8 cot
                    int index = i * 8 + j;
                    // Any question whose mark is not A to E has its index added to err through
                    // appendIndex.
                    if (index < socau && ser.charAt(index) != 'A' && ser.charAt(index) != 'B'
                            && ser.charAt(index) != 'C' && ser.charAt(index) != 'D' && ser.charAt(index) != 'E') {
                        err = StringUtils.appendIndex(new StringBuilder(), err, index, 1, ", ");
                    }
                }
                // key is overwritten after every column, so after the last one it holds all
                // answers read.
                key = ser;
            }
            if (mode == 2) {
                for (int j = 0; j < 8; j++) { //8 cot
                    int index = i * 8 + j;
                    if (index < socau) {
                        StringBuilder builder = new StringBuilder();
                        builder.append(ser);
                        double offset = distance * 2.0;
                        ser = builder.append(answerSheetScanner.readAnswer(new Point(rects[i].y + offset + eX1 + 7.0,
                                rects[i].x + eY1 - 6.0), 4, distance, mat, j, clone)).toString();
                        // gradeAnswer compares the key's mark with the student's for the same
                        // index; its result adds to sum, which the caller turns into a score.
                        sum += answerSheetScanner.gradeAnswer(new Point(rects[i].y + offset + eX1 + 7.0,
                                rects[i].x + eY1 - 6.0), 4, distance, j, clone, key.charAt(index), ser.charAt(index));
                    }
                } //end for 8 dapan
            }
        }//end for rows
    }

    public String readExamCode(Mat mat) {

        // Both code positions start as '-', so isValid can reject a code that was not fully read.
        char[] cr = new char[2];
        for (byte i = 0; i < 2; i++) { //khoi tao mã đề
            cr[i] = '-';
        }
        // The exam code strip lies between column boundaries 1 and 2 of six equal columns of the
        // sheet.
        Rect rectMaDe = new Rect(new Point(StringUtils.columnX(mat, 6, 1), 0.0),
                new Point(StringUtils.columnX(mat, 6, 2), mat.rows()));

        Mat matMaDe = thresh.submat(rectMaDe);

        double distance = StringUtils.cellDistance(mat, 6, matMaDe.cols() * 14, 4, 3);
        double cols = matMaDe.cols();
        double eY = StringUtils.margin(distance, distance, 4.0, cols, cols, 2.0);
        double rows = matMaDe.rows();
        double eX = StringUtils.margin(distance, distance, 10.0, rows, rows, 2.0);

        for (byte i = 0; i < 10; i++) {
            answerSheetScanner.readDigit(new Point(rectMaDe.y * 5 + eY + 7.0,
                    rectMaDe.x * 5 + eX - 6.0 - distance), 2, distance, mat, cr, i, clone);
        }
        // In mode 2 an invalid code sets errorFlag, opens the exam code error screen and returns
        // an empty string; in mode 1 it only adds "Mã Đề" to codeErr and still returns the two
        // characters read.
        if (!process.isValid(cr, (byte) 2)) {
            if (mode == 2) {
                errorFlag = 1;
                startActivity(new Intent(this, activity_loi_nhap_made.class));
                return "";
            }
            codeErr = StringUtils.appendText(new StringBuilder(), codeErr, "Mã Đề");
        }
        // The two characters are joined in order into the code string.
        return StringUtils.builder(StringUtils.builder("").append(cr[0]).toString()).append(cr[1]).toString();
    }//end read exam code

    /**
     * Builds a cancellable help dialog whose message puts the activity's current mcd between two
     * string resources, with an OK button handled by ExamCodeDialogListener; it builds and shows a
     * dialog, so it is meant to run on the UI thread.
     */
    public static void showExamCodeDialog(CameraActivity cameraActivity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(cameraActivity);
        String title = cameraActivity.getResources().getString(R.string.help);
        builder.setTitle(title);
        builder.setIcon(R.drawable.ic_cached_black_24px);
        String message = cameraActivity.getResources().getString(R.string.notice_ma_de) + cameraActivity.mcd
                + cameraActivity.getResources().getString(R.string.dialog_ma_de2);
        builder.setMessage(message);
        builder.setCancelable(true);
        ExamCodeDialogListener listener = new ExamCodeDialogListener(cameraActivity);
        builder.setNegativeButton("OK", listener);
        builder.create();
        builder.show();
    }
}
