/*
 * Number record carrying a double value, tagged with the SHARED record type.
 */
package unnamed;

public class DoubleRecord extends NumberRecord {
    public DoubleRecord(double value) {
        super(RecordType.SHARED, value);
    }
}
