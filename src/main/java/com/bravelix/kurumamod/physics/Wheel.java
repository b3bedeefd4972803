package com.bravelix.kurumamod.physics;

/**
 * The four wheels of a car; {@link #VALUES} order is the index order of per-wheel arrays.
 */
public enum Wheel {
    /**
     * Reordering these constants changes which slot each wheel uses in every per-wheel array.
     */
    FRONT_LEFT,
    FRONT_RIGHT,
    REAR_LEFT,
    REAR_RIGHT;

    /** Cached so per-tick loops do not copy the array from values(). */
    public static final Wheel[] VALUES = values();

    /**
     * True for both front wheels, whichever side they are on.
     */
    public boolean front() {
        return this == FRONT_LEFT || this == FRONT_RIGHT;
    }
}
