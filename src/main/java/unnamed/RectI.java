/*
 * Lets the code build OpenCV rectangles from x, y, width and height, from two corner points, from
 * another Rect, or empty.
 */
package unnamed;

import org.opencv.core.Point;
import org.opencv.core.Rect;

/**
 * OpenCV's Rect under the name the code uses.
 */
public class RectI extends Rect {

    public RectI(int x, int y, int width, int height) {
        super(x, y, width, height);
    }

    public RectI(Point p1, Point p2) {
        super(p1, p2);
    }

    /**
     * Copies the four int fields, so later changes to rect do not reach this one.
     */
    public RectI(Rect rect) {
        super(rect.x, rect.y, rect.width, rect.height);
    }

    public RectI() {
        super();
    }
}
