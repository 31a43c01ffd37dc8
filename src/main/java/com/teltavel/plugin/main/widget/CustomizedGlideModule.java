package com.teltavel.plugin.main.widget;

import com.teltavel.plugin.compat.BaseGlideModule;

/**
 * BaseGlideModule supplies all the behavior; this subclass adds nothing.
 */
public class CustomizedGlideModule extends BaseGlideModule {
}
