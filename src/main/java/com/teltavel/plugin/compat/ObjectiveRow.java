/*
 * Acts as the objective row: each variable change marks that variable's strength slot before the
 * base row handles the change.
 */
package com.teltavel.plugin.compat;

/**
 * The objective the solver minimizes: the error variables, each weighted by its strength.
 */
class ObjectiveRow extends LinearConstraint {
    ObjectiveRow(SolverCache cache) {
        super(cache);
    }

    @Override
    public void onVariableChanged(SystemVariable variable) {
        // For example, strength 2 sets coefficients[2] to 1; a strength outside the array leaves
        // the coefficients untouched instead of throwing.
        if (variable.strength >= 0 && variable.strength < variable.coefficients.length) {
            variable.coefficients[variable.strength] = 1;
        }
        super.onVariableChanged(variable);
    }
}
