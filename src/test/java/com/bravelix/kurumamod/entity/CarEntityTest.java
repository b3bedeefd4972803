/*
 * Drives the coupe with the same input on flat worlds of stone, ice and gravel, then checks the
 * gear reached, the boost, the distance travelled, that the client copy sits at the same z, the
 * grip lost on ice and the surface each wheel reports.
 */
package com.bravelix.kurumamod.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bravelix.kurumamod.TestWorld;
import com.bravelix.kurumamod.physics.Wheel;
import com.bravelix.kurumamod.surface.RoadSurface;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.StandInHost;

import org.junit.jupiter.api.Test;

class CarEntityTest {
    /**
     * Each call starts from TestWorld.world, so every run gets its own ground and its own car.
     */
    private static CarEntity drive(Block ground) {
        TestWorld.world(ground, 100);
        CarEntity car = TestWorld.car("coupe", 0, 0);
        StandInHost.use(car);
        TestWorld.drive(100, 0, 1);
        return car;
    }

    @Test
    void gearsClimbBoostNeedsTurboIceGripsLess() {
        CarEntity stone = drive(Blocks.STONE);
        assertTrue(stone.getRenderGear() >= 2);
        // The coupe is built with no turbo, so its rendered boost has to be exactly 0.
        assertEquals(0.0, stone.getRenderBoost());
        // The server drives the car; the driver's client shows the same way driven.
        assertTrue(stone.getZ() > 50);
        assertEquals(stone.getZ(), TestWorld.client(stone).getZ());
        // With the same input on ice, the coupe must end at under half the speed it reaches on
        // stone.
        assertTrue(drive(Blocks.ICE).getRenderSpeed() < stone.getRenderSpeed() / 2);
        CarEntity gravel = drive(Blocks.GRAVEL);
        for (Wheel wheel : Wheel.VALUES) {
            assertEquals(RoadSurface.GRAVEL, gravel.getRenderSurface(wheel));
        }
    }
}
