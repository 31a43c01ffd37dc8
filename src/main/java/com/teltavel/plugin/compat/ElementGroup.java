/*
 * Element node that owns an ordered list of child elements and passes layout and draw calls down
 * to them. layout records its offsets and places each child at this group's x and y plus those
 * offsets. layoutChildren places children at the draw position and recurses into every child that
 * is not a LayoutRoot. layoutTree then also runs layoutTree on child groups.
 */
package com.teltavel.plugin.compat;

import java.util.ArrayList;

public class ElementGroup extends Element {
    protected ArrayList<Element> children = new ArrayList<>();

    @Override // com.teltavel.plugin.compat.Element
    public void layout(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        int size = this.children.size();
        for (int i = 0; i < size; i++) {
            this.children.get(i).layout(this.x + this.offsetX, this.y + this.offsetY);
        }
    }

    /**
     * The child is appended before it leaves its old parent. Re-adding a child of this same group
     * moves it to the end: children [a, b], addChild(a) gives [a, b, a], and removing the first a
     * leaves [b, a]. The old parent is assumed to be an ElementGroup.
     */
    public void addChild(Element element) {
        this.children.add(element);
        Element oldParent = element.parent;
        if (oldParent != null) {
            ((ElementGroup) oldParent).children.remove(element);
            element.parent = null;
        }
        element.parent = this;
    }

    /**
     * The parent field is cleared even when the element was not in this list.
     */
    public void removeChild(Element element) {
        this.children.remove(element);
        element.parent = null;
    }

    @Override // com.teltavel.plugin.compat.Element
    public void reset() {
        this.children.clear();
        super.reset();
    }

    @Override // com.teltavel.plugin.compat.Element
    public void draw(SolverCache solverCache) {
        // The group's own draw runs first, then children in list order, so later children are
        // drawn after earlier ones.
        super.draw(solverCache);
        int size = this.children.size();
        for (int i = 0; i < size; i++) {
            this.children.get(i).draw(solverCache);
        }
    }

    @Override // com.teltavel.plugin.compat.Element
    public void layoutChildren() {
        super.layoutChildren();
        ArrayList<Element> arrayList = this.children;
        if (arrayList == null) {
            return;
        }
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            Element element = this.children.get(i);
            element.layout(getDrawX(), getDrawY());
            if (!(element instanceof LayoutRoot)) {
                element.layoutChildren();
            }
        }
    }

    public void layoutTree() {
        layoutChildren();
        ArrayList<Element> arrayList = this.children;
        if (arrayList == null) {
            return;
        }
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            Element element = this.children.get(i);
            if (element instanceof ElementGroup) {
                ((ElementGroup) element).layoutTree();
            }
        }
    }

    public void clearChildren() {
        this.children.clear();
    }
}
