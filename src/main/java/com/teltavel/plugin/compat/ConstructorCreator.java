/*
 * Factory that creates objects by calling a stored no-argument constructor through reflection;
 * ObjectCreatorFactory supplies the constructor after making it accessible, and the factory
 * argument is not kept.
 */
package com.teltavel.plugin.compat;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

class ConstructorCreator<T> implements Factory<T> {
    final Constructor<? super T> constructor;

    ConstructorCreator(ObjectCreatorFactory objectCreatorFactory, Constructor<? super T> constructor) {
        this.constructor = constructor;
    }

    @Override // com.teltavel.plugin.compat.Factory
    @SuppressWarnings("unchecked")
    public T create() {
        // An instantiation failure becomes a RuntimeException, an exception thrown inside the
        // constructor is unwrapped and rethrown as the cause, and an access failure becomes an
        // AssertionError because access was granted beforehand.
        try {
            return (T) this.constructor.newInstance(null);
        } catch (InstantiationException e) {
            throw new RuntimeException(Strings.newBuilder("Failed to invoke ").append(this.constructor).append(" with no args").toString(), e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(Strings.newBuilder("Failed to invoke ").append(this.constructor).append(" with no args").toString(), e.getTargetException());
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
