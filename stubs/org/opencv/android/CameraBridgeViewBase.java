// Stand-in for OpenCV's Android camera view base: OpenCV's Android part is not served for a desktop JVM, and the
// camera is a device. The frames come from the subclass (JavaCameraView reads a picture file).
package org.opencv.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.opencv.core.Mat;

/**
 * A camera view that hands every frame to a CvCameraViewListener2 and draws the Mat the listener returns.
 */
public abstract class CameraBridgeViewBase extends SurfaceView {
    private static final String TAG = "CameraBridge";

    protected static final int MAX_UNSPECIFIED = -1;

    protected int mFrameWidth;
    protected int mFrameHeight;
    protected int mMaxWidth = MAX_UNSPECIFIED;
    protected int mMaxHeight = MAX_UNSPECIFIED;

    private CvCameraViewListener2 mListener;
    private boolean mEnabled;
    private boolean mStarted;
    private Bitmap mCacheBitmap;

    public CameraBridgeViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Receives the camera's start, stop and every frame. */
    public interface CvCameraViewListener2 {
        void onCameraViewStarted(int width, int height);

        void onCameraViewStopped();

        /** @return the Mat to show on the screen */
        Mat onCameraFrame(CvCameraViewFrame inputFrame);
    }

    /** One camera frame. */
    public interface CvCameraViewFrame {
        /** @return the frame as RGBA (CV_8UC4) */
        Mat rgba();

        /** @return the frame as gray (CV_8UC1) */
        Mat gray();
    }

    public void setCvCameraViewListener(CvCameraViewListener2 listener) {
        mListener = listener;
    }

    /** Limits the frame size the camera delivers. */
    public void setMaxFrameSize(int maxWidth, int maxHeight) {
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
    }

    /** Starts the camera: the listener hears onCameraViewStarted, then receives frames. */
    public synchronized void enableView() {
        mEnabled = true;
        if (mStarted) {
            return;
        }
        if (!connectCamera(getWidth(), getHeight())) {
            Log.e(TAG, "Could not connect camera");
            return;
        }
        mStarted = true;
        if (mListener != null) {
            mListener.onCameraViewStarted(mFrameWidth, mFrameHeight);
        }
        startFrames();
    }

    /** Stops the camera: frames stop, then the listener hears onCameraViewStopped. */
    public void disableView() {
        synchronized (this) {
            mEnabled = false;
            if (!mStarted) {
                return;
            }
            mStarted = false;
        }
        disconnectCamera();
        if (mListener != null) {
            mListener.onCameraViewStopped();
        }
    }

    /** Opens the camera, sets mFrameWidth/mFrameHeight; the frames start with startFrames(). */
    protected abstract boolean connectCamera(int width, int height);

    /** Starts delivering frames after the listener has heard onCameraViewStarted. */
    protected abstract void startFrames();

    /** Stops delivering frames and waits until the last one is done. */
    protected abstract void disconnectCamera();

    /** Hands a frame to the listener and draws what it returns. */
    protected void deliverAndDrawFrame(CvCameraViewFrame frame) {
        Mat modified = mListener != null ? mListener.onCameraFrame(frame) : frame.rgba();
        if (modified == null || modified.empty()) {
            return;
        }
        SurfaceHolder holder = getHolder();
        if (holder == null || holder.getSurface() == null || !holder.getSurface().isValid()) {
            return;
        }
        if (mCacheBitmap == null || mCacheBitmap.getWidth() != modified.cols() || mCacheBitmap.getHeight() != modified.rows()) {
            mCacheBitmap = Bitmap.createBitmap(modified.cols(), modified.rows(), Bitmap.Config.ARGB_8888);
        }
        try {
            Utils.matToBitmap(modified, mCacheBitmap);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Cannot draw the frame: " + e.getMessage());
            return;
        }
        Canvas canvas = holder.lockCanvas();
        if (canvas != null) {
            canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
            canvas.drawBitmap(mCacheBitmap, new Rect(0, 0, mCacheBitmap.getWidth(), mCacheBitmap.getHeight()),
                    new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
            holder.unlockCanvasAndPost(canvas);
        }
    }
}
