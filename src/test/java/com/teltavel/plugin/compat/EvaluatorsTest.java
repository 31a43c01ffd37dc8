/*
 * Checks the color evaluator's blending and the path evaluator, which blends two paths node by
 * node and rejects paths whose nodes do not line up.
 */
package com.teltavel.plugin.compat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.teltavel.plugin.compat.PathDataUtils.PathDataNode;

import org.junit.Test;

public class EvaluatorsTest {
    @Test
    public void colorsMixInLinearSpace() {
        int mid = (Integer) ColorEvaluator.getInstance().evaluate(0.5f, 0xFF000000, 0xFFFFFFFF);
        // The blend is made in linear light and encoded back, so the halfway point of black and
        // white is the brighter grey 0xBA per channel rather than about 0x7F.
        assertEquals(0xFFBABABA, mid);
    }

    private static PathDataNode[] path(float x1, float y1, float x2, float y2) {
        // Builds a two-node path, a move to (x1, y1) and then a line to (x2, y2).
        return new PathDataNode[]{new PathDataNode('M', new float[]{x1, y1}), new PathDataNode('L', new float[]{x2, y2})};
    }

    @Test
    public void pathsInterpolateNodeByNode() {
        PathDataNode[] start = path(0, 0, 10, 10);
        PathDataNode[] mid = new PathDataEvaluator().evaluate(0.5f, start, path(10, 20, 30, 30));
        assertEquals('L', mid[1].type);
        // Each parameter moves halfway: (0+10)/2 = 5 and (0+20)/2 = 10 for the move, and (10+30)/2
        // = 20 for both coordinates of the line.
        assertArrayEquals(new float[]{5, 10}, mid[0].params, 0f);
        assertArrayEquals(new float[]{20, 20}, mid[1].params, 0f);
        // The start path is left unchanged, so evaluate builds new nodes instead of writing into
        // its inputs.
        assertArrayEquals(new float[]{0, 0}, start[0].params, 0f);
    }

    @Test
    public void incompatiblePathsThrow() {
        // Same length as a two-node path, but the second node's type differs ('C' against 'L').
        PathDataNode[] other = {new PathDataNode('M', new float[]{1, 1}), new PathDataNode('C', new float[]{1, 1})};
        assertThrows(IllegalArgumentException.class, () -> new PathDataEvaluator().evaluate(0.5f, path(0, 0, 1, 1), other));
        // Paths of different lengths also throw.
        assertThrows(IllegalArgumentException.class, () -> new PathDataEvaluator().evaluate(0.5f, path(0, 0, 1, 1), new PathDataNode[0]));
    }
}
