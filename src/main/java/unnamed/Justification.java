package unnamed;

/**
 * Registry of alignment codes in which each instance appends itself to values. This gives general,
 * left, centre, right, fill and justify at indexes matching codes 0 to 5.
 */
public class Justification {
    /**
     * Declared before GENERAL because the constructor reads values; if the two lines were swapped,
     * values would still be null when GENERAL is built.
     */
    public static Justification[] values = new Justification[0];
    public static Justification GENERAL = new Justification(0, "general");
    public static Justification CENTRE;
    public int code;
    public Justification(int code, String str) {
        this.code = code;
        Justification[] values = Justification.values;
        Justification[] newValues = new Justification[values.length + 1];
        System.arraycopy(values, 0, newValues, 0, values.length);
        newValues[newValues.length - 1] = this;
        Justification.values = newValues;
    }

    static {
        new Justification(1, "left");
        CENTRE = new Justification(2, "centre");
        new Justification(3, "right");
        new Justification(4, "fill");
        new Justification(5, "justify");
    }
}
