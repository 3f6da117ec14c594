// Stand-in for Minecraft's TagType: a marker naming a kind of tag.
package net.minecraft.nbt;

public interface TagType<T extends Tag> {
    String getName();
}
