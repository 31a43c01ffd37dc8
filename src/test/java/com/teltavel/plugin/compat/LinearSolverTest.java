/*
 * Exercises the layout solver and its helpers. Variables made for element sides are tied together
 * by fixed values, margins, bounds and ratios, then solved and read back. Solver rows are printed
 * and pivoted directly, element groups are moved between parents and laid out, and a snapshot
 * captures and restores an element. Each test builds its own solver, cache or elements, so no
 * state is shared between tests.
 */
package com.teltavel.plugin.compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LinearSolverTest {
    /**
     * Makes count separate elements and returns each one's LEFT holder, so every holder gets its
     * own solver variable.
     */
    private static VariableHolder[] sides(int count) {
        VariableHolder[] sides = new VariableHolder[count];
        for (int i = 0; i < count; i++) {
            sides[i] = new Element().getHolder(VariableHolder.Type.LEFT);
        }
        return sides;
    }

    @Test
    public void constraintsFixTheValues() {
        LinearSolver solver = new LinearSolver();
        VariableHolder[] h = sides(9);
        SystemVariable[] v = new SystemVariable[9];
        for (int i = 0; i < 9; i++) {
            v[i] = solver.createVariableFor(h[i]);
        }
        solver.addSingleValue(v[0], 50);
        // v1 is held 100 past v0, so it solves to 50 + 100 = 150.
        solver.addBound(v[1], v[0], 100, 3);
        solver.addSingleValue(v[2], 0);
        solver.addSingleValue(v[3], 200);
        // v4 sits halfway (0.5) between v2 and v3, giving (0 + 200) / 2 = 100.
        solver.addEquality(v[2], v[4], 0, 0.5f, v[4], v[3], 0, 6);
        // at least 10 and at most 30 past v0, and weakly wanting v0 itself
        solver.addLowerBound(v[5], v[0], 10, 6);
        solver.addUpperBound(v[5], v[0], 30, 6);
        // The pull toward v0 cannot break the 10..30 range, so v5 settles at the nearest allowed
        // value, 50 + 10 = 60.
        solver.addBound(v[5], v[0], 0, 2);
        // The asserted 50 for v6 is a quarter of the way from v2 (0) to v3 (200).
        solver.addConstraintFromValues(v[2], v[6], v[2], v[3], 0.25f, 6);
        // Values exist only after this solve; getValue reads them back through each holder.
        solver.solveIfNeeded();
        assertEquals(50, solver.getValue(h[0]));
        assertEquals(150, solver.getValue(h[1]));
        assertEquals(100, solver.getValue(h[4]));
        assertEquals(60, solver.getValue(h[5]));
        assertEquals(50, solver.getValue(h[6]));
    }

    @Test
    public void resetSolverSolvesALongChain() {
        LinearSolver solver = new LinearSolver();
        VariableHolder[] pair = sides(2);
        solver.addBound(solver.createVariableFor(pair[1]), solver.createVariableFor(pair[0]), 5, 6);
        solver.solveIfNeeded();
        // The reset drops the pair's variables and constraints, so the chain below is solved
        // without them.
        solver.reset();

        VariableHolder[] chain = sides(40);
        SystemVariable previous = solver.createVariableFor(chain[0]);
        solver.addSingleValue(previous, 7);
        for (int i = 1; i < chain.length; i++) {
            SystemVariable next = solver.createVariableFor(chain[i]);
            // Each link is 10 past the one before, so chain[i] solves to 7 + 10 i: 397 for i = 39
            // and 207 for i = 20.
            solver.addBound(next, previous, 10, 3);
            previous = next;
        }
        solver.solveIfNeeded();
        assertEquals(397, solver.getValue(chain[39]));
        assertEquals(207, solver.getValue(chain[20]));
    }

    /**
     * An unrestricted variable with a name, so the rows below print readably.
     */
    private static SystemVariable named(String name) {
        SystemVariable variable = new SystemVariable(SystemVariable.VariableType.UNRESTRICTED);
        variable.name = name;
        return variable;
    }

    @Test
    public void rowsPrintAndPivot() {
        SolverCache cache = new SolverCache();
        LinearConstraint row = new LinearConstraint(cache);
        SystemVariable a = named("a"), b = named("b"), y = named("y"), z = named("z");
        // An empty row with no pivot variable prints as 0 = constant.
        assertEquals("0 = 0.0", row.toString());
        row.variable = named("x");
        row.constant = 5;
        row.row.add(a, 1);
        row.row.add(b, -2);
        // A coefficient of 1 prints without a number, and a negative one prints as a subtraction.
        assertEquals("x = 5.0 + a - 2.0 b", row.toString());

        LinearConstraint zeroForm = new LinearConstraint(cache);
        zeroForm.constant = 6;
        zeroForm.row.add(y, 2);
        zeroForm.row.add(z, 4);
        // With no pivot the row reads 0 = 6 + 2 y + 4 z; solving for y divides the rest by -2,
        // giving y = -3 - 2 z.
        zeroForm.setPivot(y);
        assertEquals("y = -3.0 - 2.0 z", zeroForm.toString());
    }

    @Test
    public void groupsKeepOneParentAndLayOutTheirTree() {
        ElementGroup first = new ElementGroup();
        ElementGroup second = new ElementGroup();
        LayoutRoot nested = new LayoutRoot();
        Element child = new Element();
        Element inner = new Element();
        first.addChild(child);
        // Adding a child that already has a parent moves it, so it ends up in only one group.
        second.addChild(child);
        assertSame(second, child.parent);
        assertTrue(first.children.isEmpty());

        second.x = 10;
        second.y = 20;
        child.x = 5;
        nested.x = 1;
        inner.x = 2;
        second.addChild(nested);
        nested.addChild(inner);
        // child draws at 3 + 10 + 5 = 18 and 4 + 20 + 0 = 24: the offset passed in, plus the
        // group's position, plus the child's own.
        second.layout(3, 4);
        second.layoutChildren();
        assertEquals(18, child.getDrawX());
        assertEquals(24, child.getDrawY());
        // layoutChildren does not go into the nested LayoutRoot, so inner is not positioned yet.
        assertEquals(0, inner.getDrawX());
        // layoutTree does go down through the nested root, placing inner at 3 + 10 + 1 + 2 = 16.
        second.layoutTree();
        assertEquals(16, inner.getDrawX());

        second.removeChild(child);
        assertNull(child.parent);
    }

    @Test
    public void snapshotRestoresPositionSizeAndConnections() {
        Element element = new Element();
        Element anchor = new Element();
        VariableHolder left = element.getHolder(VariableHolder.Type.LEFT);
        VariableHolder target = anchor.getHolder(VariableHolder.Type.RIGHT);
        element.x = 4;
        element.setWidth(30);
        left.connect(target, 8, -1, VariableHolder.Strength.STRONG, 2, false);
        // The snapshot records x, width and the LEFT holder's connection as they are at this
        // moment.
        StateSnapshot snapshot = new StateSnapshot(element);

        // reset clears the connection, which restore must bring back along with its index and
        // flags.
        element.reset();
        assertNull(left.target);
        snapshot.restore(element);
        assertEquals(4, element.x);
        assertEquals(30, element.getWidth());
        assertSame(target, left.target);
        assertEquals(8, left.getIndex());
        assertEquals(2, left.getFlags());

        element.setHeight(12);
        left.connect(null, 0, -1, VariableHolder.Strength.NONE, 0, false);
        // capture overwrites the earlier record, so the restore below brings back height 12 and no
        // target, not the first state.
        snapshot.capture(element);
        element.reset();
        snapshot.restore(element);
        assertEquals(12, element.getHeight());
        assertNull(left.target);
    }
}
