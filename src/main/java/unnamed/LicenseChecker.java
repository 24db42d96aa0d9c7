package unnamed;

import android.content.Context;

import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;

/**
 * The OpenCV loader under the names the scan screens use (it checks no licence): the boolean checks load OpenCV
 * at once, the asynchronous ones report the outcome to the callback.
 */
public class LicenseChecker {

    private LicenseChecker() {
    }

    public static boolean isLoaded() {
        return OpenCVLoader.initDebug();
    }

    public static boolean isLicensed() {
        return OpenCVLoader.initDebug();
    }

    public static boolean initLocal() {
        return OpenCVLoader.initDebug();
    }

    public static boolean isReady() {
        return OpenCVLoader.initDebug();
    }

    public static boolean checkLicense() {
        return OpenCVLoader.initDebug();
    }

    public static boolean loadAsync(String version, Context context, LoaderCallbackInterface callback) {
        return OpenCVLoader.initAsync(version, context, callback);
    }

    public static boolean check(String version, Context context, LoaderCallbackInterface callback) {
        return OpenCVLoader.initAsync(version, context, callback);
    }

    public static boolean initAsync(String version, Context context, LoaderCallbackInterface callback) {
        return OpenCVLoader.initAsync(version, context, callback);
    }

    public static boolean verify(String version, Context context, LoaderCallbackInterface callback) {
        return OpenCVLoader.initAsync(version, context, callback);
    }

    public static boolean load(String version, Context context, LoaderCallbackInterface callback) {
        return OpenCVLoader.initAsync(version, context, callback);
    }
}
