package unnamed;

import android.content.Context;

import org.opencv.android.BaseLoaderCallback;

/**
 * OpenCV's BaseLoaderCallback under the short name WFZ40 and CameraActivity use: a(int) is onManagerConnected, the
 * hook the screens override; its default is BaseLoaderCallback's handling.
 */
public class h80 extends BaseLoaderCallback {

    public h80(Context context) {
        super(context);
    }

    @Override
    public void onManagerConnected(int status) {
        a(status);
    }

    public void a(int status) {
        super.onManagerConnected(status);
    }
}
