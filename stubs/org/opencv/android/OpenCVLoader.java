// Stand-in for OpenCV's Android loader: OpenCV's Android part is not served for a desktop JVM, so the native
// OpenCV is loaded through bytedeco's loader instead.
package org.opencv.android;

import android.content.Context;

/**
 * Loads the native OpenCV library.
 */
public class OpenCVLoader {

    /**
     * Loads the native OpenCV in the current process.
     * @return true when the library is loaded
     */
    public static boolean initDebug() {
        try {
            org.bytedeco.javacpp.Loader.load(org.bytedeco.opencv.opencv_java.class);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Loads the native OpenCV and reports the outcome to the callback.
     * @param version the OpenCV version asked for (the served one is used)
     * @param appContext the caller's context
     * @param callback told SUCCESS, or INIT_FAILED when the library cannot be loaded
     * @return true when the library is loaded
     */
    public static boolean initAsync(String version, Context appContext, LoaderCallbackInterface callback) {
        boolean loaded = initDebug();
        callback.onManagerConnected(loaded ? LoaderCallbackInterface.SUCCESS : LoaderCallbackInterface.INIT_FAILED);
        return loaded;
    }
}
