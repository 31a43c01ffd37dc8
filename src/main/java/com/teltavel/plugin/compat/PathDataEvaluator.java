/*
 * Morphs one array of path nodes into another for animation, reusing a single cached output array
 * across calls.
 */
package com.teltavel.plugin.compat;

import android.animation.TypeEvaluator;

class PathDataEvaluator implements TypeEvaluator<PathDataUtils.PathDataNode[]> {
    /**
     * The buffer returned by every evaluate call, so a returned array changes on the next call; it
     * is rebuilt only when its shape no longer matches startPathData.
     */
    private PathDataUtils.PathDataNode[] pathData;

    @Override
    public PathDataUtils.PathDataNode[] evaluate(float fraction, PathDataUtils.PathDataNode[] startPathData, PathDataUtils.PathDataNode[] endPathData) {
        if (!PathDataUtils.areCompatible(startPathData, endPathData)) {
            throw new IllegalArgumentException("Can't interpolate between two incompatible pathData");
        }
        if (!PathDataUtils.areCompatible(pathData, startPathData)) {
            pathData = PathDataUtils.copyNodes(startPathData);
        }
        for (int i = 0; i < startPathData.length; ++i) {
            PathDataUtils.PathDataNode node = pathData[i];
            PathDataUtils.PathDataNode startNode = startPathData[i];
            PathDataUtils.PathDataNode endNode = endPathData[i];
            node.type = startNode.type;
            // linear interpolation of every parameter between start and end
            for (int j = 0; j < startNode.params.length; j++) {
                // For example, fraction 0.25 with start 0 and end 8 gives 2.
                node.params[j] = endNode.params[j] * fraction + (1.0F - fraction) * startNode.params[j];
            }
        }
        return pathData;
    }
}
