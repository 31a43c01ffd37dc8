/*
 * Builds a readable signature for a lambda object by finding the non-bridge method named invoke
 * among its class's declared methods and joining its generic parameter and return type names.
 */
package com.teltavel.plugin.compat;

import java.lang.reflect.Method;
import java.lang.reflect.Type;

/**
 * Renders a lambda as its signature, for example "(java.lang.Integer) -> java.lang.String", read
 * from the invoke method that the lambda class declares.
 */
final class LambdaRenderer {
    private LambdaRenderer() {
    }

    static String renderLambdaToString(Object lambda) {
        for (Method method : lambda.getClass().getDeclaredMethods()) {
            // Bridge methods carry erased types such as Object, so they are skipped in favour of
            // the method with the real generic types.
            if (method.getName().equals("invoke") && !method.isBridge()) {
                StringBuilder sb = new StringBuilder("(");
                Type[] params = method.getGenericParameterTypes();
                for (int i = 0; i < params.length; i++) {
                    // Parameters are joined with ", " and no separator comes before the first;
                    // with no parameters the result starts "() -> ".
                    sb.append(i == 0 ? "" : ", ").append(params[i].getTypeName());
                }
                return sb.append(") -> ").append(method.getGenericReturnType().getTypeName()).toString();
            }
        }
        // A class without a non-bridge invoke method is rendered as its class name.
        return lambda.getClass().getName();
    }
}
