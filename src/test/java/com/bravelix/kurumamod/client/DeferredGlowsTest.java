/*
 * Tests DeferredGlows, which holds glow quads back until level rendering ends and, under an Iris
 * shader pack, draws headlight volumes at set stages. Helpers post RenderLevelStageEvent stages by
 * hand, filter recorded uploads by shader name and read the headlight_volume shader's PackMode
 * uniform. Without a pack, a frame has one volume draw in mode 0. With a pack, the volume goes
 * into a copy of the pack's scene before its composite passes (mode 1), and the rest draws at
 * AFTER_LEVEL (mode 2). With the pre-composite option off, there is one draw in mode 3.
 */
package com.bravelix.kurumamod.client;

import static org.junit.jupiter.api.Assertions.*;

import com.bravelix.kurumamod.ClientConfig;
import com.bravelix.kurumamod.TestWorld;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.irisshaders.iris.api.v0.IrisApi;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.StandInHost;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent.Stage;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;

class DeferredGlowsTest {
    /**
     * Uses identity matrices and partial tick 1; only the stage and the main camera vary between
     * calls.
     */
    private static void post(Stage stage) {
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, new PoseStack(), new Matrix4f(), new Matrix4f(),
                t -> 1, Minecraft.getInstance().gameRenderer.getMainCamera()));
    }

    private static List<BufferUploader.Draw> draws(String name) {
        return BufferUploader.DRAWS.stream().filter(d -> d.shader() != null && d.shader().getName().endsWith(name)).toList();
    }

    /**
     * Records one quad at x 0..3, y 2, z 3 with colour (255, 0, 51, 255).
     */
    private static void quad() {
        for (int i = 0; i < 4; i++) {
            DeferredGlows.recorder().addVertex(i, 2, 3).setColor(255, 0, 51, 255);
        }
    }

    /** PackMode of each headlight_volume draw in one frame, stage by stage. */
    private static List<Float> packModes() {
        List<Float> modes = new ArrayList<>();
        for (Stage stage : Stage.values()) {
            BufferUploader.DRAWS.clear();
            post(stage);
            draws("headlight_volume").forEach(d -> modes.add(packMode(d.shader())));
        }
        return modes;
    }

    private static float packMode(ShaderInstance shader) {
        return shader.getUniform("PackMode").getFloatBuffer().get(0);
    }

    @Test
    void glowsWaitForLevelEndAndLightsGoIntoThePackPicture() {
        TestWorld.world(Blocks.STONE, 0);
        StandInHost.use(TestWorld.car("coupe", 900, 0));
        StandInHost.tick();
        StandInHost.renderFrame(1);
        assertEquals(List.of(0f), packModes());
        IrisApi.getInstance().getConfig().setShadersEnabledAndApply(true);
        try {
            // A quad left from before the frame is dropped; the driven car's two lamps glow at the end.
            quad();
            BufferUploader.DRAWS.clear();
            StandInHost.renderFrame(1);
            // Two lamps with one quad each give 8 vertices; the stray quad recorded before the
            // frame is not among them.
            assertEquals(8, draws("light_glow").get(0).mesh().vertices().size());

            // Before the pack's composite passes the light goes into its picture, then the rest at the end.
            post(Stage.AFTER_SKY);
            post(Stage.AFTER_TRIPWIRE_BLOCKS);
            quad();
            BufferUploader.DRAWS.clear();
            post(Stage.AFTER_WEATHER);
            ShaderInstance shader = draws("headlight_volume").get(0).shader();
            assertEquals(1.0f, packMode(shader));
            // Both samplers must read the same copy of the Iris colour texture.
            int copy = IrisScene.copy(IrisScene.colorTexture());
            assertEquals(copy, shader.getSampler("SceneSampler"));
            assertEquals(copy, shader.getSampler("SolidSampler"));

            BufferUploader.DRAWS.clear();
            post(Stage.AFTER_LEVEL);
            assertEquals(2.0f, packMode(shader));
            List<float[]> glow = draws("light_glow").get(0).mesh().vertices();
            assertEquals(4, glow.size());
            // The quad's last corner is (3, 2, 3), and the colour 255, 0, 51, 255 arrives as 1, 0,
            // 0.2, 1 (51 / 255 = 0.2).
            assertArrayEquals(new float[]{3, 2, 3, 1, 0, 0.2f, 1}, Arrays.copyOf(glow.get(3), 7));

            // With the option off, a full frame has a single volume draw, in mode 3.
            ClientConfig.headlightPackPreComposite = false;
            assertEquals(List.of(3f), packModes());
        } finally {
            IrisApi.getInstance().getConfig().setShadersEnabledAndApply(false);
            ClientConfig.refresh();
        }
    }
}
