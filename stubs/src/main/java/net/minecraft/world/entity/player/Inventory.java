// Stand-in for Minecraft's Inventory: 36 slots; add() merges, fills empty slots and leaves the rest in the stack.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final List<ItemStack> items = new ArrayList<>(java.util.Collections.nCopies(36, ItemStack.EMPTY));

    public boolean add(ItemStack stack) {
        // Slots are filled in index order, while the game first tops up matching stacks anywhere
        // before using empty slots.
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            ItemStack slot = items.get(i);
            if (slot.isEmpty()) {
                int moved = Math.min(stack.getCount(), stack.getMaxStackSize());
                items.set(i, stack.copyWithCount(moved));
                stack.setCount(stack.getCount() - moved);
            } else if (slot.getItem() == stack.getItem()) {
                int moved = Math.min(stack.getCount(), slot.getMaxStackSize() - slot.getCount());
                slot.setCount(slot.getCount() + moved);
                stack.setCount(stack.getCount() - moved);
            }
        }
        return stack.isEmpty();
    }

    public int countItem(Item item) {
        return items.stream().filter(s -> s.getItem() == item).mapToInt(ItemStack::getCount).sum();
    }
}
