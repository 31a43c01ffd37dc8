/*
 * Decides which classes and fields a Gson-style serializer skips, using a version checked against
 * Since/Until annotations, a field-modifier mask, an inner-class switch and lists of
 * ExclusionStrategy. As an adapter factory, create returns null for a type that neither direction
 * excludes, so the lookup moves on. Otherwise it returns an adapter that writes null or skips the
 * JSON value in the excluded direction. In the other direction, that adapter looks up the next
 * adapter through getDelegateAdapter on first use and caches it. excludeClass and excludeField
 * test their rules in a fixed order and stop at the first match.
 */
package com.teltavel.plugin.compat;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.annotations.Since;
import com.google.gson.annotations.Until;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class GsonExcluder implements AdapterFactory, Cloneable {
    public static final GsonExcluder DEFAULT = new GsonExcluder();

    /**
     * -1.0 means no version is set, and both exclude methods then skip the Since/Until check.
     */
    private double version;
    /**
     * Bit mask of java.lang.reflect.Modifier flags; a field that has any of these bits is
     * excluded.
     */
    private int modifiers;
    /**
     * When false, non-static member classes, and fields whose type is such a class, are excluded.
     */
    private boolean serializeInnerClasses;
    /**
     * Both lists start empty; excludeClass and excludeField pick one of them by the serialize
     * flag.
     */
    private List<ExclusionStrategy> serializationStrategies;
    private List<ExclusionStrategy> deserializationStrategies;

    public GsonExcluder() {
        this.version = -1.0D;
        // Static and transient fields are excluded by default.
        this.modifiers = Modifier.TRANSIENT | Modifier.STATIC;
        this.serializeInnerClasses = true;
        this.serializationStrategies = Collections.emptyList();
        this.deserializationStrategies = Collections.emptyList();
    }

    private boolean isInnerClass(Class<?> clazz) {
        // A member class without the static modifier needs an outer instance.
        return clazz.isMemberClass() && (clazz.getModifiers() & Modifier.STATIC) == 0;
    }

    private boolean isValidVersion(Since since, Until until) {
        boolean sinced = since == null || since.value() <= this.version;
        boolean untild = until == null || until.value() > this.version;
        return sinced && untild;
    }

    /**
     * Object.clone makes a shallow copy, so the strategy lists are shared with the copy; the
     * AssertionError cannot occur because the class implements Cloneable.
     */
    protected final Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    private boolean isAnonymousOrLocal(Class<?> clazz) {
        // Enum types are exempt, so an enum constant with its own body, which is an anonymous
        // class, is not excluded.
        return !Enum.class.isAssignableFrom(clazz) && (clazz.isAnonymousClass() || clazz.isLocalClass());
    }

    @Override
    public <T> BaseAdapter<T> create(final Gson gson, final TypeToken<T> typeToken) {
        // Both directions are checked once, when the factory is asked for the type, not for each
        // value.
        Class rawType = typeToken.getRawType();
        final boolean skipSerialize = excludeClass(rawType, true);
        final boolean skipDeserialize = excludeClass(rawType, false);
        // Null tells the caller that this factory has no adapter for the type; the wrapper is
        // built only when at least one direction is excluded.
        return !skipSerialize && !skipDeserialize ? null : new BaseAdapter<T>() {
            private BaseAdapter<T> delegate;

            @Override
            public T read(JsonReader in) {
                
                if (skipDeserialize) {
                    // Consumes the whole JSON value, nested content included, so the reader stays
                    // positioned at the next token; the result is null.
                    in.skipValue();
                    return null;
                } else {
                    BaseAdapter adapter = this.delegate;
                    // The delegate is looked up lazily, skipping this factory, and shared by read
                    // and write; it is never fetched if only the excluded direction is used.
                    if (adapter == null) {
                        adapter = gson.getDelegateAdapter(GsonExcluder.this, typeToken);
                        this.delegate = adapter;
                    }

                    return (T) adapter.read(in);
                }
            }

            @Override
            public void write(JsonWriter out, T value) {
                if (skipSerialize) {
                    // An excluded type is written as JSON null, not left out.
                    out.nullValue();
                } else {
                    BaseAdapter adapter = this.delegate;
                    if (adapter == null) {
                        adapter = gson.getDelegateAdapter(GsonExcluder.this, typeToken);
                        this.delegate = adapter;
                    }

                    adapter.write(out, value);
                }
            }
        };
    }

    public boolean excludeClass(final Class<?> clazz, boolean serialize) {
        // Rules run in order: version annotations on the class, inner class, anonymous or local
        // class, then each strategy; the first match excludes the class.
        if (version != -1.0 && !(this.isValidVersion(clazz.getAnnotation(Since.class), clazz.getAnnotation(Until.class)))) {
            return true;
        } else if (!serializeInnerClasses && isInnerClass(clazz)) {
            return true;
        } else if (isAnonymousOrLocal(clazz)) {
            return true;
        } else {
            List<ExclusionStrategy> list = serialize ? serializationStrategies : deserializationStrategies;
            Iterator<ExclusionStrategy> itr = list.iterator();
            ExclusionStrategy policy;
            while (itr.hasNext()) {
                policy = itr.next();
                if (policy.shouldSkipClass(clazz)) {
                    return true;
                }
            }
            return false;
        }
    }

    public boolean excludeField(Field field, boolean serialize) {
        // Any overlap with the modifier mask excludes the field; with the default mask, a static
        // or transient field is skipped.
        if ((this.modifiers & field.getModifiers()) != 0) {
            return true;
        } else if (this.version != -1.0
                && !(this.isValidVersion(field.getAnnotation(Since.class),
                field.getAnnotation(Until.class)))) {
            return true;
        } else if (field.isSynthetic()) {
            return true;
        } else if (!this.serializeInnerClasses && this.isInnerClass(field.getType())) {
            return true;
        } else if (this.isAnonymousOrLocal(field.getType())) {
            return true;
        } else {
            List<ExclusionStrategy> list = serialize ? this.serializationStrategies : this.deserializationStrategies;
            if (!list.isEmpty()) {
                // FieldAttributes is built only when at least one strategy exists, and it is built
                // once for all of them.
                FieldAttributes attr = new FieldAttributes(field);
                Iterator<ExclusionStrategy> itr = list.iterator();
                ExclusionStrategy policy;
                // Loops until a strategy's shouldSkipField returns true, which excludes the field,
                // or the strategies run out, which keeps it.
                do {
                    if (!itr.hasNext()) {
                        return false;
                    }
                    policy = itr.next();
                } while (!policy.shouldSkipField(attr));
                return true;
            }
            return false;
        }
    }
}
