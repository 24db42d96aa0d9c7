package unnamed;

/**
 * JExcelAPI's jxl.format.UnderlineStyle constant ExcelTestActivity uses: c is NO_UNDERLINE.
 */
public final class UnderlineStyle {
    public static final jxl.format.UnderlineStyle c = jxl.format.UnderlineStyle.NO_UNDERLINE;

    private UnderlineStyle() {
    }
}
