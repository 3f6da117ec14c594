// Stand-in for Minecraft's CollectToTag: a visitor that keeps a copy of what it was shown.
package net.minecraft.nbt.visitors;

import net.minecraft.nbt.*;

public class CollectToTag implements StreamTagVisitor {
    protected Tag result;
    public void visitRoot(CompoundTag root) { result = root.copy(); }
    public Tag getResult() { return result; }
}
