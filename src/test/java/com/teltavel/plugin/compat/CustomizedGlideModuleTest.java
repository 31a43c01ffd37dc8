package com.teltavel.plugin.compat;

import static org.junit.Assert.assertTrue;

import com.bumptech.glide.module.AppGlideModule;
import com.teltavel.plugin.main.widget.CustomizedGlideModule;

import org.junit.Test;

public class CustomizedGlideModuleTest {
    @Test
    public void isAnAppGlideModuleThatParsesTheManifest() {
        AppGlideModule module = new CustomizedGlideModule();
        assertTrue(module.isManifestParsingEnabled());
    }
}
