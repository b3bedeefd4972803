// Stand-in for Minecraft 1.21.1.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A block with one outline and one collision box; the stand-in has no properties or states. */
public class Block {
    private final VoxelShape shape;
    private final VoxelShape collision;
    private final BlockState defaultState = new BlockState(this);

    public Block(VoxelShape shape, VoxelShape collision) {
        this.shape = shape;
        this.collision = collision;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public VoxelShape shape() {
        return shape;
    }

    public VoxelShape collision() {
        return collision;
    }
}
