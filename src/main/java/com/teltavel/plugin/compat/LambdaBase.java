/*
 * Serializable lambda base whose toString renders through LambdaRenderer and fails on a null
 * result. The arity argument is accepted but not stored.
 */
package com.teltavel.plugin.compat;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public abstract class LambdaBase implements Serializable {
    public LambdaBase(int arity) {
    }

    @Override
    public String toString() {
        String rendered = LambdaRenderer.renderLambdaToString(this);
        Intrinsics.checkExpressionValueIsNotNull(rendered, "Reflection.renderLambdaToString(this)");
        return rendered;
    }
}
