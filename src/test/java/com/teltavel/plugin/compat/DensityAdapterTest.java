/*
 * Checks how DensityAdapter rescales the app's display metrics so that the screen width maps to a
 * fixed design width: 640 in landscape and 360 in portrait.
 */
package com.teltavel.plugin.compat;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DensityAdapterTest {
    /**
     * Sets width, height and a density of 3 on the app's shared Resources before every call,
     * because applyDensity changes those same metrics and a second call would otherwise start from
     * the changed values.
     */
    private static DisplayMetrics apply(int width, int height) {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        metrics.widthPixels = width;
        metrics.heightPixels = height;
        metrics.density = 3f;
        metrics.scaledDensity = 3f;
        new DensityAdapter(resources).applyDensity();
        return resources.getDisplayMetrics();
    }

    @Test
    public void landscapeScalesAgainst640AndPortraitAgainst360() {
        DisplayMetrics landscape = apply(1920, 1080);
        // 1920 px at density 3 is 640 units wide. With the extra half unit the factor is 640.5 /
        // 640, so density becomes about 3.0023. Scaled density follows the same factor.
        assertEquals(3f * 640.5f / 640f, landscape.density, 1e-5);
        assertEquals(3f * 640.5f / 640f, landscape.scaledDensity, 1e-5);

        DisplayMetrics portrait = apply(720, 1280);
        // 720 px at density 3 is 240 units, and 240.5 / 360 × 3 gives about 2.004.
        assertEquals(3f * 240.5f / 360f, portrait.density, 1e-5);
    }
}
