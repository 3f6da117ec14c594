// Stand-in for Minecraft's Items: air, the compass and the reward items of the sample templates.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    public static final Item AIR = register("air");
    public static final Item COMPASS = register("compass");
    public static final Item DIAMOND = register("diamond");
    public static final Item EMERALD = register("emerald");
    public static final Item IRON_INGOT = register("iron_ingot");
    public static final Item GOLD_INGOT = register("gold_ingot");
    public static final Item OAK_PLANKS = register("oak_planks");

    private Items() {}

    private static Item register(String path) { return BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(path), new Item()); }
}
