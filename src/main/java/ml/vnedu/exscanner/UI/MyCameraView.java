/*
 * Exposes FrameSource in this package with the two-argument constructor that layout inflation
 * calls.
 */
package ml.vnedu.exscanner.UI;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.FrameSource;

public class MyCameraView extends FrameSource {

    public MyCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
