/*
 * Runs a full-screen OpenCV camera preview that looks for one square marker in each of four corner
 * boxes of every frame. Once all four are found and a brightness test passes, it warps the sheet
 * between them into a fixed-size upright image and reads it. In mode 1 it reads an exam code and
 * the filled answers as a key and opens a review screen; in mode 2 it reads a candidate number and
 * exam code, looks up the key for that code, scores the answers, draws the grade and inserts or
 * updates a result row. onCreate loads settings and keys, onResume loads OpenCV and enables the
 * camera view, onCameraViewStarted derives the corner boxes and allocates Mats, and onCameraFrame
 * drives wrapPerspective, readExamCode and extractCells. They share fields: the Mats and marker
 * lists, retryFlag, which aborts a sheet, and the static scoreSum, which extractCells adds to and
 * wrapPerspective reads and clears.
 */
package ml.vnedu.exscanner.SMajor.Cam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import org.opencv.core.Size;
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
import unnamed.ScanResultRunnable;
import unnamed.ScoreStore;
import unnamed.SoundSetting;
import unnamed.StringUtils;
import unnamed.WrongCodeClickListener;
import unnamed.WrongCodeDialogRunnable;

/**
 * Implements the CameraView listener: onCameraViewStarted, onCameraFrame and onCameraViewStopped
 * bracket a capture session, and the working Mats allocated in the first are released in the last.
 */
public class EHX120 extends BaseActivity implements CameraView.CameraViewListener {

    /**
     *
     * Khai báo biến và đối tượng
     */
    public int retryFlag = 0;
    /**
     * Keeps mode 1 from starting ReviewMade more than once. It is set when the review is launched
     * from the frame path and cleared in onResume; it is volatile because both write it.
     */
    private volatile boolean reviewOpened;
    /**
     * The settings object is read once in onCreate for the question count, contest id, maximum
     * score and row setting, and again when a result is stored.
     */
    public QuizPrefs settings;
    public ScoreStore resultDb;
    /**
     * mode is 1 for reading a key sheet and 2 for grading a student sheet. frameWidth,
     * frameHeight, offsetX, cellInterval and warpWidth are derived from the preview size.
     * markerCount counts the corners that yielded a marker in the current frame.
     */
    public int itemCount, contestId, markerCount, mode, frameWidth, frameHeight,
            warpWidth, offsetX = 0, cellInterval;
    /**
     * studentName holds the answerKey of the matched ContestItem in mode 2 and the read answers in
     * mode 1. errorCodes lists unread question numbers and examError notes an unread exam code;
     * both are passed to the review screen.
     */
    public String studentName, examCode, errorCodes = "", examError = "", candidateId;
    public double grade;
    public String answers;
    /**
     * frame is the current RGBA preview frame and cropped is a view of its rows. colorFrame,
     * grayFrame, blurFrame and binaryFrame hold the warped sheet and its grayscale, blurred and
     * thresholded forms.
     */
    public Mat frame, hierarchy, cropped, colorFrame, grayFrame, binaryFrame, blurFrame;

    public Mat[] cells, cellImages;
    public ArrayList<PointD> markers;
    public AnswerSheetScanner scanner;
    public ImageStore fileStore;
    public float maxScore, aspectRatio;
    public View preview;
    public List<ContestItem> students = new ArrayList<ContestItem>();
    public int recordIndex = -1, sheetRows;
    public ColorScalar greenColor = new ColorScalar(0.0, 255.0, 0.0, 1.0);
    /**
     * Static count of correct answers. extractCells adds checkAnswer results in mode 2,
     * wrapPerspective turns the count into a grade and resets it to 0, and onCameraViewStarted
     * also clears it.
     */
    public static int scoreSum;
    public ColorScalar red = new ColorScalar(255.0, 26.0, 26.0, 1.0);
    public RungSettings vibrateOption;
    public SoundSetting soundOption;
    public RectI[] regions;
    /**
     * cells_num_row is used as the number of answer blocks across the sheet (4) and
     * cells_num_column as the number of bands down it (3), which gives 12 blocks of 10 questions.
     */
    private final int cells_num_row = 4, cells_num_column = 3;
    public MediaPlayer beep;
    public ArrayList<PointD> dstList;
    public PointD srcPoints[], dstPoints[];
    public CameraView cameraView;
    public TextView mText, mText2, mText3;
    public ImageView loadingImage;
    /**
     * Static, so every instance shares it. onCameraFrame only ever lowers it, to half the shorter
     * side of a marker box that is smaller than it.
     */
    public static int minContourSize = 9;

    public BaseLoaderCallback mLoaderCallback = new BaseLoaderCallback(this) {

        @Override
        public void onManagerConnected(int status) {
            // Status 0 is the OpenCV loader's success code, and only then is the camera view
            // enabled; every other status goes to the base callback's handling.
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
    public void onPause() {
        super.onPause();
        // Disabling the view stops frame delivery while the activity is hidden; onResume enables
        // it again through mLoaderCallback.
        if (cameraView != null) {
            cameraView.disableView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared here so that returning from ReviewMade lets mode 1 open a review for the next
        // sheet.
        reviewOpened = false;
        // When initDebug finds the native library bundled with the app, the callback is invoked
        // directly with success. Otherwise the library is requested asynchronously and the
        // callback enables the view once it connects.
        if (OpenCVLoader.initDebug()) {
            Log.i("MainActivity", "Load");
            mLoaderCallback.onManagerConnected(0);
        } else {
            Log.i("MainActivity", "not load");
            OpenCVLoader.initAsync("3.4.9", this, mLoaderCallback);
        }
    }
    /**
     *
     * OnCreate
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets up the view and loads everything the frame path reads later: the quiz settings, the
        // result store, the contest's answer keys and the mode taken from the intent.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_sheet_camera);
        /*Full Screen*/
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        /**
         * Khởi tạo cameraview nhận dữ liệu khi camera đã sẵn sàng
         */
        cameraView = (CameraView) findViewById(R.id.sheet_camera_view);
        cameraView.setVisibility(View.VISIBLE);
        cameraView.setCvCameraViewListener(this);
        // Caps the preview at 1920x1080. The corner boxes and warp size are derived from whatever
        // size the camera actually starts with.
        cameraView.setMaxFrameSize(1920, 1080);
        /**
         * Get Controls' Value
         */
        mText = (TextView) findViewById(R.id.textView2);
        mText2 = (TextView) findViewById(R.id.textView);
        mText3 = (TextView) findViewById(R.id.textView3);

        ProgressBar loadingBar = (ProgressBar) findViewById(R.id.progressBar);
        loadingImage = (ImageView) findViewById(R.id.image_loading);
        fileStore = new ImageStore();
        scanner = new AnswerSheetScanner();

        settings = new QuizPrefs(this);
        itemCount = settings.getQuestionCount();
        contestId = settings.getContestId();
        maxScore = settings.getMaxScore();
        sheetRows = settings.getSheetRows();
        try {
            // This falls back to a new ScoreStore when the shared instance throws or is null.
            resultDb = LopActivity.childDatabase;
            if (resultDb == null) resultDb = new ScoreStore(this);
        } catch (Exception e) {
            resultDb = new ScoreStore(this);
        }
        SharedPreferences preferencesTocdo = getSharedPreferences("SETTING_TOCDO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editorsWifi = preferencesTocdo.edit();
        studentName = new String();
        try {
            // If the keys can't be loaded, a toast is shown and students stays the empty list from
            // its initializer, so in mode 2 every exam code then counts as not in the list.
            students = LopActivity.detailDatabase.getContestItems(contestId);
        }
        catch (Exception e){
            Toast.makeText(this, R.string.lb_err_clone, Toast.LENGTH_LONG).show();
        }
        vibrateOption = new RungSettings(this);
        soundOption = new SoundSetting(this);
        beep = MediaPlayer.create(this, R.raw.beep);
        Intent intent = getIntent();
        // mode starts at 2. A missing Mode extra shows a toast and calls onBackPressed, which
        // finishes with RESULT_OK, but the rest of onCreate still runs.
        mode = 2;
        if(intent.hasExtra("Mode")){
            mode = intent.getIntExtra("Mode", 1);
        }else{
            Toast.makeText(this,"Lỗi Chế Độ Camera",Toast.LENGTH_SHORT).show();
            onBackPressed();
        }

        // Mode 1 reads a key, so the score area is hidden.
        if(mode == 1){
            LinearLayout scoreLayout = (LinearLayout)findViewById(R.id.scoreLayout);
            scoreLayout.setVisibility(View.INVISIBLE);
        }

        TextView imgAnimation = (TextView)findViewById(R.id.lblProgressChose);
        RotateAnimation rotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(this,R.anim.rotate_clock);
        imgAnimation.setAnimation(rotateAnimation);

    }

    @Override
    public void finish() {
        // Every exit, including onBackPressed, reports RESULT_OK to the caller.
        setResult(Activity.RESULT_OK);
        super.finish();
    }

    @Override
    public void onBackPressed(){
        finish();
    }

    @Override
    public void onDestroy() {
        // Releases the MediaPlayer created in onCreate; the camera view is disabled here as it is
        // in onPause.
        super.onDestroy();
        if (cameraView != null) {
            cameraView.disableView();
        }
        if (beep != null) {
            beep.release();
        }
    }
    /**
     *
     * Sau khi cameraview sẵn sàng
     */
    @Override
    public void onCameraViewStarted(int width, int height) {
        RectPreview.aspectRatio = width / (float) height;
        preview = new RectPreview(getApplicationContext(), null);
        preview.findViewById(R.id.rect_preview);
        preview.setVisibility(View.VISIBLE);
        // With a 1920x1080 preview: heightRatio 0.5625, frameHeight 1080, offsetX 0, cellInterval
        // 270 and warpWidth 1215, so the sheet Mats are 810 rows by 1215 columns.
        frameWidth = width;
        float heightRatio = height / (float) width;
        aspectRatio = heightRatio;
        frameHeight = (int) (width * heightRatio);
        offsetX = (height - frameHeight) / 2;
        // cellInterval, a quarter of the frame height, is the side of each corner search box.
        // warpWidth, 9/8 of frameHeight, is the width the sheet is warped to.
        cellInterval = frameHeight / 4;
        warpWidth = frameHeight * 9 / 8;

        //trai tren
        regions = new RectI[4];
        // The four corner search boxes are cellInterval squares. With 1920x1080 the right-hand
        // boxes start at x = 1215 and the bottom ones at y = 810. On a frame narrower than
        // warpWidth + cellInterval (e.g. 4:3) the right-hand boxes end at the frame edge.
        regions[0] = new RectI(0, //x
                0, //y
                cellInterval, //width
                cellInterval); //height

        //phai tren
        regions[1] = new RectI(Math.min(warpWidth, frameWidth - cellInterval), //x
                0, //y
                cellInterval, //width
                cellInterval); //height

        //trai duoi
        regions[2] = new RectI(0,
                frameHeight - cellInterval,//y
                cellInterval,
                cellInterval);

        //phai duoi
        regions[3] = new RectI(Math.min(warpWidth, frameWidth - cellInterval),
                frameHeight - cellInterval,//y
                cellInterval,
                cellInterval);
        //khởi tạo ma trận
        frame = new Mat(height, width, MatType.COLOR);
        // These are sized to the warp output before rotation; OpenCV reallocates them when later
        // operations write a different size into them.
        colorFrame = new Mat(height - cellInterval, warpWidth, MatType.COLOR);
        grayFrame = new Mat(height - cellInterval, warpWidth, MatType.GRAY);
        binaryFrame = new Mat(height - cellInterval, warpWidth, MatType.GRAY);
        blurFrame = new Mat(height - cellInterval, warpWidth, MatType.GRAY);
        markers = new ArrayList<>();
        dstList = new ArrayList<>();
        scoreSum = 0;
    }

    @Override
    public void onCameraViewStopped() {
        // cropped and hierarchy are only created in onCameraFrame, so they are null if no frame
        // arrived; the other Mats have existed since onCameraViewStarted.
        binaryFrame.release();
        frame.release();
        if (cropped != null) {
            cropped.release();
        }
        if (hierarchy != null) {
            hierarchy.release();
        }
        colorFrame.release();
        grayFrame.release();
        blurFrame.release();
    }

    /**
     *
     *  Xử lý khung hình liên tục
     */
    @Override
    public Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame) {
        /**
         *
         * Khởi tạo các ma trận
         *
         */
        float ratio;
        // Runs for every preview frame and returns the frame to display, with green boxes drawn on
        // found markers. A sheet is read only when all four corners yield a marker in the same
        // frame.
        frame = inputFrame.rgba();
        hierarchy = new Mat();
        // submat shares pixels with frame, so rectangles drawn on cropped appear in the returned
        // frame.
        cropped = frame.submat(offsetX, frameHeight + offsetX, 0, frameWidth);
        cellInterval = frameHeight / 4;
        warpWidth = frameHeight * 9 / 8;
        // Integer division happens before the float conversion. A frame 1280 or 1920 wide gives
        // 1.0, 2560 gives 2.0, and anything under 1280 gives 0. The ratio scales the threshold
        // constant and the limits read from fileStore.
        ratio = frameWidth / 1280;
        cellImages = new Mat[4];
        /**
         *
         *Get ảnh từ 4 góc
         */
        for (int j = 0; j < 4; j++){
            // Each corner box is turned into a binary image by grayscale, a 3x3 Gaussian blur and
            // adaptive thresholding over 31-pixel blocks. Adaptive method 0 and threshold type 0
            // are mean and binary.
            cellImages[j] = cropped.submat(regions[j]);
            // Cho ảnh xám
            Imgproc.cvtColor(cellImages[j], cellImages[j], Imgproc.COLOR_BGR2GRAY);
            //Làm mịn ảnh
            Imgproc.GaussianBlur(cellImages[j], cellImages[j], new Size(3.0, 3.0), 2.0);
            //cho ảnh đen trắng theo sigma
            Imgproc.adaptiveThreshold(cellImages[j], cellImages[j], 255.0, 0, 0, 31, 5f*ratio);

        }

        // Lưu số hình vuông trên từng góc
        int[] squaresInCells = new int[4];
        // squaresInCells lets markerCount rise at most once per corner, so it can only reach 4
        // while the last corner's contours are being walked.
        markerCount = 0;
        for (int j = 0; j < 4; j++) {
            ArrayList contours = new ArrayList<>();
            //Tìm contour
            Imgproc.findContours(cellImages[j], contours, hierarchy, Imgproc.RETR_TREE,
                    Imgproc.CHAIN_APPROX_SIMPLE, new PointD(0.0, 0.0));
            // The contour loop below has no increment. Each pass removes contour i, jumps i to the
            // end after a sheet is read, or breaks, so the loop ends once the list is used up.
            StringUtils.logListSize(contours, new StringBuilder(), " numberObject", "contours");
            //qua cac contours
            for (int i = 0; i < contours.size(); ) {
                RectI contourBoundingRect = new RectI(Imgproc.boundingRect((Mat) contours.get(i)));
                int cellArea = (int) Imgproc.contourArea((Mat) contours.get(i));
                // Only near-square boxes pass: 40x44 gives 0.91 and is kept, while 40x50 gives 0.8
                // and is dropped.
                float contourAspectRatio = (float) contourBoundingRect.width / contourBoundingRect.height;
                // The value named nonZeroPixels is the contour area minus the count of white
                // pixels in its bounding box. StringUtils.darkArea combines it with the area, and
                // the result must exceed fileStore's minimum for this ratio.
                double nonZeroPixels = cellArea - Core.countNonZero(cellImages[j].submat(contourBoundingRect));
                double area = cellArea;
                if (StringUtils.darkArea(nonZeroPixels, area, nonZeroPixels, area, nonZeroPixels, area) > fileStore.getMinMarkerArea(ratio)
                        && contourAspectRatio > 0.85F && contourAspectRatio < 1.15F) {
                    // Bounding boxes are relative to the corner box, so its origin is added to get
                    // cropped coordinates. With 1920x1080, a box at (20,30) in the top-right
                    // region becomes (1235,30).
                    int absRectX = regions[j].x + contourBoundingRect.x;
                    int absRectY = regions[j].y + contourBoundingRect.y;
                    RectI absoluteContourBroundingRect = new RectI(absRectX, absRectY, contourBoundingRect.width, contourBoundingRect.height);
                    // Only the first passing contour in a corner becomes a marker, so markers
                    // holds at most one point per corner.
                    if (squaresInCells[j] == 0) {
                        //Luu diem
                        markerCount++;
                        Imgproc.rectangle(cropped, new PointD(absoluteContourBroundingRect.x,
                                absoluteContourBroundingRect.y), new PointD(absoluteContourBroundingRect.x + absoluteContourBroundingRect.width,
                                absoluteContourBroundingRect.y + absoluteContourBroundingRect.height),
                                greenColor, 2);
                        markers.add(fileStore.getCenter(absoluteContourBroundingRect));
                        // For example, a marker whose shorter side is 8 against a limit of 9 sets
                        // the limit to 4.
                        if (Math.min(absoluteContourBroundingRect.width, absoluteContourBroundingRect.height) < minContourSize) {
                            minContourSize = Math.min(absoluteContourBroundingRect.width, absoluteContourBroundingRect.height) / 2;
                        }
                        squaresInCells[j] = 1;
                    }
                }

                // Once four markers are held, every contour visited repeats the brightness test
                // until one passes and the sheet is processed, or until the list runs out.
                StringUtils.logCount(StringUtils.builder("count: "), markerCount, "count");
                //TH co du 4 hinh vuong
                if (markerCount == 4) {
                    // kiem tra do sang cua khung hinh
                    Mat temp = new Mat();
                    // The frame is reduced by StringUtils.grayMat and compareMat, copied to a
                    // bitmap and scanned for the largest packed ARGB int. Processing goes on only
                    // when that value is above 0xFFA2A2A2.
                    Mat gray = StringUtils.grayMat(frame, temp, 6);
                    temp.convertTo(gray, MatType.GRAY);
                    Mat compared = StringUtils.compareMat(temp, gray, 0);
                    gray.convertTo(compared, MatType.GRAY);
                    Bitmap bmp = Bitmap.createBitmap(compared.cols(), compared.rows(), Bitmap.Config.ARGB_8888);
                    Utils.matToBitmap(compared, bmp);
                    int height = bmp.getHeight();
                    int pixelCount = bmp.getWidth() * height;
                    int[] pixelsColor = new int[pixelCount];

                    bmp.getPixels(pixelsColor, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());

                    int maxPixelValue = Color.BLACK;
                    for (int k = 0; k < pixelCount; k++) {
                        if (pixelsColor[k] > maxPixelValue) maxPixelValue = pixelsColor[k];
                    }
                    // Released here because the test can run once per remaining contour within a
                    // single frame.
                    temp.release();
                    gray.release();
                    compared.release();

                    boolean isPassOK = maxPixelValue <= 0xFFA2A2A2;
                    if (!isPassOK) {
                        // False means a required code was not read, the exam code had no key, or
                        // markers did not hold four points; in each case the rest of this corner's
                        // contours are dropped.
                        if (!wrapPerspective(ratio)) {
                            contours.clear();
                            break;
                        }
                        // Written after wrapPerspective has drawn the grade, under the HS folder
                        // and clone-- name that make up the pathCaudung stored in the result row.
                        if (mode == 2) {
                            fileStore.saveImage(StringUtils.builder("HS").append(candidateId).toString(), "clone--", colorFrame);
                        }
                        // da xu ly xong khung hinh, dung vong lap contour
                        i = contours.size();
                    } else {
                        contours.remove(i);
                    }
                }
                else{
                    contours.remove(i);
                }
            }
            contours.clear();
        }
        // Cleared every frame so the next frame starts with no markers and no destination points.
        markers.clear();
        dstList.clear();
        for (int k = 0; k < 4; k++) {
            squaresInCells[k] = 0;
            cellImages[k].release();
        }
        hierarchy.release();
        return frame;

    }

    /**
     * Nắn phối cảnh tờ bài làm và nhận dạng; trả về false khi cần quét lại
     */
    private boolean wrapPerspective(float ratio) {
        // Warps and binarizes the framed sheet, then reads it according to mode. Returns true once
        // a sheet has been handled; false tells onCameraFrame to keep scanning later frames.
        final int side = cellInterval;
        if (markers.size() == 4) {
            //lấy 4 dấu chấm đen
            markers = fileStore.sortCorners(markers, frameWidth, frameHeight);
            // The destination points below assume that sortCorners returns top-left, top-right,
            // bottom-left and bottom-right, in that order.
            srcPoints = new PointD[]{markers.get(0), markers.get(1),
                    markers.get(2), markers.get(3)};
            Mat src = new PointMat(srcPoints);
            // The marker centres map to the corners of a warpWidth by frameHeight - side image.
            // With 1920x1080 those corners are (0,0), (1214,0), (0,809) and (1214,809).
            StringUtils.addPoint(0.0, 0.0, dstList);
            dstList.add(new PointD(warpWidth - 1, 0.0));
            dstList.add(new PointD(0.0, frameHeight - 1 - side));
            dstList.add(new PointD(warpWidth - 1, frameHeight - 1 - side));
            dstPoints = new PointD[] {dstList.get(0),
                    dstList.get(1), dstList.get(2), dstList.get(3)};
            Mat dst = new PointMat(dstPoints);

            double heigth = frameHeight - side;
            Mat rotMtx = Imgproc.getPerspectiveTransform(src, dst);
            Mat warped = new Mat(frameHeight - side, warpWidth, MatType.COLOR);
            // Only the part of the sheet between the marker centres is kept.
            Imgproc.warpPerspective(cropped, warped, rotMtx, new Size(warpWidth, heigth));
            // The warped image is turned upright by a 90° clockwise rotation, scaled to a fixed
            // size regardless of camera resolution, and stretched to the full 0–255 range.
            Core.rotate(warped, warped, Core.ROTATE_90_CLOCKWISE);
            Imgproc.resize(warped, warped, new Size(1054.552, 1411.78));
            Core.normalize(warped, warped, 0.0, 255.0, Core.NORM_MINMAX);
            // Cho ảnh xám
            Imgproc.cvtColor(warped, grayFrame, Imgproc.COLOR_BGR2GRAY);

            // colorFrame gets its own copy of the colour sheet. It is passed to the readers,
            // receives the grade text, and is the image saved to storage.
            colorFrame = warped.clone();

            // Làm mịn ảnh
            Imgproc.GaussianBlur(grayFrame, blurFrame, new Size(9.0, 9.0), 10.0);
            // Cho ảnh đen trắng
            int thresholdBlockSize = fileStore.getBlockSize(ratio);
            // The block size and constant come from fileStore for the current ratio, as the marker
            // size limit does.
            double thresholdConstant = fileStore.getThresholdConstant(ratio);
            Imgproc.adaptiveThreshold(blurFrame, binaryFrame, 255.0, 0, 0, thresholdBlockSize, thresholdConstant);
            //  anh can xu ly la binaryFrame
            cells = new Mat[cells_num_row * cells_num_column];
            // In mode 1, readExamCode records a failed read in examError instead of setting
            // retryFlag, so the key is still read, with '-' in the unread positions.
            if(mode == 1) {
                examError = "";
                examCode = readExamCode(binaryFrame);
                Log.e("Loi_MaDe", examCode);
                // retryFlag is 1 when a required code could not be read. Each check clears it and
                // returns false, so the frame is dropped and scanning continues.
                if(retryFlag==1){
                    retryFlag=0;
                    return false;
                }
                // The unrotated warp is stored under the MaDe folder for this exam code.
                StringUtils.saveWithCode(StringUtils.builder("MaDe"), examCode, fileStore, "cloneOG", warped);
                extractCells(binaryFrame, cells);
            }
            if (mode== 2){
                // The candidate-number box spans the rightmost quarter of the columns and the top
                // quarter of the rows. cols()/4 and rows()/4 are integer divisions, so a
                // 1000-column image gives a box from x = 750 to 1000.
                Mat sidePart = binaryFrame;
                // Six digit positions, each '-' until readDigit fills it.
                char [] bytes = new char [3*2];
                for (byte n=0; n<3*2; n++, n=(byte)n) {
                    bytes[n] = '-';
                }
                double cellIntervalYS = sidePart.rows()/4;
                double pointXS = sidePart.cols()/4;
                RectI sbdIntervalS = new RectI(
                        new PointD(pointXS*3.0,0.0),
                        new PointD(pointXS*4.0,cellIntervalYS));
                // The scale, pixelsPerMM, is StringUtils.blockSize of this box divided by 131.819.
                // The offsets from cellOffset are added to the box origin to form the start point.
                double threshold = StringUtils.blockSize(binaryFrame,sbdIntervalS,14);
                double pixelsPerMM = threshold/131.819;
                Mat sbdPart = binaryFrame.submat(sbdIntervalS);
                double sbdCols = sbdPart.cols();
                double offset_x = StringUtils.cellOffset(pixelsPerMM, 4.0, sbdCols, sbdCols, sbdCols, sbdCols, 2.0);
                double sbdRows = sbdPart.rows();
                double offset_y = StringUtils.cellOffset(pixelsPerMM, 10.0, sbdRows, sbdRows, sbdRows, sbdRows, 2.0);
                // Every pass uses the same start point and only the digit index j changes. The
                // point puts the row coordinate first and the column second, and the column is
                // moved left by two units of pixelsPerMM.
                for (int j = 0; j < 10; j++, j = (byte) j){
                    AnswerSheetScanner s = scanner;
                    double rectY = sbdIntervalS.y;
                    double startY = StringUtils.startCoordinate(rectY, rectY, rectY, rectY, offset_y);
                    double rectX = sbdIntervalS.x;
                    double startX = StringUtils.startCoordinate(rectX, rectX, rectX, rectX, offset_x) - 2.0 * pixelsPerMM;
                    PointD startPoint = new PointD(startY, startX);
                    s.readDigit(startPoint, 6, pixelsPerMM, sidePart, bytes, (byte) j, colorFrame);
                }
                // An incomplete number opens activity_loi_SBD and sets retryFlag, so candidateId
                // becomes empty and the sheet is dropped by the check below.
                String sbd;
                if(!fileStore.isComplete(bytes,(byte)6)){
                    retryFlag=1;
                    startActivity(new Intent(this, activity_loi_SBD.class));
                    sbd = "";
                } else {
                    // Joins the six digits in order.
                    sbd = StringUtils.builder(StringUtils.builder(StringUtils.builder(StringUtils.builder(StringUtils.builder(
                            StringUtils.builder("").append(bytes[0]).toString())
                            .append(bytes[1]).toString()).append(bytes[2]).toString())
                            .append(bytes[3]).toString()).append(bytes[4]).toString())
                            .append(bytes[5]).toString();
                }
                candidateId = sbd;
                if(retryFlag==1){
                    retryFlag=0;
                    return false;
                }
                // In mode 2, a failed exam-code read sets retryFlag inside readExamCode, which
                // also opens its own error screen.
                examCode = readExamCode(binaryFrame);
                if(retryFlag==1){
                    retryFlag=0;
                    return false;
                }
                // The image is saved twice: under the candidate's folder and under the fixed HSloi
                // folder.
                fileStore.saveImage(StringUtils.builder("HS").append(candidateId).toString(), "cloneOG", colorFrame);
                fileStore.saveImage("HSloi", "cloneOG", colorFrame);
                //Cat ten HS
                Mat cloneMat = colorFrame;
                // The name strip is cut from colorFrame from (q/2.3, h/40) to (2q, q/3), where q
                // is a quarter of the columns and h a quarter of the rows, both integer quarters.
                cellIntervalYS = cloneMat.rows()/4;
                pointXS = cloneMat.cols()/4;
                sbdIntervalS = new RectI(
                        new PointD((pointXS/2.3),(cellIntervalYS/40.0)),
                        new PointD((2.0*pointXS),(pointXS/3.0)));
                Mat sbdCrop = colorFrame.submat(sbdIntervalS);
                String sbdFolder = StringUtils.builder("HS").append(candidateId).toString();
                StringUtils.saveWithName(StringUtils.builder("Name HS"), candidateId, fileStore, sbdFolder, sbdCrop);
                boolean inTable = false;
                // The loop has no break, so if several items share the exam code, the last one's
                // answerKey is used.
                for (int j=0;j < students.size() ;j++) {
                    if (students.get(j).examCode.equals(examCode)) {
                        studentName = students.get(j).answerKey;
                        inTable = true;
                    }
                }
                // When the code is not in the list the answers are not read and the sheet is
                // dropped. The dialog is posted with runOnUiThread rather than shown from here.
                if (!inTable) {
                    runOnUiThread(new WrongCodeDialogRunnable(this));
                    return false;
                } else extractCells(binaryFrame, cells);
            }
            // Grading and the review launch run only when no abort flag is left set.
            if(retryFlag!=1) {
                if(mode== 2)
                {
                    // pointX is the score per question: 10 points over 40 questions gives 0.25.
                    // The grade from StringUtils.percentage and roundScore is what gets drawn and
                    // stored.
                    double pointX = maxScore/itemCount;
                    double scoreCount = scoreSum;
                    double pointTrue = StringUtils.percentage(scoreCount, pointX, scoreCount, pointX,
                            scoreCount, pointX, 100.0);
                    grade = StringUtils.roundScore(pointTrue, pointTrue, pointTrue, 100.0);
                    StringUtils.logWithTag(StringUtils.joinDoubles(pointX, " :  ", grade), "", "CauDung");
                    Mat caudung_t = colorFrame;
                    double yDiem = StringUtils.rowPosition(caudung_t, 13, 60);
                    double tyle = StringUtils.scaledScore(maxScore, maxScore, maxScore, grade, maxScore, 10.0);
                    // When tyle equals maxScore, the maximum score itself is drawn instead of the
                    // grade.
                    if(tyle != maxScore) {
                        // A whole grade is drawn without decimals. 7.5 gives 75 % 10 = 5 and is
                        // drawn with its fraction; 8.0 gives 0 and is drawn as 8.
                        if(grade*10.0 % 10.0 != 0.0){
                            Imgproc.putText(caudung_t, StringUtils.doubleToString(grade, ""), new PointD(caudung_t.cols() / 34, yDiem), 0, 2.3, red, 5);

                        }
                        else{
                            Imgproc.putText(caudung_t, StringUtils.appendInt(new StringBuilder(), (int) grade, ""), new PointD(caudung_t.cols() / 34, yDiem), 0, 2.3, red, 5);

                        }
                    }
                    else{
                        if(grade*10.0 % 10.0 != 0.0){
                            Imgproc.putText(caudung_t, StringUtils.appendFloat(new StringBuilder(), maxScore, ""), new PointD(caudung_t.cols() / 34, yDiem), 0, 2.3, red, 5);

                        }
                        else{
                            Imgproc.putText(caudung_t, StringUtils.appendInt(new StringBuilder(), (int) maxScore, ""), new PointD(caudung_t.cols() / 34, yDiem), 0, 2.3, red, 5);

                        }
                    }

                    // Ghi xếp loại lên ảnh bài làm
                    if(tyle == maxScore){
                        Imgproc.putText(caudung_t, getResources().getString(R.string.lb_score4), new PointD(caudung_t.cols() / 5, yDiem), 7, 2.5, red, 4);
                    }
                    // Each label band is tested on its own, with bounds computed by
                    // StringUtils.scoreThreshold from maxScore and the fractions 0.8, 0.65, 0.5
                    // and 0.3. The top band, tyle equal to maxScore, is handled just above.
                    if(tyle >= StringUtils.scoreThreshold(maxScore, maxScore, maxScore, maxScore, 0.8) && tyle < maxScore ){
                        Imgproc.putText(caudung_t, getResources().getString(R.string.lb_score3), new PointD(caudung_t.cols() / 5, yDiem), 7, 2.5, red, 4);

                    }
                    if(tyle < StringUtils.scoreThreshold(maxScore, maxScore, maxScore, 0.8, maxScore) && tyle >= StringUtils.scoreThreshold(maxScore, maxScore, maxScore, maxScore, 0.65)){
                        Imgproc.putText(caudung_t, getResources().getString(R.string.lb_score2), new PointD(caudung_t.cols() / 5, yDiem), 7, 2.5, red, 4);

                    }
                    if(tyle < StringUtils.scoreThreshold(maxScore, maxScore, maxScore, 0.65, maxScore) && tyle >= StringUtils.scoreThreshold(maxScore, maxScore, maxScore, maxScore, 0.5)){
                        Imgproc.putText(caudung_t, getResources().getString(R.string.lb_score5), new PointD(caudung_t.cols() / 5, yDiem), 7, 2.5, red, 4);

                    }
                    if(tyle < StringUtils.scoreThreshold(maxScore, maxScore, maxScore, 0.5, maxScore) && tyle >= StringUtils.scoreThreshold(maxScore, maxScore, maxScore, maxScore, 0.3)){
                        Imgproc.putText(caudung_t, getResources().getString(R.string.lb_score6), new PointD(caudung_t.cols() / 5, yDiem), 7, 2.5, red, 4);

                    }
                    if(tyle < StringUtils.scoreThreshold(maxScore, maxScore, maxScore, maxScore, 0.3)){
                        Imgproc.putText(caudung_t, getResources().getString(R.string.lb_score), new PointD(caudung_t.cols() / 5, yDiem), 7, 2.5, red, 4);

                    }
                    // Cleared before the next sheet, because extractCells adds to this same static
                    // count.
                    scoreSum=0;

                    StringBuilder sbdBuilder = new StringBuilder();
                    // pathSBD and pathCaudung are rebuilt from the contest and candidate folder
                    // parts used when the name crop and the graded image are saved, and both go
                    // into the result row.
                    StringUtils.appendStoragePath(sbdBuilder, "/.hinhcuatao/contest");
                    String pathSBD = StringUtils.appendString(sbdBuilder.append(contestId).append("/HS").append(candidateId)
                            .append("/Name HS"), candidateId, ".jpeg");
                    StringBuilder caudungBuilder = new StringBuilder();
                    StringUtils.appendStoragePath(caudungBuilder, "/.hinhcuatao/contest");
                    String pathCaudung = StringUtils.appendString(caudungBuilder.append(contestId).append("/HS"), candidateId, "/clone--.jpeg");

                    String mabaithi = candidateId;
                    ArrayList<ResultRecord> sql_list=resultDb.getResults(contestId);
                    boolean isNoSQL = true;
                    // An existing row for this candidate number is updated in place, and
                    // recordIndex takes that row's id.
                    for(int i=0;i<sql_list.size();i++) {
                        if (sql_list.get(i).studentCode.equals(mabaithi)) {
                            recordIndex = sql_list.get(i).id;
                            isNoSQL = false;
                            break;
                        }
                    }
                    if (isNoSQL) {
                        sql_list.clear();
                        // A new row gets getCount() + 1 as its id: with 12 rows stored, the new
                        // one is 13.
                        resultDb.insertResult(resultDb.getCount()+1,
                                StringUtils.appendDouble(new StringBuilder(), grade, ""), candidateId,
                                StringUtils.appendString(new StringBuilder(), examCode, ""), answers, pathCaudung,
                                pathSBD, contestId, settings.getAddedTime(), sheetRows);
                    }
                    else
                        resultDb.updateResult(recordIndex,
                                StringUtils.appendDouble(new StringBuilder(), grade, ""), candidateId,
                                StringUtils.appendString(new StringBuilder(), examCode, ""), answers, pathCaudung,
                                pathSBD, contestId, settings.getAddedTime(), sheetRows);

                    // Feedback follows the vibration and sound settings. The result view is posted
                    // to the main thread with the name-crop path.
                    if(vibrateOption.isEnabled()) {
                        Vibrator v = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                        v.vibrate(500L);
                    }
                    if(soundOption.isEnabled()) {
                        beep.start();
                    }
                    runOnUiThread(new ScanResultRunnable(this, pathSBD));
                }
                // In mode 1, the read key is handed to ReviewMade at most once until the activity
                // resumes.
                if(mode == 1 && !reviewOpened) {
                    reviewOpened = true;
                    // The path extra uses the same MaDe folder and examCode + "--" name as the
                    // saveImage call below, which runs before the review is started.
                    Intent myIntent = new Intent(this, ReviewMade.class);
                    StringBuilder pathBuilder = StringUtils.putExtraAndBuilder(myIntent, "made", examCode);
                    StringUtils.appendStoragePath(pathBuilder, "/.hinhcuatao/contest");
                    StringUtils.putPathExtra(pathBuilder.append(contestId).append("/MaDe").append(examCode).append("/"),
                            examCode, "--.jpeg", myIntent, "path");
                    myIntent.putExtra("key", studentName);
                    // Both errors use the extra key "loi". When both are non-empty, the exam-code
                    // error is joined after the list of unread questions.
                    if(errorCodes.length()!=0) {
                        myIntent.putExtra("loi", errorCodes);
                    }
                    if(examError.length()!=0) {
                        myIntent.putExtra("loi", errorCodes + examError);
                    }
                    fileStore.saveImage(StringUtils.builder("MaDe").append(examCode).toString(),
                            StringUtils.appendString(new StringBuilder(), examCode, "--"), colorFrame);
                    startActivity(myIntent);
                }
                return true;
            }
            // Reached only when retryFlag was still 1 at the check above; it is cleared so the
            // next frame starts fresh.
            retryFlag=0;
        }
        return false;
    }


    /*Read exam code*/
    public String readExamCode(Mat binaryFrame) {
        // Reads the three-digit exam code from the box between StringUtils.columnFraction at 2/4
        // and 3/4, across the top quarter of the rows. Callers pass the binaryFrame field, so the
        // parameter and this.binaryFrame are the same Mat. Unread digits stay '-'.
        char [] bytes = new char [3];
        for (int j=0; j<3; j++, j=(byte) j) {
            bytes[j] = '-';
        }
        double pointX = StringUtils.columnFraction(binaryFrame,2,4);
        PointD startCorner = new PointD(pointX,0.0);
        double endX = StringUtils.columnFraction(binaryFrame,3,4);
        double cellIntervalY = binaryFrame.rows()/4;
        PointD endCorner = new PointD(endX,cellIntervalY);
        RectI mDDeExtractRect = new RectI(startCorner, endCorner);
        double blockSize = StringUtils.blockSize(this.binaryFrame,mDDeExtractRect,14);
        // The scale is derived as for the candidate number: blockSize of the box divided by
        // 131.819.
        double pixelsPerMMeasure = blockSize / 131.819;
        Mat classified = this.binaryFrame.submat(mDDeExtractRect);
        double classifiedCols = classified.cols();
        double rectWidth = StringUtils.cellMargin(pixelsPerMMeasure, 4.0, classifiedCols, classifiedCols, 2.0);
        double classifiedRows = classified.rows();
        double rectHeight = StringUtils.cellMargin(pixelsPerMMeasure, 10.0, classifiedRows, classifiedRows, 2.0);
        // Ten passes share one start point, with only the digit index j changing. The column start
        // is shifted one unit right, whereas the candidate reader shifts two units left.
        for (int j = 0; j < 10; j++){
            AnswerSheetScanner s = scanner;
            PointD startPoint = new PointD((mDDeExtractRect.y+rectHeight),
                                            (mDDeExtractRect.x + rectWidth) + pixelsPerMMeasure);
            s.readDigit(startPoint, 3, pixelsPerMMeasure, binaryFrame, bytes,(byte)j, colorFrame);
        }
        // In mode 2, an incomplete code sets retryFlag, opens activity_loi_nhap_made and returns
        // an empty string. In mode 1, "Mã Đề" is appended to examError and the partial code is
        // returned.
        if(!fileStore.isComplete(bytes,(byte)3)) {
            if (mode == 2) {
                retryFlag = 1;
                startActivity(new Intent(this, activity_loi_nhap_made.class));
                return "";
            }
            examError = StringUtils.appendString(new StringBuilder(), examError, "Mã Đề");
        }
        return StringUtils.builder(StringUtils.builder(StringUtils.builder("").append(bytes[0]).toString())
                .append(bytes[1]).toString()).append(bytes[2]).toString();
    }

    // Thông báo mã đề không có trong danh sách
    public static void showWrongCodeDialog(final EHX120 thisActivity) {
        // Builds an alert whose message puts the unmatched examCode between two string resources
        // and whose OK button is handled by WrongCodeClickListener. Because it creates views, it
        // must run on the main thread.
        AlertDialog.Builder alertBuilder= new AlertDialog.Builder(thisActivity);
        String title = thisActivity.getResources().getString(R.string.mde_err);
        alertBuilder.setTitle(title);
        alertBuilder.setIcon(R.drawable.alert_icon);
        String message = thisActivity.getResources().getString(R.string.mde_err1)+thisActivity.examCode+
                thisActivity.getResources().getString(R.string.mde_err2);
        alertBuilder.setMessage(message);
        alertBuilder.setCancelable(true);
        WrongCodeClickListener listener = new WrongCodeClickListener(thisActivity);
        alertBuilder.setPositiveButton("OK", listener);
        alertBuilder.create();
        alertBuilder.show();

    }

    /**
     * Tách các khối câu trả lời và đọc đáp án
     */
    public void extractCells(Mat classifiedData, Mat[] classifiedDataCells) {
        // Splits the binary sheet into blocks of 10 questions and reads each block's answers into
        // answers. In mode 1, unread questions are listed in errorCodes; in mode 2, each answer is
        // checked against studentName. readAnswer must return one character per question, because
        // answers is indexed by question number.
        errorCodes ="";
        int interval = classifiedData.cols()/4;
        int overall_width = classifiedData.rows();
        RectI[] displayClassifiedContours = new RectI[12];
        // The block count is itemCount / 10 rounded up: 40 questions give 4 blocks and 45 give 5.
        // The 12 entries of displayClassifiedContours cover up to 120 questions.
        int cells_drawn = (itemCount % 10 != 0) ? (itemCount / 10) + 1 : itemCount / 10;
        answers = "";
        // Blocks 0–3 form the first band, which starts a quarter of the way down, below the code
        // boxes. Blocks 4–7 form the second band and 8–11 the third, which runs to the last row.
        // Column bounds come from StringUtils.columnPosition at the block's index within its band
        // and the next index.
        for (int j = 0; j < cells_drawn; j++) {
            /**
             * Tọa khung cho mỗi khối 10 câu
             */
            if(j<cells_num_row){
                PointD startPoint = new PointD(StringUtils.columnPosition(classifiedData, cells_num_row, j), classifiedData.rows() / 4);
                PointD endPoint = new PointD(StringUtils.columnPosition(classifiedData, cells_num_row, j + 1),
                        StringUtils.rowPosition(classifiedData, cells_num_column-1, cells_num_row));

                RectI rect = new RectI(startPoint,endPoint);
                displayClassifiedContours[j] = rect;
                int a = displayClassifiedContours[j].width;
                int b = displayClassifiedContours[j].height;
                int type =  MatType.COLOR;
                classifiedDataCells[j] = new Mat(a,b,type);
                classifiedDataCells[j] = classifiedData.submat(displayClassifiedContours[j]);
            } else if(j<cells_num_row*2){
                PointD startPoint = new PointD(StringUtils.columnPosition(classifiedData, cells_num_row, j-cells_num_row),
                        StringUtils.rowPosition(classifiedData, cells_num_column-1, cells_num_row));
                PointD pillCount = new PointD(StringUtils.columnPosition(classifiedData, cells_num_row, j-cells_num_row+1),
                        StringUtils.rowPosition(classifiedData, cells_num_column, cells_num_row));
                RectI rect = new RectI(startPoint,pillCount);
                displayClassifiedContours[j] = rect;
                int a = displayClassifiedContours[j].width;
                int b = displayClassifiedContours[j].height;
                int type =  MatType.COLOR;
                classifiedDataCells[j] = new Mat(a,b,type);
                classifiedDataCells[j] = classifiedData.submat(displayClassifiedContours[j]);
            } else {
                PointD startPoint = new PointD(StringUtils.columnPosition(classifiedData, cells_num_row, j-cells_num_row*2),
                        StringUtils.rowPosition(classifiedData, cells_num_column, cells_num_row));
                PointD pillCount = new PointD(StringUtils.columnPosition(classifiedData, cells_num_row, j-cells_num_row*2+1),
                        classifiedData.rows());
                RectI rect = new RectI(startPoint,pillCount);
                displayClassifiedContours[j] = rect;
                int a = displayClassifiedContours[j].width;
                int b = displayClassifiedContours[j].height;
                int type =  MatType.COLOR;
                classifiedDataCells[j] = new Mat(a,b,type);
                classifiedDataCells[j] = classifiedData.submat(displayClassifiedContours[j]);
            }

            double blockSizeD = 14;
            // The block's scale is 14 times its column count divided by 131.819, so a 250-column
            // block gives 3500 and about 26.55.
            int blockSize =(int) (blockSizeD*classifiedDataCells[j].cols());
            double pixelsPerMeasure = blockSize / 131.819;
            int a1 = displayClassifiedContours[j].width;
            int b1 = displayClassifiedContours[j].height;
            int type1 =  MatType.COLOR;
            classifiedDataCells[j] = new Mat(a1,b1,type1);
            classifiedDataCells[j] = classifiedData.submat(displayClassifiedContours[j]);
            double cellWidth = classifiedDataCells[j].cols();
            // The two margins from StringUtils.cellMargin are added to the block origin to form
            // the start point for readAnswer.
            double dstRectWidthThreshold = StringUtils.cellMargin(pixelsPerMeasure, 4.0, cellWidth, cellWidth, 2.0);
            double cellHeight = classifiedDataCells[j].rows();
            double dstRectHeightSpaces = StringUtils.cellMargin(pixelsPerMeasure, 10.0, cellHeight, cellHeight, 2.0);
            if (mode == 1) {
                for (int k = 0; k < 10; k++) {
                    // Only questions below itemCount are read, so the last block may be partial:
                    // with 45 questions, block 4 reads k = 0 to 4.
                    if (j * 10 + k < itemCount) {
                        answers += scanner.readAnswer(new PointD(displayClassifiedContours[j].y + dstRectHeightSpaces, displayClassifiedContours[j].x + dstRectWidthThreshold),
                                5, pixelsPerMeasure, classifiedData, k, this.colorFrame);
                    }
                }
                // Ghi lại các câu không đọc được đáp án
                for (int k = 0; k < 10; k++) {
                    int loi = j*10+k;
                    // Any character other than A–E at a question's index counts as unread, and
                    // that index is added to errorCodes through StringUtils.appendIndex.
                    if (loi < itemCount&&(answers.charAt(loi)!='A'&&answers.charAt(loi)!='B'&&
                            answers.charAt(loi)!='C'&&answers.charAt(loi)!='D'&&answers.charAt(loi)!='E')) {
                        errorCodes = StringUtils.appendIndex(new StringBuilder(), errorCodes, loi, 1, ", ");
                    }
                }
                // In mode 1, the read answers serve as the key passed on to ReviewMade.
                studentName = answers;
            }
            if (mode== 2){
                for (int k = 0; k<10; k++){
                    if(j*10 + k < itemCount ){
                        answers +=  scanner.readAnswer(new PointD(displayClassifiedContours[j].y + dstRectHeightSpaces, displayClassifiedContours[j].x + dstRectWidthThreshold),
                                5, pixelsPerMeasure, classifiedData, k, this.colorFrame);
                        // Here studentName is the matched key and must have at least itemCount
                        // characters. checkAnswer receives the key character and the read
                        // character at the same index.
                        scoreSum = scoreSum + scanner.checkAnswer(new PointD(displayClassifiedContours[j].y + dstRectHeightSpaces, displayClassifiedContours[j].x + dstRectWidthThreshold),
                                5, pixelsPerMeasure, k, this.colorFrame, studentName.charAt(j*10+k), answers.charAt(j*10+k));
                    }

                }
            }
        }


    }
}
