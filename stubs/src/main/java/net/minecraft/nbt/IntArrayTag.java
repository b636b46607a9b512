// Stand-in for Minecraft's IntArrayTag
package net.minecraft.nbt;

import java.util.Arrays;

/** An int array. */
public final class IntArrayTag implements Tag {
    private final int[] data;

    public IntArrayTag(int[] data) { this.data = data; }

    /** Stand-in: the stored array. */
    public int[] data() { return data; }

    @Override public int getId() { return TAG_INT_ARRAY; }

    @Override public IntArrayTag m_6426_() { return new IntArrayTag(data.clone()); }

    @Override public boolean equals(Object o) { return o instanceof IntArrayTag t && Arrays.equals(t.data, data); }

    @Override public int hashCode() { return Arrays.hashCode(data); }
}
