// Stand-in for Minecraft's CompoundTag: an insertion-ordered map of named tags.
package net.minecraft.nbt;

import java.util.*;
import java.util.stream.Collectors;

public class CompoundTag implements Tag {
    public static final TagType<CompoundTag> TYPE = () -> "COMPOUND";
    /**
     * Keys keep their insertion order here, while the game's CompoundTag is backed by a HashMap,
     * so its key order is not fixed.
     */
    private final Map<String, Tag> m = new LinkedHashMap<>();
    public byte getId() { return TAG_COMPOUND; }
    public boolean contains(String k) { return m.containsKey(k); }
    /**
     * Type 99 matches no tag here, while the game's contains treats 99 as any numeric tag.
     */
    public boolean contains(String k, int type) { return m.containsKey(k) && m.get(k).getId() == type; }
    public Tag get(String k) { return m.get(k); }
    public Set<String> getAllKeys() { return m.keySet(); }
    public boolean isEmpty() { return m.isEmpty(); }
    public int size() { return m.size(); }
    public Tag put(String k, Tag t) { return m.put(k, t); }
    public CompoundTag getCompound(String k) { return m.get(k) instanceof CompoundTag c ? c : new CompoundTag(); }
    public String getString(String k) { return m.get(k) instanceof StringTag s ? s.value() : ""; }
    private Number num(String k) { return m.get(k) instanceof NumericTag n ? n.value() : 0; }
    public int getInt(String k) { return num(k).intValue(); }
    public int[] getIntArray(String k) { return m.get(k) instanceof IntArrayTag a ? a.value() : new int[0]; }
    public long[] getLongArray(String k) { return m.get(k) instanceof LongArrayTag a ? a.value() : new long[0]; }
    public ListTag getList(String k, int type) { return m.get(k) instanceof ListTag l && (l.isEmpty() || l.getElementType() == type) ? l : new ListTag(); }
    public void putInt(String k, int v) { put(k, new NumericTag(v)); }
    public void putDouble(String k, double v) { put(k, new NumericTag(v)); }
    public void putString(String k, String v) { put(k, new StringTag(v)); }
    public void putIntArray(String k, int[] v) { put(k, new IntArrayTag(v)); }
    public void putUUID(String k, UUID u) {
        long a = u.getMostSignificantBits(), b = u.getLeastSignificantBits();
        putIntArray(k, new int[] {(int) (a >> 32), (int) a, (int) (b >> 32), (int) b});
    }
    public boolean hasUUID(String k) { return getIntArray(k).length == 4; }
    public UUID getUUID(String k) {
        int[] a = getIntArray(k);
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }
    public CompoundTag copy() {
        CompoundTag c = new CompoundTag();
        m.forEach((k, v) -> c.put(k, v.copy()));
        return c;
    }
    public boolean equals(Object o) { return o instanceof CompoundTag c && m.equals(c.m); }
    public int hashCode() { return m.hashCode(); }
    public String toString() {
        return m.entrySet().stream().map(e -> (e.getKey().matches("[A-Za-z0-9._+-]+") ? e.getKey() : new StringTag(e.getKey()))
                + ":" + e.getValue()).collect(Collectors.joining(",", "{", "}"));
    }
}
