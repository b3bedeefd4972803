/*
 * Renders whole frames with a player standing by and then seated in a coupe, and checks the
 * headlight passes that get drawn: their order, their uniforms, the packed voxel texels around the
 * car and the lamp matrix texture. frame() clears the recorded draws, renders one frame and keeps
 * only the headlight shaders. The last step turns shader packs on with headlightWithShaderPacks
 * off and expects no headlight pass, then puts both settings back.
 */
package com.bravelix.kurumamod.client;

import static com.bravelix.kurumamod.client.HeadlightShadowsTest.texel;
import static org.junit.jupiter.api.Assertions.*;
import static org.lwjgl.opengl.GL11.*;

import com.bravelix.kurumamod.ClientConfig;
import com.bravelix.kurumamod.HeadlightColor;
import com.bravelix.kurumamod.TestWorld;
import com.mojang.blaze3d.vertex.BufferUploader;

import java.nio.FloatBuffer;
import java.util.List;

import net.irisshaders.iris.api.v0.IrisApi;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.StandInHost;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import org.lwjgl.BufferUtils;

class HeadlightVolumeTest {
    /**
     * Only draws whose shader name starts with kurumamod:headlight are kept, so other draws in the
     * frame and draws without a shader never enter the list comparisons.
     */
    private static List<ShaderInstance> frame() {
        BufferUploader.DRAWS.clear();
        StandInHost.renderFrame(1);
        return BufferUploader.DRAWS.stream().map(BufferUploader.Draw::shader)
                .filter(s -> s != null && s.getName().startsWith("kurumamod:headlight")).toList();
    }

    @Test
    void seatedCarLightsTheSceneWithVoxelShadows() {
        var mc = TestWorld.world(Blocks.STONE, 0);
        var car = TestWorld.car("coupe", 300, 0);
        mc.player.setPos(300, 1, 3);
        StandInHost.setBlock(new BlockPos(302, 1, 5), Blocks.STONE.defaultBlockState());
        TestWorld.paint(Blocks.STONE_SLAB, 303, 5, 303, 5);
        TestWorld.paint(Blocks.GLASS, 304, 5, 304, 5);
        mc.level.setRainLevel(1);
        ClientConfig.headlightColor = HeadlightColor.LED;
        // The player is not seated yet, so no headlight pass may be drawn at all.
        assertEquals(List.of(), frame());

        StandInHost.use(car);
        StandInHost.tick();
        List<ShaderInstance> drawn = frame();
        assertEquals(List.of("kurumamod:headlight_shadow", "kurumamod:headlight_volume"),
                drawn.stream().map(ShaderInstance::getName).toList());
        // Index 1 is the volume shader, by the draw order asserted just above.
        ShaderInstance shader = drawn.get(1);
        assertEquals(2, shader.getUniform("LampCount").getIntBuffer().get(0));
        float[] color = new float[3];
        shader.getUniform("LightColor").getFloatBuffer().get(0, color);
        assertArrayEquals(HeadlightColor.LED.rgb(), color);
        // With the rain level set to 1, the volume shader is expected to get a fog density of
        // 0.075.
        assertEquals(0.075f, shader.getUniform("FogDensity").getFloatBuffer().get(0), 1e-6f);

        // The full stone block reads FULL, the slab reads 0x0F0F8000, and the glass block reads 0.
        assertEquals(HeadlightShadowsTest.FULL, texel(302, 1, 5));
        assertEquals(0x0F0F8000, texel(303, 0, 5));
        assertEquals(0, texel(304, 0, 5));

        // collectLamps writes the car's two lamp matrices into lamps, starting at index 0.
        Matrix4f[] lamps = new Matrix4f[2];
        CarLights.collectLamps(TestWorld.client(car), 1, mc.gameRenderer.getMainCamera().getPosition(), lamps, 0);
        FloatBuffer texture = BufferUtils.createFloatBuffer(16 * HeadlightShadows.maxLamps());
        glBindTexture(GL_TEXTURE_2D, HeadlightShadows.lampTexture());
        glGetTexImage(GL_TEXTURE_2D, 0, GL_RGBA, GL_FLOAT, texture);
        // The lamp texture holds 16 floats per lamp in column-major order, so element i is lamp i
        // / 16 at column i % 16 / 4 and row i % 4; for example, i = 21 is lamp 1, column 1, row 1.
        for (int i = 0; i < 32; i++) {
            assertEquals(lamps[i / 16].get(i % 16 / 4, i % 4), texture.get(i), 1e-5f);
        }
        // The car faces +Z: so does the beam.
        assertTrue(lamps[0].transformPosition(new Vector3f(0, -1.4f, 20)).z > 15);

        // Both settings are restored in finally, so a failed assertion cannot leave shaders on for
        // later tests.
        IrisApi.getInstance().getConfig().setShadersEnabledAndApply(true);
        ClientConfig.headlightWithShaderPacks = false;
        try {
            assertEquals(List.of(), frame());
        } finally {
            IrisApi.getInstance().getConfig().setShadersEnabledAndApply(false);
            ClientConfig.refresh();
        }
    }
}
