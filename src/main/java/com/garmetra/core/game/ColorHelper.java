/*
 * Maps integer colour codes to RGBA arrays from a fixed five-entry table. The singleton ch, built
 * by initialize, either hands every new body the same code or a random one. Code 4 is reserved for
 * black holes.
 */
package com.garmetra.core.game;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class ColorHelper {
    private static final float dillution = 0.7f;
    private static final float opacity = 0.9f;
    public static ColorHelper ch = null;
    private static Map<Integer, float[]> colors = new HashMap<Integer, float[]>();
    int mode;
    Random rng;

    static {
        colors.put(0, new float[]{1.0f, 1.0f, 1.0f, opacity});
        colors.put(1, new float[]{1.0f, 1.0f, dillution, opacity});
        colors.put(2, new float[]{1.0f, dillution, dillution, opacity});
        colors.put(3, new float[]{dillution, dillution, 1.0f, opacity});
        colors.put(4, new float[]{0.8f, 0.65882355f, 0.8509804f, opacity});
    }

    public static void initialize(int mode) {
        ch = new ColorHelper(mode);
    }

    public ColorHelper(int mode) {
        this.mode = mode;
        this.rng = new Random();
    }

    public int generateColor() {
        // Modes 0-3 return that code. Mode 4 or above picks uniformly from 0-3, never 4.
        if (this.mode < 4) {
            return this.mode;
        }
        return this.rng.nextInt(4);
    }

    public float[] getColor(int value) {
        // Returns the table's own array, so changing it changes that colour everywhere.
        return colors.get(value);
    }

    public float[] getColor(int value, int alpha) {
        // Cloned so the alpha override leaves the table untouched. alpha is an int, so only whole
        // values such as 0 or 1 can be set.
        float[] colorComponents = colors.get(value).clone();
        colorComponents[3] = alpha;
        return colorComponents;
    }

    public int getBHColor() {
        return 4;
    }
}
