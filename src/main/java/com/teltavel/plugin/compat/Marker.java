/*
 * Empty interface that declares no methods; implementing it only adds a type.
 */
package com.teltavel.plugin.compat;

public interface Marker {
}
