// Stand-in for Minecraft 1.21.1.
package net.minecraft.core.registries;

import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;

public final class BuiltInRegistries {
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = new Registry<>();
    public static final Registry<SoundEvent> SOUND_EVENT = new Registry<>();
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>();
    private static final Map<ResourceKey<?>, Registry<?>> BY_KEY = Map.of(
            Registries.PARTICLE_TYPE, PARTICLE_TYPE, Registries.SOUND_EVENT, SOUND_EVENT, Registries.ENTITY_TYPE, ENTITY_TYPE);

    private BuiltInRegistries() {
    }

    /** The game reaches these through its registry of registries. */
    @SuppressWarnings("unchecked")
    public static <T> Registry<T> byKey(ResourceKey<? extends Registry<T>> key) {
        // Any key but these three gives null here, where the game has a registry for every
        // built-in key.
        return (Registry<T>) BY_KEY.get(key);
    }
}
