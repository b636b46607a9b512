// Stand-in for Minecraft's ListTag
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** A list of tags of one type. */
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    @Override public Tag get(int i) { return list.get(i); }

    @Override public int size() { return list.size(); }

    @Override public Tag set(int i, Tag tag) { return list.set(i, tag); }

    /**
     * This accepts any type; Minecraft's throws when it differs from the list's.
     */
    @Override public void add(int i, Tag tag) { list.add(i, tag); }

    @Override public Tag remove(int i) { return list.remove(i); }

    /** Stand-in: the type id of the elements (0 when empty). */
    public int elementType() { return list.isEmpty() ? 0 : list.get(0).getId(); }

    /** getString: the string at i, or "" when it is not a string. */
    public String m_128778_(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof StringTag s ? s.value() : "";
    }

    @Override public int getId() { return TAG_LIST; }

    @Override
    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        for (Tag t : list) copy.add(t.m_6426_());
        return copy;
    }
}
