package unnamed;

import jxl.format.Alignment;

/**
 * JExcelAPI's jxl.format.Alignment constant ExcelTestActivity uses: d is CENTRE.
 */
public final class ut {
    public static final Alignment d = Alignment.CENTRE;

    private ut() {
    }
}
