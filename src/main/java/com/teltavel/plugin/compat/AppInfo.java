/*
 * Holds one entry's name, code, enabled flag, label, size and level, all set by the constructor;
 * the class offers only getters, so callers cannot change any value after construction.
 */
package com.teltavel.plugin.compat;

public final class AppInfo {
    private final String name;
    private int code;
    private boolean enabled;
    private String label;
    private int size;
    private int level;

    public AppInfo(String name, int code, boolean enabled, String label, int size, int level) {
        this.name = name;
        this.code = code;
        this.enabled = enabled;
        this.label = label;
        this.size = size;
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public int getLevel() {
        return level;
    }

    public int getSize() {
        return size;
    }

    public String getLabel() {
        return label;
    }

    public int getCode() {
        return code;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
