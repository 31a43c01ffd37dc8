/*
 * ClassCastException subtype that carries only a message, so handlers for ClassCastException also
 * catch it.
 */
package com.teltavel.plugin.compat;

public class TypeMismatchException extends ClassCastException {
    public TypeMismatchException(String message) {
        super(message);
    }
}
