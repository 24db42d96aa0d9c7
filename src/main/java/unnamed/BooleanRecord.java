/*
 * Reads a record's first two bytes as one integer and treats the record as true only when that
 * integer equals exactly 1.
 */
package unnamed;

import jxl.biff.IntegerHelper;
import jxl.biff.RecordData;
import jxl.common.Logger;
import jxl.read.biff.Record;

public class BooleanRecord extends RecordData {
    public boolean value;

    static {
        Logger.getLogger(BooleanRecord.class);
    }

    public BooleanRecord(Record t) {
        super(t);
        byte[] data = t.getData();
        this.value = IntegerHelper.getInt(data[0], data[1]) == 1;
    }
}
