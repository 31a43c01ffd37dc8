/*
 * Checks under Robolectric that Glide starts and that its generated registration class is built
 * around the plug-in's own module.
 */
package com.teltavel.plugin.compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.bumptech.glide.Glide;
import com.teltavel.plugin.main.widget.CustomizedGlideModule;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomizedGlideModuleTest {
    /**
     * Glide keeps a process-wide singleton. Tearing it down after each test keeps the next test
     * from seeing this one's setup.
     */
    @After
    public void tearDownGlide() {
        Glide.tearDown();
    }

    @Test
    public void glideStartsWithThePluginModule() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // Glide.get forces initialization, which loads the registration class checked below.
        assertNotNull(Glide.get(application));

        // Glide loads its modules through this generated class, by name.
        Class<?> registration = Class.forName("com.bumptech.glide.GeneratedAppGlideModuleImpl");
        // The declared type of the appGlideModule field shows which module class the registration
        // wraps.
        assertEquals(CustomizedGlideModule.class, registration.getDeclaredField("appGlideModule").getType());
    }
}
