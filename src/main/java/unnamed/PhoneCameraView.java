package unnamed;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The camera view under the name a scan screen uses.
 */
public class PhoneCameraView extends CameraView {

    public PhoneCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
