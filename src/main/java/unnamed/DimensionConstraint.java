/*
 * Layout node for a width or height; its kind follows the type of pass it is given.
 */
package unnamed;

public class DimensionConstraint extends LayoutNode {
    public int offset;

    public DimensionConstraint(WidgetPass type) {
        super(type);
        if (type instanceof HorizontalPass) {
            this.kind = LayoutNode.Kind.HORIZONTAL_DIMENSION;
        } else {
            this.kind = LayoutNode.Kind.VERTICAL_DIMENSION;
        }
    }

    @Override
    public void resolve(int offset) {
        // Only the first call counts; later calls keep the first value and notify no one.
        if (!this.resolved) {
            this.resolved = true;
            this.value = offset;
            for (NodeListener target : this.dependents) {
                // Each listener is handed itself as the updated node.
                target.onUpdate(target);
            }
        }
    }
}
