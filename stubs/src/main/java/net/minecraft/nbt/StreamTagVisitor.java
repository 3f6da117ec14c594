// Stand-in for Minecraft's StreamTagVisitor: here it is handed a whole saved chunk compound at once.
package net.minecraft.nbt;

public interface StreamTagVisitor {
    void visitRoot(CompoundTag root);
}
