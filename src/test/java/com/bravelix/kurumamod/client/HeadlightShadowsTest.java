package com.bravelix.kurumamod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.lwjgl.opengl.GL11.*;

import com.bravelix.kurumamod.ClientConfig;
import com.bravelix.kurumamod.TestWorld;

import java.nio.ByteBuffer;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.lwjgl.BufferUtils;

class HeadlightShadowsTest {
    /**
     * The packed texel a full solid block writes; the tests compare it as a whole value.
     */
    static final int FULL = 0x0F0FFF00;

    /** The packed texel of a block (texture row z, column y * grid + x, wrapped). */
    static int texel(int x, int y, int z) {
        glBindTexture(GL_TEXTURE_2D, HeadlightShadows.voxelTexture());
        // The width holds 24 layers side by side, each as wide as the grid, so width / 24 is the
        // grid size.
        int w = glGetTexLevelParameteri(GL_TEXTURE_2D, 0, GL_TEXTURE_WIDTH);
        int g = w / 24;
        // Holds g rows of w RGBA texels, 4 bytes each: grid 96 gives 2304 × 96 × 4 bytes.
        ByteBuffer b = BufferUtils.createByteBuffer(w * g * 4);
        glGetTexImage(GL_TEXTURE_2D, 0, GL_RGBA, GL_UNSIGNED_BYTE, b);
        // getInt reads big-endian, so red is the top byte of the result.
        return b.getInt((Math.floorMod(z, g) * w + Math.floorMod(y, 24) * g + Math.floorMod(x, g)) * 4);
    }

    @Test
    void gridFollowsRangeAndMovesRefillOnlyEnteredSlabs() {
        var mc = TestWorld.world(Blocks.STONE, 0);
        Vec3 camera = new Vec3(600.5, 10.5, 0.5);
        // Each pair is a headlight range and the grid it must give; the texture width is that grid
        // times 24.
        for (int[] g : new int[][]{{40, 96}, {64, 128}, {100, 208}, {200, 256}}) {
            ClientConfig.headlightRange = g[0];
            HeadlightShadows.update(mc.level, camera);
            glBindTexture(GL_TEXTURE_2D, HeadlightShadows.voxelTexture());
            assertEquals(g[1] * 24, glGetTexLevelParameteri(GL_TEXTURE_2D, 0, GL_TEXTURE_WIDTH));
        }
        // Restores the configured values before the refill check.
        ClientConfig.refresh();

        // Range 48: grid 96, window x 552..647; the full rebuild sees only the block at z 3.
        TestWorld.paint(Blocks.STONE, 610, 3, 610, 3);
        HeadlightShadows.update(mc.level, camera);
        TestWorld.paint(Blocks.STONE, 650, 0, 650, 0);
        TestWorld.paint(Blocks.STONE, 610, 20, 610, 20);
        // A 4-block move shifts the window from 552..647 to 556..651, so x 650 lies in a newly
        // entered slab.
        HeadlightShadows.update(mc.level, camera.add(4, 0, 0));
        assertEquals(FULL, texel(650, 0, 0));
        // Filled by the earlier full rebuild and kept across the move.
        assertEquals(FULL, texel(610, 0, 3));
        // Not in an entered slab nor in the cursor's rows 0..7: not refilled yet.
        assertEquals(0, texel(610, 0, 20));
    }
}
