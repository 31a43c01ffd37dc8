package com.teltavel.plugin.compat;

/**
 * A group that lays out its own subtree: a parent's layoutChildren positions it but does not go
 * inside it.
 */
public class LayoutRoot extends ElementGroup {
}
