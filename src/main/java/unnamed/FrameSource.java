package unnamed;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The camera view under the name some scan screens and layouts use.
 */
public class FrameSource extends CameraView {

    public FrameSource(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
