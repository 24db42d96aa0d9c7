package unnamed;

public class BooleanFlagRecord extends Packet {
    public boolean flag;
    public byte[] data = new byte[2];

    public BooleanFlagRecord(boolean f) {
        super(RecordType.BOOLEAN_FLAG);
        this.flag = f;
        // false leaves both bytes zero. true sets only the first byte to 1.
        if (f) {
            this.data[0] = (byte) 1;
        }
    }

    @Override
    public byte[] getData() {
        return this.data;
    }
}
