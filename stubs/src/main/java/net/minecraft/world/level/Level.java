// Stand-in for Minecraft's Level: a flat world (stone, grass on top at groundY - 1, air above) with
// the blocks set since, as plain state.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");

    private final ResourceKey<Level> dimension;
    private final int groundY, minY, maxY;
    private final Map<BlockPos, BlockState> changed = new HashMap<>();
    private final WorldBorder border = new WorldBorder();
    private int highestChanged = Integer.MIN_VALUE;

    protected Level(ResourceKey<Level> dimension, int groundY, int minY, int maxY) {
        this.dimension = dimension;
        this.groundY = groundY;
        this.minY = minY;
        this.maxY = maxY;
    }

    private static ResourceKey<Level> key(String path) {
        return new ResourceKey<>(ResourceLocation.withDefaultNamespace("dimension"), ResourceLocation.withDefaultNamespace(path));
    }

    public ResourceKey<Level> dimension() { return dimension; }

    @Override public BlockState getBlockState(BlockPos pos) {
        BlockState state = changed.get(pos);
        if (state != null) return state;
        Block block = pos.getY() >= groundY || pos.getY() < minY ? Blocks.AIR : pos.getY() == groundY - 1 ? Blocks.GRASS_BLOCK : Blocks.STONE;
        return block.defaultBlockState();
    }

    public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

    /**
     * Stores any position, even outside minY to maxY, and always returns true; the game's setBlock
     * takes update flags and refuses positions outside the build height.
     */
    public boolean setBlock(BlockPos pos, BlockState state) {
        changed.put(pos, state);
        highestChanged = Math.max(highestChanged, pos.getY());
        return true;
    }

    /** One above the column's top non-air block. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        for (int y = Math.max(groundY, highestChanged + 1); y > minY; y--) {
            if (!getBlockState(new BlockPos(x, y - 1, z)).isAir()) return y;
        }
        return minY;
    }

    public WorldBorder getWorldBorder() { return border; }
    /**
     * Fixed for every dimension; in the game the Nether's sea level is 32.
     */
    public int getSeaLevel() { return 63; }
    public int getMinBuildHeight() { return minY; }
    public int getMaxBuildHeight() { return maxY; }
    public int getGroundY() { return groundY; }
}
