// Stand-in for Minecraft's numeric tags (ByteTag..DoubleTag): one immutable boxed number; its class gives the id.
package net.minecraft.nbt;

import java.util.List;

public record NumericTag(Number value) implements Tag {
    public byte getId() { return (byte) (List.of(Byte.class, Short.class, Integer.class, Long.class, Float.class, Double.class).indexOf(value.getClass()) + 1); }
    public NumericTag copy() { return this; }
    public String toString() { return value + new String[] {"", "b", "s", "", "L", "f", "d"}[getId()]; }
}
