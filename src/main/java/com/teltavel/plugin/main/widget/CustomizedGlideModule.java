/*
 * Marks, for Glide's annotation processor, a module whose behavior comes entirely from
 * BaseGlideModule.
 */
package com.teltavel.plugin.main.widget;

import com.bumptech.glide.annotation.GlideModule;
import com.teltavel.plugin.compat.BaseGlideModule;

@GlideModule
public class CustomizedGlideModule extends BaseGlideModule {
}
