// Stand-in for Minecraft 1.21.1.
package net.minecraft.core.particles;

public abstract class ParticleType<T> {
    private final boolean overrideLimiter;

    protected ParticleType(boolean overrideLimiter) {
        this.overrideLimiter = overrideLimiter;
    }

    public boolean getOverrideLimiter() {
        return overrideLimiter;
    }
}
