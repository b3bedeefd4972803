package com.bravelix.kurumamod.surface;

import java.util.Locale;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The ground under a wheel. {@link #gripScale} is the base grip of the surface, before the tire's own factor.
 */
public enum RoadSurface {
    /**
     * Grip falls from the paved value down to ice.
     */
    PAVED(1.0),
    DIRT(0.7),
    GRAVEL(0.6),
    SAND(0.5),
    SNOW(0.35),
    ICE(0.15);

    private final double gripScale;

    RoadSurface(double gripScale) {
        this.gripScale = gripScale;
    }

    public double gripScale() {
        return gripScale;
    }

    /** The key of this surface in {@code Tire}'s grip and rolling maps. */
    public String surfaceName() {
        return name().toLowerCase(Locale.ROOT);
    }

    public String translationKey() {
        return "surface.kurumamod." + surfaceName();
    }

    /** Any block not listed here drives like a road. */
    public static RoadSurface of(BlockState state) {
        // Only these exact blocks match. Packed ice, snow layers, red sand and coarse dirt all
        // fall through to PAVED.
        if (state.is(Blocks.ICE)) {
            return ICE;
        }
        if (state.is(Blocks.SNOW_BLOCK)) {
            return SNOW;
        }
        if (state.is(Blocks.SAND)) {
            return SAND;
        }
        if (state.is(Blocks.GRAVEL)) {
            return GRAVEL;
        }
        // Grass drives like bare dirt.
        if (state.is(Blocks.DIRT) || state.is(Blocks.GRASS_BLOCK)) {
            return DIRT;
        }
        return PAVED;
    }
}
