package unnamed;

import android.animation.TypeEvaluator;

public class PathDataEvaluator implements TypeEvaluator<PathNode[]> {
    /**
     * Reused across calls, so every result is this same array. Copy it if it must outlive the next
     * evaluate call.
     */
    public PathNode[] nodes;

    @Override
    public PathNode[] evaluate(float fraction, PathNode[] startPathData, PathNode[] endPathData) {
        if (!PathDataUtils.areCompatible(startPathData, endPathData)) {
            throw new IllegalArgumentException("Can't interpolate between two incompatible pathData");
        }

        // Reallocated only when missing or shaped differently from the start data.
        if (nodes == null || !PathDataUtils.areCompatible(nodes, startPathData)) {
            nodes = PathDataUtils.copyNodes(startPathData);
        }

        for (int i = 0; i < startPathData.length; i++) {
            PathNode node = nodes[i];
            PathNode start = startPathData[i];
            PathNode end = endPathData[i];
            // Linear interpolation of every parameter between start and end
            for (int j = 0; j < start.params.length; j++) {
                // With fraction 0.25, start 0 and end 8, the result is 2.
                node.params[j] = end.params[j] * fraction + (1.0F - fraction) * start.params[j];
            }
        }

        return nodes;
    }
}
