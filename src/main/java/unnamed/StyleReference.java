/*
 * Formula operand naming a cell style, matched by name against StyleType.values and written out as
 * a token code plus the style's code.
 */
package unnamed;

public class StyleReference extends Operand {
    public StyleType style;

    public StyleReference() {
    }

    public StyleReference(String style) {
        // Null, empty or unmatched names fall back to DEFAULT; when several styles share a name,
        // the first in values wins.
        StyleType matched = StyleType.DEFAULT;
        if (!(style == null || style.length() == 0)) {
            boolean found = false;
            for (int i = 0; i < StyleType.values.length && !found; i++) {
                if (StyleType.values[i].name.equals(style)) {
                    matched = StyleType.values[i];
                    found = true;
                }
            }
        }
        this.style = matched;
    }

    @Override
    public byte[] toBytes() {
        // The style code is cast to a single byte, so only its low 8 bits are written.
        return new byte[]{TokenType.STYLE.getCode(), (byte) this.style.code};
    }

    @Override
    public void appendTo(StringBuffer buf) {
        buf.append(this.style.name);
    }
}
