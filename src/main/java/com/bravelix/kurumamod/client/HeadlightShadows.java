package com.bravelix.kurumamod.client;

import com.bravelix.kurumamod.ClientConfig;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.TransparentBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;
import org.lwjgl.system.MemoryUtil;

/**
 * Voxel occlusion map feeding headlight shadows.
 *
 * <p>A grid x GRID_Y x grid block neighborhood around the camera is kept
 * in an RGBA8 texture, one texel per block, wrapped modulo the grid on
 * every axis: the texture row is z, the column y * grid + x. R/G hold the
 * bottom and top of the occupied vertical span, B/A the X and Z extent in
 * sixteenths of a block.
 *
 * <p>The volume moves with the camera: slabs that enter it are refilled,
 * and ROWS_PER_FRAME rows from a rotating cursor are rebuilt every frame
 * so block changes inside the volume catch up.
 */
final class HeadlightShadows {

    private HeadlightShadows() {
    }

    /** Floor of the adaptive grid side (blocks). */
    static final int MIN_GRID = 96;

    /** Vertical extent is fixed regardless of range (blocks). */
    static final int GRID_Y = 24;

    /** Ceiling of the adaptive grid side (blocks) — caps the texture at
     *  256 x 24 x 256 x 4 = 6.3 MB for very long range configs. */
    static final int MAX_GRID = 256;

    /**
     * Changes only in update(), which reallocates the texture whenever wantedGrid() differs.
     */
    private static int grid = MIN_GRID;

    private static final int ROWS_PER_FRAME = 8;

    /** Largest block move (Manhattan) that is patched incrementally;
     *  farther moves rebuild the whole volume. */
    private static final int JUMP = 24;

    static final int MAP_WIDTH = 512;

    static final int MAP_TILE_HEIGHT = 128;

    private static final int BYTES = 4;

    private static int voxelTexture = -1;
    private static ByteBuffer voxels;
    private static int cursor;
    private static BlockPos lastCenter;

    private static TextureTarget map;

    /** Upper bound on the bulbs the lamp texture can hold. */
    static final int LAMP_CAP = 128;

    private static int lampTexture = -1;
    private static FloatBuffer lampData;
    private static int maxLamps = -1;

    /** Grid side for a configured range — smallest 16-block multiple
     *  covering the range, clamped to [96, 256]. */
    private static int wantedGrid() {
        double range = ClientConfig.headlightRange;
        // The grid spans the range on both sides of the camera, so it is the diameter that must fit.
        if (2.0 * range <= MIN_GRID) {
            return MIN_GRID;
        }
        // E.g. range 100: ceil(200 / 16) = 13, times 16 = 208. Range 200 gives 400, capped at 256.
        int diameter = (int) Math.ceil(2.0 * range / 16.0) * 16;
        return Math.min(MAX_GRID, Math.max(MIN_GRID, diameter));
    }

    /** Texture width: one grid-wide strip per Y layer. */
    private static int width() {
        // E.g. 96 x 24 = 2304 texels wide, or 6144 at the 256 cap.
        return grid * GRID_Y;
    }

    static int voxelTexture() {
        return voxelTexture;
    }

    /** Color handle of the shared shadow-map target (valid after the
     *  first renderMap). */
    static int mapTexture() {
        return map.getColorTextureId();
    }

    /** Map height for a lamp count: one tile per lamp, at least one. */
    static int mapHeight(int lamps) {
        return MAP_TILE_HEIGHT * Math.max(1, lamps);
    }

    /** Bulbs the lamp texture can hold on this hardware. */
    static int maxLamps() {
        if (maxLamps < 0) {
            int texMax = GL11.glGetInteger(GL11.GL_MAX_TEXTURE_SIZE);
            // The shadow map stacks one 128-row tile per lamp, so its height must stay within the
            // texture limit. E.g. 16384 / 128 = 128 lamps, and 8192 gives 64.
            maxLamps = Math.max(1, Math.min(LAMP_CAP, texMax / MAP_TILE_HEIGHT));
        }
        return maxLamps;
    }

    /** GL_RGBA32F, width 4 (one texel per column of the world->grid
     *  matrix), one row per bulb. */
    static int lampTexture() {
        return lampTexture;
    }

    /** Upload column-major world->grid matrices for the front {@code
     *  count} bulbs. The texture is allocated once with room for
     *  {@link #maxLamps()} rows; extra bulbs are dropped. */
    static void uploadLamps(Matrix4f[] mats, int count) {
        int maxRows = maxLamps();
        if (lampTexture < 0) {
            // Sized once for maxRows matrices; maxLamps is cached, so this size never has to grow.
            lampData = MemoryUtil.memAllocFloat(16 * maxRows);
            lampTexture = GlStateManager._genTexture();
            GlStateManager._bindTexture(lampTexture);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
            resetUnpack();
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_RGBA32F, 4, maxRows,
                0, GL11.GL_RGBA, GL11.GL_FLOAT, (FloatBuffer) null);
        }
        // A count of zero still allocates the texture on the first call, then uploads nothing.
        int n = Math.min(count, maxRows);
        if (n <= 0) {
            return;
        }
        lampData.clear();
        Vector4f col = new Vector4f();
        for (int i = 0; i < n; i++) {
            for (int c = 0; c < 4; c++) {
                // Texel c of row i holds column c of matrix i.
                mats[i].getColumn(c, col);
                lampData.put(col.x).put(col.y).put(col.z).put(col.w);
            }
        }
        lampData.flip();
        GlStateManager._bindTexture(lampTexture);
        resetUnpack();
        GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, 4, n,
            GL11.GL_RGBA, GL11.GL_FLOAT, lampData);
    }

    static void update(Level level, Vec3 camera) {
        BlockPos center = BlockPos.containing(camera);

        int wanted = wantedGrid();
        // Only an existing texture is torn down. Before the first allocation the new size is
        // simply adopted.
        if (wanted != grid && voxelTexture >= 0) {
            // Re-allocate at the new size after the range setting changed.
            GlStateManager._deleteTexture(voxelTexture);
            MemoryUtil.memFree(voxels);
            voxelTexture = -1;
            voxels = null;
            lastCenter = null;
            cursor = 0;
        }
        grid = wanted;

        if (voxelTexture < 0) {
            // E.g. 2304 x 96 x 4 = 884,736 bytes at the minimum grid.
            voxels = MemoryUtil.memAlloc(width() * grid * BYTES);
            MemoryUtil.memSet(voxels, 0);
            voxelTexture = GlStateManager._genTexture();
            GlStateManager._bindTexture(voxelTexture);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL11.GL_CLAMP);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL11.GL_CLAMP);
            resetUnpack();
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, width(), grid,
                0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, voxels);
        }

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int minX = center.getX() - grid / 2;
        int minY = center.getY() - GRID_Y / 2;
        int minZ = center.getZ() - grid / 2;
        GlStateManager._bindTexture(voxelTexture);
        resetUnpack();

        // JUMP is compared against a Manhattan distance, so a diagonal move of 13 + 12 already
        // counts as a jump.
        if (lastCenter == null || lastCenter.distManhattan(center) > JUMP) {
            // First frame (or a teleport / long fall): rebuild it all.
            for (int row = 0; row < grid; row++) {
                fillRow(level, pos, minZ + row, minX, minY);
            }
            uploadAll();
            lastCenter = center;
            return;
        }

        int oldMinX = lastCenter.getX() - grid / 2;
        int oldMinY = lastCenter.getY() - GRID_Y / 2;
        int oldMinZ = lastCenter.getZ() - grid / 2;
        lastCenter = center;
        boolean bulk = false;

        // The window shifted: refill the slabs that entered it. X and Y
        // slabs touch every row, so they force a full upload; entered Z
        // rows are uploaded one by one along with the cursor's rows.
        for (int x : entered(oldMinX, minX, grid)) {
            for (int z = minZ; z < minZ + grid; z++) {
                for (int y = minY; y < minY + GRID_Y; y++) {
                    fillCell(level, pos, x, y, z);
                }
            }
            bulk = true;
        }
        for (int y : entered(oldMinY, minY, GRID_Y)) {
            for (int z = minZ; z < minZ + grid; z++) {
                for (int x = minX; x < minX + grid; x++) {
                    fillCell(level, pos, x, y, z);
                }
            }
            bulk = true;
        }

        List<Integer> touched = new ArrayList<>();
        for (int z : entered(oldMinZ, minZ, grid)) {
            fillRow(level, pos, z, minX, minY);
            // A world z maps to texture row floorMod(z, grid), matching the offset in fillCell.
            touched.add(Math.floorMod(z, grid));
        }
        for (int i = 0; i < ROWS_PER_FRAME; i++) {
            int row = cursor;
            // With 8 rows per frame, a full sweep takes grid / 8 frames, e.g. 12 frames at 96.
            cursor = (cursor + 1) % grid;
            // Maps the texture row back to the one world z inside the current window that wraps
            // onto it. E.g. grid 96, minZ -50, row 0 gives z = -50 + 50 = 0.
            int z = minZ + Math.floorMod(row - minZ, grid);
            fillRow(level, pos, z, minX, minY);
            touched.add(row);
        }
        // Duplicate rows in touched are only uploaded twice, which does no harm.
        if (bulk) {
            uploadAll();
        } else {
            for (int row : touched) {
                uploadRow(row);
            }
        }
    }

    /** Sub-range of [min, min + size) freshly gained when the window
     *  origin moves from {@code from} to {@code to}. */
    private static int[] entered(int from, int to, int size) {
        int shift = to - from;
        if (shift == 0) {
            return new int[0];
        }
        int count = Math.min(Math.abs(shift), size);
        int[] out = new int[count];
        // Moving up adds the cells at the far end, e.g. from 0 to 3 with size 96 gives 96..98.
        // Moving down adds to..to+count-1. count is capped at size.
        int start = shift > 0 ? to + size - count : to;
        for (int i = 0; i < count; i++) {
            out[i] = start + i;
        }
        return out;
    }

    private static void fillRow(Level level, BlockPos.MutableBlockPos pos,
                                int z, int minX, int minY) {
        for (int y = minY; y < minY + GRID_Y; y++) {
            for (int x = minX; x < minX + grid; x++) {
                fillCell(level, pos, x, y, z);
            }
        }
    }

    private static void fillCell(Level level, BlockPos.MutableBlockPos pos,
                                 int x, int y, int z) {
        // Layout: texture row z, column y * grid + x, all wrapped, so a cell keeps its texel while
        // the window moves.
        int offset = (Math.floorMod(z, grid) * width()
            + Math.floorMod(x, grid)
            + Math.floorMod(y, GRID_Y) * grid) * BYTES;
        pos.set(x, y, z);
        voxels.putInt(offset, occlusion(level, pos));
    }

    private static void uploadRow(int row) {
        int rowOffset = row * width() * BYTES;
        // Position and limit slice out one row for the upload; clear() restores the whole buffer
        // afterwards.
        voxels.position(rowOffset).limit(rowOffset + width() * BYTES);
        GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, row,
            width(), 1, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, voxels);
        voxels.clear();
    }

    private static void uploadAll() {
        // Resets position and limit so the full buffer is read from byte 0.
        voxels.clear();
        GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, width(), grid,
            GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, voxels);
    }

    /** The common full block: occupies all of y, all of x/z. */
    private static final int FULL = pack(0, 255, 15, 15);

    /** R/G = bottom/top of the occupied span on a 0-255 scale, B/A = X/Z
     *  extent as (first << 4 | last) sixteenths. Glass and bars cast
     *  nothing. */
    private static int occlusion(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.isAir()
            || state.getBlock() instanceof TransparentBlock
            || state.getBlock() instanceof IronBarsBlock) {
            return 0;
        }
        if (state.isCollisionShapeFullBlock(level, pos)) {
            // Hot path: skips both shape lookups.
            return FULL;
        }
        VoxelShape shape = state.getCollisionShape(level, pos);
        // Shapes with no collision count only when their outline covers the whole footprint;
        // otherwise they cast nothing.
        if (shape.isEmpty()) {
            // No collision: only an outline covering the whole footprint
            // counts as a caster.
            shape = state.getShape(level, pos);
            if (shape.isEmpty()) {
                return 0;
            }
            AABB fb = shape.bounds();
            if (fb.minX > 0.01 || fb.maxX < 0.99 || fb.minZ > 0.01 || fb.maxZ < 0.99) {
                return 0;
            }
        }
        AABB b = shape.bounds();
        // low stops at 254 and high is at least low + 1, so the span is never empty. E.g. a bottom
        // slab (0 to 0.5) gives 0 to ceil(127.5) = 128.
        int low = Mth.clamp((int) Math.floor(b.minY * 255.0), 0, 254);
        int high = Mth.clamp((int) Math.ceil(b.maxY * 255.0), low + 1, 255);
        return pack(low, high, sixteenths(b.minX, b.maxX), sixteenths(b.minZ, b.maxZ));
    }

    /** Extent in sixteenths as (first << 4 | last); edges get a small
     *  tolerance so float error doesn't claim an extra cell. */
    private static int sixteenths(double min, double max) {
        // E.g. 0.25..0.75 gives from 4 and to ceil(12 - 0.0001) - 1 = 11, packed as 0x4B. A full
        // block gives 0x0F.
        int from = Mth.clamp((int) Math.floor(min * 16.0 + 0.0001), 0, 15);
        int to = Mth.clamp((int) Math.ceil(max * 16.0 - 0.0001) - 1, from, 15);
        return from << 4 | to;
    }

    private static int pack(int r, int g, int b, int a) {
        return (r & 0xFF) | ((g & 0xFF) << 8) | ((b & 0xFF) << 16) | ((a & 0xFF) << 24);
    }

    /** Clear the sticky unpack state other uploads may leave behind;
     *  the buffers here are tightly packed. */
    private static void resetUnpack() {
        GlStateManager._pixelStore(GL11.GL_UNPACK_ROW_LENGTH, 0);
        GlStateManager._pixelStore(GL11.GL_UNPACK_SKIP_ROWS, 0);
        GlStateManager._pixelStore(GL11.GL_UNPACK_SKIP_PIXELS, 0);
        // Tightly packed rows; an alignment of 1 holds for any width.
        GlStateManager._pixelStore(GL11.GL_UNPACK_ALIGNMENT, 1);
    }

    /** Camera and grid uniforms for shaders that sample the voxel map. */
    static void setGridUniforms(ShaderInstance shader, Vec3 camera) {
        BlockPos block = BlockPos.containing(camera);
        // Splitting the integer block from the fraction keeps sub-block precision that a single
        // float would lose at large coordinates.
        shader.safeGetUniform("CameraBlock").set(block.getX(), block.getY(), block.getZ());
        shader.safeGetUniform("CameraFrac").set(
            (float) (camera.x - block.getX()),
            (float) (camera.y - block.getY()),
            (float) (camera.z - block.getZ()));
        shader.safeGetUniform("GridSize").set((float) grid,
            (float) GRID_Y);
    }

    /**
     * Render one frame's shadow tiles into the shared 512 x (128*N) map
     * in a single full-target pass, one 128-row tile per lamp.
     */
    static void renderMap(ShaderInstance shader, int count,
                          Vec3 camera, RenderTarget main) {
        // Size the shared map to this frame's lamp count.
        int mapHeight = mapHeight(count);
        if (map == null) {
            map = new TextureTarget(MAP_WIDTH, mapHeight, false, Minecraft.ON_OSX);
        } else if (map.height != mapHeight) {
            map.resize(MAP_WIDTH, mapHeight, Minecraft.ON_OSX);
        }
        shader.setSampler("VoxelSampler", voxelTexture);
        shader.setSampler("LampSampler", lampTexture);
        shader.safeGetUniform("LampCount").set(count);
        shader.safeGetUniform("LightRange").set((float) ClientConfig.headlightRange);
        setGridUniforms(shader, camera);

        // Depth and blending are off because the single quad overwrites every texel of the target.
        map.bindWrite(true);
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableBlend();
        RenderSystem.setShader(() -> shader);
        BufferBuilder buf = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS,
            DefaultVertexFormat.POSITION);
        // Full-target quad in clip space.
        buf.addVertex(-1, -1, 0);
        buf.addVertex(1, -1, 0);
        buf.addVertex(1, 1, 0);
        buf.addVertex(-1, 1, 0);
        BufferUploader.drawWithShader(buf.buildOrThrow());
        // Rebinds the main target so the rest of the frame draws where it expects to.
        main.bindWrite(true);
    }
}
