/*
 * Grades answer sheets live from the camera. Each preview frame is searched for one square mark in
 * each of four corner cells; once all four are found and the frame is bright enough, the sheet is
 * warped flat, resized, made gray and thresholded. From that binary image the code reads a
 * three-character exam code, a four-character student code and the answer grid. The Mode intent
 * extra picks the path: mode 1 reads a key and opens a review screen, while mode 2 grades against
 * the key stored for the exam code, draws the score, saves a record and shows the result. Fields
 * such as retryFlag, errorCount, name and warpedCopy carry state between readExamCode,
 * readDigitCells and onCameraFrame, so these must run in the order onCameraFrame calls them.
 */
package ml.vnedu.exscanner.SMajor.Cam;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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

import ml.vnedu.exscanner.R;
import ml.vnedu.exscanner.SMajor.LopActivity;
import ml.vnedu.exscanner.SMajor.ReviewMade;
import ml.vnedu.exscanner.SMajor.activity_loi_SBD;
import ml.vnedu.exscanner.SMajor.activity_loi_nhap_made;

import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import android.support.v7.app.AlertDialog;
import unnamed.AnswerSheetScanner;
import unnamed.BaseActivity;
import unnamed.CameraDialogCancelListener;
import unnamed.CameraView;
import unnamed.ColorScalar;
import unnamed.ContestItem;
import unnamed.FrameSource;
import unnamed.ImageStore;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.BaseLoaderCallback;
import unnamed.MatType;
import unnamed.MissingStudentDialog;
import unnamed.PointD;
import unnamed.PointMat;
import unnamed.QuizPrefs;
import unnamed.RectI;
import unnamed.ResultRecord;
import unnamed.RungSettings;
import unnamed.ScoreStore;
import unnamed.ShowResultRunnable2;
import unnamed.SoundSetting;
import unnamed.StringUtils;

/**
 * onResume loads OpenCV and enables cameraView. The view then calls onCameraViewStarted to size
 * the buffers and onCameraFrame once per frame. onPause and onDestroy disable it, which ends in
 * onCameraViewStopped.
 */
public class EFZ50 extends BaseActivity implements CameraView.CameraViewListener {
    /**
     * Latest RGBA camera frame. onCameraFrame replaces it on every call and returns it as the
     * displayed image, with the detected marks drawn in.
     */
    public Mat frame;
    public float aspectRatio;
    public View previewView;
    public CameraView cameraView;
    /**
     * Row offset of the board inside the frame. Despite the name, it is used as the first row of
     * the board submat, not as a column.
     */
    public int offsetX = 0;
    public int frameWidth;
    public int frameHeight;
    /**
     * Centres of the four detected marks after sortCorners; these are the source points of the
     * perspective warp.
     */
    public PointD[] cornerPoints;
    public int contourIndex = 0;
    /**
     * Holds at most one mark centre per corner cell for the current frame. It is cleared at the
     * end of every frame, so a count of four means all four cells matched in this frame.
     */
    public ArrayList<PointD> detectedCorners;
    /**
     * Warp target points. They are read back by index 0 to 3, so the list must be empty when
     * filling starts; the clear at the end of each frame ensures this.
     */
    public ArrayList<PointD> destCorners;
    /**
     * Static, so it is shared across instances and survives restarts. An accepted mark whose
     * smaller side is below it lowers it to half that side: for example, an 8 x 10 mark with the
     * value at 9 sets it to 4.
     */
    public static int minObjectSize = 9;
    public int margin;
    /**
     * Students of the chosen contest. It stays empty when the lookup in onCreate throws, and then
     * every exam-code match in mode 2 fails.
     */
    public List<ContestItem> students = new ArrayList<>();
    public AnswerSheetScanner scanner;
    /**
     * Number of questions. readDigitCells uses ten questions per column and only five column
     * slots, so values above 50 overflow its arrays.
     */
    public int digitCount;
    public Mat[] digitCopies;
    public int contestId;
    public float maxScore;
    public int heso;
    public MediaPlayer player;
    /**
     * Read answers, one character per question in question order. charAt(index) in readDigitCells
     * depends on this layout.
     */
    public String answerCodes;
    /**
     * One-based numbers of questions whose read character is not A to E, each followed by a comma
     * and a space, for example "3, 17, ".
     */
    public String answerErrors = "";
    public String examErrors = "";
    /**
     * Set to 1 by any failed read in mode 2 (student code, exam code or unknown exam code). It is
     * reset to 0 wherever the grading block is left early, so a new frame starts clean.
     */
    public int retryFlag = 0;
    /**
     * Volatile because it is set inside onCameraFrame and reset in onResume. It lets mode 1 open
     * only one review screen per resume.
     */
    private volatile boolean reviewOpened;

    /**
     * Static running total of drawAnswerMarks results across one sheet's questions. Scoring uses
     * it as the correct count, then resets it to 0; onCameraViewStarted also resets it.
     */
    public static int errorCount = 0;

    /**
     * Every exit reports RESULT_OK, including the back button and the early exit taken when the
     * Mode extra is missing.
     */
    @Override
    public void finish() {
        setResult(RESULT_OK);
        super.finish();
    }
    /**
     * Enables the camera view only once the native library is ready; any other status is passed to
     * the base callback for its default handling.
     */
    public BaseLoaderCallback loadCallback = new BaseLoaderCallback(this) {
        @Override
        public void onManagerConnected(int i) {
            // 0 means the native library is ready
            if (i == 0) {
                cameraView.enableView();
            } else {
                super.onManagerConnected(i);
            }
        }
    };

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Wires the layout to this listener and caps frames at 1920 x 1080. It also loads the quiz
     * settings, the score store and the students of the contest, and reads the scan mode.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.scan_layout);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        cameraView = findViewById(R.id.camera);
        cameraView.setVisibility(View.VISIBLE);
        cameraView.setCvCameraViewListener(this);
        cameraView.setMaxFrameSize(1920, 1080);
        tvScore = findViewById(R.id.tvDiem);
        tvCorrectCount = findViewById(R.id.tvCauDung);
        txtStudent = findViewById(R.id.txtHS);
        ProgressBar progressBar = findViewById(R.id.progressBar);
        previewImage = findViewById(R.id.previewImage);

        imageStore = new ImageStore();
        scanner = new AnswerSheetScanner();
        quizPrefs = new QuizPrefs(this);
        digitCount = quizPrefs.getSocau();
        contestId = quizPrefs.getId();
        maxScore = quizPrefs.getMaxScore();
        heso = quizPrefs.getHeso();

        try {
            // Reuses the database held by LopActivity when that exists; otherwise, or if reading
            // it throws, a new ScoreStore is created.
            scoreScan= LopActivity.childDatabase;
            if (scoreScan == null) scoreScan = new ScoreStore(EFZ50.this);
        }
        catch(Exception e){
            scoreScan=new ScoreStore(EFZ50.this);
        }
        SharedPreferences.Editor editor = getSharedPreferences("SETTING_TOCDO", MODE_PRIVATE).edit();
        name = new String();
        try {
            // If this throws, a toast is shown and students stays the empty list set at its
            // declaration.
            students = LopActivity.detailDatabase.getItemsByContest(contestId);
        } catch (Exception e) {
            Toast.makeText(EFZ50.this, R.string.Loi_chon_lop, Toast.LENGTH_LONG).show();

        }
        vibrationSetting = new RungSettings(EFZ50.this);
        soundSetting = new SoundSetting(this);
        player = MediaPlayer.create(this, R.raw.v2);
        Intent intent = getIntent();
        // Defaults to 2, but the extra is read with default 1. Without the extra the activity
        // finishes right away, after a toast.
        mode = 2;
        if (intent.hasExtra("Mode")) {
            mode = intent.getIntExtra("Mode", 1);
        } else {
            Toast.makeText(this, "Lỗi Chế Độ Camera", Toast.LENGTH_SHORT).show();
            onBackPressed();
        }
        // Mode 1 hides the view with id vl.
        if (mode == 1) {
            LinearLayout linearLayout = findViewById(R.id.vl);
            linearLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cameraView != null) {
            cameraView.disableView();
        }
        if (player != null) {
            player.release();
        }
    }

    /**
     * Disabling the view here stops frame delivery while the activity is in the background;
     * onResume enables it again through loadCallback.
     */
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
        // Allows mode 1 to open a new review screen after returning from the previous one.
        reviewOpened = false;
        // When the library loads from the app package, the callback is invoked directly with the
        // success code. Otherwise the async loader reports back through loadCallback later.
        if (OpenCVLoader.initDebug()) {
            Log.i("MainActivity", "Load");
            loadCallback.onManagerConnected(0);
        } else {
            Log.i("MainActivity", "not load");
            OpenCVLoader.initAsync("3.4.9", this, loadCallback);
        }
    }

    public int mode;
    public double score;
    public TextView tvScore;
    public TextView tvCorrectCount;
    public TextView txtStudent;
    public ImageView previewImage;
    public Mat blurred;
    public Mat binary;
    public PointD[] srcCorners;
    public Mat warpedCopy;
    public RungSettings vibrationSetting;
    public SoundSetting soundSetting;
    public int resultId = -1;
    public ImageStore imageStore;
    public ScoreStore scoreScan;
    public QuizPrefs quizPrefs;
    public String ma_hs;
    public String ma_de;
    public String name;

    /**
     * Releases the buffers made in onCameraViewStarted and by frame processing. binary, frame,
     * warpedCopy, gray and blurred are released without null checks, so this relies on
     * onCameraViewStarted having run first.
     */
    @Override
    public void onCameraViewStopped() {
        binary.release();
        frame.release();
        if (board != null) board.release();
        if (mask != null) mask.release();
        warpedCopy.release();
        gray.release();
        blurred.release();
    }

    /**
     * Four square search cells in board coordinates, in the order top-left, top-right,
     * bottom-left, bottom-right. Each side equals margin.
     */
    public RectI[] cellRects;
    public int boardWidth;
    public Mat board;
    public Mat[] cellMats;
    public Mat mask;
    public Mat gray;

    /**
     * Sizes the board area, the four corner search cells and the working Mats from the camera
     * frame size. It also resets errorCount for a new session.
     */
    @Override
    public void onCameraViewStarted(int width, int height) {
        // The static value is set before the preview view is built, because the constructor runs
        // after it.
        RectPreview.aspectRatio = (float) width / height;
        previewView = new RectPreview(getApplicationContext(), null);
        previewView.findViewById(R.id.last);
        previewView.setVisibility(View.VISIBLE);
        frameWidth = width;
        // frameHeight is width times height over width, so it is the frame height apart from float
        // rounding, and offsetX comes out as 0 on such frames.
        aspectRatio = (float) height / width;
        frameHeight = (int) (width * aspectRatio);
        offsetX = (height - frameHeight) / 2;
        margin = frameHeight / 4;
        // For a 1920 x 1080 frame: frameHeight 1080, offsetX 0, margin 270, boardWidth 1215. The
        // corner cells are 270-pixel squares at x 0 and 1215, y 0 and 810. On a frame narrower
        // than boardWidth + margin (e.g. 4:3) the right cells end at the frame edge.
        boardWidth = (frameHeight * 9) / 8;
        cellRects = new RectI[4];
        cellRects[0] = new RectI(0, 0, margin, margin);
        cellRects[1] = new RectI(Math.min(boardWidth, frameWidth - margin), 0, margin, margin);
        cellRects[2] = new RectI(0, frameHeight - margin, margin, margin);
        cellRects[3] = new RectI(Math.min(boardWidth, frameWidth - margin), frameHeight - margin, margin, margin);
        // The gray, binary and blurred buffers start at boardWidth x (height - margin). Later
        // OpenCV calls that write them reallocate them to the resized sheet size.
        frame = new Mat(height, width, MatType.COLOR);
        warpedCopy = new Mat(height - margin, boardWidth, MatType.COLOR);
        gray = new Mat(height - margin, boardWidth, MatType.GRAY);
        binary = new Mat(height - margin, boardWidth, MatType.GRAY);
        blurred = new Mat(height - margin, boardWidth, MatType.GRAY);
        detectedCorners = new ArrayList<>();
        destCorners = new ArrayList<>();
        errorCount = 0;

    }

    /**
     * For each frame, thresholds the four corner cells and looks for one square, well-filled
     * contour in each. When four are found, it checks brightness, warps the sheet and runs the
     * mode's reading and grading. It returns the frame with green boxes drawn on the found marks.
     */
    @Override
    public Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame) {
        frame = inputFrame.rgba();
        if (mask == null) mask = new Mat();
        // A submat shares pixels with frame, so drawing on board shows up in the returned frame.
        board = frame.submat(offsetX, frameHeight + offsetX, 0, frameWidth);
        margin = frameHeight / 4;
        boardWidth = (frameHeight * 9) / 8;
        // Integer division happens before the conversion to float. A 1920-wide frame gives 1.0,
        // and any width under 1280 gives 0.0, which makes the threshold constant 5 * scale zero.
        float scale = frameWidth / 1280;
        cellMats = new Mat[4];

        for (int i = 0; i < 4; i++) {
            cellMats[i] = board.submat(cellRects[i]);
            // Converting a four-channel submat into one channel in place reallocates cellMats[i].
            // The gray, blurred and thresholded cell therefore no longer views board, and the
            // displayed frame is left unchanged.
            Imgproc.cvtColor(cellMats[i], cellMats[i], 6);
            Imgproc.GaussianBlur(cellMats[i], cellMats[i], new Size(3.0, 3.0), 2.0);
            // Mean adaptive threshold, binary output, 31-pixel block, constant 5 * scale. Ink
            // falls to 0 and paper to 255.
            Imgproc.adaptiveThreshold(cellMats[i], cellMats[i], 255.0D, 0, 0, 31, 5 * scale);
        }

        // Per-cell flags, so only the first accepted contour in each corner counts toward
        // contourIndex.
        int[] hasContour = new int[4];
        contourIndex = 0;

        for (int quad = 0; quad < 4; quad ++){
            ArrayList<MatOfPoint> contours = new ArrayList<>();
            // Retrieves the full contour hierarchy with simple chain approximation. The hierarchy
            // output goes into mask, which is reused across frames.
            Imgproc.findContours(cellMats[quad], contours, mask, 3, 2, new PointD(0.0, 0.0));
            StringUtils.logListSize(contours, new StringBuilder(), " numberObject", "contours");
            int i = 0;
            // Ends because each pass removes the contour at index 0, leaves the loop with break,
            // or sets i past the end.
            while (i < contours.size()) {
                RectI rect = new RectI(Imgproc.boundingRect(contours.get(i)));
                int area = (int) Imgproc.contourArea(contours.get(i));
                // Squareness test: a 40 x 44 box gives 0.909 and passes the 0.85 to 1.15 window; a
                // 40 x 50 box gives 0.8 and fails.
                float aspectRatio = rect.width / (float) rect.height;
                // Dark pixels inside the bounding box of the contour
                double darkPixels = area - Core.countNonZero(cellMats[quad].submat(rect));
                // countNonZero counts the white pixels inside the box, so subtracting them from
                // the contour area leaves a count of dark pixels; a heavily inked square mark
                // scores high.
                double areaD = area;
                if (StringUtils.fillRatio(darkPixels, areaD, darkPixels, areaD, darkPixels, areaD) > imageStore.fillThreshold(scale)
                        && aspectRatio > 0.85F && aspectRatio < 1.15F) {
                    // Moves the box from cell coordinates to board coordinates by adding the
                    // cell's origin, so the drawn rectangle and the stored centre line up on the
                    // board.
                    RectI offsetRect = new RectI(cellRects[quad].x + rect.x, cellRects[quad].y + rect.y, rect.width, rect.height);
                    if (hasContour[quad] == 0) {
                        contourIndex++;
                        double[] color = greenColor.values;
                        Imgproc.rectangle(board, new Point(offsetRect.x, offsetRect.y), new Point(offsetRect.x + offsetRect.width,
                                offsetRect.y + offsetRect.height), greenColor, 2);
                        detectedCorners.add(imageStore.centerOf(offsetRect));
                        if( Math.min(offsetRect.width, offsetRect.height) < minObjectSize ) {
                            minObjectSize = Math.min(offsetRect.width, offsetRect.height)/2;
                        }
                        hasContour[quad] = 1;
                    }
                }
                StringUtils.logCount(new StringBuilder("count: "), contourIndex, "count");
                // Checked for every contour, including rejected ones. After the fourth mark is
                // accepted, the brightness test and grading run on the first pass where this is
                // reached.
                if (contourIndex == 4) {
                    Mat converted = new Mat();
                    // A full-frame copy is converted, and its pixels are copied into an ARGB
                    // bitmap for the brightness test below.
                    Mat kernel1 = StringUtils.convertColorToNewMat(frame, converted, 6);
                    converted.convertTo(kernel1, MatType.GRAY);
                    Mat kernel22 = StringUtils.transformToNewMat(converted, kernel1, 0);
                    kernel1.convertTo(kernel22, MatType.GRAY);
                    Bitmap bitmaps = Bitmap.createBitmap(kernel22.cols(), kernel22.rows(), Bitmap.Config.ARGB_8888);
                    Utils.matToBitmap(kernel22, bitmaps);
                    int bmw = bitmaps.getWidth();
                    int bmh = bitmaps.getHeight();
                    int size = bmw * bmh;
                    int allpixels[] = new int[size];
                    bitmaps.getPixels(allpixels, 0, bitmaps.getWidth(), 0, 0, bitmaps.getWidth(), bitmaps.getHeight());

                    // The comparison is on signed ints. With alpha set, every ARGB value is
                    // negative and grows with its colour bits, so the loop leaves the largest,
                    // brightest pixel value in smallest.
                    int smallest = 0xFF000000;
                    for (int j = 0; j < size; j++) {
                        if (allpixels[j] > smallest)
                            smallest = allpixels[j];
                    }
                    converted.release();
                    kernel1.release();
                    kernel22.release();

                    // Only a frame whose brightest pixel is light enough gets graded
                    if (smallest > -6118750) {
                        int warpedWidth = boardWidth;
                        // Stays true unless a sheet is fully graded. A true value clears the
                        // contours and ends this cell's loop, so nothing is graded twice in one
                        // frame.
                        boolean stop = true;

                        // Any break grading below jumps past the rest of this block with stop
                        // still true.
                        grading:
                        if (detectedCorners.size()==4) {
                            // Orders the centres so they match the target order below: top-left,
                            // top-right, bottom-left, bottom-right.
                            detectedCorners = imageStore.sortCorners(detectedCorners, frameWidth, frameHeight);

                            cornerPoints = new PointD[]{ detectedCorners.get(0), detectedCorners.get(1), detectedCorners.get(2), detectedCorners.get(3) };

                            PointMat sourcePoints = new PointMat(cornerPoints);
                            // Targets span the full board rectangle. For a 1080-high frame these
                            // are (0,0), (1214,0), (0,809) and (1214,809).
                            StringUtils.addPoint(0.0, 0.0, destCorners);
                            destCorners.add(new PointD(warpedWidth - 1, 0.0d));
                            destCorners.add(new PointD(0.0d, (frameHeight - 1) - margin));
                            destCorners.add(new PointD(warpedWidth - 1, (frameHeight - 1) - margin));
                            srcCorners = new PointD[]{ destCorners.get(0), destCorners.get(1), destCorners.get(2), destCorners.get(3) };

                            PointMat destinationPoints = new PointMat(srcCorners);
                            double warpedHeightd = frameHeight - margin;
                            Mat transformMatrix = Imgproc.getPerspectiveTransform(sourcePoints, destinationPoints);
                            Mat warped = new Mat(frameHeight - margin, boardWidth, MatType.COLOR);
                            Imgproc.warpPerspective(board, warped, transformMatrix, new Size(warpedWidth, warpedHeightd));

                            // Every later region is cut as a fraction of rows and columns, so a
                            // fixed output size keeps the bubble grid at the same scale whatever
                            // the camera resolution.
                            Imgproc.resize(warped, warped, new Size(1054.552, 705.89));

                            // Stretches the pixel range to 0 through 255 so the threshold that
                            // follows works on a full range.
                            Core.normalize(warped, warped, 0.0, 255.0, Core.NORM_MINMAX);

                            Imgproc.cvtColor(warped, gray, Imgproc.COLOR_BGR2GRAY);
                            // A colour copy that later steps draw marks, scores and labels onto,
                            // and that is saved as the sheet image.
                            warpedCopy = warped.clone();

                            Imgproc.GaussianBlur(gray, blurred, new Size(9.0, 9.0), 10.0);
                            // The threshold block size and constant come from imageStore as
                            // functions of the same integer scale.
                            int canny1 = imageStore.blockSize(scale);
                            double canny2 = imageStore.thresholdConstant(scale);

                            Imgproc.adaptiveThreshold(blurred, binary, 255.0, 0, 0, canny1, canny2);

                            // Five slots, one per answer column of ten questions.
                            digitCopies = new Mat[5];
                            // Mode 1 reads the exam code and the answer grid as a key.
                            // readExamCode sets retryFlag only in mode 2, so here it only adds to
                            // examErrors.
                            if (mode == 1) {
                                examErrors = "";
                                ma_de = readExamCode(binary);

                                Log.e("Loi_MaDe", ma_de);
                                if (retryFlag == 1) {
                                    retryFlag = 0;
                                    break grading;
                                }
                                StringUtils.saveToFolder(new StringBuilder("MaDe"), ma_de, imageStore, "cloneOG", warped);
                                readDigitCells(binary, digitCopies);
                            }
                            // Mode 2 reads the student code, then the exam code, then looks up the
                            // stored key. Each failure sets retryFlag, and the block is left
                            // before grading.
                            if (mode == 2) {
                                final Mat currentBoard = binary;
                                char[] id = new char[4];
                                for (byte d = 0; d < 4; d++) {
                                    id[d] = '-';
                                }
                                // Integer division. If binary is 1054 x 705, this gives 352 rows
                                // and 210 columns, so the student-code area is x 840 to 1050 and y
                                // 0 to 352, the top of the rightmost fifth.
                                double verticalSpacing = currentBoard.rows()/2;
                                double horizontalSpacing = currentBoard.cols()/5;
                                PointD pointF = new PointD(horizontalSpacing * 4.0, 0.0);
                                PointD pointF1 = new PointD(horizontalSpacing * 5.0, verticalSpacing);
                                RectI studentCodeArea = new RectI(pointF, pointF1);
                                Mat studentCodeArea1 = binary.submat(studentCodeArea);
                                // Row spacing scales with the area width. A 210-wide area gives
                                // 210 * 14 / 105.4552, about 27.9 pixels.
                                double rowHeight = studentCodeArea1.cols() * 14 / 105.45519999999999;
                                double areaWidth = studentCodeArea1.cols();
                                double startY = StringUtils.gridStart(rowHeight, 4.0, areaWidth, areaWidth, areaWidth, areaWidth, 2.0);
                                double areaHeight = studentCodeArea1.rows();
                                double startX = StringUtils.gridStart(rowHeight, 10.0, areaHeight, areaHeight, areaHeight, areaHeight, 2.0);
                                // markCells is given the same id array for each of the ten row
                                // indexes, with four positions per row.
                                for (byte b = 0; b < 10; b++) {
                                    double top = studentCodeArea.y;
                                    double pointY = StringUtils.addOffset(top, top, top, top, startX);
                                    double left = studentCodeArea.x;
                                    double pointX = StringUtils.addOffset(left, left, left, left, startY);
                                    scanner.markCells(new PointD(pointY, pointX), 4, rowHeight, currentBoard, id, b, warpedCopy);
                                }
                                String studentCode;
                                // If imageStore.isComplete rejects the four characters, the
                                // student-code error screen is opened and this frame is abandoned.
                                if (!imageStore.isComplete(id, (byte) 4)) {
                                    retryFlag = 1;
                                    startActivity(new Intent(this, activity_loi_SBD.class));
                                    studentCode = "";
                                } else {
                                    studentCode = "" + id[0] + id[1] + id[2] + id[3];
                                }
                                ma_hs = studentCode;
                                if (retryFlag == 1) {
                                    retryFlag = 0;
                                    break grading;
                                }
                                ma_de = readExamCode(binary);
                                if (retryFlag == 1) {
                                    retryFlag = 0;
                                    break grading;
                                }
                                // Saves the sheet under the student's folder, and also under a
                                // fixed name, before the exam code is matched.
                                imageStore.saveImage("HS" + ma_hs, "cloneOG", warpedCopy);
                                imageStore.saveImage("HSloi", "cloneOG", warpedCopy);
                                // Integer halves and fifths of the colour sheet bound the crop
                                // saved as the name image. Its file later becomes the path stored
                                // with the result.
                                double marginX = warpedCopy.rows()/2;
                                double marginY = warpedCopy.cols()/5;
                                PointD pointx = new PointD(marginY/2.3, marginX/40.0);
                                PointD pointx1 = new PointD(2.0*marginY, marginY/3.0);
                                RectI ACuser = new RectI(pointx, pointx1);
                                Mat ACuser1 = warpedCopy.submat(ACuser);
                                StringUtils.saveAsFile(new StringBuilder("Name HS"), ma_hs, imageStore, "HS" + ma_hs, ACuser1);
                                boolean contains = false;
                                // There is no break, so when several students share the exam code,
                                // the last one's answer key ends up in name.
                                for (int k = 0; k < students.size(); k++) {
                                    if (students.get(k).examCode.equals(ma_de)) {
                                        name = students.get(k).answerKey;
                                        contains = true;
                                    }
                                }

                                // An unknown exam code posts MissingStudentDialog to the UI
                                // thread. No answers are read, and grading is skipped for this
                                // frame.
                                if (!contains) {
                                    retryFlag = 1;
                                    runOnUiThread(new MissingStudentDialog(this));
                                } else {
                                    // name must hold at least digitCount characters, because
                                    // readDigitCells reads name.charAt(index) for each question.
                                    readDigitCells(binary, digitCopies);
                                }
                            }
                            boolean didError = retryFlag == 1;
                            if (!didError) {
                                if (mode == 2) {
                                    // Float division: 10 points over 40 questions gives 0.25 per
                                    // question. A digitCount of 0 gives an infinite value rather
                                    // than an exception.
                                    double pointPerQuestion = maxScore / digitCount;
                                    // errorCount, the sum readDigitCells built from
                                    // drawAnswerMarks, is used here as the number of correct
                                    // answers.
                                    double correct = errorCount;
                                    double rawScore = StringUtils.weightedPercent(correct, pointPerQuestion, correct, pointPerQuestion,
                                            correct, pointPerQuestion, 100.0);
                                    double roundedScore = StringUtils.toScore(rawScore, rawScore, rawScore, 100.0);
                                    score = roundedScore;
                                    StringUtils.logMessage(StringUtils.joinValues(pointPerQuestion, " :  ", roundedScore), "", "CauDung");
                                    String grading = "";
                                    String result1;
                                    double centerY = StringUtils.textRow(warpedCopy, 13, 30);
                                    double max = maxScore;
                                    double shownScore = StringUtils.roundedScore(max, max, max, roundedScore, max, 10.0);
                                    double[] red = redColor.values;
                                    // A score with a tenths digit is printed as a decimal,
                                    // otherwise as a whole number: 7.5 prints as "7.5" and 8.0 as
                                    // "8". When shownScore equals max, maxScore is printed
                                    // instead.
                                    if (shownScore != max) {
                                        if (roundedScore*10.0%10.0!=0.0){
                                            result1 = roundedScore + "";
                                            Imgproc.putText(warpedCopy, result1, new Point(warpedCopy.cols()/34, centerY),
                                                    Imgproc.FONT_HERSHEY_SIMPLEX, 2.3, redColor, 5);
                                        }
                                        else{
                                            result1 = (int) roundedScore + "";
                                            Imgproc.putText(warpedCopy, result1, new Point(warpedCopy.cols()/34, centerY),
                                                    Imgproc.FONT_HERSHEY_SIMPLEX, 2.3, redColor, 5);
                                        }
                                    }
                                    else if (roundedScore*10.0%10.0!=0.0){
                                        result1 = maxScore + "";
                                        Imgproc.putText(warpedCopy, result1, new Point(warpedCopy.cols()/34, centerY),
                                                Imgproc.FONT_HERSHEY_SIMPLEX, 2.3, redColor, 5);
                                    }
                                    else{
                                        result1 = (int)maxScore + "";
                                        Imgproc.putText(warpedCopy, result1, new Point(warpedCopy.cols()/34, centerY),
                                                Imgproc.FONT_HERSHEY_SIMPLEX, 2.3, redColor, 5);
                                    }

                                    // Exactly one label is drawn, picked by comparing shownScore
                                    // with scaleBy bounds of max at 0.8, 0.65, 0.5 and 0.3.
                                    if (shownScore == maxScore) {
                                        grading = getResources().getString(R.string.EXCELLENT);
                                        Imgproc.putText(warpedCopy, grading, new Point(warpedCopy.cols()/5, centerY),
                                                Imgproc.FONT_HERSHEY_SCRIPT_COMPLEX, 2.5, redColor, 4);
                                    }
                                    if (shownScore >= StringUtils.scaleBy(max, max, max, max, 0.8) && shownScore < max) {
                                        grading = getResources().getString(R.string.GOOD);
                                        Imgproc.putText(warpedCopy, grading, new Point(warpedCopy.cols()/5, centerY),
                                                Imgproc.FONT_HERSHEY_SCRIPT_COMPLEX, 2.5, redColor, 4);
                                    }
                                    if (shownScore < StringUtils.scaleBy(max, max, max, 0.8, max)
                                            && shownScore >= StringUtils.scaleBy(max, max, max, max, 0.65)) {
                                        grading = getResources().getString(R.string.RATHER);
                                        Imgproc.putText(warpedCopy, grading, new Point(warpedCopy.cols()/5, centerY),
                                                Imgproc.FONT_HERSHEY_SCRIPT_COMPLEX, 2.5, redColor, 4);
                                    }
                                    if (shownScore < StringUtils.scaleBy(max, max, max, 0.65, max)
                                            && shownScore >= StringUtils.scaleBy(max, max, max, max, 0.5)) {
                                        grading = getResources().getString(R.string.RATHERBAD);
                                        Imgproc.putText(warpedCopy, grading, new Point(warpedCopy.cols()/5, centerY),
                                                Imgproc.FONT_HERSHEY_SCRIPT_COMPLEX, 2.5, redColor, 4);
                                    }
                                    if (shownScore < StringUtils.scaleBy(max, max, max, 0.5, max)
                                            && shownScore >= StringUtils.scaleBy(max, max, max, max, 0.3)) {
                                        grading = getResources().getString(R.string.BAD);
                                        Imgproc.putText(warpedCopy, grading, new Point(warpedCopy.cols()/5, centerY),
                                                Imgproc.FONT_HERSHEY_SCRIPT_COMPLEX, 2.5, redColor, 4);
                                    }
                                    if (shownScore < StringUtils.scaleBy(max, max, max, max, 0.3)) {
                                        grading = getResources().getString(R.string.NEEDSPRACTICE);
                                        Imgproc.putText(warpedCopy, grading, new Point(warpedCopy.cols()/5, centerY),
                                                Imgproc.FONT_HERSHEY_SCRIPT_COMPLEX, 2.5, redColor, 4);
                                    }
                                    // Resets the tally so the next sheet starts from zero.
                                    errorCount = 0;

                                    // Image paths of the name crop and the graded sheet
                                    StringBuilder pathBuilder = new StringBuilder();
                                    StringUtils.appendPath(pathBuilder, "/.hinhcuatao/contest");
                                    // For contest 7 and student code 0123 this ends in
                                    // contest7/HS0123/Name HS0123.jpeg, the name crop saved above.
                                    final String path = pathBuilder.append(contestId).append("/HS").append(ma_hs)
                                            .append("/Name HS").append(ma_hs).append(".jpeg").toString();

                                    StringBuilder pathsBuilder = new StringBuilder();
                                    StringUtils.appendPath(pathsBuilder, "/.hinhcuatao/contest");
                                    // Names the graded sheet image. That file is written by the
                                    // saveImage call after this block, after the record is stored
                                    // and the result runnable is posted.
                                    final String paths = pathsBuilder.append(contestId).append("/HS").append(ma_hs)
                                            .append("/clone--.jpeg").toString();

                                    String resultLearn = ma_hs;
                                    boolean insertB = true;
                                    // A record already holding this student code in the contest is
                                    // replaced in place. Otherwise a new one is inserted with the
                                    // next id after the current maximum.
                                    ArrayList<ResultRecord> listStudent = scoreScan.getRecordsByBkt(contestId);
                                    for (int k = 0; k < listStudent.size(); k++) {
                                        if (listStudent.get(k).studentCode.equals(resultLearn)) {
                                            resultId = listStudent.get(k).id;
                                            insertB = false;
                                            break;
                                        }
                                    }
                                    if (insertB) {
                                        listStudent.clear();
                                        scoreScan.insertRecord(scoreScan.getMaxId()+ 1, ""+score, ma_hs,
                                                ""+ma_de, answerCodes, paths, path, contestId, quizPrefs.getCid(), heso);
                                    } else {
                                        scoreScan.replaceRecord(resultId, ""+score, ma_hs,
                                                ""+ma_de, answerCodes, paths, path, contestId, quizPrefs.getCid(), heso);
                                    }

                                    // Half-second vibration and a sound, each only when enabled in
                                    // its own setting.
                                    if (vibrationSetting.isRungEnabled()) {
                                        ((Vibrator) getApplicationContext()
                                                .getSystemService("vibrator"))
                                                .vibrate(500L);
                                    }
                                    if (soundSetting.isSoundEnabled())
                                        player.start();

                                    // The result view is built on the UI thread from the
                                    // name-image path.
                                    runOnUiThread(new ShowResultRunnable2(this, path));
                                }
                                // reviewOpened keeps frames that keep matching from opening more
                                // review screens before onResume resets it.
                                if (mode == 1 && !reviewOpened) {
                                    reviewOpened = true;

                                    Intent intent1 = new Intent(EFZ50.this, ReviewMade.class);
                                    StringBuilder builder = StringUtils.putExtraWithBuilder(intent1, "made", ma_de);
                                    StringUtils.appendPath(builder, "/.hinhcuatao/contest");
                                    StringUtils.putPathExtra(builder.append(contestId).append("/MaDe").append(ma_de).append("/"),
                                            ma_de, "--.jpeg", intent1, "path");
                                    intent1.putExtra("key", name);
                                    // Both errors go under the same "loi" key, so when both are
                                    // present examErrors is joined after answerErrors.
                                    if (answerErrors.length() != 0) {
                                        intent1.putExtra("loi", answerErrors);
                                    }
                                    if (examErrors.length() != 0) {
                                        intent1.putExtra("loi", answerErrors + examErrors);
                                    }
                                    imageStore.saveImage("MaDe"+ma_de, ma_de +"--", warpedCopy);
                                    startActivity(intent1);
                                }
                                // Marks a finished grading, so the contour loop ends through i
                                // below instead of through the stop branch.
                                stop = false;
                            } else {
                                // Clears the flag set by a missing exam code, so the next frame is
                                // tried fresh.
                                retryFlag = 0;
                            }
                        }

                        if (stop) {
                            contours.clear();
                            break;
                        }

                        if (mode == 2){
                            imageStore.saveImage("HS"+ma_hs, "clone--", warpedCopy);
                        }
                        // Setting i to the list size ends the loop for this cell.
                        i = contours.size();
                    } else {
                        // Frame too dark: the contour is dropped. contourIndex stays 4, so the
                        // next remaining contour repeats the brightness test.
                        contours.remove(i);
                    }

                } else {
                    // Rejected contours are removed instead of stepped past, which keeps i at 0
                    // until the list empties.
                    contours.remove(i);
                }
            }
            contours.clear();
        }

        // Resets all per-frame state so the next frame starts with no marks, no targets and all
        // cell flags cleared.
        detectedCorners.clear();
        destCorners.clear();
        for (int index = 0; index < 4; index ++){
            hasContour[index] = 0;
            cellMats[index].release();
        }

       return frame;
    }

    /**
     * Cuts the lower half of the sheet into fifths and reads ten questions per column, for as many
     * columns as digitCount needs. Mode 1 collects answers and flags any that are not A to E. Mode
     * 2 also marks each answer against name and adds each result to errorCount.
     */
    public void readDigitCells(Mat warpedBinary, Mat[] digitCopies) {
        this.answerErrors = "";
        double width = warpedBinary.cols();
        double quarterHeight = warpedBinary.rows()/2;
        RectI[] digitColumns = new RectI[5];
        // Rounds up to whole columns: 25 questions give 3 columns, and 30 give 3 as well.
        int digitLimit = digitCount % 10 == 0 ? digitCount / 10 : (digitCount / 10) + 1;
        this.answerCodes = "";
        for (int col = 0; col < digitLimit; col ++) {
            double column = col;
            // Column width and start position come from the full sheet width, so the columns tile
            // the lower half from left to right.
            double columnWidth = StringUtils.columnSize(width, width, 5.0, column);
            PointD topLeft= new PointD(column * columnWidth, quarterHeight);
            double nextColumn = col + 1;
            double columnEnd = warpedBinary.rows();
            PointD bottomRight = new PointD(nextColumn * columnWidth, columnEnd);
            digitColumns[col] = new RectI(topLeft, bottomRight);
            digitCopies[col] = new Mat(digitColumns[col].width, digitColumns[col].height, MatType.COLOR);
            digitCopies[col] = warpedBinary.submat(digitColumns[col]);
            // Bubble spacing scales with the column width, just as it does for the code areas.
            double scaleX = (digitCopies[col].cols() * 14) / 105.45519999999999;
            double copyWidth = digitCopies[col].cols();
            double gapBetweenOptions = StringUtils.cellStart(scaleX, 4.0, copyWidth, copyWidth, 2.0);
            double copyHeight = digitCopies[col].rows();
            double leftMargin = StringUtils.cellStart(scaleX, 10.0, copyHeight, copyHeight, 2.0);
            if (mode == 1) {
                for (int i = 0; i < 10; i++) {
                    if (col * 10 + i < digitCount) {
                        double top = digitColumns[col].y;
                        double left = digitColumns[col].x;
                        PointD pointF = new PointD(top + leftMargin, left + gapBetweenOptions);
                        // One readAnswers call per question. Each call must add exactly one
                        // character, or charAt(index) below reads the wrong question.
                        answerCodes = answerCodes + scanner.readAnswers(pointF, 4, scaleX, warpedBinary, i, warpedCopy);
                    }
                }

                // For example, if question 3 reads as anything other than A to E, "3, " is
                // appended to answerErrors.
                for (int h = 0; h < 10; h++) {
                    int index = col * 10 + h;
                    if (index < digitCount && answerCodes.charAt(index) != 'A' && answerCodes.charAt(index) != 'B'
                            && answerCodes.charAt(index) != 'C' && answerCodes.charAt(index) != 'D' && answerCodes.charAt(index) != 'E') {
                        answerErrors = answerErrors + (index + 1) + ", ";
                    }
                }
                // In mode 1 the read answers become the key passed to the review screen.
                name = answerCodes;
            }
            if (mode == 2) {
                for (int i2 = 0; i2 < 10; i2++) {
                    int index = col * 10 + i2;
                    if (index < digitCount) {
                        double top = digitColumns[col].y;
                        double left = digitColumns[col].x;
                        PointD pointF = new PointD(top + leftMargin, left + gapBetweenOptions);
                        answerCodes = answerCodes + scanner.readAnswers(pointF, 4, scaleX, warpedBinary, i2, warpedCopy);
                        int ErrorC = errorCount;
                        double topA = digitColumns[col].y;
                        double leftA = digitColumns[col].x;
                        PointD pointFa = new PointD(topA + leftMargin, leftA + gapBetweenOptions);
                        // The stored key character and the read character for the same question go
                        // to drawAnswerMarks, which draws on warpedCopy; its result is added to
                        // the running errorCount.
                        errorCount = ErrorC + scanner.drawAnswerMarks(pointFa, 4, scaleX, i2, warpedCopy,
                                name.charAt(index), answerCodes.charAt(index));
                    }
                }
            }
        }
    }


    public ColorScalar greenColor = new ColorScalar(0.0, 255.0, 0.0, 1.0);
    public ColorScalar redColor = new ColorScalar(255.0, 26.0, 26.0, 1.0);

    /**
     * Reads three characters from the top of the fourth fifth of the sheet. An incomplete read in
     * mode 2 opens an error screen, sets retryFlag and returns an empty string. In mode 1 it adds
     * a label to examErrors and returns the partial code.
     */
    public String readExamCode(Mat warpedBinary) {
        // 45 is the char code of '-', so every position starts as a dash before any cell is read.
        char[] answerKey = {45, 45, 45};
        for (byte g = 0; g < 3; g++) {
            answerKey[g] = '-';
        }

        // Integer division: a 1054 x 705 sheet gives the area x 630 to 840 and y 0 to 352.
        double verticalSpacing = warpedBinary.rows() / 2;
        double horizontalSpacing = warpedBinary.cols() / 5;
        double cornerOffset = horizontalSpacing * 3;

        PointD pointF = new PointD(cornerOffset, 0);
        PointD pointF1 = new PointD(horizontalSpacing * 4, verticalSpacing);
        RectI AC = new RectI(pointF, pointF1);
        // The area is cut from the binary field while the cells are read from warpedBinary; both
        // callers pass binary, so the two are the same.
        Mat ACBoard = binary.submat(AC);

        double rowHeight = ACBoard.cols() * 14/105.45519999999999;
        double boardCols = ACBoard.cols();
        double startY = StringUtils.cellStart(rowHeight, 4.0, boardCols, boardCols, 2.0);
        double boardRows = ACBoard.rows();
        double startX = StringUtils.cellStart(rowHeight, 10.0, boardRows, boardRows, 2.0);

        for (byte i = 0; i < 10; i++) {
            double top = AC.y;
            double left = AC.x;
            // The extra rowHeight on the second coordinate shifts the grid by one row spacing
            // compared with the student-code grid.
            scanner.markCells(new PointD(top + startX, left + startY + rowHeight), 3, rowHeight, warpedBinary, answerKey, i, warpedCopy);
        }

        boolean didError = !imageStore.isComplete(answerKey, (byte)3);
        if (didError) {
            if (mode == 2) {
                retryFlag = 1;
                startActivity(new Intent(EFZ50.this, activity_loi_nhap_made.class));
                return "";
            } else {
                examErrors += "Mã Đề";
            }
        }
        return "" + answerKey[0] + answerKey[1] + answerKey[2];
    }

    /**
     * Builds and shows a cancelable alert naming the activity's current ma_de; its OK button runs
     * CameraDialogCancelListener for the activity.
     */
    public static void showMissingExamCodeDialog(EFZ50 activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getResources().getString(R.string.khong_de));
        builder.setIcon(R.drawable.alert);
        String g = activity.getResources().getString(R.string.Ma_De_Ban_Ghi) + activity.ma_de
                + activity.getResources().getString(R.string.Khong_ton_tai_trong_mon);
        builder.setMessage(g);
        builder.setCancelable(true);
        builder.setPositiveButton("OK", new CameraDialogCancelListener(activity));
        builder.create();
        builder.show();
    }

}
