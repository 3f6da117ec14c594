// Stand-in for Minecraft's Block: whether it is a full solid cube and whether it is a fluid.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    final boolean solid;
    final boolean fluid;
    private final BlockState defaultState = new BlockState(this);

    public Block(boolean solid, boolean fluid) { this.solid = solid; this.fluid = fluid; }

    public boolean isSolid() { return solid; }
    public boolean isFluid() { return fluid; }
    public BlockState defaultBlockState() { return defaultState; }
}
