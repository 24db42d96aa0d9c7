package unnamed;

/**
 * Helpers that the compiler outlined from the app's code: each member does what its name, arguments and call
 * sites show.
 */
public final class TextHelper {
    private TextHelper() {
    }

    /** Sets sb + value + suffix as the text of view (ImageLoader). */
    public static void appendAndSetText(StringBuilder sb, String value, String suffix, android.widget.TextView view) {
        view.setText(sb.append(value).append(suffix).toString());
    }

    /** Sets sb + value + suffix as the text of view (ImageLoader). */
    public static void appendAndSetText(StringBuilder sb, double value, String suffix, android.widget.TextView view) {
        view.setText(sb.append(value).append(suffix).toString());
    }

    /** Appends the external storage directory and path to sb, e.g. "/sdcard/.hinhcuatao/contest" (ClassDeleteListener). */
    public static StringBuilder appendPath(StringBuilder sb, String path) {
        return sb.append(android.os.Environment.getExternalStorageDirectory()).append(path);
    }

    /** Shows value followed by suffix in view (DelayedImageLoader). */
    public static void setText(StringBuilder sb, String value, String suffix, android.widget.TextView view) {
        view.setText(sb.append(value).append(suffix).toString());
    }

    /** Shows value followed by suffix in view (DelayedImageLoader). */
    public static void setText(StringBuilder sb, double value, String suffix, android.widget.TextView view) {
        view.setText(sb.append(value).append(suffix).toString());
    }

    // -- more members above --
}
