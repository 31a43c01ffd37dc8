/*
 * A solver variable with an id, a row index, a value, a strength and per-strength coefficients,
 * plus the list of rows that use it. reset clears all of this so the object can be reused.
 */
package com.teltavel.plugin.compat;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A variable of the linear system. It knows the rows that hold it, so a new definition of it can
 * be substituted into each of them.
 */
public class SystemVariable {
    public enum VariableType {
        /** A value with no sign restriction, such as a position. */
        UNRESTRICTED,
        /** At least zero: turns an inequality into an equation. */
        SLACK,
        /** At least zero: how far a soft constraint is missed; the objective weighs it. */
        ERROR
    }

    private static int rowsCreated;

    VariableType type;
    String name;
    /**
     * -1 means no id has been assigned.
     */
    int id = -1;
    /** The index of the row this variable is basic in, or -1. */
    int index = -1;
    float value;
    int strength;
    /** The variable's weight at each strength level. */
    final float[] coefficients = new float[7];
    private final ArrayList<LinearConstraint> clients = new ArrayList<>();

    public SystemVariable(VariableType type) {
        this.type = type;
    }

    static void onRowCreated() {
        rowsCreated++;
    }

    void addClient(LinearConstraint row) {
        // Duplicates are ignored, so each row appears at most once.
        if (!clients.contains(row)) {
            clients.add(row);
        }
    }

    void removeClient(LinearConstraint row) {
        clients.remove(row);
    }

    /**
     * Substitutes this variable's new definition into every other row that holds it.
     */
    void updateDefinition(LinearConstraint definition) {
        // The loop runs over a copy, so rows added to or removed from clients during the rewrite
        // do not disturb it.
        for (LinearConstraint client : new ArrayList<>(clients)) {
            // The defining row itself is skipped; only the other rows that hold the variable are
            // rewritten.
            if (client != definition) {
                client.row.updateFromRow(client, definition);
            }
        }
    }

    void reset() {
        id = -1;
        index = -1;
        value = 0;
        strength = 0;
        name = null;
        Arrays.fill(coefficients, 0);
        // Clearing clients drops every row link, so a reused variable starts with none.
        clients.clear();
    }

    @Override
    public String toString() {
        // An unnamed variable shows its type's first letter and its id; for example, ERROR with id
        // 5 gives "E5", and an UNRESTRICTED variable with no id gives "U-1".
        return name != null ? name : String.valueOf(type.name().charAt(0)) + id;
    }
}
