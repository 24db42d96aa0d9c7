package unnamed;

import jxl.format.VerticalAlignment;

/**
 * JExcelAPI's jxl.format.VerticalAlignment constant ExcelTestActivity uses: c is CENTRE.
 */
public final class iu {
    public static final VerticalAlignment c = VerticalAlignment.CENTRE;

    private iu() {
    }
}
