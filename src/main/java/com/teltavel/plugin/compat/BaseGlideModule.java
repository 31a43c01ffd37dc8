package com.teltavel.plugin.compat;

import com.bumptech.glide.module.AppGlideModule;

/**
 * The plug-in's Glide module base; Glide's AppGlideModule gives all of its behaviour.
 */
public abstract class BaseGlideModule extends AppGlideModule {
}
