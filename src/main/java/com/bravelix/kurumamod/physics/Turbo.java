package com.bravelix.kurumamod.physics;

/**
 * Turbo settings; {@link #NONE} means no turbo.
 * {@link #boostGain}{@code = 0} means no turbo.
 */
public record Turbo(
        double boostGain,
        double spoolFrom,
        double spoolFull,
        double spoolRate
) {
    public static final Turbo NONE = new Turbo(0.0, 0.0, 1.0, 0.0);

    public static final double MAX_BOOST_GAIN = 1.5;
    public static final double MIN_SPOOL_RATE = 0.1;
    public static final double MAX_SPOOL_RATE = 20.0;

    public Turbo {
        boostGain = clamp(boostGain, 0.0, MAX_BOOST_GAIN);
        spoolFrom = clamp(spoolFrom, 0.0, 0.95);
        // The floor keeps spoolFull above spoolFrom; with spoolFrom 0.95 it becomes at least 0.96,
        // so the spool span is never zero.
        spoolFull = clamp(spoolFull, spoolFrom + 0.01, 1.0);
        // Only a turbo needs a spool rate; keep it valid (non-zero) when present.
        spoolRate = boostGain > 0.0 ? clamp(spoolRate, MIN_SPOOL_RATE, MAX_SPOOL_RATE) : 0.0;
    }

    public boolean present() {
        return boostGain > 0.0;
    }

    /**
     * Boost (0..1) this turbo holds once the revs settle at {@code rpm}: none below {@code spoolFrom},
     * full from {@code spoolFull} (both shares of idle..redline), eased in between.
     */
    public double steadyBoost(CarSpec spec, double rpm) {
        if (!present()) {
            return 0.0;
        }
        // The span is clamped to at least 1 rpm so a car whose idle equals its redline doesn't
        // divide by zero.
        double span = Math.max(1.0, spec.redlineRpm() - spec.idleRpm());
        double rev = Math.max(0.0, Math.min(1.0, (rpm - spec.idleRpm()) / span));
        double spool = Math.max(0.0, Math.min(1.0, (rev - spoolFrom) / (spoolFull - spoolFrom)));
        // Smoothstep, 3s² − 2s³, so boost eases in and out instead of ramping linearly. It gives
        // 0.5 at the midpoint of the spool range.
        return spool * spool * (3.0 - 2.0 * spool);
    }

    private static double clamp(double value, double min, double max) {
        // NaN falls to the lower bound, so a NaN boostGain means no turbo.
        if (Double.isNaN(value)) {
            return min;
        }
        return Math.max(min, Math.min(max, value));
    }
}
