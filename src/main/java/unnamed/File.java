package unnamed;

import java.io.IOException;
import java.io.InputStream;

import jxl.WorkbookSettings;
import jxl.read.biff.BiffException;

/**
 * JExcelAPI's jxl.read.biff.File (the raw bytes of a workbook) under the name ExcelTestActivity uses.
 */
public class File extends jxl.read.biff.File {

    public File(InputStream is, WorkbookSettings ws) throws IOException, BiffException {
        super(is, ws);
    }
}
