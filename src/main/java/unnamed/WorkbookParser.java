package unnamed;

import jxl.WorkbookSettings;
import jxl.read.biff.BiffException;
import jxl.read.biff.PasswordException;

/**
 * JExcelAPI's WorkbookParser under the name ExcelTestActivity uses; c() parses the workbook.
 */
public class WorkbookParser extends jxl.read.biff.WorkbookParser {

    public WorkbookParser(jxl.read.biff.File file, WorkbookSettings ws) {
        super(file, ws);
    }

    public void c() throws BiffException, PasswordException {
        parse();
    }
}
