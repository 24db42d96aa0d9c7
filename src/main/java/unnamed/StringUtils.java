package unnamed;

/**
 * Helpers that the compiler outlined from the app's code: each member does what its name, arguments and call
 * sites show.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /** s followed by suffix, e.g. append("ZZ", "Z") = "ZZZ" (Custom_Dialog_Key). */
    public static String append(String s, String suffix) {
        return s + suffix;
    }

    /** a followed by b as text. */
    public static String concat(String a, Object b) {
        return a + b;
    }

    // ---- EF scan screens (EFX120, EFZ120, EFZ32, EFZ50) ----

    /** Logs list.size() followed by suffix under tag, e.g. "12 numberObject". */
    public static void logListSize(java.util.List<?> list, StringBuilder sb, String suffix, String tag) {
        android.util.Log.e(tag, sb.append(list.size()).append(suffix).toString());
    }

    /** Same as logListSize (EFZ120). */
    public static void logSize(java.util.List<?> list, StringBuilder sb, String suffix, String tag) {
        logListSize(list, sb, suffix, tag);
    }

    /** Logs sb followed by n under tag, e.g. "count: 3". */
    public static void logCount(StringBuilder sb, int n, String tag) {
        android.util.Log.e(tag, sb.append(n).toString());
    }

    /** Same as logCount (EFZ120). */
    public static void logInt(StringBuilder sb, int n, String tag) {
        logCount(sb, n, tag);
    }

    /** Logs sb followed by suffix under tag. */
    public static void logBuilder(StringBuilder sb, String suffix, String tag) {
        android.util.Log.e(tag, sb.append(suffix).toString());
    }

    /** Same as logBuilder (EFZ120). */
    public static void logText(StringBuilder sb, String suffix, String tag) {
        logBuilder(sb, suffix, tag);
    }

    /** Same as logBuilder (EFZ50). */
    public static void logMessage(StringBuilder sb, String suffix, String tag) {
        logBuilder(sb, suffix, tag);
    }

    /** a, sep and b in one builder, e.g. "0.25 :  7.5". */
    public static StringBuilder joinValues(double a, String sep, double b) {
        return new StringBuilder().append(a).append(sep).append(b);
    }

    /** A new builder that starts with s. */
    public static StringBuilder builderOf(String s) {
        return new StringBuilder(s);
    }

    /** Same as builderOf (EFZ120). */
    public static StringBuilder builder(String s) {
        return builderOf(s);
    }

    /** sb with a and b appended, as a string. */
    public static String appendStrings(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    /** Same as appendStrings (EFZ120). */
    public static String appendText(StringBuilder sb, String a, String b) {
        return appendStrings(sb, a, b);
    }

    /** sb with v and suffix appended, as a string. */
    public static String appendInt(StringBuilder sb, int v, String suffix) {
        return sb.append(v).append(suffix).toString();
    }

    /** sb with v and suffix appended, as a string. */
    public static String appendFloat(StringBuilder sb, float v, String suffix) {
        return sb.append(v).append(suffix).toString();
    }

    /** sb with v and suffix appended, as a string. */
    public static String appendDouble(StringBuilder sb, double v, String suffix) {
        return sb.append(v).append(suffix).toString();
    }

    /** v followed by suffix, e.g. "7.5". */
    public static String formatDouble(double v, String suffix) {
        return new StringBuilder().append(v).append(suffix).toString();
    }

    /** Same as formatDouble (EFZ120). */
    public static String doubleText(double v, String suffix) {
        return formatDouble(v, suffix);
    }

    /** s followed by the 1-based question number and sep, e.g. ("3, ", 6, 1, ", ") = "3, 7, ". */
    public static String appendIndex(StringBuilder sb, String s, int index, int base, String sep) {
        return sb.append(s).append(index + base).append(sep).toString();
    }

    /** Appends the external storage root and then path to sb. */
    public static StringBuilder appendStoragePath(StringBuilder sb, String path) {
        return sb.append(android.os.Environment.getExternalStorageDirectory()).append(path);
    }

    /** Same as appendStoragePath (EFZ120). */
    public static StringBuilder appendRoot(StringBuilder sb, String path) {
        return appendStoragePath(sb, path);
    }

    /** Same as appendStoragePath (EFZ50). */
    public static StringBuilder appendPath(StringBuilder sb, String path) {
        return appendStoragePath(sb, path);
    }

    /** Puts value under key and returns a new builder for the next extra. */
    public static StringBuilder putExtraAndBuilder(android.content.Intent intent, String key, String value) {
        intent.putExtra(key, value);
        return new StringBuilder();
    }

    /** Same as putExtraAndBuilder (EFZ120, EFZ50). */
    public static StringBuilder putExtraWithBuilder(android.content.Intent intent, String key, String value) {
        return putExtraAndBuilder(intent, key, value);
    }

    /** Puts sb + code + suffix under key, e.g. ".../MaDe123/" + "123" + "--.jpeg" as "path". */
    public static void putPathExtra(StringBuilder sb, String code, String suffix, android.content.Intent intent, String key) {
        intent.putExtra(key, sb.append(code).append(suffix).toString());
    }

    /** Adds the point (x, y) to list. */
    public static void addPoint(double x, double y, java.util.List<PointD> list) {
        list.add(new PointD(x, y));
    }

    /** Same as addPoint (EFZ120). */
    public static void initPoints(double x, double y, java.util.List<PointD> list) {
        addPoint(x, y, list);
    }

    /** Saves mat in the folder sb + code under the file name name. */
    public static void saveWithPrefix(StringBuilder sb, String code, ImageStore store, String name, org.opencv.core.Mat mat) {
        store.saveImage(sb.append(code).toString(), name, mat);
    }

    /** Same as saveWithPrefix (EFZ120). */
    public static void saveM(StringBuilder sb, String code, ImageStore store, String name, org.opencv.core.Mat mat) {
        saveWithPrefix(sb, code, store, name, mat);
    }

    /** Same as saveWithPrefix (EFZ50). */
    public static void saveToFolder(StringBuilder sb, String code, ImageStore store, String name, org.opencv.core.Mat mat) {
        saveWithPrefix(sb, code, store, name, mat);
    }

    /** Saves mat in folder under the file name sb + code, e.g. "Name HS0123" in "HS0123". */
    public static void saveNamed(StringBuilder sb, String code, ImageStore store, String folder, org.opencv.core.Mat mat) {
        store.saveImage(folder, sb.append(code).toString(), mat);
    }

    /** Same as saveNamed (EFZ120). */
    public static void saveNamedFile(StringBuilder sb, String code, ImageStore store, String folder, org.opencv.core.Mat mat) {
        saveNamed(sb, code, store, folder, mat);
    }

    /** Same as saveNamed (EFZ50). */
    public static void saveAsFile(StringBuilder sb, String code, ImageStore store, String folder, org.opencv.core.Mat mat) {
        saveNamed(sb, code, store, folder, mat);
    }

    /** Converts src into dst with the colour code (6: to gray) and returns a new empty Mat. */
    public static org.opencv.core.Mat convertColor(org.opencv.core.Mat src, org.opencv.core.Mat dst, int code) {
        org.opencv.imgproc.Imgproc.cvtColor(src, dst, code);
        return new org.opencv.core.Mat();
    }

    /** Same as convertColor (EFZ120). */
    public static org.opencv.core.Mat convertToNewMat(org.opencv.core.Mat src, org.opencv.core.Mat dst, int code) {
        return convertColor(src, dst, code);
    }

    /** Same as convertColor (EFZ50). */
    public static org.opencv.core.Mat convertColorToNewMat(org.opencv.core.Mat src, org.opencv.core.Mat dst, int code) {
        return convertColor(src, dst, code);
    }

    /** Copies channel coi of src into dst and returns a new empty Mat. */
    public static org.opencv.core.Mat toBinary(org.opencv.core.Mat src, org.opencv.core.Mat dst, int coi) {
        org.opencv.core.Core.extractChannel(src, dst, coi);
        return new org.opencv.core.Mat();
    }

    /** Same as toBinary (EFZ120). */
    public static org.opencv.core.Mat mapToNewMat(org.opencv.core.Mat src, org.opencv.core.Mat dst, int coi) {
        return toBinary(src, dst, coi);
    }

    /** Same as toBinary (EFZ50). */
    public static org.opencv.core.Mat transformToNewMat(org.opencv.core.Mat src, org.opencv.core.Mat dst, int coi) {
        return toBinary(src, dst, coi);
    }

    /** Share of a marker's area that is dark: dark / area. */
    public static double fillRatio(double dark, double area, double dark2, double area2, double dark3, double area3) {
        return dark / area;
    }

    /** Same as fillRatio (EFZ120). */
    public static double areaScore(double dark, double area, double dark2, double area2, double dark3, double area3) {
        return fillRatio(dark, area, dark2, area2, dark3, area3);
    }

    /** The width of the part rect of mat times k (k = 14 gives 14 bubble widths). */
    public static int scaledWidth(org.opencv.core.Mat mat, org.opencv.core.Rect rect, int k) {
        return mat.submat(rect).cols() * k;
    }

    /** Same as scaledWidth (EFZ120). */
    public static int sumInRect(org.opencv.core.Mat mat, org.opencv.core.Rect rect, int k) {
        return scaledWidth(mat, rect, k);
    }

    /** Margin that centres n cells of size d in length w: (w - d * n) / div. */
    public static double marginOffset(double d, double n, double w, double w2, double div) {
        return (w - d * n) / div;
    }

    /** Same as marginOffset (EFZ120). */
    public static double computeOffset5(double d, double n, double w, double w2, double div) {
        return marginOffset(d, n, w, w2, div);
    }

    /** Same as marginOffset (EFZ50). */
    public static double cellStart(double d, double n, double w, double w2, double div) {
        return marginOffset(d, n, w, w2, div);
    }

    /** Same as marginOffset, with the repeated values: (w - d * n) / div. */
    public static double cellOffset(double d, double n, double w, double w2, double w3, double w4, double div) {
        return marginOffset(d, n, w, w2, div);
    }

    /** Same as cellOffset (EFZ120). */
    public static double computeOffset7(double d, double n, double w, double w2, double w3, double w4, double div) {
        return cellOffset(d, n, w, w2, w3, w4, div);
    }

    /** Same as cellOffset (EFZ50). */
    public static double gridStart(double d, double n, double w, double w2, double w3, double w4, double div) {
        return cellOffset(d, n, w, w2, w3, w4, div);
    }

    /** a + offset. */
    public static double addOffset(double a, double a2, double a3, double a4, double offset) {
        return a + offset;
    }

    /** Same as addOffset (EFZ120). */
    public static double shiftCoordinate(double a, double a2, double a3, double a4, double offset) {
        return addOffset(a, a2, a3, a4, offset);
    }

    /** Left edge of column k when mat is cut into parts columns: cols / parts * k. */
    public static int colStep(org.opencv.core.Mat mat, int parts, int k) {
        return mat.cols() / parts * k;
    }

    /** Same as colStep (EFZ120). */
    public static int gridStart(org.opencv.core.Mat mat, int parts, int k) {
        return colStep(mat, parts, k);
    }

    /** k parts of mat's height: rows * k / parts. */
    public static int rowFraction(org.opencv.core.Mat mat, int k, int parts) {
        return mat.rows() * k / parts;
    }

    /** Same as rowFraction (EFZ120). */
    public static int gridOffset(org.opencv.core.Mat mat, int k, int parts) {
        return rowFraction(mat, k, parts);
    }

    /** Same as rowFraction (EFZ50). */
    public static int textRow(org.opencv.core.Mat mat, int k, int parts) {
        return rowFraction(mat, k, parts);
    }

    /** k parts of mat's width: cols * k / parts. */
    public static int colFraction(org.opencv.core.Mat mat, int k, int parts) {
        return mat.cols() * k / parts;
    }

    /** Same as colFraction (EFZ120). */
    public static int cellBound(org.opencv.core.Mat mat, int k, int parts) {
        return colFraction(mat, k, parts);
    }

    /** Width of one of n columns: width / n. */
    public static double columnSize(double width, double width2, double n, double column) {
        return width / n;
    }

    /** Score in hundredths: correct * pointPerQuestion * hundred. */
    public static double percentScore(double correct, double point, double correct2, double point2, double correct3, double point3, double hundred) {
        return correct * point * hundred;
    }

    /** Same as percentScore (EFZ120). */
    public static double scorePercent(double correct, double point, double correct2, double point2, double correct3, double point3, double hundred) {
        return percentScore(correct, point, correct2, point2, correct3, point3, hundred);
    }

    /** Same as percentScore (EFZ50). */
    public static double weightedPercent(double correct, double point, double correct2, double point2, double correct3, double point3, double hundred) {
        return percentScore(correct, point, correct2, point2, correct3, point3, hundred);
    }

    /** The score rounded to two decimals: round(percent) / hundred, e.g. 733.3 gives 7.33. */
    public static double roundScore(double percent, double percent2, double percent3, double hundred) {
        return Math.round(percent) / hundred;
    }

    /** Same as roundScore (EFZ120). */
    public static double percentToScore(double percent, double percent2, double percent3, double hundred) {
        return roundScore(percent, percent2, percent3, hundred);
    }

    /** Same as roundScore (EFZ50). */
    public static double toScore(double percent, double percent2, double percent3, double hundred) {
        return roundScore(percent, percent2, percent3, hundred);
    }

    /** The score as shown, rounded to one decimal: round(score * ten) / ten. */
    public static double scaleScore(double max, double max2, double max3, double score, double max4, double ten) {
        return Math.round(score * ten) / ten;
    }

    /** Same as scaleScore (EFZ120). */
    public static double roundToNearest(double max, double max2, double max3, double score, double max4, double ten) {
        return scaleScore(max, max2, max3, score, max4, ten);
    }

    /** Same as scaleScore (EFZ50). */
    public static double roundedScore(double max, double max2, double max3, double score, double max4, double ten) {
        return scaleScore(max, max2, max3, score, max4, ten);
    }

    /** A grade-band bound: the product of the last two arguments (max * 0.8 or 0.8 * max). */
    public static double fractionOf(double max, double max2, double max3, double a, double b) {
        return a * b;
    }

    /** Same as fractionOf (EFZ120). */
    public static double scaledThreshold(double max, double max2, double max3, double a, double b) {
        return fractionOf(max, max2, max3, a, b);
    }

    /** Same as fractionOf (EFZ50). */
    public static double scaleBy(double max, double max2, double max3, double a, double b) {
        return fractionOf(max, max2, max3, a, b);
    }

    // ---- classes and tests (LopActivity, ThongTinActivity) ----

    /** Same as appendStoragePath, as a string, e.g. "/sdcard/.saved_images" (LopActivity). */
    public static String buildPath(StringBuilder sb, String path) {
        return appendStoragePath(sb, path).toString();
    }

    /** Shows value followed by suffix in view, e.g. 7.5 and "" give "7.5" (ThongTinActivity). */
    public static void appendToView(StringBuilder sb, double value, String suffix, android.widget.TextView view) {
        view.setText(sb.append(value).append(suffix).toString());
    }

    /** value / divisor: a score rounded to tenths, e.g. divide(73, 73, 73, 10.0) = 7.3 (ThongTinActivity). */
    public static double divide(double value, double sameValue, double alsoValue, double divisor) {
        return value / divisor;
    }

    // ---- SheetCameraActivity (EFZ40), EHX120, EHZ32 ----

    /** Same as logListSize (SheetCameraActivity, ZPH30). */
    public static void logCount(java.util.List<?> list, StringBuilder sb, String suffix, String tag) {
        logListSize(list, sb, suffix, tag);
    }

    /** Same as fillRatio: dark / area (SheetCameraActivity, EHZ50). */
    public static double ratioOf(double dark, double area, double dark2, double area2, double dark3, double area3) {
        return fillRatio(dark, area, dark2, area2, dark3, area3);
    }

    /** Same as fillRatio: dark / area (EHX120). */
    public static double darkArea(double dark, double area, double dark2, double area2, double dark3, double area3) {
        return fillRatio(dark, area, dark2, area2, dark3, area3);
    }

    /**
     * One step of the scan screens' brightness check, into dst, returning a new empty Mat: code 0 copies channel
     * 0 of src (as toBinary), any other code converts the colour (as convertColor; 6 is to gray). The screens call
     * both steps under these names (SheetCameraActivity: transformToNew(.., 6) then convertToNew(.., 0); ESZ40 the
     * other way round).
     */
    public static org.opencv.core.Mat transformToNew(org.opencv.core.Mat src, org.opencv.core.Mat dst, int code) {
        return code == 0 ? toBinary(src, dst, 0) : convertColor(src, dst, code);
    }

    /** Same as transformToNew. */
    public static org.opencv.core.Mat convertToNew(org.opencv.core.Mat src, org.opencv.core.Mat dst, int code) {
        return transformToNew(src, dst, code);
    }

    /** Same as convertColor (EHX120). */
    public static org.opencv.core.Mat grayMat(org.opencv.core.Mat src, org.opencv.core.Mat dst, int code) {
        return convertColor(src, dst, code);
    }

    /** Same as toBinary (EHX120). */
    public static org.opencv.core.Mat compareMat(org.opencv.core.Mat src, org.opencv.core.Mat dst, int coi) {
        return toBinary(src, dst, coi);
    }

    /** Same as toBinary (EHZ32, ZPH30). */
    public static org.opencv.core.Mat convertMat(org.opencv.core.Mat src, org.opencv.core.Mat dst, int coi) {
        return toBinary(src, dst, coi);
    }

    /** Same as marginOffset: (w - d * n) / div (SheetCameraActivity, ZPH60). */
    public static double cellOffset(double d, double n, double w, double w2, double div) {
        return marginOffset(d, n, w, w2, div);
    }

    /** Same as marginOffset (EHX120). */
    public static double cellMargin(double d, double n, double w, double w2, double div) {
        return marginOffset(d, n, w, w2, div);
    }

    /** Same as cellOffset with seven arguments: (w - d * n) / div (SheetCameraActivity, EHZ40). */
    public static double cellOffsetWide(double d, double n, double w, double w2, double w3, double w4, double div) {
        return cellOffset(d, n, w, w2, w3, w4, div);
    }

    /** Same as marginOffset, written with the repeated values: (b - a * n) / div (EHZ32). */
    public static double blend(double a, double a2, double a3, double a4, double n, double b, double b2, double b3,
                               double b4, double div) {
        return marginOffset(a, n, b, b2, div);
    }

    /** Same as marginOffset: (b - a * n) / div (EHZ32). */
    public static double blendPair(double a, double a2, double n, double b, double b2, double div) {
        return marginOffset(a, n, b, b2, div);
    }

    /** Same as columnSize: width / n (EHZ32, one of six answer columns). */
    public static double blendSimple(double width, double width2, double n, double column) {
        return columnSize(width, width2, n, column);
    }

    /** Same as columnSize: width / n (SheetCameraActivity, one of four answer blocks). */
    public static double blockWidth(double width, double width2, double n, double column) {
        return columnSize(width, width2, n, column);
    }

    /** Same as addOffset: a + offset (SheetCameraActivity, EHZ40). */
    public static double rowPosition(double a, double a2, double a3, double a4, double offset) {
        return addOffset(a, a2, a3, a4, offset);
    }

    /** Same as addOffset (EHX120). */
    public static double startCoordinate(double a, double a2, double a3, double a4, double offset) {
        return addOffset(a, a2, a3, a4, offset);
    }

    /** Same as rowFraction: rows * k / parts, e.g. (mat, 13, 60) (EHX120, ChamLaiBaiActivity). */
    public static int rowPosition(org.opencv.core.Mat mat, int k, int parts) {
        return rowFraction(mat, k, parts);
    }

    /** Same as colFraction: cols * k / parts (EHX120). */
    public static int columnFraction(org.opencv.core.Mat mat, int k, int parts) {
        return colFraction(mat, k, parts);
    }

    /** Same as colFraction: cols * k / parts, e.g. (mat, 7, 12) for the score text (EHZ32). */
    public static int matOffset(org.opencv.core.Mat mat, int k, int parts) {
        return colFraction(mat, k, parts);
    }

    /**
     * A fraction of mat's width, the smaller number of parts of the larger: cols * min / max. EHX120 gives
     * (mat, 4, j) for the left edge of block column j of 4, ZPH30 (mat, 7, 12) for the score text.
     */
    public static int columnPosition(org.opencv.core.Mat mat, int a, int b) {
        return mat.cols() * Math.min(a, b) / Math.max(a, b);
    }

    /** Same as colStep: cols / parts * k, e.g. (mat, 6, 5) is where the last sixth starts (EHZ32). */
    public static int matValue(org.opencv.core.Mat mat, int parts, int k) {
        return colStep(mat, parts, k);
    }

    /** Same as scaledWidth: the width of the part rect of mat times k (EHX120). */
    public static int blockSize(org.opencv.core.Mat mat, org.opencv.core.Rect rect, int k) {
        return scaledWidth(mat, rect, k);
    }

    /**
     * Bubble pitch of a form-A sheet: the smaller of a sixth of mat's height (rows / parts) and span / n, over
     * div; span is 14 bubble widths of a column (EHZ32, as EFZ32 writes it: min(rows / 6, span / 4) / 3). Same as
     * computeBubbleSize.
     */
    public static double measureMat(org.opencv.core.Mat mat, int parts, int span, int n, int div) {
        return computeBubbleSize(mat, parts, span, n, div);
    }

    /** Same as percentScore: correct * pointPerQuestion * hundred (SheetCameraActivity). */
    public static double percentOf(double correct, double point, double correct2, double point2, double correct3, double point3, double hundred) {
        return percentScore(correct, point, correct2, point2, correct3, point3, hundred);
    }

    /** Same as percentScore (EHX120). */
    public static double percentage(double correct, double point, double correct2, double point2, double correct3, double point3, double hundred) {
        return percentScore(correct, point, correct2, point2, correct3, point3, hundred);
    }

    /** Same as percentScore (EHZ32). */
    public static double weightedMix(double correct, double point, double correct2, double point2, double correct3, double point3, double hundred) {
        return percentScore(correct, point, correct2, point2, correct3, point3, hundred);
    }

    /** Same as roundScore: round(percent) / hundred, e.g. 733.3 gives 7.33 (SheetCameraActivity). */
    public static double scaleDown(double percent, double percent2, double percent3, double hundred) {
        return roundScore(percent, percent2, percent3, hundred);
    }

    /** Same as scaleDown (EHZ32). */
    public static double distanceScore(double percent, double percent2, double percent3, double hundred) {
        return scaleDown(percent, percent2, percent3, hundred);
    }

    /**
     * The score used to pick the printed form and the grade band: the score, capped at max (EHX120, EHZ32,
     * ZPH60).
     */
    public static double scaledScore(double max, double max2, double max3, double score, double max4, double ten) {
        return Math.min(score, max4);
    }

    /** Same as fractionOf: the product of the last two arguments (SheetCameraActivity). */
    public static double scaledBy(double max, double max2, double max3, double a, double b) {
        return fractionOf(max, max2, max3, a, b);
    }

    /** Same as fractionOf (EHX120, ZPH60). */
    public static double scoreThreshold(double max, double max2, double max3, double a, double b) {
        return fractionOf(max, max2, max3, a, b);
    }

    /** Same as logBuilder (SheetCameraActivity, EHZ60). */
    public static void logLine(StringBuilder sb, String suffix, String tag) {
        logBuilder(sb, suffix, tag);
    }

    /** Same as logBuilder (EHZ32). */
    public static void logTagged(StringBuilder sb, String suffix, String tag) {
        logBuilder(sb, suffix, tag);
    }

    /** Same as joinValues (EHX120, ZPH40). */
    public static StringBuilder joinDoubles(double a, String sep, double b) {
        return joinValues(a, sep, b);
    }

    /** Same as joinValues (EHZ32). */
    public static StringBuilder concatValues(double a, String sep, double b) {
        return joinValues(a, sep, b);
    }

    /** Same as formatDouble (SheetCameraActivity). */
    public static String toText(double v, String suffix) {
        return formatDouble(v, suffix);
    }

    /** Same as formatDouble (EHX120, EHZ40). */
    public static String doubleToString(double v, String suffix) {
        return formatDouble(v, suffix);
    }

    /** Same as formatDouble (EHZ32). */
    public static String formatValue(double v, String suffix) {
        return formatDouble(v, suffix);
    }

    /** Same as appendStrings (EHX120, ZPH40). */
    public static String appendString(StringBuilder sb, String a, String b) {
        return appendStrings(sb, a, b);
    }

    /** Same as appendStrings, e.g. ".../HS0123/Name HS" + "0123" + ".jpeg" (EHZ32). */
    public static String buildPath(StringBuilder sb, String a, String b) {
        return appendStrings(sb, a, b);
    }

    /** Same as appendStoragePath (EHZ32). */
    public static StringBuilder appendBasePath(StringBuilder sb, String path) {
        return appendStoragePath(sb, path);
    }

    /** Same as putExtraAndBuilder (SheetCameraActivity). */
    public static StringBuilder putExtraForBuilder(android.content.Intent intent, String key, String value) {
        return putExtraAndBuilder(intent, key, value);
    }

    /** Same as putExtraAndBuilder (EHZ32). */
    public static StringBuilder putExtraNewBuilder(android.content.Intent intent, String key, String value) {
        return putExtraAndBuilder(intent, key, value);
    }

    /** Same as addPoint (EHZ32). */
    public static void addCorner(double x, double y, java.util.List<PointD> list) {
        addPoint(x, y, list);
    }

    /** Same as saveWithPrefix: mat saved in the folder sb + code under name (EHX120). */
    public static void saveWithCode(StringBuilder sb, String code, ImageStore store, String name, org.opencv.core.Mat mat) {
        saveWithPrefix(sb, code, store, name, mat);
    }

    /** Same as saveNamed: mat saved in folder under the name sb + code (EHX120, ESZ40). */
    public static void saveWithName(StringBuilder sb, String code, ImageStore store, String folder, org.opencv.core.Mat mat) {
        saveNamed(sb, code, store, folder, mat);
    }

    /** Same as saveNamed (EHZ32). */
    public static void saveNamedTo(StringBuilder sb, String code, ImageStore store, String folder, org.opencv.core.Mat mat) {
        saveNamed(sb, code, store, folder, mat);
    }

    // ---- testview3 (and AnswerSheetScanner, PointMat) ----

    /** Same as joinValues, e.g. "0.25 :  7.5" (testview3). */
    public static StringBuilder buildPair(double a, String sep, double b) {
        return joinValues(a, sep, b);
    }

    /** Same as convertColor (testview3). */
    public static org.opencv.core.Mat cvtColorToNewMat(org.opencv.core.Mat src, org.opencv.core.Mat dst, int code) {
        return convertColor(src, dst, code);
    }

    /** Same as saveWithPrefix, e.g. "cloneOG" in "MaDe123" (testview3). */
    public static void saveMatTo(StringBuilder sb, String code, ImageStore store, String name, org.opencv.core.Mat mat) {
        saveWithPrefix(sb, code, store, name, mat);
    }

    /** Same as saveNamed, e.g. "Name HS0123" in "HS0123" (testview3). */
    public static void saveMatNamed(StringBuilder sb, String code, ImageStore store, String folder, org.opencv.core.Mat mat) {
        saveNamed(sb, code, store, folder, mat);
    }

    /** Same as scaledWidth; over 131.819 it gives a bubble cell's size (testview3). */
    public static int regionSum(org.opencv.core.Mat mat, org.opencv.core.Rect rect, int k) {
        return scaledWidth(mat, rect, k);
    }

    /** Same as marginOffset: (w - d * n) / div (testview3). */
    public static double calcOffset(double d, double n, double w, double w2, double w3, double w4, double div) {
        return marginOffset(d, n, w, w2, div);
    }

    /** Same as marginOffset (testview3). */
    public static double calcSpacing(double d, double n, double w, double w2, double div) {
        return marginOffset(d, n, w, w2, div);
    }

    /** Same as addOffset: a + offset (testview3). */
    public static double calcValue(double a, double a2, double a3, double a4, double offset) {
        return addOffset(a, a2, a3, a4, offset);
    }

    /** Same as colStep: cols / parts * k (testview3). */
    public static int cellX(org.opencv.core.Mat mat, int parts, int k) {
        return colStep(mat, parts, k);
    }

    /** Same as rowFraction: rows * k / parts (testview3). */
    public static int cellY(org.opencv.core.Mat mat, int k, int parts) {
        return rowFraction(mat, k, parts);
    }

    /** Same as colFraction: cols * k / parts (testview3). */
    public static int gridPos(org.opencv.core.Mat mat, int k, int parts) {
        return colFraction(mat, k, parts);
    }

    /** Same as percentScore: correct * pointPerQuestion * hundred (testview3). */
    public static double calcPercent(double correct, double point, double correct2, double point2, double correct3, double point3, double hundred) {
        return percentScore(correct, point, correct2, point2, correct3, point3, hundred);
    }

    /** The score on a scale of ten: score / max * ten (testview3). */
    public static double calcGrade(double max, double max2, double max3, double score, double max4, double ten) {
        return score / max4 * ten;
    }

    /** Same as appendInt (testview3). */
    public static String joinInt(StringBuilder sb, int v, String suffix) {
        return appendInt(sb, v, suffix);
    }

    /** Same as appendFloat (testview3). */
    public static String joinFloat(StringBuilder sb, float v, String suffix) {
        return appendFloat(sb, v, suffix);
    }

    /** Same as appendDouble (testview3). */
    public static String joinDouble(StringBuilder sb, double v, String suffix) {
        return appendDouble(sb, v, suffix);
    }

    /** Same as appendStrings (testview3). */
    public static String joinText(StringBuilder sb, String a, String b) {
        return appendStrings(sb, a, b);
    }

    /** Same as putExtraAndBuilder (testview3). */
    public static StringBuilder intentBuilder(android.content.Intent intent, String key, String value) {
        return putExtraAndBuilder(intent, key, value);
    }

    /** Same as putPathExtra, e.g. ".../MaDe123/" + "123" + "--.jpeg" as "path" (testview3). */
    public static void savePathToIntent(StringBuilder sb, String code, String suffix, android.content.Intent intent, String key) {
        putPathExtra(sb, code, suffix, intent, key);
    }

    /**
     * Draws text on mat with its bottom-left corner at (x, y), in the colour (v0, v1, v2, v3); the drawing call of
     * the scan screens with the point and colour given as numbers.
     */
    public static void putText(org.opencv.core.Mat mat, String text, double x, double y, int fontFace, double fontScale,
                               double v0, double v1, double v2, double v3, int thickness) {
        org.opencv.imgproc.Imgproc.putText(mat, text, new org.opencv.core.Point(x, y), fontFace, fontScale,
                new org.opencv.core.Scalar(v0, v1, v2, v3), thickness);
    }

    /**
     * Draws the rectangle with corners (x1, y1) and (x2, y2) on mat in the colour (v0, v1, v2, v3); the drawing call
     * of the scan screens with the points and colour given as numbers.
     */
    public static void rectangle(org.opencv.core.Mat mat, double x1, double y1, double x2, double y2,
                                 double v0, double v1, double v2, double v3, int thickness) {
        org.opencv.imgproc.Imgproc.rectangle(mat, new org.opencv.core.Point(x1, y1), new org.opencv.core.Point(x2, y2),
                new org.opencv.core.Scalar(v0, v1, v2, v3), thickness);
    }

    // ---- graded sheets (ReviewAnswer, ChamLaiBaiActivity) ----

    /** Same as appendStoragePath: external storage + path appended to sb (ReviewAnswer). */
    public static StringBuilder append(StringBuilder sb, String path) {
        return appendStoragePath(sb, path);
    }

    /** Same as appendStoragePath (ChamLaiBaiActivity). */
    public static StringBuilder appendPrefix(StringBuilder sb, String path) {
        return appendStoragePath(sb, path);
    }

    /** Same as appendStrings: sb + a + b as a string (ReviewAnswer). */
    public static String appendAll(StringBuilder sb, String a, String b) {
        return appendStrings(sb, a, b);
    }

    /** Same as appendStrings (ChamLaiBaiActivity). */
    public static String concatText(StringBuilder sb, String a, String b) {
        return appendStrings(sb, a, b);
    }

    /** Same as appendDouble, e.g. "7.5" (ChamLaiBaiActivity). */
    public static String concatDouble(StringBuilder sb, double v, String suffix) {
        return appendDouble(sb, v, suffix);
    }

    /** Same as appendInt (ChamLaiBaiActivity). */
    public static String concatInt(StringBuilder sb, int v, String suffix) {
        return appendInt(sb, v, suffix);
    }

    /** Same as appendFloat (ChamLaiBaiActivity). */
    public static String concatFloat(StringBuilder sb, float v, String suffix) {
        return appendFloat(sb, v, suffix);
    }

    /** s + v, e.g. ("", 12) = "12" (ChamLaiBaiActivity). */
    public static String concatPrefix(String s, int v) {
        return s + v;
    }

    /** Same as colStep: cols / parts * k, where column k of parts starts (ChamLaiBaiActivity). */
    public static int columnStart(org.opencv.core.Mat mat, int parts, int k) {
        return colStep(mat, parts, k);
    }

    /** Same as columnSize: width / n (ChamLaiBaiActivity). */
    public static double columnWidth(double width, double width2, double n, double column) {
        return columnSize(width, width2, n, column);
    }

    /** Same as marginOffset: the margin centring n bubbles of size b, (width - b * n) / two (ChamLaiBaiActivity). */
    public static double centeredOffset(double b, double n, double width, double width2, double two) {
        return marginOffset(b, n, width, width2, two);
    }

    /** Same as centeredOffset (ChamLaiBaiActivity). */
    public static double centerMargin(double b, double b2, double n, double width, double width2, double two) {
        return centeredOffset(b, n, width, width2, two);
    }

    /** Same as calcGrade: the score on a scale of ten, obtained / max * ten (ChamLaiBaiActivity). */
    public static double scaleScore(double max, double obtained, double max2, double ten) {
        return calcGrade(max, max, max2, obtained, max, ten);
    }

    /** Bubble pitch as EFZ32 writes it: min(rows / parts, span / n) / div (ChamLaiBaiActivity). */
    public static double computeBubbleSize(org.opencv.core.Mat mat, int parts, double span, int n, int div) {
        return Math.min(mat.rows() / parts, span / n) / div;
    }

    /** a / b, the last two values, e.g. (q, q, q, q, points, q) = points / q (ChamLaiBaiActivity). */
    public static double quotient(double a1, double a2, double a3, double a4, double a, double b) {
        return a / b;
    }

    /** Math.round(a * ratio * hundred), e.g. the score times 100 rounded (ChamLaiBaiActivity). */
    public static double roundedProduct(double a, double a2, double a3, double a4, double a5, double ratio, double hundred) {
        return Math.round(a * ratio * hundred);
    }

    /** Same as logListSize (EHZ32, EHZ60, testview3). */
    public static void logList(java.util.List<?> list, StringBuilder sb, String suffix, String tag) {
        logListSize(list, sb, suffix, tag);
    }

    /** Same as logBuilder (EHX120, testview3). */
    public static void logWithTag(StringBuilder sb, String suffix, String tag) {
        logBuilder(sb, suffix, tag);
    }

    /** Same as builderOf (EHZ32, ZPH40, testview3). */
    public static StringBuilder newBuilder(String s) {
        return builderOf(s);
    }

    // ---- EH scan screens (EHZ40, EHZ50, EHZ60, CameraScanActivity4) and ImageLoadTask ----

    /** Same as appendIndex: s, the 1-based question number and sep (EHZ40). */
    public static String appendErrorIndex(StringBuilder sb, String s, int index, int base, String sep) {
        return appendIndex(sb, s, index, base, sep);
    }

    /** Same as appendIndex (EHZ50). */
    public static String appendPosition(StringBuilder sb, String s, int index, int base, String sep) {
        return appendIndex(sb, s, index, base, sep);
    }

    /** Same as appendStrings: sb with a and b appended, as a string (EHZ40). */
    public static String appendPair(StringBuilder sb, String a, String b) {
        return appendStrings(sb, a, b);
    }

    /** Same as appendStrings (EHZ60). */
    public static String concat(StringBuilder sb, String a, String b) {
        return appendStrings(sb, a, b);
    }

    /** Same as putPathExtra: puts sb + code + suffix under key (EHZ40). */
    public static void appendPairAndPutExtra(StringBuilder sb, String code, String suffix, android.content.Intent intent, String key) {
        putPathExtra(sb, code, suffix, intent, key);
    }

    /** Same as putPathExtra (EHZ60). */
    public static void concatIntoExtra(StringBuilder sb, String code, String suffix, android.content.Intent intent, String key) {
        putPathExtra(sb, code, suffix, intent, key);
    }

    /** Same as putExtraAndBuilder: puts value under key, returns a new builder (EHZ40). */
    public static StringBuilder putExtraThenBuilder(android.content.Intent intent, String key, String value) {
        return putExtraAndBuilder(intent, key, value);
    }

    /** Same as putExtraAndBuilder (EHZ60). */
    public static StringBuilder putExtraAndBuild(android.content.Intent intent, String key, String value) {
        return putExtraAndBuilder(intent, key, value);
    }

    /** Same as appendStoragePath: external storage root, then path (EHZ50). */
    public static StringBuilder appendStorageRoot(StringBuilder sb, String path) {
        return appendStoragePath(sb, path);
    }

    /** Same as convertColor: colour conversion into dst, returns a new empty Mat (EHZ50). */
    public static org.opencv.core.Mat colorToNewMat(org.opencv.core.Mat src, org.opencv.core.Mat dst, int code) {
        return convertColor(src, dst, code);
    }

    /** Same as convertColor (EHZ60). */
    public static org.opencv.core.Mat convertIntoNewMat(org.opencv.core.Mat src, org.opencv.core.Mat dst, int code) {
        return convertColor(src, dst, code);
    }

    /** Same as toBinary: channel coi of src into dst, returns a new empty Mat (EHZ40). */
    public static org.opencv.core.Mat filterToNewMat(org.opencv.core.Mat src, org.opencv.core.Mat dst, int coi) {
        return toBinary(src, dst, coi);
    }

    /** Same as toBinary (EHZ60). */
    public static org.opencv.core.Mat applyIntoNewMat(org.opencv.core.Mat src, org.opencv.core.Mat dst, int coi) {
        return toBinary(src, dst, coi);
    }

    /** Same as joinValues: a, sep and b in one builder (EHZ40). */
    public static StringBuilder joinToBuilder(double a, String sep, double b) {
        return joinValues(a, sep, b);
    }

    /** Same as joinValues (EHZ60). */
    public static StringBuilder buildLine(double a, String sep, double b) {
        return joinValues(a, sep, b);
    }

    /** Same as percentScore: correct * pointPerQuestion * hundred (EHZ40). */
    public static double rawScore(double correct, double point, double correct2, double point2, double correct3, double point3, double hundred) {
        return percentScore(correct, point, correct2, point2, correct3, point3, hundred);
    }

    /** Same as roundScore (EHZ60). */
    public static double computeScore(double percent, double percent2, double percent3, double hundred) {
        return roundScore(percent, percent2, percent3, hundred);
    }

    /** Same as saveWithPrefix: mat saved in the folder sb + code under name (EHZ40). */
    public static void saveWithSuffix(StringBuilder sb, String code, ImageStore store, String name, org.opencv.core.Mat mat) {
        saveWithPrefix(sb, code, store, name, mat);
    }

    /** Same as saveWithPrefix (EHZ60). */
    public static void appendAndSave(StringBuilder sb, String code, ImageStore store, String name, org.opencv.core.Mat mat) {
        saveWithPrefix(sb, code, store, name, mat);
    }

    /** Same as saveNamed: mat saved in folder under the file name sb + code (EHZ60). */
    public static void appendAndSaveAs(StringBuilder sb, String code, ImageStore store, String folder, org.opencv.core.Mat mat) {
        saveNamed(sb, code, store, folder, mat);
    }

    /** Same as rowFraction: rows * k / parts, the baseline of the score text (EHZ40). */
    public static int textBaseline(org.opencv.core.Mat mat, int k, int parts) {
        return rowFraction(mat, k, parts);
    }

    /** Same as rowFraction (EHZ50). */
    public static int textRowOf(org.opencv.core.Mat mat, int k, int parts) {
        return rowFraction(mat, k, parts);
    }

    /** Same as rowFraction (EHZ60). */
    public static int computePos(org.opencv.core.Mat mat, int k, int parts) {
        return rowFraction(mat, k, parts);
    }

    /** Same as cellOffset with seven arguments: (w - d * n) / div (EHZ50). */
    public static double gapInCell(double d, double n, double w, double w2, double w3, double w4, double div) {
        return cellOffset(d, n, w, w2, w3, w4, div);
    }

    /** Same as marginOffset: (w - d * n) / div (EHZ50). */
    public static double gapOf(double d, double n, double w, double w2, double div) {
        return marginOffset(d, n, w, w2, div);
    }

    /** Same as marginOffset (EHZ60). */
    public static double centerOffset(double d, double n, double w, double w2, double div) {
        return marginOffset(d, n, w, w2, div);
    }

    /** Same as addOffset: a + offset (EHZ50). */
    public static double offsetBy(double a, double a2, double a3, double a4, double offset) {
        return addOffset(a, a2, a3, a4, offset);
    }

    /** Same as addOffset (EHZ60). */
    public static double shiftedCoordinate(double a, double a2, double a3, double a4, double offset) {
        return addOffset(a, a2, a3, a4, offset);
    }

    /** Same as columnSize: width / n, the width of one of n answer columns (EHZ50). */
    public static double partWidth(double width, double width2, double n, double column) {
        return columnSize(width, width2, n, column);
    }

    /** Same as builderOf (EHZ60). */
    public static StringBuilder build(String s) {
        return builderOf(s);
    }

    /** Same as logCount: logs sb followed by n under tag (EHZ60). */
    public static void log(StringBuilder sb, int n, String tag) {
        logCount(sb, n, tag);
    }

    /** Same as fillRatio: dark / area (EHZ60). */
    public static double compute(double dark, double area, double dark2, double area2, double dark3, double area3) {
        return fillRatio(dark, area, dark2, area2, dark3, area3);
    }

    /** Same as formatDouble: v followed by suffix (EHZ60). */
    public static String formatNumber(double v, String suffix) {
        return formatDouble(v, suffix);
    }

    /** Same as fractionOf: a grade-band bound, a * b (EHZ60). */
    public static double scaledLimit(double max, double max2, double max3, double a, double b) {
        return fractionOf(max, max2, max3, a, b);
    }

    /** Shows value followed by suffix in view, e.g. a score 7.5 and "" give "7.5" (ImageLoadTask). */
    public static void appendLabel(StringBuilder sb, Object value, String suffix, android.widget.TextView view) {
        view.setText(sb.append(value).append(suffix).toString());
    }

    /** Linear blend from b to a by fraction t: (a - b) * t + from, with from = b (GammaColorEvaluator). */
    public static float lerp(float a, float b, float t, float from) {
        return (a - b) * t + from;
    }

    // ---- ZPH40, ZPH30, ESZ40 ----

    /** The Mat at the native address addr (a caller's x.nativeObj); that caller's Mat stays its owner. */
    public static org.opencv.core.Mat matAt(long addr) {
        return new BorrowedMat(addr);
    }

    /** A Mat over a native address that another Mat owns, so it never frees it. */
    private static final class BorrowedMat extends org.opencv.core.Mat {
        BorrowedMat(long addr) {
            super(addr);
        }

        @Override
        protected void finalize() {
        }
    }

    /** As transformToNew, on the Mats at the native addresses src and dst (code 0: channel 0, else cvtColor). */
    public static org.opencv.core.Mat transformToNew(long src, long dst, int code) {
        return transformToNew(matAt(src), matAt(dst), code);
    }

    /** Same as transformToNew(long, long, int) (ESZ40). */
    public static org.opencv.core.Mat convertToNew(long src, long dst, int code) {
        return transformToNew(src, dst, code);
    }

    /** Same as transformToNew(long, long, int): (frame, gray, 6) converts to gray (ZPH40). */
    public static org.opencv.core.Mat cvtColorAndCreate(long src, long dst, int code) {
        return transformToNew(src, dst, code);
    }

    /** Same as transformToNew(long, long, int): (gray, dst, 0) copies channel 0 (ZPH40). */
    public static org.opencv.core.Mat transformAndCreate(long src, long dst, int code) {
        return transformToNew(src, dst, code);
    }

    /** Same as transformToNew(long, long, int) (ZPH30). */
    public static org.opencv.core.Mat convertColor(long src, long dst, int code) {
        return transformToNew(src, dst, code);
    }

    /** Same as transformToNew(long, long, int) (ZPH30). */
    public static org.opencv.core.Mat convertMat(long src, long dst, int code) {
        return transformToNew(src, dst, code);
    }

    /** Same as saveMatTo: mat saved in the folder sb + code under name, e.g. "cloneOG" in "MaDe123" (ZPH40). */
    public static void appendAsFolderAndSave(StringBuilder sb, String code, ImageStore store, String name, org.opencv.core.Mat mat) {
        saveMatTo(sb, code, store, name, mat);
    }

    /** Same as saveMatTo (ZPH30). */
    public static void saveUnder(StringBuilder sb, String code, ImageStore store, String name, org.opencv.core.Mat mat) {
        saveMatTo(sb, code, store, name, mat);
    }

    /** Same as saveMatTo (ESZ40). */
    public static void saveWithFolder(StringBuilder sb, String code, ImageStore store, String name, org.opencv.core.Mat mat) {
        saveMatTo(sb, code, store, name, mat);
    }

    /** Same as saveMatNamed: mat saved in folder under the name sb + code, e.g. "Name HS0123" (ZPH40). */
    public static void appendAsNameAndSave(StringBuilder sb, String code, ImageStore store, String folder, org.opencv.core.Mat mat) {
        saveMatNamed(sb, code, store, folder, mat);
    }

    /** Same as colStep: cols / parts * k, e.g. (mat, 6, 5) where the last sixth starts (ZPH40). */
    public static int scaledSize(org.opencv.core.Mat mat, int parts, int k) {
        return colStep(mat, parts, k);
    }

    /** Same as colStep (ZPH30). */
    public static int columnOffset(org.opencv.core.Mat mat, int parts, int k) {
        return colStep(mat, parts, k);
    }

    /** Same as measureMat: the bubble pitch min(rows / parts, span / n) / div (ZPH40). */
    public static double cellSize(org.opencv.core.Mat mat, int parts, int span, int n, int div) {
        return measureMat(mat, parts, span, n, div);
    }

    /** Same as measureMat (ZPH30). */
    public static double cellSpacing(org.opencv.core.Mat mat, int parts, int span, int n, int div) {
        return measureMat(mat, parts, span, n, div);
    }

    /** Same as measureMat (ESZ40). */
    public static double bubbleSize(org.opencv.core.Mat mat, int parts, int span, int n, int div) {
        return measureMat(mat, parts, span, n, div);
    }

    /** Same as blend: the margin (b - a * n) / div that centres n cells of size a in length b (ZPH40). */
    public static double gridOffset(double a, double a2, double a3, double a4, double n, double b, double b2, double b3,
                                    double b4, double div) {
        return blend(a, a2, a3, a4, n, b, b2, b3, b4, div);
    }

    /** Same as blend (ZPH30). */
    public static double gridStart(double a, double a2, double a3, double a4, double n, double b, double b2, double b3,
                                   double b4, double div) {
        return blend(a, a2, a3, a4, n, b, b2, b3, b4, div);
    }

    /** Same as blend (ESZ40). */
    public static double edgeOffset(double a, double a2, double a3, double a4, double n, double b, double b2, double b3,
                                    double b4, double div) {
        return blend(a, a2, a3, a4, n, b, b2, b3, b4, div);
    }

    /** Same as blendPair: (b - a * n) / div (ZPH40). */
    public static double centerOffset(double a, double a2, double n, double b, double b2, double div) {
        return blendPair(a, a2, n, b, b2, div);
    }

    /** Same as blendPair (ZPH30). */
    public static double gridOrigin(double a, double a2, double n, double b, double b2, double div) {
        return blendPair(a, a2, n, b, b2, div);
    }

    /** Same as blendPair (ESZ40). */
    public static double bandOffset(double a, double a2, double n, double b, double b2, double div) {
        return blendPair(a, a2, n, b, b2, div);
    }

    /** Same as fillRatio: dark / area (ESZ40). */
    public static double fraction(double dark, double area, double dark2, double area2, double dark3, double area3) {
        return fillRatio(dark, area, dark2, area2, dark3, area3);
    }

    /** Same as percentScore: correct * pointPerQuestion * hundred (ZPH30). */
    public static double scaleScore(double correct, double point, double correct2, double point2, double correct3, double point3, double hundred) {
        return percentScore(correct, point, correct2, point2, correct3, point3, hundred);
    }

    /** Same as percentScore (ESZ40). */
    public static double scaledSum(double correct, double point, double correct2, double point2, double correct3, double point3, double hundred) {
        return percentScore(correct, point, correct2, point2, correct3, point3, hundred);
    }

    /** Same as scaleDown: round(percent) / hundred, e.g. 825 gives 8.25 (ZPH40). */
    public static double roundPercent(double percent, double percent2, double percent3, double hundred) {
        return scaleDown(percent, percent2, percent3, hundred);
    }

    /** Same as scaleDown (ESZ40). */
    public static double roundTo(double percent, double percent2, double percent3, double hundred) {
        return scaleDown(percent, percent2, percent3, hundred);
    }

    /** Same as scaleScore: the score as shown, compared with max to pick what is printed (ZPH40). */
    public static double roundScore(double max, double max2, double max3, double score, double max4, double ten) {
        return scaleScore(max, max2, max3, score, max4, ten);
    }

    /** Same as scaleScore (ZPH30). */
    public static double capScore(double max, double max2, double max3, double score, double max4, double ten) {
        return scaleScore(max, max2, max3, score, max4, ten);
    }

    /** Same as scaleScore (ESZ40). */
    public static double scaledByTen(double max, double max2, double max3, double score, double max4, double ten) {
        return scaleScore(max, max2, max3, score, max4, ten);
    }

    /** Same as logBuilder: logs sb followed by suffix under tag (ZPH40). */
    public static void appendAndLog(StringBuilder sb, String suffix, String tag) {
        logBuilder(sb, suffix, tag);
    }

    /** Same as logBuilder (ESZ40). */
    public static void logAppend(StringBuilder sb, String suffix, String tag) {
        logBuilder(sb, suffix, tag);
    }

    /** Same as joinValues: a, sep and b in one builder (ZPH30). */
    public static StringBuilder joinScores(double a, String sep, double b) {
        return joinValues(a, sep, b);
    }

    /** Same as joinValues (ESZ40). */
    public static StringBuilder joinBuilder(double a, String sep, double b) {
        return joinValues(a, sep, b);
    }

    /** Same as colFraction: cols * k / parts, e.g. (mat, 7, 12) for the score text (ZPH40). */
    public static int textPosition(org.opencv.core.Mat mat, int k, int parts) {
        return colFraction(mat, k, parts);
    }

    /** Same as colFraction (ESZ40). */
    public static int textColumnStart(org.opencv.core.Mat mat, int k, int parts) {
        return colFraction(mat, k, parts);
    }

    /** Same as formatDouble: v followed by suffix (ZPH30). */
    public static String joinDouble(double v, String suffix) {
        return formatDouble(v, suffix);
    }

    /** Same as formatDouble (ESZ40). */
    public static String numberString(double v, String suffix) {
        return formatDouble(v, suffix);
    }

    /** Same as appendStoragePath (ZPH30). */
    public static StringBuilder appendStorageDir(StringBuilder sb, String path) {
        return appendStoragePath(sb, path);
    }

    /** Same as putExtraAndBuilder (ZPH40). */
    public static StringBuilder putExtraAndCreateBuilder(android.content.Intent intent, String key, String value) {
        return putExtraAndBuilder(intent, key, value);
    }

    /** Same as putPathExtra: puts sb + code + suffix under key (ZPH40). */
    public static void appendAndPutExtra(StringBuilder sb, String code, String suffix, android.content.Intent intent, String key) {
        putPathExtra(sb, code, suffix, intent, key);
    }

    // ---- CameraActivity (WSZ40) ----

    /** Same as convertColor: src into dst with the colour code (6: to gray), then a new empty Mat. */
    public static org.opencv.core.Mat toGray(org.opencv.core.Mat src, org.opencv.core.Mat dst, int code) {
        return convertColor(src, dst, code);
    }

    /** Same as toBinary: channel coi of src into dst, then a new empty Mat. */
    public static org.opencv.core.Mat toChannel(org.opencv.core.Mat src, org.opencv.core.Mat dst, int coi) {
        return toBinary(src, dst, coi);
    }

    /** Adds the point (x, y) to a list of points. */
    public static void addPoint(double x, double y, java.util.ArrayList<org.opencv.core.Point> list) {
        list.add(new org.opencv.core.Point(x, y));
    }

    /** Same as saveWithPrefix: mat saved in the folder sb + code under name. */
    public static void saveImage(StringBuilder sb, String code, ImageStore store, String name, org.opencv.core.Mat mat) {
        saveWithPrefix(sb, code, store, name, mat);
    }

    /** Same as saveNamed: mat saved in folder under the name sb + code. */
    public static void saveNamedImage(StringBuilder sb, String code, ImageStore store, String folder, org.opencv.core.Mat mat) {
        saveNamed(sb, code, store, folder, mat);
    }

    /** Same as colStep: left edge of column k of parts, cols / parts * k. */
    public static int columnX(org.opencv.core.Mat mat, int parts, int k) {
        return colStep(mat, parts, k);
    }

    /** Same as measureMat: the bubble pitch min(rows / parts, span / n) / div. */
    public static double cellDistance(org.opencv.core.Mat mat, int parts, int span, int n, int div) {
        return measureMat(mat, parts, span, n, div);
    }

    /** Same as colFraction: k parts of mat's width, cols * k / parts (the score's x). */
    public static int scoreX(org.opencv.core.Mat mat, int k, int parts) {
        return colFraction(mat, k, parts);
    }

    /** Same as columnWidth: width / n. */
    public static double cellWidth(double width, double width2, double n, double column) {
        return columnWidth(width, width2, n, column);
    }

    /** Same as centerMargin: the margin (width - b * n) / two. */
    public static double margin(double b, double b2, double n, double width, double width2, double two) {
        return centerMargin(b, b2, n, width, width2, two);
    }

    /** Same as putExtraAndBuilder: puts value under key, then a new builder. */
    public static StringBuilder putExtraBuilder(android.content.Intent intent, String key, String value) {
        return putExtraAndBuilder(intent, key, value);
    }

    // ---- WFZ60 ----

    /** Same as fillRatio: dark / area. */
    public static double ratio(double dark, double area, double dark2, double area2, double dark3, double area3) {
        return fillRatio(dark, area, dark2, area2, dark3, area3);
    }

    /** Same as toBinary: channel coi of src into dst, then a new empty Mat. */
    public static org.opencv.core.Mat restoreColor(org.opencv.core.Mat src, org.opencv.core.Mat dst, int coi) {
        return toBinary(src, dst, coi);
    }

    /** Same as cellOffset: the margin (w - d * n) / div. */
    public static double gapWithSize(double d, double n, double w, double w2, double w3, double w4, double div) {
        return cellOffset(d, n, w, w2, w3, w4, div);
    }

    /** Same as marginOffset: the margin (w - d * n) / div. */
    public static double gap(double d, double n, double w, double w2, double div) {
        return marginOffset(d, n, w, w2, div);
    }

    /** Same as addOffset: a + offset. */
    public static double offset(double a, double a2, double a3, double a4, double offset) {
        return addOffset(a, a2, a3, a4, offset);
    }

    /** Same as percentScore: correct * pointPerQuestion * hundred. */
    public static double percent(double correct, double point, double correct2, double point2, double correct3, double point3, double hundred) {
        return percentScore(correct, point, correct2, point2, correct3, point3, hundred);
    }

    /** Same as roundScore: round(percent) / hundred, e.g. 733.3 gives 7.33. */
    public static double hundredths(double percent, double percent2, double percent3, double hundred) {
        return roundScore(percent, percent2, percent3, hundred);
    }

    /** Same as scaleScore. */
    public static double scoreOnScale(double max, double max2, double max3, double score, double max4, double ten) {
        return scaleScore(max, max2, max3, score, max4, ten);
    }

    /** Same as fractionOf: a grade-band bound, the product of the last two arguments. */
    public static double product(double max, double max2, double max3, double a, double b) {
        return fractionOf(max, max2, max3, a, b);
    }

    // ---- ZPH50, ZPH60 ----

    /** Same as transformToNew(long, long, int): (frame, gray, 6) converts the frame to gray (ZPH50). */
    public static org.opencv.core.Mat prepareBrightnessMat(long src, long dst, int code) {
        return transformToNew(src, dst, code);
    }

    /** Same as transformToNew(long, long, int): (gray, dst, 0) copies channel 0 (ZPH50). */
    public static org.opencv.core.Mat finishBrightnessMat(long src, long dst, int code) {
        return transformToNew(src, dst, code);
    }

    /** Same as transformToNew(long, long, int): (gray, dst, 0) copies channel 0 (ZPH60). */
    public static org.opencv.core.Mat flip(long src, long dst, int code) {
        return transformToNew(src, dst, code);
    }

    /** Same as cellOffset: the margin (w - d * n) / div that centres n bubbles of size d in length w (ZPH50). */
    public static double bubbleSpacing(double d, double n, double w, double w2, double w3, double w4, double div) {
        return cellOffset(d, n, w, w2, w3, w4, div);
    }

    /** Same as cellOffset (ZPH60). */
    public static double bubbleOffset(double d, double n, double w, double w2, double w3, double w4, double div) {
        return cellOffset(d, n, w, w2, w3, w4, div);
    }

    /** Same as marginOffset: the margin (w - d * n) / div (ZPH50). */
    public static double cellSpacing(double d, double n, double w, double w2, double div) {
        return marginOffset(d, n, w, w2, div);
    }

    /** Same as saveMatNamed: mat saved in folder under the file name sb + code, e.g. "Name HS0123" (ZPH50). */
    public static void saveImageAs(StringBuilder sb, String code, ImageStore store, String folder, org.opencv.core.Mat mat) {
        saveMatNamed(sb, code, store, folder, mat);
    }

    /** Same as joinValues: a, sep and b in one builder (ZPH50). */
    public static StringBuilder joinNumbers(double a, String sep, double b) {
        return joinValues(a, sep, b);
    }

    /** Same as fillRatio: dark / area (ZPH60). */
    public static double filledRatio(double dark, double area, double dark2, double area2, double dark3, double area3) {
        return fillRatio(dark, area, dark2, area2, dark3, area3);
    }

    /** Same as percentScore: correct * pointPerQuestion * hundred (ZPH60). */
    public static double scoreRatio(double correct, double point, double correct2, double point2, double correct3, double point3, double hundred) {
        return percentScore(correct, point, correct2, point2, correct3, point3, hundred);
    }

    // -- more members above --
}
