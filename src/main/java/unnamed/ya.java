package unnamed;

import android.content.Context;

import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;

/**
 * OpenCV's loader under the short name WFZ40 and CameraActivity use: a() loads the library at once, a(version,
 * context, callback) loads it and tells the callback the outcome.
 */
public final class ya {

    private ya() {
    }

    public static boolean a() {
        return OpenCVLoader.initDebug();
    }

    public static boolean a(String version, Context context, LoaderCallbackInterface callback) {
        return OpenCVLoader.initAsync(version, context, callback);
    }
}
