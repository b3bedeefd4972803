// Stand-in for Minecraft 1.21.1.
package net.minecraft.core.particles;

public abstract class ParticleType<T> {
    /**
     * The flag is dropped here, while the game keeps it for the particle limiter.
     */
    protected ParticleType(boolean overrideLimiter) {
    }
}
