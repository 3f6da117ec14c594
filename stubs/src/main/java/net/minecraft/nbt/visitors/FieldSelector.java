// Stand-in for Minecraft's FieldSelector: a path of compound keys plus a field name and type.
package net.minecraft.nbt.visitors;

import java.util.List;
import net.minecraft.nbt.TagType;

public record FieldSelector(List<String> path, TagType<?> type, String name) {
    public FieldSelector(TagType<?> type, String name) { this(List.of(), type, name); }
    public FieldSelector(String p1, TagType<?> type, String name) { this(List.of(p1), type, name); }
    public FieldSelector(String p1, String p2, TagType<?> type, String name) { this(List.of(p1, p2), type, name); }
}
