package unnamed;

import android.content.Intent;
import android.os.CountDownTimer;

import ml.vnedu.exscanner.SMajor.RequiringPermission;
import ml.vnedu.exscanner.SMajor.SplashScreenActivity;

/**
 * Counts the splash screen down: each tick moves its progress bar and percentage text on, and
 * when time is up it opens RequiringPermission and closes the splash.
 */
public class SplashTimer extends CountDownTimer {
    public final SplashScreenActivity activity;
    public final long total;

    public SplashTimer(SplashScreenActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
        this.total = millisInFuture;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        int progress = (int) ((total - millisUntilFinished) * 100 / total);
        activity.progressBar.setProgress(progress);
        activity.progressText.setText(progress + "%");
    }

    @Override
    public void onFinish() {
        activity.progressBar.setProgress(100);
        activity.progressText.setText("100%");
        activity.startActivity(new Intent(activity, RequiringPermission.class));
        activity.finish();
    }
}
