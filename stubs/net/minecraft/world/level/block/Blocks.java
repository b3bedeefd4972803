// Stand-in for Minecraft 1.21.1.
package net.minecraft.world.level.block;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class Blocks {
    public static final Block AIR = new Block(VoxelShape.EMPTY, VoxelShape.EMPTY);
    public static final Block STONE = full();
    public static final Block DIRT = full();
    public static final Block GRASS_BLOCK = full();
    public static final Block GRAVEL = full();
    public static final Block SAND = full();
    public static final Block SNOW_BLOCK = full();
    public static final Block ICE = full();
    public static final Block GLASS = new TransparentBlock();
    public static final Block STONE_SLAB = new Block(new VoxelShape(new AABB(0, 0, 0, 1, 0.5, 1)), new VoxelShape(new AABB(0, 0, 0, 1, 0.5, 1)));

    private Blocks() {
    }

    private static Block full() {
        return new Block(VoxelShape.BLOCK, VoxelShape.BLOCK);
    }
}
