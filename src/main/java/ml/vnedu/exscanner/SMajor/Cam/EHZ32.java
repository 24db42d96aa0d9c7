/*
 * Runs a live camera preview that looks for four corner marks on an answer sheet in every frame,
 * warps the sheet between them into a flat image, and then reads it. The "Mode" intent extra picks
 * the path. Mode 1 reads the answers as a key and opens a review screen. Mode 2 reads a
 * 12-character student number, takes the key whose code is "Default", scores each question,
 * inserts or replaces the score record and shows the result. The geometry and working Mats built
 * in onCameraViewStarted must exist before onCameraFrame runs, and onCameraViewStopped releases
 * them. Fields such as retry, totalScore, answer, keyTrue and the point lists carry state between
 * onCameraFrame and splitAnswerBoxes and are reset around each frame.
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

import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

import android.support.v7.app.AlertDialog;
import unnamed.AnswerSheetScanner;
import unnamed.BaseActivity;
import unnamed.CameraView;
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
import unnamed.CancelOnClickListener;
import unnamed.ColorScalar;
import unnamed.ShowErrorDialogRunnable;
import unnamed.ShowResultRunnable;

/**
 * Registers itself with the CameraView in onCreate, so it receives that view's start, frame and
 * stop callbacks.
 */
public class EHZ32 extends BaseActivity implements CameraView.CameraViewListener {

    /**
     * Geometry set in onCameraViewStarted: offetX is the top row of the cropped band, frameHeight
     * its height, boxSize the side of each corner search square, and boxSpacing both the x of the
     * right squares and the width of the warped sheet.
     */
    public int
            offetX = 0,
            boxSize,
            boxSpacing,
            frameWidth,
            frameHeight;

    public AnswerSheetScanner scanner;
    public float aspectRatio;
    /**
     * Destination points for the perspective warp; filled with four points per processed frame and
     * cleared at the end of every frame.
     */
    public ArrayList<PointD> corner;
    public PointD[] tungong;
    /**
     * The four sorted mark centres used as the warp source, in the same index order as tungong.
     */
    public PointD[] fourPointFromTop;
    /**
     * Submat of mRgba, so rectangles drawn on it show up in the frame that onCameraFrame returns.
     */
    public Mat croppedMat;
    /**
     * The four search squares: index 0 top-left, 1 top-right, 2 lower-left and 3 lower-right, as
     * built in onCameraViewStarted.
     */
    public RectI[] rectOrigin;
    public View rectPreview;
    public CameraView cameraView;
    public TextView status, khungtb, alertTv;
    public ImageView iv;
    public ImageStore imageStore;
    /**
     * overki holds the colour warped sheet that results are drawn on and saved from; dest is its
     * gray form, dest1 the blurred form and dest2 the thresholded image that the scanner reads.
     */
    public Mat mRgba, gray, dest, dest1, dest2, overki;
    /**
     * Static, so it is shared by every instance; it drops to half the smaller side of any accepted
     * mark whose smaller side is below it.
     */
    public static int minBoxSize = 9;
    public Mat[] mats, dapAnMat;
    public ColorScalar xanh = new ColorScalar(0.0, 255.0, 0.0, 1.0);
    public ColorScalar red = new ColorScalar(255.0, 26.0, 26.0, 1.0);
    /**
     * Mode from the intent: 1 reads a key for review, 2 grades a student sheet.
     */
    public int ms;
    /**
     * Built in splitAnswerBoxes from the characters returned per question, then saved with the
     * score record or passed on as the key.
     */
    public String answer;
    public String studentNumber;
    public QuizPrefs item;
    public int socau;
    public int malh;
    public float diem;
    public int heso;
    /**
     * Static running sum of scoreAnswerRow results; set to 0 when the view starts and again after
     * each score is written.
     */
    public static int totalScore;
    public ScoreStore database;
    public String madeTrue, keyTrue;
    public List<ContestItem> detaildatabase = new ArrayList<>();
    /**
     * Comma-separated list of questions whose read answer is not A–E; rebuilt on each
     * splitAnswerBoxes call.
     */
    public String errorList = "";
    public String numberErrorList = "";
    /**
     * Set to 1 when reading the current sheet fails; cleared before leaving the process block, so
     * the next frame starts fresh.
     */
    public int retry = 0;
    /**
     * Id of an existing record for the same student; replaceRecord uses it instead of inserting.
     */
    public int resultId = -1;
    public double score;
    public RungSettings rbv;
    public SoundSetting rm;
    public MediaPlayer mediaPlayer;
    public int count;
    /**
     * Centres of accepted marks, at most one per search square per frame, so it holds exactly four
     * when count reaches 4.
     */
    public ArrayList<PointD> trungtamcacdiemnhan;
    /**
     * Volatile because the frame callback sets it and onResume clears it; it stops mode 1 from
     * opening the review screen again until the activity resumes.
     */
    private volatile boolean reviewOpened;

    @Override
    public void onCameraViewStarted(int width, int height) {
        // The static ratio is set before the view is built, so the new RectPreview sees it.
        RectPreview.aspectRatio = (float) width / (float) height;
        rectPreview = new RectPreview(getApplicationContext(), null);
        rectPreview.findViewById(R.id.rectPreview);
        rectPreview.setVisibility(View.VISIBLE);
        frameWidth = width;
        aspectRatio = (float) height / (float) width;
        // Example: width 1280 and height 720 give aspectRatio 0.5625, frameHeight 720 and offetX
        // 0.
        frameHeight = (int) (width * aspectRatio);
        offetX = (height - frameHeight) / 2;
        // For a 720-high band, boxSize is 180 and boxSpacing is 810.
        boxSize = frameHeight / 4;
        boxSpacing = frameHeight * 9 / 8;
        rectOrigin = new RectI[4];
        rectOrigin[0] = new RectI(0, 0, boxSize, boxSize);
        // Math.min keeps the right squares inside the frame: with width 1280, min(810, 1100) puts
        // them at x 810.
        rectOrigin[1] = new RectI(Math.min(boxSpacing, frameWidth - boxSize), 0, boxSize, boxSize);
        // The lower squares start at frameHeight/2 − boxSize/2; with the numbers above that is 360
        // − 180 + 90 = 270.
        rectOrigin[2] = new RectI(0, frameHeight / 2 - boxSize + boxSize / 2, boxSize, boxSize);
        rectOrigin[3] = new RectI(Math.min(boxSpacing, frameWidth - boxSize), frameHeight / 2 - boxSize + boxSize / 2, boxSize, boxSize);

        mRgba = new Mat(height, width, MatType.COLOR);
        // The sheet Mats are (height − boxSize) rows by boxSpacing/2 columns, for example 540 by
        // 405.
        overki = new Mat(height - boxSize, boxSpacing / 2, MatType.COLOR);
        dest = new Mat(height - boxSize, boxSpacing / 2, MatType.GRAY);
        dest2 = new Mat(height - boxSize, boxSpacing / 2, MatType.GRAY);
        dest1 = new Mat(height - boxSize, boxSpacing / 2, MatType.GRAY);

        trungtamcacdiemnhan = new ArrayList<>();
        corner = new ArrayList<>();
        // Clears any score left over from an earlier session, since the field is static.
        totalScore = 0;
    }

    @Override
    public void finish() {
        // The caller always gets RESULT_OK, whatever path ends the activity.
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    public void onBackPressed() {
       // Going through finish keeps the RESULT_OK above on the back path.
       finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contest_camera);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keeps the screen on while the user holds the sheet under the camera.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        cameraView = (FrameSource) findViewById(R.id.surface_view);
        cameraView.setVisibility(View.VISIBLE);

        // Frames arrive only after enableView, which the OpenCV loader callback calls once
        // onResume has run.
        cameraView.setCvCameraViewListener(this);

        status = (TextView) findViewById(R.id.status);
        khungtb = (TextView) findViewById(R.id.khungtb);
        alertTv = (TextView) findViewById(R.id.alertTv);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        iv = (ImageView) findViewById(R.id.imageView);
        imageStore = new ImageStore();
        scanner = new AnswerSheetScanner();
        // Lấy ra các thiết lập (cài đặt) đã lưu
        item = new QuizPrefs(this);
        // socau is the number of questions and diem the maximum score; the mode 2 path divides one
        // by the other to get points per question.
        socau = item.getSocau();
        malh = item.getId();
        diem = item.getMaxScore();
        heso = item.getHeso();

        try {
            // The fallback store is created when reading the shared one throws or gives null.
            database = LopActivity.childDatabase;
            if (database == null) database = new ScoreStore(this);
        } catch (Exception e) {
            database = new ScoreStore(this);
        }
        getSharedPreferences("SETTING_TOCDO", 0).edit();
        keyTrue = new String();
        try {
            // If the lookup throws, detaildatabase stays an empty list, so in mode 2 no key
            // matches and the error dialog appears.
            detaildatabase = LopActivity.detailDatabase.getItems(malh);
        } catch (Exception e) {
            Toast.makeText(this, R.string.contest_this_de_not_exit, Toast.LENGTH_LONG).show();
        }
        rbv = new RungSettings(this);
        rm = new SoundSetting(this);
        // Played after a score is stored when sound is enabled; released in onDestroy.
        mediaPlayer = MediaPlayer.create(this, R.raw.beep);

        Intent intent = getIntent();
        // Defaults to mode 2; when the extra is absent a toast is shown and the activity finishes.
        ms = 2;
        if(intent.hasExtra("Mode")) {
            ms = intent.getIntExtra("Mode", 1);
        } else {
            Toast.makeText(EHZ32.this, "Lỗi Chế Độ Camera", Toast.LENGTH_SHORT).show();
            onBackPressed();
        }
        // Mode 1 hides the question-count layout.
        if(ms == 1) {
            ((LinearLayout) findViewById(R.id.soCauInLayout)).setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cameraView != null) cameraView.disableView();
        if (mediaPlayer != null) mediaPlayer.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera stops while paused; onResume enables it again through the loader callback.
        if (cameraView != null) cameraView.disableView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from the review screen allows mode 1 to open it once more.
        reviewOpened = false;
        // When the bundled library loads, the callback is called directly with status 0, the same
        // value its switch treats as ready; otherwise loading goes through the async manager.
        if (OpenCVLoader.initDebug()) {
            Log.i("MainActivity", "Load");
            openCvLoaderCallback.onManagerConnected(0);
        } else {
            Log.i("MainActivity", "not load");
            OpenCVLoader.initAsync("3.4.9", this, openCvLoaderCallback);
        }
    }

    public BaseLoaderCallback openCvLoaderCallback = new BaseLoaderCallback(this) {
        @Override
        public void onManagerConnected(int status) {
            switch (status) {
                case 0: {
                    // Starts the camera, which leads to onCameraViewStarted and then frame
                    // callbacks.
                    cameraView.enableView();
                }
                break;
                default: {
                    // Statuses other than 0 go to the base class handling.
                    super.onManagerConnected(status);
                }
                break;
            }
        }
    };

    @Override
    public void onCameraViewStopped() {
            // croppedMat and gray are only assigned in onCameraFrame, so they may still be null if
            // no frame was handled.
            dest2.release();
            // These Mats pair with the ones allocated in onCameraViewStarted; the next start
            // allocates new ones.
            mRgba.release();
            if (croppedMat != null) croppedMat.release();
            if (gray != null) gray.release();
            overki.release();
            dest.release();
            dest1.release();
    }

    @Override
    public Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame) {
        // Lấy khung hình từ Camera
        mRgba = inputFrame.rgba();
        // New each frame; findContours writes its hierarchy here, and it is released at the end of
        // the frame.
        gray = new Mat();

        // Keeps rows offetX to offetX + frameHeight across the full width; all later coordinates
        // are relative to this band.
        croppedMat = mRgba.submat(offetX, offetX + frameHeight, 0, frameWidth);

        //-----Tính kích thước
        //Kích thước các ô nhận dạng
        boxSize = frameHeight / 4;
        //Khoảnh cách giữa 2 ô nhận dạng của 2 cặp cạnh đối
        boxSpacing = frameHeight * 9 / 8;
        //Tỉ lệ khung hiến
        float ratioDefault = frameWidth / 1280;

        // Xử lí cell
        mats = new Mat[4];
        for (int i = 0; i < mats.length; i++) {
            // Each search square is turned gray, blurred and adaptively thresholded with block
            // size 31 and a constant of ratioDefault × 5, which is 5 at ratio 1.
            mats[i] = croppedMat.submat(rectOrigin[i]);
            Imgproc.cvtColor(mats[i], mats[i], 6);
            Imgproc.GaussianBlur(mats[i], mats[i], new Size(3.0, 3.0), 2.0);
            Imgproc.adaptiveThreshold(mats[i], mats[i], 255D, 0, 0, 31, ratioDefault * 5f);

        }
        // Counts how many squares have an accepted mark in this frame.
        count = 0;

        // Flags make sure only the first accepted contour in each square is counted and drawn.
        int[] isDetected = new int[mats.length];

        for (int n = 0; n < isDetected.length; n++) {
            ArrayList contours = new ArrayList<>();

            Imgproc.findContours(mats[n], contours, gray, 3, 2, new PointD(0.0, 0.0));
            StringUtils.logList(contours, new StringBuilder(), " numberObject", "contours");

            int i = 0;
            // The index only moves on in the branch that discards the current contour and
            // increments i; other removals shift the next contour into index i.
            while (i < contours.size()) {

                RectI boundingRect = new RectI(Imgproc.boundingRect((Mat) contours.get(i)));

                int contourArea = (int) Imgproc.contourArea((Mat) contours.get(i));
                float rectangularity = ((float) boundingRect.width) / boundingRect.height;
                // Area of the contour minus the nonzero pixels inside its bounding box, passed to
                // the fill-ratio filter.
                double blackCount = contourArea - Core.countNonZero(mats[n].submat(boundingRect));

                // lọc nhiễu
                if (StringUtils.fillRatio(blackCount, contourArea, blackCount, contourArea, blackCount, contourArea)
                        > imageStore.contourThreshold(ratioDefault) && rectangularity > 0.85F && rectangularity < 1.15F) {
                    // Lấy ra mỗi đường bao (vì có nhiều đối tượng)
                    RectI rectI = new RectI(
                            rectOrigin[n].x + boundingRect.x,
                            rectOrigin[n].y + boundingRect.y,
                            boundingRect.width,
                            boundingRect.height
                    );
                    // Nếu 1 đường bao T chưa xuất hiện ở khung hình
                    if (isDetected[n] == 0) {
                        count++;
                        Imgproc.rectangle(
                                croppedMat, new PointD(rectI.x, rectI.y), new PointD(rectI.x + rectI.width, rectI.y + rectI.height), xanh, 2);
                        // Stores the centre of the mark for the warp source.
                        trungtamcacdiemnhan.add(imageStore.toPoint(rectI));
                        int min = Math.min(rectI.width, rectI.height);
                        if (min < minBoxSize) minBoxSize = Math.min(rectI.width, rectI.height) / 2;
                        isDetected[n] = 1;
                    }
                }
                StringUtils.logInt(StringUtils.newBuilder("count: "), count, "count");
                // Nếu đủ đường viền 4 góc trắng
                if (count == 4) {

                    // The whole frame is converted and copied to a bitmap so that its largest
                    // packed pixel value can be compared with a fixed limit.
                    Mat grayMat = new Mat();
                    Mat convertedMat = StringUtils.convertToNewMat(mRgba, grayMat, 6);
                    grayMat.convertTo(convertedMat, MatType.GRAY);
                    Mat rgbaMat = StringUtils.convertMat(grayMat, convertedMat, 0);
                    convertedMat.convertTo(rgbaMat, MatType.GRAY);
                    Bitmap bm = Bitmap.createBitmap(rgbaMat.cols(),
                            rgbaMat.rows(), Bitmap.Config.ARGB_8888);
                    Utils.matToBitmap(rgbaMat, bm);
                    int[] ct = new int[bm.getHeight() * bm.getWidth()];
                    bm.getPixels(ct, 0, bm.getWidth(), 0, 0,
                            bm.getWidth(), bm.getHeight());
                    int min = -16777216;
                    // xac dinh gia tri lon nhat trong mang mau
                    // giup xac dinh xem su xuat hien giua black va white
                    for(int p = 0; p < ct.length; p++)
                        if(ct[p] > min) min = ct[p];
                    grayMat.release();
                    convertedMat.release();
                    rgbaMat.release();
                    boolean be = min <= -6118750;
                    // When that check fails, this contour is dropped and the frame is not
                    // processed.
                    if (be) {
                        contours.remove(i);
                        i++;
                        continue;
                    }

                    // Local copies keep the geometry of this sheet fixed for the whole block.
                    int boxSpacing = this.boxSpacing;
                    int boxSize = this.boxSize;
                    // Khung hình bị bỏ qua, trừ khi xử lý xong phiếu
                    boolean retryFrame = true;
                    process:
                    {
                        // The warp needs exactly four source points; with any other count the
                        // block does nothing and retryFrame stays true.
                        if (trungtamcacdiemnhan.size() == 4) {
                            // Sorted by imageStore using the frame width and half the band height.
                            trungtamcacdiemnhan = imageStore.sortCorners(trungtamcacdiemnhan, frameWidth, frameHeight / 2);
                            fourPointFromTop = new PointD[]{trungtamcacdiemnhan.get(0), trungtamcacdiemnhan.get(1), trungtamcacdiemnhan.get(2), trungtamcacdiemnhan.get(3)};
                            Mat srcMat = new PointMat(fourPointFromTop);
                            // The destination is a rectangle boxSpacing wide and frameHeight −
                            // boxSize high; with the example numbers its corners are (0,0),
                            // (809,0), (0,539) and (809,539).
                            StringUtils.addCorner(0.0, 0.0, corner);
                            corner.add(new PointD(boxSpacing - 1, 0.0));
                            corner.add(new PointD(0.0, frameHeight - 1 - boxSize));
                            corner.add(new PointD(boxSpacing - 1, frameHeight - 1 - boxSize));
                            tungong = new PointD[]{corner.get(0), corner.get(1), corner.get(2), corner.get(3)};
                            Mat destPoint = new PointMat(tungong);

                            // -----CHỈNH SỬA HÌNH ẢNH THÀNH ẢNH PHẲNG-------
                            double destHeight = frameHeight - boxSize;
                            Mat transformMat = Imgproc.getPerspectiveTransform(srcMat, destPoint);
                            Mat dest4 = new Mat(frameHeight - boxSize, boxSpacing / 2, MatType.COLOR);
                            // The output size matches the destination rectangle, for example 810
                            // by 540.
                            Imgproc.warpPerspective(croppedMat, dest4, transformMat, new Size(boxSpacing, destHeight));
                            srcMat.release();
                            destPoint.release();
                            transformMat.release();
                            // Resizing to one fixed size lets the later pixel measurements work
                            // the same at any camera resolution.
                            Imgproc.resize(dest4, dest4, new Size(2109.104, 705.89));
                            // Stretches the pixel values to the full 0–255 range before the gray
                            // conversion.
                            Core.normalize(dest4, dest4, 0.0, 255.0, 32);
                            Imgproc.cvtColor(dest4, dest, 6);

                            // The previous sheet is released before overki is replaced by a copy
                            // of the new warped image.
                            overki.release();
                            overki = dest4.clone();
                            // Mode 1 keeps dest4 until its branch has saved it, then releases it
                            // there.
                            if (ms != 1) dest4.release();
                            Imgproc.GaussianBlur(dest, dest1, new Size(9.0, 9.0), 10.0);
                            int gtK = imageStore.getBlockSize(ratioDefault);
                            double hs = imageStore.getConstant(ratioDefault);
                            // dest2, the binary sheet, is what both the number and the answer
                            // readers sample.
                            Imgproc.adaptiveThreshold(dest1, dest2, 255.0, 0, 0, gtK, hs);

                            // Holds up to four answer columns of ten questions each, filled by
                            // splitAnswerBoxes.
                            dapAnMat = new Mat[4];
                            if (ms == 1) {

                                numberErrorList = "";
                                madeTrue = "Default";
                                Log.e("Loi_MaDe", madeTrue);
                                if (retry == 1) {
                                    retry = 0;
                                    dest4.release();
                                    // A pending retry ends the block, so the frame counts as
                                    // unprocessed.
                                    break process;
                                }
                                StringUtils.saveNamed(StringUtils.newBuilder("MaDe"), madeTrue, imageStore, "cloneOG", dest4);
                                dest4.release();

                                splitAnswerBoxes(dest2, dapAnMat);
                            }

                            if(ms == 2) {
                                // Đọc số báo danh
                                char[] digits = new char[12];
                                // Positions the scanner does not fill keep '-'.
                                for(byte b_int = 0; b_int < 12; b_int++) digits[b_int] = '-';

                                double startX = StringUtils.matValue(dest2, 6, 5);
                                PointD start = new PointD(startX, 0.0);
                                double endX = StringUtils.matValue(dest2, 6, 6);
                                PointD end = new PointD(endX, dest2.rows());
                                RectI interestRect = new RectI(start, end);
                                // The student-number region spans all rows of dest2 between two x
                                // bounds from matValue.
                                Mat sbdMat = dest2.submat(interestRect);
                                double totalCount = StringUtils.measureMat(dest2, 6, sbdMat.cols() * 14, 4, 3);
                                double pixelCount = sbdMat.cols();
                                double result = StringUtils.blend(totalCount, totalCount, totalCount, totalCount, 4.0, pixelCount, pixelCount, pixelCount, pixelCount, 2.0);
                                pixelCount = sbdMat.rows();
                                double result1 = StringUtils.blend(totalCount, totalCount, totalCount, totalCount, 10.0, pixelCount, pixelCount, pixelCount, pixelCount, 2.0);
                                // readNumberColumn is called once for each b from 0 to 9 with the
                                // same start point, writing into digits.
                                for (byte b = 0; b < 10; b++) {
                                    scanner.readNumberColumn(new PointD(interestRect.y + result + 7.0 + totalCount,
                                                    interestRect.x + result1 - 6.0 - 7.5 * totalCount), 12,
                                            totalCount, dest2, digits, b, overki);
                                }

                                if(imageStore.isComplete(digits, (byte) 12)) {
                                    // Joins the 12 characters in order, so digits "000000123456"
                                    // give "000000123456".
                                    studentNumber = StringUtils.newBuilder(StringUtils.newBuilder(StringUtils.newBuilder(
                                            StringUtils.newBuilder(StringUtils.newBuilder(StringUtils.newBuilder(
                                            StringUtils.newBuilder(StringUtils.newBuilder(StringUtils.newBuilder(
                                            StringUtils.newBuilder(StringUtils.newBuilder(StringUtils.newBuilder("")
                                            .append(digits[0]).toString()).append(digits[1]).toString())
                                            .append(digits[2]).toString()).append(digits[3]).toString())
                                            .append(digits[4]).toString()).append(digits[5]).toString())
                                            .append(digits[6]).toString()).append(digits[7]).toString())
                                            .append(digits[8]).toString()).append(digits[9]).toString())
                                            .append(digits[10]).toString()).append(digits[11]).toString();
                                } else {
                                    //------------------RETRY------------------//
                                    retry = 1;
                                    // Chuyển tới Layout không đủ SBD
                                    final Intent intent = new Intent(EHZ32.this, activity_loi_SBD.class);
                                    startActivity(intent);
                                    studentNumber = "";
                                }

                                if (retry == 1) {
                                    retry = 0;
                                    break process;
                                }
                                // The key is always looked up under the code "Default".
                                madeTrue = "Default";

                                if (retry == 1) {
                                    retry = 0;
                                    break process;
                                }
                                imageStore.saveImage(StringUtils.newBuilder("HS").append(studentNumber).toString(), "cloneOG", overki);
                                imageStore.saveImage("HSloi", "cloneOG", overki);

                                // Cắt vùng tên học sinh
                                double cellSize = StringUtils.measureMat(overki, 6, StringUtils.matValue(overki, 6, 14), 4, 3);
                                double cols = overki.cols() / 6;
                                double x = StringUtils.blend(cellSize, cellSize, cellSize, cellSize, 4.0, cols, cols, cols, cols, 2.0);
                                double rows = overki.rows();
                                double y = StringUtils.blend(cellSize, cellSize, cellSize, cellSize, 10.0, rows, rows, rows, rows, 2.0);
                                RectI nameRect = new RectI(new PointD(x + cellSize * 2.0, y - 10.0 - cellSize),
                                        new PointD(cellSize * 20.0 + (x + 7.0), y - 6.0 + cellSize * 2.0));
                                Mat dest5 = overki.submat(nameRect);
                                StringUtils.saveNamedTo(StringUtils.newBuilder("Name HS"), studentNumber, imageStore,
                                        StringUtils.newBuilder("HS").append(studentNumber).toString(), dest5);
                                boolean minSoDe = false;
                                // The loop does not stop at a match, so the last entry with this
                                // code gives the key.
                                for (int i2 = 0; i2 < detaildatabase.size(); i2++) {
                                    if (detaildatabase.get(i2).made.equals(madeTrue)) {
                                        keyTrue = detaildatabase.get(i2).answerKey;
                                        minSoDe = true;
                                    }
                                }
                                if (!minSoDe) {
                                    retry = 1;
                                    // With no key the dialog is shown on the UI thread, and the
                                    // frame stays unprocessed.
                                    runOnUiThread(new ShowErrorDialogRunnable(this));
                                } else {
                                    splitAnswerBoxes(dest2, dapAnMat);
                                }
                            }
                            if (retry != 1) {
                                if (ms == 2) {
                                    // For example, diem 10 and socau 40 give 0.25 points per
                                    // question.
                                    double diemMoiCau = diem / socau;
                                    double diemdung = StringUtils.weightedMix(totalScore, diemMoiCau, totalScore, diemMoiCau, totalScore, diemMoiCau, 100d);

                                    diemdung = StringUtils.distanceScore(diemdung, diemdung, diemdung, 100d);
                                    // The score comes from totalScore and the per-question points
                                    // after both helper steps.
                                    score = diemdung;
                                    StringUtils.logTagged(StringUtils.concatValues(diemMoiCau, " :  ", score), "", "CauDung");
                                    String strDiem = "";
                                    // The score text goes one fifth of the way down the sheet;
                                    // with 705 rows that is row 141.
                                    double max = overki.rows() / 5;
                                    double start = StringUtils.matOffset(overki, 7, 12);
                                    // Xử lý để ghi điểm
                                    if (StringUtils.scaledScore(diem, diem, diem, score, diem, 10.0) != diem) {
                                        // A score with a nonzero first decimal, such as 7.5 (75 %
                                        // 10 = 5) or 7.25, is formatted as a decimal; 8.0 gives 0
                                        // and prints as "8".
                                        if (score * 10 % 10 != 0) {
                                            strDiem = StringUtils.formatValue(score, strDiem);
                                            // ghi điểm lên ảnh
                                            Imgproc.putText(overki, strDiem, new PointD(start, max), 0, 2.3D, red, 5);
                                        } else {
                                            strDiem = StringUtils.appendInt(new StringBuilder(), (int) score, strDiem);
                                            Imgproc.putText(overki, strDiem, new PointD(start, max), 0, 2.3D, red, 5);
                                        }
                                    } else {
                                        if (score * 10 % 10 != 0) {
                                            strDiem = StringUtils.appendFloat(new StringBuilder(), diem, strDiem);
                                            // ghi điểm lên ảnh
                                            Imgproc.putText(overki, strDiem, new PointD(start, max), 0, 2.3D, red, 5);
                                        } else {
                                            strDiem = StringUtils.appendInt(new StringBuilder(), (int) diem, strDiem);
                                            Imgproc.putText(overki, strDiem, new PointD(start, max), 0, 2.3D, red, 5);
                                        }
                                    }

                                    // Cleared so the next sheet starts from zero.
                                    totalScore = 0;

                                    StringBuilder nameBuilder = new StringBuilder();
                                    StringUtils.appendBasePath(nameBuilder, "/.hinhcuatao/contest");
                                    // Path of the name image, under the class id and the student's
                                    // folder.
                                    String fileDir = StringUtils.buildPath(nameBuilder
                                            .append(malh)
                                            .append("/HS")
                                            .append(studentNumber)
                                            .append("/Name HS"), studentNumber, ".jpeg");
                                    StringBuilder cloneBuilder = new StringBuilder();
                                    StringUtils.appendBasePath(cloneBuilder, "/.hinhcuatao/contest");
                                    // Path of the graded sheet image in the same student folder.
                                    String filePath = StringUtils.buildPath(cloneBuilder
                                            .append(malh)
                                            .append("/HS"), studentNumber, "/clone--.jpeg");

                                    String s = "";
                                    boolean them = true;
                                    // Kiểm tra nếu đã tồn tại thông tin điểm của một HS
                                    ArrayList<ResultRecord> ls = database.getRecordsByBkt(malh);
                                    for (int j = 0; j < ls.size(); j++) {
                                        if (ls.get(j).studentNumber.equals(studentNumber)) {
                                            resultId = ls.get(j).id;
                                            them = false;
                                            break;
                                        }
                                    }

                                    if (them) {
                                        ls.clear();
                                        // A new record gets the largest existing id plus one.
                                        database.insertRecord(database.getMaxId() + 1, StringUtils.appendDouble(new StringBuilder(), score, s), studentNumber,
                                                StringUtils.appendString(new StringBuilder(), madeTrue, s), answer, filePath, fileDir, malh, item.getUserId(), heso);

                                    } else {
                                        database.replaceRecord(resultId, StringUtils.appendDouble(new StringBuilder(), score, s), studentNumber,
                                                StringUtils.appendString(new StringBuilder(), madeTrue, s), answer, filePath, fileDir, malh, item.getUserId(), heso);
                                    }
                                    if (rbv.isRungEnabled()) {
                                        Vibrator vi = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                                        // Vibrates for 500 ms when the vibration setting is on.
                                        vi.vibrate(500L);
                                    }
                                    if (rm.isEnabled()) {
                                        mediaPlayer.start();
                                    }

                                    // The result view is shown on the UI thread because this runs
                                    // in the frame callback.
                                    runOnUiThread(new ShowResultRunnable(this, fileDir));
                                }
                                // In mode 1 the review screen opens once, until onResume clears
                                // the flag.
                                if (ms == 1 && !reviewOpened) {
                                    reviewOpened = true;
                                    Intent intent = new Intent(EHZ32.this, ReviewMade.class);
                                    StringBuilder pathBuilder = StringUtils.putExtraNewBuilder(intent, "made", madeTrue);
                                    StringUtils.appendBasePath(pathBuilder, "/.hinhcuatao/contest");
                                    StringUtils.putPathExtra(pathBuilder.append(malh).append("/MaDe").append(madeTrue).append("/"),
                                            madeTrue, "--.jpeg", intent, "path");
                                    intent.putExtra("key", keyTrue);
                                    // Both lists go under the same "loi" key, so when both are set
                                    // the number list wins; mode 1 sets numberErrorList to "", so
                                    // there errorList is sent.
                                    if (errorList.length() != 0)
                                        intent.putExtra("loi", errorList);
                                    if (numberErrorList.length() != 0)
                                        intent.putExtra("loi", numberErrorList);
                                    // The warped key sheet is saved under the MaDe folder that the
                                    // "path" extra points to.
                                    imageStore.saveImage(StringUtils.newBuilder("MaDe").append(madeTrue).toString(),
                                            StringUtils.appendString(new StringBuilder(), madeTrue, "--"), overki);
                                    startActivity(intent);
                                }
                                // This is only reached when no retry was raised. The frame then
                                // counts as handled, and in mode 2 the image below is saved.
                                retryFrame = false;
                            } else {
                                // A failed sheet clears retry, so the next frame tries again.
                                retry = 0;
                            }
                        }
                    }
                    // An unprocessed frame clears the contours and leaves the loop; since n is 3,
                    // the outer loop ends as well.
                    if (retryFrame) {
                        contours.clear();
                        break;
                    }
                    if (ms == 2) {
                        // In mode 2 the marked-up sheet with the score is saved as the student's
                        // clone image.
                        imageStore.saveImage(StringUtils.newBuilder("HS").append(studentNumber).toString(), "clone--", overki);
                    }
                    // Ends the contour loop once the sheet has been handled.
                    i = contours.size();
                } else {
                    // Rejected contours are removed without moving i on, so the next contour is
                    // checked at the same index.
                    contours.remove(i);
                }
            }
            contours.clear();
        }
        // Emptying these lists is needed for the size()==4 check and the four destination points
        // in the next frame.
        trungtamcacdiemnhan.clear();
        corner.clear();

        for (int i1 = 0; i1 < isDetected.length; i1++) {
            isDetected[i1] = 0;
            // Square Mats are released every frame, because the next frame makes new ones.
            mats[i1].release();
        }
        gray.release();
        // The returned frame, with the green mark boxes, is what the preview shows.
        return mRgba;
    }

    // Tách các Box đáp án
    public void splitAnswerBoxes(Mat dest, Mat[] matsArr) {
        // Clears the list of unread questions from any earlier sheet.
        errorList = "";
        double dw = dest.cols();
        double dh = dest.rows();
        RectI[] interestRect = new RectI[4];
        // Rounds up to whole columns of ten: 25 questions give 3 columns and 40 give 4.
        int numImage = socau / 10 + (socau % 10 != 0 ? 1 : 0);
        // Reset so that each question appends one character at index u × 10 + e.
        answer = "";
        for (int u = 0; u < numImage; u++) {
            //bat dau tu 1 vi tri j0 den j
            double j0 = StringUtils.blendSimple(dw, dw, 6d, u), j = u * j0;
            // Column u spans x from u × j0 to (u + 1) × j0 over the full height.
            interestRect[u] = new RectI(new PointD(j, 0), new PointD((u + 1) * j0, dh));
            matsArr[u] = new Mat(interestRect[u].width, interestRect[u].height, MatType.COLOR);
            matsArr[u] = dest.submat(interestRect[u]);

            // Chia đúng ô
            double totalCount = StringUtils.measureMat(dest, 6, matsArr[u].cols() * 14, 4, 3);
            double pixelCount = matsArr[u].cols(),
                    result = StringUtils.blendPair(totalCount, totalCount, 4d, pixelCount, pixelCount, 2d);
            pixelCount = matsArr[u].rows();
            double result1 = StringUtils.blendPair(totalCount, totalCount, 10d, pixelCount, pixelCount, 2d);
            PointD[][] pointDList = new PointD[11][5];
            for (int v = 0; v < pointDList.length; v++) {
                for (int t = 0; t < pointDList[v].length; t++) {
                    pointDList[v][t] = new PointD(t * totalCount + result, v * totalCount + result1);
                }

            }
            if (ms == 1) {
                for (int e = 0; e < 10; e++) {
                    // Only indices below socau are read: with 25 questions, column 2 reads e from
                    // 0 to 4.
                    if (u * 10 + e < socau) {
                        answer += scanner.readAnswerRow(new PointD(interestRect[u].y + result + 7d + totalCount,
                                0.5d * totalCount + (interestRect[u].x + result1 - 6d)), 4,
                                totalCount, dest, e, overki);
                    }
                }
                for (int e = 0; e < 10; e++) {
                    if (u * 10 + e < socau) {

                        // lấy giá trị của mảng
                        char noiDung = answer.charAt(u * 10 + e);
                        // Câu chưa chọn hoặc đáp án không nằm trong A-E
                        if (noiDung != 'A' && noiDung != 'B' && noiDung != 'C' && noiDung != 'D' && noiDung != 'E') {
                            int cau = u * 10 + e;
                            // Question index cau is appended to the comma-separated error list.
                            errorList = StringUtils.appendIndex(new StringBuilder(), errorList, cau, 1, ", ");
                        }
                    }
                }
                // In mode 1 the sheet just read becomes the key passed to the review screen.
                keyTrue = answer;
            }
            if (ms == 2) {
                for (int e = 0; e < 10; e++) {
                    if (u * 10 + e < socau) {
                        answer += scanner.readAnswerRow(new PointD(interestRect[u].y + totalCount + result + 7d,
                                interestRect[u].x + result1 - 6d + 0.5d * totalCount), 4,
                                totalCount, dest, e, overki);
                        // Compares the key character with the read character at the same index, so
                        // keyTrue needs at least socau characters.
                        totalScore += scanner.scoreAnswerRow(new PointD(interestRect[u].y + totalCount + result + 7d,
                                        interestRect[u].x + result1 - 6d + 0.5d * totalCount), 4,
                                totalCount, e, overki, keyTrue.charAt(u * 10 + e), answer.charAt(u * 10 + e));
                    }
                }
            }
        }
    }

    public static void showErrorDialog(EHZ32 activity) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        String title = activity.getResources().getString(R.string.DeContest0);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setIcon(R.drawable.ic_error_black_24dp);
        // The message puts madeTrue between two string resources, so the user sees which code has
        // no key.
        String message = activity.getResources().getString(R.string.no_key_message_start) + activity.madeTrue
                + activity.getResources().getString(R.string.no_key_message_end);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setCancelable(true);
        // The OK button uses CancelOnClickListener, built from the activity.
        CancelOnClickListener qm = new CancelOnClickListener(activity);
        alertDialogBuilder.setNegativeButton("OK", qm);
        alertDialogBuilder.create();
        alertDialogBuilder.show();
    }
}
