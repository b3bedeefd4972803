package com.bravelix.kurumamod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bravelix.kurumamod.ClientConfig;
import com.bravelix.kurumamod.TestWorld;
import com.bravelix.kurumamod.entity.CarEntity;
import com.mojang.blaze3d.vertex.BufferUploader;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.StandInHost;

import org.junit.jupiter.api.Test;

class CarSkidMarksTest {
    /** One frame's ribbon vertices: grey, unlike the headlights' glow in the same render type. */
    private static List<float[]> ribbons() {
        BufferUploader.DRAWS.clear();
        StandInHost.renderFrame(1);
        return BufferUploader.DRAWS.stream().filter(d -> d.mesh().format() == KurumaRenderTypes.TRANSLUCENT_OVERLAY.format())
                .flatMap(d -> d.mesh().vertices().stream()).filter(v -> v[3] < 0.1F).toList();
    }

    private static int marks() {
        return ribbons().size();
    }

    /**
     * The flags stay set after this returns, so the test restores both with marks(true, true).
     */
    private static int marks(boolean own, boolean other) {
        ClientConfig.SHOW_OWN_SKID_MARKS.set(own);
        ClientConfig.SHOW_OTHER_SKID_MARKS.set(other);
        ClientConfig.refresh();
        return marks();
    }

    /** A stone runway, then a hard turn at about 30 m/s on {@code turnGround}. */
    private static CarEntity skid(Block turnGround) {
        // The turn ground covers z from 90 to 150, and everything south of it stays stone.
        TestWorld.world(Blocks.STONE, 150);
        TestWorld.paint(turnGround, -150, 90, 150, 150);
        StandInHost.renderFrame(0);
        CarEntity car = TestWorld.car("coupe", 0, 0);
        StandInHost.use(car);
        // 130 ticks straight on throttle, then 20 ticks steering, which makes the hard turn.
        TestWorld.drive(130, 0, 1);
        TestWorld.drive(20, 1, 1);
        return car;
    }

    @Test
    void hardTurnMarksStoneNotGravel() {
        skid(Blocks.GRAVEL);
        // The same turn on gravel leaves no marks.
        assertEquals(0, marks());
        skid(Blocks.STONE);
        assertTrue(marks() > 0);
        // On the ground's top (blocks at y = 0) give or take the suspension's travel, seen from the camera.
        double eye = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition().y;
        // v[1] is relative to the camera, so eye + v[1] is the world height, about 1.0.
        ribbons().forEach(v -> assertEquals(1.0, eye + v[1], 0.1));
    }

    @Test
    void marksFadeClearOnNewWorldAndHide() {
        // A 1-second lifetime is 20 ticks. Marks are still there after 15 ticks and gone after 25.
        ClientConfig.SKID_MARK_SECONDS.set(1.0);
        ClientConfig.refresh();
        // Discarding the car stops any new marks from being laid.
        skid(Blocks.STONE).discard();
        TestWorld.drive(15, 0, 0);
        assertTrue(marks() > 0);
        TestWorld.drive(10, 0, 0);
        assertEquals(0, marks());
        // The longer lifetime keeps the marks from fading while the rest of the test counts them.
        ClientConfig.SKID_MARK_SECONDS.set(10.0);
        ClientConfig.refresh();

        // Own marks from the turn, then other marks while the car slides on without its driver.
        skid(Blocks.STONE);
        int own = marks();
        // The car slides on with no driver, so its new marks count as other marks.
        StandInHost.serverPlayer().stopRiding();
        TestWorld.drive(20, 0, 0);
        int all = marks();
        assertTrue(all > own);
        assertEquals(own, marks(true, false));
        assertEquals(all - own, marks(false, true));
        marks(true, true);

        // A new world clears all marks.
        TestWorld.world(Blocks.STONE, 4);
        assertEquals(0, marks());
    }
}
