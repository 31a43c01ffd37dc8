/*
 * Interface joining Sink and Function, with a get lookup and a nested adapter factory.
 */
package com.teltavel.plugin.compat;

public interface Lookup<T,R> extends Sink<R>, Function<T, R> {
    public interface Adapter<T, R> extends VarargFunction, Function {  }
    Adapter<T,R> createAdapter();
    R get(T value);
}
