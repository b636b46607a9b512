// Stand-in for Minecraft's Tag
package net.minecraft.nbt;

/** A piece of saved data, with the NBT type ids. */
public interface Tag {
    int TAG_BYTE = 1;
    int TAG_INT = 3;
    int TAG_LONG = 4;
    int TAG_FLOAT = 5;
    int TAG_STRING = 8;
    int TAG_LIST = 9;
    int TAG_COMPOUND = 10;
    int TAG_INT_ARRAY = 11;

    /** Stand-in: the type id. */
    int getId();

    /** copy */
    Tag m_6426_();
}
