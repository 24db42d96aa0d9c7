/*
 * Wraps a raw record and tags it with the SHARED record type.
 */
package unnamed;

public class DefaultRecord extends TypedRecord {
    public DefaultRecord(RawRecord t) {
        super(RecordType.SHARED, t);
    }
}
