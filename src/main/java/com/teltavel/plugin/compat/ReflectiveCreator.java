/*
 * A factory that allocates objects through sun.misc.Unsafe, reached by reflection, so no
 * constructor or field initialiser runs.
 */
package com.teltavel.plugin.compat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;

/**
 * Makes an instance of a class without running any of its constructors, its fields left at their
 * defaults. Interfaces and abstract classes cannot be made.
 */
class ReflectiveCreator implements Factory {
    private final Class<?> rawType;
    /**
     * type may be a generic form of rawType; it is used only in error messages.
     */
    private final Type type;

    ReflectiveCreator(ObjectCreatorFactory objectCreatorFactory, Class<?> rawType, Type type) {
        this.rawType = rawType;
        this.type = type;
    }

    @Override
    public Object create() {
        // Checked first because allocateInstance throws InstantiationException for interfaces and
        // abstract classes.
        if (rawType.isInterface() || Modifier.isAbstract(rawType.getModifiers())) {
            throw new PluginException("Unable to create an instance of " + type + ": it is an interface or abstract class");
        }
        try {
            Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
            Field field = unsafeClass.getDeclaredField("theUnsafe");
            // theUnsafe is a private static field, so it must be made accessible before it is read
            // with a null receiver.
            field.setAccessible(true);
            Method allocateInstance = unsafeClass.getMethod("allocateInstance", Class.class);
            return allocateInstance.invoke(field.get(null), rawType);
        } catch (Exception e) {
            // Any reflective failure, such as a runtime without sun.misc.Unsafe, is wrapped with
            // the type named in the message.
            throw new PluginException("Unable to create an instance of " + type, e);
        }
    }
}
