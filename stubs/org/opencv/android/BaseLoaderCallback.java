// Stand-in for OpenCV's Android base loader callback: OpenCV's Android part is not served for a desktop JVM.
package org.opencv.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Default loader callback: on success it does nothing, on failure it closes the calling activity.
 */
public abstract class BaseLoaderCallback implements LoaderCallbackInterface {
    private static final String TAG = "OpenCVLoader/BaseLoaderCallback";

    protected Context mAppContext;

    public BaseLoaderCallback(Context AppContext) {
        mAppContext = AppContext;
    }

    public void onManagerConnected(int status) {
        if (status == LoaderCallbackInterface.SUCCESS) {
            return;
        }
        Log.e(TAG, "OpenCV loading failed, status " + status);
        if (mAppContext instanceof Activity) {
            ((Activity) mAppContext).finish();
        }
    }
}
