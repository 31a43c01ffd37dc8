/*
 * Groups five public integer arrays of identifiers under descriptive names for use elsewhere in
 * the package. The fields are final but their elements are not, so any write to an element is seen
 * by every reader.
 */
package com.teltavel.plugin.compat;

public final class AttrIds {
    public static final int[] baseAttrs = {16843173, 16843551, 2130837543};
    public static final int[] textAttrs = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] colorAttrs = {16843173, 16844052};
    public static final int[] layoutAttrs = {16844082, 16844083, 16844095, 16844143, 16844144, 2130837639, 2130837647, 2130837648, 2130837649, 2130837836};
    public static final int[] drawableStates = {2130837641, 2130837642, 2130837643, 2130837644, 2130837645, 2130837646};

}
