package unnamed;

import jxl.format.CellFormat;

/**
 * JExcelAPI's jxl.write.Number under the name ExcelTestActivity uses.
 */
public class Number extends jxl.write.Number {

    public Number(int column, int row, double value, CellFormat format) {
        super(column, row, value, format);
    }
}
