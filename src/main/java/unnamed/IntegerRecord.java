/*
 * Builds a default-column-width record whose two-byte payload holds the given integer, so only its
 * low 16 bits fit.
 */
package unnamed;

import jxl.biff.IntegerHelper;
import jxl.biff.Type;
import jxl.biff.WritableRecordData;

public class IntegerRecord extends WritableRecordData {
    public int value;
    public byte[] data = new byte[2];

    public IntegerRecord(int i) {
        super(Type.DEFCOLWIDTH);
        this.value = i;
        IntegerHelper.getTwoBytes(i, this.data, 0);
    }

    @Override
    public byte[] getData() {
        return this.data;
    }
}
