package unnamed;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;

public abstract class w6 {

  /**
   * Called on the handler's thread after notifyFontRetrieved has returned, not during it.
   */
  public abstract void onFontRetrieved(Typeface typeface);

  /**
   * Posts the typeface to the given handler, or to the main thread if no handler is given.
   */
  public final void notifyFontRetrieved(final Typeface typeface, final Handler handler) {
    // A new main-thread Handler is created on each call that passes no handler.
    Handler h = (null == handler) ? new Handler(Looper.getMainLooper()) : handler;
    h.post(new Runnable() {
      @Override
      public void run() {
        onFontRetrieved(typeface);
      }
    });
  }

  /**
   * Posts a task to the given handler, or to the main thread if no handler is given;
   * the failure itself is not passed on.
   */
  public final void notifyFontFailed(final int reason,
      final Handler handler) {
    // The posted task is empty, so nothing runs for a failure.
    Handler h = (null == handler) ? new Handler(Looper.getMainLooper()) : handler;
    h.post(new Runnable() {
      @Override
      public void run() {
      }
    });
  }
}
