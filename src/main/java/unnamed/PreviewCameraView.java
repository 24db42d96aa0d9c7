package unnamed;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The camera view under the name a scan screen uses.
 */
public class PreviewCameraView extends CameraView {

    public PreviewCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
