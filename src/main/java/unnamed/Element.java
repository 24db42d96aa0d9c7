/*
 * Base for formula tree nodes that write themselves as text or bytes and carry dirty flags and
 * parent links.
 */
package unnamed;

import jxl.biff.formula.ParseContext;
import jxl.common.Logger;

public abstract class Element {
    public boolean dirty = false;
    public boolean visited = false;
    public Element parent;
    public ParseContext state = ParseContext.DEFAULT;

    static {
        Logger.getLogger(Element.class);
    }

    public abstract void appendTo(StringBuffer stringBuffer);

    public abstract byte[] toBytes();

    public void markDirty() {
        this.dirty = true;
        // Stops at the first dirty ancestor, since that ancestor's own ancestors are already
        // dirty: a leaf under a clean A under a dirty B marks only the leaf and A.
        if (this.parent != null && !this.parent.dirty) {
            this.parent.markDirty();
        }
    }
}
