// Stand-in for Minecraft's CompoundTag
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import org.jetbrains.annotations.Nullable;

/** Named tags; getters give 0 / "" / empty values for a missing or differently typed key. */
public class CompoundTag implements Tag {
    private record Num(int getId, Number value) implements Tag {
        @Override public Num m_6426_() { return this; }

        @Override public String toString() { return String.valueOf(value); }
    }

    private final Map<String, Tag> tags = new LinkedHashMap<>();

    /** put */
    @Nullable public Tag m_128365_(String key, Tag value) { return tags.put(key, value); }

    public void m_128405_(String key, int value) { tags.put(key, new Num(TAG_INT, value)); }

    public void m_128356_(String key, long value) { tags.put(key, new Num(TAG_LONG, value)); }

    public void m_128350_(String key, float value) { tags.put(key, new Num(TAG_FLOAT, value)); }

    public void m_128379_(String key, boolean value) { tags.put(key, new Num(TAG_BYTE, (byte) (value ? 1 : 0))); }

    public void m_128359_(String key, String value) { tags.put(key, StringTag.m_129297_(value)); }

    /** contains */
    public boolean m_128441_(String key) { return tags.containsKey(key); }

    /** contains with the given type id */
    public boolean m_128425_(String key, int type) {
        Tag t = tags.get(key);
        // Only the exact id matches; Minecraft also treats type 99 as any numeric tag.
        return t != null && t.getId() == type;
    }

    /** remove */
    public void m_128473_(String key) { tags.remove(key); }

    private Number num(String key) { return tags.get(key) instanceof Num n ? n.value() : 0; }

    public int m_128451_(String key) { return num(key).intValue(); }

    public long m_128454_(String key) { return num(key).longValue(); }

    public float m_128457_(String key) { return num(key).floatValue(); }

    public boolean m_128471_(String key) { return num(key).byteValue() != 0; }

    public String m_128461_(String key) { return tags.get(key) instanceof StringTag s ? s.value() : ""; }

    public int[] m_128465_(String key) { return tags.get(key) instanceof IntArrayTag a ? a.data() : new int[0]; }

    /** getCompound: the stored compound, or a new empty one (not stored). */
    public CompoundTag m_128469_(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }

    /** getList: the stored list when empty or of the given element type, else a new empty one (not stored). */
    public ListTag m_128437_(String key, int type) {
        return tags.get(key) instanceof ListTag l && (l.isEmpty() || l.elementType() == type) ? l : new ListTag();
    }

    /** Stand-in: copies every entry of the other tag into this one (how saved player data is read back). */
    public void putAll(CompoundTag other) { other.tags.forEach((k, v) -> tags.put(k, v.m_6426_())); }

    @Override public int getId() { return TAG_COMPOUND; }

    @Override
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.m_6426_()));
        return copy;
    }

    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }

    @Override public int hashCode() { return tags.hashCode(); }

    @Override public String toString() { return tags.toString(); }
}
