// Stand-in for Minecraft's StringTag
package net.minecraft.nbt;

/** A string. */
public record StringTag(String value) implements Tag {
    /** valueOf */
    public static StringTag m_129297_(String value) { return new StringTag(value); }

    @Override public int getId() { return TAG_STRING; }

    @Override public StringTag m_6426_() { return this; }
}
