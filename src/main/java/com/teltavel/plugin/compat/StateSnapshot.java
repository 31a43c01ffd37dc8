/*
 * Saves and restores an Element's position, size and the connection of each of its
 * VariableHolders. The constructor fixes which holders are tracked; capture refreshes the stored
 * values for those same holders, looked up again by key, and restore writes everything back,
 * reconnecting each holder.
 */
package com.teltavel.plugin.compat;

import java.util.ArrayList;

public class StateSnapshot {
    private int x;
    private int y;
    private int width;
    private int height;
    private ArrayList<ItemSnapshot> items = new ArrayList<>();

    public StateSnapshot(Element element) {
        x = element.x;
        y = element.y;
        width = element.getWidth();
        height = element.getHeight();
        ArrayList<VariableHolder> lines = element.holders;
        int lineCount = lines.size();
        ItemSnapshot item;
        for (int i = 0; i < lineCount; ++i) {
            VariableHolder node = lines.get(i);
            item = new ItemSnapshot(node);
            items.add(item);
        }
    }

    public void restore(Element element) {
        element.x = x;
        element.y = y;
        element.setWidth(width);
        element.setHeight(height);
        int lineCount = items.size();
        for (int i = 0; i < lineCount; i++)
            items.get(i).restore(element);
    }

    /**
     * Neither adds nor drops items, so holders added to the element after construction are not
     * recorded.
     */
    public void capture(Element element) {
        x = element.x;
        y = element.y;
        width = element.getWidth();
        height = element.getHeight();
        int lineCount = items.size();
        for (int i = 0; i < lineCount; i++)
            items.get(i).capture(element);
    }


    static class ItemSnapshot {
        private int index;
        private int flags;
        private VariableHolder node;
        private VariableHolder target;
        private VariableHolder.Strength mode;
        public ItemSnapshot(VariableHolder node) {
            this.node = node;
            target = node.target;
            index = node.getIndex();
            mode = node.getMode();
            flags = node.getFlags();
        }

        public void capture(Element element) {
            // If the element has no holder under this key, the defaults are stored instead: no
            // target, index 0, STRONG mode and zero flags.
            node = element.getHolder(node.key);
            int flags = 0;
            int index = 0;
            VariableHolder.Strength mode = VariableHolder.Strength.STRONG;
            VariableHolder target = null;
            if (node != null) {
                target = node.target;
                index = node.getIndex();
                mode = node.getMode();
                flags = node.getFlags();
            }
            this.target = target;
            this.index = index;
            this.mode = mode;
            this.flags = flags;
        }

        public void restore(Element element) {
            // Reconnects the element's current holder with this key to the saved target, index,
            // mode and flags.
            element.getHolder(node.key).connect(target, index, -1, mode, flags,false);
        }
    }
}
