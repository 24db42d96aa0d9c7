package unnamed;

public class IntegerRecord extends Packet {
    public int value;
    public byte[] data = new byte[2];

    public IntegerRecord(int i) {
        super(RecordType.INTEGER_VALUE);
        this.value = i;
        // The two-byte data buffer holds the encoded form, while value keeps the original int.
        ByteUtil.getTwoBytes(i, this.data, 0);
    }

    @Override
    public byte[] getData() {
        return this.data;
    }
}
