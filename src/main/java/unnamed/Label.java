package unnamed;

import jxl.format.CellFormat;

/**
 * JExcelAPI's jxl.write.Label under the name ExcelTestActivity uses.
 */
public class Label extends jxl.write.Label {

    public Label(int column, int row, String text, CellFormat format) {
        super(column, row, text, format);
    }
}
