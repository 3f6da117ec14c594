// Stand-in for Minecraft's Item; toString() is the registry id's path, as in the game.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;

public class Item {
    @Override public String toString() { return BuiltInRegistries.ITEM.getKey(this).getPath(); }
}
