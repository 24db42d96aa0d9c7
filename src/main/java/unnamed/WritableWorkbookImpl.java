package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import jxl.WorkbookSettings;

/**
 * JExcelAPI's jxl.write.biff.WritableWorkbookImpl under the name ExcelTestActivity uses.
 */
public class WritableWorkbookImpl extends jxl.write.biff.WritableWorkbookImpl {

    public WritableWorkbookImpl(OutputStream os, boolean closeStream, WorkbookSettings ws) throws IOException {
        super(os, closeStream, ws);
    }
}
