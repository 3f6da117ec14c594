// Stand-in for Minecraft's LongArrayTag: a long array value.
package net.minecraft.nbt;

import java.util.Arrays;
import java.util.stream.Collectors;

public record LongArrayTag(long[] value) implements Tag {
    public byte getId() { return TAG_LONG_ARRAY; }
    public LongArrayTag copy() { return new LongArrayTag(value.clone()); }
    public boolean equals(Object o) { return o instanceof LongArrayTag t && Arrays.equals(value, t.value); }
    public int hashCode() { return Arrays.hashCode(value); }
    public String toString() { return Arrays.stream(value).mapToObj(v -> v + "L").collect(Collectors.joining(",", "[L;", "]")); }
}
