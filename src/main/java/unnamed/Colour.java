package unnamed;

/**
 * JExcelAPI's jxl.format.Colour constant ExcelTestActivity uses: d is BLACK.
 */
public final class Colour {
    public static final jxl.format.Colour d = jxl.format.Colour.BLACK;

    private Colour() {
    }
}
