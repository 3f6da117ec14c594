// Stand-in for Minecraft's ItemStack: an item and a count.
package net.minecraft.world.item;

import java.util.Optional;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    private final Item item;
    private int count;

    public ItemStack(Item item, int count) { this.item = item; this.count = count; }

    /** Reads {id, count}; an unknown id gives nothing, as in the game. */
    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        if (!(tag instanceof CompoundTag compound)) return Optional.empty();
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(compound.getString("id")));
        if (item == Items.AIR) return Optional.empty();
        return Optional.of(new ItemStack(item, compound.contains("count") ? compound.getInt("count") : 1));
    }

    public boolean isEmpty() { return item == Items.AIR || count <= 0; }
    public Item getItem() { return item; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    /**
     * Compass gets 1, all else 64; in the game compasses stack to 64 and each item sets its own
     * limit.
     */
    public int getMaxStackSize() { return item == Items.COMPASS ? 1 : 64; }
    public ItemStack copyWithCount(int count) { return new ItemStack(item, count); }

    @Override public String toString() { return count + " " + item; }
}
