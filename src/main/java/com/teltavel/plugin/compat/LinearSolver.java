/*
 * Builds and solves a system of linear rows over pooled variables. The add methods turn each
 * relation into a LinearConstraint, and addConstraintRow rewrites it against the stored rows and
 * stores it under a basic variable. solveIfNeeded then minimizes the goal row and copies each
 * row's constant into its variable's value. Variable ids grow from 1 and are indexed in
 * cache.variablesById, and usedVariables counts them plus the empty slot 0; the row and id arrays
 * grow together by doubling. Rows and variables come from the cache pools, and reset returns them
 * and empties all state so the solver can be filled again.
 */
package com.teltavel.plugin.compat;

import java.util.Arrays;
import java.util.HashMap;

public class LinearSolver {

    /**
     * Capacity of the variables array; newVariable doubles it when the array fills.
     */
    private static int DEFAULT_CAPACITY = 1000;
    /**
     * Highest id handed out so far; each new variable takes the next id.
     */
    int lastVariableId = 0;

    private HashMap<String, SystemVariable> variableMap = null;

    /**
     * Row capacity; growCapacity doubles it and sets maxColumns and maxVariables to the same
     * value.
     */
    private int maxRows = 32;
    private int maxColumns = 32;
    /**
     * Stored rows: slots 0 to rowCount-1 are live, and each basic variable's index points at its
     * own slot.
     */
    LinearConstraint[] rows = null;

    public boolean debug = false;

    /**
     * Marks, by id, the variables already entered during one runSimplex call; growCapacity
     * replaces it without copying, which works because runSimplex clears it before use.
     */
    private boolean[] touched = new boolean[32];
    /**
     * Starts at 1 because ids start at 1, which leaves slot 0 unused.
     */
    int usedVariables = 1;
    int rowCount = 0;
    private int maxVariables = maxRows;

    /**
     * Holds every variable made by newVariable, in creation order, so that reset can return them
     * all to the pool.
     */
    private SystemVariable[] variables = new SystemVariable[DEFAULT_CAPACITY];
    private int variableArrayCount = 0;
    /**
     * Holds the shared pools and the id table, and is also handed to every row created here.
     */
    final SolverCache cache;
    /**
     * The goal row, held as an ObjectiveRow; reset casts it to LinearConstraint.
     */
    private VariableListener variableListener;
    /**
     * Scratch row that addConstraintRow reuses to run the simplex on the coefficients of a row
     * backed by a slack variable.
     */
    private final VariableListener tempRow;

    /**
     * Reuses a pooled variable after resetting it, or builds a new one, then records it for reset;
     * once 1000 entries are full the array doubles to 2000.
     */
    private SystemVariable newVariable(SystemVariable.VariableType type, String str) {
        SystemVariable variable = this.cache.variablePool.acquire();
        if(variable == null) {
            variable = new SystemVariable(type);
            variable.type = type;
        } else {
            variable.reset();
            variable.type = type;
        }
        if(variableArrayCount >= DEFAULT_CAPACITY) {
            DEFAULT_CAPACITY *= 2;
            variables = Arrays.copyOf(variables, DEFAULT_CAPACITY);
        }
        variables[variableArrayCount++] = variable;
        return variable;
    }

    /**
     * Lets the goal row pick an entering variable and pivots it into the row with the smallest
     * ratio, repeatedly. It stops when no variable enters, no row qualifies, a variable would
     * enter twice, or after usedVariables*2 - 1 passes, and it returns the pass count.
     */
    private final int runSimplex(VariableListener goal) {
        for(int i = 0; i < usedVariables; i++) {
            touched[i] = false;
        }
        boolean done = false;
        int count = 0;
        while(!done) {
            count++;
            if(count >= (usedVariables * 2)) {
                return count;
            }
            if(((LinearConstraint) goal).variable != null) {
                touched[((LinearConstraint) goal).variable.id] = true;
            }
            SystemVariable in = ((LinearConstraint) goal).row.pickPivot(touched, null);
            if(in != null) {
                // Entering the same variable twice would cycle, so the loop stops here.
                if(touched[in.id]) {
                    return count;
                }
                touched[in.id] = true;
            }
            if(in != null) {
                float min = Float.MAX_VALUE;
                int candidateId = -1;
                for(int i = 0; i < rowCount; i++) {
                    LinearConstraint lin = rows[i];
                    // Ratio test: a row qualifies only if its basic variable is restricted, it is
                    // not simple, and it has a negative coefficient for the entering variable.
                    // Constant 6 with coefficient -2 gives 3, which beats constant 4 with -1,
                    // giving 4.
                    if(lin.variable.type != SystemVariable.VariableType.UNRESTRICTED && !lin.simpleDefinition && lin.row.contains(in)) {
                        float a_j = lin.row.get(in);
                        if(a_j < 0) {
                            float value = -lin.constant / a_j;
                            if(value < min) {
                                min = value;
                                candidateId = i;
                            }
                        }
                    }
                }
                if(candidateId > -1) {
                    LinearConstraint pivotEquation = rows[candidateId];
                    // Detaches the old basic variable first; the variable that setPivot leaves as
                    // the row's variable then takes this row index and is redefined by the row.
                    pivotEquation.variable.index = -1;
                    pivotEquation.setPivot(in);
                    SystemVariable solverVariable = pivotEquation.variable;
                    solverVariable.index = candidateId;
                    solverVariable.updateDefinition(pivotEquation);
                    continue;
                }
            }
            done = true;
        }
        return count;
    }

    /**
     * Builds a row relating the a-b gap to the d-c gap by bias. At 0.5 the row is a - b - c + d
     * with constant m2 - m1 (m1 2 and m2 4 give 2). At or below 0 only a and b appear, with
     * constant m1; at or above 1 only c and d appear, with constant m2. When b equals c the row is
     * a + d - 2b with no constant.
     */
    public void addEquality(SystemVariable a, SystemVariable b, int m1, float bias, SystemVariable c, SystemVariable d, int m2, int strength) {
        LinearConstraint row = createRow();
        if(b == c) {
            row.row.put(a, 1.0f);
            row.row.put(d, 1.0f);
            row.row.put(b, -2.0f);
        } else if(bias == 0.5f) {
            row.row.put(a, 1.0f);
            row.row.put(b, -1.0f);
            row.row.put(c, -1.0f);
            row.row.put(d, 1.0f);
            if(m1 > 0 || m2 > 0) {
                row.constant = (-m1) + m2;
            }
        } else if(bias <= 0.0f) {
            row.row.put(a, -1.0f);
            row.row.put(b, 1.0f);
            row.constant = m1;
        } else if(bias >= 1.0f) {
            row.row.put(c, -1.0f);
            row.row.put(d, 1.0f);
            row.constant = m2;
        } else {
            // With bias 0.25, bias2 is 0.75, so a and b get ±0.75 and c and d get ±0.25; m1 2 and
            // m2 4 give constant 1 - 1.5 = -0.5.
            float bias2 = 1.0f - bias;
            row.row.put(a, 1.0f * bias2);
            row.row.put(b, -1.0f * bias2);
            row.row.put(c, -1.0f * bias);
            row.row.put(d, 1.0f * bias);
            if(m1 > 0 || m2 > 0) {
                row.constant = (m2 * bias) + ((-m1) * bias2);
            }
        }
        if(strength != 6) {
            row.addBoundPair(this, strength);
        }
        addConstraintRow(row);
    }

    /**
     * Generic addConstraint()
     *
     * @param row the solverRow to add to the solver
     */
    public void addConstraintRow(LinearConstraint row) {
        boolean added = false;
        // Grows the arrays first so that the new row and a possible slack variable both fit.
        if(this.rowCount + 1 >= this.maxVariables || this.usedVariables + 1 >= this.maxColumns) {
            growCapacity();
        }
        if(!row.simpleDefinition) {
            // Rewrites the row against the stored rows; if no coefficients remain, the row becomes
            // a simple definition.
            enforceRowConstraints(row);
            // A row with no variable, no constant and no coefficients carries no information.
            boolean addRow = row.variable == null && row.constant == 0 && row.row.size == 0;
            if(addRow) {
                return; // Nothing to do. (this is likely to happen for empty equations).
            }
            // Keeps the constant non-negative by negating it together with the coefficients, so
            // constant -3 becomes 3.
            if(row.constant < 0) {
                row.constant *= -1;
                row.row.invert();
            }
            boolean makeSlack = false;
            // pickSubject chooses the basic variable; if it finds none, a new slack variable takes
            // that role.
            SystemVariable pivot = row.row.pickSubject(this);
            if(pivot == null) {
                makeSlack = true;
            } else {
                row.setPivot(pivot);
            }
            if(row.row.size == 0) {
                row.simpleDefinition = true;
            }
            if(makeSlack) {
                if(this.usedVariables + 1 >= this.maxColumns) {
                    growCapacity();
                }
                // Registers the slack under the next id like any other variable, stores the row
                // with the slack as its basic variable, then runs the simplex on a copy of the
                // row's coefficients in tempRow.
                SystemVariable extra = newVariable(SystemVariable.VariableType.SLACK, null);
                this.lastVariableId++;
                this.usedVariables++;
                extra.id = lastVariableId;
                this.cache.variablesById[lastVariableId] = extra;
                row.variable = extra;
                insertRow(row);
                LinearConstraint temp = (LinearConstraint) tempRow;
                temp.variable = null;
                temp.row.clear();
                for(int i = 0; i < row.row.size; i++) {
                    SystemVariable v = row.row.getVariable(i);
                    float amount = row.row.getValue(i);
                    temp.row.add(v, amount, true);
                }
                runSimplex(tempRow);
                // If the simplex moved the slack out of the basis, the row is re-pivoted onto
                // another variable where possible, and the last row slot is dropped from rowCount.
                if(extra.index == -1) {
                    if(row.variable == extra) {
                        SystemVariable pivotCandidate = row.row.pickPivot(null, extra);
                        if(pivotCandidate != null) {
                            row.setPivot(pivotCandidate);
                        }
                    }
                    if(!row.simpleDefinition) {
                        row.variable.updateDefinition(row);
                    }
                    this.rowCount--;
                }
                // Marks the row as stored so the code below does not insert it again.
                added = true;
            }
            // && binds tighter than ||, so this returns when there is no basic variable, or when a
            // restricted basic variable has a negative constant.
            if(row.variable == null || row.variable.type != SystemVariable.VariableType.UNRESTRICTED && row.constant < 0) {
                return;
            }
        }

        // Rows that were already simple definitions skip every step above and are stored directly.
        if(!added) {
            insertRow(row);
        }
    }

    /**
     * Adds a constraint row between two variables separated by the given margin.
     *
     * @param variableA the current row variable
     * @param variableB the right side variable
     */
    public LinearConstraint addBound(SystemVariable variableA, SystemVariable variableB, int m1, int strength) {
        LinearConstraint row = createRow();
        boolean negative = false;
        // A negative margin is stored as a positive constant with the variable signs swapped: m1
        // -3 gives constant 3 with +A and -B, while m1 5 gives constant 5 with -A and +B.
        if(m1 != 0) {
            if(m1 < 0) {
                m1 *= -1;
                negative = true;
            }
            row.constant = m1;
        }
        if(!negative) {
            row.row.put(variableA, -1);
            row.row.put(variableB, 1);
        } else {
            row.row.put(variableA, 1);
            row.row.put(variableB, -1);
        }
        if(strength != 6) {
            row.addBoundPair(this, strength);
        }
        addConstraintRow(row);
        return row;
    }

    /**
     * Sets a value for a variable easily.
     *
     * @param variable the variable to set
     * @param m1       the value to set
     */
    public void addSingleValue(SystemVariable variable, int m1) {
        // For a variable that is already basic in a row, either that row's constant is replaced,
        // or, when the row still has other terms, a new row ties the variable to m1.
        if(variable.index != -1) {
            LinearConstraint linearConstraint = rows[variable.index];
            if(linearConstraint.simpleDefinition) {
                linearConstraint.constant = m1;
            } else {
                if(linearConstraint.row.size == 0) {
                    linearConstraint.simpleDefinition = true;
                    linearConstraint.constant = m1;
                } else {
                    LinearConstraint row = createRow();
                    // Keeps the constant non-negative: m1 -4 gives constant 4 with coefficient +1,
                    // and m1 4 gives constant 4 with -1.
                    if(m1 < 0) {
                        row.constant = m1 * -1;
                        row.row.put(variable, 1);
                    } else {
                        row.constant = m1;
                        row.row.put(variable, -1);
                    }
                    addConstraintRow(row);
                }
            }
        } else {
            // A variable that is not basic gets its own simple-definition row, and its value is
            // set right away.
            LinearConstraint row = createRow();
            row.variable = variable;
            row.constant = variable.value = m1;
            row.simpleDefinition = true;
            addConstraintRow(row);
        }
    }

    /**
     * Creates a new slack variable on each call.
     *
     * @param variableA the current row left size variable
     * @param variableB the current row right side variable
     * @param m1        the current row constant
     */
    public void addLowerBound(SystemVariable variableA, SystemVariable variableB, int m1, int strength) {
        LinearConstraint row = createRow();
        SystemVariable slack = createSlackVariable();
        slack.strength = 0;
        row.addLessOrEqual(variableA, variableB, slack, m1);
        if(strength != 6) {
            // The error variable's weight is the negated slack coefficient cast to int, so a slack
            // coefficient of 1 gives -1.
            int n1 = (int) (row.row.get(slack) * -1);
            SystemVariable error1 = createErrorVariable(strength, null);
            row.row.put(error1, n1);
        }
        addConstraintRow(row);
    }

    /**
     * Creates a new slack variable on each call.
     *
     * @param variableA the current row left size variable
     * @param variableB the current row right side variable
     * @param m1        the current row constant
     */
    public void addUpperBound(SystemVariable variableA, SystemVariable variableB, int m1, int strength) {
        LinearConstraint row = createRow();
        SystemVariable slack = createSlackVariable();
        slack.strength = 0;
        row.addGreaterOrEqual(variableA, variableB, slack, m1);

        if(strength != 6) {
            // Weights the error variable the same way as addLowerBound, here on the
            // greater-or-equal row.
            int n1 = (int) (row.row.get(slack) * -1);
            SystemVariable error1 = createErrorVariable(strength, null);
            row.row.put(error1, n1);
        }
        addConstraintRow(row);
    }

    public LinearConstraint createRow() {
        // Takes a pooled row and clears its variable, coefficients, constant and simple flag, or
        // builds a new row, so callers always start from an empty row.
        LinearConstraint row = this.cache.constraintPool.acquire();
        if(row == null) {
            row = new LinearConstraint(this.cache);
        } else {
            row.variable = null;
            row.row.clear();
            row.constant = 0;
            row.simpleDefinition = false;
        }
        SystemVariable.onRowCreated();
        return row;
    }

    /**
     * While some restricted row has a negative constant, pivots on the candidate with the best
     * coefficient ratio, for at most usedVariables/2 + 1 passes. It then runs the simplex on the
     * goal and copies the row constants into the variable values.
     */
    void minimize(VariableListener goal) {
        enforceRowConstraints((LinearConstraint) goal);
        boolean mine = false;
        for(int i = 0; i < this.rowCount; i++) {
            if((rows[i].variable.type == SystemVariable.VariableType.UNRESTRICTED)) {
                continue;
            }

            if(rows[i].constant < 0) {
                mine = true;
                break;
            }
        }
        if(mine) {
            boolean done = false;
            int tries = 0;
            while(!done) {
                tries++;
                float min = Float.MAX_VALUE;
                int strength = 0;
                int pivotId = -1;
                int pivotError = -1;
                for(int i = 0; i < this.rowCount; i++) {
                    LinearConstraint current = this.rows[i];
                    if(current.variable.type == SystemVariable.VariableType.UNRESTRICTED) {
                        continue;
                    }

                    if(current.simpleDefinition) {
                        continue;
                    }

                    if(current.constant < 0) {
                        // Ids start at 1, so j starts there; only variables with a positive
                        // coefficient in this row are candidates.
                        for(int j = 1; j < this.usedVariables; j++) {
                            SystemVariable candidate = this.cache.variablesById[j];
                            float a_j = current.row.get(candidate);
                            if(a_j <= 0) {
                                continue;
                            }
                            // one pass per strength level
                            for(int k = 0; k < 7; k++) {
                                float value = candidate.coefficients[k] / a_j;
                                // Any level above the current strength wins, so the first
                                // candidate lifts strength to 6, and later candidates replace it
                                // only when coefficients[6] / a_j is smaller.
                                if((value < min) && k == strength || k > strength) {
                                    min = value;
                                    pivotId = i;
                                    pivotError = j;
                                    strength = k;
                                }
                            }
                        }
                    }
                }
                if(pivotId != -1) {
                    LinearConstraint pivotEquation = this.rows[pivotId];
                    pivotEquation.variable.index = -1;
                    pivotEquation.setPivot(this.cache.variablesById[pivotError]);
                    SystemVariable solverVariable = pivotEquation.variable;
                    solverVariable.index = pivotId;
                    solverVariable.updateDefinition(pivotEquation);
                } else {
                    done = true;
                }

                if(tries > this.usedVariables / 2) {
                    done = true;
                }
            }
        }

        runSimplex(goal);
        updateVariableValues();
    }

    public void reset() {
        // Resets every registered variable before releasing them to the pool and clearing the id
        // table. It then empties the goal row, marks the rows unused, releases them, and restores
        // the counters so that ids restart at 1.
        for(int i = 0; i < this.cache.variablesById.length; i++) {
            SystemVariable variable = this.cache.variablesById[i];
            if(variable != null) {
                variable.reset();
            }
        }
        this.cache.variablePool.releaseAll(variables, variableArrayCount);
        variableArrayCount = 0;
        Arrays.fill(this.cache.variablesById, null);
        if(variableMap != null) {
            variableMap.clear();
        }
        this.lastVariableId = 0;
        LinearConstraint goal = (LinearConstraint) variableListener;
        goal.row.clear();
        goal.variable = null;
        goal.constant = 0;
        this.usedVariables = 1;
        for(int i = 0; i < rowCount; i++) {
            rows[i].used = false;
        }
        clearRows();
        this.rowCount = 0;
    }

    public LinearSolver() {
        rows = new LinearConstraint[maxRows];
        // Every slot is still null here, so clearRows releases nothing and never reads cache,
        // which is assigned only on the next line.
        clearRows();
        cache = new SolverCache();
        variableListener = new ObjectiveRow(cache);
        tempRow = new LinearConstraint(cache);
    }

    private final void insertRow(LinearConstraint row) {
        // Returns any row left in this slot from earlier use to the pool before overwriting it.
        if(this.rows[this.rowCount] != null) {
            this.cache.constraintPool.release(this.rows[this.rowCount]);
        }
        this.rows[this.rowCount] = row;
        // row.variable must already be set; its index now points back at this slot.
        row.variable.index = this.rowCount;
        this.rowCount++;
        row.variable.updateDefinition(row);
    }

    private void updateVariableValues() {
        for(int i = 0; i < this.rowCount; i++) {
            LinearConstraint row = this.rows[i];
            // Only basic variables get a value here: each one takes its row's constant.
            row.variable.value = row.constant;
        }
    }

    private void growCapacity() {
        // Doubles capacity, for example from 32 to 64, for the rows and the id table alike;
        // touched is recreated empty because runSimplex clears it before use.
        this.maxRows *= 2;
        rows = Arrays.copyOf(rows, this.maxRows);
        this.cache.variablesById = Arrays.copyOf(this.cache.variablesById, this.maxRows);
        this.touched = new boolean[this.maxRows];
        this.maxColumns = this.maxRows;
        this.maxVariables = this.maxRows;
    }

    private void clearRows() {
        for(int i = 0; i < this.rows.length; i++) {
            LinearConstraint row = this.rows[i];
            if(row != null) {
                this.cache.constraintPool.release(row);
            }
            this.rows[i] = null;
        }
    }

    private final void enforceRowConstraints(LinearConstraint row) {
        // With no stored rows there is nothing to rewrite the row against.
        if(this.rowCount > 0) {
            row.row.updateFromRows(row, rows);
            if(row.row.size == 0) {
                row.simpleDefinition = true;
            }
        }
    }

    public void addConstraintFromValues(SystemVariable a, SystemVariable b, SystemVariable c, SystemVariable d, float bias, int strength) {
        LinearConstraint row = createRow();
        row.addPairwise(a, b, c, d, bias);
        if(strength != 6) {
            row.addBoundPair(this, strength);
        }
        addConstraintRow(row);
    }

    public SystemVariable createErrorVariable(int strength, String prefix) {
        if(this.usedVariables + 1 >= this.maxColumns) {
            growCapacity();
        }
        SystemVariable variable = newVariable(SystemVariable.VariableType.ERROR, prefix);
        this.lastVariableId++;
        this.usedVariables++;
        variable.id = lastVariableId;
        variable.strength = strength;
        this.cache.variablesById[lastVariableId] = variable;
        // Reports each new error variable to the goal row through the listener.
        variableListener.onVariableChanged(variable);
        return variable;
    }

    public SystemVariable createVariableFor(Object value) {
        if(value == null) {
            return null;
        }
        if(this.usedVariables + 1 >= this.maxColumns) {
            growCapacity();
        }
        SystemVariable variable = null;
        if(value instanceof VariableHolder) {
            variable = ((VariableHolder) value).getVariable();
            if(variable == null) {
                ((VariableHolder) value).createVariable();
                variable = ((VariableHolder) value).getVariable();
            }
            // Registers the variable when it has no id, an id beyond the current range, or an
            // empty slot (as after reset); a variable with a stale id is reset first. A value that
            // is not a VariableHolder returns null.
            if(variable.id == -1 || variable.id > this.lastVariableId || this.cache.variablesById[variable.id] == null) {
                if(variable.id != -1) {
                    variable.reset();
                }
                this.lastVariableId++;
                this.usedVariables++;
                variable.id = lastVariableId;
                variable.type = SystemVariable.VariableType.UNRESTRICTED;
                this.cache.variablesById[lastVariableId] = variable;
            }
        }
        return variable;
    }

    public SystemVariable createSlackVariable() {
        if(this.usedVariables + 1 >= this.maxColumns) {
            growCapacity();
        }
        SystemVariable variable = newVariable(SystemVariable.VariableType.SLACK, null);
        this.lastVariableId++;
        this.usedVariables++;
        variable.id = lastVariableId;
        this.cache.variablesById[lastVariableId] = variable;
        return variable;
    }

    public SolverCache getCache() {
        return cache;
    }

    public int getValue(Object variable) {
        SystemVariable value = ((VariableHolder) variable).getVariable();
        if(value != null) {
            // Rounds by adding 0.5 and truncating toward zero: 2.5 gives 3, 2.4 gives 2, and -2.6
            // gives -2.
            return (int) (value.value + 0.5f);
        }
        return 0;
    }

    public void solveIfNeeded() {
        boolean shouldSolve = true;
        // In debug mode, a system made only of simple-definition rows skips minimizing and just
        // copies the constants; otherwise minimize always runs.
        if(debug) {
            shouldSolve = false;
            for(int i = 0; i < rowCount; i++) {
                if(!rows[i].simpleDefinition) {
                    shouldSolve = true;
                    break;
                }
            }
            if(!shouldSolve) {
                updateVariableValues();
            }
        }
        if(shouldSolve) {
            minimize(variableListener);
        }
    }

    /**
     * Receives each error variable that createErrorVariable makes.
     */
    interface VariableListener {
        public void onVariableChanged(SystemVariable variable);
    }
}
