// Stand-in for Forge's BuildCreativeModeTabContentsEvent
package net.minecraftforge.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.Event;

/** Posted on the mod bus once per creative tab. */
public class BuildCreativeModeTabContentsEvent extends Event {
    private final ResourceKey<?> tabKey;
    /** Stand-in: the items added to this tab, in order. */
    public final List<Item> accepted = new ArrayList<>();

    public BuildCreativeModeTabContentsEvent(ResourceKey<?> tabKey) { this.tabKey = tabKey; }

    public ResourceKey<?> getTabKey() { return tabKey; }

    public void accept(Supplier<? extends Item> item) { accepted.add(item.get()); }
}
