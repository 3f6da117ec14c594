// Stand-in for Minecraft's Blocks: the few blocks the flat world and the cargo use.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Blocks {
    public static final Block AIR = register("air", false, false);
    public static final Block STONE = register("stone", true, false);
    public static final Block GRASS_BLOCK = register("grass_block", true, false);
    public static final Block WATER = register("water", false, true);
    public static final Block OAK_PLANKS = register("oak_planks", true, false);

    private Blocks() {}

    /**
     * Blocks here carry only two flags, unlike Minecraft's full behaviour properties.
     */
    private static Block register(String path, boolean solid, boolean fluid) {
        return BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace(path), new Block(solid, fluid));
    }
}
