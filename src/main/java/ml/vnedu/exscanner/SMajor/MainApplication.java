/*
 * Application subclass whose onCreate only calls the superclass and does no start-up work.
 */
package ml.vnedu.exscanner.SMajor;

import android.app.Application;

public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
