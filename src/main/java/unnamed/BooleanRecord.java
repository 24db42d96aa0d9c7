package unnamed;

public class BooleanRecord extends RecordBase {
    public boolean value;

    static {
        Logger.getLogger(BooleanRecord.class);
    }

    public BooleanRecord(RawRecord t) {
        super(t);
        byte[] data = t.getData();
        // Only a value of exactly 1 reads as true; every other value reads as false.
        this.value = ByteUtil.getInt(data[0], data[1]) == 1;
    }
}
