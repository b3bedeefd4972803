// Stand-in for Minecraft 1.21.1.
package net.minecraft.world.level.block;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public class IronBarsBlock extends Block {
    public IronBarsBlock() {
        // The game's bars also reach connected neighbours.
        super(new VoxelShape(new AABB(0.4375, 0, 0.4375, 0.5625, 1, 0.5625)), new VoxelShape(new AABB(0.4375, 0, 0.4375, 0.5625, 1, 0.5625)));
    }
}
