/*
 * Holds one layout node's geometry and one VariableHolder for each side type, all created in the
 * constructor. layout() records the offset from the parent, and layoutChildren() then adds that
 * offset to the position to get the draw position, so it has to run after layout() for a new
 * offset to show. draw() clears every holder's solver variable before a solve. reset() disconnects
 * all holders and zeroes the geometry so the element can be reused.
 */
package com.teltavel.plugin.compat;

import java.util.ArrayList;

/**
 * A widget of the layout tree: a position inside its parent, an offset from the parent, a size,
 * and a side holder for each edge.
 */
public class Element {
    int x;
    int y;
    int offsetX;
    int offsetY;
    private int drawX;
    private int drawY;
    private int width;
    private int height;
    Element parent;
    /**
     * Holds exactly one holder per VariableHolder.Type, in the enum's declaration order.
     */
    final ArrayList<VariableHolder> holders = new ArrayList<>();

    public Element() {
        for (VariableHolder.Type type : VariableHolder.Type.values()) {
            holders.add(new VariableHolder(this, type));
        }
    }

    /**
     * Scans the list by identity of the key; with a null key no holder matches and null comes
     * back.
     */
    public VariableHolder getHolder(VariableHolder.Type key) {
        for (VariableHolder holder : holders) {
            if (holder.key == key) {
                return holder;
            }
        }
        return null;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Places the element at an offset from its parent's origin.
     */
    public void layout(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /**
     * Works out where the element is drawn: its position plus its offset.
     */
    public void layoutChildren() {
        drawX = x + offsetX;
        drawY = y + offsetY;
    }

    public int getDrawX() {
        return drawX;
    }

    public int getDrawY() {
        return drawY;
    }

    /**
     * Clears the solver variables of the element's sides before a new solve.
     */
    public void draw(SolverCache solverCache) {
        // The solverCache argument is not used; each holder drops its variable.
        for (VariableHolder holder : holders) {
            holder.resetVariable();
        }
    }

    public void reset() {
        for (VariableHolder holder : holders) {
            // Every holder is connected to nothing, with no strength and no margin, so links from
            // the last layout do not survive.
            holder.connect(null, 0, -1, VariableHolder.Strength.NONE, 0, false);
        }
        x = y = offsetX = offsetY = drawX = drawY = width = height = 0;
        parent = null;
    }
}
