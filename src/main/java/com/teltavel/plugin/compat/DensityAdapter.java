/*
 * Rescales a Resources object's display density so the screen width maps to 640 dp in landscape
 * and 360 dp in portrait. applyDensity first writes the new density and scaledDensity into the
 * DisplayMetrics returned by getDisplayMetrics. It then writes them into each DisplayMetrics-typed
 * field it finds by reflection on the Resources class and its superclasses. The fields found on
 * the first call are kept in a static list shared by all instances, and later calls update only
 * those fields.
 */
package com.teltavel.plugin.compat;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DensityAdapter {
    private final int designHeight;
    private final int designWidth;
    private Resources resources;
    private static List<Field> metricsFields;

    public DensityAdapter(Resources resources) {
        this.designWidth = 640;
        this.designHeight = 360;
        this.resources = resources;
    }

    public void applyDensity() {
        // Screen width in dp, plus 0.5; for example, 1080 px at density 3.0 gives 360.5.
        float scale = this.resources.getDisplayMetrics().widthPixels / this.resources.getDisplayMetrics().density + 0.5f;
        float aspectRatio = (float) this.resources.getDisplayMetrics().widthPixels / this.resources.getDisplayMetrics().heightPixels;
        // A screen wider than it is tall divides by 640, otherwise by 360; a 1080x1920 portrait
        // screen at density 3.0 gives 360.5 / 360, about 1.0014, so density becomes about 3.004.
        scale = aspectRatio > 1 ? scale / this.designWidth : scale / this.designHeight;
        float density = this.resources.getDisplayMetrics().density * scale;
        float scaledDensity = this.resources.getDisplayMetrics().scaledDensity * scale;
        this.resources.getDisplayMetrics().density = density;
        this.resources.getDisplayMetrics().scaledDensity = scaledDensity;

        // Also patch every DisplayMetrics field in the Resources class hierarchy; the found fields are cached.
        List<Field> fields = metricsFields;
        // Null until the first call on any instance, since the list is static; that first call
        // both searches the class chain and patches the values.
        if (fields == null) {
            metricsFields = new ArrayList<>();
            Class<?> clazz = this.resources.getClass();
            do {
                Field[] declaredFields = clazz.getDeclaredFields();
                if (declaredFields == null || declaredFields.length <= 0) {
                    clazz = clazz.getSuperclass();
                    continue;
                }
                for (Field field : declaredFields) {
                    // Matches fields typed DisplayMetrics or a supertype of it; a value that isn't
                    // a DisplayMetrics fails the cast below and is ignored.
                    if (field.getType().isAssignableFrom(DisplayMetrics.class)) {
                        field.setAccessible(true);
                        DisplayMetrics result = null;

                        try {
                            result = (DisplayMetrics) field.get(this.resources);
                        } catch (Exception ignored) {
                        }

                        // Only fields holding a value at this moment are cached, so a field that
                        // is null on the first call is not patched by later calls.
                        if (result != null) {
                            metricsFields.add(field);
                            result.density = density;
                            result.scaledDensity = scaledDensity;
                        }
                    }
                }

                clazz = clazz.getSuperclass();
            } while (clazz != null);
        } else {
            Iterator<Field> fi = fields.iterator();

            while (fi.hasNext()) {
                Field field = fi.next();

                try {
                    DisplayMetrics result = (DisplayMetrics) field.get(this.resources);
                    if (result != null) {
                        result.density = density;
                        result.scaledDensity = scaledDensity;
                    }
                } catch (Exception ignored) {
                }
            }
        }

    }

}
