// Stand-in for OpenCV's Android JavaCameraView: the camera is a device. This one reads the picture file named by
// the system property "exscanner.camera.picture" and delivers it, again and again, as the camera's frames.
package org.opencv.android;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

/**
 * A camera whose frames are a picture file. After enableView() a background thread hands the picture to the
 * listener as an RGBA frame, with a short pause between frames, until disableView().
 */
public class JavaCameraView extends CameraBridgeViewBase {
    private static final String TAG = "JavaCameraView";

    /** The system property naming the picture the camera sees. */
    public static final String PICTURE_PROPERTY = "exscanner.camera.picture";

    /** Pause between two frames, in ms. */
    private static final long FRAME_PAUSE_MS = 100;

    private Mat mPicture;
    private Thread mThread;
    private volatile boolean mStopThread;

    public JavaCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean connectCamera(int width, int height) {
        OpenCVLoader.initDebug();
        String path = System.getProperty(PICTURE_PROPERTY);
        if (path == null) {
            Log.e(TAG, "No picture: the property " + PICTURE_PROPERTY + " is not set");
            return false;
        }
        Mat bgr = Imgcodecs.imread(path);
        if (bgr.empty()) {
            Log.e(TAG, "Cannot read the picture " + path);
            return false;
        }
        // Like a camera, deliver no frame larger than the maximum frame size.
        double scale = 1.0;
        if (mMaxWidth > 0 && bgr.cols() > mMaxWidth) {
            scale = Math.min(scale, (double) mMaxWidth / bgr.cols());
        }
        if (mMaxHeight > 0 && bgr.rows() > mMaxHeight) {
            scale = Math.min(scale, (double) mMaxHeight / bgr.rows());
        }
        if (scale < 1.0) {
            Imgproc.resize(bgr, bgr, new Size(Math.round(bgr.cols() * scale), Math.round(bgr.rows() * scale)), 0, 0, Imgproc.INTER_AREA);
        }
        mPicture = new Mat();
        Imgproc.cvtColor(bgr, mPicture, Imgproc.COLOR_BGR2RGBA);
        bgr.release();
        mFrameWidth = mPicture.cols();
        mFrameHeight = mPicture.rows();
        return true;
    }

    @Override
    protected void startFrames() {
        mStopThread = false;
        mThread = new Thread(new CameraWorker(), "JavaCameraView");
        mThread.start();
    }

    @Override
    protected void disconnectCamera() {
        mStopThread = true;
        Thread thread = mThread;
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        mThread = null;
        if (mPicture != null) {
            mPicture.release();
            mPicture = null;
        }
    }

    /** One frame: a copy of the picture, refreshed before every delivery. */
    protected class JavaCameraFrame implements CvCameraViewFrame {
        private final Mat mRgba = new Mat();
        private final Mat mGray = new Mat();

        void refresh(Mat picture) {
            picture.copyTo(mRgba);
        }

        @Override
        public Mat rgba() {
            return mRgba;
        }

        @Override
        public Mat gray() {
            Imgproc.cvtColor(mRgba, mGray, Imgproc.COLOR_RGBA2GRAY);
            return mGray;
        }

        void release() {
            mRgba.release();
            mGray.release();
        }
    }

    private class CameraWorker implements Runnable {
        @Override
        public void run() {
            JavaCameraFrame frame = new JavaCameraFrame();
            Mat picture = mPicture;
            try {
                while (!mStopThread) {
                    frame.refresh(picture);
                    deliverAndDrawFrame(frame);
                    try {
                        Thread.sleep(FRAME_PAUSE_MS);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            } finally {
                frame.release();
            }
        }
    }
}
