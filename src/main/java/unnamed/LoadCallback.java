package unnamed;

import android.content.Context;

import org.opencv.android.BaseLoaderCallback;

/**
 * OpenCV's BaseLoaderCallback under the name the scan screens use. The screens override the outcome under one of
 * several hook names; onManagerConnected hands on from hook to hook, so whichever one a screen overrides is
 * reached, and the last one does BaseLoaderCallback's own handling.
 */
public class LoadCallback extends BaseLoaderCallback {

    public LoadCallback(Context context) {
        super(context);
    }

    @Override
    public void onManagerConnected(int status) {
        onLoaded(status);
    }

    public void onLoaded(int status) {
        onLoadResult(status);
    }

    public void onLoadResult(int status) {
        onStatusChanged(status);
    }

    public void onStatusChanged(int status) {
        onLoadStatus(status);
    }

    public void onLoadStatus(int status) {
        onResult(status);
    }

    public void onResult(int status) {
        super.onManagerConnected(status);
    }
}
