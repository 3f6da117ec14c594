// Stand-in for Minecraft's BuiltInRegistries: items and blocks; an unknown id gives air.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BuiltInRegistries {
    public static final MappedRegistry<Item> ITEM = new MappedRegistry<>(() -> Items.AIR);
    public static final MappedRegistry<Block> BLOCK = new MappedRegistry<>(() -> Blocks.AIR);

    private BuiltInRegistries() {}
}
