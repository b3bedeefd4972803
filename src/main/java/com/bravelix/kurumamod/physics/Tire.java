package com.bravelix.kurumamod.physics;

import java.util.HashMap;
import java.util.Map;

/**
 * Tire compound. The per-surface {@code grip}/{@code rolling} maps hold
 * multipliers; a surface without an entry uses 1.0. All values, including
 * {@code stiffness}, are clamped to [{@link #MIN_SCALE}, {@link #MAX_SCALE}],
 * and NaN becomes 1.0.
 */
public record Tire(
        double stiffness,
        Map<String, Double> grip,
        Map<String, Double> rolling
) {
    public static final Tire NORMAL = new Tire(1.0, Map.of(), Map.of());
    public static final double MIN_SCALE = 0.3;
    public static final double MAX_SCALE = 3.0;

    /**
     * Map.copyOf rejects null keys and values, so a null grip or rolling entry fails construction
     * here.
     */
    public Tire {
        stiffness = clamp(stiffness);
        grip = clampAll(grip);
        rolling = clampAll(rolling);
    }

    public double gripOn(String surface) {
        return grip.getOrDefault(surface, 1.0);
    }

    public double rollingOn(String surface) {
        return rolling.getOrDefault(surface, 1.0);
    }

    /**
     * The result is immutable, so later changes to the caller's map never reach this record.
     */
    private static Map<String, Double> clampAll(Map<String, Double> values) {
        Map<String, Double> copy = new HashMap<>();
        values.forEach((surface, value) -> copy.put(surface, clamp(value)));
        return Map.copyOf(copy);
    }

    /**
     * Example: 5.0 becomes 3.0, 0.1 becomes 0.3, NaN becomes 1.0.
     */
    private static double clamp(double value) {
        if (Double.isNaN(value)) {
            return 1.0;
        }
        return Math.max(MIN_SCALE, Math.min(MAX_SCALE, value));
    }
}
