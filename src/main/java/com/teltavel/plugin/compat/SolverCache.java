/*
 * Holds two fixed-capacity pools and an id-indexed array of variables, for the solver to draw on
 * instead of allocating new objects.
 */
package com.teltavel.plugin.compat;

/**
 * What a solver reuses between solves: pools of rows and variables, and the variables by id.
 */
public class SolverCache {
    final Pool<LinearConstraint> constraintPool = new Pool<>(256);
    final Pool<SystemVariable> variablePool = new Pool<>(256);
    SystemVariable[] variablesById = new SystemVariable[32];

    /**
     * Keeps released objects, up to its capacity, for acquire() to hand out again.
     */
    static final class Pool<T> {
        private final Object[] items;
        private int count;

        Pool(int capacity) {
            items = new Object[capacity];
        }

        /**
         * A released object, or null when there is none.
         */
        @SuppressWarnings("unchecked")
        T acquire() {
            if (count == 0) {
                return null;
            }
            // The last item released is the first handed out; the slot is nulled so the pool keeps
            // no extra reference.
            T item = (T) items[--count];
            items[count] = null;
            return item;
        }

        void release(T item) {
            // Beyond capacity, for example a 257th release into a 256-slot pool, the item is not
            // kept.
            if (count < items.length) {
                items[count++] = item;
            }
        }

        void releaseAll(T[] released, int releasedCount) {
            // Only the first releasedCount entries are released, so the array may be longer than
            // the part in use.
            for (int i = 0; i < releasedCount; i++) {
                release(released[i]);
            }
        }
    }
}
