package unnamed;

/**
 * Helpers that the compiler outlined from the app's code: each member does what its name, arguments and call
 * sites show.
 */
public final class Outlined {
    private Outlined() {
    }

    // ---- AnswerScanActivity (EFZ60) ----

    /** Same as StringUtils.logListSize: logs list.size() followed by suffix under tag, e.g. "12 numberObject". */
    public static void logListSize(java.util.List<?> list, StringBuilder sb, String suffix, String tag) {
        StringUtils.logListSize(list, sb, suffix, tag);
    }

    /** Same as StringUtils.logCount: logs sb followed by n under tag, e.g. "count: 3". */
    public static void logCount(StringBuilder sb, int n, String tag) {
        StringUtils.logCount(sb, n, tag);
    }

    /** Same as StringUtils.logBuilder: logs sb followed by suffix under tag. */
    public static void logWithTag(StringBuilder sb, String suffix, String tag) {
        StringUtils.logBuilder(sb, suffix, tag);
    }

    /** Same as StringUtils.joinValues: a, sep and b in one builder, e.g. "0.25 :  7.5". */
    public static StringBuilder joinValues(double a, String sep, double b) {
        return StringUtils.joinValues(a, sep, b);
    }

    /** Same as StringUtils.fillRatio: dark / area. */
    public static double fillRatio(double dark, double area, double dark2, double area2, double dark3, double area3) {
        return StringUtils.fillRatio(dark, area, dark2, area2, dark3, area3);
    }

    /** Same as StringUtils.convertColor: src into dst with the colour code (6: to gray), then a new empty Mat. */
    public static org.opencv.core.Mat convertColor(org.opencv.core.Mat src, org.opencv.core.Mat dst, int code) {
        return StringUtils.convertColor(src, dst, code);
    }

    /** Same as StringUtils.toBinary: channel coi of src into dst, then a new empty Mat. */
    public static org.opencv.core.Mat applyConversion(org.opencv.core.Mat src, org.opencv.core.Mat dst, int coi) {
        return StringUtils.toBinary(src, dst, coi);
    }

    /** Same as StringUtils.addPoint: adds the point (x, y) to list. */
    public static void addPoint(double x, double y, java.util.List<PointD> list) {
        StringUtils.addPoint(x, y, list);
    }

    /** Same as StringUtils.marginOffset: the margin (w - d * n) / div that centres n cells of size d in length w. */
    public static double cellOffset(double d, double n, double w, double w2, double div) {
        return StringUtils.marginOffset(d, n, w, w2, div);
    }

    /** Same as cellOffset, written with the repeated values: (w - d * n) / div. */
    public static double gridOffset(double d, double n, double w, double w2, double w3, double w4, double div) {
        return StringUtils.marginOffset(d, n, w, w2, div);
    }

    /** Same as StringUtils.addOffset: a + offset. */
    public static double addOffset(double a, double a2, double a3, double a4, double offset) {
        return StringUtils.addOffset(a, a2, a3, a4, offset);
    }

    /** Same as StringUtils.columnSize: the width of one of n columns, width / n. */
    public static double columnWidth(double width, double width2, double n, double column) {
        return StringUtils.columnSize(width, width2, n, column);
    }

    /** Same as StringUtils.rowFraction: rows * k / parts, e.g. (mat, 13, 30) for the score text. */
    public static int textBaseline(org.opencv.core.Mat mat, int k, int parts) {
        return StringUtils.rowFraction(mat, k, parts);
    }

    /** Same as StringUtils.percentScore: correct * pointPerQuestion * hundred. */
    public static double rawScore(double correct, double point, double correct2, double point2, double correct3, double point3, double hundred) {
        return StringUtils.percentScore(correct, point, correct2, point2, correct3, point3, hundred);
    }

    /** Same as StringUtils.roundScore: round(percent) / hundred, e.g. 733.3 gives 7.33. */
    public static double finalScore(double percent, double percent2, double percent3, double hundred) {
        return StringUtils.roundScore(percent, percent2, percent3, hundred);
    }

    /** Same as StringUtils.scaledScore: the score, capped at max, picks the printed form and the grade band. */
    public static double displayScore(double max, double max2, double max3, double score, double max4, double ten) {
        return StringUtils.scaledScore(max, max2, max3, score, max4, ten);
    }

    /** Same as StringUtils.fractionOf: a grade-band bound, the product of the last two arguments. */
    public static double scoreLevel(double max, double max2, double max3, double a, double b) {
        return StringUtils.fractionOf(max, max2, max3, a, b);
    }

    /** Same as StringUtils.appendStoragePath: the external storage root and then path appended to sb. */
    public static StringBuilder appendBasePath(StringBuilder sb, String path) {
        return StringUtils.appendStoragePath(sb, path);
    }

    /** Same as StringUtils.putExtraAndBuilder: puts value under key, then a new builder for the next extra. */
    public static StringBuilder putExtraAndStartPath(android.content.Intent intent, String key, String value) {
        return StringUtils.putExtraAndBuilder(intent, key, value);
    }

    /** Same as StringUtils.putPathExtra: puts sb + code + suffix under key, e.g. ".../MaDe123/" + "123" + "--.jpeg". */
    public static void putPathExtra(StringBuilder sb, String code, String suffix, android.content.Intent intent, String key) {
        StringUtils.putPathExtra(sb, code, suffix, intent, key);
    }

    /** Same as StringUtils.saveWithPrefix: mat saved in the folder sb + code under name, e.g. "cloneOG". */
    public static void saveInFolder(StringBuilder sb, String code, ImageStore store, String name, org.opencv.core.Mat mat) {
        StringUtils.saveWithPrefix(sb, code, store, name, mat);
    }

    /** Same as StringUtils.saveNamed: mat saved in folder under the name sb + code, e.g. "Name HS0123". */
    public static void saveNamedCrop(StringBuilder sb, String code, ImageStore store, String folder, org.opencv.core.Mat mat) {
        StringUtils.saveNamed(sb, code, store, folder, mat);
    }

    // ---- WFZ40 ----

    /** Share of a marker's area that is dark: dark / area. */
    public static double quotient(double dark, double area, double dark2, double area2, double dark3, double area3) {
        return fillRatio(dark, area, dark2, area2, dark3, area3);
    }

    /** Logs sb followed by n under tag, e.g. "count: 3". */
    public static void logInt(StringBuilder sb, int n, String tag) {
        logCount(sb, n, tag);
    }

    /** Logs sb followed by suffix under tag. */
    public static void logText(StringBuilder sb, String suffix, String tag) {
        logWithTag(sb, suffix, tag);
    }

    /** Same as StringUtils.builderOf: a new builder holding s. */
    public static StringBuilder builderOf(String s) {
        return StringUtils.builderOf(s);
    }

    /** a, sep and b in one builder, e.g. "0.25 :  7.5". */
    public static StringBuilder builderOfPair(double a, String sep, double b) {
        return joinValues(a, sep, b);
    }

    /** Converts src into dst with the colour code (6: to gray) and returns a new empty Mat. */
    public static org.opencv.core.Mat toGrayMat(org.opencv.core.Mat src, org.opencv.core.Mat dst, int code) {
        return convertColor(src, dst, code);
    }

    /** Copies channel coi of src into dst and returns a new empty Mat. */
    public static org.opencv.core.Mat toColorMat(org.opencv.core.Mat src, org.opencv.core.Mat dst, int coi) {
        return applyConversion(src, dst, coi);
    }

    /** Same as StringUtils.addPoint: adds the point (x, y) to a list of points. */
    public static void addPoint(double x, double y, java.util.ArrayList<org.opencv.core.Point> list) {
        StringUtils.addPoint(x, y, list);
    }

    /** Width of one of n columns: width / n. */
    public static double divided(double width, double width2, double n, double column) {
        return columnWidth(width, width2, n, column);
    }

    /** Margin that centres n cells of size d in length w: (w - d * n) / div. */
    public static double columnMargin(double d, double n, double w, double w2, double div) {
        return cellOffset(d, n, w, w2, div);
    }

    /** Same as columnMargin, written with the repeated values: (w - d * n) / div. */
    public static double cellMargin(double d, double n, double w, double w2, double w3, double w4, double div) {
        return gridOffset(d, n, w, w2, w3, w4, div);
    }

    /** a + offset. */
    public static double shifted(double a, double a2, double a3, double a4, double offset) {
        return addOffset(a, a2, a3, a4, offset);
    }

    /** Score in hundredths: correct * pointPerQuestion * hundred. */
    public static double percentage(double correct, double point, double correct2, double point2, double correct3, double point3, double hundred) {
        return rawScore(correct, point, correct2, point2, correct3, point3, hundred);
    }

    /** The score rounded to two decimals: round(percent) / hundred, e.g. 733.3 gives 7.33. */
    public static double rounded(double percent, double percent2, double percent3, double hundred) {
        return finalScore(percent, percent2, percent3, hundred);
    }

    /** Same as StringUtils.calcGrade: score / max * ten (CameraActivity writes it out: score / heso * 10.0). */
    public static double scoreOf(double max, double max2, double max3, double score, double max4, double ten) {
        return StringUtils.calcGrade(max, max2, max3, score, max4, ten);
    }

    /** A grade-band bound: the product of the last two arguments (max * 0.8 or 0.8 * max). */
    public static double product(double max, double max2, double max3, double a, double b) {
        return scoreLevel(max, max2, max3, a, b);
    }

    /** Same as StringUtils.formatDouble: value followed by suffix, e.g. "7.5". */
    public static String textOf(double value, String suffix) {
        return StringUtils.formatDouble(value, suffix);
    }

    /** Same as StringUtils.appendStrings: sb + value + suffix. */
    public static String concat(StringBuilder sb, String value, String suffix) {
        return StringUtils.appendStrings(sb, value, suffix);
    }

    /** Same as StringUtils.appendInt: sb + value + suffix. */
    public static String concatInt(StringBuilder sb, int value, String suffix) {
        return StringUtils.appendInt(sb, value, suffix);
    }

    /** Same as StringUtils.appendFloat: sb + value + suffix. */
    public static String concatFloat(StringBuilder sb, float value, String suffix) {
        return StringUtils.appendFloat(sb, value, suffix);
    }

    /** Same as StringUtils.appendDouble: sb + value + suffix. */
    public static String concatDouble(StringBuilder sb, double value, String suffix) {
        return StringUtils.appendDouble(sb, value, suffix);
    }

    /** Same as StringUtils.appendIndex: sb + list + (index + base) + sep, a 1-based question number added to a list. */
    public static String appendPosition(StringBuilder sb, String list, int index, int base, String sep) {
        return StringUtils.appendIndex(sb, list, index, base, sep);
    }

    /** Appends the external storage root and then path to sb. */
    public static StringBuilder appendStorageRoot(StringBuilder sb, String path) {
        return appendBasePath(sb, path);
    }

    /** Puts value under key and returns a new builder for the next extra. */
    public static StringBuilder putExtraNewBuilder(android.content.Intent intent, String key, String value) {
        return putExtraAndStartPath(intent, key, value);
    }

    /** Saves mat in the folder sb + code under the file name name, e.g. "cloneOG" in "MaDe12". */
    public static void saveAs(StringBuilder sb, String code, ImageStore store, String name, org.opencv.core.Mat mat) {
        saveInFolder(sb, code, store, name, mat);
    }

    /** Saves mat in folder under the file name sb + code, e.g. "Name HS0123" in "HS0123". */
    public static void saveNameImage(StringBuilder sb, String code, ImageStore store, String folder, org.opencv.core.Mat mat) {
        saveNamedCrop(sb, code, store, folder, mat);
    }

    // -- more members above --
}
