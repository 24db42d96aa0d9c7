/*
 * Animation evaluator for packed ARGB color ints that blends red, green and blue in linear light
 * instead of on the stored values.
 */
package unnamed;

import android.animation.TypeEvaluator;

public class GammaColorEvaluator implements TypeEvaluator {
    /**
     * Shared instance; the evaluator holds no state.
     */
    public static final GammaColorEvaluator INSTANCE = new GammaColorEvaluator();

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        int intValue = ((Integer) startValue).intValue();
        float f2 = ((float) ((intValue >> 24) & 255)) / 255.0f;
        float fPow = (float) Math.pow(((float) ((intValue >> 16) & 255)) / 255.0f, 2.2d);
        float fPow2 = (float) Math.pow(((float) ((intValue >> 8) & 255)) / 255.0f, 2.2d);
        float fPow3 = (float) Math.pow(((float) (intValue & 255)) / 255.0f, 2.2d);
        int intValue2 = ((Integer) endValue).intValue();
        float fPow4 = (float) Math.pow(((float) ((intValue2 >> 16) & 255)) / 255.0f, 2.2d);
        float fPow5 = (float) Math.pow(((float) ((intValue2 >> 8) & 255)) / 255.0f, 2.2d);
        float fPow6 = (float) Math.pow(((float) (intValue2 & 255)) / 255.0f, 2.2d);
        float fLerp = StringUtils.lerp(((float) ((intValue2 >> 24) & 255)) / 255.0f, f2, fraction, f2);
        float fLerp2 = StringUtils.lerp(fPow4, fPow, fraction, fPow);
        float fLerp3 = StringUtils.lerp(fPow5, fPow2, fraction, fPow2);
        float fPow7 = ((float) Math.pow(StringUtils.lerp(fPow6, fPow3, fraction, fPow3), 0.45454545454545453d)) * 255.0f;
        return Integer.valueOf(Math.round(fLerp * 255.0f) << 24 | Math.round(((float) Math.pow(fLerp2, 0.45454545454545453d)) * 255.0f) << 16 | Math.round(((float) Math.pow(fLerp3, 0.45454545454545453d)) * 255.0f) << 8 | Math.round(fPow7));
    }
}
