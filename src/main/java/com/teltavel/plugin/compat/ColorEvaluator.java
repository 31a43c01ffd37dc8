/*
 * A shared, stateless TypeEvaluator that blends two packed ARGB Integer colors for animations and
 * returns the blend as an Integer.
 */
package com.teltavel.plugin.compat;

import android.animation.TypeEvaluator;

public class ColorEvaluator implements TypeEvaluator {
    private static final ColorEvaluator INSTANCE = new ColorEvaluator();

    public static ColorEvaluator getInstance() {
        return INSTANCE;
    }

    // interpolates the color channels in linear (gamma 2.2) space
    @Override
    public Object evaluate(float fraction, Object color1, Object color2) {
        // Alpha stays linear; only red, green and blue are raised to the power 2.2 before
        // blending.
        float a1 =  ((Integer) color1 >> 24 & 0xff) / 255.0F;
        float r1 = (float) Math.pow(((Integer) color1 >> 16 & 0xff) / 255.0F, 2.2);
        float g1 = (float) Math.pow(((Integer) color1 >> 8 & 0xff) / 255.0F, 2.2);
        float b1 = (float) Math.pow(((Integer) color1 & 0xff) / 255.0F, 2.2);

        float a2 = ((Integer) color2 >> 24 & 0xff) / 255.0F;
        float r2 = (float) Math.pow(((Integer) color2 >> 16 & 0xff) / 255.0F, 2.2);
        float g2 = (float) Math.pow(((Integer) color2 >> 8 & 0xff) / 255.0F, 2.2);
        float b2 = (float) Math.pow(((Integer) color2 & 0xff) / 255.0F, 2.2);

        float a = a1 + (a2 - a1) * fraction;
        float r = r1 + (r2 - r1) * fraction;
        float g = g1 + (g2 - g1) * fraction;
        float b = b1 + (b2 - b1) * fraction;

        // The exponent is 1/2.2 and undoes the curve; halfway between black and white gives linear
        // 0.5, then 0.5^(1/2.2) ≈ 0.73, so 186 rather than 128.
        r = (float) Math.pow(r, 0.45454545454545453);
        g = (float) Math.pow(g, 0.45454545454545453);
        b = (float) Math.pow(b, 0.45454545454545453);

        // An alpha of 128 or more lands in the sign bit, giving a negative int in the usual ARGB
        // form.
        return Math.round(a * 255.0F) << 24 |
                Math.round(r * 255.0F) << 16 |
                Math.round(g * 255.0F) << 8 |
                Math.round(b * 255.0F);
    }
}
