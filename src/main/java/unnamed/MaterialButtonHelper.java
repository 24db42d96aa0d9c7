/*
 * Holds a button's style state (tint, corner radius, stroke, insets, ripple color) and turns it
 * into the background for API 21 and later. createBackgroundDrawable layers a tinted fill shape
 * and a stroke-only shape inside an InsetDrawable, then wraps them with a rounded ripple mask in a
 * ButtonRippleDrawable. updateBackground installs a rebuilt drawable on the button, or just
 * redraws it below API 21. updateTint pushes the tint list and mode onto the current fill shape.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;

public class MaterialButtonHelper {
    public ColorStateList backgroundTint;
    public final MaterialButton button;
    public int cornerRadius;
    public Drawable fillDrawable;
    public ColorStateList rippleColor;
    public boolean isBackgroundSet = false;
    /**
     * Flag 1 is Paint.ANTI_ALIAS_FLAG.
     */
    public final Paint strokePaint = new Paint(1);
    public int strokeWidth;
    public ColorStateList strokeColor;
    public static final boolean isLollipopOrLater = Build.VERSION.SDK_INT >= 21;
    public final Rect bounds = new Rect();
    public final RectF boundsF = new RectF();
    public int insetLeft;
    public int insetRight;
    public int insetTop;
    public int insetBottom;
    public PorterDuff.Mode tintMode;

    public GradientDrawable innerShape;
    public Drawable maskDrawable;
    public GradientDrawable maskShape;
    public GradientDrawable rippleShape;
    public GradientDrawable fillShape;
    public GradientDrawable strokeShape;

    public MaterialButtonHelper(MaterialButton button) {
        this.button = button;
    }

    @TargetApi(21)
    public final Drawable createBackgroundDrawable() {
        innerShape = new GradientDrawable();
        innerShape.setCornerRadius((float)cornerRadius + 1.0E-5f);
        innerShape.setColor(-1);
        // Runs right after innerShape is created so the new shape gets the current tint and mode.
        updateTint();
        strokeShape = new GradientDrawable();
        strokeShape.setCornerRadius((float)cornerRadius + 1.0E-5f);
        strokeShape.setColor(0);
        strokeShape.setStroke(strokeWidth, strokeColor);
        InsetDrawable shapesDrawable =
                new InsetDrawable(
                        new LayerDrawable(new Drawable[]{innerShape, strokeShape}),
                        insetLeft,
                        insetTop,
                        insetRight,
                        insetBottom);
        rippleShape = new GradientDrawable();
        rippleShape.setCornerRadius((float)cornerRadius + 1.0E-5f);
        rippleShape.setColor(-1);
        return new ButtonRippleDrawable(
                RippleColorHelper.sanitizeColor(rippleColor), shapesDrawable, rippleShape);
    }

    /**
     * strokeShape is non-null only after createBackgroundDrawable has run once, so on API 21+
     * nothing is rebuilt before a first background exists.
     */
    public final void updateBackground() {
        if (isLollipopOrLater && strokeShape != null) {
            button.setInternalBackground(createBackgroundDrawable());
        } else if (!isLollipopOrLater) {
            button.invalidate();
        }
    }

    public final void updateTint() {
        // Does nothing until innerShape exists; a null tintMode leaves the shape's mode as it is.
        if (innerShape != null) {
            PathDataUtils.setTintList(innerShape, backgroundTint);
            if (tintMode != null) {
                PathDataUtils.setTintMode(innerShape, tintMode);
            }
        }
    }
}
