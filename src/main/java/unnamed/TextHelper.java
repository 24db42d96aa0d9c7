package unnamed;

/**
 * Helpers that the compiler outlined from the app's code: each member does what its name, arguments and call
 * sites show.
 */
public final class TextHelper {
    private TextHelper() {
    }

    /** Same as StringUtils.appendLabel: sets sb + value + suffix as the text of view (ImageLoader). */
    public static void appendAndSetText(StringBuilder sb, String value, String suffix, android.widget.TextView view) {
        StringUtils.appendLabel(sb, value, suffix, view);
    }

    /** Same as StringUtils.appendToView: sets sb + value + suffix as the text of view (ImageLoader). */
    public static void appendAndSetText(StringBuilder sb, double value, String suffix, android.widget.TextView view) {
        StringUtils.appendToView(sb, value, suffix, view);
    }

    /** Same as StringUtils.appendStoragePath, e.g. "/sdcard/.hinhcuatao/contest" (ClassDeleteListener). */
    public static StringBuilder appendPath(StringBuilder sb, String path) {
        return StringUtils.appendStoragePath(sb, path);
    }

    /** Same as appendAndSetText: shows value followed by suffix in view (DelayedImageLoader). */
    public static void setText(StringBuilder sb, String value, String suffix, android.widget.TextView view) {
        appendAndSetText(sb, value, suffix, view);
    }

    /** Same as appendAndSetText (DelayedImageLoader). */
    public static void setText(StringBuilder sb, double value, String suffix, android.widget.TextView view) {
        appendAndSetText(sb, value, suffix, view);
    }

    // -- more members above --
}
