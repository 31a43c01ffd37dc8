/*
 * One anchor per element side, holding an optional solver variable and a connection made of
 * target, margin, strength and creator, which connect sets and clears. The getters expose that
 * connection under their own names: getIndex gives the margin, getMode the strength and getFlags
 * the creator.
 */
package com.teltavel.plugin.compat;

/**
 * One side of an element. It holds the side's solver variable and may be connected to a side of
 * another element at a margin.
 */
public class VariableHolder {
    public enum Type {
        LEFT, TOP, RIGHT, BOTTOM
    }

    /** How firmly a connection holds. */
    public enum Strength {
        NONE, STRONG, WEAK
    }

    final Element owner;
    final Type key;
    VariableHolder target;
    private int margin;
    private Strength strength = Strength.NONE;
    private int creator;
    /**
     * Null until createVariable runs.
     */
    private SystemVariable variable;

    public VariableHolder(Element owner, Type key) {
        this.owner = owner;
        this.key = key;
    }

    public SystemVariable getVariable() {
        return variable;
    }

    public void createVariable() {
        // Created once and then kept, so repeated calls reuse the same variable.
        if (variable == null) {
            variable = new SystemVariable(SystemVariable.VariableType.UNRESTRICTED);
        }
    }

    void resetVariable() {
        if (variable != null) {
            // The variable is reset in place rather than replaced, so getVariable still returns
            // the same object.
            variable.reset();
        }
    }

    /**
     * Connects this side to target at margin; a null target removes the connection.
     */
    public boolean connect(VariableHolder target, int margin, int goneMargin, Strength strength, int creator,
                           boolean forceConnection) {
        if (target == null) {
            // Clearing puts every connection field back to its unconnected default.
            this.target = null;
            this.margin = 0;
            this.strength = Strength.NONE;
            this.creator = 0;
            return true;
        }
        this.target = target;
        // Negative margins clamp to zero; for example, -8 becomes 0.
        this.margin = Math.max(margin, 0);
        this.strength = strength;
        this.creator = creator;
        // Both paths always report success.
        return true;
    }

    public int getIndex() {
        return margin;
    }

    public Strength getMode() {
        return strength;
    }

    public int getFlags() {
        return creator;
    }
}
