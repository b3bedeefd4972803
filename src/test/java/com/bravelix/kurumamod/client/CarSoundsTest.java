/*
 * Checks that a joining wagon starts one looping sound per CarSound role, and that a sound reload
 * stops them all. The next tick must restart them in the same order. It also checks that a
 * CarSoundSet override naming an unregistered event resolves to the default it is given.
 */
package com.bravelix.kurumamod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.bravelix.kurumamod.TestWorld;
import com.bravelix.kurumamod.sound.KurumaSounds;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.StandInHost;

import org.junit.jupiter.api.Test;

class CarSoundsTest {
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("kurumamod", path);
    }

    private static List<ResourceLocation> locations(List<SoundInstance> sounds) {
        return sounds.stream().map(SoundInstance::getLocation).toList();
    }

    @Test
    void joiningCarLoopsEachRoleAndReplaysAfterReload() {
        List<SoundInstance> playing = TestWorld.world(Blocks.STONE, 4).getSoundManager().playing();
        // Counts what is already playing so that only the car's new sounds are compared.
        int before = playing.size();
        TestWorld.car("wagon", 0, 0);
        StandInHost.tick();
        // The expected ids follow Role order, each "car." plus the role key, except EXHAUST, which
        // this wagon plays as "car.road".
        List<ResourceLocation> expected = Arrays.stream(CarSound.Role.values())
                .map(r -> id(r == CarSound.Role.EXHAUST ? "car.road" : "car." + r.key)).toList();
        assertEquals(expected, locations(playing.subList(before, playing.size())));

        StandInHost.reloadSounds();
        // playing is the live list, so it shows the reload's effect without being fetched again.
        assertEquals(List.of(), playing);
        StandInHost.tick();
        assertEquals(expected, locations(playing));

        // An override naming an unknown event falls back to the common sound.
        assertEquals(id("car.wind"), new CarSoundSet(Map.of("wind", id("car.none")))
                .resolve("wind", KurumaSounds.LOOPS.get("wind")).getLocation());
    }
}
