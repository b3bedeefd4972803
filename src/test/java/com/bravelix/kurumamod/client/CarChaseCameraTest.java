/*
 * Drives a coupe while turning for 30 ticks, then checks three things: the chase camera gives no
 * placement in first person, it sits behind the car on its axis in third person, and it gives no
 * placement again once the player dismounts.
 */
package com.bravelix.kurumamod.client;

import static org.junit.jupiter.api.Assertions.*;

import com.bravelix.kurumamod.TestWorld;
import com.bravelix.kurumamod.entity.CarEntity;

import net.minecraft.client.Camera;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.StandInHost;

import org.junit.jupiter.api.Test;

class CarChaseCameraTest {
    @Test
    void detachedCameraFollowsBehindTheDrivenCar() {
        Camera camera = TestWorld.world(Blocks.STONE, 40).gameRenderer.getMainCamera();
        CarEntity car = TestWorld.car("coupe", 0, 0);
        StandInHost.use(car);
        TestWorld.drive(30, 1, 1);
        var client = TestWorld.client(car);
        StandInHost.renderFrame(1);
        assertNull(CarChaseCamera.placement(camera, 1));
        StandInHost.setThirdPerson(true);
        try {
            StandInHost.renderFrame(1);
            // The car has turned, so the yaw is clearly nonzero and the axis check below is not
            // simply a check along z.
            double yaw = Math.toRadians(client.getRenderYaw(1));
            assertNotEquals(0, yaw, 0.1);
            // Relative to forward (-sin, cos), the along-axis offset is dz·cos − dx·sin, which
            // must be below −4, i.e. more than 4 blocks behind. The sideways offset dx·cos +
            // dz·sin must be zero.
            double dx = camera.getPosition().x - client.getX(), dz = camera.getPosition().z - client.getZ();
            // forward is (-sin, cos): behind, on the car's axis
            assertTrue(dz * Math.cos(yaw) - dx * Math.sin(yaw) < -4);
            assertEquals(0, dx * Math.cos(yaw) + dz * Math.sin(yaw), 1e-6);

            StandInHost.serverPlayer().stopRiding();
            StandInHost.tick();
            StandInHost.renderFrame(1);
            assertNull(CarChaseCamera.placement(camera, 1));
        } finally {
            // Puts the view back to first person so later tests on the same host start from the
            // default.
            StandInHost.setThirdPerson(false);
        }
    }
}
