package unnamed;

import jxl.format.Alignment;
import jxl.format.VerticalAlignment;
import jxl.write.WriteException;

/**
 * JExcelAPI's jxl.write.WritableCellFormat under the name ExcelTestActivity uses; a(..) sets the
 * horizontal or the vertical alignment.
 */
public class WritableCellFormat extends jxl.write.WritableCellFormat {

    public WritableCellFormat(jxl.write.WritableFont font) {
        super(font);
    }

    public void a(Alignment alignment) throws WriteException {
        setAlignment(alignment);
    }

    public void a(VerticalAlignment alignment) throws WriteException {
        setVerticalAlignment(alignment);
    }
}
