/*
 * Checks PresetParts.apply on a wagon. With no car ridden, current() is null and apply returns -1.
 * Once seated, apply sends only the slots that differ from what the client sees. After a tick
 * syncs the client, a preset whose other three slots are refused returns 3, while its cleared tire
 * still goes through.
 */
package com.bravelix.kurumamod.client;

import static com.bravelix.kurumamod.part.PartSlot.*;
import static org.junit.jupiter.api.Assertions.*;

import com.bravelix.kurumamod.TestWorld;
import com.bravelix.kurumamod.part.PartFitment;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.StandInHost;

import org.junit.jupiter.api.Test;

class PresetPartsTest {
    private static PartFitment.Setting part(String path) {
        return new PartFitment.Setting(ResourceLocation.fromNamespaceAndPath("kurumamod", path));
    }

    @Test
    void appliesChangedSlotsAndCountsSkipped() {
        TestWorld.world(Blocks.STONE, 4);
        var car = TestWorld.car("wagon", 0, 0);
        PartFitment rally = PartFitment.EMPTY.with(TIRE, part("rally_tire"));
        assertNull(PresetParts.current());
        // No car is ridden yet, so nothing can be applied.
        assertEquals(-1, PresetParts.apply(rally));
        StandInHost.use(car);
        // Unsynced: the client sees no turbo, so the empty turbo is not sent.
        car.setFitment(PartFitment.EMPTY.with(TURBO, part("small_turbo")));
        // Only the tire differs from the client's view, so the result is 0, and the server keeps
        // its small turbo alongside the rally tire.
        assertEquals(0, PresetParts.apply(rally));
        assertEquals(rally.with(TURBO, part("small_turbo")), car.getFitment());
        // After the tick the client sees the small turbo, so the preset's empty tire slot now
        // differs and is sent.
        StandInHost.tick();
        assertEquals(3, PresetParts.apply(PartFitment.EMPTY.with(WHEEL, part("small_turbo"))
                .with(TURBO, part("big_turbo")).with(BLOWOFF, part("nope"))));
        assertEquals(PartFitment.EMPTY.with(TURBO, part("small_turbo")), car.getFitment());
    }
}
