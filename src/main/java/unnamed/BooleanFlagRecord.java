/*
 * Builds a protect-type record whose two-byte payload has first byte 1 when the flag is true, and
 * both bytes zero otherwise.
 */
package unnamed;

import jxl.biff.Type;
import jxl.biff.WritableRecordData;

public class BooleanFlagRecord extends WritableRecordData {
    public boolean flag;
    public byte[] data = new byte[2];

    public BooleanFlagRecord(boolean f) {
        super(Type.PROTECT);
        this.flag = f;
        if (f) {
            this.data[0] = (byte) 1;
        }
    }

    @Override
    public byte[] getData() {
        return this.data;
    }
}
