package unnamed;

import org.opencv.core.Point;
import org.opencv.core.Rect;

/**
 * OpenCV's Rect under the short name WFZ40 and CameraActivity use. a, b, c and d are its x, y, width and height,
 * read as they were when the rectangle was made (the screens never change a rectangle after making it).
 */
public class u80 extends Rect {
    public final int a;
    public final int b;
    public final int c;
    public final int d;

    public u80(int x, int y, int width, int height) {
        super(x, y, width, height);
        this.a = this.x;
        this.b = this.y;
        this.c = this.width;
        this.d = this.height;
    }

    public u80(Point p1, Point p2) {
        super(p1, p2);
        this.a = this.x;
        this.b = this.y;
        this.c = this.width;
        this.d = this.height;
    }

    public u80(Rect rect) {
        this(rect.x, rect.y, rect.width, rect.height);
    }
}
