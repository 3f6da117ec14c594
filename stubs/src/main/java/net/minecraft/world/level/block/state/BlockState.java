// Stand-in for Minecraft's BlockState: one state per block.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FluidState;

public class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    public Block getBlock() { return block; }
    public boolean isAir() { return block == Blocks.AIR; }
    /**
     * Ignores level and pos; the game tests the collision shape there.
     */
    public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) { return block.isSolid(); }
    public FluidState getFluidState() { return block.isFluid() ? FluidState.WATER : FluidState.EMPTY; }
}
