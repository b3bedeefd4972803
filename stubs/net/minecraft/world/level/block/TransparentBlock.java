// Stand-in for Minecraft 1.21.1.
package net.minecraft.world.level.block;

import net.minecraft.world.phys.shapes.VoxelShape;

public class TransparentBlock extends Block {
    public TransparentBlock() {
        super(VoxelShape.BLOCK, VoxelShape.BLOCK);
    }
}
