/*
 * Stores a sparse row of a linear system as two parallel arrays of variables and float
 * coefficients, with no duplicate variables. Adding a variable registers the owning
 * LinearConstraint as a client of that variable, and removing one can unregister it. pickPivot and
 * pickSubject choose variables for the solver, and updateFromRows and updateFromRow substitute the
 * definitions of basic variables into this row and update the owner's constant.
 */
package com.teltavel.plugin.compat;

import java.util.Arrays;

/**
 * The terms of a row: variables with their coefficients. A row registers with each variable it
 * holds, so that the variable's later definitions reach it.
 */
public class LinearExpression {
    /** Coefficients this close to zero count as zero. */
    private static final float EPSILON = 0.001f;

    /**
     * The constraint that is registered as a client of every variable this row holds.
     */
    private final LinearConstraint owner;
    /**
     * Capacity starts at 8 and doubles when full, so the arrays are never shrunk.
     */
    private SystemVariable[] variables = new SystemVariable[8];
    private float[] values = new float[8];
    /** How many terms the row holds; count and size are the same. */
    int size;
    int count;

    /**
     * The cache argument is not used.
     */
    public LinearExpression(LinearConstraint owner, SolverCache cache) {
        this.owner = owner;
    }

    /**
     * Finds the variable by identity in a linear scan, so each lookup costs time in proportion to
     * the row's length.
     */
    private int indexOf(SystemVariable variable) {
        for (int i = 0; i < size; i++) {
            if (variables[i] == variable) {
                return i;
            }
        }
        return -1;
    }

    private void append(SystemVariable variable, float value) {
        if (size == variables.length) {
            // A full row of 8 grows to 16, then 32, copying both arrays so they stay the same
            // length.
            variables = Arrays.copyOf(variables, size * 2);
            values = Arrays.copyOf(values, size * 2);
        }
        variables[size] = variable;
        values[size] = value;
        count = ++size;
        // Every new term registers the owner with the variable, so the variable can later find
        // rows that use it.
        variable.addClient(owner);
    }

    private void removeAt(int i) {
        // Shifts the later terms down one place to close the gap, which keeps the terms in
        // insertion order.
        System.arraycopy(variables, i + 1, variables, i, size - i - 1);
        System.arraycopy(values, i + 1, values, i, size - i - 1);
        // The freed slot is nulled so the row holds no reference to the removed variable.
        variables[--size] = null;
        count = size;
    }

    /**
     * Sets the variable's coefficient; zero takes the variable out.
     */
    public void put(SystemVariable variable, float value) {
        int i = indexOf(variable);
        // A zero coefficient removes the variable and unregisters the owner; if the variable is
        // absent, nothing happens.
        if (value == 0) {
            removeVariable(variable, true);
        } else if (i >= 0) {
            values[i] = value;
        } else {
            append(variable, value);
        }
    }

    public void add(SystemVariable variable, float amount) {
        add(variable, amount, true);
    }

    /**
     * Adds amount to the variable's coefficient. A coefficient that comes to zero takes the
     * variable out, and with removeFromDefinition the row stops following the variable.
     */
    public void add(SystemVariable variable, float amount, boolean removeFromDefinition) {
        // A null variable or a zero amount is ignored.
        if (variable == null || amount == 0) {
            return;
        }
        int i = indexOf(variable);
        if (i < 0) {
            // A new variable is appended even when the amount is below EPSILON; only a sum is
            // checked against it.
            append(variable, amount);
            return;
        }
        values[i] += amount;
        // A coefficient that sums to near zero is dropped, for example 0.5 plus -0.4995 gives
        // 0.0005, which is removed.
        if (Math.abs(values[i]) < EPSILON) {
            removeAt(i);
            // With false, the term goes but the owner stays registered with the variable.
            if (removeFromDefinition) {
                variable.removeClient(owner);
            }
        }
    }

    public float get(SystemVariable variable) {
        int i = indexOf(variable);
        // An absent variable reads as 0.
        return i < 0 ? 0 : values[i];
    }

    public boolean contains(SystemVariable variable) {
        return indexOf(variable) >= 0;
    }

    /**
     * The index must be below size; slots past it are null or stale.
     */
    public SystemVariable getVariable(int i) {
        return variables[i];
    }

    public float getValue(int i) {
        return values[i];
    }

    /**
     * Takes the variable out and returns its coefficient, 0 when it was not there.
     */
    public float removeVariable(SystemVariable variable, boolean removeFromDefinition) {
        int i = indexOf(variable);
        if (i < 0) {
            return 0;
        }
        float value = values[i];
        removeAt(i);
        if (removeFromDefinition) {
            variable.removeClient(owner);
        }
        return value;
    }

    public void divide(float amount) {
        for (int i = 0; i < size; i++) {
            // The amount must not be zero, as float division by zero turns the coefficients into
            // infinities or NaN.
            values[i] /= amount;
        }
    }

    public void invert() {
        for (int i = 0; i < size; i++) {
            values[i] *= -1;
        }
    }

    public void clear() {
        for (int i = 0; i < size; i++) {
            // Each variable is unregistered before its slot is nulled; the old coefficients stay
            // in the array until append overwrites them.
            variables[i].removeClient(owner);
            variables[i] = null;
        }
        size = 0;
        count = 0;
    }

    /**
     * The variable that should enter next: the restricted one with the most negative coefficient,
     * leaving out those marked in avoid and exclude; null when there is none.
     */
    SystemVariable pickPivot(boolean[] avoid, SystemVariable exclude) {
        SystemVariable pick = null;
        float min = 0;
        for (int i = 0; i < size; i++) {
            SystemVariable variable = variables[i];
            // avoid is indexed by the variable's id, so it must be at least as long as the highest
            // id plus one.
            if (variable == exclude || variable.type == SystemVariable.VariableType.UNRESTRICTED
                    || avoid != null && avoid[variable.id]) {
                continue;
            }
            // Because min starts at 0, only negative coefficients can win. For coefficients 2, -1
            // and -3, the variable with -3 is picked, and a row with no negatives gives null.
            if (values[i] < min) {
                min = values[i];
                pick = variable;
            }
        }
        return pick;
    }

    /**
     * The variable a new row should define: an unrestricted one if the row has any, else the
     * restricted one with the most negative coefficient, which stays at least zero; null when
     * there is none.
     */
    SystemVariable pickSubject(LinearSolver solver) {
        SystemVariable restricted = null;
        float min = 0;
        for (int i = 0; i < size; i++) {
            SystemVariable variable = variables[i];
            // An unrestricted variable is returned as soon as it is reached, even if a restricted
            // one with a negative coefficient was seen earlier.
            if (variable.type == SystemVariable.VariableType.UNRESTRICTED) {
                return variable;
            }
            if (values[i] < min) {
                min = values[i];
                restricted = variable;
            }
        }
        return restricted;
    }

    /**
     * Replaces each basic variable of the row by its definition among rows.
     */
    void updateFromRows(LinearConstraint self, LinearConstraint[] rows) {
        // After a substitution the terms have moved, so the scan starts again at 0 and stops only
        // when no term has a definition left to apply.
        for (int i = 0; i < size; ) {
            SystemVariable variable = variables[i];
            // A negative index means the variable defines no row.
            LinearConstraint definition = variable.index >= 0 ? rows[variable.index] : null;
            // The row never substitutes itself, and a row whose subject is some other variable is
            // not used.
            if (definition != null && definition != self && definition.variable == variable) {
                updateFromRow(self, definition);
                i = 0;
            } else {
                i++;
            }
        }
    }

    /**
     * Replaces the variable that definition defines by the definition's constant and terms.
     */
    void updateFromRow(LinearConstraint self, LinearConstraint definition) {
        // The variable is removed first, so its definition's terms, added below, do not meet it
        // again.
        float value = removeVariable(definition.variable, true);
        if (value == 0) {
            return;
        }
        LinearExpression terms = definition.row;
        for (int i = 0; i < terms.size; i++) {
            // Each term is scaled by the removed coefficient and merged in, so coefficients that
            // cancel are dropped through add.
            add(terms.variables[i], terms.values[i] * value, true);
        }
        // For a coefficient of 2 and a definition whose constant is 3, the owner's constant grows
        // by 6.
        self.constant += definition.constant * value;
    }
}
