// Stand-in for Minecraft's CollectFields: keeps only the selected compound fields of a visited root.
package net.minecraft.nbt.visitors;

import net.minecraft.nbt.*;

public class CollectFields extends CollectToTag {
    private final FieldSelector[] selectors;
    public CollectFields(FieldSelector... selectors) { this.selectors = selectors; }
    public void visitRoot(CompoundTag root) {
        CompoundTag out = new CompoundTag();
        for (FieldSelector f : selectors) {
            CompoundTag src = root, dst = out;
            for (String p : f.path()) src = src != null && src.contains(p, Tag.TAG_COMPOUND) ? src.getCompound(p) : null;
            // Only compound fields are kept here, while Minecraft's CollectFields also collects
            // selected fields of other tag types.
            if (src == null || f.type() != CompoundTag.TYPE || !src.contains(f.name(), Tag.TAG_COMPOUND)) continue;
            for (String p : f.path()) {
                if (!dst.contains(p, Tag.TAG_COMPOUND)) dst.put(p, new CompoundTag());
                dst = dst.getCompound(p);
            }
            dst.put(f.name(), src.get(f.name()).copy());
        }
        result = out;
    }
}
