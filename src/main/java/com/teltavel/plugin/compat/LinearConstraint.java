/*
 * Each builder method adds signed coefficients to row through row.add and returns this, so calls
 * can be chained on one constraint. setPivot solves the row for a chosen variable by removing it
 * from row and rescaling the constant and remaining coefficients. onVariableChanged adds a
 * variable with a weight that grows with its strength, and toString prints the constraint in
 * equation form.
 */
package com.teltavel.plugin.compat;

/**
 * A row of the linear system: a pivot variable equal to a constant plus weighted variables.
 */
public class LinearConstraint
        implements LinearSolver.VariableListener {
    /**
     * Strengths 2 to 5 map to weights 1e3, 1e6, 1e9 and 1e12, and any other strength uses 1.
     * Example: strength 3 adds the variable with coefficient 1000000.
     */
    @Override
    public void onVariableChanged(SystemVariable variable) {
        float amount = 1;
        if (variable.strength == 2) {
            amount = 1000f;
        } else if (variable.strength == 3) {
            amount = 1000000f;
        } else if (variable.strength == 4) {
            amount = 1000000000f;
        } else if (variable.strength == 5) {
            amount = 1000000000000f;
        }

        row.add(variable, amount);
    }

    public LinearConstraint(SolverCache cache) {
        row = new LinearExpression(this, cache);
    }

    @Override
    public String toString() {
        // Example: pivot x, constant 5 and coefficients a = 1, b = -2 print x = 5.0 + a - 2.0 b. A
        // null pivot prints 0, and a right side with no constant or terms prints 0.0.
        String s = "";
        if (variable == null) {
            s += "0";
        } else {
            s += variable;
        }
        s += " = ";

        float value;
        boolean started = false;
        if (constant != 0) {
            s += constant;
            started = true;
        }
        int key_count = row.count;
        for (int i = 0; i < key_count; i++) {
            SystemVariable v = row.getVariable(i);
            if (v == null) {
                continue;
            }
            value = row.getValue(i);
            if (value == 0) {
                continue;
            }
            String name = v.toString();
            if (!started) {
                if (value < 0) {
                    s += "- ";
                    value *= -1;
                }
            } else {
                if (value > 0) {
                    s += " + ";
                } else {
                    s += " - ";
                    value *= -1;
                }
            }
            if (value == 1) {
                s += name;
            } else {
                s += "" + value + " " + name;
            }

            started = true;
        }
        if (!started) {
            s += "0.0";
        }
        return s;
    }

    SystemVariable variable = null;
    float constant = 0;
    boolean used = false;
    public final LinearExpression row;
    boolean simpleDefinition;


    /**
     * Adds a solver-created error variable named ep with coefficient +1 and one named em with
     * coefficient -1.
     */
    public LinearConstraint addBoundPair(LinearSolver solver, int value) {
        row.add(solver.createErrorVariable(value, "ep"), 1);
        row.add(solver.createErrorVariable(value, "em"), -1);
        return this;
    }

    public LinearConstraint addPairwise(SystemVariable startMain, SystemVariable endMain, SystemVariable start, SystemVariable end, float size) {
        row.add(startMain, -1);
        row.add(endMain, 1);
        row.add(start, size);
        row.add(end, -size);
        return this;
    }

    /**
     * The first matching case wins. sideDim 0 or direction equal to sideDash uses both pairs,
     * direction 0 uses only the point pair, sideDash 0 uses only the dash pair, and otherwise the
     * dash pair is scaled.
     */
    public LinearConstraint addMinMax(float direction, float sideDim, float sideDash, SystemVariable beginPoint, SystemVariable endPoint, SystemVariable beginDash, SystemVariable endDash) {
        constant = 0;
        if (sideDim == 0 || direction == sideDash) {
            row.add(beginPoint, 1);
            row.add(endPoint, -1);
            row.add(endDash, 1);
            row.add(beginDash, -1);
        } else if (direction == 0) {
            row.add(beginPoint, 1);
            row.add(endPoint, -1);
        } else if (sideDash == 0) {
            row.add(beginDash, 1);
            row.add(endDash, -1);
        } else {
            // The ratio reduces to direction / sideDash. Example: direction 2, sideDim 4, sideDash
            // 1 gives 0.5 / 0.25 = 2.
            float ratio = direction / sideDim / (sideDash / sideDim);
            row.add(beginPoint, 1);
            row.add(endPoint, -1);
            row.add(endDash, ratio);
            row.add(beginDash, -ratio);
        }

        return this;
    }

    /**
     * A negative target is made positive and flips every sign: target -3 sets constant 3 and adds
     * start +1, sFix -1, bias -1. A zero target leaves constant unchanged.
     */
    public LinearConstraint addLessOrEqual(SystemVariable start, SystemVariable sFix, SystemVariable bias, int target) {

        boolean startFlag = false;

        if (target != 0) {
            if (target < 0) {
                target *= -1;
                startFlag = true;
            }
            constant = target;
        }

        if (!startFlag) {
            row.add(start, -1);
            row.add(sFix, 1);
            row.add(bias, 1);
        } else {
            row.add(start, 1);
            row.add(sFix, -1);
            row.add(bias, -1);
        }

        return this;
    }

    /**
     * Follows the same sign rule as addLessOrEqual, but here the error variable takes the sign of
     * a.
     */
    public LinearConstraint addGreaterOrEqual(SystemVariable a, SystemVariable b, SystemVariable error, int offset) {
        boolean reverse = false;
        if (offset != 0) {
            if (offset < 0) {
                offset *= -1;
                reverse = true;
            }
            constant = offset;
        }

        if (!reverse) {
            row.add(a, -1);
            row.add(b, 1);
            row.add(error, -1);
        } else {
            row.add(a, 1);
            row.add(b, -1);
            row.add(error, 1);
        }
        return this;
    }


    /**
     * Weighs half of begin and end against half of left and right, with -value as the constant.
     */
    public LinearConstraint addAverage(SystemVariable left, SystemVariable right, SystemVariable begin, SystemVariable end, float value) {
        row.add(begin, .5f);
        row.add(end, .5f);
        row.add(left, -.5f);
        row.add(right, -.5f);
        constant = -value;
        return this;
    }

    /**
     * Any previous pivot first returns to row with coefficient -1. If the new pivot's removed
     * coefficient is c, the constant and row are divided by -c unless -c is 1. Example: c = -2 and
     * constant 4 give constant 2 and halved coefficients.
     */
    void setPivot(SystemVariable variable) {
        if (this.variable != null) {
            row.add(this.variable, -1);
            this.variable = null;
        }

        float amount = -1.0f * row.removeVariable(variable, true);
        this.variable = variable;
        if (amount == 1.0f) {
            return;
        }
        constant /= amount;
        row.divide(amount);
    }
}
