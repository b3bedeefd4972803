/*
 * Registers the mod's dust and tire smoke particle types through one deferred register under the
 * kurumamod namespace.
 */
package com.bravelix.kurumamod.particle;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Particle types registered by KurumaMod.
 */
public final class KurumaParticles {

    /**
     * The holders below resolve only after this register is added to the mod event bus.
     */
    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "kurumamod");

    /**
     * Passing false keeps the normal particle distance limit.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> DUST =
            PARTICLE_TYPES.register("dust", () -> new SimpleParticleType(false));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> TIRE_SMOKE =
            PARTICLE_TYPES.register("tire_smoke", () -> new SimpleParticleType(false));

    private KurumaParticles() {
    }
}
