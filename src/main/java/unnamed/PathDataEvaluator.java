/*
 * Animator evaluator that morphs between two compatible vector path data arrays by interpolating
 * every node parameter linearly. It reuses one cached nodes array across frames and throws if the
 * start and end shapes cannot morph.
 */
package unnamed;

import android.animation.TypeEvaluator;
import android.support.v4.graphics.PathParser;
import android.support.v4.graphics.PathParser.PathDataNode;

public class PathDataEvaluator implements TypeEvaluator<PathDataNode[]> {
    public PathDataNode[] nodes;

    @Override
    public PathDataNode[] evaluate(float fraction, PathDataNode[] startPathData, PathDataNode[] endPathData) {
        if (!PathParser.canMorph(startPathData, endPathData)) {
            throw new IllegalArgumentException("Can't interpolate between two incompatible pathData");
        }

        // The cache is rebuilt only when it is absent or shaped unlike startPathData, so later
        // frames write into the same nodes, and every call returns that same shared array.
        if (nodes == null || !PathParser.canMorph(nodes, startPathData)) {
            nodes = PathParser.deepCopyNodes(startPathData);
        }

        for (int i = 0; i < startPathData.length; i++) {
            PathDataNode node = nodes[i];
            PathDataNode start = startPathData[i];
            PathDataNode end = endPathData[i];
            // Linear interpolation of every parameter between start and end
            for (int j = 0; j < start.mParams.length; j++) {
                // For example, fraction 0.25 with start 10 and end 30 gives 30*0.25 + 0.75*10 =
                // 15.
                node.mParams[j] = end.mParams[j] * fraction + (1.0F - fraction) * start.mParams[j];
            }
        }

        return nodes;
    }
}
