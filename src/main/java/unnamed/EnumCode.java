/*
 * Registry of integer codes in which each new instance appends itself to the static values array.
 * fromCode maps a number back to its registered instance.
 */
package unnamed;

public final class EnumCode {
    public int code;
    public static EnumCode[] values;
    public EnumCode(int code) {
        this.code = code;
        // Copies the array into one a slot longer on every construction, so values must exist
        // before the first constructor call.
        EnumCode[] values = EnumCode.values;
        EnumCode[] newValues = new EnumCode[values.length + 1];
        System.arraycopy(values, 0, newValues, 0, values.length);
        newValues[newValues.length - 1] = this;
        EnumCode.values = newValues;
    }

    public static EnumCode fromCode(int code) {
        // Unknown codes fall back to MINUS_ONE, and with duplicate codes the one registered
        // earlier wins; e.g. fromCode(201) gives TWO_HUNDRED_ONE and fromCode(5) gives MINUS_ONE.
        EnumCode result = MINUS_ONE;
        boolean found = false;
        for (int i = 0; i < values.length && !found; i++) {
            if (values[i].code == code) {
                result = values[i];
                found = true;
            }
        }
        return result;
    }

    static {
        // Must run before the constructors below, because they read values.
        values = new EnumCode[0];
        ZERO = new EnumCode(0);
        SEVENTY_FIVE = new EnumCode(75);
        TWO_HUNDRED_ONE = new EnumCode(201);
        TWO_HUNDRED_TWO = new EnumCode(202);
        MINUS_ONE = new EnumCode(-1);
    }
    public static final EnumCode ZERO;
    public static final EnumCode SEVENTY_FIVE;
    public static final EnumCode TWO_HUNDRED_ONE;
    public static final EnumCode TWO_HUNDRED_TWO;
    public static final EnumCode MINUS_ONE;
}
