/*
 * Static helpers that check whether two node arrays have the same shape and that deep-copy an
 * array.
 */
package com.teltavel.plugin.compat;

/**
 * Path data as a list of nodes: each node is one path command and its parameters.
 */
final class PathDataUtils {
    private PathDataUtils() {
    }

    static class PathDataNode {
        char type;
        float[] params;

        PathDataNode(char type, float[] params) {
            this.type = type;
            this.params = params;
        }

        PathDataNode(PathDataNode node) {
            // The params array is cloned, so editing the copy's values leaves the source node
            // unchanged.
            this(node.type, node.params.clone());
        }
    }

    /**
     * True when both paths have the same commands, each with the same number of parameters.
     */
    static boolean areCompatible(PathDataNode[] nodesFrom, PathDataNode[] nodesTo) {
        // A null array or a length mismatch fails the check; two empty arrays pass it.
        if (nodesFrom == null || nodesTo == null || nodesFrom.length != nodesTo.length) {
            return false;
        }
        for (int i = 0; i < nodesFrom.length; i++) {
            // For example, M with 2 params then L with 2 matches M(2) then L(2), but not M(2) then
            // C(6).
            if (nodesFrom[i].type != nodesTo[i].type || nodesFrom[i].params.length != nodesTo[i].params.length) {
                return false;
            }
        }
        return true;
    }

    static PathDataNode[] copyNodes(PathDataNode[] source) {
        if (source == null) {
            return null;
        }
        PathDataNode[] copy = new PathDataNode[source.length];
        for (int i = 0; i < source.length; i++) {
            // Each node goes through the copy constructor, so the source and the copy share no
            // params array.
            copy[i] = new PathDataNode(source[i]);
        }
        return copy;
    }
}
