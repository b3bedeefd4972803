/*
 * Entry point that NeoForge builds with the mod bus and container. It attaches the particle, sound
 * and entity deferred registers to the bus and registers the server-bound car part request
 * payload. It also registers ClientConfig.SPEC as the client config and refreshes the static
 * copies when that config loads or reloads. CAR is a deferred holder, so CAR.get() resolves only
 * after the registry event has run.
 */
package com.bravelix.kurumamod;

import com.bravelix.kurumamod.entity.CarEntity;
import com.bravelix.kurumamod.network.CarPartRequestPacket;
import com.bravelix.kurumamod.particle.KurumaParticles;
import com.bravelix.kurumamod.sound.KurumaSounds;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * KurumaMod の入口。NeoForge が作り、登録ものを MOD のバスへ渡す。
 */
@Mod("kurumamod")
public final class KurumaMod {
    /**
     * Collects entity types in the kurumamod namespace; nothing is registered until
     * ENTITY_TYPES.register(modBus) attaches it to the bus.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "kurumamod");

    /** 車のエンティティ。 */
    public static final DeferredHolder<EntityType<?>, EntityType<CarEntity>> CAR = ENTITY_TYPES.register("car",
            () -> EntityType.Builder.<CarEntity>of(CarEntity::new, MobCategory.MISC).sized(1.8F, 1.5F).build("car"));

    public KurumaMod(IEventBus modBus, ModContainer container) {
        KurumaParticles.PARTICLE_TYPES.register(modBus);
        KurumaSounds.SOUND_EVENTS.register(modBus);
        ENTITY_TYPES.register(modBus);
        // The protocol version is "1"; the packet is registered for the client-to-server direction
        // only, with CarPartRequestPacket::handle as its handler.
        modBus.addListener(RegisterPayloadHandlersEvent.class, event -> event.registrar("1")
                .playToServer(CarPartRequestPacket.TYPE, CarPartRequestPacket.STREAM_CODEC, CarPartRequestPacket::handle));

        container.registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC);
        // Both events go through refreshIfOurs, which ignores any config other than
        // ClientConfig.SPEC.
        modBus.addListener(ModConfigEvent.Loading.class, KurumaMod::refreshIfOurs);
        modBus.addListener(ModConfigEvent.Reloading.class, KurumaMod::refreshIfOurs);
    }

    private static void refreshIfOurs(ModConfigEvent event) {
        // Identity comparison with the spec object, so only the client config triggers a copy.
        if (event.getConfig().getSpec() == ClientConfig.SPEC) {
            ClientConfig.refresh();
        }
    }
}
