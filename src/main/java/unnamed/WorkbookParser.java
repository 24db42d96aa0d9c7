package unnamed;

import jxl.WorkbookSettings;
import jxl.read.biff.BiffException;
import jxl.read.biff.PasswordException;

/**
 * JExcelAPI's WorkbookParser with parse() public, as ExcelTestActivity calls it.
 */
public class WorkbookParser extends jxl.read.biff.WorkbookParser {

    public WorkbookParser(jxl.read.biff.File file, WorkbookSettings ws) {
        super(file, ws);
    }

    @Override
    public void parse() throws BiffException, PasswordException {
        super.parse();
    }
}
