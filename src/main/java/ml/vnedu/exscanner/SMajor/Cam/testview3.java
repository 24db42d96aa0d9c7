/*
 * Runs a camera screen that finds four square corner marks on an answer sheet, straightens the
 * sheet and reads its filled bubbles with OpenCV. onCreate loads quiz settings and answer keys,
 * onResume loads OpenCV and enables the camera, and onCameraViewStarted sizes a central crop band
 * and four corner search windows that onCameraFrame reuses on every frame. Once all four corners
 * pass the checks, the frame is warped to a fixed size and thresholded, then passed to
 * readExamCode and readCells, which share results through fields such as examCode, answers,
 * keyAnswers, errorState and the static correctCount. In mode 1 the answers read become the key
 * and a review screen opens; in mode 2 a student code is read, and the sheet is graded, annotated,
 * saved and written to the score store. Reader errors open their own screens and set errorState,
 * which onCameraFrame checks and resets after each reader call.
 */
package ml.vnedu.exscanner.SMajor.Cam;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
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
import ml.vnedu.exscanner.SMajor.ErrorNhapDapAn;
import ml.vnedu.exscanner.SMajor.LopActivity;
import ml.vnedu.exscanner.SMajor.ReviewMade;
import ml.vnedu.exscanner.SMajor.activity_loi_SBD;
import ml.vnedu.exscanner.SMajor.activity_loi_nhap_made;
import ml.vnedu.exscanner.UI.MyCameraView;

import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import unnamed.AnswerSheetScanner;
import android.support.v7.app.AlertDialog;
import unnamed.BaseActivity;
import unnamed.CameraView;
import unnamed.ColorScalar;
import unnamed.ContestItem;
import unnamed.DelayedImageLoader;
import unnamed.ErrorDialogRunnable2;
import unnamed.FrameSource;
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

/**
 * The camera view drives this class through CameraViewListener: onCameraViewStarted once per
 * start, onCameraFrame for each preview frame on the camera's worker thread, and
 * onCameraViewStopped when the camera stops.
 */
public class testview3 extends BaseActivity implements CameraView.CameraViewListener {
    public View preview;
    /**
     * Mode 1 reads the exam code, keeps the answers read as the key and opens ReviewMade; mode 2
     * reads a student code and grades the sheet against a stored key. onCreate sets it.
     */
    public int mode;
    /**
     * onCameraFrame replaces this with each frame's rgba() Mat, so the Mat allocated in
     * onCameraViewStarted is only used until the first frame arrives.
     */
    public Mat frameMat;
    /**
     * Submat of frameMat over the central band, so rectangles drawn into it show on the preview
     * frame that onCameraFrame returns.
     */
    public Mat cropMat;
    public int frameWidth;
    /**
     * Rows skipped above the crop band, half of the rows the band leaves unused, which centres the
     * band vertically.
     */
    public int verticalOffset = 0;
    public int cropHeight;
    public int cropWidth;

    /**
     * Side of each square corner search window: a quarter of cropHeight.
     */
    public int cornerSize;
    /**
     * The four search windows in crop coordinates, in the order top-left, top-right (at x =
     * cropWidth), bottom-left, bottom-right. They are set once per camera start and reused for
     * every frame.
     */
    public RectI[] cornerRects;
    public CameraView cameraView;
    public Mat hierarchy;
    /**
     * Gray, thresholded copies of the four corner windows, rebuilt each frame. The previous
     * frame's set is released first.
     */
    public Mat[] cornerMats;
    /**
     * One point per accepted corner mark, added in window order and cleared at the end of every
     * frame.
     */
    public ArrayList<PointD> detectedPoints;
    public ArrayList<PointD> dstPoints;
    /**
     * Number of windows that accepted a mark in the current frame. It is reset to 0 at the start
     * of each frame.
     */
    public int detectedCount;
    public PointD[] srcCorners;
    public PointD[] dstCorners;
    /**
     * Colour image of the straightened sheet. The readers draw their marks into it, and it is
     * saved to files after reading.
     */
    public Mat outputMat;

    /**
     * Working images of the warped sheet: grayscale, then blurred, then adaptive-thresholded. The
     * bubble readers sample thresholdMat.
     */
    public Mat grayMat;
    public Mat blurredMat;
    public Mat thresholdMat;
    public ImageView imageView;
    public TextView textTop;
    public TextView textMiddle;
    public TextView textBottom;

    public ScoreStore scoreStore;
    public AnswerSheetScanner scanner;
    public QuizPrefs prefs;
    /**
     * Static, so it is shared by every instance and keeps its value for as long as the process
     * lives.
     */
    public static int minRectSize = 9;
    /**
     * Holds the four-digit student code in mode 2. It names the image folders and is the key for
     * matching score records.
     */
    public String answerCode;
    /**
     * Three-digit exam code read from the sheet. It selects the answer key in mode 2 and names the
     * review folder in mode 1.
     */
    public String examCode;
    /**
     * One character per question, read from the sheet by readCells. It starts empty on each
     * readCells call.
     */
    public String answers;
    public float maxScore;
    public int coefficient;
    public int questionCount;
    public List<ContestItem> contestItems = new ArrayList<>();
    public int contestId;
    public Mat[] cellMats;
    /**
     * In mode 1 readCells copies answers into it. In mode 2 it comes from the contest item whose
     * examCode matches the code read from the sheet.
     */
    public String keyAnswers;
    /**
     * Static tally of correct answers that readCells adds to in mode 2. It is reset after each
     * graded sheet and on each camera start.
     */
    public static int correctCount;
    /**
     * 1 means a reader rejected the sheet and has already opened an error screen; onCameraFrame
     * resets it to 0 after it checks the flag.
     */
    public int errorState = 0;
    /**
     * Written on the camera thread in onCameraFrame and reset on the main thread in onResume,
     * which is why it is volatile. It lets only one review screen open per resume.
     */
    private volatile boolean reviewOpened;
    public double score;
    public ColorScalar markColor = new ColorScalar(0.0, 255.0, 0.0, 1.0);
    public ColorScalar textColor = new ColorScalar(255.0, 26.0, 26.0, 1.0);
    /**
     * Id of the existing score record for the current student code. It stays -1 until a match is
     * found, and it is kept across frames.
     */
    public int recordId = -1;
    public RungSettings rungSettings;
    public SoundSetting soundSetting;
    public MediaPlayer player;
    public ImageStore imageStore;
    /**
     * Status 0 enables the camera view; any other status goes to BaseLoaderCallback's own handling.
     */
    public BaseLoaderCallback loadCallback = new BaseLoaderCallback(this) {
        @Override
        public void onManagerConnected(int status) {
            if (status != 0) {
                super.onManagerConnected(status);
            } else {
                testview3.this.cameraView.enableView();
            }
        }
    };

    /**
     * Worked example for a 1280×720 preview: cropHeight = 405, verticalOffset = 157, cornerSize =
     * 101 and cropWidth = 455. The right-hand windows start at x = 455, and the bottom windows at
     * y = 304.
     */
    @Override
    public void onCameraViewStarted(int width, int height) {
        RectPreview.aspectRatio = (float) width / height;
        preview = new RectPreview(getApplicationContext(), null);
        preview.findViewById(R.id.test1);
        preview.setVisibility(View.VISIBLE);
        this.frameWidth = width;
        // The band is 9/16 of the frame height. Integer arithmetic truncates each step.
        this.cropHeight = 9 * height / 16;
        this.verticalOffset = Math.abs(height - this.cropHeight) / 2;
        Log.e("Error_OPPO", verticalOffset + "++++" + this.cropHeight + "+++++" + this.frameWidth + "++++++" + height + "+++++" + width);
        this.cornerSize = this.cropHeight / 4;
        // cropWidth is the x offset of the right-hand windows, 9/8 of the band height. The band
        // itself keeps the full frameWidth.
        this.cropWidth = this.cropHeight * 9 / 8;
        this.cornerRects = new RectI[4];
        this.cornerRects[0] = new RectI(0, 0, this.cornerSize, this.cornerSize);
        this.cornerRects[1] = new RectI(this.cropWidth, 0, this.cornerSize, this.cornerSize);
        this.cornerRects[2] = new RectI(0, this.cropHeight - this.cornerSize, this.cornerSize, this.cornerSize);
        this.cornerRects[3] = new RectI(this.cropWidth, this.cropHeight - this.cornerSize, this.cornerSize, this.cornerSize);
        this.frameMat = new Mat(height, width, MatType.COLOR);
        // These buffers are sized (height − cornerSize) × cropWidth. The grading path replaces
        // outputMat with a clone of the warped sheet, and the OpenCV calls that write into the
        // others may reallocate them to match their input.
        this.outputMat = new Mat(height - this.cornerSize, this.cropWidth, MatType.COLOR);
        this.grayMat = new Mat(height - this.cornerSize, this.cropWidth, MatType.GRAY);
        this.thresholdMat = new Mat(height - this.cornerSize, this.cropWidth, MatType.GRAY);
        this.blurredMat = new Mat(height - this.cornerSize, this.cropWidth, MatType.GRAY);
        this.detectedPoints = new ArrayList<>();
        this.dstPoints = new ArrayList<>();
        // A restart must not carry a tally from an earlier session into the next graded sheet.
        correctCount = 0;
    }

    /**
     * Every exit, including the back key, reports Activity.RESULT_OK (-1) to the caller.
     */
    @Override
    public void finish() {
        setResult(-1);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_testview3);
        // 1024 is WindowManager FLAG_FULLSCREEN and 128 is FLAG_KEEP_SCREEN_ON, so the screen
        // stays on while the user aims the camera.
        this.getWindow().setFlags(1024, 1024);
        this.getWindow().addFlags(128);
        // The listener is registered here, but frames do not arrive until enableView runs through
        // loadCallback after OpenCV loads.
        this.cameraView = ((MyCameraView) this.findViewById(R.id.camera_view));
        this.cameraView.setVisibility(View.VISIBLE);
        this.cameraView.setCvCameraViewListener(this);
        this.textTop = (TextView) this.findViewById(R.id.text_top);
        this.textMiddle = (TextView) this.findViewById(R.id.text_middle);
        this.textBottom = (TextView) this.findViewById(R.id.text_bottom);
        ProgressBar progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        this.imageView = (ImageView) this.findViewById(R.id.imageView);
        this.imageStore = new ImageStore();
        this.scanner = new AnswerSheetScanner();
        this.prefs = new QuizPrefs(this);
        this.questionCount = this.prefs.getSocau();
        this.contestId = this.prefs.getId();
        this.maxScore = this.prefs.getMaxScore();
        this.coefficient = this.prefs.getHeso();

        // Reuses the store that LopActivity already opened when there is one. If it is null or
        // reading it throws, a new ScoreStore is opened instead.
        try {
            this.scoreStore = LopActivity.childDatabase;
            if (this.scoreStore == null) {
                this.scoreStore = new ScoreStore(this);
            }
        } catch (Exception e) {
            this.scoreStore = new ScoreStore(this);
        }
        SharedPreferences sharedPreferences = this.getSharedPreferences("SETTING_TOCDO", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        this.keyAnswers = new String();

        // If loading fails, contestItems keeps its empty list. In mode 2 no key is then found, so
        // every complete sheet ends in the missing-key dialog.
        try {
            this.contestItems = LopActivity.detailDatabase.getItemsByContest(this.contestId);
        } catch (Exception e) {
            Toast.makeText(this, R.string.loadingKey, Toast.LENGTH_LONG).show();
        }

        rungSettings = new RungSettings(this);
        soundSetting = new SoundSetting(this);
        player = MediaPlayer.create(this, R.raw.sound1);

        Intent intent = this.getIntent();
        // Without a "Mode" extra the screen shows a toast and closes through onBackPressed. Mode
        // stays 2 only until the finish takes effect.
        this.mode = 2;
        if (intent.hasExtra("Mode")) {
            this.mode = intent.getIntExtra("Mode", 1);
        } else {
            Toast.makeText(this, "L\u1ed7i Ch\u1ebf \u0110\u1ed9 Camera", Toast.LENGTH_SHORT).show();
            onBackPressed();
        }
        // Mode 1 hides the middle panel of the layout.
        if (this.mode == 1) {
            LinearLayout layoutMiddle = (LinearLayout) this.findViewById(R.id.layoutMiddle);
            layoutMiddle.setVisibility(View.INVISIBLE);
        }

        RotateAnimation rotate = (RotateAnimation) AnimationUtils.loadAnimation(this, R.anim.rotate);
        ((TextView) findViewById(R.id.icon)).setAnimation(rotate);
    }

    /**
     * The camera is stopped and the sound player released, so player is null after this.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.cameraView != null) {
            this.cameraView.disableView();
        }
        if (this.player != null) {
            this.player.release();
            this.player = null;
        }
    }

    /**
     * The camera is stopped while paused; onResume enables it again through loadCallback.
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
        this.reviewOpened = false;
        // When OpenCV loads at once, the camera is enabled at once. Otherwise the load reports
        // through loadCallback, which enables it only on status 0.
        if (OpenCVLoader.initDebug()) {
            Log.i("MainActivity", "Load");
            this.loadCallback.onManagerConnected(0);
        } else {
            Log.i("MainActivity", "not load");
            OpenCVLoader.initAsync("3.4.9", this, this.loadCallback);
        }
    }

    /**
     * Releases the buffers that onCameraViewStarted and onCameraFrame allocated. cropMat and
     * hierarchy are null-checked because they only exist after the first frame.
     */
    @Override
    public void onCameraViewStopped() {
        this.thresholdMat.release();
        this.frameMat.release();
        if (this.cropMat != null) {
            this.cropMat.release();
        }
        if (this.hierarchy != null) {
            this.hierarchy.release();
        }
        this.outputMat.release();
        this.grayMat.release();
        this.blurredMat.release();
    }

    /**
     * Searches each corner window for a near-square dark mark, draws a box on every mark it
     * accepts, and once all four are found runs the full read. The frame is always returned for
     * display, with any boxes drawn into it through cropMat.
     */
    @Override
    public Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame frame) {
        this.frameMat = frame.rgba();
        if (this.hierarchy != null) {
            this.hierarchy.release();
        }
        // findContours writes into hierarchy, so the Mat is replaced each frame and the old one
        // released.
        this.hierarchy = new Mat();
        // Rows verticalOffset to verticalOffset + cropHeight over the full width. The result is a
        // view that shares data with frameMat.
        this.cropMat = this.frameMat.submat(this.verticalOffset, this.verticalOffset + this.cropHeight, 0, this.frameWidth);
        // These are the same formulas used in onCameraViewStarted, so the values stay the same
        // from frame to frame.
        this.cornerSize = this.cropHeight / 4;
        this.cropWidth = 9 * this.cropHeight / 8;
        // Integer division: any width below 1280 gives 0, and widths from 1280 to 2559 give 1.
        // With 0, the threshold constant below becomes 0.
        float scaleFactor = this.frameWidth / 1280;
        if (this.cornerMats != null) {
            for (Mat m : this.cornerMats) {
                if (m != null) {
                    m.release();
                }
            }
        }
        this.cornerMats = new Mat[4];
        int i;
        // Each window is a submat of cropMat. Converting it in place to one gray channel makes
        // OpenCV allocate new data, so the blur and threshold never change the displayed frame.
        for (i = 0; i < 4; ++i) {
            this.cornerMats[i] = this.cropMat.submat(this.cornerRects[i]);
            Imgproc.cvtColor(this.cornerMats[i], this.cornerMats[i], 6);
            Imgproc.GaussianBlur(this.cornerMats[i], this.cornerMats[i], new Size(3.0D, 3.0D), 2.0D);
            Imgproc.adaptiveThreshold(this.cornerMats[i], this.cornerMats[i], 255.0D, 0, 0, 31, 5.0F * scaleFactor);
        }
        // One flag per window, so only the first qualifying contour in a window is counted and
        // drawn.
        int[] detectedCorners = new int[4];
        this.detectedCount = 0;

        for (i = 0; i < 4; ++i) {

            ArrayList<MatOfPoint> contours = new ArrayList<>();
            Imgproc.findContours(this.cornerMats[i], contours, this.hierarchy, Imgproc.RETR_TREE, Imgproc.CHAIN_APPROX_SIMPLE, new PointD(0.0D, 0.0D));
            StringUtils.logList(contours, new StringBuilder(), " numberObject", "contours");
            int j;
            for (j = 0; j < contours.size(); ++j) {
                // The bounding box and area are measured in window coordinates. The aspect ratio
                // is width over height.
                Rect boundingBox = Imgproc.boundingRect(contours.get(j));
                int rectArea = (int) Imgproc.contourArea(contours.get(j));
                float aspectRatio = (float) boundingBox.width / boundingBox.height;
                // The contour area minus the white pixels inside its bounding box. For example,
                // area 380 with 40 white pixels gives 340, and a darker box gives a larger value.
                int overlapCount = rectArea - Core.countNonZero(this.cornerMats[i].submat(boundingBox));
                double fillRatio = StringUtils.fillRatio((double) overlapCount, (double) rectArea, (double) overlapCount, (double) rectArea, (double) overlapCount, (double) rectArea);
                // A mark is accepted when the fillRatio that StringUtils computes exceeds the
                // threshold imageStore gives for this scaleFactor, and the box is within 15% of
                // square.
                if (fillRatio > this.imageStore.thresholdFor(scaleFactor) && aspectRatio > 0.85F && aspectRatio < 1.15F) {
                    // The window origin is added to move the box into crop coordinates. For
                    // example, box (10, 20) in window 1 at (455, 0) becomes (465, 20).
                    RectI matOfIntCorner = new RectI(this.cornerRects[i].x + boundingBox.x, this.cornerRects[i].y + boundingBox.y, boundingBox.width, boundingBox.height);
                    if (detectedCorners[i] == 0) {
                        ++this.detectedCount;
                        double right = (double) (matOfIntCorner.x + matOfIntCorner.width);
                        double bottom = (double) (matOfIntCorner.y + matOfIntCorner.height);
                        ColorScalar color = this.markColor;
                        StringUtils.rectangle(this.cropMat, (double) matOfIntCorner.x, (double) matOfIntCorner.y, right, bottom
                                , color.values[0], color.values[1], color.values[2], color.values[3], 2);
                        // Each accepted window adds one point from rectToPoint. These points are
                        // later the source corners of the perspective warp.
                        PointD tl = this.imageStore.rectToPoint(matOfIntCorner);
                        this.detectedPoints.add(tl);
                        // For example, with minRectSize 9, a 6×8 mark makes it 3. It only ever
                        // shrinks, and because it is static the change is kept for later frames
                        // and instances.
                        if (Math.min(matOfIntCorner.width, matOfIntCorner.height) < minRectSize) {
                            minRectSize = Math.min(matOfIntCorner.width, matOfIntCorner.height) / 2;
                        }
                        detectedCorners[i] = 1;
                    }
                }
                StringUtils.logInt(StringUtils.newBuilder("count: "), this.detectedCount, "count");
                // This runs after every contour, accepted or not. The count can reach 4 only in
                // the last window, and it then stays 4, so each remaining contour of that window
                // comes back to this branch.
                if (this.detectedCount == 4) {
                    int warpWidth = this.cropWidth;
                    int heightOffset = this.cornerSize;
                    Mat colorMat = new Mat();
                    // A full-frame gray copy is made through StringUtils and converted to a
                    // Bitmap, so that its brightest pixel can be measured.
                    Mat convertedMat = StringUtils.cvtColorToNewMat(this.frameMat, colorMat, 6);
                    colorMat.convertTo(convertedMat, MatType.GRAY);
                    Mat brightnessMat = StringUtils.transformToNewMat(colorMat, convertedMat, 0);
                    convertedMat.convertTo(brightnessMat, MatType.GRAY);
                    Bitmap anhhho = Bitmap.createBitmap(brightnessMat.cols(), brightnessMat.rows(), Bitmap.Config.ARGB_8888);
                    Utils.matToBitmap(brightnessMat, anhhho);
                    // Pixels are ARGB ints compared as signed values. temp starts at its initial
                    // value and keeps the largest pixel found.
                    int[] arrayOfNotemp = new int[anhhho.getHeight() * anhhho.getWidth()];
                    anhhho.getPixels(arrayOfNotemp, 0, anhhho.getWidth(), 0, 0, anhhho.getWidth(), anhhho.getHeight());
                    int temp = -16777216;

                    for (int k = 0; k < arrayOfNotemp.length; k++) {
                        if (arrayOfNotemp[k] > temp) {
                            temp = arrayOfNotemp[k];
                        }
                    }
                    // These three Mats are made anew on each pass, so they are released before the
                    // branch continues.
                    colorMat.release();
                    convertedMat.release();
                    brightnessMat.release();
                    // the brightest pixel is too dark: drop this contour and skip the next one
                    if (temp <= -6118750) {
                        contours.remove(j);
                        continue;
                    }

                    // This stays true unless a complete read finishes without error; a true value
                    // clears the contours and ends this frame's search.
                    boolean stopScan = true;

                    if (this.detectedPoints.size() == 4) {
                        // sortPoints puts the four centres into a fixed order. Each source point
                        // is paired by index with a destination point below, so that order must
                        // match the destination order.
                        this.detectedPoints = this.imageStore.sortPoints(this.detectedPoints, this.frameWidth, this.cropHeight);
                        this.srcCorners = new PointD[]{this.detectedPoints.get(0),
                                this.detectedPoints.get(1),
                                this.detectedPoints.get(2),
                                this.detectedPoints.get(3)};
                        Mat srcPointsMat = new PointMat(this.srcCorners);
                        // After initPoints, three corners are appended: top-right (warpWidth−1,
                        // 0), bottom-left and bottom-right. dstCorners takes the first four
                        // entries. With the example sizes, the rectangle is 455 × 304.
                        StringUtils.initPoints(0.0D, 0.0D, this.dstPoints);
                        this.dstPoints.add(new PointD((double) (warpWidth - 1), 0.0D));
                        this.dstPoints.add(new PointD(0.0D, (double) (this.cropHeight - 1 - heightOffset)));
                        this.dstPoints.add(new PointD((double) (warpWidth - 1), (double) (this.cropHeight - 1 - heightOffset)));
                        this.dstCorners = new PointD[]{this.dstPoints.get(0), this.dstPoints.get(1), this.dstPoints.get(2), this.dstPoints.get(3)};
                        Mat dstPointsMat = new PointMat(this.dstCorners);

                        // The warp target is cropWidth × (cropHeight − cornerSize), which is 455 ×
                        // 304 with the example sizes.
                        double warpHeight = (double) (this.cropHeight - heightOffset);
                        // straighten the sheet between the four corner marks
                        Mat transform = Imgproc.getPerspectiveTransform(srcPointsMat, dstPointsMat);
                        Mat warped = new Mat(this.cropHeight - heightOffset, warpWidth, MatType.COLOR);
                        Imgproc.warpPerspective(this.cropMat, warped, transform, new Size(warpWidth, warpHeight));
                        transform.release();
                        // Resizing to one fixed size means the fractional regions used by the
                        // readers fall in the same places for every camera resolution.
                        Imgproc.resize(warped, warped, new Size(1054.552D, 1411.78D));
                        // Min-max stretches the intensities to 0–255, which evens out lighting
                        // before the gray conversion.
                        Core.normalize(warped, warped, 0.0D, 255.0D, 32);
                        Imgproc.cvtColor(warped, this.grayMat, 6);
                        this.outputMat.release();
                        // outputMat becomes the colour canvas that the readers mark and that gets
                        // saved. The old buffer is released first.
                        this.outputMat = warped.clone();
                        Imgproc.GaussianBlur(this.grayMat, this.blurredMat, new Size(9.0D, 9.0D), 10.0D);
                        int blockSize = this.imageStore.blockSize(scaleFactor);
                        double constant = this.imageStore.constantFor(scaleFactor);
                        // Block size and constant come from imageStore for the current
                        // scaleFactor. The readers sample the resulting binary image.
                        Imgproc.adaptiveThreshold(this.blurredMat, this.thresholdMat, 255.0D, 0, 0, blockSize, constant);
                        this.cellMats = new Mat[12];

                        // Both readers sample thresholdMat. readCells in mode 1 sets keyAnswers
                        // from the answers it reads.
                        if (this.mode == 1) {
                            this.examCode = this.readExamCode(this.thresholdMat);
                            Log.e("Loi_MaDe", this.examCode);
                            // Four corners can only be complete while the last window is searched,
                            // so this break ends the frame's work and no review opens for it.
                            if (errorState == 1) {
                                errorState = 0;
                                break;
                            }
                            StringUtils.saveMatTo(StringUtils.newBuilder("MaDe"), this.examCode, this.imageStore, "cloneOG", warped);
                            this.readCells(this.thresholdMat, this.cellMats);

                        }

                        if (this.mode == 2) {
                            Mat idSource = this.thresholdMat;
                            char[] idDigits = new char[4];

                            // Each digit starts as '-' (char 45), so positions markCells does not
                            // fill stay visible as dashes.
                            for (byte index = 0; index < 4; ++index) {
                                idDigits[index] = 45;
                            }

                            // The student-code area is the right quarter of the columns and the
                            // top quarter of the rows. On a sheet about 1054×1411 that is x
                            // 789–1052 and y 0–352.
                            double quarterRows = (double) (idSource.rows() / 4);
                            double quarterCols = (double) (idSource.cols() / 4);
                            PointD idTopLeft = new PointD(quarterCols * 3.0D, 0.0D);
                            PointD idBottomRight = new PointD(quarterCols * 4.0D, quarterRows);
                            RectI idRect = new RectI(idTopLeft, idBottomRight);
                            // The cell size scales with a sum that StringUtils computes over the
                            // region. The same formula is used in readExamCode and readCells.
                            double idWidth = StringUtils.regionSum(this.thresholdMat, idRect, 14);
                            double idCellSize = idWidth / 131.819D;
                            Mat idMat = this.thresholdMat.submat(idRect);
                            double idCols = idMat.cols();
                            double idStepX = StringUtils.calcOffset(idCellSize, 4.0D, idCols, idCols, idCols, idCols, 2.0D);
                            double idRows = idMat.rows();
                            double idStepY = StringUtils.calcOffset(idCellSize, 10.0D, idRows, idRows, idRows, idRows, 2.0D);

                            // The start point is the same on each pass, and the first coordinate
                            // is the y value. Only row changes, and markCells fills idDigits for
                            // that row.
                            for (byte row = 0; row < 10; ++row) {
                                double top = idRect.y;
                                double y = StringUtils.calcValue(top, top, top, top, idStepY);
                                double left = idRect.x;
                                double x = StringUtils.calcValue(left, left, left, left, idStepX);
                                this.scanner.markCells(new PointD(y, x), 4, idCellSize, idSource, idDigits, row, this.outputMat);
                            }

                            // Debug images of the code area are written to the "Loi" folder before
                            // the digits are checked.
                            this.imageStore.saveMat("Loi", "xxxzSBD", this.outputMat);
                            this.imageStore.saveMat("Loi", "xxxzSBDT", this.thresholdMat);
                            String studentCode;
                            // If checkAnswers rejects the digits, the student-code error screen
                            // opens and the code is left empty.
                            if (!this.imageStore.checkAnswers(idDigits, (byte) 4)) {
                                this.errorState = 1;
                                startActivity(new Intent(testview3.this, activity_loi_SBD.class));
                                studentCode = "";
                            } else {
                                studentCode = StringUtils.newBuilder(
                                        StringUtils.newBuilder(
                                                StringUtils.newBuilder(
                                                        StringUtils.newBuilder("").append(idDigits[0]).toString()).append(idDigits[1]).toString()).append(idDigits[2]).toString()).append(idDigits[3]).toString();
                            }

                            this.answerCode = studentCode;
                            // Reading stops at the first failure: after a bad student code the
                            // exam code is never read.
                            if (this.errorState == 1) {
                                this.errorState = 0;
                                break;
                            }
                            this.examCode = this.readExamCode(this.thresholdMat);
                            if (this.errorState == 1) {
                                this.errorState = 0;
                                break;
                            }
                            // The warped sheet is saved under the student's "HS" folder before
                            // grading, so it is kept even when no key is found.
                            StringUtils.saveMatTo(StringUtils.newBuilder("HS"), this.answerCode, this.imageStore, "cloneOG", warped);
                            this.imageStore.saveMat("HSloi", "cloneOG", warped);
                            // Crop of the name area from the annotated sheet. With 1054 × 1411 it
                            // runs from about (114.6, 8.8) to (526, 87.7); its lower edge uses
                            // outCols/3.
                            double outRows = (double) (this.outputMat.rows() / 4);
                            double outCols = (double) (this.outputMat.cols() / 4);
                            PointD nameTopLeft = new PointD(outCols / 2.3D, outRows / 40.0D);
                            PointD nameBottomRight = new PointD(2.0D * outCols, outCols / 3.0D);
                            RectI imoshow = new RectI(nameTopLeft, nameBottomRight);
                            Mat ANHImoshow = this.outputMat.submat(imoshow);
                            String folderName = StringUtils.newBuilder("HS").append(this.answerCode).toString();
                            StringUtils.saveMatNamed(StringUtils.newBuilder("Name HS"), this.answerCode, this.imageStore, folderName, ANHImoshow);
                            // The loop does not break, so if two items share an exam code, the
                            // last one supplies the key.
                            boolean keyFound = false;
                            for (int k = 0; k < this.contestItems.size(); ++k) {
                                if (this.contestItems.get(k).examCode.equals(this.examCode)) {
                                    this.keyAnswers = this.contestItems.get(k).answerKey;
                                    keyFound = true;
                                }
                            }

                            // A missing key sets errorState, so the grading below is skipped for
                            // this frame. The dialog itself is posted to the UI thread.
                            if (!keyFound) {
                                this.errorState = 1;
                                this.runOnUiThread(new ErrorDialogRunnable2(this));
                            } else {
                                this.readCells(this.thresholdMat, this.cellMats);
                            }
                        }
                        // The warped Mat is no longer needed, because outputMat holds its clone.
                        warped.release();

                        // An error here comes from the missing-key check in mode 2 or from missing
                        // key answers in mode 1. The flag is reset and nothing is graded or opened
                        // for this frame.
                        if (this.errorState == 1) {
                            this.errorState = 0;
                        } else {
                            if (this.mode == 2) {
                                // Points per question is maxScore divided by questionCount, for
                                // example 10 / 40 = 0.25. StringUtils turns this and the correct
                                // count into the rounded score.
                                double pointPerQuestion = this.maxScore / this.questionCount;
                                double correct = correctCount;
                                double percent = StringUtils.calcPercent(correct, pointPerQuestion, correct, pointPerQuestion, correct, pointPerQuestion, 100.0D);
                                double rounded = StringUtils.roundScore(percent, percent, percent, 100.0D);
                                this.score = rounded;
                                StringUtils.logWithTag(StringUtils.buildPair(pointPerQuestion, " :  ", rounded), "", "CauDung");
                                // All score and rank text is drawn on the same row, at the y that
                                // cellY gives for this canvas.
                                double textY = StringUtils.cellY(this.outputMat, 13, 60);
                                double max = this.maxScore;
                                // calcGrade relates the rounded score to maxScore on a 10 scale. A
                                // grade of exactly 10 prints maxScore instead of the rounded
                                // score.
                                double grade = StringUtils.calcGrade(max, max, max, rounded, max, 10.0D);
                                String scoreText;
                                // The text is formatted with decimals only when the score has a
                                // fractional part: 7.5 gives 75 % 10 = 5 and decimals, while 8.0
                                // gives 80 % 10 = 0 and "8".
                                if (grade != 10.0D) {
                                    if (rounded * 10.0D % 10.0D != 0.0D) {
                                        scoreText = StringUtils.formatDouble(rounded, "");
                                        StringUtils.putText(
                                                this.outputMat,
                                                scoreText,
                                                (double) (this.outputMat.cols() / 34),
                                                textY,
                                                0,
                                                2.3D,
                                                this.textColor.values[0],
                                                this.textColor.values[1],
                                                this.textColor.values[2],
                                                this.textColor.values[3],
                                                5);
                                    } else {
                                        scoreText = StringUtils.joinInt(new StringBuilder(), (int) rounded, "");
                                        StringUtils.putText(
                                                this.outputMat,
                                                scoreText,
                                                (double) (this.outputMat.cols() / 34),
                                                textY,
                                                0,
                                                2.3D,
                                                this.textColor.values[0],
                                                this.textColor.values[1],
                                                this.textColor.values[2],
                                                this.textColor.values[3],
                                                5);
                                    }
                                } else if (rounded * 10.0D % 10.0D != 0.0D) {
                                    scoreText = StringUtils.joinFloat(new StringBuilder(), this.maxScore, "");
                                    StringUtils.putText(
                                            this.outputMat,
                                            scoreText,
                                            (double) (this.outputMat.cols() / 34),
                                            textY,
                                            0,
                                            2.3D,
                                            this.textColor.values[0],
                                            this.textColor.values[1],
                                            this.textColor.values[2],
                                            this.textColor.values[3],
                                            5);
                                } else {
                                    scoreText = StringUtils.joinInt(new StringBuilder(), (int) this.maxScore, "");
                                    StringUtils.putText(
                                            this.outputMat,
                                            scoreText,
                                            (double) (this.outputMat.cols() / 34),
                                            textY,
                                            0,
                                            2.3D,
                                            this.textColor.values[0],
                                            this.textColor.values[1],
                                            this.textColor.values[2],
                                            this.textColor.values[3],
                                            5);
                                }

                                // The rank bands are 10, [8, 10), [6.5, 8), [5, 6.5), [3, 5) and
                                // below 3. A grade above 10 falls in no band and gets no label.
                                if (grade == 10.0D) {
                                    StringUtils.putText(
                                            this.outputMat,
                                            "Xuat sac",
                                            (double) (this.outputMat.cols() / 5),
                                            textY,
                                            7,
                                            2.5D,
                                            this.textColor.values[0],
                                            this.textColor.values[1],
                                            this.textColor.values[2],
                                            this.textColor.values[3],
                                            4);
                                }

                                if (grade >= 8.0D && grade < 10.0D) {
                                    StringUtils.putText(
                                            this.outputMat,
                                            "Gioi",
                                            (double) (this.outputMat.cols() / 3),
                                            textY,
                                            7,
                                            2.5D,
                                            this.textColor.values[0],
                                            this.textColor.values[1],
                                            this.textColor.values[2],
                                            this.textColor.values[3],
                                            4);
                                }

                                if (grade < 8.0D && grade >= 6.5D) {
                                    StringUtils.putText(
                                            this.outputMat,
                                            "Kha",
                                            (double) (this.outputMat.cols() / 3),
                                            textY,
                                            7,
                                            2.5D,
                                            this.textColor.values[0],
                                            this.textColor.values[1],
                                            this.textColor.values[2],
                                            this.textColor.values[3],
                                            4);
                                }

                                if (grade < 6.5D && grade >= 5.0D) {
                                    StringUtils.putText(
                                            this.outputMat,
                                            "TB",
                                            (double) (this.outputMat.cols() / 3),
                                            textY,
                                            7,
                                            2.5D,
                                            this.textColor.values[0],
                                            this.textColor.values[1],
                                            this.textColor.values[2],
                                            this.textColor.values[3],
                                            4);
                                }

                                if (grade < 5.0D && grade >= 3.0D) {
                                    StringUtils.putText(
                                            this.outputMat,
                                            "Yeu",
                                            (double) (this.outputMat.cols() / 3),
                                            textY,
                                            7,
                                            2.5D,
                                            this.textColor.values[0],
                                            this.textColor.values[1],
                                            this.textColor.values[2],
                                            this.textColor.values[3],
                                            4);
                                }

                                if (grade < 3.0D) {
                                    StringUtils.putText(
                                            this.outputMat,
                                            "Kem",
                                            (double) (this.outputMat.cols() / 3),
                                            textY,
                                            7,
                                            2.5D,
                                            this.textColor.values[0],
                                            this.textColor.values[1],
                                            this.textColor.values[2],
                                            this.textColor.values[3],
                                            4);
                                }

                                // The tally is cleared only after it has been used, ready for the
                                // next sheet.
                                correctCount = 0;
                                StringBuilder nameBuilder = new StringBuilder();
                                // Both paths start at the storage root plus the contest id and the
                                // student's "HS" folder. clonePath names clone--.jpeg, the same
                                // folder and name that saveMat receives at the end of this path.
                                StringUtils.appendStoragePath(nameBuilder, "/.hinhcuatao/contest");
                                String namePath = StringUtils.joinText(nameBuilder.append(this.contestId).append("/HS").append(this.answerCode)
                                        .append("/Name HS"), this.answerCode, ".jpeg");
                                StringBuilder cloneBuilder = new StringBuilder();
                                StringUtils.appendStoragePath(cloneBuilder, "/.hinhcuatao/contest");
                                String clonePath = StringUtils.joinText(cloneBuilder.append(this.contestId).append("/HS"), this.answerCode, "/clone--.jpeg");
                                String code = this.answerCode;
                                // Upserts by student code within the contest: a match updates that
                                // record's id, and no match inserts with the store's largest id
                                // plus one.
                                ArrayList<ResultRecord> records = this.scoreStore.getRecordsByBkt(this.contestId);
                                boolean isNewRecord = true;
                                for (int k = 0; k < records.size(); ++k) {
                                    if (records.get(k).answerCode.equals(code)) {
                                        this.recordId = records.get(k).id;
                                        isNewRecord = false;
                                        break;
                                    }
                                }

                                if (isNewRecord) {
                                    records.clear();
                                    ScoreStore store = this.scoreStore;
                                    store.insertRecord(store.getMaxId() + 1, StringUtils.joinDouble(new StringBuilder(), this.score, ""), this.answerCode,
                                            StringUtils.joinText(new StringBuilder(), this.examCode, ""), this.answers, clonePath, namePath,
                                            this.contestId, this.prefs.getCid(), this.coefficient);
                                } else {
                                    this.scoreStore.updateRecord(this.recordId, StringUtils.joinDouble(new StringBuilder(), this.score, ""), this.answerCode,
                                            StringUtils.joinText(new StringBuilder(), this.examCode, ""), this.answers, clonePath, namePath,
                                            this.contestId, this.prefs.getCid(), this.coefficient);
                                }
                                // A 500 ms vibration, given only when the setting is on, tells the
                                // user that the sheet has been graded.
                                if (rungSettings.isRungEnabled()) {
                                    Vibrator vibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                                    // Vibrate for 500 milliseconds
                                    vibrator.vibrate(500L);
                                }
                                if (soundSetting.isEnabled()) {
                                    player.start();
                                }
                                // The name image at namePath is shown through the UI thread,
                                // because this code runs on the camera thread.
                                this.runOnUiThread(new DelayedImageLoader(this, namePath));
                            }

                            // The review path uses folder "MaDe" plus the exam code and file name
                            // examCode + "--", matching the saveMat call just below.
                            if (this.mode == 1 && this.errorState != 1 && !this.reviewOpened) {
                                // The flag is set before the activity starts, so later frames
                                // cannot open a second review before onResume clears it.
                                this.reviewOpened = true;
                                this.imageStore.saveMat(StringUtils.newBuilder("MaDe").append(this.examCode).toString(), StringUtils.joinText(new StringBuilder(), this.examCode, "--"), this.outputMat);
                                Intent reviewIntent = new Intent(this, ReviewMade.class);
                                StringBuilder pathBuilder = StringUtils.intentBuilder(reviewIntent, "made", this.examCode);
                                StringUtils.appendStoragePath(pathBuilder, "/.hinhcuatao/contest");
                                StringUtils.savePathToIntent(pathBuilder.append(this.contestId).append("/MaDe").append(this.examCode).append("/"),
                                        this.examCode, "--.jpeg", reviewIntent, "path");
                                reviewIntent.putExtra("key", this.keyAnswers);
                                this.startActivity(reviewIntent);
                            }

                            stopScan = false;
                        }
                    }

                    // Clearing here stops the contour loop after an error or an incomplete point
                    // set.
                    if (stopScan) {
                        contours.clear();
                        break;
                    }
                    // The annotated canvas is written as clone--, the file that clonePath in the
                    // stored record points to.
                    if (this.mode == 2) {
                        this.imageStore.saveMat(StringUtils.newBuilder("HS").append(this.answerCode).toString(), "clone--", this.outputMat);
                    }
                    // the sheet of this frame is done
                    break;
                } else {
                    // The rejected contour is removed, and stepping j back keeps the next contour,
                    // which shifts into index j, from being skipped.
                    contours.remove(j--);
                }
            }
            contours.clear();
        }
        // Per-frame state is reset so each frame starts with no corners found.
        detectedPoints.clear();
        dstPoints.clear();
        for (i = 0; i < 4; ++i) {
            detectedCorners[i] = 0;
        }

        // The returned frame is what the preview shows, including the corner boxes drawn through
        // cropMat.
        return this.frameMat;
    }

    /**
     * Reads three digits from the top quarter of the sheet, between grid positions 2 and 3 of 4,
     * and returns them as a string. On failure it returns "" with errorState set to 1, so callers
     * must check errorState after the call.
     */
    public String readExamCode(Mat mat) {
        char[] digits = new char[3];

        for (byte index = 0; index < 3; ++index) {
            digits[index] = 45;
        }

        // The region is measured on thresholdMat while the digits are read from mat. Both callers
        // pass thresholdMat, so here the two are the same image.
        double left = StringUtils.gridPos(mat, 2, 4);
        PointD topLeft = new PointD(left, 0.0D);
        double right = StringUtils.gridPos(mat, 3, 4);
        double bottom = (double) (mat.rows() / 4);
        PointD bottomRight = new PointD(right, bottom);
        RectI codeRect = new RectI(topLeft, bottomRight);
        double regionWidth = StringUtils.regionSum(this.thresholdMat, codeRect, 14);
        double cellSize = regionWidth / 131.819D;
        Mat codeMat = this.thresholdMat.submat(codeRect);
        double codeCols = codeMat.cols();
        // StringUtils derives the step sizes from the cell size and the region's dimensions, using
        // 4 columns and 10 rows.
        double stepX = StringUtils.calcSpacing(cellSize, 4.0D, codeCols, codeCols, 2.0D);
        double codeRows = codeMat.rows();
        double stepY = StringUtils.calcSpacing(cellSize, 10.0D, codeRows, codeRows, 2.0D);

        for (byte row = 0; row < 10; ++row) {
            double y = (double) codeRect.y;
            double x = (double) codeRect.x;
            // The start point is offset by one step in each direction plus one extra cell in x.
            // The first coordinate is y, and markCells fills 3 digit slots for the given row.
            this.scanner.markCells(new PointD(y + stepY, x + stepX + cellSize), 3, cellSize, mat, digits, row, this.outputMat);
        }

        this.imageStore.saveMat("Loi", "xxxzMaDe", this.outputMat);
        this.imageStore.saveMat("Loi", "xxxzMaDeT", this.thresholdMat);
        // A rejected code opens the exam-code error screen. The caller sees errorState 1 and stops
        // the frame.
        if (!this.imageStore.checkAnswers(digits, (byte) 3)) {
            this.errorState = 1;
            this.startActivity(new Intent(testview3.this, activity_loi_nhap_made.class));
            return "";
        } else {
            return StringUtils.newBuilder(
                    StringUtils.newBuilder(
                            StringUtils.newBuilder("").append(digits[0]).toString()).append(digits[1]).toString()).append(digits[2]).toString();
        }
    }

    /**
     * Shows the missing-key dialog with the exam code placed between two string resources. Dialogs
     * must be shown on the UI thread; onCameraFrame reaches this only through ErrorDialogRunnable2
     * via runOnUiThread.
     */
    public static void showErrorDialog(testview3 activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String title = activity.getResources().getString(R.string.dapan_title);
        builder.setTitle(title);
        builder.setIcon(R.drawable.errorreview);
        String message = activity.getResources().getString(R.string.dapan_error1) + activity.examCode + activity.getResources().getString(R.string.dapan_error2);
        builder.setMessage(message);
        builder.setCancelable(true);
        OkClickListener listener = new OkClickListener(activity);
        builder.setNegativeButton("OK", listener);
        builder.create();
        builder.show();
    }

    /**
     * Splits the sheet below its top quarter into three bands, each holding four blocks of ten
     * questions, and reads one answer character per question into answers. Mode 1 also reports
     * unanswered questions; mode 2 grades each answer against keyAnswers.
     */
    public void readCells(Mat mat, Mat[] cells) {
        int quarterWidth = mat.cols() / 4;
        mat.rows();
        RectI[] cellRects = new RectI[12];
        int count = this.questionCount;
        int remainder = count % 10;
        int tens = count / 10;
        // Number of blocks is questionCount divided by 10, rounded up: 25 questions gives 3
        // blocks. cellRects has 12 slots, so at most 120 questions fit.
        int nRep = remainder != 0 ? tens + 1 : tens;
        this.answers = "";
        // Unanswered key questions of all blocks, listed on one error screen after the last block.
        String missing = "";
        // every block holds up to ten questions
        for (int block = 0; block < nRep; ++block) {
            // Blocks 0–3 are in the first band, 4–7 in the second and 8–11 in the last one, which
            // runs to the bottom row. Within a band, cellX picks the block's quarter of the width.
            if (block < 4) {
                double left = StringUtils.cellX(mat, 4, block);
                double top = (double) (mat.rows() / 4);
                PointD topLeft = new PointD(left, top);
                double right = StringUtils.cellX(mat, 4, block + 1);
                double bottom = StringUtils.cellY(mat, 2, 4);
                PointD bottomRight = new PointD(right, bottom);
                cellRects[block] = new RectI(topLeft, bottomRight);
                cells[block] = new Mat(cellRects[block].width, cellRects[block].height, MatType.COLOR);
                cells[block] = mat.submat(cellRects[block]);
            } else if (block < 8) {
                double left = StringUtils.cellX(mat, 4, block - 4);
                double top = StringUtils.cellY(mat, 2, 4);
                PointD topLeft = new PointD(left, top);
                double right = StringUtils.cellX(mat, 4, block - 3);
                double bottom = StringUtils.cellY(mat, 3, 4);
                PointD bottomRight = new PointD(right, bottom);
                cellRects[block] = new RectI(topLeft, bottomRight);
                cells[block] = new Mat(cellRects[block].width, cellRects[block].height, MatType.COLOR);
                cells[block] = mat.submat(cellRects[block]);
            } else {
                double left = StringUtils.cellX(mat, 4, block - 8);
                double top = StringUtils.cellY(mat, 3, 4);
                PointD topLeft = new PointD(left, top);
                double right = StringUtils.cellX(mat, 4, block - 7);
                double bottom = mat.rows();
                PointD bottomRight = new PointD(right, bottom);
                cellRects[block] = new RectI(topLeft, bottomRight);
                cells[block] = new Mat(cellRects[block].width, cellRects[block].height, MatType.COLOR);
                cells[block] = mat.submat(cellRects[block]);
            }

            // The cell size comes from the block's own width with the same factors as the code
            // readers, so the bubbles scale with the block.
            double scaledWidth = (double) (cells[block].cols() * 14);
            double cellSize = scaledWidth / 131.819D;
            cells[block] = new Mat(cellRects[block].width, cellRects[block].height, MatType.COLOR);
            cells[block] = mat.submat(cellRects[block]);
            double cellCols = cells[block].cols();
            // Steps cover 4 answer columns and 10 question rows in the block.
            double stepX = StringUtils.calcSpacing(cellSize, 4.0D, cellCols, cellCols, 2.0D);
            double cellRows = cells[block].rows();
            double stepY = StringUtils.calcSpacing(cellSize, 10.0D, cellRows, cellRows, 2.0D);
            if (this.mode == 1) {
                for (int row = 0; row < 10; ++row) {
                    // Rows past questionCount are skipped, so the last block may read fewer than
                    // ten.
                    if (block * 10 + row < this.questionCount) {
                        this.answers += this.scanner.readAnswers(new PointD((double) cellRects[block].y + stepY, (double) cellRects[block].x + stepX), 4, cellSize, mat, row, this.outputMat);
                    }
                }

                Log.e("DapAnx", this.answers + "-");
                this.imageStore.saveMat("Loi", "xxxx", this.outputMat);

                // charAt(question) requires each readAnswers call to have added exactly one
                // character, so that index question matches its question.
                for (int row = 0; row < 10; ++row) {
                    int question = block * 10 + row;
                    // A 'Z' (no bubble filled) counts as missing. Question numbers are listed 1-based, for example
                    // "3, 7, ".
                    if (question < this.questionCount && this.answers.charAt(question) == 'Z') {
                        missing = StringUtils.newBuilder(missing).append(question + 1).append(", ").toString();
                        this.errorState = 1;
                    }
                }

                // Missing answers are gathered over all blocks, and the error screen opens once,
                // after the last block.
                if (this.errorState == 1 && block == nRep - 1) {
                    Intent errorIntent = new Intent(this, ErrorNhapDapAn.class);
                    errorIntent.putExtra("cau", missing);
                    this.startActivity(errorIntent);
                }

                // The key takes the answers read so far. After the last block it holds all of
                // them.
                this.keyAnswers = this.answers;
            }

            // keyAnswers must be at least questionCount long, because each graded question reads
            // its character.
            if (this.mode == 2) {
                for (int row = 0; row < 10; ++row) {
                    int question = block * 10 + row;
                    if (question < this.questionCount) {
                        this.answers = (new StringBuilder()).append(this.answers).append(this.scanner.readAnswers(new PointD((double) cellRects[block].y + stepY, (double) cellRects[block].x + stepX), 4, cellSize, mat, row, this.outputMat)).toString();
                        // drawAnswerMarks compares the key character with the answer just read,
                        // marks the canvas, and returns an amount that is added to the static
                        // correctCount.
                        correctCount = correctCount + this.scanner.drawAnswerMarks(new PointD((double) cellRects[block].y + stepY, (double) cellRects[block].x + stepX), 4, cellSize, row, this.outputMat,
                                this.keyAnswers.charAt(question), this.answers.charAt(question));
                    }
                }
            }
        }
    }
}
