// Stand-in for OpenCV's Android loader callback interface: OpenCV's Android part is not served for a desktop JVM.
package org.opencv.android;

/**
 * Receives the outcome of loading the OpenCV native library.
 */
public interface LoaderCallbackInterface {
    /** OpenCV initialization finished successfully. */
    int SUCCESS = 0;
    /** OpenCV library initialization has failed. */
    int INIT_FAILED = 0xff;

    /**
     * Called when the OpenCV library has been loaded (or failed to load).
     * @param status SUCCESS or an error code
     */
    void onManagerConnected(int status);
}
