package com.bravelix.kurumamod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.StandInHost;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;

class KurumaModTest {
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("kurumamod", path);
    }

    @Test
    void startRegistersEverythingAndHandsEventsToSubscribers() {
        Minecraft minecraft = TestWorld.world(Blocks.STONE, 4);
        assertTrue(BuiltInRegistries.PARTICLE_TYPE.containsKey(id("dust")));
        assertTrue(BuiltInRegistries.PARTICLE_TYPE.containsKey(id("tire_smoke")));
        assertTrue(BuiltInRegistries.ENTITY_TYPE.containsKey(id("car")));
        // The registrar map is keyed by payload id; "car_part_request" has to be registered in the
        // serverbound direction.
        assertTrue(PayloadRegistrar.TO_SERVER.containsKey(id("car_part_request")));

        // CarSounds hears the client-side join through its registered subscriber: one loop per role.
        TestWorld.car("coupe", 0, 0);
        // One tick lets the client receive the spawned car before the sounds are counted.
        StandInHost.tick();
        // Nine is the number of loop keys in KurumaSounds.LOOPS; the count assumes nothing else is
        // playing after this tick.
        assertEquals(9, minecraft.getSoundManager().playing().size());
    }
}
